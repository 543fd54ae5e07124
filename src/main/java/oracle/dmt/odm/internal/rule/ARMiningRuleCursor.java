package oracle.dmt.odm.internal.rule;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Vector;

import oracle.dmt.odm.Connection;
import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.RuleAnnotationType;
import oracle.dmt.odm.rule.ItemValue;
import oracle.dmt.odm.rule.MiningRule;
import oracle.dmt.odm.rule.MiningRuleSet;
import oracle.dmt.odm.rule.RuleAnnotation;
import oracle.dmt.odm.rule.RuleComponent;

/**
 * The association rules of a model that a query over its item, itemset-item, itemset and rule
 * tables gives, read at once in the query's order. The query gives a row for each pair of an
 * antecedent item and a consequent item of a rule, the rows of a rule one after the other, in
 * the columns RULE_ID, ANTECEDENT_ATTRIBUTE, ANTECEDENT_VALUE, ANTECEDENT_SUPPORT,
 * CONSEQUENT_ATTRIBUTE, CONSEQUENT_VALUE, CONSEQUENT_SUPPORT, RULE_SUPPORT and RULE_CONFIDENCE.
 */
public class ARMiningRuleCursor extends MiningRuleSet {

  /**
   * Reads the rules of <code>WITH [withClause, ] alias AS (whereClause, first maxNumRules rows)
   * selectStatement</code>.
   * @param withClause A named query that whereClause reads, or null.
   * @param whereClause The query that chooses and orders the rules: rows of the rule table.
   * @param alias The name under which selectStatement reads the chosen rules.
   * @param selectStatement The query that joins the chosen rules to their itemsets and items.
   * @param maxNumRules The most rules read.
   * @param numberOfTransactions The model's number of transactions, which gives the support
   *        counts.
   */
  public ARMiningRuleCursor(Connection dmsConn, String withClause, String whereClause,
                            String alias, String selectStatement, int maxNumRules,
                            int numberOfTransactions) throws SQLException, MiningObjectException {
    // Example: withClause null and alias R give "WITH R AS (SELECT * FROM (whereClause) W FETCH
    // FIRST ? ROWS ONLY) selectStatement". The limit applies to rule-table rows, before the join
    // that gives each rule several rows.
    PreparedStatement stmt = dmsConn.getDBConnection().prepareStatement(new StringBuffer()
      .append("WITH ").append(withClause == null ? "" : withClause + ", ")
      .append(alias).append(" AS (SELECT * FROM (").append(whereClause)
      .append(") W FETCH FIRST ? ROWS ONLY) ").append(selectStatement).toString());
    // The limit is the only parameter bound, as number 1, so none of the joined texts may hold a ?
    // placeholder.
    stmt.setInt(1, maxNumRules);
    read(stmt, maxNumRules, numberOfTransactions);
  }

  /**
   * Reads the first maxNumRules rules of ruleSelect. The counting query that comes with it is
   * not run: the rules are read at once, so their number is that of the rules read.
   */
  public ARMiningRuleCursor(Connection dmsConn, String ruleSelect, String countSelect,
                            int maxNumRules, int numberOfTransactions)
    throws SQLException, MiningObjectException {
    read(dmsConn.getDBConnection().prepareStatement(ruleSelect), maxNumRules,
         numberOfTransactions);
  }

  private void read(PreparedStatement stmt, int maxNumRules, int numberOfTransactions)
    throws SQLException, MiningObjectException {
    try {
      ResultSet rs = stmt.executeQuery();
      Vector antecedent = new Vector();
      Vector consequent = new Vector();
      // more says whether rs is on a row. The inner loop leaves rs on the first row of the next
      // rule, so the outer loop must not call next again.
      boolean more = rs.next();
      // The rows of a rule must be adjacent: a rule whose rows are split would be read as two
      // rules with the same id.
      while (more && m_rules.size() < maxNumRules) {
        int ruleId = rs.getInt("RULE_ID");
        // The rule's numbers come from its first row only.
        float support = rs.getFloat("RULE_SUPPORT");
        float antecedentSupport = rs.getFloat("ANTECEDENT_SUPPORT");
        float consequentSupport = rs.getFloat("CONSEQUENT_SUPPORT");
        float confidence = rs.getFloat("RULE_CONFIDENCE");
        // Reused for every rule. items copies them into a new array, so clearing does not touch
        // rules already built.
        antecedent.clear();
        consequent.clear();
        do {
          addItem(antecedent, rs.getString("ANTECEDENT_ATTRIBUTE"),
                  rs.getString("ANTECEDENT_VALUE"));
          addItem(consequent, rs.getString("CONSEQUENT_ATTRIBUTE"),
                  rs.getString("CONSEQUENT_VALUE"));
        } while ((more = rs.next()) && rs.getInt("RULE_ID") == ruleId);

        MiningRule rule = new MiningRule(ruleId, support,
          new RuleComponent(items(antecedent), antecedentSupport),
          new RuleComponent(items(consequent), consequentSupport));
        rule.addRuleAnnotation(
          new RuleAnnotation(RuleAnnotationType.confidence, Float.toString(confidence)));
        // Example: support 0.25 over 1000 transactions gives 250; Math.round takes 1.5 up to 2.
        rule.setSupportCount(Math.round(support * numberOfTransactions));
        addRule(rule);
      }
      rs.close();
    } finally {
      stmt.close();
    }
  }

  /**
   * Adds an item unless the rule has it already: a rule's rows repeat each antecedent item
   * for every consequent item and the other way round.
   */
  private static void addItem(Vector items, String name, String value) {
    for (int i = 0; i < items.size(); i++) {
      ItemValue item = (ItemValue) items.elementAt(i);
      // Objects.equals lets two null values match.
      if (item.getName().equals(name) && Objects.equals(item.getValue(), value))
        return;
    }
    items.addElement(new ItemValue(name, value));
  }

  private static ItemValue[] items(Vector items) {
    ItemValue[] array = new ItemValue[items.size()];
    items.copyInto(array);
    return array;
  }
}
