/*
 * Builds one cluster node of a clustering model's tree and loads its details from database tables
 * on demand. The owning model supplies the table names, the attribute lookup and the connection.
 * getClusterCentroid clones the model's connection and formats one of two centroid queries,
 * depending on whether both bin table names are set. Each returned row becomes a centroid entry,
 * and the finished centroid is cached. populateSplitPredicate follows the same two-query choice on
 * a caller-supplied connection and folds the rows into a SimplePredicate. Parent, child and level
 * links are wired from outside through the protected setters, and the model must be set before any
 * method that reads it.
 */
package oracle.dmt.odm.model;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Vector;

import oracle.dmt.odm.AttributeHistogram;
import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.Category;
import oracle.dmt.odm.ComparisonFunction;
import oracle.dmt.odm.Connection;
import oracle.dmt.odm.InvalidArgumentException;
import oracle.dmt.odm.MiningObject;
import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.data.MiningAttribute;
import oracle.dmt.odm.rule.Predicate;
import oracle.dmt.odm.rule.SimplePredicate;

/**
 * A node in the cluster hierarchy that carries its own id, record count, centroid and the
 * predicate that split it from its parent.
 */
public class Cluster extends MiningObject
{
  static final long serialVersionUID = -4285921218602279010L;

  /**
   * Owning model; it is not set by the constructor, so setModel must run before
   * getAttributeHistogram, getClusterCentroid or populateSplitPredicate, each of which reads it.
   */
  private ClusteringModel       m_clModel;
  private int                   m_id;           
  private int                   m_recordCount;  
  /**
   * Cached centroid: once non-null, getClusterCentroid returns it without querying again.
   */
  private ClusterCentroid       m_centroid;     
  private ClusterDistribution   m_distribution;
  private int                   m_level;        
  private Cluster               m_parent;       
  /**
   * Child clusters, appended by setChild in call order; it starts empty, so a leaf returns an
   * empty Vector rather than null.
   */
  private Vector                m_child = new Vector(); 
  /**
   * Set by setSplitPredicate or built by populateSplitPredicate; it stays null when the cluster
   * has no split rows.
   */
  private Predicate  	        m_splitPredicate; 

  protected Cluster(int          id, 
                    int          recordCount, 
                    ClusterCentroid    centroid,
                    ClusterDistribution distribution
                   )
  {
    super();
    this.m_id = id;
    this.m_recordCount = recordCount;
    this.m_centroid = centroid;
    this.m_distribution = distribution;
  }
  /**
   * Passes this cluster's id to the model, so the histogram covers only records of this cluster.
   */
  public AttributeHistogram getAttributeHistogram(Connection conn,
                                                  String attrName
                                                 )
                                          throws SQLException,
                                                 MiningObjectException,
                                                 InvalidArgumentException,
                                                 ODMException
  {
      return m_clModel.getAttributeHistogram(conn,m_id,attrName);
  }
  public int getId()
  {
    return m_id;
  }
  public int getRecordCount()
  {
    return m_recordCount;
  }
  /**
   * Used when bin tables are absent: lb, ub and c_dv all repeat the raw centroid value, so a
   * numeric value such as 2.0 gives lb == ub and prints as a single number.
   */
  protected static final String SQL_RESTORE_BINNED_DETAILS =
    "SELECT cc1.*, cc1.c_val lb, cc1.c_val ub, cc1.c_val c_dv " +
     " FROM  (SELECT c.id, c.record_count rc, c.tree_level, c.parent, " +
     " ce.attribute_name anc, ce.value c_val " +
     " FROM {0} c, " +    
     " TABLE(c.centroid) (+) ce " +
     " WHERE c.id = {1} ) cc1 " +    
     " ORDER BY cc1.id, cc1.anc";
  
  /**
   * The union tags categorical bins with type 0 and numeric bins with type 1 and their bounds. The
   * inner join on attribute name and bin id keeps only centroid entries that have a matching bin.
   */
  protected static final String SQL_RESTORE_DETAILS =
    "SELECT cc1.*, bb1.type, bb1.lb, bb1.ub, bb1.bname c_dv " +
    " FROM  (SELECT c.id, c.record_count rc, c.tree_level, c.parent, " +
    " ce.attribute_name anc, ce.value c_val " +
    " FROM {0} c, " +
    " TABLE(c.centroid) (+) ce " +
    " WHERE c.id = {3} ) cc1, " +
    " (SELECT column_name attribute_name, group_id bin_id, 0 type, " +
    " 0 lb, 0 ub, display_name bname " +
    " FROM {1} bc " +
    " UNION ALL " + 
    " SELECT column_name attribute_name, bin_id, 1 type, " +
    " lower_boundary lb, upper_boundary ub, column_name bname " +
    " FROM {2} bc " +
    " ) bb1 " +
    " WHERE cc1.anc   = bb1.attribute_name AND " +
    " cc1.c_val = bb1.bin_id " +
    " ORDER BY cc1.id, cc1.anc";
  
  public ClusterCentroid getClusterCentroid()
  {
    // Cached result short-circuits the database round trip.
    if (m_centroid != null)
    {
      return m_centroid;
    }
    // Without a model connection nothing can be loaded, so callers must handle a null centroid.
    if (m_clModel.m_dmsConn == null)
    {
      return null;
    }
    
    java.sql.Statement pstmt   = null;
    java.sql.ResultSet rset    = null;
    ODMConnection      dmsConn = null;
    
    try
    {
        // Works on a clone, so closing its database connection in the finally block leaves the
        // model's own connection open.
        dmsConn = m_clModel.m_dmsConn.cloneMe();
        java.sql.Connection conn = dmsConn.getDBConnection();

        String theSql     = null;
        // Both bin table names being non-null selects the join query that turns bin ids into
        // display names and numeric bounds.
        if (m_clModel.BinCategoricalTableName != null &&
            m_clModel.BinNumericTableName != null)
        {
          // Placeholders: {0} cluster table, {1} categorical bin table, {2} numeric bin table, {3}
          // cluster id. Using this form requires both bin table names to be set.
          theSql =
            MessageFormat.format(SQL_RESTORE_DETAILS, 
                                 new Object []
                                 {m_clModel.m_clusterTableName, 
                                  m_clModel.BinCategoricalTableName ,
                                  m_clModel.BinNumericTableName, 
                                  Integer.toString(m_id)}
                                );
        }
        else
        {
          theSql =
            MessageFormat.format(SQL_RESTORE_BINNED_DETAILS, 
                                 new Object []
                                 {m_clModel.m_clusterTableName, 
                                  Integer.toString(m_id)}
                                );
        }
        pstmt = conn.createStatement();
        rset  = pstmt.executeQuery(theSql);
        Vector vEntries = new Vector();
        // Each row is one centroid attribute; the rows arrive ordered by attribute name.
        while (rset.next())
        {
          MiningAttribute ma =
            null;
          String attrName    = rset.getString("anc");
          String attrCluster = rset.getString("c_val");
          float  lb          = rset.getFloat("lb");
          float  ub          = rset.getFloat("ub");
          String attrDV      = rset.getString("c_dv");

          String resultStr   = null;
          
          // The attribute's declared type, not the row, decides how the display text is formed.
          ma = m_clModel.getAttribute(attrName);
          int type = ma.getAttributeType().getID();
          if (type == AttributeType.categorical.getID())
          {
            resultStr = attrDV;
          }
          else if (type == AttributeType.numerical.getID())
          {
            // Equal bounds print as one value, for example lb = ub = 2.0 gives "2.0", while lb =
            // 1.5, ub = 3.0 gives "1.5-3.0".
            if (lb == ub)
            {
              resultStr = new Float(lb).toString();
            }
            else
            {
              resultStr = new StringBuffer().
                            append(new Float(lb).toString()).
                            append("-").
                            append(new Float(ub).toString()).
                            toString();
            }
          }
          else
          {
            // Attributes that are neither categorical nor numerical get a single-space display
            // string.
            resultStr = " ";
          }
          // Pairs the display text with the raw bin or value string, typed by the attribute's data
          // type.
          Category category = new Category(resultStr,attrCluster,ma.getDataType()); 
          vEntries.addElement(new ClusterCentroidEntry(ma,category));
       }
      ClusterCentroid tempCentroid = new ClusterCentroid();
      tempCentroid.setEntries(vEntries);
      // The cache is assigned only after every row has been read, so a partial result is never
      // kept.
      m_centroid = tempCentroid;
    }
    catch (Exception e) 
    {
        // Any failure, including an attribute missing from the model, leaves the cache null, so
        // the method returns null and a later call queries again.
        m_centroid = null;
    }
    finally 
    {
        try {
          if (rset != null)
            rset.close();
        } catch (Exception ignore) {}
        try {
          if (pstmt != null)
            pstmt.close();
        } catch (Exception ignore) {}
        try
        {
          // Closes the cloned connection's database connection; a failure here is printed, not
          // thrown.
          dmsConn.getDBConnection().close();
        } catch (Exception ignore)
          {
            System.out.println(ignore);
          }
    }
    return m_centroid;
  }
  public Category getClusterCentroidValue(MiningAttribute ma)
                                 throws InvalidArgumentException
  {
    // Reads only the cached centroid and does not trigger loading, so it returns null until
    // getClusterCentroid has succeeded.
    return (m_centroid != null) ? m_centroid.getEntryValue(ma) : null;
  }
  public Cluster getParent()
  {
    return m_parent;
  }
  public Vector getChildren()
  {
    return m_child;
  }
  public int getLevel()
  {
    return m_level;
  }
  /**
   * Appends without checking for duplicates; the same child added twice appears twice.
   */
  protected void setChild(Cluster child)
  {
    m_child.addElement(child);
  }
  protected void setParent(Cluster parent)
  {
    m_parent = parent;
  }
  /**
   * Depth in the tree as assigned by the code that builds it; nothing here derives it from the
   * parent.
   */
  protected void setLevel(int level)
  {
    m_level = level;
  }
  public Predicate getSplitPredicate() { 
    return m_splitPredicate;
  }
  protected void setSplitPredicate(Predicate splitPredicate){
      m_splitPredicate = splitPredicate;
  }
  protected void setModel(ClusteringModel clModel) 
  {
      m_clModel = clModel;
  }
  /**
   * Builds the split predicate from rows of the cluster's split_predicate collection. Rows are
   * ordered by attribute and comparison function, so consecutive values with the same attribute
   * and function accumulate into one predicate.
   */
  protected void populateSplitPredicate(Connection conn) throws
                                                         SQLException, ODMException 
  {
      java.sql.CallableStatement pstmt = null;
      java.sql.ResultSet rset          = null;
      try {
          // The caller owns this connection; only the statement and result set are closed here.
          java.sql.Connection dbConn = conn.getDBConnection();
          String theSql     = null;
          if (m_clModel.BinCategoricalTableName != null && 
              m_clModel.BinNumericTableName != null)
          {
              theSql =
              MessageFormat.format(SQL_RESTORE_SPLIT_PREDICATE,
                                   new Object []
                                   {m_clModel.m_clusterTableName,
                                    m_clModel.BinCategoricalTableName,
                                    m_clModel.BinNumericTableName, 
                                    Integer.toString(m_id)}
                                  );
          }
          else
          {
              theSql =
              MessageFormat.format(SQL_RESTORE_SPLIT_PREDICATE_BINNED,
                                   new Object []
                                   {m_clModel.m_clusterTableName,
                                    Integer.toString(m_id)}
                                  );
          }
          // The SQL has no bind parameters because the table names and id are already formatted
          // into it.
          pstmt =  dbConn.prepareCall(theSql);
          pstmt.execute();
          rset = pstmt.getResultSet();
          while (rset.next()) {
              String attrName    = rset.getString("san");
              int    compareFunc = rset.getInt("scf");
              int    splitValue  = rset.getInt("sval");
              String splitValStr = rset.getString("sdv");
              // Outer-join rows for a cluster with no split predicate carry a null attribute and
              // are skipped, which leaves the predicate null.
              if (attrName != null) {
                  ComparisonFunction compFuncEnum =
                    ComparisonFunction.getInstance(compareFunc);
                  MiningAttribute ma;
                  ma    = m_clModel.getAttribute(attrName);
                  // different value of the same type can be added as the value of
                  // the predicate.
                  Category category = new Category(splitValStr,new Integer(splitValue).toString(),ma.getDataType()); 
                  // get the current predicate, if any.
                  SimplePredicate predicate = (SimplePredicate)this.getSplitPredicate();
                  // A change of attribute or comparison function starts a new predicate that
                  // replaces the stored one, so only the last group of rows survives as the split
                  // predicate.
                  if (predicate == null || 
                      false == compFuncEnum.isEqual(predicate.getCompareFunction()) ||
                      false == attrName.equals(predicate.getItem().getName())) {
                      predicate = new SimplePredicate();
                      this.setSplitPredicate(predicate);
                      predicate.setCompareFunction(compFuncEnum);
                      predicate.setItem(ma);
                  }
                  predicate.addValue(category);
              }
          }
      }
      finally {
          try {
              if (rset != null)  rset.close();
          } catch (Exception ignore) {}
          try {
              if (pstmt != null) pstmt.close();
          } catch (Exception ignore) {}
      }
  }
  /**
   * Without bin tables, the raw split value doubles as its display string sdv.
   */
  private static final String SQL_RESTORE_SPLIT_PREDICATE_BINNED =
    " SELECT cc1.id, cc1.san, cc1.scf, cc1.sval, cc1.sval sdv " +
    " FROM  (SELECT c.id, s.attribute_name san, s.comparison_function scf, " +
    " v.value sval " +
    " FROM {0} c, " +
    " TABLE(c.split_predicate) (+) s, " +
    " TABLE(s.value) (+) v" +
    " WHERE c.id = {1} ) cc1 " +
    " ORDER BY cc1.id, cc1.san, cc1.scf, cc1.sval ";

  /**
   * Ordering by attribute, comparison function and then display name keeps each predicate's values
   * adjacent, which the grouping in populateSplitPredicate depends on.
   */
  private final static String SQL_RESTORE_SPLIT_PREDICATE =
    " SELECT cc1.id, cc1.san, cc1.scf, cc1.sval, bb1.bname sdv " +
    " FROM  (SELECT c.id, s.attribute_name san, s.comparison_function scf," +
    " v.value sval " +
    " FROM {0} c, " +
    " TABLE(c.split_predicate) (+) s, " +
    " TABLE(s.value) (+) v" +
    " WHERE c.id = {3} ) cc1, " +
    " (SELECT column_name attribute_name, group_id bin_id, 0 type, " +
    " 0 lb, 0 ub, display_name bname " +
    " FROM {1} " +
    " UNION ALL " + 
    " SELECT column_name attribute_name, bin_id, 1 type, " +
    " lower_boundary lb, upper_boundary ub, display_name bname " +
    " FROM {2} ) bb1 " +
    " WHERE cc1.san   = bb1.attribute_name  AND " +
    " cc1.sval  = bb1.bin_id " +
    " ORDER BY cc1.id, cc1.san, cc1.scf, bb1.bname";
}
