package oracle.dmt.odm.settings.function;

import oracle.dmt.odm.data.LogicalDataSpecification;

/**
 * The settings a model is built with: its logical data and how each attribute is used.
 */
public class MiningFunctionSettings implements java.io.Serializable {

  /**
   * Both parts stay null until set. They are set separately, so nothing here keeps the usage
   * entries in step with the logical data's attributes.
   */
  private LogicalDataSpecification m_logicalData;
  private DataUsageSpecification m_dataUsage;

  public MiningFunctionSettings() {
  }

  public LogicalDataSpecification getLogicalDataSpecification() {
    return m_logicalData;
  }

  public void setLogicalDataSpecification(LogicalDataSpecification logicalData) {
    m_logicalData = logicalData;
  }

  public DataUsageSpecification getDataUsageSpecification() {
    return m_dataUsage;
  }

  public void setDataUsageSpecification(DataUsageSpecification dataUsage) {
    m_dataUsage = dataUsage;
  }
}
