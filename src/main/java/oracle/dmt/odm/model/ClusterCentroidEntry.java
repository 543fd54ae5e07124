/*
 * Pairs one attribute with its value at a centroid; ClusterCentroid.getEntryValue finds an entry
 * by comparing attribute names, and the constructor stores both as given, null included.
 */
package oracle.dmt.odm.model;

import oracle.dmt.odm.Category;
import oracle.dmt.odm.data.MiningAttribute;

/**
 * The value of one attribute at a cluster's centroid.
 */
public class ClusterCentroidEntry implements java.io.Serializable {

  private MiningAttribute m_attribute;
  private Category m_value;

  public ClusterCentroidEntry(MiningAttribute attribute, Category value) {
    m_attribute = attribute;
    m_value = value;
  }

  public MiningAttribute getAttribute() {
    return m_attribute;
  }

  public Category getValue() {
    return m_value;
  }
}
