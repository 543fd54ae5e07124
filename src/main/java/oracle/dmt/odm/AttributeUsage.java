package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The <code>AttributeUsage</code> class describes how
 * {@link Attribute} objects of a
 * {@link DataSpecification} are used to mine data.  They identify the
 * relationship between a column and the model.
 */


public class AttributeUsage extends Enum
{
   /**
    *  A unique to identify this object's class for serialization.
    */
   static final long serialVersionUID = -3511069196040691088L;

   /**
    * The base value used to establish a unique identifier for
    * each enumeration.
    */
   private static int enumID = 0;

   /**
    * A list of the values of the "Attribute Usage" enumeration as
    * strings.
    */
   private static final String[] names = {"active",
                                          "inactive" ,
                                          "supplementary",
                                          "target"
                                         };

   /**
    * A list of the "Attribute Usage" enumeration values.
    */
   private static final AttributeUsage[] values =  {new AttributeUsage(names[0]),
                                                    new AttributeUsage(names[1]),
                                                    new AttributeUsage(names[2]),
                                                    new AttributeUsage(names[3])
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
    * Constructs an AttributeUsage object with the given name.
    * The object's integer ID is set automatically.
    * @param name The <code>String</code> name to use for the
    *             attribute usage.
    */
   private AttributeUsage(String name)
   {
      // IDs follow creation order: active 0, inactive 1, supplementary 2, target 3.
      super(name);
      setID(enumID++);
   }

   /**
    * Creates a <code>String</code> array of the names of this
    * enumeration.
    * @return An array of the names of this enumeration.
    */
   public static String[] listNames()
   {
      // Returns the shared array itself; changes made by a caller are seen everywhere.
      return AttributeUsage.names;
   }

   /**
    * Creates an <code>AttributeUsage</code> array of the instances
    * in this <code>Enum</code>.
    * @return A list of AttributeUsage objects representing this enumeration.
    */
   public static AttributeUsage[] list()
   {
      // Returns the shared array itself; predictor is not a separate entry, so it does not appear
      // twice here.
      return AttributeUsage.values;
   }


  /**
    * Returns an instance of the object given its name.
    * @param name The name of the enumeration object to be returned.
    * @return The enumeration item that matches the passed name.
    */
   public static AttributeUsage getInstance(String name)
   {
      // Exact, case-sensitive match; "predictor" is not a key and gives null, as does any unknown
      // name, and a null name throws NullPointerException.
      return (AttributeUsage)mapNamesValues.get(name);
   }

   /**
    * Returns an instance of the object given its integer ID.
    * @param id The integer ID of the enumeration object to be returned.
    * @return The enumeration item that matches the passed id or
    *         null if there is no matching enumerate object for
    *         the id.
    */
   public static AttributeUsage getInstance(int id)
   {
      // An ID outside 0 to 3 falls through to null.
      for (int i = 0; i < AttributeUsage.values.length; i++ )
      {
         if (id == AttributeUsage.values[i].getID() )
         {
            return AttributeUsage.values[i];
         }
      } //end for
      return null;
   }//end getInstance

   /**
    * Identifies an attribute that is used by data mining.
    */
   public final static AttributeUsage active = AttributeUsage.values[0];

   /**
    * Identifies an attribute that is not used by data mining.
    */
   public final static AttributeUsage inactive = AttributeUsage.values[1];

   /**
    * Identifies an attribute that is included in the model build
    * data as necessary information for other attributes, but is
    * not itself used to build a model.
    */
   public final static AttributeUsage supplementary = AttributeUsage.values[2];


   /**
    * Identifies an attribute that is to be predicted.
    */
   public final static AttributeUsage target = AttributeUsage.values[3];


   /**
    * The same instance as {@link #active}.
    */
   public final static AttributeUsage predictor = AttributeUsage.values[0];


}
