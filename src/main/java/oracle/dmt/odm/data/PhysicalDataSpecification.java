package oracle.dmt.odm.data;

import oracle.dmt.odm.DataFormatType;
import oracle.dmt.odm.LocationAccessData;

/**
 * Describes the data that a model is applied to: the table that holds it and how its rows make
 * cases (<code>DataFormatType.nonTransactional</code>: one row a case).
 */
public class PhysicalDataSpecification implements java.io.Serializable {

  private LocationAccessData m_location;
  private DataFormatType m_format;

  public PhysicalDataSpecification(LocationAccessData location, DataFormatType format) {
    // Neither argument is checked; a null location or format is kept as given.
    m_location = location;
    m_format = format;
  }

}
