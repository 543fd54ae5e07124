package oracle.dmt.odm.internal.rule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.Category;
import oracle.dmt.odm.ComparisonFunction;
import oracle.dmt.odm.Connection;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.data.LogicalDataSpecification;
import oracle.dmt.odm.data.MiningAttribute;
import oracle.dmt.odm.model.ClusteringModel;
import oracle.dmt.odm.rule.CompoundPredicate;
import oracle.dmt.odm.rule.MiningRule;
import oracle.dmt.odm.rule.MiningRuleSet;
import oracle.dmt.odm.rule.PredicateRuleComponent;
import oracle.dmt.odm.rule.SimplePredicate;

/**
 * The rules of a clustering model, one a cluster, filled by <code>getClusteringRules</code>; each
 * rule's antecedent is loaded when it is first asked for.
 */
public class ClusteringMiningRuleCursor extends MiningRuleSet {

  static final long serialVersionUID = 4420911938374302857L;

  /** The item of each rule's consequent: the cluster the record is in. */
  private static final MiningAttribute CLUSTER =
    new MiningAttribute("Cluster", DataType.intType, AttributeType.categorical);

  private ClusteringModel m_model;
  private Integer m_rank;
  private Boolean m_bARFilter;

  public void setModel(ClusteringModel model) {
    m_model = model;
    // Each setter reconfigures the rules read so far, and getClusteringRules configures later
    // ones, so setting before or after reading gives the same rules.
    configureRules();
  }

  public void setRank(Integer rank) {
    m_rank = rank;
    configureRules();
  }

  public void setARFilter(Boolean arFilter) {
    m_bARFilter = arFilter;
    configureRules();
  }

  private void configureRules() {
    for (int i = 0; i < m_rules.size(); i++)
      configure((MiningRule) m_rules.elementAt(i));
  }

  /** Hands the rule this cursor's model, rank and filter. */
  private void configure(MiningRule rule) {
    // A null model does not replace one a rule already has; rank and filter are handed over even
    // when null.
    if (m_model != null)
      rule.setModel(m_model);
    rule.setRank(m_rank);
    rule.setARFilter(m_bARFilter);
  }

  /**
   * Reads the rules that the given query gives (columns cluster_id, rule_support, rec_count) into
   * this cursor: the cluster id as rule id, the rule's support over the input record
   * count, an antecedent to be loaded on demand, and a consequent that says the record is in the
   * cluster, with the cluster's record count over the input record count as support.
   */
  public void getClusteringRules(Connection dmsConn, String sql, LogicalDataSpecification lds,
                                 int inputDataRecordCount) throws SQLException, ODMException {
    Statement stmt = dmsConn.getDBConnection().createStatement();
    try {
      ResultSet rs = stmt.executeQuery(sql);
      while (rs.next()) {
        int clusterId = rs.getInt("cluster_id");
        // The cast makes this a float division: 30 over 120 records gives 0.25, where integer
        // division would give 0. A count of 0 gives Infinity or NaN, not an exception.
        float support = (float) rs.getInt("rule_support") / inputDataRecordCount;
        SimplePredicate inCluster = new SimplePredicate();
        inCluster.setCompareFunction(ComparisonFunction.equal);
        inCluster.setItem(CLUSTER);
        inCluster.addValue(new Category(String.valueOf(clusterId), String.valueOf(clusterId),
                                        DataType.intType));
        // The antecedent starts as an empty CompoundPredicate with the rule's support.
        MiningRule rule = new MiningRule(clusterId, support,
          new PredicateRuleComponent(new CompoundPredicate(), support),
          new PredicateRuleComponent(inCluster, (float) rs.getInt("rec_count") / inputDataRecordCount));
        rule.setModelInfo(dmsConn, inputDataRecordCount);
        configure(rule);
        addRule(rule);
      }
    } finally {
      stmt.close();
    }
  }
}
