package oracle.dmt.odm.internal.rule;

import oracle.dmt.odm.Connection;
import oracle.dmt.odm.data.LogicalDataSpecification;
import oracle.dmt.odm.model.ClusteringModel;
import oracle.dmt.odm.rule.MiningRuleSet;

/** SKELETON: filled by the clustering issue. */
public class ClusteringMiningRuleCursor extends MiningRuleSet {
  public void setModel(ClusteringModel m) { }
  public void setRank(Integer r) { }
  public void setARFilter(Boolean b) { }
  public static void getClusteringRules(Connection c, String sql, LogicalDataSpecification lds, int n) { }
}
