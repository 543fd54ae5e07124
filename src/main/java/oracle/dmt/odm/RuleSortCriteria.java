package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The criteria by which association rules are selected and ordered.
 */
public class RuleSortCriteria extends Enum {

   /**
    * A fixed serialVersionUID keeps stored values readable across compatible changes to the class.
    */
   static final long serialVersionUID = 6180339887498948482L;

   /**
    * Gives each value its ID in creation order, starting at 0.
    */
   private static int enumID = 0;

   /**
    * The names of the values of this enumeration.
    */
   private static final String[] names = {
                                          "support",
                                          "confidence",
                                          "ruleLength",
                                          "ruleID"
                                         };

   /**
    * The values of this enumeration.
    */
   private static final RuleSortCriteria[] values = {
      new RuleSortCriteria(names[0]),
      new RuleSortCriteria(names[1]),
      new RuleSortCriteria(names[2]),
      new RuleSortCriteria(names[3])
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
    * IDs follow array order: support 0, confidence 1, ruleLength 2, ruleID 3. Reordering the array
    * changes them.
    */
   private RuleSortCriteria(String name) {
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
   public static RuleSortCriteria[] list() {
      return values;
   }

   /**
    * Returns the value of the given name.
    * @param name The name of the value.
    * @return The value of that name, or null.
    */
   public static RuleSortCriteria getInstance(String name) {
      // Names match exactly, so "RuleLength" gives null. A null name throws NullPointerException.
      return (RuleSortCriteria) mapNamesValues.get(name);
   }

   /**
    * Returns the value of the given ID.
    * @param id The ID of the value.
    * @return The value of that ID, or null.
    */
   public static RuleSortCriteria getInstance(int id) {
      // IDs run from 0 to 3; an id outside that range gives null.
      for (int i = 0; i < values.length; i++) {
         if (id == values[i].getID()) {
            return values[i];
         }
      }
      return null;
   }

   /**
    * The rule's support.
    */
   public final static RuleSortCriteria support = values[0];

   /**
    * The rule's confidence.
    */
   public final static RuleSortCriteria confidence = values[1];

   /**
    * The number of items of the rule.
    */
   public final static RuleSortCriteria ruleLength = values[2];

   /**
    * The rule's ID.
    */
   public final static RuleSortCriteria ruleID = values[3];
}
