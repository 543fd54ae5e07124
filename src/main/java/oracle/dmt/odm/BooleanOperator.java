package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The operators that join the predicates of a compound predicate.
 */
public class BooleanOperator extends Enum {

   /**
    * A fixed serialVersionUID keeps stored values readable across compatible changes to the class.
    */
   static final long serialVersionUID = 3141592653589793238L;

   /**
    * Gives each value its ID in creation order, starting at 0.
    */
   private static int enumID = 0;

   /**
    * The names of the values of this enumeration.
    */
   private static final String[] names = {
                                          "and"
                                         };

   /**
    * The values of this enumeration.
    */
   private static final BooleanOperator[] values = {
      new BooleanOperator(names[0])
   };

   /**
    * <code>Hashtable</code> used to map names to enumeration values.
    */
   private static Hashtable mapNamesValues = new Hashtable();

   static {
      // Static initializers run in textual order, so this block must stay below names, values and
      // mapNamesValues.
      for (int i = 0; i < names.length; i++) {
         mapNamesValues.put(names[i], values[i]);
      }
   }

   /**
    * The value at position i of the values array gets ID i. Reordering the array changes every ID.
    */
   private BooleanOperator(String name) {
      super(name);
      setID(enumID++);
   }

   /**
    * Returns the names of this enumeration.
    * @return An array of the names of this enumeration.
    */
   public static String[] listNames() {
      // This is the internal array itself; callers must not write into it.
      return names;
   }

   /**
    * Returns the values of this enumeration.
    * @return An array of the values of this enumeration.
    */
   public static BooleanOperator[] list() {
      return values;
   }

   /**
    * Returns the value of the given name.
    * @param name The name of the value.
    * @return The value of that name, or null.
    */
   public static BooleanOperator getInstance(String name) {
      // Lookup is case-sensitive. A null name throws NullPointerException, since Hashtable rejects
      // null keys.
      return (BooleanOperator) mapNamesValues.get(name);
   }

   /**
    * Returns the value of the given ID.
    * @param id The ID of the value.
    * @return The value of that ID, or null.
    */
   public static BooleanOperator getInstance(int id) {
      // The only ID held is 0, so any other id gives null.
      for (int i = 0; i < values.length; i++) {
         if (id == values[i].getID()) {
            return values[i];
         }
      }
      return null;
   }

   /**
    * All predicates hold.
    */
   public final static BooleanOperator and = values[0];
}
