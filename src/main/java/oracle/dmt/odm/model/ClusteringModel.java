/*
 * Gives the client side of a hierarchical clustering model whose clusters, rules and histograms
 * are stored in database tables named by this model's fields. getClusters first builds the
 * attribute-name map from the logical data specification. It then calls restoreClustersFromSchema,
 * which reads one row per cluster, links children to parents, and attaches split predicates that
 * getPredicates collects and populateSplitPredicates turns into SimplePredicate objects. The
 * attribute map m_htMA and the cached cluster vector m_clusters are shared state: getLeaves() with
 * no connection only sees clusters from an earlier getClusters call, and split predicate building
 * needs the map first. Histogram and split predicate reads choose a SQL pattern by whether both
 * bin table names are set, and fill its table placeholders with MessageFormat.
 */
package oracle.dmt.odm.model;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.odm.AttributeHistogram;
import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.Category;
import oracle.dmt.odm.ComparisonFunction;
import oracle.dmt.odm.Connection;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.InvalidArgumentException;
import oracle.dmt.odm.LocatableObject;
import oracle.dmt.odm.LocationAccessData;
import oracle.dmt.odm.MiningObject;
import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.data.LogicalDataSpecification;
import oracle.dmt.odm.data.MiningAttribute;
import oracle.dmt.odm.data.PhysicalDataSpecification;
import oracle.dmt.odm.internal.model.ODMClusteringModel;
import oracle.dmt.odm.internal.rule.ClusteringMiningRuleCursor;
import oracle.dmt.odm.result.MiningApplyOutput;
import oracle.dmt.odm.result.RecordInstance;
import oracle.dmt.odm.rule.MiningRuleSet;
import oracle.dmt.odm.rule.SimplePredicate;
import oracle.dmt.odm.settings.function.MiningFunctionSettings;

/**
 * Abstract, so concrete instances come from restore, which returns whatever
 * ODMClusteringModel.restore builds, or from restorePastVersion, which accepts any restored object
 * that is a ClusteringModel.
 */
public abstract class ClusteringModel extends MiningModel {

    /**
     * Module name passed to the logger when restorePastVersion reports a wrong object type.
     */
    private static String m_module_id = "oracle.dmt.odm.model.ClusteringModel";

    /**
     * Kept fixed so that serialized instances stay readable while the class shape is unchanged.
     */
    static final long serialVersionUID = 5775051094084024997L;

    /**
     * Only subclasses construct instances, and every counter and table name stays at its Java
     * default until a subclass or a restore fills it.
     */
    protected ClusteringModel()
    {
            // empty constructor
    }


    /**
     * This getter and the other counter getters read plain fields with no database access;
     * storeInternal writes the same five values to the database as named properties.
     */
    public int getNumberOfClusters() {
        return m_numberOfClusters;
    }


    public int getRootID() {
        return m_root;
    }

    public int getInputDataRecordCount() {
        return m_inputDataRecordCount;
    }

    public int getNumberOfLevels() {
        return m_numberOfLevels;
    }

    /**
     * Hits the database on every call: the attribute map is rebuilt first because
     * populateSplitPredicates looks each split attribute up by name, and then the whole cluster
     * tree is restored and cached in m_clusters for the connection-free getLeaves.
     */
    public Vector getClusters(Connection dmsConn)
        throws SQLException, InvalidArgumentException, ODMException {
            MiningFunctionSettings mfs = 
                getMiningFunctionSettings();
            buildMiningAttributesMap(mfs.getLogicalDataSpecification());
            Hashtable clusters = 
                restoreClustersFromSchema(dmsConn);
            // Clearing in place, rather than only replacing the reference, empties any Vector a
            // caller got from an earlier call, since that caller holds the same object.
            if (m_clusters != null)
                    m_clusters.clear();

            // Element order follows Hashtable iteration over cluster ids, not id order, so callers
            // must not rely on a cluster's position.
            m_clusters = new Vector(clusters.values());

            return m_clusters;
     }

    /**
     * Empties the map but keeps the reference. After this, getAttribute returns null for every
     * name, while the m_htMA == null checks in getClusterRules still see a map and do not rebuild
     * it.
     */
    private void cleanAttrMap() {
            if (m_htMA != null) 
                    m_htMA.clear();
            
    }

    public int getNumberOfLeaves() {
        return m_numberOfLeaves;
    }


    /**
     * Formats the shallow rules query with the rules table as {0} and the cluster table as {1},
     * gives it to a new ClusteringMiningRuleCursor that runs it, and returns that cursor as the
     * rule set. Unlike getClusters, the attribute map is built only when it does not exist yet.
     */
    public MiningRuleSet getClusterRules(Connection dmsConn)
            throws InvalidArgumentException, SQLException, ODMException {
        if(dmsConn==null)
            throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});

        String retrieve =
            MessageFormat.format(SQL_GET_ALL_RULES_SHALLOW,
                    new String[] {m_rulesTableName, m_clusterTableName});

        MiningFunctionSettings mfs = 
            getMiningFunctionSettings();
        ClusteringMiningRuleCursor cmrc =
            new ClusteringMiningRuleCursor();
        if (m_htMA == null) {
                        buildMiningAttributesMap(mfs.getLogicalDataSpecification());
                }
                cmrc.setModel(this);
        // The cursor receives the logical data specification and the model's input record count
        // along with the query text, so both must be set before this call.
        cmrc.getClusteringRules(dmsConn, retrieve, 
                    mfs.getLogicalDataSpecification(), m_inputDataRecordCount);
        return cmrc;
    }

    /**
     * Runs the same shallow query as the one-argument form, so any effect of the rank comes only
     * from the value set on the cursor before reading.
     */
    public MiningRuleSet getClusterRules(Connection dmsConn, int rank)
        throws InvalidArgumentException, SQLException, ODMException {
            if(dmsConn==null)
            throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});

            String retrieve =
            MessageFormat.format(SQL_GET_ALL_RULES_SHALLOW,
                    new String[] {m_rulesTableName, m_clusterTableName});

            MiningFunctionSettings mfs = 
            getMiningFunctionSettings();
            ClusteringMiningRuleCursor cmrc =
            new ClusteringMiningRuleCursor();
            if (m_htMA == null) {
                    buildMiningAttributesMap(mfs.getLogicalDataSpecification());
                }
                cmrc.setModel(this);
                // The rank limits each rule's antecedent to the attributes ranked at or below it.
                cmrc.setRank(new Integer(rank));
                cmrc.getClusteringRules(dmsConn, retrieve, 
                        mfs.getLogicalDataSpecification(), m_inputDataRecordCount);
                return cmrc;


    }

    /**
     * Builds the query text exactly as the other overloads do. The rank and the AR filter flag are
     * both boxed onto the cursor before getClusteringRules runs, so they take effect only inside
     * the cursor.
     */
    public MiningRuleSet getClusterRules(Connection dmsConn, int rank, boolean arFilter)
        throws InvalidArgumentException, SQLException, ODMException {
            if(dmsConn==null)
            throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});

            String retrieve =
            MessageFormat.format(SQL_GET_ALL_RULES_SHALLOW,
                    new String[] {m_rulesTableName, m_clusterTableName});

            MiningFunctionSettings mfs = 
            getMiningFunctionSettings();
            ClusteringMiningRuleCursor cmrc =
            new ClusteringMiningRuleCursor();
            if (m_htMA == null) {
                    buildMiningAttributesMap(mfs.getLogicalDataSpecification());
                }
                cmrc.setModel(this);
                cmrc.setRank(new Integer(rank));
                cmrc.setARFilter(new Boolean(arFilter));
                cmrc.getClusteringRules(dmsConn, retrieve, 
                        mfs.getLogicalDataSpecification(), m_inputDataRecordCount);
                return cmrc;

    }

    /**
     * Stores the base model first to get its global model id. It then writes the five clustering
     * counters as named properties of that id with a single execFunction call on the procedure
     * named by getModelProperty, and returns the same id to the caller.
     */
    protected Integer storeInternal(java.sql.Connection dmsConn, Timestamp buildStart,
            Timestamp buildEnd, String buildDuration)
            throws SQLException, InvalidArgumentException, MiningObjectException, ODMException {

        Integer globalModelId =
            super.storeInternal(dmsConn, buildStart, buildEnd, buildDuration);

        /* Put local object values into a form that can be used in SettingValues. */
        String fieldNames[] = {
                        CL_FIELD_NAME.NUMBER_OF_CLUSTERS,
                        CL_FIELD_NAME.NUMBER_OF_LEAVES, CL_FIELD_NAME.ROOT,
                        CL_FIELD_NAME.NUMBER_OF_LEVELS,
                        CL_FIELD_NAME.INPUT_DATA_RECORD_COUNT};

        // The names, types, defaults and values arrays are parallel: index i of each describes one
        // property, so adding a property means extending all four, and the count sent follows the
        // names array.
        int numFields = fieldNames.length;

        String fieldTypes[] = {DataType.intType.getEnum(),
                        DataType.intType.getEnum(), DataType.intType.getEnum(),
                        DataType.intType.getEnum(),
                        DataType.intType.getEnum()};
        String fieldDefaults[] = {null, null, null, null, null};
        // Values are boxed as Double although their declared type is intType; for example, 12
        // clusters is sent as 12.0.
        Object fieldValues[] =
        {new Double(m_numberOfClusters), new Double(m_numberOfLeaves),
                        new Double(m_root), new Double(m_numberOfLevels),
                        new Double(m_inputDataRecordCount)};

        // Positional order for the procedure: model id, names, types, defaults, values, then the
        // property count.
        Object inParams[] =
        {globalModelId, fieldNames, fieldTypes, fieldDefaults, fieldValues,
                        new Integer(numFields)};

        execFunction(dmsConn, getModelProperty(), inParams);

        return globalModelId;
    }


    /**
     * Rejects a null connection or name, then runs convertObjectName64 on the name. Its return
     * value is not kept, so restore passes the caller's original string on.
     */
    private static void checkParameters(Connection dmsConn,
        String modelName)
        throws InvalidArgumentException, ODMException {
            if(dmsConn==null)
                throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});
                if(modelName == null)
                    throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"modelName"});
                    // create a new object name from supplied name

                    MiningObject.getStringCheck().convertObjectName64(modelName, "modelName"); 
    }

    /**
     * Validates the arguments, then delegates the whole rebuild to ODMClusteringModel.restore on
     * the underlying JDBC connection.
     */
    public static ClusteringModel restore(Connection dmsConn,
        String modelName)
            throws SQLException, InvalidArgumentException, ODMException {
                checkParameters(dmsConn, modelName);
                        
                return ODMClusteringModel.restore(dmsConn.getDBConnection(), modelName);
    }


    /**
     * Takes a different path from restore: the name is checked with checkChar64, the object is
     * rebuilt by the generic LocatableObject restore from the model table, and a matching model is
     * corrected as an imported model before it is returned. Any other object kind is logged with
     * the connection's locale and then thrown.
     */
    public static ClusteringModel restorePastVersion(Connection dmsConn,
        String modelName)
        throws SQLException, MiningObjectException, InvalidArgumentException, ODMException {

        ClusteringModel clst;

        if(dmsConn==null)
            throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});
        if(modelName == null)
            throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"modelName"});

        MiningObject.getStringCheck().checkChar64(modelName, "modelName");  

        // call restore for LocatableObject in order to reconstruct model and
        // all contained objects
        LocatableObject mo = LocatableObject.restoreInternal(dmsConn, MiningModel.tableName, modelName);

        // check type of restored object
        if (mo instanceof ClusteringModel) {
            clst = (ClusteringModel) mo;
            MiningModel.correctImportedModel(dmsConn.getDBConnection(), clst, modelName);
            return clst;
        }
        // ERROR - unspported oject type restored
        Object params[] = { modelName, "ClusteringModel"};
        MiningObjectException moe = 
                new MiningObjectException(Integer.parseInt("41009"), params); 

        MiningObject.logODMException(dmsConn.getDBConnection(), m_module_id, ".restore()",
                "41009", moe, dmsConn.getLocale());
        throw moe;

    }

    /**
     * Returns per-bin counts of one attribute inside one cluster, as parallel label and population
     * vectors wrapped in an AttributeHistogram. The statement and result set are closed in finally
     * whatever happens, and close errors are swallowed so they cannot replace an exception already
     * in flight.
     */
    public AttributeHistogram getAttributeHistogram(Connection dmsConn,
        int clusterID, String attrName)
        throws SQLException, InvalidArgumentException, ODMException {
        Vector binLabels = new Vector();
        Vector binPopulations = new Vector();
        CallableStatement stmt = null;
        ResultSet rset = null;
        String sbin = null;
        float  hcnt  = 0f;
        float  hl    = 0f;
        float  hu    = 0f;
        String hdv   = null;
        int    bt    = 0;


        try {
            if(dmsConn==null)
                throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});
                // Cluster ids start at 1 here: an id of 0 or below is rejected before any query
                // runs.
                if(clusterID<1)
                    throw new InvalidArgumentException(Integer.parseInt("41002"),
                    new String[]{"clusterID", " >= 1 "});
                    if (attrName == null)
                        throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"attrName"});
                        // The name is checked before use, and the query gets it as bind parameter
                        // 2, not as spliced text.
                        MiningObject.getStringCheck().checkSchemaObjectName(attrName, "attrName");
                        java.sql.Connection conn = dmsConn.getDBConnection();
                        String sql = null; // the SQL query also dependent on the attribute type
                        MiningAttribute ma = null;
                        // Without both bin tables, the label depends on the attribute type from
                        // the logical data specification. With bin tables, it depends on the type
                        // column of the matching bin row.
                        if (BinCategoricalTableName == null || BinNumericTableName == null)
                        {
                            // definition of SQL query for model without bin tables
                            sql = SQL_RESTORE_ATTRIBUTE_HISTOGRAM_BINNED;
                            // Only the cluster table fills {0}; the two question marks are left
                            // untouched by MessageFormat and are bound next to the cluster id and
                            // attribute name.
                            sql = MessageFormat.format(sql, new String[] {m_clusterTableName});
                            stmt = conn.prepareCall(sql);
                            stmt.setInt(1, clusterID);
                            stmt.setString(2, attrName);
                            stmt.execute();
                            rset = stmt.getResultSet();
                            // only the attribute type needed in this case
                            // buildMiningAttributesMap is costly for big model
                            buildMiningAttributesMap(getMiningFunctionSettings().getLogicalDataSpecification());
                            ma = getAttribute(attrName);
                            // This query has no type column, so the attribute type comes from the
                            // logical data specification and is looked up once for all rows.
                            int attrType = ma.getAttributeType().getID();

                            while (rset.next()) {
                                    rset.getInt(HISTOGRAM_ENTRY_VALUE);
                                    hdv = rset.getString(HENTRY_DISPLAY_NAME);
                                    hcnt = rset.getFloat(HISTOGRAM_ENTRY_COUNT);
                                    hl = rset.getFloat(LOWER_BOUNDARY);
                                    hu = rset.getFloat(UPPER_BOUNDARY);
                                    // In this query the lb, ub and h_dv columns all carry the raw
                                    // entry value, so entry 3 is labelled "3" for a categorical
                                    // attribute and "3.0 : 3.0" for a numerical one.
                                    if (attrType == AttributeType.categorical.getID())
                                    {
                                        sbin = hdv;
                                    }
                                    else if (attrType == AttributeType.numerical.getID())
                                    {
                                        sbin = (new Float(hl)).toString() + " : " + (new Float(hu)).toString();
                                    }
                                    else {

                                        // An attribute that is neither categorical nor numerical
                                        // gets a null label, but its count is still added, so both
                                        // vectors keep the same length.
                                        sbin = null;// unknown attribute type
                                    }
                            // The label and the count are appended together, so index i of each
                            // vector describes the same bin, in the h_val order of the query.
                            binLabels.addElement(sbin);
                            binPopulations.addElement(new Float(hcnt));
                            }
                            }
                        else {
                            // definition of SQL query for model with bin tables
                            sql = SQL_RESTORE_ATTRIBUTE_HISTOGRAM;
                            // The cluster table, the categorical bin table and the numeric bin
                            // table fill {0}, {1} and {2} in that order.
                            sql =
                            MessageFormat
                                    .format(sql, new String[] {
                                        m_clusterTableName, BinCategoricalTableName, BinNumericTableName });
                            stmt = conn.prepareCall(sql);
                            stmt.setInt(1, clusterID);
                            stmt.setString(2, attrName);

                            stmt.execute();
                            rset = stmt.getResultSet();
                            // only the attribute type needed in this case
                            // buildMiningAttributesMap is costly for big model
                            buildMiningAttributesMap(getMiningFunctionSettings().getLogicalDataSpecification());
                            // Here the attribute is fetched only for the histogram object; each
                            // row's label is chosen by its own bin type.
                            ma = getAttribute(attrName);
                            while (rset.next()) {

                                    rset.getInt(HISTOGRAM_ENTRY_VALUE);
                                    hdv = rset.getString(HENTRY_DISPLAY_NAME);
                                    hcnt = rset.getFloat(HISTOGRAM_ENTRY_COUNT);
                                    hl = rset.getFloat(LOWER_BOUNDARY);
                                    hu = rset.getFloat(UPPER_BOUNDARY);
                                    // The UNION ALL in the query tags rows from the categorical
                                    // bin table with type 0 and rows from the numeric bin table
                                    // with type 1. For example, a numeric bin with bounds 10 and
                                    // 20 is labelled "10.0 : 20.0", and rows come in bin_id order.
                                    bt = rset.getInt(TYPE);
                                    if (bt == 0) { //categorical bin
                                        sbin = hdv;
                                    }
                                    else if (bt == 1) //  numerical bins
                                    {
                                        sbin = (new Float(hl)).toString() + " : "
                                        + (new Float(hu)).toString();
                                    }
                                    else {
                                        sbin = null;// unknown attribute type
                                    }
                            binLabels.addElement(sbin);
                            binPopulations.addElement(new Float(hcnt));
                            }


                        }
                        AttributeHistogram ah = new AttributeHistogram(ma, binLabels, binPopulations);


                        // if all OK
                        return ah;


        }

        finally {

            // Each close sits in its own try, so a failure closing the result set still lets the
            // statement be closed.
            try {
                if (rset != null) rset.close();
            }
            catch (Exception ex) {
                // exceptions caused by closing ResultSet are ignored
            }

            try {
                if (stmt != null) stmt.close();
            }
            catch (Exception ex) {
                // exceptions caused by closing Statement are ignored
            }

        }
    }

    /**
     * Restores the full tree through getClusters, which also refreshes the m_clusters cache, and
     * keeps clusters whose children vector is empty. A tree that holds only a root with no
     * children yields that root as its one leaf.
     */
    public Vector getLeaves(Connection dmsConn)

        throws SQLException, InvalidArgumentException, ODMException {
            if(dmsConn==null)
                throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});

                // this restore all clusters - this is expensive operation
                Vector clusters = getClusters(dmsConn);

                Vector leaves = new Vector();

                if (clusters != null) {

                        for (int i = 0; i < clusters.size(); i++) {
                                Cluster cl = (Cluster) clusters.elementAt(i);
                                //save leaves
                                if (cl.getChildren().size() == 0)
                                leaves.addElement(cl);
                        }

                        return leaves;
                }
                else
                return null;

    }

    /**
     * Reads only the clusters cached by the last getClusters call, with no database access. It
     * returns null when nothing has been restored yet, and it sees whatever an in-place clear has
     * left in that vector.
     */
    public Vector getLeaves()
        throws SQLException, InvalidArgumentException, ODMException {

            Vector leaves = new Vector();

            if (m_clusters != null) {

                    for (int i = 0; i < m_clusters.size(); i++) {
                            Cluster cl = (Cluster) m_clusters.elementAt(i);
                            // save leaves clusters
                            if (cl.getChildren().size() == 0)
                            leaves.addElement(cl);
                    }

                    return leaves;
            }
            else
            return null;

    }

    /**
     * Copies leaf ids in the order of the leaves vector. A null or empty leaves result raises
     * MiningObjectException with code 42200 instead of returning an empty array.
     */
    public int[] getLeafClusterIDs(Connection dmsConn)
        throws SQLException, MiningObjectException, InvalidArgumentException, ODMException {

            int[] ids = null;
            Vector leaves = getLeaves(dmsConn);
            if (leaves == null || leaves.size() == 0)
            throw new MiningObjectException( Integer.parseInt("42200"), new String[]{new String ("ClusteringModel")});
            ids = new int[leaves.size()];

            for (int i = 0; i < leaves.size(); i++) {
                    Cluster cl = (Cluster) leaves.elementAt(i);
                    ids[i] = cl.getId();
            }
            return ids;

    }

    /**
     * Connection-free variant: it throws the same exception when getClusters has never run,
     * because getLeaves() then returns null.
     */
    public int[] getLeafClusterIDs()
    throws SQLException, MiningObjectException, InvalidArgumentException, ODMException {

            int[] ids = null;
            Vector leaves = getLeaves();
            if (leaves == null || leaves.size() == 0)
            throw new MiningObjectException( Integer.parseInt("42200"), new String[]{new String ("ClusteringModel")});
            ids = new int[leaves.size()];

            for (int i = 0; i < leaves.size(); i++) {
                    Cluster cl = (Cluster) leaves.elementAt(i);
                    ids[i] = cl.getId();
            }
            return ids;

    }

    /**
     * Looks a cluster up by its id key, and returns null for a null table or an id with no entry;
     * findCluster does the same lookup.
     */
    private Cluster  findParent(int id,Hashtable clusters) {

               if (clusters != null)
                      return (Cluster) clusters.get(new Integer(id));
               
               return null;

    }

    /**
     * Returns null both before the map is built and for a name that is not in the logical data
     * specification.
     */
    protected MiningAttribute getAttribute(String attrName)
    {
        if (m_htMA == null)
            return null;
        else
            return (MiningAttribute) m_htMA.get(attrName);

    }

    // Insure the MiningAttribute map is always updated
    private void buildMiningAttributesMap(LogicalDataSpecification ld)
    {
        // Each call builds a new Hashtable and replaces the old one, so a map obtained earlier
        // from getMiningAttributesMap keeps the old contents. A null attribute array leaves the
        // previous map in place, and a duplicate name keeps the last attribute with that name.
        MiningAttribute[] ma_list = ld.getMiningAttributes();
        if (ma_list == null) return;

        m_htMA = new Hashtable(ma_list.length);
        for (int i = 0; i < ma_list.length; i++) {
            String key = ma_list[i].getName();
            m_htMA.put(key, ma_list[i]);
        }

    }

    /**
     * Returns the live map field itself, which stays null until the first build.
     */
    public Hashtable getMiningAttributesMap() {
        return m_htMA;
    }

    /**
     * Same lookup as findParent; restoreClustersFromSchema uses it for the child side of each
     * link.
     */
    private Cluster findCluster(int nid, Hashtable list_clusters) {
        if (list_clusters != null)
        {
            return (Cluster) list_clusters.get(new Integer(nid));
        }
        else
        {
            return null;
        }
    }

    /**
     * Table-to-table scoring is fully delegated to MiningModel.applyInternal with the arguments
     * unchanged.
     */
    public static void apply(Connection dmsConn,
        LocationAccessData inputTable,
        PhysicalDataSpecification modelKeys,
        String modelName, MiningApplyOutput keys,
        LocationAccessData outputTable, String outputTableIfExists)
        throws InvalidArgumentException, SQLException, ODMException
    {
                MiningModel.applyInternal(dmsConn, inputTable, modelKeys,
                        modelName, keys, outputTable, outputTableIfExists);

    }
    /**
     * Procedure call with six bind placeholders, handed to applyInternal for single-record scoring
     * by both record apply methods.
     */
    private static final String CL_RECORD_APPLY_QRY = 
        "{ call ODM_NAIVE_BAYES_APPLY.APPLY_RECORD( ?,?,?,?,?,? ) }";

    /**
     * Delegates single-record scoring with this class's procedure call and a trailing 0 argument.
     */
    public static RecordInstance apply(Connection dmsConn, RecordInstance inputRecord, String modelName)
            throws InvalidArgumentException, SQLException, ODMException {
        return MiningModel.applyInternal(dmsConn, inputRecord,
                                         modelName, CL_RECORD_APPLY_QRY, 0);
    }

    /**
     * Same as the previous overload but also passes the caller's output keys through.
     */
    public static RecordInstance apply(Connection dmsConn, RecordInstance inputRecord, String modelName,
                                       MiningApplyOutput keys)
        throws InvalidArgumentException, SQLException, ODMException {
            return MiningModel.applyInternal(dmsConn, inputRecord,
                            modelName, keys, CL_RECORD_APPLY_QRY, 0);
    }


    /**
     * Property names under which storeInternal writes the counters, in the order of its names
     * array.
     */
    protected interface CL_FIELD_NAME
    {
        public static final String NUMBER_OF_CLUSTERS =
                        "NUMBER_OF_CLUSTERS";
        public static final String NUMBER_OF_LEAVES = "NUMBER_OF_LEAVES";
        public static final String ROOT = "ROOT";
        public static final String NUMBER_OF_LEVELS = "NUMBER_OF_LEVELS";
        public static final String INPUT_DATA_RECORD_COUNT =
                        "INPUT_DATA_RECORD_COUNT";
    }

    // query patterns used
    //     no binning
    private static final String SQL_GET_N_RULES =
            "SELECT rr1.*, cl.record_count rec_count from "
            + "(SELECT rr.*, bb.type, bb.lb, bb.ub, bb.bname "
                    + " FROM (SELECT * "
                                + " FROM(SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, v.value, "
                                        + " r.record_count rule_support, a.record_count antecedent_support, "
                                        + " a.attribute_relevance, " 
                                        + " DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                                        + " ORDER BY a.attribute_relevance DESC) drank "
                                       + " FROM {0} r, "
                                              + " TABLE(r.antecedent) (+) a, "
                                              + " TABLE(a.entries) (+) p, "
                                              + " TABLE(p.value) (+) v "
                                 + " ) "
                                 + " WHERE drank <= {1} " 
                         + " ) rr, "
                           + " (SELECT column_name attribute_name, group_id bin_id, 0 type, "
                                      + " display_name bname, 0 lb, 0 ub "
                                + " FROM {2} bc "
                             + " UNION ALL "
                              + " SELECT column_name attribute_name, bin_id, 1 type, "
                                      + " column_name bname, lower_boundary lb, upper_boundary ub "
                                + " FROM {3} bc "
                           + " ) bb "
                    + " WHERE rr.attribute_name = bb.attribute_name AND "
                              + " rr.value = bb.bin_id "
                 + " ) rr1, "
            + "  {4} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";

        /**
         * Unnests each rule's antecedent, entries and values with outer joins, and ranks
         * attributes within a cluster by relevance with DENSE_RANK, where ties share a rank, so
         * rank 1 can cover several attributes. Each value is then joined by attribute and bin id
         * to a row from the categorical bins {1} or the numeric bins {2}, and the cluster record
         * count comes from {3}. The inner join to bins drops rows whose value is null or has no
         * bin.
         */
        private static final String SQL_GET_ALL_RULES =
                        "SELECT rr1.*, cl.record_count rec_count from "
                                        + "(SELECT rr.*, bb.lb, bb.ub, bb.bname, bb.type "
                                        + " FROM (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, "
                                            + " v.value, r.record_count rule_support, a.record_count antecedent_support ," 
                                            + " DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                                            + " ORDER BY a.attribute_relevance DESC) drank "
                                       + " FROM {0} r, "
                                              + " TABLE(r.antecedent) (+) a, "
                                              + " TABLE(a.entries) (+) p, "
                                              + " TABLE(p.value) (+) v "
                                 + " ) rr, "
                           + " (SELECT column_name attribute_name, group_id bin_id, 0 type, "
                                      + " display_name bname, 0 lb, 0 ub "
                                + " FROM {1} bc "
                             + " UNION ALL "
                              + " SELECT column_name attribute_name, bin_id, 1 type, "
                                      + " column_name bname, lower_boundary lb, upper_boundary ub "
                                + " FROM {2} bc "
                           + " ) bb "
                    + " WHERE rr.attribute_name = bb.attribute_name AND "
                              + " rr.value = bb.bin_id "
                 + " ) rr1, "
            + "  {3} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";

        /**
         * Split predicate pattern used by getPredicates when both bin tables are named, with {0}
         * the cluster table and {1}, {2} the categorical and numeric bin tables. Display names
         * come from display_name on both sides, and ordering by id, attribute and function gives
         * the grouping that populateSplitPredicates relies on.
         */
        private static final String SQL_RESTORE_SPLIT_PREDICATE =" SELECT cc1.id, cc1.san, cc1.scf, cc1.sval, bb1.bname sdv "
                + " FROM "
                + " (SELECT c.id, s.attribute_name san, s.comparison_function scf,"
                                    + " v.value sval "
                                + " FROM {0} c, "
                                    + " TABLE(c.split_predicate) (+) s, "
                                    + " TABLE(s.value) (+) v "
                             + " ) cc1, "
                         + " (SELECT column_name attribute_name, group_id bin_id, 0 type, "
                                 + " 0 lb, 0 ub, display_name bname "
                             + " FROM {1} "
                          + " UNION ALL "
                           + " SELECT column_name attribute_name, bin_id, 1 type, "
                                  + " lower_boundary lb, upper_boundary ub, display_name bname "
                            + " FROM {2} "
                     + " ) bb1 "
                         + " WHERE cc1.san   = bb1.attribute_name "
                        + " AND  cc1.sval  = bb1.bin_id "
                    + " ORDER BY cc1.id, cc1.san, cc1.scf, bb1.bname";

        /**
         * Centroid pattern that joins each centroid value to its bin. Unlike the histogram
         * pattern, the numeric side names its bin by column_name, and the aliases match the
         * protected constants below so subclasses can read rows by name.
         */
        protected static final String SQL_RESTORE =
                        "SELECT cc1.*, bb1.type, bb1.lb, bb1.ub, bb1.bname c_dv "
                    + " FROM "
                        + " (SELECT c.id, c.record_count rc, c.tree_level, c.parent, "
                                + " ce.attribute_name anc, ce.value c_val "
                            + " FROM {0} c, "
                                + " TABLE(c.centroid) (+) ce "
                        + " ) cc1, "
                    + " (SELECT column_name attribute_name, group_id bin_id, 0 type, "
                            + " 0 lb, 0 ub, display_name bname "
                        + " FROM {1} bc "
                    + " UNION ALL "
                    + " SELECT column_name attribute_name, bin_id, 1 type, "
                            + " lower_boundary lb, upper_boundary ub, column_name bname "
                        + " FROM {2} bc "
                    + " ) bb1 "
                + " WHERE cc1.anc   = bb1.attribute_name AND "
                    + " cc1.c_val = bb1.bin_id "
                + " ORDER BY cc1.id, cc1.anc";


        // local constants to be used as alias while access binning model
        // tables
        private static final String CLUSTER_ID = "id";
        /**
         * Every alias here must equal a column alias in the SQL patterns. For example,
         * RECORD_COUNT reads the rc alias of SQL_RESTORE_SHALLOW, so renaming only one side makes
         * the by-name getInt fail.
         */
        private static final String RECORD_COUNT = "rc";
        private static final String TREE_LEVEL = "tree_level";
        private static final String PARENT = "parent";
        protected static final String ATTRIBUTE_NAME = "anc";
        private static final String TYPE = "type";
        protected static final String CENTROID_VALUE = "c_val";
        protected static final String LOWER_BOUNDARY = "lb";
        protected static final String UPPER_BOUNDARY = "ub";
        protected static final String DISPLAY_NAME = "c_dv";
        /**
         * Histogram aliases; both histogram patterns produce h_val, h_dv and h_count under these
         * names.
         */
        private static final String HISTOGRAM_ENTRY_VALUE =
                        "h_val";
        private static final String HENTRY_DISPLAY_NAME =
                        "h_dv";
        private static final String HISTOGRAM_ENTRY_COUNT =
                        "h_count";
        /**
         * Split predicate aliases; both split predicate patterns produce san, scf, sval and sdv.
         */
        protected static final String SPLITP_ATTR_NAME = "san";
        protected static final String SPLITP_COMP_FUNCTION = "scf";
        protected static final String SPLITP_VALUE = "sval";
        protected static final String SPLITP_DISPLAY_NAME = "sdv";

        /**
         * Histogram pattern used when both bin tables are named. The question marks take the
         * cluster id and attribute name, and none of these patterns contain single quotes, which
         * MessageFormat would treat as quoting and strip.
         */
        private static final String SQL_RESTORE_ATTRIBUTE_HISTOGRAM = 
            "SELECT cc1.h_val, bb1.lb, bb1.ub, bb1.bname h_dv, cc1.h_count, bb1.type " 
            + " FROM "
            + " (SELECT c.id, h.attribute_name anh, "
            + " e.value h_val, e.count h_count "
            + " FROM {0} c, "
            + " TABLE(c.histogram) (+) h, "
            + " TABLE(h.entries) (+) e "
            + " WHERE id = ? AND "
            + " attribute_name = ?"
            + "  ) cc1, "
            + " (SELECT column_name attribute_name, group_id bin_id, 0 type, "
            + " 0 lb, 0 ub, display_name bname "
            + " FROM {1} bc "
            + " UNION ALL "
            + " SELECT column_name attribute_name, bin_id, 1 type, "
            + " lower_boundary lb, upper_boundary ub, column_name bname "
            + " FROM {2} bc "
            + " ) bb1 "
            + " WHERE cc1.anh   = bb1.attribute_name AND "
            + " cc1.h_val = bb1.bin_id "
            + " ORDER BY bb1.bin_id ";

        //     binned
        private static final String SQL_GET_N_RULES_BINNED =
            "SELECT rr1.*, cl.record_count rec_count from "
            + "(SELECT rr.*, rr.value lb, rr.value ub, rr.value bname "
                    + " FROM (SELECT * "
                                + " FROM(SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, v.value, "
                                        + " r.record_count rule_support, a.record_count antecedent_support, "
                                        + " a.attribute_relevance, " 
                                        + " DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                                        + " ORDER BY a.attribute_relevance DESC) drank "
                                       + " FROM {0} r, "
                                              + " TABLE(r.antecedent) (+) a, "
                                              + " TABLE(a.entries) (+) p, "
                                              + " TABLE(p.value) (+) v "
                                 + " ) "
                                 + " WHERE drank <= {1} " 
                         + " ) rr "
                 + " ) rr1, "
            + "  {2} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";


        /**
         * Counterpart of SQL_GET_ALL_RULES with no bin join: lb, ub and bname all repeat the raw
         * value, so value 4 becomes bounds 4 and 4 and name 4. {0} is the rules table and {1} the
         * cluster table.
         */
        private static final String SQL_GET_ALL_RULES_BINNED =
                "SELECT rr1.*, cl.record_count rec_count from "
                + "(SELECT rr.*, rr.value lb, rr.value ub, rr.value bname "
                + " FROM (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, "
                    + " v.value, r.record_count rule_support, a.record_count antecedent_support ," 
                    + " DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                    + " ORDER BY a.attribute_relevance DESC) drank "
                  + " FROM {0} r, "
                      + " TABLE(r.antecedent) (+) a, "
                      + " TABLE(a.entries) (+) p, "
                      + " TABLE(p.value) (+) v "
                  + " ) rr "
            + " ) rr1, "
            + "  {1} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";



    /**
     * Like the ranked rule pattern, but it also keeps only attributes with relevance above zero.
     * Placeholders: {0} rules, {1} rank cut-off, {2} categorical bins, {3} numeric bins, {4}
     * clusters.
     */
    private static final String SQL_GET_N_RULES_FILTER =
            "SELECT rr1.*, cl.record_count rec_count from "
                    + "(SELECT rr.*, bb.type, bb.lb, bb.ub, bb.bname "
                            + " FROM (SELECT * "
                                        + " FROM(SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, v.value, "
                                                + " r.record_count rule_support, a.record_count antecedent_support, "
                                                + " a.attribute_relevance, " 
                                                + " DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                                                + " ORDER BY a.attribute_relevance DESC) drank "
                                              + " FROM {0} r, "
                                                      + " TABLE(r.antecedent) (+) a, "
                                                      + " TABLE(a.entries) (+) p, "
                                                      + " TABLE(p.value) (+) v "
                                         + " ) "
                                         + " WHERE drank <= {1} AND attribute_relevance > 0 " 
                                 + " ) rr, "
                           + " (SELECT column_name attribute_name, group_id bin_id, 0 type, "
                                      + " display_name bname, 0 lb, 0 ub "
                                + " FROM {2} bc "
                             + " UNION ALL "
                              + " SELECT column_name attribute_name, bin_id, 1 type, "
                                      + " column_name bname, lower_boundary lb, upper_boundary ub "
                                + " FROM {3} bc "
                           + " ) bb "
                    + " WHERE rr.attribute_name = bb.attribute_name AND "
                              + " rr.value = bb.bin_id "
                  + " ) rr1, "
            + "  {4} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";


        /**
         * No-bin counterpart of the filtered ranked pattern, with {1} the rank cut-off and {2} the
         * cluster table.
         */
        private static final String SQL_GET_N_RULES_BINNED_FILTER =
             "SELECT rr1.*, cl.record_count rec_count from "
             + "(SELECT rr.*, rr.value lb, rr.value ub, rr.value bname "
                + " FROM (SELECT * "
                    + " FROM(SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, v.value, "
                           + " v.value, r.record_count rule_support, a.record_count antecedent_support "
                          + " DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                          + " ORDER BY a.attribute_relevance DESC) drank "
                          + " FROM {0} r, "
                             + " TABLE(r.antecedent) (+) a, "
                             + " TABLE(a.entries) (+) p, "
                             + " TABLE(p.value) (+) v "
                     + " ) "
                     + " WHERE drank <= {1} AND attribute_relevance > 0 " 
                + " ) rr "
            + " ) rr1, "
            + "  {2} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";


    /**
     * Used by getPredicates when either bin table name is missing. There is no join, so a cluster
     * without a split predicate still returns a row with a null attribute, which getPredicates
     * skips, and sdv is the raw value.
     */
    private static final String SQL_RESTORE_SPLIT_PREDICATE_BINNED =
            " SELECT cc1.id, cc1.san, cc1.scf, cc1.sval, cc1.sval sdv "
                + " FROM "
                + " (SELECT c.id, s.attribute_name san, s.comparison_function scf, "
                                    + " v.value sval "
                                + " FROM {0} c, "
                                    + " TABLE(c.split_predicate) (+) s, "
                                    + " TABLE(s.value) (+) v "
                             + " ) cc1 "
                 + " ORDER BY cc1.id, cc1.san, cc1.scf, cc1.sval ";

    /**
     * No-bin centroid pattern: lb, ub and the display name all repeat the raw centroid value.
     */
    protected static final String SQL_RESTORE_BINNED =
                    "SELECT cc1.*, cc1.c_val lb, cc1.c_val ub, cc1.c_val c_dv "
                + " FROM "
                    + " (SELECT c.id, c.record_count rc, c.tree_level, c.parent, "
                            + " ce.attribute_name anc, ce.value c_val "
                        + " FROM {0} c, "
                            + " TABLE(c.centroid) (+) ce "
                    + " ) cc1 "
            + " ORDER BY cc1.id, cc1.anc";



    /**
     * No-bin histogram pattern used by getAttributeHistogram. It has no type column, which is why
     * that branch takes the attribute type from the logical data specification.
     */
    private static final String SQL_RESTORE_ATTRIBUTE_HISTOGRAM_BINNED =
        "SELECT cc1.h_val, cc1.h_val lb, cc1.h_val ub, cc1.h_val h_dv, cc1.h_count "
        + " FROM "
        + " (SELECT c.id, h.attribute_name anh, "
        + " e.value h_val, e.count h_count "
        + " FROM {0} c, "
        + " TABLE(c.histogram) (+) h, "
        + " TABLE(h.entries) (+) e "
        + " WHERE id = ? AND "
        + " attribute_name = ?"
        + "  ) cc1 "
        + " ORDER BY cc1.h_val "; 


    /**
     * One row per cluster from {0} with id, record count, level and parent. It has no ORDER BY, so
     * a child's row may come before its parent's row.
     */
    private static final String SQL_RESTORE_SHALLOW =
                    "SELECT id, record_count rc, tree_level, parent FROM {0}";

    /**
     * Per-cluster rule support joined to the cluster record count, with {0} the rules table and
     * {1} the cluster table; it is the query all three getClusterRules overloads use.
     */
    private static final String SQL_GET_ALL_RULES_SHALLOW =
             "SELECT r.cluster_id, r.record_count rule_support, cl.record_count rec_count "
               + " FROM {0} r, {1} cl WHERE cl.id = r.cluster_id ORDER BY r.cluster_id";


    /**
     * The outer join on the child collection plus ch.id IS NULL keeps only clusters without child
     * rows. Confidence is rule count over cluster count, for example 30 / 120 = 0.25.
     */
    private static final String SQL_GET_LEAF_RULES_SHALLOW =
            "SELECT r.cluster_id, r.record_count rule_support, r.record_count/cl.record_count confidence "
            + " FROM {0} r, {1} cl, TABLE(cl.child) (+) ch "
            + " WHERE cl.id=r.cluster_id AND ch.id IS NULL "
            + " ORDER BY r.cluster_id";
    
    
    /**
     * Single-rule pattern with the cluster id spliced in as {2} text, not bound. Rows are ordered
     * by relevance rank, then attribute, operator and value.
     */
    private static final String SQL_GET_SINGLE_RULE_NO_FILTER_UNBINNED =
            "SELECT rr.*, cl.record_count rec_count "
                    + "    FROM (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, "
                    + "  v.value, r.record_count rule_support, a.record_count antecedent_support "
                    + "    ,DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                        + "    ORDER BY a.attribute_relevance DESC) drank "
                    + "    FROM {0} r, "
                    + "    TABLE(r.antecedent) (+) a, "
                    + "    TABLE(a.entries) (+) p, "
                    + "    TABLE(p.value) (+) v "
                    + "    WHERE r.cluster_id={2}) rr, "
                + "   {1} cl WHERE cl.id=rr.cluster_id "
                + " ORDER BY rr.drank ASC, rr.attribute_name, rr.operator, rr.value";

     /**
      * Adds a rank cut-off {3} to the single-rule pattern; {2} is again the spliced cluster id.
      */
     private static final String SQL_GET_SINGLE_RULE_FILTER_UNBINNED =
            "SELECT rr.*, cl.record_count rec_count "
                    + "    FROM (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, "
                    + "  v.value, r.record_count rule_support, a.record_count antecedent_support "
                    + "    ,DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                        + "    ORDER BY a.attribute_relevance DESC) drank "
                    + "    FROM {0} r, "
                    + "    TABLE(r.antecedent) (+) a, "
                    + "    TABLE(a.entries) (+) p, "
                    + "    TABLE(p.value) (+) v "
                    + "    WHERE r.cluster_id={2} AND drank <= {3} ) rr, "
                + "   {1} cl WHERE cl.id=rr.cluster_id "
                + " ORDER BY rr.drank ASC, rr.attribute_name, rr.operator, rr.value";

    /**
     * Single-rule pattern joined to bins: {1} and {2} are the bin tables, {3} is the cluster table
     * and {4} is the spliced cluster id.
     */
    private static final String SQL_GET_SINGLE_RULE_NO_FILTER_BINNED =
          "SELECT rr1.*, cl.record_count rec_count from "
           + "(SELECT rr.*, bb.lb, bb.ub, bb.bname, bb.type FROM "
                + " (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, "
                + " v.value, r.record_count rule_support, a.record_count antecedent_support "
                + "   ,DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                    + "   ORDER BY a.attribute_relevance DESC) drank "
                + "   FROM {0} r, "
                + "   TABLE(r.antecedent) (+) a, "
                + "   TABLE(a.entries) (+) p, "
                + "   TABLE(p.value) (+) v "
                + "   WHERE r.cluster_id={4}) rr, "
                + "(SELECT column_name attribute_name, group_id bin_id, 0 type, "
                + "display_name bname, 0 lb, 0 ub "
                + "FROM {1} bc "
                + "UNION ALL "
                + "SELECT column_name attribute_name, bin_id, 1 type, "
                + "column_name bname, lower_boundary lb, upper_boundary ub "
                + "FROM {2} bc "
                + ") bb "
            + "WHERE rr.attribute_name = bb.attribute_name AND "
            + " rr.value = bb.bin_id "
            + ") rr1,  {3} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";    


     /**
      * Same as the bin-joined single-rule pattern with a rank cut-off in {5}.
      */
     private static final String SQL_GET_SINGLE_RULE_FILTER_BINNED =
          "SELECT rr1.*, cl.record_count rec_count from "
           + "(SELECT rr.*, bb.lb, bb.ub, bb.bname, bb.type FROM "
                + " (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, "
                + " v.value, r.record_count rule_support, a.record_count antecedent_support "
                + "   ,DENSE_RANK() OVER (PARTITION BY r.cluster_id "
                    + "   ORDER BY a.attribute_relevance DESC) drank "
                + "   FROM {0} r, "
                + "   TABLE(r.antecedent) (+) a, "
                + "   TABLE(a.entries) (+) p, "
                + "   TABLE(p.value) (+) v "
                + "   WHERE r.cluster_id={4} AND drank <= {5}) rr, "
                + "(SELECT column_name attribute_name, group_id bin_id, 0 type, "
                + "display_name bname, 0 lb, 0 ub "
                + "FROM {1} bc "
                + "UNION ALL "
                + "SELECT column_name attribute_name, bin_id, 1 type, "
                + "column_name bname, lower_boundary lb, upper_boundary ub "
                + "FROM {2} bc "
                + ") bb "
            + "WHERE rr.attribute_name = bb.attribute_name AND "
            + " rr.value = bb.bin_id "
            + ") rr1,  {3} cl WHERE cl.id=rr1.cluster_id " 
            + "ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname"; 

    /**
     * Same query text as SQL_RESTORE_SPLIT_PREDICATE_BINNED apart from spacing.
     */
    private static final String SQL_GET_ALL_SPLIT_PREDICATE_BINNED =
            " SELECT cc1.id, cc1.san, cc1.scf, cc1.sval, cc1.sval sdv "
                + " FROM "
                + " (SELECT c.id, s.attribute_name san, s.comparison_function scf, "
                                    + " v.value sval "
                                + " FROM {0} c, "
                                    + " TABLE(c.split_predicate) (+) s, "
                                    + " TABLE(s.value) (+) v"
                             + " ) cc1 "
                 + " ORDER BY cc1.id, cc1.san, cc1.scf, cc1.sval ";

    /**
     * Same query text as SQL_RESTORE_SPLIT_PREDICATE apart from spacing.
     */
    private static final String SQL_GET_ALL_SPLIT_PREDICATE =
            " SELECT cc1.id, cc1.san, cc1.scf, cc1.sval, bb1.bname sdv "
                + " FROM "
                + " (SELECT c.id, s.attribute_name san, s.comparison_function scf,"
                                    + " v.value sval "
                                + " FROM {0} c, "
                                    + " TABLE(c.split_predicate) (+) s, "
                                    + " TABLE(s.value) (+) v"
                             + " ) cc1, "
                         + " (SELECT column_name attribute_name, group_id bin_id, 0 type, "
                                 + " 0 lb, 0 ub, display_name bname "
                             + " FROM {1} "
                          + " UNION ALL "
                           + " SELECT column_name attribute_name, bin_id, 1 type, "
                                  + " lower_boundary lb, upper_boundary ub, display_name bname "
                            + " FROM {2}"
                     + " ) bb1 "
                         + " WHERE cc1.san   = bb1.attribute_name "
                        + " AND  cc1.sval  = bb1.bin_id "
                    + " ORDER BY cc1.id, cc1.san, cc1.scf, bb1.bname";


    /**
     * m_root must hold the root's id before restoreClustersFromSchema runs, because that loop
     * marks a cluster as root only by comparing its id with it.
     */
    protected int m_numberOfClusters;
    protected int m_numberOfLeaves;
    protected int m_root;
    protected int m_numberOfLevels;
    protected int m_inputDataRecordCount;
    protected String m_priorTableName;
    protected String m_condProbTableName;
    /**
     * Table names are placed into SQL text by MessageFormat, not bound as parameters, so each goes
     * into the statement exactly as stored.
     */
    protected String m_rulesTableName;
    protected String m_clusterTableName;
    /**
     * Cluster vector from the last getClusters call; getLeaves() reads it and getClusters clears
     * it in place before replacing it.
     */
    private Vector m_clusters;
    /**
     * @return Returns the m_rulesTableName.
     */
    public String getRulesTableName() {
        return m_rulesTableName;
    }
    
    /**
     * @return Returns the m_clusterTableName.
     */
    public String getClusterTableName() {
        return m_clusterTableName;
    }
    /**
     * Attribute name to MiningAttribute; it stays null until buildMiningAttributesMap runs, and
     * each build replaces it whole.
     */
    private Hashtable m_htMA = null;


    // holds the connection last used to restore the clusters
    protected ODMConnection m_dmsConn = null;


    /**
     * Internal class used as generic cursor for predicate info.
     *
     */
    class SplitPredicateInfo {
            /**
             * Holds one split predicate row: attribute name, comparison function code, value and
             * display name, where the display name is the raw value when no bin tables are used.
             */
            String attrName;
            int compFunction;
            int value;
            String dName; // need for binned models

            SplitPredicateInfo(String attrName, int compFunction, int value, String dName) {
                    this.attrName = attrName;
                    this.compFunction = compFunction;
                    this.value = value;
                    this.dName = dName;
            }
            
    }
    

    /**
     * For each cluster id with split predicate rows, turns its rows, in query order, into Category
     * values on the cluster's SimplePredicate. Enumeration order over ids does not matter because
     * each cluster is handled on its own, but every id key must exist in clusters, which holds
     * when both come from the same cluster table.
     */
    private void populateSplitPredicates(Hashtable clusterSplitPredicates, Hashtable clusters)
                    throws ODMException {

            Enumeration clusterIdEnum = clusterSplitPredicates.keys();
            while (clusterIdEnum.hasMoreElements()) {

                    Integer i = (Integer) clusterIdEnum.nextElement();
                    Cluster cl = (Cluster) clusters.get(i);
                    Vector splitPredicatesInfo = (Vector) clusterSplitPredicates.get(i);


                    for (int j = 0; j < splitPredicatesInfo.size(); j++) {


                            SplitPredicateInfo sp =
                                            (SplitPredicateInfo) splitPredicatesInfo.elementAt(j);
                            // Maps the stored function code to its ComparisonFunction instance,
                            // which is compared with the current predicate's function below.
                            ComparisonFunction compFunc =
                                            ComparisonFunction.getInstance(sp.compFunction);
                            // The attribute map must be built before this runs. Otherwise
                            // getAttribute returns null and ma.getDataType() throws. getClusters
                            // builds the map before restoring clusters for this reason.
                            MiningAttribute ma = getAttribute(sp.attrName);
                            
                            // Builds a category from the display name, the value as decimal text
                            // and the attribute's data type; for example, value 7 with display
                            // name "High" gives the category ("High", "7").
                            Category cat= new Category(sp.dName, (new Integer(sp.value)).toString(), ma.getDataType());
                            

                            SimplePredicate sPredicate = 
                                (SimplePredicate) cl.getSplitPredicate();

                            // Rows for one cluster arrive grouped by attribute and comparison
                            // function. Consecutive rows with the same attribute and function add
                            // their values to one predicate. A change of attribute or function
                            // replaces the cluster's predicate with a new one, so only the last
                            // group survives. For example, rows (A, EQ, 1) and (A, EQ, 2) give one
                            // EQ predicate with two categories.
                            if (sPredicate == null ||
                                    false == compFunc.isEqual(sPredicate.getCompareFunction()) ||
                                    false == sp.attrName.equals(sPredicate.getItem().getName())) {

                                    // The new predicate is set on the cluster before it is
                                    // configured; because the same object is referenced, the
                                    // setters that follow still reach the cluster.
                                    sPredicate = new SimplePredicate();
                                    cl.setSplitPredicate(sPredicate);
                                    sPredicate.setCompareFunction(compFunc);
                                    sPredicate.setItem(ma);

                            }

                            // Each row adds exactly one category, either to the predicate reused
                            // from the previous row or to the new one.
                            sPredicate.addValue(cat);

                    }
            }

    }

    /**
     * Rebuilds the tree from the shallow rows. It creates every Cluster first, then links parents
     * in a second pass, because a parent's row may come after its child's. It records the
     * connection in m_dmsConn, and attaches split predicates last, after every cluster exists.
     */
    private Hashtable restoreClustersFromSchema(Connection dmsConn)
    throws SQLException, InvalidArgumentException, ODMException {

        ResultSet ids = null;
        Statement stmt = null;

        Hashtable clusters = new Hashtable();

        try {
                if(dmsConn==null)
                    throw new InvalidArgumentException(Integer.parseInt("41001"), new String[]{"dmsConn"});
                
                // Only ODMConnection instances are accepted here; any other Connection
                // implementation makes this cast throw ClassCastException.
                m_dmsConn = (ODMConnection)dmsConn;                
                java.sql.Connection conn = dmsConn.getDBConnection();
                String restore;
                restore =
                        MessageFormat.format(SQL_RESTORE_SHALLOW,
                                        new String[] {m_clusterTableName });

                stmt = conn.createStatement();
                ids = stmt.executeQuery(restore);
                // Holds {childId, parentId} pairs, resolved after all rows are read.
                Vector links = new Vector();

                // re-create cluster objects using info in table
                while (ids.next()) {
                        int id = ids.getInt(CLUSTER_ID);
                        int cardinality =
                                        ids.getInt(RECORD_COUNT);
                        int level = ids.getInt(TREE_LEVEL);
                        int parentID = ids.getInt(PARENT);
                        // The last two constructor arguments are passed as null; this query reads
                        // only id, count, level and parent.
                        Cluster cl =
                                        new Cluster(id, cardinality, null,
                                                          null);
                        cl.setLevel(level);
                        // m_root has to be assigned before this loop
                        if (id == m_root)
                                cl.setParent(null);
                        else
                                links.addElement(new int[] { id, parentID });

                        cl.setModel(this);
                        // Keyed by the Integer id, so a repeated id replaces the earlier Cluster.
                        clusters.put(new Integer(cl.getId()), cl);
                }

                // link each non-root cluster to its parent once every row is read
                for (int i = 0; i < links.size(); i++) {
                        int[] link = (int[]) links.elementAt(i);
                        Cluster cl = findCluster(link[0], clusters);
                        Cluster cl2 = findParent(link[1], clusters);
                        cl.setParent(cl2);
                        // update children for parent
                        cl2.setChild(cl);
                }


                // Predicates are attached after the tree exists. populateSplitPredicates also
                // needs m_htMA filled, which getClusters does before calling here.
                Hashtable clusterSplitPredicates = getPredicates(dmsConn);
                populateSplitPredicates(clusterSplitPredicates, clusters);



        }

        finally {

                try {
                        // The result set and statement are closed in separate tries, so one
                        // failing close does not skip the other.
                        if (ids != null) ids.close();
                }
                catch (Exception ex) {
                        // exceptions caused by closing ResultSet are ignored
                }

                try {
                        if (stmt != null) stmt.close();
                }
                catch (Exception ex) {
                        // exceptions caused by closing Statement are ignored
                }

        } // end of finally


        // Reached only when no exception escaped the try block.
        return clusters;
    }

    /**
     * Groups split predicate rows by cluster id into vectors of SplitPredicateInfo, keeping query
     * row order within each vector. On any failure the partial table is cleared and the exception
     * is rethrown, so a caller never receives half-built groups.
     */
    private Hashtable getPredicates(Connection dmsConn) throws SQLException {
            Hashtable clusterSplitPredicates = new Hashtable();

            CallableStatement stmt = null;
            ResultSet rset = null;

            try {

                    java.sql.Connection conn = dmsConn.getDBConnection();
                    String sql;
                    // When either bin table name is not set, the query variant that does not join
                    // the bin tables is used, and the display name is the raw value. MessageFormat
                    // ignores the two extra arguments for that pattern.
                    if (BinCategoricalTableName == null ||
                     BinNumericTableName == null)
                            sql = SQL_RESTORE_SPLIT_PREDICATE_BINNED;
                    else
                            sql = SQL_RESTORE_SPLIT_PREDICATE;


                    sql = MessageFormat.format(sql, new String[] { m_clusterTableName, BinCategoricalTableName,
                        BinNumericTableName });
                    stmt = conn.prepareCall(sql);
                    stmt.execute();
                    rset = stmt.getResultSet();

                    // here we recieve information about split predicate for same ID
                    // in consequent rows.
                    while (rset.next()) {
                            int id = rset.getInt(CLUSTER_ID);
                            String san = rset.getString(SPLITP_ATTR_NAME);
                            int compFunction =
                                            rset.getInt(SPLITP_COMP_FUNCTION);
                            // getInt returns 0 for SQL NULL, so a row with no predicate value
                            // carries value 0; such rows also have a null attribute name and are
                            // skipped below.
                            int value = rset.getInt(SPLITP_VALUE);
                            String dName = rset.getString(SPLITP_DISPLAY_NAME);
                            Integer cl_i = new Integer(id);

                            // Clusters without a split predicate get no entry at all, so
                            // populateSplitPredicates never visits them and their predicate stays
                            // as the constructor left it.
                            if (san != null) {
                                    // save values in vector
                                    // need category name and value
                                    SplitPredicateInfo sp =
                                                    new SplitPredicateInfo(san, compFunction,
                                                                                     value, dName);
                                    Vector splitPredicatesInfo =
                                                    (Vector) clusterSplitPredicates.get(cl_i);
                                    if (splitPredicatesInfo == null) {
                                            splitPredicatesInfo = new Vector();
                                            // Integer keys compare by value, so this fresh Integer
                                            // and cl_i find the same entry on later rows.
                                            clusterSplitPredicates.put(new Integer(id), splitPredicatesInfo);
                                    }
                                    splitPredicatesInfo.add(sp);
                            } // if san .. this condition is used in case
                              // there is no split predicate defined


                    }
            }
            catch (Exception ex) {

                    // need to signal as later internal structre for cluster
                    // will be not valid
                    // so break processing loop

                    // reset all partial results
                    clusterSplitPredicates.clear();
                    // Rethrown after the clear, so the finally block still closes the result set
                    // and statement before the error reaches restoreClustersFromSchema.
                    throw ex;
            }

            finally {

                    try {
                            if (rset != null) rset.close();
                    }
                    catch (Exception ex) {
                            // exceptions caused by closing ResultSet are ignored
                    }

                    try {
                            if (stmt != null) stmt.close();
                    }
                    catch (Exception ex) {
                            // exceptions caused by closing Statement are ignored
                    }


            }

            // Returned only after a full read, with the result set and statement already closed.
            return clusterSplitPredicates;
    }

    }
