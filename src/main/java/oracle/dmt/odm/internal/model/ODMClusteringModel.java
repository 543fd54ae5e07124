package oracle.dmt.odm.internal.model;

import java.sql.SQLException;

import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.model.ClusteringModel;

/**
 * The clustering model as the server's repository keeps it: the model row, its properties (the
 * numbers that <code>storeInternal</code> writes and the names of the model's tables) and its
 * logical data.
 */
public class ODMClusteringModel extends ClusteringModel {

  static final long serialVersionUID = -3127940815213417203L;

  /**
   * Restores the model stored under the given name.
   * @exception MiningObjectException 41004 when no model with logical data has that name.
   */
  public static ClusteringModel restore(java.sql.Connection conn, String name)
    throws SQLException, ODMException {
    ODMClusteringModel model = new ODMClusteringModel();
    model.m_name = name;
    // Unlike the association-rules model, a model without logical data is refused too: m_mfs stays
    // null when restoreModelRow finds none.
    if (model.restoreModelRow(conn) == null || model.m_mfs == null)
      throw new MiningObjectException(41004, new Object[] { name, "ClusteringModel" });
    return model;
  }

  protected void setProperty(String name, String str, double numValue) {
    // The cast drops the fraction (12.7 becomes 12) and clamps values beyond the int range. Names
    // matching none below, such as a null name, are ignored.
    int num = (int) numValue;
    if (CL_FIELD_NAME.NUMBER_OF_CLUSTERS.equals(name))
      m_numberOfClusters = num;
    else if (CL_FIELD_NAME.NUMBER_OF_LEAVES.equals(name))
      m_numberOfLeaves = num;
    else if (CL_FIELD_NAME.ROOT.equals(name))
      m_root = num;
    else if (CL_FIELD_NAME.NUMBER_OF_LEVELS.equals(name))
      m_numberOfLevels = num;
    else if (CL_FIELD_NAME.INPUT_DATA_RECORD_COUNT.equals(name))
      m_inputDataRecordCount = num;
    else if ("CLUSTER_TABLE".equals(name))
      m_clusterTableName = str;
    else if ("RULES_TABLE".equals(name))
      m_rulesTableName = str;
    else if ("BIN_CATEGORICAL_TABLE".equals(name))
      BinCategoricalTableName = str;
    else if ("BIN_NUMERIC_TABLE".equals(name))
      BinNumericTableName = str;
  }
}
