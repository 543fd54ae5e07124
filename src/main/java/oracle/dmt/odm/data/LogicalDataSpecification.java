/*
 * Holds a model's attributes in a growing list, in the order addAttribute appends them, plus two
 * optional discretization tables that are set together and read one by one. createAttribute only
 * builds a MiningAttribute and adds it nowhere, so callers must pass its result to addAttribute.
 */
package oracle.dmt.odm.data;

import java.util.Vector;

import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.LocationAccessData;
import oracle.dmt.odm.MiningObject;

/**
 * The attributes of a model's data, and the user-supplied discretization tables.
 */
public class LogicalDataSpecification extends MiningObject {

  /**
   * No check is made on adding, so null or the same attribute or name can appear more than once.
   */
  private Vector m_attributes = new Vector();
  private LocationAccessData m_numericalDiscretizationTable;
  private LocationAccessData m_categoricalDiscretizationTable;

  public LogicalDataSpecification() {
  }

  public static MiningAttribute createAttribute(String name, DataType dataType,
                                                AttributeType attributeType) {
    return new MiningAttribute(name, dataType, attributeType);
  }

  public void addAttribute(MiningAttribute attribute) {
    m_attributes.addElement(attribute);
  }

  /**
   * Returns the attributes in the order they were added.
   */
  public MiningAttribute[] getMiningAttributes() {
    // The array is new and sized to the current count, so an empty specification gives a
    // zero-length array, not null; the attributes in it are the same objects the list holds.
    MiningAttribute[] attributes = new MiningAttribute[m_attributes.size()];
    m_attributes.copyInto(attributes);
    return attributes;
  }

  /**
   * Both tables are replaced on every call, so passing null for one clears it.
   */
  public void setUserSuppliedDiscretizationTables(LocationAccessData numericalTable,
                                                  LocationAccessData categoricalTable) {
    m_numericalDiscretizationTable = numericalTable;
    m_categoricalDiscretizationTable = categoricalTable;
  }

  public LocationAccessData getNumericalDiscretizationTable() {
    return m_numericalDiscretizationTable;
  }

  public LocationAccessData getCategoricalDiscretizationTable() {
    return m_categoricalDiscretizationTable;
  }
}
