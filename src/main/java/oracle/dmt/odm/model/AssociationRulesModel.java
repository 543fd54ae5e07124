/*
 * Builds SQL for browsing the association rules of a stored model and hands it to
 * ARMiningRuleCursor, which returns the rules as a MiningRuleSet. Each public query method follows
 * the same path: checkParameters overloads validate the arguments, getTableNames restores the
 * model to find its item, itemset-item, itemset and rule tables, a filtering SELECT picks and
 * orders rule rows, and a main SELECT joins those rows, under the alias FR, back to the item
 * tables so that each rule becomes one row per consequent item and antecedent item pair. Both
 * ORDER BY clauses come from generateOrderByClause, once with the raw rule-table column names for
 * the filtering query and once with the result aliases for the main query. The class also holds
 * the model's transaction and rule counts, which storeInternal writes as model properties, and
 * restore helpers for current and older stored layouts.
 */
package oracle.dmt.odm.model;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.dmt.odm.Category;
import oracle.dmt.odm.ComparisonFunction;
import oracle.dmt.odm.Connection;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.InvalidArgumentException;
import oracle.dmt.odm.LocatableObject;
import oracle.dmt.odm.MiningObject;
import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.RuleSortCriteria;
import oracle.dmt.odm.SortOrder;
import oracle.dmt.odm.internal.StringCheck;
import oracle.dmt.odm.internal.model.ODMAssociationRulesModel;
import oracle.dmt.odm.internal.rule.ARMiningRuleCursor;
import oracle.dmt.odm.rule.MiningRuleSet;

/**
 * Abstract base for association-rules models; the static query methods work only through table
 * names read from a restored ODMAssociationRulesModel, and the instance fields hold summary counts
 * filled in by subclasses.
 */
public abstract class AssociationRulesModel extends MiningModel {

  static final long serialVersionUID = 8816613756981195840L;

  /**
   * Column names of the rule and antecedent tables as they appear in SQL text; the consequent and
   * antecedent attribute and value names are the same strings, so either constant yields identical
   * SQL.
   */
  private static final String RULE_ID_COLUMN = "RULE_ID";
  private static final String CONSEQUENT_ATTRIBUTE_COLUMN = "ATTRIBUTE_NAME";
  private static final String CONSEQUENT_VALUE_COLUMN = "VALUE";
  private static final String CONSEQUENT_SUPPORT_COLUMN = "CONSEQUENT_SUPPORT";
  private static final String ANTECEDENT_SUPPORT_COLUMN = "ANTECEDENT_SUPPORT";
  private static final String NUMBER_OF_ANTECEDENT_COLUMN = "NUMBER_OF_ANTECEDENTS";
  private static final String RULE_SUPPORT_COLUMN = "SUPPORT";
  private static final String RULE_CONFIDENCE_COLUMN = "CONFIDENCE";
  private static final String ANTECEDENT_ATTRIBUTE_COLUMN = "ATTRIBUTE_NAME";
  private static final String ANTECEDENT_VALUE_COLUMN = "VALUE";
  /**
   * Single-letter aliases used inside the fixed SQL fragments below; they must match the aliases
   * written into each FROM clause built elsewhere in this class.
   */
  private static final String RULE_TABLE_ALIAS = "R";
  private static final String ANTECEDENT_TABLE_ALIAS = "A";

  /**
   * Evaluates to "R.SUPPORT", and the next constant to "R.CONFIDENCE", both qualified by the
   * rule-table alias.
   */
  private static final String DEFAULT_ORDERING_COLUMN = new StringBuffer()
    .append(RULE_TABLE_ALIAS).append(".").append(RULE_SUPPORT_COLUMN).toString();
  private static final String DEFAULT_ORDERING_COLUMN2 = new StringBuffer()
    .append(RULE_TABLE_ALIAS).append(".").append(RULE_CONFIDENCE_COLUMN).toString();    

  /**
   * Select list that renames rule columns and antecedent columns to the result names the cursor
   * reads (RULE_ID, CONSEQUENT_ATTRIBUTE, and so on); it carries no FROM, so a caller must append
   * one that defines aliases R and A.
   */
  private static final String RULE_SELECT_STATEMENT =
    "SELECT R.RULE_ID AS RULE_ID, R.ATTRIBUTE_NAME AS CONSEQUENT_ATTRIBUTE, R.VALUE AS CONSEQUENT_VALUE, "
    + "R.CONSEQUENT_SUPPORT AS CONSEQUENT_SUPPORT, R.ANTECEDENT_SUPPORT AS ANTECEDENT_SUPPORT, "
    + "R.NUMBER_OF_ANTECEDENTS AS NUMBER_OF_ANTECEDENTS, R.SUPPORT AS RULE_SUPPORT, R.CONFIDENCE AS RULE_CONFIDENCE, "
    + "A.ATTRIBUTE_NAME AS ANTECEDENT_ATTRIBUTE, A.VALUE AS ANTECEDENT_VALUE ";
    
  /**
   * Same result column names as RULE_SELECT_STATEMENT, but read from two derived tables: X holds
   * consequent data per rule and Y holds antecedent data per rule, joined by RULE_SELECT2_WHERE on
   * rule id.
   */
  private static final String RULE_SELECT2 =
    "SELECT X.RULE_ID AS RULE_ID, X.C_A AS CONSEQUENT_ATTRIBUTE, X.C_V AS CONSEQUENT_VALUE, "
    + "X.C_S AS CONSEQUENT_SUPPORT, Y.A_S AS ANTECEDENT_SUPPORT, Y.ITEMS AS NUMBER_OF_ANTECEDENTS, "
    + "X.SUPPORT AS RULE_SUPPORT, X.CONFIDENCE AS RULE_CONFIDENCE, Y.A_A AS ANTECEDENT_ATTRIBUTE, "
    + "Y.A_V AS ANTECEDENT_VALUE ";
    
  private static final String RULE_SELECT2_WHERE = " WHERE X.RULE_ID = Y.RULE_ID";
    
  private static final String TABLE_X = "X";
  private static final String TABLE_Y = "Y";

  /**
   * Select list for derived table X: the rule id, the consequent item's attribute and display
   * name, the consequent itemset support, and the rule's own support and confidence.
   */
  private static final String TABLE_X_1 =
    "SELECT R.RULE_ID AS RULE_ID, A.ATTRIBUTE_NAME AS C_A, A.DISPLAY_NAME AS C_V, "
    + "C.SUPPORT AS C_S, R.SUPPORT AS SUPPORT, R.CONFIDENCE AS CONFIDENCE ";
    
  /**
   * Join path for X from the rule's consequent itemset C through itemset-item rows B to item rows
   * A; generateClauses appends selection and consequent-content predicates to this text, so it
   * must end without a trailing keyword.
   */
  private static final String TABLE_X_2 =
    "WHERE R.CONSEQUENT_ITEMSET_ID = C.ITEMSET_ID AND C.ITEMSET_ID = B.ITEMSET_ID AND B.ITEM_ID = A.ITEM_ID";

  /**
   * Alias letters used when assembling the Y-side fragments; A is the item table, B itemset-item,
   * C itemset and R rule, matching the FROM clause that the private getRules writes.
   */
  private static final String TABLE_3 = "A";
  private static final String TABLE_4 = "B";
  private static final String TABLE_5 = "C";
  private static final String TABLE_6 = "R";

  /**
   * Builds "SELECT R.RULE_ID AS RULE_ID, C.NUMBER_OF_ITEMS AS ITEMS, C.SUPPORT AS A_S,
   * A.ATTRIBUTE_NAME AS A_A, A.DISPLAY_NAME AS A_V ", the select list of derived table Y with one
   * row per antecedent item.
   */
  private static final String TABLE_Y_1 = new StringBuffer()
    .append("SELECT ")
    .append(TABLE_6).append(".").append(RULE_ID_COLUMN).append(" AS ").append(RULE_ID_COLUMN).append(", ")
    .append(TABLE_5).append(".").append("NUMBER_OF_ITEMS").append(" AS ITEMS").append(", ")
    .append(TABLE_5).append(".").append("SUPPORT").append(" AS A_S").append(", ")
    .append(TABLE_3).append(".").append(ANTECEDENT_ATTRIBUTE_COLUMN).append(" AS A_A").append(", ")
    .append(TABLE_3).append(".").append("DISPLAY_NAME").append(" AS A_V").append(" ")
    .toString();
    
  /**
   * Builds the Y join path, R.ANTECEDENT_ITEMSET_ID = C.ITEMSET_ID AND C.ITEMSET_ID = B.ITEMSET_ID
   * AND B.ITEM_ID = A.ITEM_ID, which is the antecedent counterpart of TABLE_X_2.
   */
  private static final String TABLE_Y_2 = new StringBuffer()
    .append("WHERE ")
    .append(TABLE_6).append(".").append("ANTECEDENT_ITEMSET_ID").append(" = ")
    .append(TABLE_5).append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append(TABLE_5).append(".").append("ITEMSET_ID").append(" = ")
    .append(TABLE_4).append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append(TABLE_4).append(".").append("ITEM_ID").append(" = ")
    .append(TABLE_3).append(".").append("ITEM_ID")
    .toString();
    
  /**
   * DISTINCT is needed because a rule whose antecedent holds several of the requested attributes
   * would otherwise appear once per matching item in subquery Q.
   */
  private static final String ANTE_CONTENTS_SELECT = new StringBuffer()
    .append("SELECT DISTINCT ")
    .append(TABLE_6).append(".").append(RULE_ID_COLUMN).append(" AS ").append(RULE_ID_COLUMN).append(" ")
    .toString();
    
  /**
   * Antecedent join path for subquery Q; it goes straight from the rule's antecedent itemset id to
   * itemset-item rows and skips the itemset table, since Q needs only item attributes, not itemset
   * support or size.
   */
  private static final String TABLE_Y_4 = new StringBuffer()
    .append("WHERE ")
    .append(TABLE_6).append(".").append("ANTECEDENT_ITEMSET_ID").append(" = ")
    .append(TABLE_4).append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append(TABLE_4).append(".").append("ITEM_ID").append(" = ")
    .append(TABLE_3).append(".").append("ITEM_ID")
    .toString();
    
  /**
   * Replaces TABLE_Y_2 when antecedent contents are filtered: the added Q.RULE_ID = R.RULE_ID term
   * keeps only rules that Q matched, while the rest of the join still returns every antecedent
   * item of those rules, not just the matching ones.
   */
  private static final String ANTE_CONTENTS_WHERE = new StringBuffer()
    .append("WHERE ")
    .append("Q.").append(RULE_ID_COLUMN).append(" = ").append(TABLE_6).append(".").append(RULE_ID_COLUMN).append(" AND ")
    .append(TABLE_6).append(".").append("ANTECEDENT_ITEMSET_ID").append(" = ")
    .append(TABLE_5).append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append(TABLE_5).append(".").append("ITEMSET_ID").append(" = ")
    .append(TABLE_4).append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append(TABLE_4).append(".").append("ITEM_ID").append(" = ")
    .append(TABLE_3).append(".").append("ITEM_ID")
    .toString();
    
  /**
   * Upper bound on the length of an antecedent or consequent list, enforced in checkParameters;
   * 1000 entries pass and 1001 are rejected.
   */
  static final int MAX_COMPONENT_ITEMS = 1000;

  public int getNumberOfTransactions()
  {
    return this.m_numberOfTransactions;
  }

  public int getMaxNumberOfItemsPerTransaction()
  {
    return this.m_maxNumberOfItemsPerTransaction;
  }

  public float getAverageNumberOfItemsPerTransaction()
  {
    return this.m_avgNumberOfItemsPerTransaction;
  }

  public int getNumberOfItems()
  {
    return this.m_numberOfItems;
  }

  public int getNumberOfRules()
  {
    return this.m_numberOfRules;
  }

  public String getRuleTableName()
  {
    return this.m_ruleTableName;
  }

  public String getAntecedentTableName()
  {
    return this.m_antecedentTableName;
  }

  /**
   * Returns null, not an empty array, when no items are held; otherwise copies the vector's
   * elements into a new Category array, and System.arraycopy throws ArrayStoreException if any
   * element is not a Category.
   */
  public Category[] getItems()
  {
    if ((this.m_items == null) || (this.m_items.size() == 0)) {
      return null;
    }
    Object[] items = this.m_items.toArray();
    int length = items.length;
    Category[] categories = new Category[length];
    System.arraycopy(items, 0, categories, 0, length);

    return categories;
  }

  /**
   * No-argument constructor for subclasses; every field keeps its Java default until a subclass
   * sets it.
   */
  protected AssociationRulesModel()
  {
  }

  /**
   * Returns up to maxNumRules rules with no filter, ordered by one criterion, always descending.
   * The dmsConn and modelName check runs before the ruleOrder check because the second overload
   * logs through dmsConn and assumes it is non-null.
   */
  public static MiningRuleSet getRules( Connection dmsConn, String modelName, 
		     int maxNumRules, RuleSortCriteria ruleOrder ) 
  throws SQLException, InvalidArgumentException, MiningObjectException, ODMException
  {
    String method = "getRules" ; //$NON-NLS-1$

    checkParameters( dmsConn, modelName, maxNumRules, method );
    checkParameters( dmsConn, ruleOrder, "ruleOrder", method ); //$NON-NLS-1$

    String[] tableNames = getTableNames( dmsConn, modelName );

    // Wraps the single criterion into one-element arrays so the general order-by builder can be
    // used; the direction is fixed to descending here.
    RuleSortCriteria[] ruleOrders = new RuleSortCriteria[]{ ruleOrder };
    SortOrder[] sortOrders = new SortOrder[]{ SortOrder.descending };
    // For a support criterion this yields "SUPPORT DESC, NUMBER_OF_ITEMS DESC, CONFIDENCE DESC,
    // RULE_ID ASC", written with raw column names because it orders the filtering query over the
    // rule and itemset tables.
    String countOrderBy = generateOrderByClause(ruleOrders, sortOrders, true);

    // The same criterion in result-alias form, for example "RULE_SUPPORT DESC,
    // NUMBER_OF_ANTECEDENTS DESC, RULE_CONFIDENCE DESC, RULE_ID ASC, ANTECEDENT_ATTRIBUTE ASC" for
    // support.
    String orderByClause = generateOrderByClause(ruleOrders, sortOrders);
    String alias = "FR"; 
    // Despite its name this is a full SELECT of rule id, itemset ids, support and confidence. The
    // join to the itemset table IS_0 on the antecedent itemset is what makes NUMBER_OF_ITEMS
    // available to the ORDER BY; no row is filtered out.
    String whereClause = new StringBuffer()
        .append("SELECT R.RULE_ID RULE_ID, ")
        .append("R.ANTECEDENT_ITEMSET_ID ANTECEDENT_ITEMSET_ID, ")
        .append("R.CONSEQUENT_ITEMSET_ID CONSEQUENT_ITEMSET_ID, ")
        .append("R.SUPPORT SUPPORT, R.CONFIDENCE CONFIDENCE ")
        .append("FROM ").append(tableNames[3]).append(" R, ").append(tableNames[2]).append(" IS_0")
        .append(" WHERE R.ANTECEDENT_ITEMSET_ID = IS_0.ITEMSET_ID")
	.append(" ORDER BY ").append(countOrderBy)
	.toString();

    // Main statement that expands each filtered rule into item rows; its FROM names the alias FR,
    // which is the alias passed to the cursor along with the filtering query.
    String selectStatement2 = new StringBuffer()
      .append(GR_MAIN_SELECT)
      .append(generateFromClause(alias, tableNames))
      .append(GR_MAIN_WHERE)
      .append(" ORDER BY ")
      .append(orderByClause)
      .toString();

    // The cursor receives no WITH clause, the filtering query, the alias, the expanding query, the
    // row limit and the transaction count; tableNames[4] always holds an integer string written by
    // getTableNames, so parseInt succeeds.
    return new ARMiningRuleCursor(dmsConn, 
                                  null, 
                                  whereClause, 
                                  alias, 
                                  selectStatement2, 
                                  maxNumRules, 
                                  Integer.parseInt( tableNames[ 4 ] ) );
  }

  /**
   * Lists FR and two copies of the item tables: ISI1, IS1 and I1 serve the consequent side and
   * ISI2, IS2 and I2 the antecedent side. GR_MAIN_WHERE depends on these exact aliases, and
   * tableName must follow the getTableNames layout: 0 item bin, 1 itemset-item, 2 itemset.
   */
  private static String generateFromClause(String alias, String[] tableName) {
        return new StringBuffer()
          .append("FROM ").append(alias).append(", ")
          .append(tableName[1]).append(" ISI1, ")                    
          .append(tableName[2]).append(" IS1, ").append(tableName[0]).append(" I1, ")
          .append(tableName[1]).append(" ISI2, ")
          .append(tableName[2]).append(" IS2, ").append(tableName[0]).append(" I2 ")
          .toString();  
  }
        
  /**
   * Filters rules by comparing one criterion with selectionPoint, then orders by ruleOrders and
   * sortOrders. The null checks on selectionCriterion and selectionFunction must run before the
   * range check overload, which calls isEqual on both without testing for null.
   */
  public static MiningRuleSet getRules( Connection dmsConn, String modelName, 
		     RuleSortCriteria selectionCriterion, ComparisonFunction selectionFunction, float selectionPoint,
		     RuleSortCriteria[] ruleOrders, SortOrder[] sortOrders, int maxNumRules ) 
  throws SQLException, InvalidArgumentException, MiningObjectException, ODMException
  {
    String method = "getRules"; //$NON-NLS-1$

    checkParameters( dmsConn, modelName, maxNumRules, method );
    checkParameters( dmsConn, selectionCriterion, "selectionCriterion", method ); //$NON-NLS-1$
    checkParameters( dmsConn, selectionFunction, "selectionFunction", method );
    checkParameters( dmsConn, selectionCriterion, selectionFunction, selectionPoint, ruleOrders, sortOrders, method );

    String[] tableNames = getTableNames( dmsConn, modelName );

    String orderByClause = generateOrderByClause(ruleOrders, sortOrders);
    String alias = "FR";
    // Builds the filtering SELECT with the selection predicate and its own count-style ORDER BY;
    // ruleOrders and sortOrders may be null, in which case default ordering applies.
    String whereClause = generateFilteringBySelection(tableNames, selectionCriterion, selectionFunction, selectionPoint, ruleOrders, sortOrders);                  
    String selectStatement2 = new StringBuffer()
      .append(GR_MAIN_SELECT)
      .append(generateFromClause(alias, tableNames))
      .append(GR_MAIN_WHERE)
      .append(" ORDER BY ")
      .append(orderByClause)
      .toString();

    return new ARMiningRuleCursor(dmsConn, 
                                  null, 
                                  whereClause, 
                                  alias, 
                                  selectStatement2, 
                                  maxNumRules, 
                                  Integer.parseInt( tableNames[ 4 ] ) );
  }

  /**
   * Select list of the expanding query. Consequent attribute and value come from I1, antecedent
   * ones from I2, itemset supports from IS1 and IS2, and rule support and confidence from FR; its
   * aliases are the names used by generateOrderByClause when forCount is false.
   */
  private static final String GR_MAIN_SELECT = new StringBuffer()
    .append("SELECT ")
    .append("FR").append(".").append("RULE_ID").append(" AS ").append("RULE_ID").append(", ")
    .append("I1").append(".").append("ATTRIBUTE_NAME").append(" AS ").append("CONSEQUENT_ATTRIBUTE").append(", ")
    .append("I1").append(".").append("DISPLAY_NAME").append(" AS ").append("CONSEQUENT_VALUE").append(", ")
    .append("IS1").append(".").append("SUPPORT").append(" AS ").append("CONSEQUENT_SUPPORT").append(", ")
    .append("IS2").append(".").append("SUPPORT").append(" AS ").append("ANTECEDENT_SUPPORT").append(", ")
    .append("IS2").append(".").append("NUMBER_OF_ITEMS").append(" AS ").append("NUMBER_OF_ANTECEDENTS").append(", ")
    .append("FR").append(".").append("SUPPORT").append(" AS ").append("RULE_SUPPORT").append(", ")
    .append("FR").append(".").append("CONFIDENCE").append(" AS ").append("RULE_CONFIDENCE").append(", ")
    .append("I2").append(".").append("ATTRIBUTE_NAME").append(" AS ").append("ANTECEDENT_ATTRIBUTE").append(", ")
    .append("I2").append(".").append("DISPLAY_NAME").append(" AS ").append("ANTECEDENT_VALUE").append(" ")
    .toString();

  /**
   * Joins FR's consequent itemset to IS1 and ISI1 and then I1, and its antecedent itemset to IS2
   * and ISI2 and then I2. A rule with two consequent items and three antecedent items therefore
   * produces 2 × 3 = 6 rows.
   */
  private static final String GR_MAIN_WHERE = new StringBuffer()
    .append("WHERE ")
    .append("FR").append(".").append("CONSEQUENT_ITEMSET_ID").append(" = ").append("IS1").append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append("FR").append(".").append("CONSEQUENT_ITEMSET_ID").append(" = ").append("ISI1").append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append("ISI1").append(".").append("ITEM_ID").append(" = ").append("I1").append(".").append("ITEM_ID")
    .append(" AND ")
    .append("FR").append(".").append("ANTECEDENT_ITEMSET_ID").append(" = ").append("IS2").append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append("FR").append(".").append("ANTECEDENT_ITEMSET_ID").append(" = ").append("ISI2").append(".").append("ITEMSET_ID")
    .append(" AND ")
    .append("ISI2").append(".").append("ITEM_ID").append(" = ").append("I2").append(".").append("ITEM_ID")
    .append(" ")
    .toString();
    
    /**
     * Variant order-by builder that can qualify columns with a rule prefix and an itemset prefix.
     * With forCount the rule-length column moves to the front of the default order, giving for
     * null ruleOrders and prefixes R and IS_0 the clause "IS_0.NUMBER_OF_ITEMS DESC, R.SUPPORT
     * DESC, R.CONFIDENCE DESC, R.RULE_ID DESC".
     */
    private static String generateOrderByForCounting(RuleSortCriteria[] ruleOrders, SortOrder[] sortOrders, String rulePrefix, String ap, boolean forCount)
    {
        String orderByClause = "";
        int N_CRITERIA = 4;
        String[] orderByColumns = new String[N_CRITERIA];
        String[] orderByDirections = new String[N_CRITERIA];
        orderByDirections[0] = " DESC";
        orderByDirections[1] = " DESC";
        orderByDirections[2] = " DESC";
        orderByDirections[3] = " DESC";
        // hasDirections is indexed by criterion kind (the *_IDX values), while orderByColumns and
        // orderByDirections are indexed by position in the clause, so the two arrays must not be
        // mixed up.
        boolean[] hasDirections = new boolean[N_CRITERIA];
        hasDirections[0] = false;
        hasDirections[1] = false;
        hasDirections[2] = false;
        hasDirections[3] = false;
        int SUPPORT_IDX = 0;
        int CONFIDENCE_IDX = 1;
        int RULEID_IDX = 2;
        int LENGTH_IDX = 3;
        // Three keys are emitted by default; forCount raises this to four because rule length
        // becomes an extra key.
        int numberOfCriteria = 3;

        String st = "SUPPORT";
        String co = "CONFIDENCE";
        String rid = "RULE_ID";
        String le = "NUMBER_OF_ITEMS";
        if (rulePrefix != null) {
            st = rulePrefix + "." + st;
            co = rulePrefix + "." + co;
            rid = rulePrefix + "." + rid;
        }
        if (ap != null)
            le = ap + "." + le;

        // Rearranges the default slots to length, support, confidence, rule id; the IDX values
        // also change which hasDirections entries later branches test.
        if (forCount) {
            numberOfCriteria++;
            SUPPORT_IDX = 1;
            CONFIDENCE_IDX = 2;
            RULEID_IDX = 3;
            LENGTH_IDX = 0;
        }

        orderByColumns[SUPPORT_IDX] = st;
        orderByColumns[CONFIDENCE_IDX] = co;
        orderByColumns[RULEID_IDX] = rid;
        orderByColumns[LENGTH_IDX] = le;

        if (ruleOrders != null) {
            // Each requested criterion overwrites the default column in its position. Rule length
            // is recognised only when forCount is set; otherwise it reaches the final branch and
            // is written as the rule-id column.
            for (int i = 0; i < ruleOrders.length; i++) {                
                if (ruleOrders[i].isEqual(RuleSortCriteria.support)) {
                  orderByColumns[i] = st;
                  hasDirections[SUPPORT_IDX] = true; 
                } else if (ruleOrders[i].isEqual(RuleSortCriteria.ruleLength) && forCount) {
                  orderByColumns[i] = le;
                  hasDirections[LENGTH_IDX] = true;
                } else if (ruleOrders[i].isEqual(RuleSortCriteria.confidence)){
                  orderByColumns[i] = co;
                  hasDirections[CONFIDENCE_IDX] = true;
                } else {
                  // Rule id is unique, so no later key can change the order: the key list is cut
                  // at this position and later criteria are ignored, with ascending as the default
                  // direction.
                  orderByColumns[i] = rid;
                  orderByDirections[i] = " ASC";
                  hasDirections[RULEID_IDX] = true;
                  numberOfCriteria = i+1;
                  break;
                }
            }

            // With one criterion the two following positions are refilled with the remaining
            // measures; for support with forCount this gives support, confidence, rule length,
            // then rule id from the unchanged fourth slot.
            if (ruleOrders.length == 1) {
              // fill-in two more columns
              if (hasDirections[LENGTH_IDX]) {
                orderByColumns[1] = st;
                orderByColumns[2] = co;
              } else if (hasDirections[CONFIDENCE_IDX]) {
                orderByColumns[1] = st;
                if (forCount)
                  orderByColumns[2] = le;
              } else if (hasDirections[SUPPORT_IDX]) {
                orderByColumns[1] = co;
                if (forCount)
                  orderByColumns[2] = le;
              }
            } else if (ruleOrders.length == 2) {
              // With two non-id criteria the third position takes the first measure not yet used,
              // in the order support, confidence, length; when all are used the key list stops at
              // two.
              if (!hasDirections[RULEID_IDX]) {
                if (!hasDirections[SUPPORT_IDX])
                  orderByColumns[2] = st;
                else if (!hasDirections[CONFIDENCE_IDX])
                  orderByColumns[2] = co;
                else if (forCount && !hasDirections[LENGTH_IDX]) 
                  orderByColumns[2] = le;
                else {
                  numberOfCriteria = 2;
                }
              }
            }

            // Explicit directions override the DESC defaults by position, including the ASC set
            // for a rule-id key; positions beyond sortOrders keep DESC.
            if (sortOrders != null) {
                for (int i = 0; i < sortOrders.length; i++) {
                    if (sortOrders[i].isEqual(SortOrder.ascending))
                      orderByDirections[i] = " ASC";
                    else
                      orderByDirections[i] = " DESC";
                }
            }
        }

        for (int i = 0; i < numberOfCriteria; i++) {
          if (i > 0) 
            orderByClause += ", ";
          orderByClause += orderByColumns[i] + orderByDirections[i];
        }
        // A rule-id tiebreaker is added only for short key lists that do not already include rule
        // id.
        if (!hasDirections[RULEID_IDX] && (numberOfCriteria < 3)) {         
          orderByClause += ", " + "RULE_ID" + " ASC";          
        }

        return orderByClause;
    } 

  /**
   * Result-alias form of the order-by clause, used for the expanding query.
   */
  private static String generateOrderByClause(RuleSortCriteria[] ruleOrders, SortOrder[] sortOrders) {
    return generateOrderByClause(ruleOrders, sortOrders, false);
  }  
    
  /**
   * Builds the ORDER BY text for up to four criteria. forCount selects raw rule and itemset column
   * names (SUPPORT, CONFIDENCE, NUMBER_OF_ITEMS) for the filtering query; otherwise the
   * GR_MAIN_SELECT aliases are used. With null arguments the result is "RULE_SUPPORT DESC,
   * NUMBER_OF_ANTECEDENTS DESC, RULE_CONFIDENCE DESC, RULE_ID ASC, ANTECEDENT_ATTRIBUTE ASC".
   */
  private static String generateOrderByClause(RuleSortCriteria[] ruleOrders, SortOrder[] sortOrders, boolean forCount) {
    String orderByClause = "";
    int N_CRITERIA = 4;
    String[] orderByColumns = new String[N_CRITERIA];
    String[] orderByDirections = new String[N_CRITERIA];
    orderByDirections[0] = " DESC";
    orderByDirections[1] = " DESC";
    orderByDirections[2] = " DESC";
    orderByDirections[3] = " DESC";
    // Flags per criterion kind, indexed by the *_IDX constants below, recording which kinds the
    // caller asked for; the column and direction arrays are indexed by position instead.
    boolean[] hasDirections = new boolean[N_CRITERIA];
    hasDirections[0] = false;
    hasDirections[1] = false;
    hasDirections[2] = false;
    hasDirections[3] = false;
    // default column order: support, rule length, confidence, rule id
    int SUPPORT_IDX = 0;
    int LENGTH_IDX = 1;
    int CONFIDENCE_IDX = 2;
    int RULEID_IDX = 3;
    // Only the first three positions are written unless four criteria are given; rule id, when not
    // chosen, is appended separately at the end.
    int numberOfCriteria = 3;

    String le = "NUMBER_OF_ANTECEDENTS";
    String st = "RULE_SUPPORT";
    String co = "RULE_CONFIDENCE";
    String rid = "RULE_ID";
    if (forCount) { 
        st = "SUPPORT";
        co = "CONFIDENCE";
        le = "NUMBER_OF_ITEMS";
    }

    orderByColumns[SUPPORT_IDX] = st;
    orderByColumns[CONFIDENCE_IDX] = co;
    orderByColumns[RULEID_IDX] = rid;
    orderByColumns[LENGTH_IDX] = le;

    if (ruleOrders != null) {
        // Four criteria fill every position, so all four are emitted; checkParameters caps
        // ruleOrders at four, which keeps i within these arrays.
        if (ruleOrders.length == 4)
          numberOfCriteria = 4;
        for (int i = 0; i < ruleOrders.length; i++) {                
            if (ruleOrders[i].isEqual(RuleSortCriteria.support)) {
              orderByColumns[i] = st;
              hasDirections[SUPPORT_IDX] = true; 
            } else if (ruleOrders[i].isEqual(RuleSortCriteria.ruleLength)) {
              orderByColumns[i] = le;
              hasDirections[LENGTH_IDX] = true;
            } else if (ruleOrders[i].isEqual(RuleSortCriteria.confidence)){
              orderByColumns[i] = co;
              hasDirections[CONFIDENCE_IDX] = true;
            } else {
              // A rule-id criterion ends the list at its position because rule id is unique; for
              // example [support, ruleID] emits only "RULE_SUPPORT, RULE_ID" with their given
              // directions.
              orderByColumns[i] = rid;
              orderByDirections[i] = " ASC";
              hasDirections[RULEID_IDX] = true;
              numberOfCriteria = i+1;
              break;
            }
        }

        // Support alone keeps the defaults of length then confidence, so only the length and
        // confidence cases rewrite positions 1 and 2; confidence alone gives confidence, support,
        // length.
        if (ruleOrders.length == 1) {
          // fill-in two more columns
          if (hasDirections[LENGTH_IDX]) {
            orderByColumns[1] = st;
            orderByColumns[2] = co;
          } else if (hasDirections[CONFIDENCE_IDX]) {
            orderByColumns[1] = st;
            orderByColumns[2] = le;
          }
        } else if (ruleOrders.length == 2) {
          // For two non-id criteria the third position takes the first kind not yet chosen,
          // checked in the order support, length, confidence; for example [confidence, support]
          // adds NUMBER_OF_ANTECEDENTS.
          if (!hasDirections[RULEID_IDX]) {
            if (!hasDirections[SUPPORT_IDX])
	      orderByColumns[2] = st;
            else if (!hasDirections[LENGTH_IDX])
	      orderByColumns[2] = le;
            else
              orderByColumns[2] = co;
          }
        }

        // Directions are applied by position after columns are settled, so sortOrders[i] governs
        // ruleOrders[i]; an explicit order also replaces the ASC default of a rule-id key, as in
        // getRules(..., ruleID) which gives "RULE_ID DESC".
        if (sortOrders != null) {
            for (int i = 0; i < sortOrders.length; i++) {
                if (sortOrders[i].isEqual(SortOrder.ascending))
                  orderByDirections[i] = " ASC";
                else
                  orderByDirections[i] = " DESC";
            }
        }
    }

    for (int i = 0; i < numberOfCriteria; i++) {
      if (i > 0) 
        orderByClause += ", ";
      orderByClause += orderByColumns[i] + orderByDirections[i];
    }
    // Rule id is appended as the last tiebreaker when not chosen. The non-count form also ends
    // with ANTECEDENT_ATTRIBUTE ASC so that the several rows of one rule come out in a fixed
    // antecedent order.
    if (forCount) {
      if (!hasDirections[RULEID_IDX]) {         
        orderByClause += ", " + "RULE_ID" + " ASC";          
      }
    } else 
      if (!hasDirections[RULEID_IDX]) {         
        orderByClause += ", " + "RULE_ID" + " ASC" + ", " 
                                + "ANTECEDENT_ATTRIBUTE" + " ASC";          
      } else
        orderByClause += ", " + "ANTECEDENT_ATTRIBUTE" + " ASC";


    return orderByClause;
  } 

  /**
   * Shortcut for rules with support at or above selectionPoint, sorted by support descending;
   * selectionPoint must lie in [0, 1] or the shared check rejects it.
   */
  public static MiningRuleSet getRulesBySupport( Connection dmsConn, String modelName, 
		     float selectionPoint, int maxNumRules ) 
  throws SQLException, InvalidArgumentException, MiningObjectException, ODMException
  {
    // no need to call checkParameters() => check is done by getRules() invoked below
		
    return getRules( dmsConn, modelName,
		     RuleSortCriteria.support, ComparisonFunction.ge, selectionPoint,
		     new RuleSortCriteria[]{ RuleSortCriteria.support }, new SortOrder[]{ SortOrder.descending }, 
		     maxNumRules );
  }

  /**
   * Shortcut for rules with confidence at or above selectionPoint, sorted by confidence
   * descending; the range [0, 1] is enforced by the shared check.
   */
  public static MiningRuleSet getRulesByConfidence( Connection dmsConn, String modelName, 
		     float selectionPoint, int maxNumRules ) 
  throws SQLException, InvalidArgumentException, MiningObjectException, ODMException
  {
    // no need to call checkParameters() => check is done by getRules() invoked below

    return getRules( dmsConn, modelName,
		     RuleSortCriteria.confidence, ComparisonFunction.ge, selectionPoint,
		     new RuleSortCriteria[]{ RuleSortCriteria.confidence }, new SortOrder[]{ SortOrder.descending },
		     maxNumRules );
  }

  /**
   * Returns rules whose antecedent, consequent, or both contain at least one of the given
   * attribute names; at least one list must be non-null. Default ordering is used for both
   * queries.
   */
  public static MiningRuleSet getRulesByContents( Connection dmsConn, String modelName, 
		     String[] antecedent, String[] consequent, int maxNumRules ) 
  throws SQLException, InvalidArgumentException, MiningObjectException, ODMException
  {                  
    String method = "getRulesByContents" ;
    checkParameters( dmsConn, modelName, maxNumRules, method );
    checkParameters( dmsConn, antecedent, consequent, method );

    String[] tableNames = getTableNames( dmsConn, modelName );

    String orderByClause = generateOrderByClause(null, null);
    String countOrderBy = generateOrderByClause(null, null, true) ;
    String alias = "FR" ; 
    // Produces the content-filtering SELECT over the real rule table; no WITH clause is needed
    // here, so the cursor gets null for it.
    String whereClause = generateItemContents( tableNames,
					       antecedent, consequent,
                                  	       countOrderBy ) ;      
    String selectStatement2 = new StringBuffer()
      .append(GR_MAIN_SELECT)
      .append(generateFromClause(alias, tableNames))
      .append(GR_MAIN_WHERE)
      .append(" ORDER BY ")
      .append(orderByClause)
      .toString();
    
    return new ARMiningRuleCursor(dmsConn, 
                                  null, 
                                  whereClause, 
                                  alias, 
                                  selectStatement2, 
                                  maxNumRules, 
                                  Integer.parseInt( tableNames[ 4 ] ) );                                                             
  }

/**
 * Builds the filtering SELECT for content queries. An antecedent list becomes an IN subquery over
 * itemsets containing a listed attribute, so each rule appears once however many antecedent items
 * match; a consequent list is joined row by row through ISI_0 and I_0. tableNames[3] may name a
 * WITH view instead of the rule table.
 */
private static String generateItemContents(String[] tableNames, String[] antecedent, 
                                              String[] consequent, String countOrderBy) {
    String select = "SELECT RULE_ID, ANTECEDENT_ITEMSET_ID, CONSEQUENT_ITEMSET_ID, "; 
    // NUMBER_OF_ITEMS is taken from whichever itemset alias (IS_0 or IS_1) is joined to the
    // antecedent itemset, so countOrderBy can sort on rule length.
    select += "R.SUPPORT SUPPORT, R.CONFIDENCE CONFIDENCE, NUMBER_OF_ITEMS ";

    // The trailing comma and space are needed because every branch below appends at least one more
    // table.
    String from = "FROM " + tableNames[3] + " R, ";
    String where = "WHERE ";
    // getItemList returns null for a null list; the null string is never placed in SQL because
    // each IN clause is added only on a branch where its list is non-null.
    String antecedentList = getItemList(antecedent);
    String consequentList = getItemList(consequent);
    if (antecedent != null) {
        String antecedentWhere = "R.ANTECEDENT_ITEMSET_ID IN (SELECT DISTINCT ITEMSET_ID FROM " + 
                         tableNames[1] + " ISI_1, " + tableNames[0] + " I_1 " +
                         "WHERE ISI_1.ITEM_ID = I_1.ITEM_ID " + 
                         "AND I_1.ATTRIBUTE_NAME IN (" + antecedentList + ")) ";
        // Both lists given: join the consequent items directly and restrict the antecedent through
        // the IN subquery, with IS_1 supplying the antecedent item count.
        if (consequent != null) {
            from += tableNames[1] + " ISI_0, " + tableNames[0] + " I_0, " + tableNames[2] + " IS_1 ";
            where += "R.CONSEQUENT_ITEMSET_ID = ISI_0.ITEMSET_ID " + 
                     "AND ISI_0.ITEM_ID = I_0.ITEM_ID " +
                     "AND I_0.ATTRIBUTE_NAME IN (" + consequentList + ") " + 
                     "AND " + antecedentWhere + 
                     "AND R.ANTECEDENT_ITEMSET_ID = IS_1.ITEMSET_ID ";
        } else {
            from += tableNames[2] + " IS_0 ";
            where += antecedentWhere + "AND R.ANTECEDENT_ITEMSET_ID = IS_0.ITEMSET_ID ";
        }
    } else {
            from += tableNames[1] + " ISI_0, " + tableNames[0] + " I_0, " + tableNames[2] + " IS_1 ";
            where += "R.CONSEQUENT_ITEMSET_ID = ISI_0.ITEMSET_ID " + 
                     "AND ISI_0.ITEM_ID = I_0.ITEM_ID " +
                     "AND I_0.ATTRIBUTE_NAME IN (" + consequentList + ") " + 
                     "AND R.ANTECEDENT_ITEMSET_ID = IS_1.ITEMSET_ID ";
    }                  
    // The outer SELECT keeps the ordered inner result but drops NUMBER_OF_ITEMS, leaving rule id,
    // both itemset ids, support and confidence for the cursor.
    String selectStatement = "SELECT RULE_ID, ANTECEDENT_ITEMSET_ID, CONSEQUENT_ITEMSET_ID, SUPPORT, CONFIDENCE " +
                             "FROM (" + select + from + where + "ORDER BY " + countOrderBy + ")";

return selectStatement;
}

  /**
   * Content query combined with a selection: the selection runs first as a WITH view named FR0,
   * and the content filter then reads rules from FR0 instead of the rule table.
   */
  public static MiningRuleSet getRulesByContents( Connection dmsConn, String modelName, 
		     String[] antecedent, String[] consequent, 
		     RuleSortCriteria selectionCriterion, ComparisonFunction selectionFunction, float selectionPoint,
		     RuleSortCriteria[] ruleOrder, SortOrder[] sortOrder, int maxNumRules ) 
  throws SQLException, InvalidArgumentException, MiningObjectException, ODMException
  {            
    String method = "getRulesByContents";
    checkParameters( dmsConn, modelName, maxNumRules, method );
    checkParameters( dmsConn, antecedent, consequent, method );
    checkParameters( dmsConn, selectionCriterion, "selectionCriterion", method );
    checkParameters( dmsConn, selectionFunction, "selectionFunction", method );
    checkParameters( dmsConn, selectionCriterion, selectionFunction, selectionPoint, ruleOrder, sortOrder, method );

    String[] tableNames = getTableNames( dmsConn, modelName );
    String orderByClause = generateOrderByClause( ruleOrder, sortOrder );
    String countOrderBy = generateOrderByClause( ruleOrder, sortOrder, true);
    // The pre-filter has no ORDER BY, since ordering happens in the content query built next.
    String preFilterWith = generatePreFilteringBySelection( tableNames, selectionCriterion,
                                      selectionFunction, selectionPoint );
    String withClause = "FR0 AS (" + preFilterWith + ")";
    // Copies the table layout and swaps index 3 for the view name FR0, so generateItemContents
    // reads pre-filtered rules while index 4 still carries the transaction count.
    String[] temp = new String[5] ;
    temp[0] = tableNames[0];
    temp[1] = tableNames[1]; 
    temp[2] = tableNames[2];
    temp[3] = "FR0"; 
    temp[4] = tableNames[4];
    String whereClause = generateItemContents( temp, antecedent, consequent, 
                               countOrderBy );    
    String alias = "FR";
    // The expanding query still uses the original tableNames, because it joins item and itemset
    // tables and takes its rules from alias FR.
    String selectStatement2 = new StringBuffer()
      .append(GR_MAIN_SELECT)
      .append(generateFromClause(alias, tableNames))
      .append(GR_MAIN_WHERE)
      .append(" ORDER BY ")
      .append(orderByClause)
      .toString();

    return new ARMiningRuleCursor(dmsConn, 
                                  withClause, 
                                  whereClause, 
                                  alias, 
                                  selectStatement2, 
                                  maxNumRules, 
                                  Integer.parseInt( tableNames[ 4 ] ) );

  }

  /**
   * Builds the filtering SELECT for a selection. The criterion's enum text, upper-cased and
   * prefixed with R., is used as the column, except rule id (R.RULE_ID) and rule length
   * (IS_0.NUMBER_OF_ITEMS). The function's enum text is inserted verbatim between column and value
   * with no spaces.
   */
  private static String generateFilteringBySelection(String[] tableNames, RuleSortCriteria selectionCriterion,
                                  ComparisonFunction selectionFunction, float selectionPoint, 
                                  RuleSortCriteria[] ruleOrder, SortOrder[] sortOrder) 
  {                                                                                                              
    String countOrderBy = generateOrderByClause(ruleOrder, sortOrder, true);
    String selectionCriteria = "R." + selectionCriterion.getEnum().toUpperCase();
    // Float.toString gives text such as "0.25" for 0.25f, which is written directly into the SQL.
    String selectionValue = Float.toString(selectionPoint);
    if (selectionCriterion.equals(RuleSortCriteria.ruleID)) {
      selectionCriteria = "R.RULE_ID";
    } else {
      if (selectionCriterion.equals(RuleSortCriteria.ruleLength)) {
        selectionCriteria = "IS_0.NUMBER_OF_ITEMS";
        // Rule length is compared as antecedent item count, one less: selectionPoint 4.0 becomes
        // "3", and a fractional 4.7 is truncated to 4 before the subtraction, also giving "3".
        selectionValue = Integer.toString(((int)selectionPoint)-1);
      }
    }
    // The join to IS_0 is always present, even when the criterion is not rule length, because the
    // count-style ORDER BY may sort on NUMBER_OF_ITEMS.
    String whereClause = new StringBuffer()
        .append("SELECT R.RULE_ID RULE_ID, ")
        .append("R.ANTECEDENT_ITEMSET_ID ANTECEDENT_ITEMSET_ID, ")
        .append("R.CONSEQUENT_ITEMSET_ID CONSEQUENT_ITEMSET_ID, ")
        .append("R.SUPPORT SUPPORT, R.CONFIDENCE CONFIDENCE ")
        .append("FROM ").append(tableNames[3]).append(" R, ")
        .append(tableNames[2]).append(" IS_0 ")
        .append("WHERE R.ANTECEDENT_ITEMSET_ID = IS_0.ITEMSET_ID ")
        .append("AND ").append(selectionCriteria)
        .append(selectionFunction.getEnum()).append(selectionValue)
        .append(" ORDER BY ")
        .append(countOrderBy)
        .toString();
        
    return whereClause;

  }

  /**
   * Builds an unordered SELECT that keeps rule rows meeting the selection, used as the body of the
   * FR0 view. For support, confidence or rule id it is "SELECT * FROM <rule table> R WHERE
   * R.<column><op><value>"; for rule length it joins IS_0 on the antecedent itemset and lists the
   * five rule columns explicitly, since "*" would also bring in the itemset columns.
   */
  private static String generatePreFilteringBySelection(String[] tableNames, RuleSortCriteria selectionCriterion,
                                                    ComparisonFunction selectionFunction, float selectionPoint) {
    String selectionCriteria = "R." + selectionCriterion.getEnum().toUpperCase();
    String selectionValue = Float.toString(selectionPoint);
    String from = tableNames[3] + " R";
    String where = "";                                               
    String select = "* ";
    if (selectionCriterion.equals(RuleSortCriteria.ruleID)) {
      selectionCriteria = "R.RULE_ID";
    } else {
      if (selectionCriterion.equals(RuleSortCriteria.ruleLength)) {
        selectionCriteria = "IS_0.NUMBER_OF_ITEMS";
        selectionValue = Integer.toString(((int)selectionPoint)-1);
        from += ", " + tableNames[2] + " IS_0";
        where = "R.ANTECEDENT_ITEMSET_ID = IS_0.ITEMSET_ID AND ";
        select = "R.RULE_ID RULE_ID, " + 
                 "R.ANTECEDENT_ITEMSET_ID ANTECEDENT_ITEMSET_ID, " +
                 "R.CONSEQUENT_ITEMSET_ID CONSEQUENT_ITEMSET_ID, " +
                 "R.SUPPORT SUPPORT, R.CONFIDENCE CONFIDENCE ";
      }
    }   
    where += selectionCriteria + selectionFunction.getEnum() + selectionValue;
    String selectStatement2 = new StringBuffer()
        .append("SELECT ").append(select)
        .append("FROM ").append(from)
        .append(" WHERE ").append(where)
        .toString();
  
    return selectStatement2;
  }

  /**
   * Builds the six clause strings consumed by the private getRules: 0 is X's WHERE, 1 is Y's
   * WHERE, 2 the ORDER BY, 3 the WHERE of antecedent subquery Q or null, 4 the itemset restriction
   * for rule length or null, 5 the counting query. With a null selectionCriterion no selection
   * predicate is added anywhere.
   */
  private static String[] generateClauses( RuleSortCriteria selectionCriterion, ComparisonFunction selectionFunction, float selectionPoint,
		     RuleSortCriteria[] ruleOrders, SortOrder[] sortOrders, 
                     String[] antecedent, String[] consequent, String[] tableNames ) {
    String[] ret = new String[6] ;
    ret[3] = null ;
    ret[4] = null ;
    String selectionPart = null;

    if ( selectionCriterion != null ) {
      // Starts from >= and switches for le, lessThan, greaterThan and equal; any other function
      // keeps >=.
      String selectionPred = ">=";
      if (selectionFunction.isEqual( ComparisonFunction.le )) {
	selectionPred = "<=";
      } else if (selectionFunction.isEqual( ComparisonFunction.lessThan )) {
	selectionPred = "<";
      } else if (selectionFunction.isEqual( ComparisonFunction.greaterThan )) {
	selectionPred = ">";
      } else if (selectionFunction.isEqual( ComparisonFunction.equal )) {
	selectionPred = "=";
      }
      String selectionCriteria = "R.SUPPORT";

      String selectionValue = Float.toString( selectionPoint );
      if (selectionCriterion.isEqual( RuleSortCriteria.confidence )) {
	selectionCriteria = "R.CONFIDENCE";
      } else if (selectionCriterion.isEqual( RuleSortCriteria.ruleLength )) {
	selectionCriteria = "C.NUMBER_OF_ITEMS";
	selectionValue = Float.toString( selectionPoint - 1 );
	ret[4] = new StringBuffer()
	  .append("NUMBER_OF_ITEMS")
          .append(selectionPred)
          .append(selectionValue)
	  .toString();
      } else if (selectionCriterion.isEqual( RuleSortCriteria.ruleID )) {
	selectionCriteria = "R.RULE_ID";
      }
	
      selectionPart = new StringBuffer()
	.append(" AND ")
	.append(selectionCriteria)
	.append(selectionPred)
	.append(selectionValue)
	.toString();
	
      // Without an explicit order, rules are sorted by the selection criterion itself, ascending
      // for rule id and descending for every other criterion.
      if ( ruleOrders == null ) {
	ruleOrders = new RuleSortCriteria[]{ selectionCriterion };
	if ( selectionCriterion.isEqual( RuleSortCriteria.ruleID ) )
	  sortOrders = new SortOrder[]{ SortOrder.ascending };
	else
	  sortOrders = new SortOrder[]{ SortOrder.descending };
      }
    }

    String consequentContentsPart = null;
    String anteContentsPart = null;
    // A consequent list restricts X's item rows to the listed attributes, as in " AND
    // A.ATTRIBUTE_NAME IN ('a', 'b')".
    if ( consequent != null ) {
      consequentContentsPart = new StringBuffer()
	.append(" AND A.")
	.append(ANTECEDENT_ATTRIBUTE_COLUMN)
	.append(" IN (")
	.append(getItemList( consequent ))
	.append(")")
	.toString();
	
    }
    // The antecedent predicate has the same shape; it goes into subquery Q (ret[3]) rather than
    // into Y, so Y still returns every antecedent item of a matching rule.
    if ( antecedent != null ) {
      anteContentsPart = new StringBuffer()
	.append(" AND A.")
	.append(CONSEQUENT_ATTRIBUTE_COLUMN)
	.append(" IN (")
	.append(getItemList( antecedent ))
	.append(")")
	.toString();
    }

    ret[5] = generateCountingQuery( tableNames,
				    selectionCriterion, selectionFunction, selectionPoint,
				    anteContentsPart, consequentContentsPart );
      
    ret[ 0 ] = new StringBuffer()
      .append(TABLE_X_2)
      .toString();
  
    ret[ 1 ] = new StringBuffer()
      .append(TABLE_Y_2)
      .toString();
    
    // The selection goes into X unless it is rule length, because X's alias C is the consequent
    // itemset and the length test concerns the antecedent itemset.
    if ( selectionPart != null ) {
      if ( !selectionCriterion.isEqual( RuleSortCriteria.ruleLength ) )
	ret[ 0 ] = new StringBuffer()
	  .append(ret[ 0 ]).append( selectionPart )
	  .toString();
      
      // Without an antecedent list the selection is added to Y directly; with one, it is carried
      // by Q below instead.
      if ( anteContentsPart == null )
	ret[ 1 ] = new StringBuffer()
	  .append( ret[ 1 ] ).append( selectionPart )
	  .toString();
    }
    if ( consequentContentsPart != null )
      ret[ 0 ] = new StringBuffer()
	.append( ret[ 0 ] ).append( consequentContentsPart )
	.toString();
    
    
    // With an antecedent list, Y's WHERE links to Q, and Q receives the selection and the
    // antecedent predicate. A rule-length selection is kept out of Q and enforced through ret[4]
    // instead.
    if ( anteContentsPart != null ) {
      ret[ 1 ] = ANTE_CONTENTS_WHERE;
      
      String temp = anteContentsPart;
      if ( selectionPart != null
	   && !selectionCriterion.isEqual( RuleSortCriteria.ruleLength ) )
	temp = new StringBuffer()
	  .append( selectionPart ).append( temp )
	  .toString();
      	
      ret[ 3 ] = new StringBuffer()
	.append(TABLE_Y_4)
	.append( temp )
	.toString();
    }
    ret[ 2 ] = generateOrderByClause( ruleOrders, sortOrders );

    return ret;
  }

  /**
   * Builds a statement that counts the rules the listed clauses would return. Without content
   * lists it counts rows of the rule table. A consequent list alone counts joined rows, an
   * antecedent list alone counts distinct rule ids, and both lists count distinct rule ids present
   * in both subqueries.
   */
  private static String generateCountingQuery( String[] tableNames,
                                   RuleSortCriteria selectionCriterion, ComparisonFunction selectionFunction, float selectionPoint,    
				   String anteContentsPart, String consequentContentsPart ) {
    String anteContentsWhereClause = "", consequentContentsWhereClause = "";
    String selectionWhereClause = null ;
    boolean useTableC = false ;
    String joinTableC = null ;
    if ( selectionCriterion != null ) {
      String selectionPred = ">=";
      if (selectionFunction.isEqual( ComparisonFunction.equal ) )
	selectionPred = "=";
      else if (selectionFunction.isEqual( ComparisonFunction.le) )
	selectionPred = "<=";

      String selectionCriteria = "R.SUPPORT";
      String selectionValue = Float.toString( selectionPoint );
      if (selectionCriterion.isEqual( RuleSortCriteria.confidence )) {
	selectionCriteria = "R.CONFIDENCE";
      } else if (selectionCriterion.isEqual( RuleSortCriteria.ruleLength )) {
	// For rule length the itemset table is joined as C on the antecedent itemset: selectionPoint 3
	// with the default operator gives "C.NUMBER_OF_ITEMS>=2.0 AND C.ITEMSET_ID =
	// R.ANTECEDENT_ITEMSET_ID".
	selectionCriteria = "C.NUMBER_OF_ITEMS";
	selectionValue = Float.toString( selectionPoint - 1 );
	useTableC = true ;
	joinTableC = " AND C.ITEMSET_ID = R.ANTECEDENT_ITEMSET_ID" ;
      } else if (selectionCriterion.isEqual( RuleSortCriteria.ruleID ) ) {
	selectionCriteria = "R.RULE_ID";
      }
	
      selectionWhereClause = new StringBuffer()
	.append(selectionCriteria)
	.append(selectionPred)
	.append(selectionValue)
	.toString();
      
      if ( useTableC )
	selectionWhereClause += joinTableC ;
    }

    // No content lists: "SELECT COUNT(*) FROM <rule table>", with alias R, an optional itemset
    // table C, and a WHERE clause only when a selection exists.
    if ( anteContentsPart == null
	 && consequentContentsPart == null ) {
      String ret = new StringBuffer()
	.append("SELECT COUNT(*) FROM ")
	.append(tableNames[3]).toString();
	
      if ( selectionWhereClause != null ) {
	ret += new StringBuffer()
	  .append(" ").append( "R" )
	  .toString();

	if ( useTableC )
	  ret += new StringBuffer()
	    .append(", ").append(tableNames[2]).append(" C")
	    .toString();
      	
	ret += new StringBuffer()
	  .append(" WHERE ").append( selectionWhereClause )
	  .toString();
      }

      return ret;
    }

    // Two table lists start out the same, one for the consequent side and one for the antecedent
    // side, because each may gain the itemset table C under different conditions.
    String tableNamesList = new StringBuffer()
      .append(tableNames[0]).append(" A, ")
      .append(tableNames[1]).append(" B, ")
      .append(tableNames[3]).append(" R")
      .toString();
    String tableNamesList1 = new String( tableNamesList );
    if ( consequentContentsPart != null ) {
      if ( selectionWhereClause != null )
	consequentContentsWhereClause = new StringBuffer()
	  .append(selectionWhereClause).append(" AND ")
	  .toString();

      if ( selectionWhereClause != null
	   && useTableC )
	tableNamesList = new StringBuffer()
	  .append(tableNamesList)
	  .append(", ").append(tableNames[2]).append(" C")
	  .toString();

      consequentContentsWhereClause = new StringBuffer()
	.append(consequentContentsWhereClause)
	.append("R.CONSEQUENT_ITEMSET_ID = B.ITEMSET_ID AND ")
	.append("B.ITEM_ID = A.ITEM_ID")
	.append( consequentContentsPart )
	.toString();
    }

    // With a rule-length selection, B is reached through C, which the selection already ties to
    // R's antecedent itemset; otherwise B joins R's antecedent itemset directly.
    if ( anteContentsPart != null ) {
      if ( selectionWhereClause != null )
	anteContentsWhereClause = new StringBuffer()
	  .append(selectionWhereClause).append(" AND ")
	  .toString();

      if ( selectionWhereClause != null
	   && useTableC ) {
	anteContentsWhereClause += new StringBuffer()
	  .append("C.ITEMSET_ID = B.ITEMSET_ID AND ")
	  .toString();
	tableNamesList1 = new StringBuffer()
	  .append(tableNamesList1)
	  .append(", ").append(tableNames[2]).append(" C")
	  .toString();
      } else
	anteContentsWhereClause += new StringBuffer()
	  .append("R.ANTECEDENT_ITEMSET_ID = B.ITEMSET_ID AND ")
	  .toString();
      
      anteContentsWhereClause = new StringBuffer()
	.append(anteContentsWhereClause)
	.append("B.ITEM_ID = A.ITEM_ID")
	.append(anteContentsPart)
	.toString();
    }
      
    String ret ;
    if ( anteContentsPart == null )
      ret = new StringBuffer()
	.append("SELECT COUNT(*) FROM ")
	.append(tableNamesList).append(" WHERE ")
	.append(consequentContentsWhereClause)
	.toString();
    else if ( consequentContentsPart == null )
      ret = new StringBuffer()
	.append("SELECT COUNT(DISTINCT R.")
	.append(RULE_ID_COLUMN)
	.append(") FROM ")
	.append(tableNamesList1).append(" WHERE ")
	.append(anteContentsWhereClause)
	.toString();
    else
      ret = new StringBuffer()
	.append("SELECT COUNT(DISTINCT C.").append(RULE_ID_COLUMN).append(") ")
	.append("FROM ")
	.append("(SELECT R.").append(RULE_ID_COLUMN).append(" AS ").append(RULE_ID_COLUMN).append(" ")
	.append("FROM ")
	.append(tableNamesList)
	.append(" WHERE ")
	.append(consequentContentsWhereClause).append(") C, ")
	.append("(SELECT R.").append(RULE_ID_COLUMN).append(" AS ").append(RULE_ID_COLUMN).append("2 ")
	.append("FROM ")
	.append(tableNamesList1)
	.append(" WHERE ")
	.append(anteContentsWhereClause)
	.append(") A ")
	.append("WHERE C.").append(RULE_ID_COLUMN).append(" = A.").append(RULE_ID_COLUMN).append("2")
	.toString();
		    
    return ret;
  }

  /**
   * Requires non-null dmsConn and modelName and a positive maxNumRules. The first null found is
   * named in the exception, and logging happens only when dmsConn is present because the log call
   * needs its database connection.
   */
  private static void checkParameters( Connection dmsConn, String modelName, int maxNumRules, String source )
    throws InvalidArgumentException, ODMException
  {
    if ((dmsConn == null) || (modelName == null)) {
      Object[] obj = new Object[1];

      if (dmsConn == null)
        obj[0] = new String( "dmsConn" );
      else {
	obj[0] = new String( "modelName" );
      }

      InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41001"), obj );

      if (dmsConn != null)
        MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
				      new StringBuffer()
				      .append(".")
				      .append(source)
				      .append("()")
				      .toString(), 
				      "41001", exp, 
				      dmsConn.getLocale() );

      throw exp;
    }

    // Validates the model name through the shared name checker; the converted value is not kept.
    MiningObject.getStringCheck().convertObjectName64( modelName, "modelName" );

    if (maxNumRules <= 0) {
      Object[] obj = { new String( "maxNumRules" ), new String( ">0" )};

      InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41002"), obj );

      MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id,
                                    new StringBuffer()
				    .append(".")
				    .append(source)
				    .append("()")
				    .toString(), 
				    "41002", exp, 
				    dmsConn.getLocale() );

      throw exp;
    }
  }
  
  /**
   * Rejects a null obj, naming it objName. dmsConn is used without a null test, so callers run the
   * connection and model check first, as every public method here does.
   */
  private static void checkParameters( Connection dmsConn, Object obj, String objName, String source )
    throws InvalidArgumentException {
    if (obj == null) {
      Object[] args = new Object[1];
      args[0] = new String( objName );

      InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41001"), args );

      MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
				    new StringBuffer()
				    .append(".")
				    .append(source)
				    .toString(), 
				    "41001", exp, 
				    dmsConn.getLocale() );

      throw exp;
    }
  }
  /**
   * At least one of the two lists must be non-null. Each non-null list may hold at most
   * MAX_COMPONENT_ITEMS names, and every entry must pass the schema-object-name check, which
   * reports its position as, for example, "antecedentList[2]".
   */
  private static void checkParameters( Connection dmsConn, String[] antecedent, String[] consequent, String source )
    throws InvalidArgumentException, ODMException {
    if (( antecedent == null )&&( consequent == null )) {
      Object[] obj = new Object[1];

      if (antecedent == null)
        obj[0] = new String( "antecedentList" );
      if (consequent == null)
        obj[0] = new String( "consequentList" );

      InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41001"), obj );

      MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
				    new StringBuffer()
				    .append(".")
				    .append(source)
				    .append("()")
				    .toString(), 
				    "41001", exp, 
				    dmsConn.getLocale() );

      throw exp;
    }

    StringCheck schk = MiningObject.getStringCheck();
    if (antecedent != null) {
      if (antecedent.length > MAX_COMPONENT_ITEMS) {
        Object[] obj = { "antecedentList", "<" + MAX_COMPONENT_ITEMS };
        
        InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41016"), obj );

        MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
                                      new StringBuffer()
				      .append(".")
				      .append(source)
				      .append("()")
				      .toString(), 
				      "41016", exp, 
				      dmsConn.getLocale() );
        
        throw exp;
      }
      for (int i=0; i<antecedent.length; i++) {
        schk.checkSchemaObjectName( antecedent[i], new StringBuffer()
	  .append("antecedentList[")
	  .append(i)
	  .append("]")
	  .toString());
      }
    }
    if (consequent != null) {
      if (consequent.length > MAX_COMPONENT_ITEMS) {
        Object[] obj = { "consequentList", "<" + MAX_COMPONENT_ITEMS };
        
        InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41016"), obj );

        MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
                                      new StringBuffer()
				      .append(".")
				      .append(source)
				      .append("()")
				      .toString(), 
				      "41016", exp, 
				      dmsConn.getLocale() );

        throw exp;
      }
      for (int i=0; i<consequent.length; i++) {
        schk.checkSchemaObjectName( consequent[i], new StringBuffer()
	  .append("consequentList[")
	  .append(i)
	  .append("]")
	  .toString() );
      }
    }
  }

  /**
   * Rejects the in, isNotIn and notEqual functions, then checks selectionPoint against the
   * criterion: support and confidence in [0, 1], rule length in [2, 20], rule id not negative.
   * Orders are then checked: at most four, no nulls, no repeats, and sortOrders, when given, must
   * match them in length and hold no nulls.
   */
  private static void checkParameters( Connection dmsConn, RuleSortCriteria selectionCriterion, ComparisonFunction selectionFunction,
		     float selectionPoint, RuleSortCriteria[] ruleOrders, SortOrder[] sortOrders, String source )
      throws InvalidArgumentException  {
    if (selectionFunction.isEqual( ComparisonFunction.in ) ||
	selectionFunction.isEqual( ComparisonFunction.isNotIn ) ||
	selectionFunction.isEqual( ComparisonFunction.notEqual )) {
       Object[] obj = {selectionFunction.getEnum(), "selectionFunction"};
       
       InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41049"), obj );

       MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
				    new StringBuffer()
				    .append(".")
				    .append(source)
				    .append("()")
				    .toString(), 
				    "41049", exp, 
				    dmsConn.getLocale() );

       throw exp;
    }

    String errorNumber ;
    // Support and confidence share the range test; the code is chosen afterwards, with confidence
    // overriding the support code.
    if ( ( (selectionCriterion.isEqual( RuleSortCriteria.support ))
           || (selectionCriterion.isEqual( RuleSortCriteria.confidence ) )
	   ) 
	 && ( ( selectionPoint < 0 )
	      || ( selectionPoint > 1) ) ) {
      errorNumber = "41006";
      if (selectionCriterion.isEqual( RuleSortCriteria.confidence ))
	errorNumber = "41007";
      
      InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt( errorNumber ) );

      MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
				    new StringBuffer()
				    .append(".")
				    .append(source)
				    .append("()")
				    .toString(), 
				    errorNumber, exp, 
				    dmsConn.getLocale() );

      throw exp;
    } else if ( (selectionCriterion.isEqual( RuleSortCriteria.ruleLength )) &&        
	        ( (selectionPoint < 2) || (selectionPoint > 20) ) ) {
      InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt( "41008" ) );
        
      MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
				    new StringBuffer()
				    .append(".")
				    .append(source)
				    .append("()")
				    .toString(), 
				    "41008", exp, 
				    dmsConn.getLocale() );
        
      throw exp;
    } else if (  selectionCriterion.isEqual( RuleSortCriteria.ruleID ) 
             &&  (selectionPoint < 0 ) ) {
      Object[] obj = { "selectionPoint", ">0" };

      InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41002"), obj );

      MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id,
                                    new StringBuffer()
				    .append(".")
				    .append(source)
				    .append("()")
				    .toString(), 
				    "41002", exp, 
				    dmsConn.getLocale() );

      throw exp;
    }
      
    if (ruleOrders != null) {
      // Four is the capacity of the column arrays in generateOrderByClause, which writes one
      // position per criterion.
      if (ruleOrders.length > 4) {
        Object[] obj = { new String( "<=4" )};
        
        InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41016"), obj );

        MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
                                      new StringBuffer()
				      .append(".")
				      .append(source)
				      .append("()")
				      .toString(), 
				      "41016", exp, 
				      dmsConn.getLocale() );
        
        throw exp;
      }
      for (int i=0;i<ruleOrders.length;i++) {
        if (ruleOrders[i]==null){
          Object[] obj = { Integer.toString(i), "ruleOrder" };
        
          InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41050"), obj );

          MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
                                        new StringBuffer()
				        .append(".")
				        .append(source)
				        .append("()")
				        .toString(), 
				        "41050", exp, 
				        dmsConn.getLocale() );
        
          throw exp;
        }
      }
      // Pairwise check of each criterion against all earlier ones; four criteria need six
      // comparisons.
      if (ruleOrders.length > 1) {
        for (int i=1;i<ruleOrders.length;i++) {
          for (int j=0;j<i;j++) {
            if (ruleOrders[i].isEqual( ruleOrders[j] )) {
              Object[] obj = { "ruleOrder" };
        
              InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41051"), obj );

              MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
                                       	 new StringBuffer()
				       	 .append(".")
				       	 .append(source)
				       	 .append("()")
				       	 .toString(), 
				       	 "41051", exp, 
				       	 dmsConn.getLocale() );
        
              throw exp;
            }
          }
        }
      }
      // sortOrders is examined only when ruleOrders is non-null; a non-null sortOrders with null
      // ruleOrders passes unchecked.
      if (sortOrders != null) {
      	if (ruleOrders.length != sortOrders.length) {
      	  Object[] obj = { new String( Integer.toString(ruleOrders.length) )};
        
          InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41016"), obj );

          MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
                                       	new StringBuffer()
				       	.append(".")
				       	.append(source)
				       	.append("()")
				       	.toString(), 
				       	"41016", exp, 
				       	dmsConn.getLocale() );
        
          throw exp;
      	}
        for (int i=0;i<sortOrders.length;i++) {
          if (sortOrders[i]==null){
            Object[] obj = { Integer.toString(i), "ruleOrder" };
        
            InvalidArgumentException exp = new InvalidArgumentException( Integer.parseInt("41050"), obj );

            MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, 
                                       	  new StringBuffer()
				       	  .append(".")
				       	  .append(source)
				       	  .append("()")
				       	  .toString(), 
				       	  "41050", exp, 
				       	  dmsConn.getLocale() );
        
            throw exp;
          }
        }
      }
    }
  }

  /**
   * Joins names into a quoted, comma-separated SQL list: {"a","b"} gives "'a', 'b'". A null array
   * gives null; index 0 is read unconditionally, so the array must hold at least one element.
   */
  private static String getItemList(String[] items) {
    if (items==null) return null;
    String list = "'"+items[0]+"'";
    for (int i=1; i<items.length; i++) {
      list += ", '"+items[i]+"'";
    }
    return list;
  }
  
  /**
   * Assembles the X/Y rule query from the clauses produced by generateClauses and opens a cursor
   * with it and the counting query in clauses[5]. The table layout is the getTableNames one: 0
   * item bin, 1 itemset-item, 2 itemset, 3 rule, 4 transaction count.
   */
  private static MiningRuleSet getRules( Connection dmsConn, String[] tableNames, String[] clauses, int maxNumRules ) 
  throws SQLException, InvalidArgumentException, MiningObjectException
  {
    String fromClause = new StringBuffer()
      .append("FROM ")
      .append(tableNames[0])
      .append(" A, ")
      .append(tableNames[1])
      .append(" B, ")
      .append(tableNames[2])
      .append(" C, ")
      .append(tableNames[3])
      .append(" R ")
      .toString();
    String qfrom = fromClause ;
    String qselect = RULE_SELECT2 ;
    // Only an antecedent-content query adds subquery Q to Y's FROM, and only a rule-length
    // selection in that case swaps the itemset table for a WITH view named "LV$" plus the itemset
    // table name, filtered by clauses[4].
    if ( clauses[ 3 ] != null ) {
      if ( clauses[ 4 ] != null ) {
	qfrom = new StringBuffer()
	  .append("FROM ")
	  .append(tableNames[ 0 ])
	  .append(" A, ")
	  .append(tableNames[1])
	  .append(" B, ")
	  .append("LV$")
	  .append(tableNames[2])
	  .append(" C, ")
	  .append(tableNames[3])
	  .append(" R ")
	  .toString();
	// The WITH must precede the whole statement, so it is prepended to the select list rather than
	// placed in the FROM text.
	qselect = new StringBuffer()
	  .append("WITH LV$")
	  .append(tableNames[2])
	  .append(" AS (SELECT ITEMSET_ID, SUPPORT, NUMBER_OF_ITEMS FROM ")
	  .append(tableNames[2])
	  .append(" WHERE ")
	  .append( clauses[4] )
	  .append(") ")
	  .append(qselect)
	  .toString();
      }
      qfrom = new StringBuffer()
	.append(qfrom)
	.append(", ")
	.append("(")
	.append(ANTE_CONTENTS_SELECT)
	.append("FROM ")
	.append(tableNames[0])
	.append(" A, ")
	.append(tableNames[1])
	.append(" B, ")
	.append(tableNames[3])
	.append(" R ")
	.append(clauses[3])
	.append(") Q ")
	.toString();
    }

    // X always uses the plain FROM clause, while Y uses qfrom, which may carry the LV$ view and Q;
    // the two are joined on rule id by RULE_SELECT2_WHERE.
    String ruleSelect = new StringBuffer()
      .append(qselect)
      .append("FROM")
      .append(" ")
      .append("(")
      .append(TABLE_X_1)
      .append(fromClause)
      .append(clauses[ 0 ])
      .append(") ")
      .append(TABLE_X)
      .append(",")
      .append(" ")
      .append("(")
      .append(TABLE_Y_1)
      .append(qfrom)
      .append(clauses[ 1 ])
      .append(") ")
      .append(TABLE_Y)
      .append(RULE_SELECT2_WHERE)
      .toString();
      
    // ORDER BY is appended after the X/Y join, so it sorts on the result aliases such as
    // RULE_SUPPORT.
    if ( clauses[ 2 ] != null )
      ruleSelect = new StringBuffer()
	.append(ruleSelect)
	.append(" ORDER BY ")
	.append( clauses[ 2 ] )
	.toString();
    
    return new ARMiningRuleCursor( dmsConn, ruleSelect, clauses[ 5 ], maxNumRules, 
				   Integer.parseInt( tableNames[ 4 ] ) );                               
  }

  /**
   * Restores the model and returns its item bin, itemset-item, itemset and rule table names plus
   * its transaction count as a string, in that order. SQL, argument and ODM exceptions are
   * replaced by a MiningObjectException naming the model; any other exception is logged and
   * rethrown after a cast to RuntimeException.
   */
  private static String[] getTableNames(Connection dmsConn, String modelName)
                                                  throws MiningObjectException, SQLException {
    String[] tableNames = new String[5];
    try {
      ODMAssociationRulesModel model = (ODMAssociationRulesModel) restore( dmsConn, modelName );
      tableNames[0] = model.getItemBinTableName();
      tableNames[1] = model.getItemSetItemTableName();
      tableNames[2] = model.getItemSetTableName();
      tableNames[3] = model.getRuleTableName();
      tableNames[4] = Integer.toString( model.getNumberOfTransactions() );
      return tableNames;

    } catch ( Exception exp ) {
      if ((exp instanceof SQLException) || (exp instanceof InvalidArgumentException) ||
          (exp instanceof ODMException)){
        Object[] obj = { new String( "AssociationRulesModel" ), modelName };

        MiningObjectException e = new MiningObjectException( Integer.parseInt("41709"), obj );

        MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, ".getRules()", 
				      "41709", e, 
				      dmsConn.getLocale() );
        throw e;
      } else {
        MiningObject.logException( dmsConn.getDBConnection(), m_module_id, ".getRules()", exp );
        throw ((RuntimeException) exp);
      }
    }    
  }

  /**
   * Reads the four table names of a model stored in the older layout from columns TABLE_3 to
   * TABLE_6 of ODM_MINING_MODEL, binding the name as a parameter. A missing row raises
   * MiningObjectException, and SQLException is replaced by the same kind of exception.
   */
  private static String[] getPastTableNames(Connection dmsConn, String modelName) 
                                                  throws MiningObjectException, SQLException {

    String[] tableNames = new String[4];

    PreparedStatement preStmt = null;
    ResultSet rs = null;

    try {

      String query = "SELECT TABLE_3, TABLE_4, TABLE_5, TABLE_6 FROM ODM_MINING_MODEL WHERE NAME=?";

      preStmt = dmsConn.getDBConnection().prepareStatement( query );
      preStmt.setString( 1, modelName );
      rs = preStmt.executeQuery();

      if (!rs.next()) {
        Object[] obj = { new String( "AssociationRulesModel" ), modelName };

        MiningObjectException e = new MiningObjectException( Integer.parseInt("41709"), obj );

        MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, ".getRules()", 
				      "41709", e, 
				      dmsConn.getLocale() );

        throw e;
      }

      tableNames[0] = new String( rs.getString( 1 ) );
      tableNames[1] = new String( rs.getString( 2 ) );
      tableNames[2] = new String( rs.getString( 3 ) );
      tableNames[3] = new String( rs.getString( 4 ) );

    } catch (Exception e) {
      if (e instanceof SQLException) {
        Object[] obj = { new String( "AssociationRulesModel" ), modelName };
        
        MiningObjectException ee = new MiningObjectException( Integer.parseInt("41709"), obj );
        
        MiningObject.logODMException( dmsConn.getDBConnection(), m_module_id, ".getRules()", 
        			      "41709", ee, 
        			      dmsConn.getLocale() );
        
        throw ee;
      } else {
        MiningObject.logException( dmsConn.getDBConnection(), m_module_id, ".getRules()", e );
        throw e;
      } 
    } finally {
      if (rs != null) {
        rs.close();
        rs = null;
      }
      if (preStmt != null) {
        preStmt.close();
        preStmt = null;
      }
    }

    return tableNames;
  }

  /**
   * Passes 1 as maxNumRules only so the shared check, which requires a positive value, validates
   * the connection and name.
   */
  public static AssociationRulesModel restore(Connection dmsConn, String modelName) throws SQLException, MiningObjectException, InvalidArgumentException, ODMException {
    checkParameters( dmsConn, modelName, 1, "restore" );
    return ODMAssociationRulesModel.restore(dmsConn.getDBConnection(), modelName);
  }
    
  /**
   * Restores a model saved in the older layout. After correctImportedModel, it reads the table
   * names from the older columns and sets them on the model, which must also be an
   * ODMAssociationRulesModel for the cast to succeed. Any other model type raises
   * MiningObjectException naming the model.
   */
  public static AssociationRulesModel restorePastVersion(Connection dmsConn, String modelName) throws SQLException, MiningObjectException, InvalidArgumentException, ODMException {
    LocatableObject model = LocatableObject.restoreInternal(dmsConn, MiningModel.tableName, modelName);

    if (model instanceof AssociationRulesModel) {

      AssociationRulesModel arModel = (AssociationRulesModel) model;
      MiningModel.correctImportedModel(dmsConn.getDBConnection(), arModel, modelName);

      String[] tableNames = getPastTableNames(dmsConn, modelName);

      ODMAssociationRulesModel odmModel = (ODMAssociationRulesModel) arModel;

      odmModel.setItemBinTableName(tableNames[0]);
      odmModel.setItemSetItemTableName(tableNames[1]);
      odmModel.setItemSetTableName(tableNames[2]);
      odmModel.setRuleTableName(tableNames[3]);

      return arModel;

    } else {

      Object[] obj = { modelName, "AssociationRulesModel" };

      MiningObjectException e = new MiningObjectException( Integer.parseInt("41009"), obj );

      MiningObject.logODMException(dmsConn.getDBConnection(), m_module_id, ".restore()",
		      "41009", e, 
		      dmsConn.getLocale());
      throw e;
    }
  }

  /**
   * Stores the base model first to obtain its global id, then writes the five summary values as
   * model properties keyed by that id; the superclass call must come first because the property
   * call needs the id.
   */
  protected Integer storeInternal(java.sql.Connection sqlConn, java.sql.Timestamp buildStart,
                java.sql.Timestamp buildEnd, String buildDuration)
                throws SQLException, InvalidArgumentException, MiningObjectException, ODMException 
  {

    Integer globalModelId = super.storeInternal(sqlConn, buildStart, buildEnd, buildDuration);

    // fieldNames, fieldTypes, fieldDefaults and fieldValues are parallel arrays, so position i in
    // each describes the same property and all four must keep the same order and length.
    String[] fieldNames = new String[]{ AR_FIELD_NAME.NUMBER_OF_TXN, 
				        AR_FIELD_NAME.MAX_NUMBER_OF_ITEMS_PER_TXN,
				        AR_FIELD_NAME.AVG_NUMBER_OF_ITEMS_PER_TXN,
				        AR_FIELD_NAME.NUMBER_OF_ITEMS,
				        AR_FIELD_NAME.NUMBER_OF_RULES };

    int numFields       = fieldNames.length;
    String[] fieldTypes = new String[]{ DataType.intType.getEnum(),
				        DataType.intType.getEnum(),
				        DataType.floatType.getEnum(),
				        DataType.intType.getEnum(),
				        DataType.intType.getEnum() };

    String[] fieldDefaults = new String[]{ null, null, null, null, null };
    // Every value is passed as a Double, including the int counts, while fieldTypes still declares
    // them as int or float.
    Object[] fieldValues = new Object[]{ new Double(this.m_numberOfTransactions), new Double(this.m_maxNumberOfItemsPerTransaction),
				        new Double(this.m_avgNumberOfItemsPerTransaction),
				        new Double(this.m_numberOfItems), new Double(this.m_numberOfRules) };

    Object[] args       = new Object[]{ globalModelId, fieldNames, fieldTypes, 
                                          fieldDefaults, fieldValues, new Integer( numFields )};
    MiningObject.execFunction( sqlConn, getModelProperty(), args );
    return globalModelId;
  }

  protected int m_numberOfTransactions;
  protected int m_maxNumberOfItemsPerTransaction;
  protected float m_avgNumberOfItemsPerTransaction;
  protected int m_numberOfItems;
  protected int m_numberOfRules;
  /**
   * Returned by getRuleTableName and getAntecedentTableName; nothing in this class assigns them.
   */
  protected String m_ruleTableName;
  protected String m_antecedentTableName;
  /**
   * Expected to hold Category objects, which getItems copies into an array.
   */
  protected Vector m_items;
  /**
   * Module name passed to every logging call in this class.
   */
  private static String m_module_id = "oracle.dmt.odm.model.AssociationRulesModel";

  /**
   * Property names under which storeInternal records the summary counts.
   */
  protected static interface AR_FIELD_NAME {
    public static final String NUMBER_OF_TXN                = "NUMBER_OF_TXN";
    public static final String MAX_NUMBER_OF_ITEMS_PER_TXN = "MAX_NUMBER_OF_ITEMS_PER_TXN";
    public static final String AVG_NUMBER_OF_ITEMS_PER_TXN = "AVG_NUMBER_OF_ITEMS_PER_TXN";
    public static final String NUMBER_OF_ITEMS             = "NUMBER_OF_ITEMS";
    public static final String NUMBER_OF_RULES             = "NUMBER_OF_RULES";
  }
}
