package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The direction of an ordering.
 */
public class SortOrder extends Enum {

   static final long serialVersionUID = -4718385905412346789L;

   /**
    * Gives each value its ID in creation order, starting at 0.
    */
   private static int enumID = 0;

   /**
    * The names of the values of this enumeration.
    */
   private static final String[] names = {
                                          "ascending",
                                          "descending"
                                         };

   /**
    * The values of this enumeration.
    */
   private static final SortOrder[] values = {
      new SortOrder(names[0]),
      new SortOrder(names[1])
   };

   /**
    * <code>Hashtable</code> used to map names to enumeration values.
    */
   private static Hashtable mapNamesValues = new Hashtable();

   static {
      // Static initializers run in textual order, so names and values are both filled by the time
      // this loop runs.
      for (int i = 0; i < names.length; i++) {
         mapNamesValues.put(names[i], values[i]);
      }
   }

   private SortOrder(String name) {
      super(name);
      // IDs follow creation order: ascending gets 0 and descending 1, the same as their indexes in
      // values.
      setID(enumID++);
   }

   /**
    * Returns the names of this enumeration.
    * @return An array of the names of this enumeration.
    */
   public static String[] listNames() {
      return names;
   }

   /**
    * Returns the values of this enumeration.
    * @return An array of the values of this enumeration.
    */
   public static SortOrder[] list() {
      return values;
   }

   /**
    * Returns the value of the given name.
    * @param name The name of the value.
    * @return The value of that name, or null.
    */
   public static SortOrder getInstance(String name) {
      // Hashtable refuses null keys, so a null name throws NullPointerException rather than giving
      // null.
      return (SortOrder) mapNamesValues.get(name);
   }

   /**
    * Returns the value of the given ID.
    * @param id The ID of the value.
    * @return The value of that ID, or null.
    */
   public static SortOrder getInstance(int id) {
      // An ID outside 0 to 1 matches nothing and gives null.
      for (int i = 0; i < values.length; i++) {
         if (id == values[i].getID()) {
            return values[i];
         }
      }
      return null;
   }

   /**
    * Smallest first.
    */
   public final static SortOrder ascending = values[0];

   /**
    * Largest first.
    */
   public final static SortOrder descending = values[1];
}
