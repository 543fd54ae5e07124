/*
 * Ties one attribute to its usage and its data preparation status, all set once in the constructor
 * with no setters. DataUsageSpecification finds entries by calling getAttribute().getName(), so an
 * entry added there needs a non-null attribute.
 */
package oracle.dmt.odm.settings.function;

import oracle.dmt.odm.AttributeUsage;
import oracle.dmt.odm.DataPreparationStatus;
import oracle.dmt.odm.data.MiningAttribute;

/**
 * How one attribute is used to build a model, and whether its data is prepared.
 */
public class DataUsageEntry implements java.io.Serializable {

  private MiningAttribute m_attribute;
  private AttributeUsage m_usage;
  private DataPreparationStatus m_preparationStatus;

  public DataUsageEntry(MiningAttribute attribute, AttributeUsage usage,
                        DataPreparationStatus preparationStatus) {
    m_attribute = attribute;
    m_usage = usage;
    m_preparationStatus = preparationStatus;
  }

  public MiningAttribute getAttribute() {
    return m_attribute;
  }

  public AttributeUsage getUsage() {
    return m_usage;
  }

  public DataPreparationStatus getDataPreparationStatus() {
    return m_preparationStatus;
  }
}
