package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The <code>MiningFunction</code> class indicates what
 * mining operation will be used.
 *
 */

public class MiningFunction extends Enum {


   /**
    * Define basic identifier required by java.io.Serializable.
    */
   static final long serialVersionUID = 124404826049795109L;

   /**
    * The integer ID for the "Mining Function" enumeration.
    */
   private static int nID = 0;

   /**
    * The order these are placed into names sets the IDs: associationRules 0 through
    * featureExtraction 5.
    */
   private static final String ASSOCIATION_RULES = "associationRules";
   private static final String CLASSIFICATION = "classification";
   private static final String ATTRIBUTE_IMPORTANCE = "attributeImportance";
   private static final String CLUSTERING = "clustering";
   private static final String REGRESSION = "regression";
   private static final String FEATUREEXTRACTION = "featureExtraction";
   
   /**
    * A list of the values of the "Mining Function" enumeration
    * as strings.
    */
   private static final String[] names = {ASSOCIATION_RULES,
      CLASSIFICATION,
      ATTRIBUTE_IMPORTANCE,
      CLUSTERING,
      REGRESSION,
      FEATUREEXTRACTION
   };

   /**
    * A list of the "Mining Function" enumeration values.
    */
   private static final MiningFunction[] values = {new MiningFunction(names[0]),
      new MiningFunction(names[1]),
      new MiningFunction(names[2]),
      new MiningFunction(names[3]),
      new MiningFunction(names[4]),
      new MiningFunction(names[5])
      };

   /**
    * <code>Hashtable</code> used to map names to enumeration values.
    */
   private static Hashtable mapNamesValues = new Hashtable();

   static {
      // Must follow the names and values initializers; each name maps to the instance at the same
      // index.
      for (int i = 0; i < names.length; i++) {
         mapNamesValues.put(names[i], values[i]);
      }
   }

   /**
    * Creates a <code>MiningFunction</code> object with
    *  the given <em>name</em>.  This object's integer ID is
    *  assigned automatically.
    * @param name The <code>String</code> to associate with this
    * mining function object.
    */
   private MiningFunction(String name) {
      // IDs follow creation order, so inserting a name in the middle shifts the IDs of every later
      // entry.
      super(name);
      setID(nID++);
   }

   /**
    * Returns the <code>String</code> array of names of the
    * enumeration for this class.
    * @return An array of <code>String</code>s representing the
    * names of the enumeration.
    */
   public static String[] listNames() {
      // Returns the shared array itself; writing into it affects all callers.
      return MiningFunction.names;
   }

   /**
    * Creates and returns the <code>MiningFunction</code> array of instances
    * in this <code>Enum</code>.
    * @return A list of <code>MiningFunction</code> objects
    * representing this enumeration.
    */
   public static MiningFunction[] list() {
      // Returns the shared array itself, not a copy.
      return MiningFunction.values;
   }

   /**
    * Returns an instance of the object given its <em>name</em>.
    * Null is returned when the instance with the given name
    *  does not exist.
    * @param name The name of the enumeration object to be found.
    * @return The enumeration item that matches the passed name
    * or <code>null</code> if no instance
    * of the object was found for the given <em>name</em>.
    */
   public static MiningFunction getInstance(String name) {
      // A null name makes Hashtable throw NullPointerException rather than return null.
      return (MiningFunction) mapNamesValues.get(name);
   }

   /**
    * Returns an instance of the object given its integer ID.
    * Null is returned when the instance with the given integer ID
    * does not exist.
    * @param id The ID of the enumeration object to be found.
    * @return The enumeration item that matches the passed id or
    * <code>null</code> if no instance
    * of the object was found for the given id.
    */
   public static MiningFunction getInstance(int id) {
      // An ID outside 0 to 5 falls through to null.
      for (int i = 0; i < MiningFunction.values.length; i++) {
         if (id == MiningFunction.values[i].getID()) {
            return MiningFunction.values[i];
         }
      }
      return null;
   }

   /**
    * These constants must be declared after values, since static fields initialize in text order;
    * above it they would read a null array.
    */
   public final static MiningFunction associationRules = values[0];
   public final static MiningFunction classification = values[1];
   public final static MiningFunction attributeImportance = values[2];
   public final static MiningFunction clustering = values[3];
   public final static MiningFunction regression = values[4];
   /**
    * Feature extraction function.
    */
   public final static MiningFunction featureExtraction = values[5];
}
