package oracle.dmt.odm.internal.model;

import java.sql.SQLException;

import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.model.AssociationRulesModel;

/** SKELETON: filled by the association-rules issue. */
public class ODMAssociationRulesModel extends AssociationRulesModel {

  public static AssociationRulesModel restore(java.sql.Connection conn, String name)
    throws SQLException, ODMException {
    throw new UnsupportedOperationException("association-rules issue");
  }

  public String getItemBinTableName() { return null; }
  public String getItemSetItemTableName() { return null; }
  public String getItemSetTableName() { return null; }
  public void setItemBinTableName(String s) { }
  public void setItemSetItemTableName(String s) { }
  public void setItemSetTableName(String s) { }
  public void setRuleTableName(String s) { }
}
