package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The comparison functions of predicates and rule selections; the names are the SQL operators.
 */
public class ComparisonFunction extends Enum {

   /**
    * A fixed serialVersionUID keeps stored values readable across compatible changes to the class.
    */
   static final long serialVersionUID = 2093475823741026401L;

   /**
    * Gives each value its ID in creation order, starting at 0.
    */
   private static int enumID = 0;

   /**
    * The names of the values of this enumeration.
    */
   private static final String[] names = {
                                          "=",
                                          "<>",
                                          "<",
                                          "<=",
                                          ">",
                                          ">=",
                                          "in",
                                          "not in"
                                         };

   /**
    * The values of this enumeration.
    */
   private static final ComparisonFunction[] values = {
      new ComparisonFunction(names[0]),
      new ComparisonFunction(names[1]),
      new ComparisonFunction(names[2]),
      new ComparisonFunction(names[3]),
      new ComparisonFunction(names[4]),
      new ComparisonFunction(names[5]),
      new ComparisonFunction(names[6]),
      new ComparisonFunction(names[7])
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
    * IDs follow array order: equal is 0, notEqual 1, on through isNotIn at 7. Reordering names or
    * values changes the IDs.
    */
   private ComparisonFunction(String name) {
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
   public static ComparisonFunction[] list() {
      return values;
   }

   /**
    * Returns the value of the given name.
    * @param name The name of the value.
    * @return The value of that name, or null.
    */
   public static ComparisonFunction getInstance(String name) {
      // Names match exactly, including case and the single blank in "not in", so "NOT IN" or
      // "notin" gives null. A null name throws NullPointerException.
      return (ComparisonFunction) mapNamesValues.get(name);
   }

   /**
    * Returns the value of the given ID.
    * @param id The ID of the value.
    * @return The value of that ID, or null.
    */
   public static ComparisonFunction getInstance(int id) {
      // IDs run from 0 to 7; an id outside that range gives null.
      for (int i = 0; i < values.length; i++) {
         if (id == values[i].getID()) {
            return values[i];
         }
      }
      return null;
   }

   /**
    * Equal to.
    */
   public final static ComparisonFunction equal = values[0];

   /**
    * Not equal to.
    */
   public final static ComparisonFunction notEqual = values[1];

   /**
    * Less than.
    */
   public final static ComparisonFunction lessThan = values[2];

   /**
    * Less than or equal to.
    */
   public final static ComparisonFunction le = values[3];

   /**
    * Greater than.
    */
   public final static ComparisonFunction greaterThan = values[4];

   /**
    * Greater than or equal to.
    */
   public final static ComparisonFunction ge = values[5];

   /**
    * One of a list of values.
    */
   public final static ComparisonFunction in = values[6];

   /**
    * None of a list of values.
    */
   public final static ComparisonFunction isNotIn = values[7];
}
