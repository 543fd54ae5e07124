package oracle.dmt.odm.settings.function;

import java.util.Vector;

/**
 * The usage entries of a model's attributes.
 */
public class DataUsageSpecification implements java.io.Serializable {

  private Vector m_entries = new Vector();

  public DataUsageSpecification() {
  }

  /**
   * Repeated attribute names are not refused; lookup returns the first entry added.
   */
  public void addUsageEntry(DataUsageEntry entry) {
    m_entries.addElement(entry);
  }

  /**
   * Returns the entry of the attribute of the given name, or null.
   */
  public DataUsageEntry getDataUsageEntry(String attributeName) {
    for (int i = 0; i < m_entries.size(); i++) {
      DataUsageEntry entry = (DataUsageEntry) m_entries.elementAt(i);
      // The match is exact and case-sensitive. A null name matches nothing and gives null.
      if (entry.getAttribute().getName().equals(attributeName))
        return entry;
    }
    return null;
  }
}
