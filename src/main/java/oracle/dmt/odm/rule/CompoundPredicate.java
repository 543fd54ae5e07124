/*
 * Holds a boolean operator and the predicates it joins, kept in the order they were added. The
 * list is made on the first addPredicate, so getPredicates returns null rather than an empty array
 * until then.
 */
package oracle.dmt.odm.rule;

import java.util.Vector;

import oracle.dmt.odm.BooleanOperator;

/**
 * Predicates joined by a boolean operator.
 */
public class CompoundPredicate extends Predicate {

  private BooleanOperator m_booleanOperator;
  private Vector m_predicates;

  public CompoundPredicate() {
  }

  public BooleanOperator getBooleanOperator() {
    return m_booleanOperator;
  }

  public void setBooleanOperator(BooleanOperator booleanOperator) {
    m_booleanOperator = booleanOperator;
  }

  public void addPredicate(Predicate predicate) {
    // Creates the list on first use; the null check in getPredicates depends on this.
    if (m_predicates == null)
      m_predicates = new Vector();
    m_predicates.addElement(predicate);
  }

  /**
   * Returns the predicates, or null until one has been added.
   */
  public Predicate[] getPredicates() {
    if (m_predicates == null)
      return null;
    Predicate[] predicates = new Predicate[m_predicates.size()];
    m_predicates.copyInto(predicates);
    return predicates;
  }
}
