/*
 * Writes a category set to the repository through two stored functions and reads it back through
 * two select descriptions. A direct query finds which set an attribute uses. store first creates
 * the set from its data type to get an id, then sends all categories in one call as two parallel
 * arrays plus their count. restore reads the data type by id, then the categories in SEQ_NUM
 * order. getCategorySetID reads the id, which is kept as a numeric attribute property.
 */
package oracle.dmt.odm.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import oracle.dmt.odm.Category;
import oracle.dmt.odm.CategorySet;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.MiningObject;

/**
 * Stores a category set in the server's repository and restores it.
 */
public class ODMCategorySet {

  /**
   * Joins an attribute to its property rows by owner id and SEQ_NUM; the third parameter picks the
   * property that holds the set id.
   */
  private static final String SELECT_CATEGORY_SET_ID =
    "SELECT P.NUM_VALUE FROM DM_ATTRIBUTE A, DM_ATTRIBUTE_PROPERTY P "
    + "WHERE A.REF_OBJ_ID = ? AND A.NAME = ? AND P.REF_OBJ_ID = A.REF_OBJ_ID "
    + "AND P.SEQ_NUM = A.SEQ_NUM AND P.NAME = ?";

  private CategorySet m_categorySet;

  public ODMCategorySet(CategorySet categorySet) {
    m_categorySet = categorySet;
  }

  /**
   * Stores the set and its categories.
   * @return The set's id.
   */
  public Integer store(Connection conn) throws SQLException {
    // The set must exist before its categories, since create_categories needs the id that this
    // call returns.
    Integer id = (Integer) MiningObject.execFunction(conn, new create_category_set(),
      new Object[] { m_categorySet.getDataType().getEnum() });
    Category[] categories = m_categorySet.getCategories();
    // Parallel arrays: index i of both holds category i, and the count passed with them is their
    // shared length.
    String[] displayNames = new String[categories.length];
    String[] values = new String[categories.length];
    for (int i = 0; i < categories.length; i++) {
      displayNames[i] = categories[i].getDisplayName();
      values[i] = categories[i].getValue();
    }
    MiningObject.execFunction(conn, new create_categories(),
      new Object[] { id, displayNames, values, new Integer(categories.length) });
    return id;
  }

  /**
   * Restores the category set of the given id, with its categories in the order they were stored.
   */
  public static CategorySet restore(Connection conn, Integer id) throws SQLException {
    Hashtable h = MiningObject.selectFunction(conn, SelectCategorySet, new Object[] { id });
    DataType dataType = DataType.getInstance((String) h.get("DATA_TYPE"));
    CategorySet cs = new CategorySet(dataType);
    // The finally block hands params back to closeCollectionSelectFunction even when reading
    // fails.
    Object[] params = MiningObject.collectionSelectFunctionFromUserSchema(conn, SelectCategories,
      new Object[] { id });
    try {
      ResultSet rs = (ResultSet) params[0];
      // Column 1 is DISPLAY_NAME and column 2 is VALUE, in the order that SelectCategories lists
      // them.
      while (rs.next())
        cs.addCategory(new Category(rs.getString(1), rs.getString(2), dataType));
    } finally {
      MiningObject.closeCollectionSelectFunction(params);
    }
    return cs;
  }

  /**
   * Finds the id of the category set of the named attribute of the given logical data.
   * @return The id, or null when the attribute has no category set.
   */
  public static Integer getCategorySetID(Connection conn, int parentObjID, String attrName)
    throws SQLException {
    PreparedStatement stmt = conn.prepareStatement(SELECT_CATEGORY_SET_ID);
    try {
      stmt.setInt(1, parentObjID);
      stmt.setString(2, attrName);
      stmt.setString(3, MiningObject.CATEGORY_SET_ID);
      ResultSet rs = stmt.executeQuery();
      // Stays null when no row matches.
      Integer id = null;
      if (rs.next()) {
        int value = rs.getInt(1);
        // getInt gives 0 for SQL NULL, so without this check a missing value would look like the
        // id 0.
        if (!rs.wasNull())
          id = new Integer(value);
      }
      // Only the first matching row is read.
      rs.close();
      return id;
    } finally {
      stmt.close();
    }
  }

  static class create_category_set implements PlsqlFunctionDescription {
    public String getName() {
      return "{ ?=call dm_sec.create_category_set(?) }";
    }

    public String[] getArgs() {
      return new String[] { "VARCHAR2" };
    }

    /**
     * 1 marks a numeric result, which store casts to Integer as the new set's id.
     */
    public int getReturnType() {
      return 1;
    }
  }

  static class create_categories implements PlsqlFunctionDescription {
    public String getName() {
      return "{ call dm_sec.create_categories(?,?,?,?) }";
    }

    public String[] getArgs() {
      // The order matches the call: set id, display names, values, count.
      return new String[] { "NUMBER", "DMSYS.NAME_ARRAY", "DMSYS.NAME_ARRAY", "NUMBER" };
    }

    public int getReturnType() {
      return 0;
    }
  }

  static class select_description implements MiningObject.SelectDescription {
    private String m_table;
    private String[] m_columns;
    private String m_filter;
    private String m_orderBy;

    select_description(String table, String[] columns, String filter, String orderBy) {
      m_table = table;
      m_columns = columns;
      m_filter = filter;
      m_orderBy = orderBy;
    }

    public String[] getColumnNames() {
      return m_columns;
    }

    public String[] getColumnTypes() {
      return new String[] { "VARCHAR2", "VARCHAR2" };
    }

    public String getTableName() {
      return m_table;
    }

    /**
     * A single filter column, matched against the one parameter that each select passes.
     */
    public String[] getFilterNames() {
      return new String[] { m_filter };
    }

    public String getDistinct() {
      return "";
    }

    public String getForUpdate() {
      return "";
    }

    public String getOrderBy() {
      return m_orderBy;
    }
  }

  static final select_description SelectCategorySet =
    new select_description("CATEGORY_SET", new String[] { "DATA_TYPE" }, "ID", "");

  /**
   * Selects a set's categories by CATEGORY_SET_ID, ordered by SEQ_NUM.
   */
  static final select_description SelectCategories =
    new select_description("CATEGORY", new String[] { "DISPLAY_NAME", "VALUE" },
                           "CATEGORY_SET_ID", "SEQ_NUM");
}
