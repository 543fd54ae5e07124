package oracle.dmt.odm.model;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import oracle.dmt.odm.Connection;
import oracle.dmt.odm.InvalidArgumentException;
import oracle.dmt.odm.LocatableObject;
import oracle.dmt.odm.LocationAccessData;
import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.data.PhysicalDataSpecification;
import oracle.dmt.odm.internal.PlsqlFunctionDescription;
import oracle.dmt.odm.internal.data.ODMLogicalDataSpecification;
import oracle.dmt.odm.result.MiningApplyOutput;
import oracle.dmt.odm.result.RecordInstance;
import oracle.dmt.odm.settings.function.MiningFunctionSettings;

/**
 * A model that the data mining server built: its name, its settings and the names of its bin
 * tables.
 */
public abstract class MiningModel extends LocatableObject {

  /**
   * The table that holds past-version models, serialized, by name.
   */
  public static final String tableName = "ODM_MINING_MODEL";

  /**
   * The LEFT JOIN gives a model without properties one row with null property columns, so its id
   * is still found and setProperty gets a null name. No row at all means no model of that name.
   */
  private static final String SQL_MODEL_PROPERTIES =
    "SELECT M.ID, P.NAME, P.STR_VALUE, P.NUM_VALUE FROM DM_MODEL M"
    + " LEFT JOIN DM_MODEL_PROPERTY P ON P.MODEL_ID = M.ID WHERE M.NAME = ?";

  /**
   * Logical data is found by both the model id and the model name it was stored under.
   */
  private static final String SQL_LOGICAL_DATA =
    "SELECT OBJ_ID FROM DM_LOGICAL_DATA WHERE PARENT_ID = ? AND PARENT_NAME = ?";

  protected String m_name;
  protected MiningFunctionSettings m_mfs;
  protected String BinCategoricalTableName;
  protected String BinNumericTableName;

  protected MiningModel() {
  }

  public String getName() {
    return m_name;
  }

  public MiningFunctionSettings getMiningFunctionSettings() {
    return m_mfs;
  }

  public String getBinCategoricalTableName() {
    return BinCategoricalTableName;
  }

  public String getBinNumericTableName() {
    return BinNumericTableName;
  }

  /**
   * Describes the stored function that writes model properties: the model id, then the names,
   * types, string values and number values of the properties, then their count.
   */
  protected PlsqlFunctionDescription getModelProperty() {
    return new create_model_properties();
  }

  /**
   * Stores the model row and the model's logical data.
   * @return The model id, which the subclasses' properties hang on.
   */
  protected Integer storeInternal(java.sql.Connection dmsConn, Timestamp buildStart,
                                  Timestamp buildEnd, String buildInfo)
    throws SQLException, InvalidArgumentException, MiningObjectException, ODMException {
    // The model row comes first because its id keys the logical data and the subclasses'
    // properties. Times go as Timestamp.toString text; a null time stays null.
    Integer modelId = (Integer) execFunction(dmsConn, new create_model(),
      new Object[] { m_name, buildStart == null ? null : buildStart.toString(),
                     buildEnd == null ? null : buildEnd.toString(), buildInfo });
    // m_mfs must be set before this is called.
    ODMLogicalDataSpecification lds =
      new ODMLogicalDataSpecification(m_mfs.getLogicalDataSpecification());
    lds.store(dmsConn, m_mfs.getDataUsageSpecification(), m_name, modelId);
    return modelId;
  }

  /**
   * Reads the model row stored under this model's name: hands each of its properties to
   * <code>setProperty</code> and restores the settings from the logical data that
   * <code>storeInternal</code> stored for it (none when there is no logical data).
   * @return The model id, or null when no model has this name.
   */
  protected Integer restoreModelRow(java.sql.Connection conn) throws SQLException, ODMException {
    Integer modelId = null;
    PreparedStatement stmt = conn.prepareStatement(SQL_MODEL_PROPERTIES);
    try {
      stmt.setString(1, m_name);
      ResultSet rs = stmt.executeQuery();
      while (rs.next()) {
        // Every row carries the model id; the last one read is kept.
        modelId = new Integer(rs.getInt(1));
        // getDouble gives 0 and getString null for SQL NULL, so setProperty cannot tell a stored 0
        // from no number.
        setProperty(rs.getString(2), rs.getString(3), rs.getDouble(4));
      }
      rs.close();
    } finally {
      stmt.close();
    }
    // An unknown name stops here, before the logical data is looked up.
    if (modelId == null)
      return null;

    stmt = conn.prepareStatement(SQL_LOGICAL_DATA);
    try {
      stmt.setInt(1, modelId.intValue());
      stmt.setString(2, m_name);
      ResultSet rs = stmt.executeQuery();
      // Only the first logical data row is read; without one, m_mfs keeps its earlier value.
      if (rs.next()) {
        m_mfs = new MiningFunctionSettings();
        ODMLogicalDataSpecification.restore(conn, m_mfs, new Integer(rs.getInt(1)));
      }
      rs.close();
    } finally {
      stmt.close();
    }
    return modelId;
  }

  /**
   * Takes one property of the model row that <code>restoreModelRow</code> reads: a number that
   * <code>storeInternal</code> writes, or the name of one of the model's tables.
   */
  protected abstract void setProperty(String name, String strValue, double numValue);

  /**
   * Gives a model restored from a past version the name it was restored under.
   */
  protected static void correctImportedModel(java.sql.Connection dmsConn, MiningModel model,
                                             String modelName) {
    // Only the in-memory name changes; nothing is written.
    model.m_name = modelName;
  }

  /**
   * Applies the named model to a table, one case a row, through the server's table apply: each
   * input row gives an output row of the source attributes that <code>keys</code> names (none
   * when it is null), the prediction and its probability. <code>outputTableIfExists</code>
   * "replace" replaces an existing output table; anything else appends to it.
   */
  protected static void applyInternal(Connection dmsConn, LocationAccessData inputTable,
                                      PhysicalDataSpecification modelKeys, String modelName,
                                      MiningApplyOutput keys, LocationAccessData outputTable,
                                      String outputTableIfExists)
    throws InvalidArgumentException, SQLException, ODMException {
    // A null keys object sends an empty name array, so the output holds no source attributes.
    String[] source = keys == null ? new String[0] : keys.getSourceAttributeNames();
    // The arguments follow apply_table's types: input schema and table, output schema and table,
    // model name, source names, then the if-exists choice.
    execFunction(dmsConn.getDBConnection(), new apply_table(),
      new Object[] { inputTable.getSchema(), inputTable.getObjectName(), outputTable.getSchema(),
                     outputTable.getObjectName(), modelName, source, outputTableIfExists });
  }

  protected static RecordInstance applyInternal(Connection dmsConn, RecordInstance inputRecord,
                                                String modelName, String query, int type)
    throws InvalidArgumentException, SQLException, ODMException {
    // No keys: the result holds only the prediction and its probability.
    return applyInternal(dmsConn, inputRecord, modelName, null, query, type);
  }

  /**
   * Applies the named model to one record through the server's record apply
   * <code>query</code>: the model name, the record's attribute names and values (as text), the
   * type, then the prediction and its probability as out parameters.
   * @return The source attributes that <code>keys</code> names (none when it is null) with the
   *         input record's values, then the prediction and its probability.
   */
  protected static RecordInstance applyInternal(Connection dmsConn, RecordInstance inputRecord,
                                                String modelName, MiningApplyOutput keys,
                                                String query, int type)
    throws InvalidArgumentException, SQLException, ODMException {
    java.sql.Connection conn = dmsConn.getDBConnection();
    String[] names = inputRecord.getAttributeNames();
    String[] values = new String[names.length];
    for (int i = 0; i < names.length; i++) {
      Object value = inputRecord.getValue(names[i]);
      // Values go as text through toString; a null value stays null in the array.
      values[i] = value == null ? null : value.toString();
    }
    RecordInstance result = new RecordInstance();
    String[] source = keys == null ? new String[0] : keys.getSourceAttributeNames();
    // Source attributes are added first, so they come before the prediction in the result.
    for (int i = 0; i < source.length; i++)
      result.addAttributeValue(source[i], inputRecord.getValue(source[i]));
    CallableStatement stmt = conn.prepareCall(query);
    try {
      stmt.setString(1, modelName);
      // names[i] and values[i] describe the same attribute; both arrays have the record's
      // attribute count.
      stmt.setArray(2, conn.createArrayOf("varchar", names));
      stmt.setArray(3, conn.createArrayOf("varchar", values));
      stmt.setInt(4, type);
      // the out parameters come back as the call's result row, so their registered types must be
      // those of the function's out arguments: integer and double precision
      stmt.registerOutParameter(5, Types.INTEGER);
      stmt.registerOutParameter(6, Types.DOUBLE);
      stmt.execute();
      // getObject gives null when the function returns SQL NULL.
      result.addAttributeValue(MiningApplyOutput.PREDICTION, stmt.getObject(5));
      result.addAttributeValue(MiningApplyOutput.PROBABILITY, stmt.getObject(6));
    } finally {
      stmt.close();
    }
    return result;
  }

  static class create_model implements PlsqlFunctionDescription {
    public String getName() {
      return "{ ?=call dm_sec.create_model(?,?,?,?) }";
    }

    public String[] getArgs() {
      // Model name, build start, build end and build info, as storeInternal passes them; the
      // return is the new model id.
      return new String[] { "VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2" };
    }

    public int getReturnType() {
      return 1;
    }
  }

  static class apply_table implements PlsqlFunctionDescription {
    public String getName() {
      return "{ call dm_sec.apply_table(?,?,?,?,?,?,?) }";
    }

    public String[] getArgs() {
      return new String[] { "VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2",
                            "DMSYS.NAME_ARRAY", "VARCHAR2" };
    }

    public int getReturnType() {
      return 0;
    }
  }

  static class create_model_properties implements PlsqlFunctionDescription {
    public String getName() {
      return "{ call dm_sec.create_model_properties(?,?,?,?,?,?) }";
    }

    public String[] getArgs() {
      // Model id, property names, types, string values and number values, then the count, as
      // getModelProperty describes.
      return new String[] { "NUMBER", "DMSYS.NAME_ARRAY", "DMSYS.NAME_ARRAY",
                            "DMSYS.NAME_ARRAY", "DMSYS.NUMBER_ARRAY", "NUMBER" };
    }

    public int getReturnType() {
      return 0;
    }
  }
}
