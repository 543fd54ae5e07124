package oracle.dmt.odm.internal.model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.internal.data.ODMLogicalDataSpecification;
import oracle.dmt.odm.model.ClusteringModel;
import oracle.dmt.odm.settings.function.MiningFunctionSettings;

/**
 * The clustering model as the server's repository keeps it: the model row, its properties (the
 * numbers that <code>storeInternal</code> writes and the names of the model's tables) and its
 * logical data.
 */
public class ODMClusteringModel extends ClusteringModel {

  static final long serialVersionUID = -3127940815213417203L;

  private static final String SQL_MODEL =
    "SELECT m.ID, l.OBJ_ID FROM DM_MODEL m, DM_LOGICAL_DATA l"
    + " WHERE m.NAME = ? AND l.PARENT_ID = m.ID AND l.PARENT_NAME = m.NAME";

  private static final String SQL_PROPERTIES =
    "SELECT NAME, STR_VALUE, NUM_VALUE FROM DM_MODEL_PROPERTY WHERE MODEL_ID = ?";

  /**
   * Restores the model stored under the given name.
   * @exception MiningObjectException 41004 when no model with logical data has that name.
   */
  public static ClusteringModel restore(java.sql.Connection conn, String name)
    throws SQLException, ODMException {
    ODMClusteringModel model = new ODMClusteringModel();
    int modelId;
    int ldsId;
    PreparedStatement stmt = conn.prepareStatement(SQL_MODEL);
    try {
      stmt.setString(1, name);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
        throw new MiningObjectException(41004, new Object[] { name, "ClusteringModel" });
      modelId = rs.getInt(1);
      ldsId = rs.getInt(2);
    } finally {
      stmt.close();
    }

    stmt = conn.prepareStatement(SQL_PROPERTIES);
    try {
      stmt.setInt(1, modelId);
      ResultSet rs = stmt.executeQuery();
      while (rs.next())
        model.setProperty(rs.getString(1), rs.getString(2), rs.getInt(3));
    } finally {
      stmt.close();
    }

    MiningFunctionSettings mfs = new MiningFunctionSettings();
    ODMLogicalDataSpecification.restore(conn, mfs, new Integer(ldsId));
    model.m_mfs = mfs;
    model.m_name = name;
    return model;
  }

  private void setProperty(String name, String str, int num) {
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
