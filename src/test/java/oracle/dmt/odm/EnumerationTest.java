/*
 * Checks the package's enumeration classes. Lookups by name and by numeric ID must return the
 * shared constant instances, unknown names or IDs must give null, and list and listNames must
 * report the expected members. It also pins aliases that share one instance and the SQL operator
 * text of comparison functions.
 */
package oracle.dmt.odm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class EnumerationTest {

  @Test
  void lookUpByNameAndIdAndList() {
    // assertSame is used rather than assertEquals because getInstance must return the shared
    // constant itself, whether it is found by name or by ID.
    assertSame(AttributeType.numerical, AttributeType.getInstance("numerical"));
    assertSame(AttributeType.numerical, AttributeType.getInstance(1));
    assertSame(DataType.stringType, DataType.getInstance("string"));
    assertEquals(3, DataType.stringType.getID());
    assertSame(DataFormatType.nonTransactional, DataFormatType.getInstance(1));
    assertSame(MiningFunction.clustering, MiningFunction.getInstance("clustering"));
    assertSame(MiningAlgorithm.oCluster, MiningAlgorithm.getInstance(8));
    assertSame(SparsitySpecification.sparse, SparsitySpecification.getInstance("sparse"));
    assertSame(AttributeUsage.target, AttributeUsage.getInstance(3));
    assertArrayEquals(new String[] { "dense", "sparse" }, SparsitySpecification.listNames());
    // These counts pin the number of members, so adding or removing a constant (for example one of
    // the 13 algorithms) breaks this assertion.
    assertEquals(13, MiningAlgorithm.list().length);
    // A name or ID with no constant gives null, not an exception.
    assertNull(DataType.getInstance(6));
    assertNull(MiningFunction.getInstance("unknown"));
  }

  @Test
  void sharedIdsAndSameInstances() {
    // discretized is the prepared instance
    assertSame(DataPreparationStatus.prepared, DataPreparationStatus.getInstance("discretized"));
    assertSame(DataPreparationStatus.prepared, DataPreparationStatus.getInstance(1));
    // active and predictor are one object. Even so, the name "predictor" is not found, and list
    // has only four members, so the alias is neither looked up by name nor listed separately.
    assertSame(AttributeUsage.active, AttributeUsage.predictor);
    assertNull(AttributeUsage.getInstance("predictor"));
    assertEquals(4, AttributeUsage.list().length);
    // equality needs the same class as well as the same ID
    assertFalse(AttributeType.numerical.isEqual(DataFormatType.nonTransactional));
  }

  @Test
  void comparisonFunctionsAreSqlOperators() {
    // getEnum gives a comparison function's operator text, and getInstance accepts that same text,
    // such as "not in" for isNotIn.
    assertEquals(">=", ComparisonFunction.ge.getEnum());
    assertSame(ComparisonFunction.isNotIn, ComparisonFunction.getInstance("not in"));
    assertSame(ComparisonFunction.in, ComparisonFunction.getInstance(6));
  }
}
