/*
 * Pairs an annotation type with its value as text. Both are set only in the constructor and there
 * are no setters, so an annotation never changes after it is made.
 */
package oracle.dmt.odm.rule;

import oracle.dmt.odm.RuleAnnotationType;

/**
 * Additional information on a rule, such as its confidence.
 */
public class RuleAnnotation implements java.io.Serializable {

  private RuleAnnotationType m_annotationType;
  private String m_value;

  public RuleAnnotation(RuleAnnotationType annotationType, String value) {
    m_annotationType = annotationType;
    m_value = value;
  }

  public RuleAnnotationType getAnnotationType() {
    return m_annotationType;
  }

  public String getValue() {
    return m_value;
  }
}
