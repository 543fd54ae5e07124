/*
 * Stores a logical data specification of twelve attributes, with their usage entries, through
 * ODMLogicalDataSpecification and reads it back over the connection that StandIn.connect() opens.
 * The fixtures are built once in connect and shared by every test. Each test calls store itself
 * and uses the Integer it returns. restore either fills a MiningFunctionSettings with both the
 * specification and the usage entries, or returns a single attribute by its sequence number.
 */
package oracle.dmt.odm.internal.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;

import oracle.dmt.odm.AttributeType;
import oracle.dmt.odm.AttributeUsage;
import oracle.dmt.odm.Category;
import oracle.dmt.odm.CategorySet;
import oracle.dmt.odm.DataPreparationStatus;
import oracle.dmt.odm.DataType;
import oracle.dmt.odm.LocationAccessData;
import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.SparsitySpecification;
import oracle.dmt.odm.StandIn;
import oracle.dmt.odm.data.LogicalDataSpecification;
import oracle.dmt.odm.data.MiningAttribute;
import oracle.dmt.odm.settings.function.DataUsageEntry;
import oracle.dmt.odm.settings.function.DataUsageSpecification;
import oracle.dmt.odm.settings.function.MiningFunctionSettings;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ODMLogicalDataSpecificationTest {

  static Connection conn;
  static LogicalDataSpecification lds = new LogicalDataSpecification();
  static DataUsageSpecification dus = new DataUsageSpecification();

  @BeforeAll
  static void connect() throws Exception {
    conn = StandIn.connect().getDBConnection();
    // twelve attributes, so the store sends two batches; every third is numerical
    for (int i = 1; i <= 12; i++) {
      // ATTR3, 6, 9 and 12 are numerical with float data; all the others are categorical strings.
      boolean numerical = i % 3 == 0;
      MiningAttribute ma = LogicalDataSpecification.createAttribute("ATTR" + i,
        numerical ? DataType.floatType : DataType.stringType,
        numerical ? AttributeType.numerical : AttributeType.categorical);
      // ATTR5 is the only sparse attribute and ATTR11 the only one with a category set, so each
      // restored special property traces back to one attribute.
      if (i == 5)
        ma.setSparsitySpecification(SparsitySpecification.sparse);
      if (i == 11) {
        CategorySet cs = new CategorySet(DataType.stringType);
        cs.addCategory(new Category("Red", "1", DataType.stringType));
        cs.addCategory(new Category("Blue", "2", DataType.stringType));
        ma.setCategorySet(cs);
      }
      lds.addAttribute(ma);
      // ATTR12 is the target and every other attribute is active. Even-numbered attributes are
      // prepared and odd-numbered ones unprepared, so both statuses are checked on restore.
      dus.addUsageEntry(new DataUsageEntry(ma,
        i == 12 ? AttributeUsage.target : AttributeUsage.active,
        i % 2 == 0 ? DataPreparationStatus.prepared : DataPreparationStatus.unprepared));
    }
    // Each table is given as object name and then schema, as the getObjectName and getSchema
    // assertions below confirm.
    lds.setUserSuppliedDiscretizationTables(new LocationAccessData("NUM_BINS", "MINING"),
                                            new LocationAccessData("CAT_BINS", "MINING"));
  }

  @AfterAll
  static void close() throws Exception {
    conn.close();
  }

  static Integer store() throws Exception {
    // Wraps the shared specification afresh on each call, so every test gets its own stored object
    // and the Integer that restore takes.
    return new ODMLogicalDataSpecification(lds).store(conn, dus, "LDS_TEST", new Integer(1));
  }

  @Test
  void storeAndRestoreIntoSettings() throws Exception {
    Integer oid = store();
    MiningFunctionSettings mfs = new MiningFunctionSettings();
    // restore fills the settings passed in rather than returning new ones.
    ODMLogicalDataSpecification.restore(conn, mfs, oid);

    MiningAttribute[] restored = mfs.getLogicalDataSpecification().getMiningAttributes();
    assertEquals(12, restored.length);
    // Attributes are compared by position, so restore must keep the order they were added. Types,
    // sparsity, usage and status are shared constants, so assertSame checks identity.
    for (int i = 0; i < 12; i++) {
      MiningAttribute ma = lds.getMiningAttributes()[i];
      assertEquals(ma.getName(), restored[i].getName());
      assertSame(ma.getDataType(), restored[i].getDataType());
      assertSame(ma.getAttributeType(), restored[i].getAttributeType());
      assertSame(ma.getSparsitySpecification(), restored[i].getSparsitySpecification());
      DataUsageEntry entry = mfs.getDataUsageSpecification().getDataUsageEntry(ma.getName());
      assertSame(dus.getDataUsageEntry(ma.getName()).getUsage(), entry.getUsage());
      assertSame(dus.getDataUsageEntry(ma.getName()).getDataPreparationStatus(),
                 entry.getDataPreparationStatus());
    }
    // Index 10 is ATTR11, whose second category is Blue.
    assertEquals("Blue", restored[10].getCategorySet().getCategories()[1].getDisplayName());
    LogicalDataSpecification r = mfs.getLogicalDataSpecification();
    assertEquals("NUM_BINS", r.getNumericalDiscretizationTable().getObjectName());
    assertEquals("MINING", r.getNumericalDiscretizationTable().getSchema());
    assertEquals("CAT_BINS", r.getCategoricalDiscretizationTable().getObjectName());
  }

  @Test
  void restoreOneAttributeOfTheSecondBatchWithItsCategorySet() throws Exception {
    Integer oid = store();
    // The last argument is the sequence number, which starts at 1, so 11 selects ATTR11.
    MiningAttribute ma = ODMLogicalDataSpecification.restore(conn, oid, new Integer(11));
    assertEquals("ATTR11", ma.getName());
    Category[] categories = ma.getCategorySet().getCategories();
    assertEquals(2, categories.length);
    // Display name and value come back separately: "Red" is the first display name and "2" the
    // second value.
    assertEquals("Red", categories[0].getDisplayName());
    assertEquals("2", categories[1].getValue());
    // ATTR1 had no category set, and it restores with null rather than an empty set.
    assertNull(ODMLogicalDataSpecification.restore(conn, oid, new Integer(1)).getCategorySet());
  }

  @Test
  void errors() throws Exception {
    // A specification with no attributes is refused on store with error 41016.
    ODMException none = assertThrows(ODMException.class, () ->
      new ODMLogicalDataSpecification().store(conn, dus, "EMPTY", new Integer(2)));
    assertEquals(41016, none.getErrorNumber());

    Integer oid = store();
    Statement stmt = conn.createStatement();
    // Deletes only the usage property of attribute 2 of this stored object. Restoring that
    // attribute then fails, while the other rows are untouched.
    stmt.executeUpdate("DELETE FROM DM_ATTRIBUTE_PROPERTY WHERE REF_OBJ_ID = " + oid
                       + " AND SEQ_NUM = 2 AND NAME = 'usage'");
    stmt.close();
    ODMException missing = assertThrows(ODMException.class, () ->
      ODMLogicalDataSpecification.restore(conn, oid, new Integer(2)));
    assertEquals("41004: MiningApplyOutput", missing.getMessage());
  }
}
