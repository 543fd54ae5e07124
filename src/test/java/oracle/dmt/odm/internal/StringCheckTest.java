/*
 * Checks the name rules of the StringCheck that MiningObject returns. Object names pass at 1 to 64
 * characters. Schema object names pass only when they start with a letter, use letters, digits, _,
 * $ and #, and have at most 30 characters.
 */
package oracle.dmt.odm.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import oracle.dmt.odm.InvalidArgumentException;
import oracle.dmt.odm.MiningObject;
import org.junit.jupiter.api.Test;

class StringCheckTest {

  StringCheck check = MiningObject.getStringCheck();

  @Test
  void namesOfUpTo64Characters() throws Exception {
    // Builds a name of 64 'm' characters. Adding one more character is refused, and so is an empty
    // name.
    String longest = new String(new char[64]).replace('\0', 'm');
    assertEquals(longest, check.convertObjectName64(longest, "modelName"));
    assertThrows(InvalidArgumentException.class, () -> check.checkChar64(longest + "m", "modelName"));
    assertThrows(InvalidArgumentException.class, () -> check.checkChar64("", "modelName"));
    InvalidArgumentException e = assertThrows(InvalidArgumentException.class,
      () -> check.convertObjectName64(null, "modelName"));
    // The message is the error code followed by the argument name given to the check.
    assertEquals("41003: modelName", e.getMessage());
  }

  @Test
  void schemaObjectNames() throws Exception {
    check.checkSchemaObjectName("AGE_2$#", "attrName");
    check.checkSchemaObjectName("A23456789012345678901234567890", "attrName");
    // Each entry breaks one rule: a leading digit, a leading underscore, a space, a quote, 31
    // characters, or an empty name.
    String[] refused = { "2AGE", "_AGE", "AGE GROUP", "AGE'", "A234567890123456789012345678901", "" };
    for (int i = 0; i < refused.length; i++) {
      String name = refused[i];
      assertThrows(InvalidArgumentException.class, () -> check.checkSchemaObjectName(name, "attrName"),
                   name);
    }
  }
}
