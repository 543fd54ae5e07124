package oracle.dmt.odm.result;

import java.util.Vector;

/**
 * What an apply writes besides its prediction: the source attributes carried from each case to
 * its output record or row. The prediction and its probability follow them under the names
 * <code>PREDICTION</code> and <code>PROBABILITY</code> (the output table's columns).
 */
public class MiningApplyOutput implements java.io.Serializable {

  public static final String PREDICTION = "PREDICTION";
  public static final String PROBABILITY = "PROBABILITY";

  private Vector m_sourceAttributes = new Vector();

  /**
   * Names are kept in the order added, and a repeated name is kept again rather than merged.
   */
  public void addSourceAttribute(String name) {
    m_sourceAttributes.addElement(name);
  }

  /**
   * Returns a new array each call, so changing it leaves this output's names unchanged.
   */
  public String[] getSourceAttributeNames() {
    String[] names = new String[m_sourceAttributes.size()];
    m_sourceAttributes.copyInto(names);
    return names;
  }
}
