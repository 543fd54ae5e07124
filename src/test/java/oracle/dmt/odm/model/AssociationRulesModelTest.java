/*
 * Reads association rules and model summaries from the model AR_SAMPLE over the connection that
 * StandIn.connect() opens, and checks them against fixed expected values: rule IDs in the order
 * returned, summary counts and table names. The ids and assertNumbers helpers turn results into
 * strings, so one assertEquals covers a whole ordering or summary. pastVersion serializes the
 * restored model into a new ODM_MINING_MODEL row and restores it through restorePastVersion.
 * storedSummaryIsReadBack then stores that model again and reads it back. All tests share one
 * connection, opened before all of them and closed after.
 */
package oracle.dmt.odm.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;

import oracle.dmt.odm.Category;
import oracle.dmt.odm.ComparisonFunction;
import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.RuleSortCriteria;
import oracle.dmt.odm.SortOrder;
import oracle.dmt.odm.StandIn;
import oracle.dmt.odm.internal.model.ODMAssociationRulesModel;
import oracle.dmt.odm.rule.MiningRule;
import oracle.dmt.odm.rule.MiningRuleSet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Association-rules models against the stand-in's sample model AR_SAMPLE. */
class AssociationRulesModelTest {

  static final String AR = "AR_SAMPLE";
  /**
   * Short aliases for the sort criteria and the >= function keep the long getRules calls readable.
   */
  static final RuleSortCriteria SUP = RuleSortCriteria.support, CONF = RuleSortCriteria.confidence,
    LEN = RuleSortCriteria.ruleLength;
  static final ComparisonFunction GE = ComparisonFunction.ge;
  static ODMConnection conn;

  @BeforeAll
  static void connect() throws Exception {
    conn = StandIn.connect();
  }

  @AfterAll
  static void close() throws Exception {
    conn.getDBConnection().close();
  }

  /**
   * Joins the rule IDs in the order returned, for example "[9, 4, 12]", so each assertion checks
   * order as well as membership.
   */
  static String ids(MiningRuleSet set) {
    MiningRule[] rules = set.getRules();
    int[] ids = new int[rules.length];
    for (int i = 0; i < rules.length; i++)
      ids[i] = rules[i].getRuleId();
    return Arrays.toString(ids);
  }

  /**
   * The order is transactions, most items per transaction, average items per transaction, items,
   * rules. "20 5 4.9 13 17" reads as 20 transactions, at most 5 items each, 4.9 on average, 13
   * items and 17 rules.
   */
  static void assertNumbers(String expected, AssociationRulesModel m) {
    assertEquals(expected, m.getNumberOfTransactions() + " "
      + m.getMaxNumberOfItemsPerTransaction() + " " + m.getAverageNumberOfItemsPerTransaction()
      + " " + m.getNumberOfItems() + " " + m.getNumberOfRules());
  }

  /** AR_SAMPLE as a past-version model, serialized under AR_SAMPLE_V1 with other table names. */
  static AssociationRulesModel pastVersion() throws Exception {
    // Serializes the model restored from AR_SAMPLE; these bytes become the second column of the
    // inserted row.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(AssociationRulesModel.restore(conn, AR));
    out.close();
    // Removes any row left by an earlier call, because both restorePastVersion and
    // storedSummaryIsReadBack call this helper and insert the same name.
    conn.getDBConnection().createStatement()
      .executeUpdate("DELETE FROM ODM_MINING_MODEL WHERE NAME = 'AR_SAMPLE_V1'");
    // The columns are the name, the serialized model, then the item, itemset-item, itemset and
    // rule table names, matching the getter order checked in restorePastVersion.
    PreparedStatement stmt = conn.getDBConnection().prepareStatement(
      "INSERT INTO ODM_MINING_MODEL VALUES ('AR_SAMPLE_V1', ?, 'V1_I', 'V1_ISI', 'V1_IS', 'V1_R')");
    stmt.setBytes(1, bytes.toByteArray());
    stmt.execute();
    stmt.close();
    return AssociationRulesModel.restorePastVersion(conn, "AR_SAMPLE_V1");
  }

  @Test
  void restoreWithSummaryTablesAndItems() throws Exception {
    // The cast gives access to the table-name getters.
    ODMAssociationRulesModel m = (ODMAssociationRulesModel) AssociationRulesModel.restore(conn, AR);
    assertEquals(AR, m.getName());
    assertNumbers("20 5 4.9 13 17", m);
    // Each table name is the model name plus a suffix, and the antecedent table is the same table
    // as the itemset-item table.
    assertEquals("AR_SAMPLE_ITEM AR_SAMPLE_ITEMSET_ITEM AR_SAMPLE_ITEMSET AR_SAMPLE_RULE "
      + "AR_SAMPLE_ITEMSET_ITEM", m.getItemBinTableName() + " " + m.getItemSetItemTableName()
      + " " + m.getItemSetTableName() + " " + m.getRuleTableName() + " "
      + m.getAntecedentTableName());
    Category[] items = m.getItems();
    assertEquals(13, items.length);
    assertEquals("CAR=SUV", items[10].getDisplayName() + "=" + items[10].getValue());
    assertEquals(5, m.getMiningFunctionSettings().getLogicalDataSpecification()
      .getMiningAttributes().length);
  }

  @Test
  void restorePastVersion() throws Exception {
    // The table names come from the inserted row, not from the new model name, while the summary
    // numbers match AR_SAMPLE.
    ODMAssociationRulesModel m = (ODMAssociationRulesModel) pastVersion();
    assertEquals("AR_SAMPLE_V1", m.getName());
    assertEquals("V1_I V1_ISI V1_IS V1_R", m.getItemBinTableName() + " "
      + m.getItemSetItemTableName() + " " + m.getItemSetTableName() + " " + m.getRuleTableName());
    assertNumbers("20 5 4.9 13 17", m);
    assertEquals(13, m.getItems().length);
  }

  @Test
  void topRulesByOneCriterion() throws Exception {
    // Asks for the top five rules by support, highest first.
    MiningRuleSet bySupport = AssociationRulesModel.getRules(conn, AR, 5, SUP);
    assertEquals("[9, 4, 12, 1, 15]", ids(bySupport));
    MiningRule top = bySupport.getRules()[0];
    // For rule 9, a support of 0.35 over 20 transactions gives the support count of 7. Its first
    // annotation reads 1.0, and its antecedent support also reads 0.35.
    assertEquals("AGE=18-30 => OWNS_HOME=NO 0.35 7 1.0 0.35", top.getAntecedent().getItemSet()[0]
      .getName() + "=" + top.getAntecedent().getItemSet()[0].getValue() + " => "
      + top.getConsequent().getItemSet()[0].getName() + "="
      + top.getConsequent().getItemSet()[0].getValue() + " " + top.getSupport() + " "
      + top.getSupportCount() + " " + top.getRuleAnnotations()[0].getValue() + " "
      + top.getAntecedent().getSupport());
    // Asking for 50 rules returns all 17, so a limit above the rule total is not an error.
    assertEquals(17, AssociationRulesModel.getRules(conn, AR, 50, SUP).getRules().length);

    // the longest rules first: three antecedent items and the consequent
    MiningRuleSet byLength = AssociationRulesModel.getRules(conn, AR, 3, LEN);
    assertEquals("[2, 14, 3]", ids(byLength));
    // Rule 3 has only two antecedent items, fewer than the three of rule 14.
    assertEquals(3, byLength.getRules()[1].getAntecedent().getItemSet().length);
    assertEquals(2, byLength.getRules()[2].getAntecedent().getItemSet().length);
  }

  @Test
  void rulesBySelectionAndOrdering() throws Exception {
    // Ten rules meet the 0.25 support bound, fewer than the 20 asked for, and they come back in
    // support order.
    assertEquals("[9, 4, 12, 1, 15, 3, 10, 7, 16, 13]",
                 ids(AssociationRulesModel.getRulesBySupport(conn, AR, 0.25f, 20)));
    assertEquals("[9, 12, 3, 7]", ids(AssociationRulesModel.getRulesByConfidence(conn, AR, 0.9f, 4)));
    // rules of three or more items, by confidence ascending, then support descending
    assertEquals("[8, 10, 3, 2, 5, 11, 14]", ids(AssociationRulesModel.getRules(conn, AR, LEN, GE,
      3f, new RuleSortCriteria[] { CONF, SUP },
      new SortOrder[] { SortOrder.ascending, SortOrder.descending }, 10)));
  }

  @Test
  void rulesByContents() throws Exception {
    String[] age = { "AGE" }, purchase = { "PURCHASE" };
    // The antecedent names come first and the consequent names second. null leaves that side open:
    // INCOME alone matches eight rules, and an OWNS_HOME consequent matches rules 9 and 3.
    assertEquals("[12, 15, 16, 2, 5, 11, 8, 14]", ids(AssociationRulesModel.getRulesByContents(
      conn, AR, new String[] { "INCOME" }, null, 10)));
    assertEquals("[9, 3]", ids(AssociationRulesModel.getRulesByContents(
      conn, AR, null, new String[] { "OWNS_HOME" }, 10)));
    // With both sides given, only rules with AGE on the left and PURCHASE on the right remain;
    // rule 9 drops out because its consequent is OWNS_HOME.
    assertEquals("[1, 10, 13, 2, 5, 14]", ids(AssociationRulesModel.getRulesByContents(
      conn, AR, age, purchase, 10)));
    // confidence at least 0.8, the longest first, three rules
    assertEquals("[2, 14, 10]", ids(AssociationRulesModel.getRulesByContents(conn, AR, age,
      purchase, CONF, GE, 0.8f, new RuleSortCriteria[] { LEN },
      new SortOrder[] { SortOrder.descending }, 3)));
  }

  @Test
  void storedSummaryIsReadBack() throws Exception {
    AssociationRulesModel past = pastVersion();
    // Lowering the stored rule count from 17 to 16 before storing means that reading back 16 shows
    // restore takes the summary that storeInternal wrote.
    past.m_numberOfRules = 16;
    past.storeInternal(conn.getDBConnection(), null, null, null);
    AssociationRulesModel stored = AssociationRulesModel.restore(conn, "AR_SAMPLE_V1");
    assertEquals("AR_SAMPLE_V1", stored.getName());
    assertNumbers("20 5 4.9 13 16", stored);
  }

  /**
   * Runs call, requires an ODMException, and compares its error number with the one expected.
   */
  static void fails(int number, Executable call) {
    assertEquals(number, assertThrows(ODMException.class, call).getErrorNumber());
  }

  /**
   * Counts the rows in mining.dm_error_log that record the given message for
   * AssociationRulesModel's getRules.
   */
  static int logged(String message) throws Exception {
    PreparedStatement stmt = conn.getDBConnection().prepareStatement(
      "SELECT COUNT(*) FROM mining.dm_error_log WHERE module = ? AND method = '.getRules()' "
      + "AND message = ?");
    stmt.setString(1, "oracle.dmt.odm.model.AssociationRulesModel");
    stmt.setString(2, message);
    ResultSet rs = stmt.executeQuery();
    rs.next();
    int count = rs.getInt(1);
    stmt.close();
    return count;
  }

  @Test
  void argumentErrors() throws Exception {
    RuleSortCriteria[] sup = { SUP };
    SortOrder[] desc = { SortOrder.descending };
    // A null connection or a null model name gives 41001, and a count of 0 gives 41002.
    fails(41001, () -> AssociationRulesModel.getRules(null, AR, 5, SUP));
    fails(41001, () -> AssociationRulesModel.restore(conn, null));
    fails(41002, () -> AssociationRulesModel.getRules(conn, AR, 0, SUP));
    // A support of 1.5 and a confidence of -0.1 lie outside 0 to 1 and give 41006 and 41007.
    fails(41006, () -> AssociationRulesModel.getRulesBySupport(conn, AR, 1.5f, 5));
    fails(41007, () -> AssociationRulesModel.getRulesByConfidence(conn, AR, -0.1f, 5));
    // A rule-length bound of 1 gives 41008, and the in comparison gives 41049.
    fails(41008, () -> AssociationRulesModel.getRules(conn, AR, LEN, GE, 1f, sup, desc, 5));
    fails(41049, () -> AssociationRulesModel.getRules(conn, AR, SUP, ComparisonFunction.in, 0.5f,
                                                      sup, desc, 5));
    // A null sort criterion gives 41050.
    fails(41050, () -> AssociationRulesModel.getRules(conn, AR, SUP, GE, 0.5f,
      new RuleSortCriteria[] { SUP, null }, null, 5));
    // Five criteria give 41016, and so do two criteria with only one sort order.
    fails(41016, () -> AssociationRulesModel.getRules(conn, AR, SUP, GE, 0.5f,
      new RuleSortCriteria[] { SUP, CONF, LEN, RuleSortCriteria.ruleID, SUP }, null, 5));
    fails(41016, () -> AssociationRulesModel.getRules(conn, AR, SUP, GE, 0.5f,
      new RuleSortCriteria[] { SUP, CONF }, desc, 5));
    fails(41003, () -> AssociationRulesModel.getRulesByContents(conn, AR,
      new String[] { "1AGE" }, null, 5));
    // A model name that does not exist gives 41709, both for getRules and for restore.
    fails(41709, () -> AssociationRulesModel.getRules(conn, "NO_SUCH_MODEL", 5, SUP));
    fails(41709, () -> AssociationRulesModel.restore(conn, "NO_SUCH_MODEL"));

    // Counts the matching log rows before and after the call and requires exactly one more, so
    // earlier rows in the log do not matter.
    int before = logged("41051: ruleOrder");
    // Repeating the same criterion gives 41051.
    fails(41051, () -> AssociationRulesModel.getRules(conn, AR, SUP, GE, 0.5f,
      new RuleSortCriteria[] { CONF, CONF }, null, 5));
    assertEquals(before + 1, logged("41051: ruleOrder"));
  }
}
