package oracle.dmt.odm.model;

import java.util.Vector;

import oracle.dmt.odm.Category;
import oracle.dmt.odm.InvalidArgumentException;
import oracle.dmt.odm.data.MiningAttribute;

/**
 * The centroid of a cluster: one entry for each attribute.
 */
public class ClusterCentroid implements java.io.Serializable {

  private Vector m_entries = new Vector();

  public ClusterCentroid() {
  }

  /**
   * Sets the entries, a Vector of <code>ClusterCentroidEntry</code>.
   */
  public void setEntries(Vector entries) {
    // Keeps the given Vector itself. Every element must be a ClusterCentroidEntry, or getEntries
    // and getEntryValue fail.
    m_entries = entries;
  }

  public ClusterCentroidEntry[] getEntries() {
    ClusterCentroidEntry[] entries = new ClusterCentroidEntry[m_entries.size()];
    m_entries.copyInto(entries);
    return entries;
  }

  /**
   * Returns the value of the attribute of the same name as the given one, or null.
   */
  public Category getEntryValue(MiningAttribute ma) throws InvalidArgumentException {
    if (ma == null)
      throw new InvalidArgumentException(41001, new String[] { "ma" });
    for (int i = 0; i < m_entries.size(); i++) {
      ClusterCentroidEntry entry = (ClusterCentroidEntry) m_entries.elementAt(i);
      // Matching is by name alone; the first entry with that name wins.
      if (entry.getAttribute().getName().equals(ma.getName()))
        return entry.getValue();
    }
    return null;
  }
}
