package oracle.dmt.odm;

/**
 * An error of the data mining library: an error number and its arguments, or a message.
 */
public class ODMException extends Exception {

   private int m_errorNumber;
   private Object[] m_arguments;

   /**
    * The error number stays 0 and the arguments null.
    */
   public ODMException(String message) {
      super(message);
   }

   public ODMException(int errorNumber) {
      this(errorNumber, null);
   }

   public ODMException(int errorNumber, Object[] arguments) {
      super(message(errorNumber, arguments));
      m_errorNumber = errorNumber;
      m_arguments = arguments;
   }

   private static String message(int errorNumber, Object[] arguments) {
      // Error 42 with arguments {"CL", 5} gives "42: CL, 5"; without arguments, just "42".
      StringBuffer sb = new StringBuffer(String.valueOf(errorNumber));
      for (int i = 0; arguments != null && i < arguments.length; i++)
         sb.append(i == 0 ? ": " : ", ").append(arguments[i]);
      return sb.toString();
   }

   /**
    * Returns the error number, 0 for an error given by its message alone.
    * @return The error number.
    */
   public int getErrorNumber() {
      return m_errorNumber;
   }

   public Object[] getArguments() {
      return m_arguments;
   }
}
