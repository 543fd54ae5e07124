package oracle.dmt.odm.rule;

/**
 * An item of an association rule: an attribute name and, where it has one, a value.
 */
public class ItemValue implements java.io.Serializable {

  private String m_name;
  private String m_value;

  /**
   * Neither argument is checked, so an item without a value keeps null.
   */
  public ItemValue(String name, String value) {
    m_name = name;
    m_value = value;
  }

  public String getName() {
    return m_name;
  }

  public String getValue() {
    return m_value;
  }
}
