package oracle.dmt.odm.model;

/**
 * The distribution of a cluster's records; the model's histograms are read through
 * <code>ClusteringModel.getAttributeHistogram</code>.
 */
public class ClusterDistribution implements java.io.Serializable {

  /**
   * No fields: an instance holds no data of its own.
   */
  public ClusterDistribution() {
  }
}
