package oracle.dmt.odm.rule;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.BooleanOperator;
import oracle.dmt.odm.Category;
import oracle.dmt.odm.ComparisonFunction;
import oracle.dmt.odm.Connection;
import oracle.dmt.odm.InvalidArgumentException;
import oracle.dmt.odm.MiningObject;
import oracle.dmt.odm.MiningObjectException;
import oracle.dmt.odm.ODMConnection;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.RuleAnnotationType;
import oracle.dmt.odm.data.MiningAttribute;
import oracle.dmt.odm.model.ClusteringModel;

/**
 * Mining rule class
 * This is the implementation of the MiningRule class.
 *
 * @see  oracle.dmt.odm.rule
 */
public class MiningRule extends MiningObject {
    /**
     * The fields below are static, so the connection, table names, input record count and
     * attribute map set through any one instance are shared by every MiningRule. A later setModel
     * or setModelInfo call changes what all instances load.
     */
    static final long serialVersionUID = -8260515096833057768L;
	private Integer m_rank = null;
	private Boolean m_bARFilter = null;
	private int m_ruleId;
	private float m_support;
	private RuleComponent m_antecedent = null;
	private RuleComponent m_consequent = null;
	private Vector m_annotation = null;
	private int m_supportCount = 0;
        /** Data base connection */
        /** Connect with DMS Tablespace */
        
        private static ODMConnection m_dmsConn=null;

        /** Rule table name */
        private static String m_rulesTableName=null;
        /** Categorical bin table name */
        private static String m_BinCategoricalTableName=null;
        /** Numerical bin table name */
        private static String m_BinNumericTableName=null;
        /** Cluster table name */
        private static String m_clusterTableName=null;
        private static int m_inputDataRecordCount=0;
        private static Hashtable m_htMA=null;
        
        private static final String CLUSTER_ID      = "cluster_id";
        private static final String ATTR_NAME       = "attribute_name";
        private static final String OPERATOR        = "operator";
        private static final String VALUE           = "value";
        private static final String DISPLAY_NAME    = "bname";
        private static final String RULE_SUPPORT    = "rule_support";
        private static final String ANTECEDENT_SUPPORT = "antecedent_support";
        private static final String LOWER_BOUNDARY  = "lb";
        private static final String UPPER_BOUNDARY  = "ub";
        private static final String REC_COUNT = "rec_count";
        
      /** SQL to get a rule from clustering model, when binning is not needed */
      /** 0: rule table name, 1:cluster table name, 2: rule id */
      private static final String SQL_GET_SINGLE_RULE_NO_FILTER_UNBINNED = 
          "SELECT rr1.*, cl.record_count rec_count FROM " +
          " (SELECT rr.*, rr.value lb, rr.value ub, rr.value bname FROM " +
          "  (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, " +
          "  v.value, r.record_count rule_support, a.record_count antecedent_support " +
          "    ,DENSE_RANK() OVER (PARTITION BY r.cluster_id " +
          "    ORDER BY a.attribute_relevance DESC) drank " +
          "    FROM {0} r, " +
          "    TABLE(r.antecedent) (+) a, " +
          "    TABLE(a.entries) (+) p, " +
          "    TABLE(p.value) (+) v " +
          "    WHERE r.cluster_id={2}) rr) rr1, " +
           "   {1} cl WHERE cl.id=rr1.cluster_id " +
          " ORDER BY rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.value";
      
      /** SQL to get a rule from clustering model, when binning is not needed, and return top X preditors */
      /** 0: rule table name, 1:cluster table name, 2: rule id, 3: number of preditors*/
      private static final String SQL_GET_SINGLE_RULE_NO_FILTER_UNBINNED_RANK =
          "SELECT rr1.*, cl.record_count rec_count FROM " +
          "  (SELECT rr.*, rr.value lb, rr.value ub, rr.value bname FROM " +
          " (SELECT * FROM " +
          "  (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, " +
          "  v.value, r.record_count rule_support, a.record_count antecedent_support, " +
          "    DENSE_RANK() OVER (PARTITION BY r.cluster_id " +
          "    ORDER BY a.attribute_relevance DESC) drank " +
          "    FROM {0} r, " +
          "    TABLE(r.antecedent) (+) a, " +
          "    TABLE(a.entries) (+) p, " +
          "    TABLE(p.value) (+) v ) rcl " +
          "    WHERE rcl.cluster_id={2} AND drank <= {3} ) rr) rr1, " +
          "   {1} cl WHERE cl.id=rr1.cluster_id " +
          " ORDER BY rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.value";
      
      /** SQL to get a rule from clustering model, when binning is not needed, and return top X preditors with association coefficient > 0*/
      /** 0: rule table name, 1:cluster table name, 2: rule id, 3: number of preditors*/
      private static final String SQL_GET_SINGLE_RULE_NO_FILTER_UNBINNED_RANK_FILTER =
          "SELECT rr1.*, cl.record_count rec_count FROM " +
          "  (SELECT rr.*, rr.value lb, rr.value ub, rr.value bname FROM " +
          " (SELECT * FROM " +
          "  (SELECT r.cluster_id, a.attribute_name, a.attribute_relevance, p.comparison_function operator, " +
          "  v.value, r.record_count rule_support, a.record_count antecedent_support, " +
          "    DENSE_RANK() OVER (PARTITION BY r.cluster_id " +
          "    ORDER BY a.attribute_relevance DESC) drank " +
          "    FROM {0} r, " +
          "    TABLE(r.antecedent) (+) a, " +
          "    TABLE(a.entries) (+) p, " +
          "    TABLE(p.value) (+) v ) rcl " +
          "    WHERE rcl.cluster_id={2} AND drank <= {3} AND attribute_relevance > 0 ) rr) rr1, " +
          "   {1} cl WHERE cl.id=rr1.cluster_id " +
          " ORDER BY rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.value";    
	/**
	 *
         * SQL to get a rule from clustering model
         * 0: rule table name, 1:categorical bin table name, 2: numerical bin table name 3:cluster table name, 4: rule id
	 */
	private static final String SQL_GET_SINGLE_RULE_NO_FILTER_BINNED =
		"SELECT rr1.*, cl.record_count rec_count FROM " +
                  "(SELECT rr.*, bb.lb, bb.ub, bb.bname, bb.type FROM " +
		  " (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, " +
		  " v.value, r.record_count rule_support, a.record_count antecedent_support, " +
		  "   DENSE_RANK() OVER (PARTITION BY r.cluster_id " +
		  "   ORDER BY a.attribute_relevance DESC) drank " +
		  "   FROM {0} r, " +
		  "   TABLE(r.antecedent) (+) a, " +
		  "   TABLE(a.entries) (+) p, " +
		  "   TABLE(p.value) (+) v " +
		  "   WHERE r.cluster_id={4}) rr, (SELECT column_name attribute_name, group_id bin_id, 0 type, display_name bname, 0 lb, 0 ub FROM {1} bc UNION ALL SELECT column_name attribute_name, bin_id, 1 type, column_name bname, lower_boundary lb, upper_boundary ub FROM {2} bc ) bb WHERE rr.attribute_name = bb.attribute_name AND " +
                  " rr.value = bb.bin_id ) rr1, " + 
                  " {3} cl WHERE cl.id=rr1.cluster_id ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";

    /**
     *
     * SQL to get top X preditors from a rule from clustering model
     */
    /**
     *
     * SQL to get a rule from clustering model
     * 0: rule table name, 1:categorical bin table name, 2: numerical bin table name 3:cluster table name, 4: rule id, 5: top #predictors
     */
    private static final String SQL_GET_SINGLE_RULE_NO_FILTER_BINNED_RANK =
        "SELECT rr1.*, cl.record_count rec_count FROM " +
                    "(SELECT rr.*, bb.lb, bb.ub, bb.bname, bb.type FROM " +
        "(SELECT * FROM " +
        " (SELECT r.cluster_id, a.attribute_name, p.comparison_function operator, " +
        " v.value, r.record_count rule_support, a.record_count antecedent_support " +
                  "   ,DENSE_RANK() OVER (PARTITION BY r.cluster_id " +
        "   ORDER BY a.attribute_relevance DESC) drank " +
        "   FROM {0} r, " +
        "   TABLE(r.antecedent) (+) a, " +
        "   TABLE(a.entries) (+) p, " +
        "   TABLE(p.value) (+) v ) rcl " +
        "   WHERE rcl.cluster_id={4} AND drank <= {5} ) rr, (SELECT column_name attribute_name, group_id bin_id, 0 type, display_name bname, 0 lb, 0 ub FROM {1} bc UNION ALL SELECT column_name attribute_name, bin_id, 1 type, column_name bname, lower_boundary lb, upper_boundary ub FROM {2} bc ) bb WHERE rr.attribute_name = bb.attribute_name AND " +
                    " rr.value = bb.bin_id ) rr1, " +
                    " {3} cl WHERE cl.id=rr1.cluster_id ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";
    /**
     *
     * SQL to get a rule from clustering model
     * 0: rule table name, 1:categorical bin table name, 2: numerical bin table name 3:cluster table name, 4: rule id, 5: top #predictors
     */
    private static final String SQL_GET_SINGLE_RULE_NO_FILTER_BINNED_RANK_FILTER =
        "SELECT rr1.*, cl.record_count rec_count FROM " +
                    "(SELECT rr.*, bb.lb, bb.ub, bb.bname, bb.type FROM " +
        "(SELECT * FROM " +
        " (SELECT r.cluster_id, a.attribute_name, a.attribute_relevance, p.comparison_function operator, " +
        " v.value, r.record_count rule_support, a.record_count antecedent_support " +
                  "   ,DENSE_RANK() OVER (PARTITION BY r.cluster_id " +
        "   ORDER BY a.attribute_relevance DESC) drank " +
        "   FROM {0} r, " +
        "   TABLE(r.antecedent) (+) a, " +
        "   TABLE(a.entries) (+) p, " +
        "   TABLE(p.value) (+) v ) rcl " +
        "   WHERE rcl.cluster_id={4} AND drank <= {5} AND attribute_relevance > 0 ) rr, (SELECT column_name attribute_name, group_id bin_id, 0 type, display_name bname, 0 lb, 0 ub FROM {1} bc UNION ALL SELECT column_name attribute_name, bin_id, 1 type, column_name bname, lower_boundary lb, upper_boundary ub FROM {2} bc ) bb WHERE rr.attribute_name = bb.attribute_name AND " +
                    " rr.value = bb.bin_id ) rr1, " +
                    " {3} cl WHERE cl.id=rr1.cluster_id ORDER BY rr1.cluster_id, rr1.drank ASC, rr1.attribute_name, rr1.operator, rr1.bname";
      
      
	/*
	* set ODMConnection and input data record count
        * @param dmsConn DMS Table space connection
	*/
	public void setModelInfo(Connection dmsConn, int inputDataRecordCount) {
                m_dmsConn = (ODMConnection) dmsConn;
		m_inputDataRecordCount=inputDataRecordCount;
	}
        /**
	* set rank
        * @param rank 
	*/
	public void setRank(Integer rank) {
                // A null rank selects the queries that return every predictor. A non-null rank
                // limits the predictors to those ranked at or below it.
                m_rank=rank;
	}
        /**
        * set Filter
        * @param bARFilter True, only return predictors with ranking <= rank and association coefficient > 0;
        *                  False, return predictors with ranking <= rank
	*/
	public void setARFilter(Boolean bARFilter) {
                // Only read when a rank is set. True adds the condition that attribute relevance
                // must be greater than 0, and null counts as false.
                m_bARFilter=bARFilter;
	}
        /**
	* set cluster model
        * @param model Clustering model 
	*/
	public void setModel(ClusteringModel model) {
                m_rulesTableName=model.getRulesTableName();
		m_BinCategoricalTableName=model.getBinCategoricalTableName();
                m_BinNumericTableName=model.getBinNumericTableName();
                m_clusterTableName=model.getClusterTableName();
		m_htMA=model.getMiningAttributesMap();
	}
	/**
	 * 	Creates a rule instance with antecedent and consequent components and
	 *  Sets the support of this rule instance.
	 * 	@param ruleId The rule id of this rule instance.
	 * 	@param support The support of this rule instance.
	 *      @param antecedent  The antecedent (if-part) of this rule instance.
	 * 	@param consequent The consequent (then-part) of this rule instance.
	 * 	@exception MiningObjectException when the rule id is negative.
	 */
	public MiningRule(int ruleId, float support, RuleComponent antecedent,
		RuleComponent consequent)
		throws MiningObjectException {
		// A negative rule id is rejected. Zero is accepted.
		if (ruleId < 0)
			throw new MiningObjectException(Integer.parseInt("41002"));

		m_ruleId = ruleId;
		m_support = support;
		m_antecedent = antecedent;
		m_consequent = consequent;
		// The annotation list always starts out empty and non-null, so the add and get methods
		// below never see a null list.
		m_annotation = new Vector();
	}
	/**
	 * Gets the rule id of this rule instance.
	 * @return The rule id of this rule instance.
	 */
	public int getRuleId() {
		return m_ruleId;
	}


	/**
	 * Sets the annotation for a rule. If the argument is null, this method does nothing.
	 * @param annotation The annotation of this rule.
         * @see         oracle.dmt.odm.rule.RuleAnnotation
	 */
	public void addRuleAnnotation(RuleAnnotation annotation) {
		if (annotation == null) return;
		m_annotation.add(annotation);
	}


	/**
	 * Sets the annotations for a rule. If the argument is null, this method does nothing.
	 * @param arAnnotation The annotations of this rule.
         * @see         oracle.dmt.odm.rule.RuleAnnotation
	 */
	public void addRuleAnnotation(RuleAnnotation[] arAnnotation) {
		// Null elements inside the array are added as they are, unlike the single-argument
		// overload, which skips null.
		if (arAnnotation == null) return;
		for (int i = 0; i < arAnnotation.length; i++) {
			m_annotation.add(arAnnotation[i]);
		}
	}


	/**
	 * Gets the annotations of this rule instance.
	 * @return The annotations of this rule instance.
         * @see         oracle.dmt.odm.rule.RuleAnnotation
	 */
	public RuleAnnotation[] getRuleAnnotations() {
		// Returns null rather than an empty array when there are no annotations.
		if (m_annotation.size() == 0) return null;
		Object[] object = m_annotation.toArray();
		int i = object.length;
		RuleAnnotation[] rtnObject = new RuleAnnotation[i];
		System.arraycopy(object, 0, rtnObject, 0, i);
		return rtnObject;
	}
	/**
	 * Gets the antecedent of this rule instance.
	 * @return The antecedent of this rule instance.
         * @see         oracle.dmt.odm.rule.RuleComponent
	 */
	public RuleComponent getAntecedent() {
        // A compound antecedent whose predicate list is null is filled in lazily from the
        // database, and only when both components are predicate components. Afterwards
        // m_antecedent may be a new object, or null if loading failed.
        if( m_antecedent == null) return null; 
        if ( m_antecedent instanceof PredicateRuleComponent &&
             m_consequent instanceof PredicateRuleComponent ){
          Predicate predicate = ((PredicateRuleComponent)m_antecedent).getPredicate();
          if ( predicate instanceof CompoundPredicate ){
            if ( null == ((CompoundPredicate)predicate).getPredicates() ){
              getClusteringRule();
            }
          }
        }
		return m_antecedent;
	}
	/**
	 * Gets the consequent of this rule instance.
	 * @return The consequent of this rule instance.
         * @see    oracle.dmt.odm.rule.RuleComponent
	 */
	public RuleComponent getConsequent() {
		return m_consequent;
	}
	/**
	 * Gets the support of this rule instance.
	 * @return The support of this rule instance.
	 */
	public float getSupport() {
		return m_support;
	}
        
    public int getSupportCount() {
        return m_supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.m_supportCount = supportCount;
    }

	public String toString() {
		//use one place for the indent value so that we can modify it easily
		String indent = "   ";
		StringBuffer strBuffer = new StringBuffer();
		String value;
		if (getAntecedent() instanceof PredicateRuleComponent && 
		    m_consequent instanceof PredicateRuleComponent) {

			Predicate antecedentPred;	
			antecedentPred = ((PredicateRuleComponent)m_antecedent).getPredicate();
			strBuffer.append("\nIf ");
			if (antecedentPred instanceof CompoundPredicate) {
                          CompoundPredicate cp = (CompoundPredicate) antecedentPred;  
                          // getAntecedent above has loaded a compound predicate with no list. A
                          // load that failed left a null antecedent, which prints below as an
                          // invalid rule; one that can't run without model info leaves the list
                          // null, and the antecedent prints empty.
             
                          String opt = (cp.getBooleanOperator() != null) ? cp.getBooleanOperator().getEnum() : null;
                          Predicate[] predicates = cp.getPredicates();
			  for (int i = 0; predicates != null && i < predicates.length; i++) {
                            SimplePredicate sp = (SimplePredicate) predicates[i];
                            String pvalue;
                            String funEnum = sp.getCompareFunction().getEnum();
                            String attrName = sp.getItem().getName();
                            Category[] values = sp.getValueSort();
                            StringBuffer valuesBuffer = new StringBuffer();
                            valuesBuffer.append("(");
                            for(int j=0;j<values.length;j++){
                              valuesBuffer.append(values[j].getDisplayName());
                              if(j<values.length-1) valuesBuffer.append(", "); 
                            }
                            valuesBuffer.append(")");
                            pvalue = valuesBuffer.toString();
                            strBuffer.append(attrName+" "+funEnum+" "+pvalue);

                            if( i<predicates.length-1) strBuffer.append(" " + opt + "\n" + indent);
                          }
			} else if (antecedentPred instanceof SimplePredicate) {
                            SimplePredicate sp = (SimplePredicate) antecedentPred;
                            String pvalue;
                            String funEnum = sp.getCompareFunction().getEnum();
                            String attrName = sp.getItem().getName();
                            Category[] values = sp.getValueSort();
                            StringBuffer valuesBuffer = new StringBuffer();
                            valuesBuffer.append("(");
                            for(int i=0;i<values.length;i++){
                              valuesBuffer.append(values[i].getDisplayName());
                              if( i<values.length-1) valuesBuffer.append(", ");
                            }
                            valuesBuffer.append(")");
                            pvalue = valuesBuffer.toString();
                            strBuffer.append(indent + attrName+" "+funEnum+" "+pvalue);
			} else {
                          strBuffer.append("Unexpected predicate in antecedent");
			}
			strBuffer.append(" \nthen \n");
			Predicate predicate = ((PredicateRuleComponent)m_consequent).getPredicate(); 
			if (predicate instanceof SimplePredicate) {
                            SimplePredicate sp = (SimplePredicate) predicate;
                            String pvalue;
                            String funEnum = sp.getCompareFunction().getEnum();
                            String attrName = sp.getItem().getName();
                            Category[] values = sp.getValueSort();
                            StringBuffer valuesBuffer = new StringBuffer();
                            valuesBuffer.append("(");
                            for(int i=0;i<values.length;i++){
                              valuesBuffer.append(values[i].getDisplayName());
                              if( i<values.length-1) valuesBuffer.append(", ");
                            }
                            valuesBuffer.append(")");
                            pvalue = valuesBuffer.toString();
                            strBuffer.append(indent + attrName+" "+funEnum+" "+pvalue);
			} else {
                            strBuffer.append("Unexpected predicate in consequent");
			}
			return strBuffer.toString();
		}
		// For item-set rules, only the first consequent item is printed, and an empty consequent
		// array would throw here. A clustering rule whose antecedent failed to load has a null
		// antecedent and prints as an invalid rule.
		strBuffer.append("\nRule " + m_ruleId + ": " + "\n");
		ItemValue[] antecedent = (m_antecedent != null) ? m_antecedent.getItemSet() : null;
		ItemValue[] consequent = m_consequent.getItemSet();

		if(antecedent == null || consequent == null){
			strBuffer.append("Invalid rule (empty ");
			if (antecedent == null)
			{
				strBuffer.append("\n"+indent+"antecedents)");
			}
			else
			{
				strBuffer.append("\n"+indent+"consequents)");
			}
		}
		else
		{
			strBuffer.append("\n" + indent + "If ");
			for(int i = 0; i < antecedent.length; i++){
				if(i > 0) strBuffer.append(" and \n");
				strBuffer.append(antecedent[i].getName());
				value = antecedent[i].getValue();
				// A null item value prints as the bare name, and a non-null value prints as
				// "name=value".
				if (value == null) value = "";
				else
				{
					value = "=" + value;
				}
				strBuffer.append(value);
				
			}

			strBuffer.append(" then " + "\n");
			strBuffer.append(indent+"   "+consequent[0].getName());
			value = consequent[0].getValue();
			if (value == null) value = "";
			else
			{
				value = "=" + value;
			}
			strBuffer.append(value);
			strBuffer.append("\n"+indent+"[support: " + m_support);

			//get and display all the additional information
			RuleAnnotation[] annotation = getRuleAnnotations();
			if ( annotation != null)
			{
				for (int i = 0; i < annotation.length; i++) {
					strBuffer.append(", " + annotation[i].getAnnotationType().getEnum() + ": " + 
                                                         annotation[i].getValue() );
				}
			}
			strBuffer.append("]\n");
			return strBuffer.toString();
		}
		return strBuffer.toString();
	}

         /**
          * Fills m_antecedent from the clustering model's rule tables, so it only does anything
          * once setModelInfo and setModel have run. If the connection, rules table, cluster table
          * or attribute map is still null, it returns and leaves the antecedent as it was. Any
          * exception sets m_antecedent to null, so callers must expect a null antecedent
          * afterwards.
          */
         private void getClusteringRule() {
     if ( m_dmsConn == null || m_rulesTableName == null || 
         m_clusterTableName == null || m_htMA == null ) return;

     String sqlCmd = null;
    // The binned queries join each rule value to the bin tables to get display names and
    // boundaries, and they need both bin table names. If either name is null, the unbinned queries
    // are used, which copy the raw value into lb, ub and bname.
    if( m_BinCategoricalTableName != null && m_BinNumericTableName != null ) {
        // A null rank returns every predictor. With a rank, only attributes whose relevance
        // DENSE_RANK is at most the rank are kept, and the AR filter also drops attributes with
        // relevance of zero or less.
        if( m_rank==null ) {
            Object[] params = {m_rulesTableName, m_BinCategoricalTableName,m_BinNumericTableName,
                                m_clusterTableName ,Integer.toString(m_ruleId)};
            sqlCmd = MessageFormat.format(SQL_GET_SINGLE_RULE_NO_FILTER_BINNED,params);
        } else if ( m_bARFilter != null && m_bARFilter ) {
            Object[] params = {m_rulesTableName, m_BinCategoricalTableName,m_BinNumericTableName,
                                    m_clusterTableName , Integer.toString(m_ruleId), m_rank.toString()};
            sqlCmd = MessageFormat.format(SQL_GET_SINGLE_RULE_NO_FILTER_BINNED_RANK_FILTER,params);
        } else {
            Object[] params = {m_rulesTableName, m_BinCategoricalTableName,m_BinNumericTableName,
                                    m_clusterTableName , Integer.toString(m_ruleId), m_rank.toString()};
            sqlCmd = MessageFormat.format(SQL_GET_SINGLE_RULE_NO_FILTER_BINNED_RANK,params);
        }
    } else {
        if( m_rank==null ) {
            Object[] params = {m_rulesTableName, m_clusterTableName ,Integer.toString(m_ruleId)};
            sqlCmd = MessageFormat.format(SQL_GET_SINGLE_RULE_NO_FILTER_UNBINNED,params);
        } else if ( m_bARFilter != null && m_bARFilter ) {
            Object[] params = {m_rulesTableName, m_clusterTableName , Integer.toString(m_ruleId), m_rank.toString()};
            sqlCmd = MessageFormat.format(SQL_GET_SINGLE_RULE_NO_FILTER_UNBINNED_RANK_FILTER,params);
        } else {
            Object[] params = {m_rulesTableName, m_clusterTableName , Integer.toString(m_ruleId), m_rank.toString()};
            sqlCmd = MessageFormat.format(SQL_GET_SINGLE_RULE_NO_FILTER_UNBINNED_RANK,params);
        }
    }

    CallableStatement stmt = null;          
    ODMConnection dmsConn = null;
    ResultSet rs = null;
    try {
        // The query runs on a clone of the shared static connection, and the finally block closes
        // that clone's database connection, not m_dmsConn.
        dmsConn=m_dmsConn.cloneMe(); 
        stmt = dmsConn.getDBConnection().prepareCall(sqlCmd);
        stmt.execute();
        rs = stmt.getResultSet();
        
        CompoundPredicate cp = null;
        SimplePredicate sp = null;
        String previousAttrName = null;
        int previousOperator = -1;
        
        int ruleSupport=0;
        int recCount=0;
        
        // The query sorts rows by rank, attribute name and operator, so rows of one predicate come
        // next to each other. A new SimplePredicate starts each time the attribute name (compared
        // ignoring case) or the operator changes from the row before.
        while( rs.next() ) {
            String attrName = rs.getString(ATTR_NAME);
            int operator = rs.getInt(OPERATOR);
            String value = rs.getString( VALUE );
            String displayName = rs.getString(DISPLAY_NAME);            
            ruleSupport = rs.getInt(RULE_SUPPORT);
            
            float ub = rs.getFloat(UPPER_BOUNDARY);
            float lb = rs.getFloat(LOWER_BOUNDARY);
            //record_count
            recCount = rs.getInt(REC_COUNT);
            // A name missing from the attribute map gives null here, and the dereference below
            // throws, so the whole load fails and m_antecedent becomes null.
            MiningAttribute dataAttribute = getAttribute(attrName);
            
             // The first row creates the AND compound predicate and its first simple predicate.
             // Later rows either add a value to the current predicate or close it and open a new
             // one.
             if( cp==null && sp==null ) {
                cp = new CompoundPredicate();
                cp.setBooleanOperator(BooleanOperator.and);
                sp = new SimplePredicate();
                sp.setCompareFunction(ComparisonFunction.getInstance(operator));
                sp.setItem(dataAttribute);
                sp.addValue(getValue(dataAttribute.getAttributeType().getID(),value,displayName,dataAttribute,operator,lb,ub));
             } else if ( previousAttrName.equalsIgnoreCase(attrName) && (previousOperator==operator) ){
                 sp.addValue(getValue(dataAttribute.getAttributeType().getID(),value,displayName,dataAttribute,operator,lb,ub));
             } else {
                 // The finished predicate is added as a copy made with the SimplePredicate copy
                 // constructor, and a new one is started for the next group.
                 cp.addPredicate(new SimplePredicate(sp));
                 sp = new SimplePredicate();
                 sp.addValue(getValue(dataAttribute.getAttributeType().getID(),value,displayName,dataAttribute,operator,lb,ub));
                 sp.setCompareFunction(ComparisonFunction.getInstance(operator));
                 sp.setItem(dataAttribute);
             }

        previousAttrName = attrName;
        previousOperator = operator;
        }

        // add last predicate
        cp.addPredicate(new SimplePredicate(sp));
        // Support is the rule's record count divided by the input record count set in
        // setModelInfo. For example, 250 records out of 1000 gives 0.25. The guard tests recCount,
        // not m_inputDataRecordCount, so an input count of zero with a nonzero recCount divides a
        // float by zero. If the query returns no rows, cp is still null on the line above and the
        // load falls into the catch block.
        m_antecedent = new PredicateRuleComponent(cp, (recCount!=0)?(float)ruleSupport/(float)m_inputDataRecordCount:(float)0.0);
        
        // Confidence is antecedent support divided by consequent support, or 0 when the consequent
        // support is 0. For example, 0.25 / 0.5 = 0.5. Each successful load adds another
        // confidence annotation.
        Float rConfidence = new Float( (m_consequent.getSupport()!=0)? m_antecedent.getSupport()/m_consequent.getSupport():(float)0.0);
        addRuleAnnotation(new RuleAnnotation(RuleAnnotationType.confidence,rConfidence.toString()));
    } catch (Exception e) {
        m_antecedent=null;
    } finally {
        try {if( rs !=null ) rs.close();} catch (Exception ex) {}
        try {if( stmt !=null ) stmt.close();} catch (Exception ex) {}
        try {dmsConn.getDBConnection().close();} catch (Exception ex) {}
    }
}
   
    /**
     * Builds the Category shown for one predicate value. Type id 0 (categorical) uses the bin
     * display name. For other types the label comes from the bounds: lb for ge, ub for le, and for
     * equal or in, a single number when lb equals ub, otherwise "lb : ub", such as "1.0 : 5.0".
     * Any other operator on a non-categorical attribute returns null.
     */
    private static Category getValue(int dataAttributeTypeID, String value, String displayName, MiningAttribute dataAttribute,int operator, float lb, float ub)
    throws SQLException, InvalidArgumentException, MiningObjectException, ODMException {
        Category category = null;
        if ( dataAttributeTypeID == AttributeType.categorical.getID() ){
            category = new Category(displayName, value, dataAttribute.getDataType());
        }else {
            if ( operator == ComparisonFunction.ge.getID() )
                category = new Category(new Float(lb).toString(), value, dataAttribute.getDataType());
            if ( operator == ComparisonFunction.le.getID() )
                category = new Category(new Float(ub).toString(), value, dataAttribute.getDataType());
            if ( operator == ComparisonFunction.equal.getID() || operator == ComparisonFunction.in.getID() )
                if ( lb == ub ){
                    category = new Category(new Float(lb).toString(), value, dataAttribute.getDataType());
                }else{
                    category = new Category( new StringBuffer().append(new Float(lb).toString()).
								   append(" : ").append(new Float(ub).toString()).toString(),
					  value,
					  dataAttribute.getDataType());
                }
        }
        
        return category;
    }
    
    private MiningAttribute getAttribute(String name) {
        MiningAttribute dataAttr=null;
        if ( m_htMA == null ) return dataAttr;
        dataAttr=(MiningAttribute)m_htMA.get(name);
        return dataAttr;
    }

       
}
