package oracle.dmt.odm.internal;

import oracle.dmt.odm.InvalidArgumentException;

/**
 * Checks the names given to the library.
 */
public class StringCheck {

  /**
   * Refuses a null, empty or over-64-character name.
   */
  public void checkChar64(String name, String argName) throws InvalidArgumentException {
    // The length counts UTF-16 units, so a character outside the Basic Multilingual Plane counts
    // as 2.
    if (name == null || name.length() == 0 || name.length() > 64)
      throw new InvalidArgumentException(41003, new String[] { argName });
  }

  /**
   * Refuses what <code>checkChar64</code> refuses, and returns the name.
   */
  public String convertObjectName64(String name, String argName) throws InvalidArgumentException {
    checkChar64(name, argName);
    return name;
  }

  /**
   * Refuses a name that is not 1 to 30 letters, digits, _, $ and # starting with a letter.
   */
  public void checkSchemaObjectName(String name, String argName) throws InvalidArgumentException {
    // matches tests the whole name. \p{Alpha} and \p{Alnum} are ASCII only, so an accented letter
    // is refused.
    if (name == null || !name.matches("\\p{Alpha}[\\p{Alnum}_$#]{0,29}"))
      throw new InvalidArgumentException(41003, new String[] { argName });
  }
}
