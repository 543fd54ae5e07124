/*
 * Runs one pass over two sample models through a single ODMConnection that every call shares. main
 * restores the clustering model, climbs parents to the root of its cluster tree and prints the
 * tree depth first. It then walks down to a leaf and prints that leaf's centroid, its INCOME
 * histogram and the model's cluster rules. Last it scores one hand-built record against the same
 * model and prints the association-rules model's top rules.
 */
import java.util.Vector;

import oracle.dmt.odm.AttributeHistogram;
import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.ODMVersion;
import oracle.dmt.odm.RuleSortCriteria;
import oracle.dmt.odm.model.AssociationRulesModel;
import oracle.dmt.odm.model.Cluster;
import oracle.dmt.odm.model.ClusterCentroidEntry;
import oracle.dmt.odm.model.ClusteringModel;
import oracle.dmt.odm.result.MiningApplyOutput;
import oracle.dmt.odm.result.RecordInstance;
import oracle.dmt.odm.rule.MiningRule;

/**
 * Uses the library as a caller would, on the sample models that stubs/start-db.sh loads into the
 * stand-in: the version, the clustering model's tree, a centroid, a histogram, its rules, the
 * cluster of a record, and the association-rules model's top five rules by confidence.
 */
public class MiningExample {

  public static void main(String[] args) throws Exception {
    // When the environment variable is unset, the local default URL is used with the fixed user
    // and password.
    String url = System.getenv("MINING_STANDIN_URL");
    ODMConnection conn = new ODMConnection(
      url != null ? url : "jdbc:standin://localhost:5432/mining", "mining", "mining");

    System.out.println(new ODMVersion().getFullVersion());

    ClusteringModel model = ClusteringModel.restore(conn, "CL_SAMPLE");
    System.out.println("\nClustering model " + model.getName() + ": "
                       + model.getNumberOfClusters() + " clusters, "
                       + model.getNumberOfLeaves() + " leaves");
    printTree(findRoot(model.getClusters(conn)), "");

    // getClusters is called a second time here rather than reusing the vector passed to printTree.
    Cluster leaf = findRoot(model.getClusters(conn));
    // Following the last child at each level stops at a cluster with no children, e.g. root 1 with
    // children 2,3 and 3 with children 4,5 ends at 5.
    while (leaf.getChildren().size() > 0)
      leaf = (Cluster) leaf.getChildren().lastElement();
    System.out.println("\nCentroid of cluster " + leaf.getId() + ":");
    ClusterCentroidEntry[] entries = leaf.getClusterCentroid().getEntries();
    for (int i = 0; i < entries.length; i++)
      System.out.println("  " + entries[i].getAttribute().getName() + " = "
                         + entries[i].getValue().getDisplayName());

    AttributeHistogram histogram = leaf.getAttributeHistogram(conn, "INCOME");
    System.out.println("\nHistogram of INCOME in cluster " + leaf.getId() + ":");
    // Labels and populations are read by the same index, so both vectors must have the same size.
    for (int i = 0; i < histogram.getBinLabels().size(); i++)
      System.out.println("  " + histogram.getBinLabels().elementAt(i) + ": "
                         + histogram.getBinPopulations().elementAt(i));

    System.out.println("\nCluster rules:");
    MiningRule[] rules = model.getClusterRules(conn).getRules();
    for (int i = 0; i < rules.length; i++)
      System.out.println(rules[i]);

    RecordInstance record = new RecordInstance();
    record.addAttributeValue("AGE", "3");
    record.addAttributeValue("INCOME", "3");
    record.addAttributeValue("GENDER", "1");
    record.addAttributeValue("REGION", "2");
    RecordInstance scored = ClusteringModel.apply(conn, record, "CL_SAMPLE");
    System.out.println("\nThe record AGE=3 INCOME=3 GENDER=1 REGION=2 goes to cluster "
                       + scored.getValue(MiningApplyOutput.PREDICTION) + " (probability "
                       + scored.getValue(MiningApplyOutput.PROBABILITY) + ")");

    System.out.println("\nTop five association rules by confidence:");
    MiningRule[] arRules = AssociationRulesModel.getRules(conn, "AR_SAMPLE", 5,
                                                          RuleSortCriteria.confidence).getRules();
    for (int i = 0; i < arRules.length; i++)
      System.out.print(arRules[i]);

    // ODMConnection has no close method of its own, so the JDBC connection it wraps is closed
    // directly.
    conn.getDBConnection().close();
  }

  /**
   * The vector must hold at least one cluster, or elementAt(0) throws.
   */
  private static Cluster findRoot(Vector clusters) {
    Cluster cluster = (Cluster) clusters.elementAt(0);
    while (cluster.getParent() != null)
      cluster = cluster.getParent();
    return cluster;
  }

  /**
   * Prints a parent before its children, and each recursion level adds two spaces of indent.
   */
  private static void printTree(Cluster cluster, String indent) {
    System.out.println(indent + "cluster " + cluster.getId() + " (level " + cluster.getLevel()
                       + ", " + cluster.getRecordCount() + " records)");
    Vector children = cluster.getChildren();
    for (int i = 0; i < children.size(); i++)
      printTree((Cluster) children.elementAt(i), indent + "  ");
  }
}
