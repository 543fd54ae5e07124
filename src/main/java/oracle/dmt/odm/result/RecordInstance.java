package oracle.dmt.odm.result;

import java.util.Vector;

/**
 * One record, as attribute names with their values in the order they were added. A record
 * applied to a model holds the case's values; the record that the apply answers holds the source
 * attributes that its <code>MiningApplyOutput</code> names, then the prediction and its
 * probability under the names <code>MiningApplyOutput.PREDICTION</code> and
 * <code>MiningApplyOutput.PROBABILITY</code>.
 */
public class RecordInstance implements java.io.Serializable {

  private Vector m_names = new Vector();
  private Vector m_values = new Vector();

  /**
   * Names and values sit in two lists at the same index. A repeated name is kept, but getValue
   * only ever finds its first value.
   */
  public void addAttributeValue(String name, Object value) {
    m_names.addElement(name);
    m_values.addElement(value);
  }

  public String[] getAttributeNames() {
    String[] names = new String[m_names.size()];
    m_names.copyInto(names);
    return names;
  }

  /**
   * Returns the value of the first attribute of the given name, null when there is none.
   */
  public Object getValue(String name) {
    // An attribute added with a null value also gives null, so a null result cannot tell a null
    // value from a missing name.
    int i = m_names.indexOf(name);
    return i < 0 ? null : m_values.elementAt(i);
  }
}
