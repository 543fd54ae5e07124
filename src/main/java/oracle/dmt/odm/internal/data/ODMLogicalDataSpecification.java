/*
 * Persists a logical data specification (its mining attributes and optional user discretization
 * tables) into repository tables through stored procedure calls, and rebuilds it from those
 * tables. store registers each discretization table and the logical data row first, then writes
 * attributes and their properties in batches of at most VARRAY_MAX_SIZE, and finally links
 * category sets. The two static restore methods read rows back. One rebuilds every attribute under
 * a parent ID into new logical data and data usage specifications and installs them on function
 * settings. The other rebuilds one attribute by sequence number. Inner classes describe the
 * procedure calls (call string, argument SQL types, return code) and the table selects (columns,
 * types, filters) that MiningObject helpers use.
 */
package oracle.dmt.odm.internal.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.AttributeUsage;
import oracle.dmt.odm.CategorySet;
import oracle.dmt.odm.DataPreparationStatus;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.LocationAccessData;
import oracle.dmt.odm.MiningObject;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.SparsitySpecification;
import oracle.dmt.odm.data.LogicalDataSpecification;
import oracle.dmt.odm.data.MiningAttribute;
import oracle.dmt.odm.internal.ODMCategorySet;
import oracle.dmt.odm.internal.PlsqlFunctionDescription;
import oracle.dmt.odm.settings.function.DataUsageEntry;
import oracle.dmt.odm.settings.function.DataUsageSpecification;
import oracle.dmt.odm.settings.function.MiningFunctionSettings;

public class ODMLogicalDataSpecification extends LogicalDataSpecification {

  /**
   * When non-null, the three getters below read attributes and discretization tables from this
   * wrapped object instead of the inherited state. store goes through those getters, so it
   * persists the wrapped content.
   */
  LogicalDataSpecification m_ldsCopy = null;

  /**
   * Constructor for ODMLogicalDataSpecification creates empty object
   * 
   */
  public ODMLogicalDataSpecification() {
    super();
  }

  /**
   * Constructor for ODMLogicalDataSpecification that delegates to the given
   * LogicalDataSpecification
   * 
   * @param lds The LogicalDataSpecification object to be wrapped
   */
  public ODMLogicalDataSpecification(LogicalDataSpecification lds) {
    super();

    // Keeps the reference as given, so the getters see whatever the wrapped object holds at call
    // time rather than a snapshot taken here.
    m_ldsCopy = lds;
  }

  /**
   * Method getMiningAttributesArray
   * 
   * @return MiningAttribute[]
   */
  public MiningAttribute[] getMiningAttributesArray() {
    // store reads its attribute list only through this method, so wrapping decides which
    // attributes are persisted.
    if (m_ldsCopy == null) {
      return super.getMiningAttributes();
    } else {
      return m_ldsCopy.getMiningAttributes();
    }
  }

  /**
   * Method getCategoricalDiscretizationTable
   * 
   * @return LocationAccessData
   */
  public LocationAccessData getCategoricalDiscretizationTable() {
    // store calls this getter to decide whether to register a categorical binning table.
    if (m_ldsCopy == null) {
      return super.getCategoricalDiscretizationTable();
    } else {
      return m_ldsCopy.getCategoricalDiscretizationTable();
    }
  }

  /**
   * Method getNumericalDiscretizationTable
   * 
   * @return LocationAccessData
   */
  public LocationAccessData getNumericalDiscretizationTable() {
    // store calls this getter to decide whether to register a numerical binning table.
    if (m_ldsCopy == null) {
      return super.getNumericalDiscretizationTable();
    } else {
      return m_ldsCopy.getNumericalDiscretizationTable();
    }
  }

  /**
   * Method store
   * 
   * @param dmCtx
   * @param dataUsageSpecification
   * @param parentObjName
   * @param parentObjID
   * @return Integer
   * @throws SQLException
   * @throws ODMException
   */
  public Integer store(Connection dmCtx,
                       DataUsageSpecification dataUsageSpecification,
                       String parentObjName,
                       Integer parentObjID) throws SQLException, ODMException {
    // Returns the logical data ID produced by create_logical_data. The binning table IDs are
    // created first because they are passed as that call's last two arguments. Each one stays null
    // when its table is absent, and the null is passed through.
    int sequence;
    Integer oid = null;
    Integer UserNumBinningTableID = null;
    Integer UserCatBinningTableID = null;

    // Get the object IDs for the discretization tables
    if (getCategoricalDiscretizationTable() != null) {
      
      // Registers the table by schema then object name, the order create_location_access_data
      // declares. The result is cast to Integer because that description uses the "?=call" form
      // with return code 1.
      UserCatBinningTableID = (Integer) MiningObject.execFunction(dmCtx,
                                new create_location_access_data(),
                                new Object[] { 
                                  getCategoricalDiscretizationTable().getSchema(), 
                                  getCategoricalDiscretizationTable().getObjectName() });
    }

    if (getNumericalDiscretizationTable() != null) {
      UserNumBinningTableID = (Integer) MiningObject.execFunction(dmCtx,
                                new create_location_access_data(),
                                new Object[] { 
                                  getNumericalDiscretizationTable().getSchema(), 
                                  getNumericalDiscretizationTable().getObjectName() });
    }

    // The argument order matches create_logical_data's five declared types: parent name
    // (VARCHAR2), a null NUMBER, parent ID, numerical binning ID, categorical binning ID.
    oid = (Integer) MiningObject.execFunction(
                      dmCtx,
                      new create_logical_data(),
                      new Object[] { 
                        parentObjName, 
                        null, 
                        parentObjID, 
                        UserNumBinningTableID,
                        UserCatBinningTableID });

    // At least one attribute is required; both null and an empty array throw.
    MiningAttribute[] miningAttributes = getMiningAttributesArray();
    if (miningAttributes == null || miningAttributes.length == 0)
      throw new ODMException(Integer.parseInt("41016"), new String[] { "MiningAttributes", " > 1" });

    // create 'attributes'
    {
      // Sequence numbers are 1-based positions: the attribute at index i gets i + 1. These key the
      // attribute and property rows, and restore orders by them, so attributes come back in this
      // array's order.
      Integer[] seqNums = new Integer[miningAttributes.length];
      for (int i = 0; i < miningAttributes.length; i++)
        seqNums[i] = new Integer(i + 1);
      int amount;

      // Splits the attributes into batches of at most VARRAY_MAX_SIZE. For example, 5 attributes
      // with a limit of 2 give batches at idx 0, 2 and 4 with sizes 2, 2 and 1.
      for (int idx = 0; idx < miningAttributes.length; idx = idx + VARRAY_MAX_SIZE) {
        amount = Math.min(miningAttributes.length - idx, VARRAY_MAX_SIZE);

        // set up the arrays to save the Mining Attribute names and data types
        String[] attl;
        String[] dtl;
        attl = new String[amount];
        dtl = new String[amount];
        MiningAttribute[] varr = new MiningAttribute[amount];
        // varr is this batch's slice. attl and dtl are filled from it position by position, so
        // attl[k], dtl[k] and attSeqNums[k] all describe the same attribute.
        System.arraycopy(miningAttributes, idx, varr, 0, amount);
        for (sequence = 0; sequence < amount; sequence++) {
          attl[sequence] = new String(varr[sequence].getName());
          dtl[sequence] = new String(varr[sequence].getDataType().getEnum());
        }
        // The sequence numbers for this batch go to create_attributes with the names, data type
        // enums and count; the properties below reference these same numbers.
        Integer[] attSeqNums = new Integer[amount];
        System.arraycopy(seqNums, idx, attSeqNums, 0, amount);

        // create attribute list
        MiningObject.execFunction(dmCtx, new create_attributes(),
                new Object[] { oid, attl, dtl, attSeqNums,
                             new Integer(amount) });

        // Collect the property names and sequence numbers of the attributes
        Vector bindValues = new Vector();
        Vector bindNames = new Vector();
        int props;

        // Walks sequence numbers idx + 1 through idx + amount. Each attribute adds five names and
        // five copies of its sequence number. For a batch of 2 starting at idx 0, bindNames holds
        // the five names twice and bindValues holds 1,1,1,1,1,2,2,2,2,2.
        for (sequence = seqNums[idx].intValue(); sequence <= seqNums[idx + amount - 1].intValue(); sequence++) {
          // Each attribute gets exactly five property names. Their order must match the five
          // values that the loop below adds, because the arrays are later paired up by index.
          bindNames.addElement("dataType");
          bindNames.addElement("attributeType");
          bindNames.addElement("preparationStatus");
          bindNames.addElement("usage");
          bindNames.addElement("sparsitySpecification");

          // bindValues supplies the sequence number for each property, pairing with bindNames by
          // index.
          for (props = 0; props < 5; props++)
            bindValues.addElement(new Integer(sequence));

          if (true == miningAttributes[sequence - 1].getAttributeType().isEqual(AttributeType.numerical)) {
            for (props = 0; props < 0; props++)
              bindValues.addElement(new Integer(sequence));

          } else if (true == miningAttributes[sequence - 1].getAttributeType().isEqual(AttributeType.categorical)) {
            for (props = 0; props < 0; props++)
              bindValues.addElement(new Integer(sequence));
          }
        }

        // now we have all the properties - set them in one bulk operation
        Integer[] propSeqNums = intArrayCopy(bindValues);
        // pl is the property-name array, aligned by index with propSeqNums.
        String[] pl = stringArrayCopy(bindNames);
        String[] ptl;
        Integer[] input;
        int num = pl.length;

        ptl = new String[num];
        input = new Integer[num];

        // Every property is sent as type "string" with a null numeric value; the real value
        // travels in the string-value array built next.
        for (sequence = 0; sequence < ptl.length; sequence++) {
          input[sequence] = null;
          ptl[sequence] = "string";
        }

        // set up the arrays to save the usage parameters
        Vector values = new Vector();
        int a = 0;

        // Values are appended in the same order as the five names above: data type, attribute
        // type, preparation status, usage, sparsity. So value[k], pl[k] and propSeqNums[k]
        // describe one property. The attribute with sequence s is miningAttributes[s - 1].
        for (sequence = seqNums[idx].intValue(); sequence <= seqNums[idx + amount - 1].intValue(); sequence++) {
          values.addElement(miningAttributes[sequence - 1].getDataType().getEnum());
          values.addElement(miningAttributes[sequence - 1].getAttributeType().getEnum());

          // a counts from 0 within the batch, so attl[a] names the same attribute as
          // miningAttributes[sequence - 1]. The entry is dereferenced directly, so
          // dataUsageSpecification needs an entry for every attribute name.
          DataUsageEntry dsp = dataUsageSpecification.getDataUsageEntry(attl[a]);
          values.addElement(dsp.getDataPreparationStatus().getEnum());
          values.addElement(dsp.getUsage().getEnum());
          values.addElement(miningAttributes[sequence - 1].getSparsitySpecification().getEnum());
          a++;
        }

        // num is five times the batch's attribute count and equals pl.length.
        num = values.size();
        String[] value = stringArrayCopy(values);

        // create attribute property list
        for (int l = 0; l < num; l = l + VARRAY_MAX_SIZE) {
          // The property arrays are five times longer than the attribute batch, so they are sliced
          // again by VARRAY_MAX_SIZE. With 3 attributes (15 properties) and a limit of 10, this
          // makes calls of 10 and 5. amount is overwritten here; the category-set loop below uses
          // varr.length and attSeqNums instead, and the outer loop recomputes amount.
          amount = Math.min(num - l, VARRAY_MAX_SIZE);
          Integer[] aIds = new Integer[amount];
          System.arraycopy(propSeqNums, l, aIds, 0, amount);

          String[] attrProps = new String[amount];
          System.arraycopy(pl, l, attrProps, 0, amount);

          String[] attrValTypes = new String[amount];
          System.arraycopy(ptl, l, attrValTypes, 0, amount);

          Integer[] numValues = new Integer[amount];
          System.arraycopy(input, l, numValues, 0, amount);

          String[] strValues = new String[amount];
          System.arraycopy(value, l, strValues, 0, amount);

          // The argument order matches create_attribute_properties: object ID, sequence numbers,
          // property names, value types, string values, numeric values, count.
          MiningObject.execFunction
          (dmCtx, new create_attribute_properties(),
           new Object[] { oid, aIds, attrProps,
                        attrValTypes, strValues, numValues,
                        new Integer(amount) });
        }

        // store the category sets of the attributes
        for (int atts = 0; atts < varr.length; atts++) {
          // Category sets are stored after the ordinary properties. Each attribute's set ID is
          // written as an extra property named MiningObject.CATEGORY_SET_ID, with type "int", a
          // null string value and the ID as its numeric value. restore reads that row's NUM_VALUE.
          CategorySet cs = varr[atts].getCategorySet();
          if (cs != null) {
            ODMCategorySet cset = new ODMCategorySet(cs);
            if (cs != null) {
              // cset.store returns the new category set's ID, which is then linked to the
              // attribute.
              Integer csetID = cset.store(dmCtx);
              // varr and attSeqNums are aligned, so attSeqNums[atts] is this attribute's sequence
              // number; the arrays have one element and the count is 1.
              MiningObject.execFunction(dmCtx,
                      new create_attribute_properties(),
                      new Object[] { 
                        oid, 
                        new Integer[] { attSeqNums[atts] }, 
                        new String[] { MiningObject.CATEGORY_SET_ID }, 
                        new String[] { "int" }, 
                        new String[] { null }, 
                        new Integer[] { csetID }, 
                        new Integer(1) });
            }
          }
        }

        // Clears this batch's buffers; each batch builds new ones at the top of the loop.
        pl = null;
        ptl = null;
        propSeqNums = null;
        input = null;
        bindNames.clear();
        values.clear();
        bindValues.clear();
      }
    }

    return oid;
  }

  /**
   * Method restore
   * 
   * @param dmCtx
   * @param mfs
   * @param parentObjID
   * @throws SQLException
   * @throws ODMException
   */
  public static void restore(Connection dmCtx,
                             MiningFunctionSettings mfs,
                             Integer parentObjID) throws SQLException, ODMException {

    // Rebuilds the attributes stored under parentObjID into a new specification and usage
    // specification. Both are set on mfs in the finally block. Exceptions are held and rethrown
    // there after the statement and collection cursor are closed, so the settings change only when
    // nothing failed.
    ODMLogicalDataSpecification lds = new ODMLogicalDataSpecification();
    DataUsageSpecification dus = new DataUsageSpecification();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    Object[] params = null;
    SQLException sqle = null;
    ODMException odme = null;
    // The ID is concatenated into the SQL text as a string instead of being bound as a parameter.
    String Parent = String.valueOf(parentObjID);

    // The query joins each attribute row to four property rows by SEQ_NUM, one per property name.
    // An attribute missing any of those four rows drops out of the inner join. The data type comes
    // from the attribute row, not from the dataType property.
    StringBuffer stmtbuf = new StringBuffer("SELECT");

    stmtbuf.append(" A.NAME ATTR_NAME ");
    stmtbuf.append(" ,A.DATA_TYPE DATA_TYPE ");
    stmtbuf.append(" ,p1.SEQ_NUM SEQ_NUM ");
    stmtbuf.append(" ,p1.STR_VALUE attributeType");
    stmtbuf.append(" ,p2.STR_VALUE preparationStatus");
    stmtbuf.append(" ,p3.STR_VALUE usage");
    stmtbuf.append(" ,p4.STR_VALUE sparsitySpecification");
    // NUM_VALUE comes from the attribute's CATEGORY_SET_ID property row, which store writes for
    // an attribute with a category set. A non-null value there is read as a category set ID.
    stmtbuf.append(" ,(SELECT p5.NUM_VALUE FROM DM_ATTRIBUTE_PROPERTY p5 WHERE p5.REF_OBJ_ID = p1.REF_OBJ_ID"
                   + " AND p5.SEQ_NUM = p1.SEQ_NUM AND p5.NAME='CATEGORY_SET_ID') NUM_VALUE");

    // The correlated subquery yields NUM_VALUE as NULL when the attribute has no CATEGORY_SET_ID
    // row, which is what the wasNull check relies on.
    stmtbuf.append(" FROM ");
    stmtbuf.append("  DM_ATTRIBUTE A, ");
    stmtbuf.append("  DM_ATTRIBUTE_PROPERTY  p1, ");
    stmtbuf.append("  DM_ATTRIBUTE_PROPERTY  p2, ");
    stmtbuf.append("  DM_ATTRIBUTE_PROPERTY  p3, ");
    stmtbuf.append("  DM_ATTRIBUTE_PROPERTY  p4  ");

    stmtbuf.append("WHERE ");
    stmtbuf.append(" A.REF_OBJ_ID = " + Parent + " AND ");

    stmtbuf.append(" p1.REF_OBJ_ID = " + Parent + " AND "
                   + "p2.REF_OBJ_ID = " + Parent + " AND "
                   + "p3.REF_OBJ_ID = " + Parent + " AND "
                   + "p4.REF_OBJ_ID = " + Parent + " AND ");

    stmtbuf.append(" p1.NAME='attributeType' AND ");
    stmtbuf.append(" p2.NAME='preparationStatus' AND ");
    stmtbuf.append(" p3.NAME='usage' AND ");
    stmtbuf.append(" p4.NAME='sparsitySpecification' AND ");
    stmtbuf.append(" p1.SEQ_NUM = p2.SEQ_NUM  AND p2.SEQ_NUM = p3.SEQ_NUM AND p3.SEQ_NUM = p4.SEQ_NUM and p1.SEQ_NUM=A.SEQ_NUM");
    stmtbuf.append(" ORDER BY p1.SEQ_NUM ASC");

    try {

      stmt = dmCtx.prepareStatement(stmtbuf.toString());

      rs = stmt.executeQuery();

      String attrName = "";
      String uName = "";
      int iNum = -999;

      // For each row, name and data type must be non-null. Attribute type, preparation status and
      // usage must map to non-null enums; sparsity is optional.
      while (rs.next()) {
        // get Mining Attribute name
        attrName = rs.getString("ATTR_NAME");
        if (attrName == null)
          throw new ODMException(Integer.parseInt("41004"), new String[] { "MiningFunctionSettings: MiningAttribute name" });

        // get data type
        uName = rs.getString("DATA_TYPE");
        if (uName == null)
          throw new ODMException(Integer.parseInt("41004"), new String[] { "MiningFunctionSettings: MiningAttribute data_type" });

        DataType MADataType = DataType.getInstance(uName);

        // get usage specification
        uName = rs.getString("attributeType");
        AttributeType attributeType = AttributeType.getInstance(uName);
        uName = rs.getString("preparationStatus");
        DataPreparationStatus prepStat = DataPreparationStatus.getInstance(uName);
        uName = rs.getString("usage");
        AttributeUsage attrUsg = AttributeUsage.getInstance(uName);
        uName = rs.getString("sparsitySpecification");
        SparsitySpecification sps = SparsitySpecification.getInstance(uName);

        if (attributeType == null || attrUsg == null || prepStat == null)
          throw new ODMException(Integer.parseInt("41004"), new String[] { "MiningFunctionSettings" });

        // add the usage specification entry for the current attribute
        MiningAttribute ma = LogicalDataSpecification.createAttribute(attrName, MADataType, attributeType);
        // When sparsity is null, the attribute keeps whatever createAttribute gave it.
        if (sps != null)
          ma.setSparsitySpecification(sps);
        // JDBC getInt returns 0 for SQL NULL, so wasNull is what separates "no category set" from
        // an ID of 0.
        iNum = rs.getInt("NUM_VALUE");
        if (!rs.wasNull()) {
          ma.setCategorySet(ODMCategorySet.restore(dmCtx, iNum));
        }
        // The same MiningAttribute object goes into both the specification and its usage entry.
        lds.addAttribute(ma);

        dus.addUsageEntry(new DataUsageEntry(ma, attrUsg, prepStat));
      }

      // A second query reads the binning tables for the same ID, filtered by OBJ_ID in
      // SelectLogicalData.
      params = MiningObject.collectionSelectFunctionFromUserSchema(dmCtx,
        lds.SelectLogicalData, new Integer[] { parentObjID });
      ResultSet rsUser = (ResultSet) params[0];

      while (rsUser.next()) {
        int i = 0;
        String colNames[] = lds.SelectLogicalData.getColumnNames();
        String numSchema;
        String numTable;
        String catSchema;
        String catTable;
        // Columns are read by name in SelectLogicalData's declared order: numerical schema,
        // numerical table, categorical schema, categorical table.
        numSchema = rsUser.getString(colNames[i++]);
        numTable = rsUser.getString(colNames[i++]);
        catSchema = rsUser.getString(colNames[i++]);
        catTable = rsUser.getString(colNames[i++]);

        LocationAccessData binningCategoricalTable = null;
        LocationAccessData binningNumericalTable = null;

        // LocationAccessData takes the table name first, then the schema.
        if (numSchema != null && numTable != null)
          binningNumericalTable = new LocationAccessData(numTable, numSchema);

        if (catTable != null && catSchema != null)
          binningCategoricalTable = new LocationAccessData(catTable, catSchema);

        // The tables are set only as a pair. If only one of them is stored, the result has
        // neither.
        if (binningNumericalTable != null && binningCategoricalTable != null)
          lds.setUserSuppliedDiscretizationTables(binningNumericalTable, binningCategoricalTable);
      }
      // The cursor is closed here and params is nulled, so the finally block does not close it a
      // second time.
      if (params != null) {
        lds.closeCollectionSelectFunction(params);
        params = null;
      }
    } catch (SQLException e) {
      sqle = e;
      mfs = null;
    } catch (Exception e) {
      // Any non-SQL exception is wrapped in ODMException, keeping only its localized message.
      odme = new ODMException(e.getLocalizedMessage());
      mfs = null;
    } finally {
      // Closing the statement also closes its ResultSet under JDBC rules.
      if (stmt != null)
        stmt.close();

      if (params != null)
        lds.closeCollectionSelectFunction(params);

      // The SQL exception is rethrown before the wrapped one, and either one stops the settings
      // update below.
      if (sqle != null)
        throw sqle;

      if (odme != null)
        throw odme;

      mfs.setDataUsageSpecification(dus);
      mfs.setLogicalDataSpecification(lds);
    }
  }

  /**
   * Rebuilds one attribute from its parent ID and sequence number. Name and data type come from a
   * single SelectAttribute row, returned as a Hashtable keyed by column name. The attribute's
   * property rows are then scanned, and the category set is looked up by attribute name. Errors
   * are rethrown after the cursor closes, so a normal return always carries an attribute.
   */
  public static MiningAttribute restore(Connection dmCtx, 
                                        Integer parentObjID, 
                                        Integer seqNum) throws SQLException, ODMException {

    ODMLogicalDataSpecification lds = new ODMLogicalDataSpecification();
    MiningAttribute mAttribute = null;
    Object[] params = null;
    SQLException sqle = null;
    ODMException odme = null;

    try {
      Hashtable h = MiningObject.selectFunction(dmCtx, lds.SelectAttribute,
                                                new Integer[] { parentObjID, seqNum });

      int i = 0;
      String colNames[] = lds.SelectAttribute.getColumnNames();
      DataType MADataType;
      AttributeType attributeType = null;
      AttributeUsage attrUsg = null;
      DataPreparationStatus prepStat = null;
      SparsitySpecification sps = null;
      String uName = null;

      // get Mining Attribute name
      uName = (String) h.get(colNames[i++]);

      // The name is required; it is also the key used later for the category set lookup.
      if (uName == null)
        throw new ODMException(Integer.parseInt("41004"), new String[] { "MiningApplyOutput: MiningAttribute name" });

      String attrName = uName;

      // get data type
      uName = (String) h.get(colNames[i++]);

      if (uName == null)
        throw new ODMException(Integer.parseInt("41004"), new String[] { "MiningApplyOutput: MiningAttribute data_type" });

      MADataType = DataType.getInstance(uName);

      // get all the properties of the this Mining Attribute
      params = MiningObject.collectionSelectFunctionFromUserSchema(dmCtx,
                                lds.SelectAttributeProps, new Object[] { parentObjID, seqNum });
      ResultSet rs = (ResultSet) params[0];
      String psname, pvalue;
      int pnum;
      i = 0;
      colNames = lds.SelectAttributeProps.getColumnNames();
      DataType dType = null;

      while (rs.next()) {
        // i restarts for each row because columns are read by position in SelectAttributeProps
        // order: NAME, DATA_TYPE, STR_VALUE, NUM_VALUE.
        i = 0;
        psname = rs.getString(colNames[i++]);
        rs.getString(colNames[i++]);
        pvalue = rs.getString(colNames[i++]);
        pnum = rs.getInt(colNames[i++]);

        // Names match case-insensitively, and names not listed are skipped. If a name repeats, the
        // last row read wins.
        if (psname.compareToIgnoreCase("dataType") == 0) {
          if (pvalue != null)
            dType = DataType.getInstance(pvalue);
        } else if (psname.compareToIgnoreCase("attributeType") == 0) {
          if (pvalue != null)
            attributeType = AttributeType.getInstance(pvalue);
        } else if (psname.compareToIgnoreCase("preparationStatus") == 0) {
          if (pvalue != null)
            prepStat = DataPreparationStatus.getInstance(pvalue);
        } else if (psname.compareToIgnoreCase("usage") == 0) {
          if (pvalue != null)
            attrUsg = AttributeUsage.getInstance(pvalue);
        } else if (psname.compareToIgnoreCase("sparsitySpecification") == 0) {
          if (pvalue != null)
            sps = SparsitySpecification.getInstance(pvalue);
        }
      }

      // The dataType property must be present, even though the attribute is built with MADataType
      // from the attribute row.
      if (dType == null || attributeType == null || attrUsg == null || prepStat == null)
        throw new ODMException(Integer.parseInt("41004"), new String[] { "MiningApplyOutput" });

      mAttribute = new MiningAttribute(attrName, MADataType, attributeType);
      if (sps != null)
        mAttribute.setSparsitySpecification(sps);

      // The category set ID is found by parent ID and attribute name rather than from the property
      // row's NUM_VALUE. A null result means the attribute has no set.
      Integer catsID = ODMCategorySet.getCategorySetID(dmCtx, parentObjID.intValue(), attrName);
      if (catsID != null)
        mAttribute.setCategorySet(ODMCategorySet.restore(dmCtx, catsID));

    } catch (SQLException e) {
      sqle = e;
    } catch (Exception e) {
      odme = new ODMException(e.getLocalizedMessage());
    } finally {
      // This path opens no statement of its own, so only the collection cursor needs closing.
      if (params != null)
        lds.closeCollectionSelectFunction(params);

      if (sqle != null)
        throw sqle;

      if (odme != null)
        throw odme;
    }

    return mAttribute;
  }

  // Descriptions of the PL/SQL functions called by this class

  class create_logical_data implements PlsqlFunctionDescription {
    /**
     * The "?=call" form matches return code 1 here and in create_location_access_data, whose
     * results store casts to Integer; the plain calls use 0 and their results are not read.
     */
    public String getName() {
      return "{ ?=call dm_sec"
             + ".create_logical_data(?,?,?,?,?) }";
    }

    public String[] getArgs() {
      // These five types line up with the five arguments store passes, in the same order.
      return new String[] { "VARCHAR2", "NUMBER", "NUMBER", "NUMBER", "NUMBER" };
    }

    public int getReturnType() {
      return 1;
    }
  }

  class create_attributes implements PlsqlFunctionDescription {
    public String getName() {
      // Receives the logical data ID, name and data type arrays, sequence number array, and entry
      // count.
      return "{ call dm_sec.create_attributes(?,?,?,?,?) }";
    }

    public String[] getArgs() {
      return new String[] {
        "NUMBER", 
        "DMSYS.NAME_ARRAY", 
        "DMSYS.NAME_ARRAY", 
        "DMSYS.NUMBER_ARRAY", 
        "NUMBER" };
    }

    public int getReturnType() {
      return 0;
    }
  }

  class create_attribute_properties implements PlsqlFunctionDescription {
    public String getName() {
      // Receives the object ID, five parallel arrays and a count. store sends each slice's length
      // as the count, or 1 for a category set link.
      return "{ call dm_sec.create_attribute_properties(?,?,?,?,?,?,?) }";
    }

    public String[] getArgs() {
      return new String[] { 
        "NUMBER", 
        "DMSYS.NUMBER_ARRAY", 
        "DMSYS.NAME_ARRAY", 
        "DMSYS.NAME_ARRAY", 
        "DMSYS.NAME_ARRAY", 
        "DMSYS.NUMBER_ARRAY", 
        "NUMBER" };
    }

    public int getReturnType() {
      return 0;
    }
  }

  protected create_attribute_properties m_create_attribute_properties = new create_attribute_properties();

  // select
  protected class select_attributes implements MiningObject.SelectDescription {
    /**
     * The column order here is the order callers read results in.
     */
    public String[] columnNames = new String[] { 
      "NAME", 
      "SEQ_NUM", 
      "DATA_TYPE" };

    public String[] columnTypes = new String[] { "VARCHAR2", "NUMBER", "VARCHAR2" };
    public String[] FilterNames = new String[] { "REF_OBJ_ID" };

    public String[] getColumnNames() {
      return columnNames;
    }

    public String[] getColumnTypes() {
      return columnTypes;
    }

    public String getTableName() {
      return "ATTRIBUTE";
    }

    public String[] getFilterNames() {
      return FilterNames;
    }

    public String getDistinct() {
      return "";
    }

    public String getForUpdate() {
      return "";
    }

    public String getOrderBy() {
      return "";
    }
  }

  protected select_attributes SelectAttributes = new select_attributes();

  // select
  class select_attribute implements MiningObject.SelectDescription {
    /**
     * restore reads NAME then DATA_TYPE from the single returned row by these positions.
     */
    public String[] columnNames = new String[] { 
        "NAME", 
        "DATA_TYPE" };

    public String[] columnTypes = new String[] { "VARCHAR2", "VARCHAR2" };

    /**
     * REF_OBJ_ID and SEQ_NUM are in the same order in which restore passes parentObjID and seqNum.
     */
    public String[] FilterNames = new String[] { 
        "REF_OBJ_ID", 
        "SEQ_NUM" };

    public String[] getColumnNames() {
      return columnNames;
    }

    public String[] getColumnTypes() {
      return columnTypes;
    }

    public String getTableName() {
      return "ATTRIBUTE";
    }

    public String[] getFilterNames() {
      return FilterNames;
    }

    public String getDistinct() {
      return "";
    }

    public String getForUpdate() {
      return "";
    }

    public String getOrderBy() {
      return "";
    }
  }

  select_attribute SelectAttribute = new select_attribute();

  protected class select_attribute_property implements MiningObject.SelectDescription {
    /**
     * The single-attribute restore reads these four columns by position, so reordering them
     * changes what it reads.
     */
    public String[] columnNames = new String[] { 
        "NAME", 
        "DATA_TYPE", 
        "STR_VALUE", 
        "NUM_VALUE" };

    public String[] columnTypes = new String[] { "VARCHAR2", "VARCHAR2", "VARCHAR2", "NUMBER" };
    public String[] FilterNames = new String[] { 
        "REF_OBJ_ID", 
        "SEQ_NUM" };

    public String[] getColumnNames() {
      return columnNames;
    }

    public String[] getColumnTypes() {
      return columnTypes;
    }

    public String getTableName() {
      return "ATTRIBUTE_PROPERTY";
    }

    public String[] getFilterNames() {
      return FilterNames;
    }

    public String getDistinct() {
      return "";
    }

    public String getForUpdate() {
      return "";
    }

    public String getOrderBy() {
      return "";
    }
  }

  // select
  protected select_attribute_property SelectAttributeProps = new select_attribute_property();

  protected class short_select_attribute_property implements MiningObject.SelectDescription {
    public String[] columnNames = new String[] { 
        "NAME", 
        "STR_VALUE", 
        "NUM_VALUE" };

    public String[] columnTypes = new String[] { "VARCHAR2", "VARCHAR2", "NUMBER" };
    public String[] FilterNames = new String[] { 
        "REF_OBJ_ID", 
        "SEQ_NUM" };

    public String[] getColumnNames() {
      return columnNames;
    }

    public String[] getColumnTypes() {
      return columnTypes;
    }

    public String getTableName() {
      return "ATTRIBUTE_PROPERTY";
    }

    public String[] getFilterNames() {
      return FilterNames;
    }

    public String getDistinct() {
      return "";
    }

    public String getForUpdate() {
      return "";
    }

    public String getOrderBy() {
      return "";
    }
  }

  // select
  protected short_select_attribute_property ShortSelectAttributeProps = new short_select_attribute_property();

  protected class select_logical_data implements MiningObject.SelectDescription {
    /**
     * restore reads these four names in this order when rebuilding the binning tables.
     */
    public String[] columnNames = new String[] { 
        "NUM_BINNING_SCHEMA", 
        "NUM_BINNING_TABLE", 
        "CAT_BINNING_SCHEMA", 
        "CAT_BINNING_TABLE" };

    public String[] columnTypes = new String[] { "VARCHAR2", "VARCHAR2", "VARCHAR2", "VARCHAR2" };
    /**
     * Filters on OBJ_ID, while the attribute queries filter on REF_OBJ_ID; restore passes the same
     * parentObjID to both.
     */
    public String[] FilterNames = new String[] { "OBJ_ID" };

    public String[] getColumnNames() {
      return columnNames;
    }

    public String[] getColumnTypes() {
      return columnTypes;
    }

    public String getTableName() {
      return "LOGICAL_DATA";
    }

    public String[] getFilterNames() {
      return FilterNames;
    }

    public String getDistinct() {
      return "";
    }

    public String getForUpdate() {
      return "";
    }

    public String getOrderBy() {
      return "";
    }
  }

  // select
  protected select_logical_data SelectLogicalData = new select_logical_data();

  class create_location_access_data implements PlsqlFunctionDescription {
    public String getName() {
      // Takes schema then object name, the order store passes them in.
      return "{ ?=call dm_sec.create_location_access_data (?,?) }";
    }

    public String[] getArgs() {
      return new String[] { "VARCHAR2", "VARCHAR2" };
    }

    public int getReturnType() {
      return 1;
    }
  };

}
