package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The kinds of additional information a rule carries.
 */
public class RuleAnnotationType extends Enum {

   /**
    * A fixed serialVersionUID keeps stored values readable across compatible changes to the class.
    */
   static final long serialVersionUID = -2718281828459045235L;

   /**
    * Gives each value its ID in creation order, starting at 0.
    */
   private static int enumID = 0;

   /**
    * The names of the values of this enumeration.
    */
   private static final String[] names = {
                                          "confidence"
                                         };

   /**
    * The values of this enumeration.
    */
   private static final RuleAnnotationType[] values = {
      new RuleAnnotationType(names[0])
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
    * IDs follow the values array from 0. RuleSortCriteria.confidence has ID 1 here, and isEqual
    * separates the two by class.
    */
   private RuleAnnotationType(String name) {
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
   public static RuleAnnotationType[] list() {
      return values;
   }

   /**
    * Returns the value of the given name.
    * @param name The name of the value.
    * @return The value of that name, or null.
    */
   public static RuleAnnotationType getInstance(String name) {
      // Lookup is case-sensitive. A null name throws NullPointerException, since Hashtable rejects
      // null keys.
      return (RuleAnnotationType) mapNamesValues.get(name);
   }

   /**
    * Returns the value of the given ID.
    * @param id The ID of the value.
    * @return The value of that ID, or null.
    */
   public static RuleAnnotationType getInstance(int id) {
      // Only ID 0 exists, so any other id gives null.
      for (int i = 0; i < values.length; i++) {
         if (id == values[i].getID()) {
            return values[i];
         }
      }
      return null;
   }

   /**
    * The rule's confidence.
    */
   public final static RuleAnnotationType confidence = values[0];
}
