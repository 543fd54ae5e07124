/*
 * Checks how ClusteringModel restores the preloaded model CL_SAMPLE and exposes its summary,
 * cluster tree, centroids, histograms and rules. It also covers restoring a Java-serialized older
 * model and the errors raised for bad arguments. Helper methods store renamed copies of the sample
 * that carry only some of its table properties: with no bin tables, or with only the categorical
 * one. The same queries can then be checked against raw values instead of bin labels. copy writes
 * the new model through storeInternal and then copies the chosen DM_MODEL_PROPERTY rows from
 * CL_SAMPLE, and storePast fills ODM_MINING_MODEL for restorePastVersion.
 */
package oracle.dmt.odm.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.odm.AttributeHistogram;
import oracle.dmt.odm.Category;
import oracle.dmt.odm.LocatableObject;
import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.StandIn;
import oracle.dmt.odm.data.MiningAttribute;
import oracle.dmt.odm.rule.CompoundPredicate;
import oracle.dmt.odm.rule.MiningRule;
import oracle.dmt.odm.rule.PredicateRuleComponent;
import oracle.dmt.odm.rule.Predicate;
import oracle.dmt.odm.rule.SimplePredicate;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClusteringModelTest {

  /**
   * All tests share this connection, which is opened before the first test and closed after the
   * last.
   */
  static ODMConnection conn;

  /** A stored object that is no clustering model. */
  static class NotAModel extends LocatableObject {
  }

  @BeforeAll
  static void connect() throws Exception {
    conn = StandIn.connect();
  }

  @AfterAll
  static void close() throws Exception {
    conn.getDBConnection().close();
  }

  static ClusteringModel sample() throws Exception {
    // Each call restores a fresh instance, so a test that renames or stores the model changes no
    // other test's copy.
    return ClusteringModel.restore(conn, "CL_SAMPLE");
  }

  /** A stored copy of the sample model that names no bin tables. */
  static ClusteringModel withoutBins() throws Exception {
    // Only the cluster and rules tables are copied, so centroids, splits and rules of this copy
    // show raw values, for example "1=1,2=2" where the sample shows "North=1,South=2".
    return copy("CL_SAMPLE_NO_BINS", "CLUSTER_TABLE", "RULES_TABLE");
  }

  /**
   * A stored copy of the sample model that names only the categorical bin table, and whose cluster
   * 4 splits on GENDER and REGION with the same comparison function.
   */
  static ClusteringModel withOneBinTable() throws Exception {
    // Cluster 4's splits are copied into a separate table so that the change below leaves
    // CL_SAMPLE_CLUSTERS untouched.
    update("DROP TABLE IF EXISTS CL_TWO_SPLITS_CLUSTERS");
    update("CREATE TABLE CL_TWO_SPLITS_CLUSTERS AS SELECT * FROM CL_SAMPLE_CLUSTERS");
    // This puts a GENDER predicate in front of cluster 4's existing split predicates, which makes
    // that cluster split on two attributes.
    update("UPDATE CL_TWO_SPLITS_CLUSTERS SET SPLIT_PREDICATE = ARRAY[ROW('GENDER', 6,"
           + " ARRAY[ROW(1)::DM_VALUE])::DM_SPLIT_PREDICATE] || SPLIT_PREDICATE WHERE ID = 4");
    // The copy must exist before the insert below, which finds its id by name in DM_MODEL; the
    // copy carries no CLUSTER_TABLE of its own, so the new table is the only one.
    copy("CL_ONE_BIN_TABLE", "BIN_CATEGORICAL_TABLE");
    update("INSERT INTO DM_MODEL_PROPERTY SELECT ID, 'CLUSTER_TABLE', 'string', ?, NULL"
           + " FROM DM_MODEL WHERE NAME = ?", "CL_TWO_SPLITS_CLUSTERS", "CL_ONE_BIN_TABLE");
    // The model is restored again because copy restored it before the CLUSTER_TABLE property was
    // added.
    return ClusteringModel.restore(conn, "CL_ONE_BIN_TABLE");
  }

  /** A stored copy of the sample model under the name, with only the given table properties. */
  static ClusteringModel copy(String name, String... tables) throws Exception {
    ClusteringModel m = sample();
    // Renaming makes storeInternal write a new model row instead of touching CL_SAMPLE.
    m.m_name = name;
    Integer id = m.storeInternal(conn.getDBConnection(), null, null, null);
    // The property names are matched with = ANY against a varchar array of the given names; any
    // name CL_SAMPLE does not have copies nothing.
    update("INSERT INTO DM_MODEL_PROPERTY SELECT ?, p.NAME, p.TYPE, p.STR_VALUE, p.NUM_VALUE"
           + " FROM DM_MODEL_PROPERTY p, DM_MODEL m WHERE m.ID = p.MODEL_ID AND m.NAME = ?"
           + " AND p.NAME = ANY (?)", id, "CL_SAMPLE",
           conn.getDBConnection().createArrayOf("varchar", tables));
    // Restoring by name loads the copy together with the properties just inserted.
    return ClusteringModel.restore(conn, name);
  }

  static int update(String sql, Object... args) throws Exception {
    PreparedStatement stmt = conn.getDBConnection().prepareStatement(sql);
    // Arguments bind to the placeholders in order, and JDBC counts them from 1.
    for (int i = 0; i < args.length; i++)
      stmt.setObject(i + 1, args[i]);
    // The update count is returned, and the statement is closed after each call.
    int n = stmt.executeUpdate();
    stmt.close();
    return n;
  }

  /** Stores an object serialized under the name, as the older server kept its models. */
  static void storePast(String name, Object object) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(object);
    out.close();
    // Deleting any row with that name first means a rerun replaces the entry rather than adding a
    // second one.
    update("DELETE FROM ODM_MINING_MODEL WHERE NAME = ?", name);
    update("INSERT INTO ODM_MINING_MODEL (NAME, OBJECT) VALUES (?, ?)", name, bytes.toByteArray());
  }

  /**
   * Maps each cluster's id to the cluster; if two clusters share an id, the later one replaces the
   * earlier.
   */
  static Hashtable byId(Vector clusters) {
    Hashtable h = new Hashtable();
    for (int i = 0; i < clusters.size(); i++)
      h.put(((Cluster) clusters.elementAt(i)).getId(), clusters.elementAt(i));
    return h;
  }

  /**
   * Joins each category of the predicate as displayName=value, in getValueSort order, with commas
   * between, such as "North=1,South=2".
   */
  static String values(Predicate p) {
    Category[] values = ((SimplePredicate) p).getValueSort();
    String s = "";
    for (int i = 0; i < values.length; i++)
      s += (i == 0 ? "" : ",") + values[i].getDisplayName() + "=" + values[i].getValue();
    return s;
  }

  /**
   * Sorts the array in place and returns it, so assertions do not depend on the order in which ids
   * come back.
   */
  static int[] sorted(int[] ids) {
    Arrays.sort(ids);
    return ids;
  }

  @Test
  void restoreAndSummary() throws Exception {
    ClusteringModel m = sample();
    assertEquals("CL_SAMPLE", m.getName());
    // The sample has 5 clusters, 3 leaves, root 1, 3 levels and 1000 input records.
    assertArrayEquals(new int[] { 5, 3, 1, 3, 1000 }, new int[] { m.getNumberOfClusters(),
      m.getNumberOfLeaves(), m.getRootID(), m.getNumberOfLevels(), m.getInputDataRecordCount() });
    assertEquals("CL_SAMPLE_CLUSTERS CL_SAMPLE_RULES CL_SAMPLE_BIN_CAT CL_SAMPLE_BIN_NUM",
                 m.getClusterTableName() + " " + m.getRulesTableName() + " "
                 + m.getBinCategoricalTableName() + " " + m.getBinNumericTableName());
    MiningAttribute[] attrs = m.getMiningFunctionSettings().getLogicalDataSpecification()
      .getMiningAttributes();
    assertEquals("REGION", attrs[3].getName());
    assertEquals("numerical", attrs[0].getAttributeType().getEnum());
  }

  @Test
  void clusterTree() throws Exception {
    ClusteringModel m = sample();
    // Leaves are null until the clusters have been loaded with getClusters(conn).
    assertNull(m.getLeaves());
    Hashtable c = byId(m.getClusters(conn));
    assertEquals(5, c.size());
    Cluster root = (Cluster) c.get(1), two = (Cluster) c.get(2), four = (Cluster) c.get(4);
    assertNull(root.getParent());
    assertNull(root.getSplitPredicate());
    assertEquals(2, root.getChildren().size());
    assertEquals(two, four.getParent());
    // The root is level 1, cluster 2 is level 2, and its child 4 is level 3.
    assertEquals(3, four.getLevel());
    assertEquals(350, four.getRecordCount());
    assertEquals(2, two.getChildren().size());
    SimplePredicate split = (SimplePredicate) two.getSplitPredicate();
    // With bin tables, the value reads as bin label and bin number: "30-45=2".
    assertEquals("<= AGE 30-45=2", split.getCompareFunction().getEnum() + " "
                 + split.getItem().getName() + " " + values(split));
    assertEquals("North=1,South=2", values(four.getSplitPredicate()));
    // getLeafClusterIDs() works here because getClusters(conn) has already run; on a freshly
    // restored model it throws 42200, as argumentErrors shows.
    assertArrayEquals(new int[] { 3, 4, 5 }, sorted(m.getLeafClusterIDs()));
    assertEquals(3, m.getLeaves().size());
    assertArrayEquals(new int[] { 3, 4, 5 }, sorted(m.getLeafClusterIDs(conn)));
    assertEquals(3, m.getLeaves(conn).size());

    Hashtable raw = byId(withoutBins().getClusters(conn));
    assertEquals("1=1,2=2", values(((Cluster) raw.get(4)).getSplitPredicate()));

    // a cluster table whose rows come child before parent
    update("DROP TABLE IF EXISTS CL_CHILD_FIRST_CLUSTERS");
    update("CREATE TABLE CL_CHILD_FIRST_CLUSTERS AS SELECT * FROM CL_SAMPLE_CLUSTERS"
           + " ORDER BY ID DESC");
    // m is this test's own instance, so renaming it affects no other test.
    m.m_name = "CL_CHILD_FIRST";
    Integer id = m.storeInternal(conn.getDBConnection(), null, null, null);
    update("INSERT INTO DM_MODEL_PROPERTY VALUES (?, 'CLUSTER_TABLE', 'string', ?, NULL)", id,
           "CL_CHILD_FIRST_CLUSTERS");
    c = byId(ClusteringModel.restore(conn, "CL_CHILD_FIRST").getClusters(conn));
    // Cluster 5 still finds its parent 2 even though its row is read before its parent's.
    assertEquals(c.get(2), ((Cluster) c.get(5)).getParent());

    // one bin table named, and a split on two attributes with one comparison function: the last
    // attribute's predicate, with raw values
    four = (Cluster) byId(withOneBinTable().getClusters(conn)).get(4);
    split = (SimplePredicate) four.getSplitPredicate();
    assertEquals("REGION 1=1,2=2", split.getItem().getName() + " " + values(split));
    // Clearing the split and rebuilding it from the database gives the same predicate as loading
    // through getClusters.
    four.setSplitPredicate(null);
    four.populateSplitPredicate(conn);
    split = (SimplePredicate) four.getSplitPredicate();
    assertEquals("REGION 1=1,2=2", split.getItem().getName() + " " + values(split));
  }

  @Test
  void centroid() throws Exception {
    ClusteringModel m = sample();
    Cluster three = (Cluster) byId(m.getClusters(conn)).get(3);
    MiningAttribute[] attrs = m.getMiningFunctionSettings().getLogicalDataSpecification()
      .getMiningAttributes();
    // The centroid value is null until getClusterCentroid has been called once, so the call order
    // in this test matters.
    assertNull(three.getClusterCentroidValue(attrs[0]));
    assertEquals(4, three.getClusterCentroid().getEntries().length);
    // With bin tables, the AGE centroid shows its bin range as the display name and the bin number
    // as the value.
    assertEquals("45.0-60.0", three.getClusterCentroidValue(attrs[0]).getDisplayName());
    assertEquals("3", three.getClusterCentroidValue(attrs[0]).getValue());
    assertEquals("South", three.getClusterCentroidValue(attrs[3]).getDisplayName());

    Cluster raw = (Cluster) byId(withoutBins().getClusters(conn)).get(3);
    // Without bin tables, the centroid value is the stored number, "3.0".
    assertEquals("3.0", raw.getClusterCentroid().getEntryValue(attrs[0]).getDisplayName());
    assertEquals("2", raw.getClusterCentroidValue(attrs[3]).getDisplayName());

    Cluster oneBin = (Cluster) byId(withOneBinTable().getClusters(conn)).get(3);
    // Naming only the categorical bin table still leaves the numeric AGE value raw.
    assertEquals("3.0", oneBin.getClusterCentroid().getEntryValue(attrs[0]).getDisplayName());
  }

  @Test
  void histogram() throws Exception {
    ClusteringModel m = sample();
    AttributeHistogram h = m.getAttributeHistogram(conn, 4, "REGION");
    assertEquals("REGION", h.getAttribute().getName());
    assertEquals(Arrays.asList("North", "South"), h.getBinLabels());
    // The populations 250 + 100 add up to cluster 4's record count of 350.
    assertEquals(Arrays.asList(250f, 100f), h.getBinPopulations());
    Cluster two = (Cluster) byId(m.getClusters(conn)).get(2);
    h = two.getAttributeHistogram(conn, "AGE");
    assertEquals(Arrays.asList("18.0 : 30.0", "30.0 : 45.0"), h.getBinLabels());
    assertEquals(Arrays.asList(350f, 250f), h.getBinPopulations());

    ClusteringModel raw = withoutBins();
    assertEquals(Arrays.asList("1", "2"), raw.getAttributeHistogram(conn, 4, "REGION").getBinLabels());
    // Without bins, each numeric label is the raw value as both lower and upper bound, for example
    // "1.0 : 1.0".
    assertEquals(Arrays.asList("1.0 : 1.0", "2.0 : 2.0"),
                 raw.getAttributeHistogram(conn, 2, "AGE").getBinLabels());
    // Even with the categorical bin table named, REGION shows raw labels.
    assertEquals(Arrays.asList("1", "2"),
                 withOneBinTable().getAttributeHistogram(conn, 4, "REGION").getBinLabels());
    // Cluster ids start at 1, so asking for 0 gives error 41002, which names the argument and its
    // bound.
    assertEquals("41002: clusterID,  >= 1 ", assertThrows(ODMException.class,
      () -> m.getAttributeHistogram(conn, 0, "AGE")).getMessage());
  }

  /** The predicates of rule 4's antecedent, as "attribute function values". */
  static String antecedent(MiningRule[] rules) {
    // rules[1] is the second rule in the array, and the rules test asserts that its id is 4.
    Predicate[] ps = ((CompoundPredicate) ((PredicateRuleComponent) rules[1].getAntecedent())
                      .getPredicate()).getPredicates();
    String s = "";
    for (int i = 0; i < ps.length; i++) {
      SimplePredicate sp = (SimplePredicate) ps[i];
      s += (i == 0 ? "" : "; ") + sp.getItem().getName() + " " + sp.getCompareFunction().getEnum()
        + " " + values(sp).replaceAll("=[0-9]", "");
    }
    return s;
  }

  @Test
  void rules() throws Exception {
    ClusteringModel m = sample();
    MiningRule[] rules = m.getClusterRules(conn).getRules();
    m.getClusters(conn);
    assertEquals(3, rules.length);
    assertEquals(4, rules[1].getRuleId());
    // The rule's support is 0.3, against 0.35 for its consequent, which is cluster 4's 350 of 1000
    // records.
    assertEquals(0.3f, rules[1].getSupport());
    assertEquals(0.35f, rules[1].getConsequent().getSupport());
    assertEquals("AGE <= 45.0; AGE >= 18.0; REGION in North,South; INCOME <= 60000.0; "
                 + "GENDER in F,M", antecedent(rules));
    assertEquals(0.3f, rules[1].getAntecedent().getSupport());
    // The first annotation is the confidence, 0.3f / 0.35f (about 0.857), as a float string.
    assertEquals(String.valueOf(0.3f / 0.35f), rules[1].getRuleAnnotations()[0].getValue());
    assertEquals("\nIf AGE <= (45.0) and\n   AGE >= (18.0) and\n   REGION in (North, South)"
                 + " and\n   INCOME <= (60000.0) and\n   GENDER in (F, M) \nthen \n   Cluster = (4)",
                 rules[1].toString());

    // Each variant of getClusterRules yields a different antecedent length for rule 4: three
    // predicates here, four with (4, true), five with (4, false).
    assertEquals("AGE <= 45.0; AGE >= 18.0; REGION in North,South",
                 antecedent(m.getClusterRules(conn, 2).getRules()));
    assertEquals("AGE <= 45.0; AGE >= 18.0; REGION in North,South; INCOME <= 60000.0",
                 antecedent(m.getClusterRules(conn, 4, true).getRules()));
    assertEquals(5, ((CompoundPredicate) ((PredicateRuleComponent) m.getClusterRules(conn, 4, false)
      .getRules()[1].getAntecedent()).getPredicate()).getPredicates().length);

    // a rule whose antecedent can't be loaded: no cluster 9
    MiningRule missing = new MiningRule(9, 0.1f,
      new PredicateRuleComponent(new CompoundPredicate(), 0.1f), rules[1].getConsequent());
    // Model info and the model are set so that toString tries to load the antecedent of cluster 9,
    // which does not exist.
    missing.setModelInfo(conn, 1000);
    missing.setModel(m);
    assertEquals("\nRule 9: \nInvalid rule (empty \n   antecedents)", missing.toString());
    // After toString reports the invalid rule, getAntecedent returns null rather than the empty
    // compound predicate the rule was built with.
    assertNull(missing.getAntecedent());

    rules = withoutBins().getClusterRules(conn, 2, true).getRules();
    // Without bins, the AGE bounds print as the raw values 1.0 and 2.0.
    assertEquals("\nIf AGE <= (2.0) and\n   AGE >= (1.0) and\n   REGION in (1, 2) \nthen \n"
                 + "   Cluster = (4)", rules[1].toString());
  }

  @Test
  void pastVersion() throws Exception {
    storePast("CL_PAST", sample());
    ClusteringModel past = ClusteringModel.restorePastVersion(conn, "CL_PAST");
    // The restored name is the lookup name CL_PAST, not CL_SAMPLE, the name of the object that was
    // serialized.
    assertEquals("CL_PAST", past.getName());
    assertEquals(1000, past.getInputDataRecordCount());
    assertEquals(5, past.getClusters(conn).size());

    storePast("CL_PAST_OTHER", new NotAModel());
    // The count is taken first, so the check holds however many 41009 errors earlier runs have
    // logged.
    int logged = errorsLogged();
    ODMException e = assertThrows(ODMException.class,
      () -> ClusteringModel.restorePastVersion(conn, "CL_PAST_OTHER"));
    assertEquals("41009: CL_PAST_OTHER, ClusteringModel", e.getMessage());
    // Rejecting an object of the wrong class also adds exactly one 41009 row to DM_ERROR_LOG.
    assertEquals(logged + 1, errorsLogged());
  }

  static int errorsLogged() throws Exception {
    ResultSet rs = conn.getDBConnection().createStatement()
      .executeQuery("SELECT COUNT(*) FROM DM_ERROR_LOG WHERE ERROR_NUMBER = '41009'");
    rs.next();
    int n = rs.getInt(1);
    // The statement is closed through the result set, since no other reference to it is kept.
    rs.getStatement().close();
    return n;
  }

  @Test
  void storeSummary() throws Exception {
    storePast("CL_PAST_STORED", sample());
    ClusteringModel past = ClusteringModel.restorePastVersion(conn, "CL_PAST_STORED");
    Timestamp now = new Timestamp(System.currentTimeMillis());
    // Storing the older model with timestamps writes a summary that the regular restore can read.
    past.storeInternal(conn.getDBConnection(), now, now, "0:00");
    ClusteringModel m = ClusteringModel.restore(conn, "CL_PAST_STORED");
    assertArrayEquals(new int[] { 5, 3, 1, 3, 1000 }, new int[] { m.getNumberOfClusters(),
      m.getNumberOfLeaves(), m.getRootID(), m.getNumberOfLevels(), m.getInputDataRecordCount() });
    // The stored model keeps all four mining attributes.
    assertEquals(4, m.getMiningFunctionSettings().getLogicalDataSpecification()
                 .getMiningAttributes().length);
  }

  @Test
  void argumentErrors() throws Exception {
    // A null connection fails with 41001 before any lookup.
    assertEquals(41001, assertThrows(ODMException.class,
      () -> ClusteringModel.restore(null, "CL_SAMPLE")).getErrorNumber());
    assertEquals("41001: modelName", assertThrows(ODMException.class,
      () -> ClusteringModel.restore(conn, null)).getMessage());
    // An unknown name gives 41004, with the name and the class in the message.
    assertEquals("41004: NO_SUCH_MODEL, ClusteringModel", assertThrows(ODMException.class,
      () -> ClusteringModel.restore(conn, "NO_SUCH_MODEL")).getMessage());
    // restorePastVersion reports an unknown name with 41009, the same number it uses for an object
    // of the wrong class.
    assertEquals(41009, assertThrows(ODMException.class,
      () -> ClusteringModel.restorePastVersion(conn, "NO_SUCH_MODEL")).getErrorNumber());
    ClusteringModel m = sample();
    assertEquals(42200, assertThrows(ODMException.class, () -> m.getLeafClusterIDs())
      .getErrorNumber());
    // A null connection passed to getClusterRules fails with 41001 and names the dmsConn argument.
    assertEquals("41001: dmsConn", assertThrows(ODMException.class,
      () -> m.getClusterRules(null, 2)).getMessage());
  }
}
