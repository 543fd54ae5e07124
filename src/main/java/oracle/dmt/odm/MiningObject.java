package oracle.dmt.odm;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.odm.internal.PlsqlFunctionDescription;
import oracle.dmt.odm.internal.StringCheck;

/**
 * Base class of the objects kept in the data mining server's repository, with the helpers that
 * call the server's stored functions and read its repository tables.
 */
public abstract class MiningObject implements java.io.Serializable {

  /**
   * The prefix of the repository tables named by a <code>SelectDescription</code>.
   */
  public static final String TABLE_PREFIX = "DM_";

  /**
   * The name of the attribute property that holds the ID of the attribute's category set.
   */
  public static final String CATEGORY_SET_ID = "CATEGORY_SET_ID";

  /**
   * The most elements a stored function takes in one array argument.
   */
  public static final int VARRAY_MAX_SIZE = 10;

  private static final StringCheck m_stringCheck = new StringCheck();

  private static final String LOG_ERROR = "{ call dm_sec.log_error(?,?,?,?) }";

  /**
   * Describes a select from a repository table: its columns, filter columns and clauses.
   */
  public interface SelectDescription extends java.io.Serializable {
    String[] getColumnNames();

    String[] getColumnTypes();

    String getTableName();

    String[] getFilterNames();

    String getDistinct();

    String getForUpdate();

    String getOrderBy();
  }

  protected MiningObject() {
  }

  /**
   * Calls a stored function with the given arguments.
   * @return The function's number as an Integer when its return type is 1, else null.
   */
  public static Object execFunction(java.sql.Connection conn, PlsqlFunctionDescription function,
                                    Object[] args) throws SQLException {
    CallableStatement stmt = conn.prepareCall(function.getName());
    try {
      // With return type 1 the result takes parameter 1, so the arguments shift by one. Three
      // arguments then bind to 2, 3 and 4.
      int first = 1;
      if (function.getReturnType() == 1) {
        stmt.registerOutParameter(1, Types.INTEGER);
        first = 2;
      }
      String[] types = function.getArgs();
      // args needs an element for every argument type, in the same order.
      for (int i = 0; i < types.length; i++) {
        Object arg = args[i];
        int index = first + i;
        // A VARCHAR2 argument must be a String or null.
        if (types[i].equals("VARCHAR2")) {
          stmt.setString(index, (String) arg);
        } else if (types[i].equals("NUMBER")) {
          // A NUMBER argument may be any object whose text parses as a decimal, e.g. Integer 5 or
          // "3.25". Null binds SQL NULL.
          if (arg == null)
            stmt.setNull(index, Types.NUMERIC);
          else
            stmt.setBigDecimal(index, new BigDecimal(arg.toString()));
        } else if (types[i].equals("DMSYS.NAME_ARRAY")) {
          // The argument must be an Object[]; createArrayOf needs a JDBC 4 driver.
          stmt.setArray(index, conn.createArrayOf("varchar", (Object[]) arg));
        } else if (types[i].equals("DMSYS.NUMBER_ARRAY")) {
          Object[] numbers = (Object[]) arg;
          BigDecimal[] values = new BigDecimal[numbers.length];
          for (int j = 0; j < numbers.length; j++)
            values[j] = numbers[j] == null ? null : new BigDecimal(numbers[j].toString());
          stmt.setArray(index, conn.createArrayOf("numeric", values));
        } else {
          // An unknown type fails before the statement is executed.
          throw new SQLException("Unknown argument type " + types[i]);
        }
      }
      stmt.execute();
      if (function.getReturnType() == 1) {
        int result = stmt.getInt(1);
        // A SQL NULL result gives null rather than 0.
        return stmt.wasNull() ? null : new Integer(result);
      }
      return null;
    } finally {
      stmt.close();
    }
  }

  private static PreparedStatement prepareSelect(java.sql.Connection conn, SelectDescription sd,
                                                 Object[] filterValues) throws SQLException {
    // getDistinct, getOrderBy and getForUpdate must not return null. Otherwise "null" enters the
    // SQL, or length() throws.
    StringBuffer sql = new StringBuffer("SELECT ");
    sql.append(sd.getDistinct()).append(' ');
    String[] columns = sd.getColumnNames();
    for (int i = 0; i < columns.length; i++)
      sql.append(i == 0 ? "" : ", ").append(columns[i]);
    sql.append(" FROM ").append(TABLE_PREFIX).append(sd.getTableName());
    String[] filters = sd.getFilterNames();
    // Filters are equality tests joined by AND. filterValues must hold a value for each filter
    // name, in the same order.
    for (int i = 0; i < filters.length; i++)
      sql.append(i == 0 ? " WHERE " : " AND ").append(filters[i]).append(" = ?");
    if (sd.getOrderBy().length() > 0)
      sql.append(" ORDER BY ").append(sd.getOrderBy());
    sql.append(' ').append(sd.getForUpdate());
    PreparedStatement stmt = conn.prepareStatement(sql.toString());
    // JDBC parameters are numbered from 1.
    for (int i = 0; i < filters.length; i++)
      stmt.setObject(i + 1, filterValues[i]);
    return stmt;
  }

  /**
   * Selects the first row that the description and filter values give.
   * @return The row's non-null values keyed by the description's column names; empty when there
   *         is no row.
   */
  public static Hashtable selectFunction(java.sql.Connection conn, SelectDescription sd,
                                         Object[] filterValues) throws SQLException {
    Hashtable row = new Hashtable();
    PreparedStatement stmt = prepareSelect(conn, sd, filterValues);
    try {
      ResultSet rs = stmt.executeQuery();
      if (rs.next()) {
        String[] columns = sd.getColumnNames();
        for (int i = 0; i < columns.length; i++) {
          Object value = rs.getObject(i + 1);
          // Hashtable rejects null values, so SQL NULL columns are left out of the row.
          if (value != null)
            row.put(columns[i], value);
        }
      }
      // Any rows after the first are ignored.
      rs.close();
    } finally {
      stmt.close();
    }
    return row;
  }

  /**
   * Selects the rows that the description and filter values give.
   * @return The open result set at index 0 and its statement at index 1, to be closed with
   *         <code>closeCollectionSelectFunction</code>.
   */
  public static Object[] collectionSelectFunctionFromUserSchema(java.sql.Connection conn,
                                                                SelectDescription sd,
                                                                Object[] filterValues)
    throws SQLException {
    // On success the caller owns both objects. The statement is closed here only when the query
    // fails.
    PreparedStatement stmt = prepareSelect(conn, sd, filterValues);
    try {
      return new Object[] { stmt.executeQuery(), stmt };
    } catch (SQLException e) {
      stmt.close();
      throw e;
    }
  }

  /**
   * Closes what <code>collectionSelectFunctionFromUserSchema</code> opened.
   */
  public static void closeCollectionSelectFunction(Object[] params) throws SQLException {
    ((ResultSet) params[0]).close();
    ((Statement) params[1]).close();
  }

  /**
   * The vector must hold only Integers, else copyInto throws ArrayStoreException.
   */
  protected static Integer[] intArrayCopy(Vector v) {
    Integer[] copy = new Integer[v.size()];
    v.copyInto(copy);
    return copy;
  }

  /**
   * The vector must hold only Strings, else copyInto throws ArrayStoreException.
   */
  protected static String[] stringArrayCopy(Vector v) {
    String[] copy = new String[v.size()];
    v.copyInto(copy);
    return copy;
  }

  /**
   * One instance shared by all callers.
   */
  public static StringCheck getStringCheck() {
    return m_stringCheck;
  }

  /**
   * Writes an error of the library to the server's error log.
   */
  public static void logODMException(java.sql.Connection conn, String module, String method,
                                     String errorNumber, ODMException e, Locale locale) {
    // Only the exception's message is logged; its error number comes from the caller.
    log(conn, module, method, errorNumber, e.getMessage());
  }

  /**
   * Writes an unexpected exception to the server's error log.
   */
  public static void logException(java.sql.Connection conn, String module, String method,
                                  Exception e) {
    // Unexpected exceptions are logged without an error number.
    log(conn, module, method, null, e.toString());
  }

  private static void log(java.sql.Connection conn, String module, String method,
                          String errorNumber, String message) {
    try {
      CallableStatement stmt = conn.prepareCall(LOG_ERROR);
      try {
        stmt.setString(1, module);
        stmt.setString(2, method);
        stmt.setString(3, errorNumber);
        stmt.setString(4, message);
        stmt.execute();
      } finally {
        stmt.close();
      }
    } catch (SQLException e) {
      // the error being logged is thrown by the caller; a failed log entry must not replace it
    }
  }
}
