package oracle.dmt.odm.internal;

/**
 * Describes a stored function of the server: its call, the types of its arguments and whether it
 * returns a number.
 */
public interface PlsqlFunctionDescription extends java.io.Serializable {

  /**
   * Returns the JDBC call, such as <code>{ ?=call dm_sec.f(?,?) }</code>.
   */
  String getName();

  /**
   * Returns the argument types: VARCHAR2, NUMBER, DMSYS.NAME_ARRAY or DMSYS.NUMBER_ARRAY.
   */
  String[] getArgs();

  /**
   * Returns 1 when the function returns a number, 0 when it returns nothing.
   */
  int getReturnType();
}
