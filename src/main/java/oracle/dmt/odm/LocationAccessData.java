package oracle.dmt.odm;

/**
 * Locates a table or view of the database by its schema and name.
 */
public class LocationAccessData implements java.io.Serializable {

  private String m_objectName;
  private String m_schema;

  /**
   * The object name comes first and the schema second.
   */
  public LocationAccessData(String objectName, String schema) {
    m_objectName = objectName;
    m_schema = schema;
  }

  public String getObjectName() {
    return m_objectName;
  }

  public String getSchema() {
    return m_schema;
  }
}
