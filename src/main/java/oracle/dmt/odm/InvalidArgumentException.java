package oracle.dmt.odm;

/**
 * An argument given to the library is not valid.
 */
public class InvalidArgumentException extends ODMException {

   /**
    * A message-only error has error number 0 and no arguments.
    */
   public InvalidArgumentException(String message) {
      super(message);
   }

   public InvalidArgumentException(int errorNumber) {
      super(errorNumber);
   }

   public InvalidArgumentException(int errorNumber, Object[] arguments) {
      super(errorNumber, arguments);
   }
}
