package oracle.dmt.odm.internal.rule;

import oracle.dmt.odm.Connection;
import oracle.dmt.odm.rule.MiningRuleSet;

/** SKELETON: filled by the association-rules issue. */
public class ARMiningRuleCursor extends MiningRuleSet {
  public ARMiningRuleCursor(Connection c, String a, String b, String alias, String s2, int max, int n) { }
  public ARMiningRuleCursor(Connection c, String a, String b, int max, int n) { }
}
