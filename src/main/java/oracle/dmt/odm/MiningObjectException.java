package oracle.dmt.odm;

/**
 * A mining object could not be restored, read or used.
 */
public class MiningObjectException extends ODMException {

   public MiningObjectException(String message) {
      super(message);
   }

   public MiningObjectException(int errorNumber) {
      super(errorNumber);
   }

   public MiningObjectException(int errorNumber, Object[] arguments) {
      super(errorNumber, arguments);
   }
}
