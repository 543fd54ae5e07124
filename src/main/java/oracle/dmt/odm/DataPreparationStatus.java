package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * Tells what kind of data preparation was performed on the build data.
 * The name "discretized" maps to the same instance as {@link DataPreparationStatus#prepared}.
 */
public class DataPreparationStatus extends Enum{


   /**
    * Identifier used by java.io.Serializable to check stream compatibility; changing it breaks
    * reading earlier serialized instances.
    */
   static final long serialVersionUID = 4246506578706901340L;

   /**
    * The base value used to establish a unique identifier.
    */
	private static int enumID = 0;

   /**
    * A list of the values of the "Data Preparation Status"
    * enumeration as strings.
    */
   private static final String[] names = {"unprepared",
                                		  "prepared",
                                		  "discretized"
                                          };


   /**
    * A list of the "Data Preparation Status" enumeration values.
    * The third entry reuses the name and ID of "prepared".
    */
   private static final DataPreparationStatus[] values =
      {new DataPreparationStatus(names[0]),
       new DataPreparationStatus(names[1]),
       new DataPreparationStatus(names[1],--enumID)
      };

   /**
    * <code>Hashtable</code> used to map names to enumeration values.
    */
   private static Hashtable mapNamesValues = new Hashtable();

   static {
      // Maps each name to the first instance with its ID, so "discretized" maps to the prepared
      // instance and not to the third entry, which carries the name "prepared" and ID 1.
      for (int i = 0; i < names.length; i++) {
         mapNamesValues.put(names[i], getInstance(values[i].getID()));
      }
   }

   /**
    * Creates <code>DataPreparationStatus</code> enumeration.
    *
    * @param name The <code>String</code> name of this enumeration.
    * @param id The integer ID of this enumeration.
    */
   private DataPreparationStatus(String name, int id)
   {
      // Used only for the third entry, where --enumID first drops the counter from 2 to 1, so that
      // entry gets ID 1 like "prepared" and the counter ends at 1.
      super(name);
      setID(id);
   }

   /**
    * Creates <code>DataPreparationStatus</code> enumeration.
    *
    * @param name The <code>String</code> name of this enumeration.
    */
   private DataPreparationStatus(String name)
   {
      // IDs follow creation order: unprepared 0, prepared 1.
      super(name);
      setID(enumID++);
   }

   /**
    * Creates a <code>String</code> array of the names of this enumeration.
    *
    * @return An array of the names of this enumeration.
    */
   public static String[] listNames()
   {
      // Holds three names, so callers see "discretized" even though it shares prepared's name and
      // ID.
      return names;
   }

   /**
    * Creates an <code>DataPreparationStatus</code> array of the instances
    * in this <code>Enum</code>.
    *
    * @return A list of DataPreparationStatus objects representing this enumeration.
    */
   public static DataPreparationStatus[] list()
   {
      // Has three entries; the last has name "prepared" and ID 1 and is not the same object as the
      // prepared constant.
      return values;
   }
   /**
    * Returns an instance of the object given its name.
    *
    * @param name The name of the enumeration object to be returned.
    * @return The enumeration item that matches the passed name.
    */
   public static DataPreparationStatus getInstance(String name)
   {
      return (DataPreparationStatus)mapNamesValues.get(name);
   }
   /**
    * Returns an instance of the object given its integer ID.
    *
    * @param id The integer ID of the enumeration object to be returned.
    * @return The enumeration item that matches the passed id or
    *         null if there is no matching enumerate object for
    *         the id.
    */
   public static DataPreparationStatus getInstance(int id)
   {
      // For ID 1, values[1] is found before the third entry, so the prepared constant is returned;
      // the third entry is never returned by ID.
      for (int i = 0; i < values.length; i++ )
      {
         if (id == values[i].getID() )
         {
            return values[i];
         }
      }
      return null;
   }

/**
    * Indicates that no data preparation was performed on the data.
    */
   public final static DataPreparationStatus unprepared  = values[0];

 /**
    * Indicates that the data was prepared.
    */
   public final static DataPreparationStatus prepared = values[1];

 /**
    * The same instance as {@link #prepared}.
   */
   public final static DataPreparationStatus discretized = values[1];

}
