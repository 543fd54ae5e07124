package oracle.dmt.odm.internal.model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.odm.Category;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.model.AssociationRulesModel;

/**
 * An association-rules model as the server's build left it: the model row with its properties
 * (the five numbers of its summary and the names of its item, itemset-item, itemset, rule and
 * antecedent tables), its items and its settings.
 */
public class ODMAssociationRulesModel extends AssociationRulesModel {

  static final long serialVersionUID = 4527358123069137221L;

  /**
   * Null until restore reads the matching table property or a setter sets it.
   */
  private String m_itemBinTableName;
  private String m_itemSetItemTableName;
  private String m_itemSetTableName;

  /**
   * Reads the model of the given name from the repository: its summary numbers and table names
   * from its properties, its items (one Category an item: the attribute name as display name,
   * the item's display name as value; none when no item table is named, as for a model that
   * only storeInternal wrote) and its logical data into its settings.
   * @throws MiningObjectException 41709 when there is no model of that name.
   */
  public static AssociationRulesModel restore(java.sql.Connection conn, String name)
    throws SQLException, ODMException {
    ODMAssociationRulesModel model = new ODMAssociationRulesModel();
    // restoreModelRow looks the model up by m_name, so the name must be set first.
    model.m_name = name;
    if (model.restoreModelRow(conn) == null)
      throw new MiningObjectException(41709, new Object[] { "AssociationRulesModel", name });

    // m_items is not touched when no item table is named.
    if (model.m_itemBinTableName != null) {
      model.m_items = new Vector();
      PreparedStatement stmt = conn.prepareStatement(
        "SELECT ATTRIBUTE_NAME, DISPLAY_NAME FROM " + model.m_itemBinTableName + " ORDER BY ITEM_ID");
      try {
        ResultSet rs = stmt.executeQuery();
        while (rs.next())
          model.m_items.addElement(
            new Category(rs.getString(1), rs.getString(2), DataType.stringType));
        // If reading fails, closing the statement in finally closes this result set too.
        rs.close();
      } finally {
        stmt.close();
      }
    }
    return model;
  }

  /**
   * Takes one model property: the five numbers that storeInternal writes, or a table name.
   */
  protected void setProperty(String name, String strValue, double numValue) {
    // Unknown names are ignored, including the null name of a model with no properties. Counts are
    // truncated by the int cast: 7.9 becomes 7.
    if (AR_FIELD_NAME.NUMBER_OF_TXN.equals(name))
      m_numberOfTransactions = (int) numValue;
    else if (AR_FIELD_NAME.MAX_NUMBER_OF_ITEMS_PER_TXN.equals(name))
      m_maxNumberOfItemsPerTransaction = (int) numValue;
    else if (AR_FIELD_NAME.AVG_NUMBER_OF_ITEMS_PER_TXN.equals(name))
      m_avgNumberOfItemsPerTransaction = (float) numValue;
    else if (AR_FIELD_NAME.NUMBER_OF_ITEMS.equals(name))
      m_numberOfItems = (int) numValue;
    else if (AR_FIELD_NAME.NUMBER_OF_RULES.equals(name))
      m_numberOfRules = (int) numValue;
    else if ("ITEM_TABLE".equals(name))
      m_itemBinTableName = strValue;
    else if ("ITEMSET_ITEM_TABLE".equals(name))
      m_itemSetItemTableName = strValue;
    else if ("ITEMSET_TABLE".equals(name))
      m_itemSetTableName = strValue;
    else if ("RULE_TABLE".equals(name))
      m_ruleTableName = strValue;
    else if ("ANTECEDENT_TABLE".equals(name))
      m_antecedentTableName = strValue;
  }

  public String getItemBinTableName() {
    return m_itemBinTableName;
  }

  public String getItemSetItemTableName() {
    return m_itemSetItemTableName;
  }

  public String getItemSetTableName() {
    return m_itemSetTableName;
  }

  public void setItemBinTableName(String name) {
    m_itemBinTableName = name;
  }

  public void setItemSetItemTableName(String name) {
    m_itemSetItemTableName = name;
  }

  public void setItemSetTableName(String name) {
    m_itemSetTableName = name;
  }

  public void setRuleTableName(String name) {
    m_ruleTableName = name;
  }
}
