package oracle.dmt.odm;

/**
 * One value of an attribute, with the name under which it is shown.
 */
public class Category implements java.io.Serializable {

  private String m_displayName;
  private String m_value;
  private DataType m_dataType;

  /**
   * Nothing is checked; the display name is what is shown, the value what is stored.
   */
  public Category(String displayName, String value, DataType dataType) {
    m_displayName = displayName;
    m_value = value;
    m_dataType = dataType;
  }

  public String getDisplayName() {
    return m_displayName;
  }

  public String getValue() {
    return m_value;
  }

  public DataType getDataType() {
    return m_dataType;
  }
}
