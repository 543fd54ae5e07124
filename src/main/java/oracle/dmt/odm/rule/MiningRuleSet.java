package oracle.dmt.odm.rule;

import java.util.Vector;

/**
 * The rules read from a model.
 */
public class MiningRuleSet implements java.io.Serializable {

  protected Vector m_rules = new Vector();

  public MiningRuleSet() {
  }

  /**
   * Callers of getRules get a new array, so only this method changes the list, and it keeps the
   * order rules are added.
   */
  protected void addRule(MiningRule rule) {
    m_rules.addElement(rule);
  }

  /**
   * Returns the rules in the order they were read.
   */
  public MiningRule[] getRules() {
    MiningRule[] rules = new MiningRule[m_rules.size()];
    m_rules.copyInto(rules);
    return rules;
  }
}
