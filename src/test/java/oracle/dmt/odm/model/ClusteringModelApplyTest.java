/*
 * Tests ClusteringModel.apply on a small cluster tree built by hand. It scores one in-memory
 * record first, then a whole table that it writes to an output table. makeModel fills
 * APPLY_CLUSTERS with a root and three leaves and registers it as model APPLY_TEST through a
 * CLUSTER_TABLE property, so both tests rely on it running first. The expected numbers fit the
 * nearest leaf by squared distance, with a probability of 1/(1+distance): the record AGE 22, BIN 1
 * is (22-20)^2 + 0 = 4 from leaf 2, which gives 1/5 = 0.2.
 */
package oracle.dmt.odm.model;

import static oracle.dmt.odm.result.MiningApplyOutput.PREDICTION;
import static oracle.dmt.odm.result.MiningApplyOutput.PROBABILITY;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import oracle.dmt.odm.DataFormatType;
import oracle.dmt.odm.LocationAccessData;
import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.StandIn;
import oracle.dmt.odm.data.PhysicalDataSpecification;
import oracle.dmt.odm.result.MiningApplyOutput;
import oracle.dmt.odm.result.RecordInstance;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClusteringModelApplyTest {

  static ODMConnection conn;
  /**
   * Both tests share this connection and statement, and rows() reads through the same statement;
   * close() releases the connection after all tests.
   */
  static Statement stmt;

  /** A model: root 1; leaves 2 (AGE 20, BIN 1), 3 (AGE 60, BIN 2), 4 (AGE 100, BIN 1). */
  @BeforeAll
  static void makeModel() throws Exception {
    conn = StandIn.connect();
    stmt = conn.getDBConnection().createStatement();
    // Dropping the table first lets the class run again on the same database.
    stmt.execute("DROP TABLE IF EXISTS APPLY_CLUSTERS");
    stmt.execute("CREATE TABLE APPLY_CLUSTERS (ID integer, CENTROID dm_centroid_entry[],"
                 + " CHILD dm_child[])");
    // Leaves 2 and 3 have NULL children and leaf 4 has an empty array, so the tree holds both
    // forms of a childless cluster.
    stmt.execute("INSERT INTO APPLY_CLUSTERS VALUES"
      + " (1, '{\"(AGE,40)\",\"(BIN,1.5)\"}', '{(2),(3),(4)}'),"
      + " (2, '{\"(AGE,20)\",\"(BIN,1)\"}', NULL), (3, '{\"(AGE,60)\",\"(BIN,2)\"}', NULL),"
      + " (4, '{\"(AGE,100)\",\"(BIN,1)\"}', '{}')");
    // The id returned by dm_sec.create_model keys the property row, and its CLUSTER_TABLE property
    // is what ties APPLY_TEST to APPLY_CLUSTERS.
    stmt.execute("INSERT INTO DM_MODEL_PROPERTY SELECT dm_sec.create_model('APPLY_TEST',"
                 + " NULL, NULL, NULL), 'CLUSTER_TABLE', 'string', 'APPLY_CLUSTERS', NULL");
  }

  @AfterAll
  static void close() throws Exception {
    conn.getDBConnection().close();
  }

  @Test
  void applyToRecordWithAndWithoutOutput() throws Exception {
    RecordInstance record = new RecordInstance();
    record.addAttributeValue("ID", "7");
    record.addAttributeValue("AGE", "22");
    record.addAttributeValue("BIN", "1");
    // With no output spec, only the prediction and the probability come back, in that order.
    RecordInstance out = ClusteringModel.apply(conn, record, "APPLY_TEST");
    assertArrayEquals(new String[] { PREDICTION, PROBABILITY }, out.getAttributeNames());
    assertEquals(2, out.getValue(PREDICTION));
    assertEquals(0.2, (Double) out.getValue(PROBABILITY), 1e-9);

    MiningApplyOutput keys = new MiningApplyOutput();
    keys.addSourceAttribute("ID");
    // Naming ID as a source attribute copies it from the record ahead of the prediction columns,
    // and it keeps the string "7" it was added as.
    out = ClusteringModel.apply(conn, record, "APPLY_TEST", keys);
    assertArrayEquals(new String[] { "ID", PREDICTION, PROBABILITY }, out.getAttributeNames());
    assertEquals("7", out.getValue("ID"));
    assertEquals(2, out.getValue(PREDICTION));
  }

  @Test
  void applyToTableAppendingThenReplacing() throws Exception {
    // The output table is dropped as well, so the first append starts with no rows.
    stmt.execute("DROP TABLE IF EXISTS APPLY_OUT");
    stmt.execute("DROP TABLE IF EXISTS APPLY_IN");
    stmt.execute("CREATE TABLE APPLY_IN (ID integer, AGE numeric, BIN varchar)");
    // Row 2 (58, '2') is (58-60)^2 = 4 from leaf 3 and so also scores 0.2; row 3 carries a BIN
    // value that is not a number.
    stmt.execute("INSERT INTO APPLY_IN VALUES (1, 22, '1'), (2, 58, '2'), (3, 97, 'x')");
    LocationAccessData in = new LocationAccessData("APPLY_IN", "MINING");
    LocationAccessData out = new LocationAccessData("APPLY_OUT", "MINING");
    PhysicalDataSpecification pds =
      new PhysicalDataSpecification(in, DataFormatType.nonTransactional);
    MiningApplyOutput keys = new MiningApplyOutput();
    keys.addSourceAttribute("ID");

    // Applying twice with "append" adds every row again, so each ID appears twice in the expected
    // text.
    ClusteringModel.apply(conn, in, pds, "APPLY_TEST", keys, out, "append");
    ClusteringModel.apply(conn, in, pds, "APPLY_TEST", keys, out, "append");
    // row 3: 97 is 3 from leaf 4's AGE, BIN 'x' is not a number: distance 9 + 1
    assertEquals("1 2 0.2, 1 2 0.2, 2 3 0.2, 2 3 0.2, 3 4 0.0909090909, 3 4 0.0909090909, ",
                 rows());

    // With "replace" and no key attributes, the earlier rows and the ID column are gone, which
    // leaves only the prediction and the probability.
    ClusteringModel.apply(conn, in, pds, "APPLY_TEST", null, out, "replace");
    assertEquals("2 0.2, 3 0.2, 4 0.0909090909, ", rows());
  }

  /** The output table's rows in order, probabilities rounded. */
  static String rows() throws Exception {
    // Ordering by the first column keeps the text stable: the ID while keys are written, the
    // predicted cluster after the replace.
    ResultSet rs = stmt.executeQuery("SELECT * FROM APPLY_OUT ORDER BY 1");
    StringBuilder sb = new StringBuilder();
    int n = rs.getMetaData().getColumnCount();
    while (rs.next()) {
      // Every column but the last is read as a string.
      for (int i = 1; i < n; i++)
        sb.append(rs.getString(i)).append(' ');
      // The last column is the probability, rounded to ten decimals so that 1/(1+10) prints as
      // 0.0909090909.
      sb.append(Math.round(rs.getDouble(n) * 1e10) / 1e10).append(", ");
    }
    rs.close();
    return sb.toString();
  }
}
