package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The <code>AttributeType</code> class describes how {@link Attribute} objects of a
 * {@link DataSpecification} are used to describe the data.
 * 
 * <p>
 * <b>Caution</b>:
 * Extreme care should be taken in the selection of the attribute type for your data,
 * with "numerical" reserved for columns where distance comparisons make sense.
 * 
 */

public class AttributeType extends Enum{
   /**
    * Define basic identifier required by java.io.Serializable.
    */
   static final long serialVersionUID = -4952276179421158135L;

   /**
    * The integer ID for the "Attribute Type" enumeration.
    */
   private static int nID = 0;

   /**
    * A list of the values of the "Attribute Type" enumeration as strings.
    */
  private static final String[] names = {"categorical",
                                "numerical",
                                "notApplicable",
                                "text"
                                };
   /**
    * A list of the "Attribute Type" enumeration values.
    */
   private static final AttributeType[] values = {                                                                                       new AttributeType(names[0]),
                                            new AttributeType(names[1]),
                                            new AttributeType(names[2]),
                                            new AttributeType(names[3])
                                            };
   /**
    * <code>Hashtable</code> used to map names to enumeration values.
    */
   private static Hashtable mapNamesValues = new Hashtable();

   static {
      // Runs after names and values are set, since static initializers run in text order; moving
      // this block above them would hit null arrays. Each name maps to the instance at the same
      // index, so both arrays must stay aligned.
      for (int i = 0; i < names.length; i++) {
         mapNamesValues.put(names[i], values[i]);
      }
   }


   /**
    * Constructs a AttributeType object with the given name.
    * This object's integer ID is set automatically.
    * @param name The <code>String</code> name for the
    * attribute type.
    */
   private AttributeType(String name)
   {
      // IDs come from the static counter in creation order: categorical 0, numerical 1,
      // notApplicable 2, text 3. Reordering the values array changes every ID.
      super(name);
      // nID is declared above values, so it is already 0 when the first instance is built;
      // declaring it below would not reset it, but any initializer on it would then run after the
      // IDs are taken.
      setID(nID++);
   }

   /**
    * Creates a String array, which contains the names of the instances
    * in this <code>Enum</code>.
    *
    * @return A list of strings containing the values of this enumeration.
    */
  public static String[] listNames()
  {
     // Returns the shared array itself, so a caller that writes into it changes the names every
     // later caller sees.
     return AttributeType.names;
  }

   /**
    * Creates a AttributeType array, which contains the instances
    * in this <code>Enum</code>.
    *
    * @return A list of AttributeType objects representing this enumeration.
    */
   public static AttributeType[] list()
    {
      // Returns the shared array itself; writing into it changes what getInstance(int) and list()
      // return for everyone.
      return AttributeType.values;
    }

  /**
    * Returns an instance of the object given its name.
    *
    * @param name The name of the enumeration object to be returned.
    * @return The item that matches the passed name.
    */
   public static AttributeType getInstance(String name)
   {
      // Lookup is exact and case-sensitive; an unknown name gives null, and a null name makes
      // Hashtable throw NullPointerException.
      return (AttributeType)mapNamesValues.get(name);
   }

   /** Returns an instance of the object given its integer ID.
    * @param id The integer ID of the enumeration object to be returned.
    * @return The enumeration item that matches the passed id or
    *         null if there is no matching enumerate object for
    *         the id.
    */
   public static AttributeType getInstance(int id)
   {
      // Linear scan over four entries; an ID outside 0 to 3 falls through to null.
      for (int i = 0; i < AttributeType.values.length; i++ )
      {
         if (id == AttributeType.values[i].getID() )
         {
            return AttributeType.values[i];
         }
      }//end for
      return null;
   }

   /**
    * The <code>AttributeType.categorical</code> type is  for an attribute, which data consists of natural
    * languages strings from a (finite or infinite) specified set of strings.
    */
   public final static AttributeType categorical = AttributeType.values[0];
   
   /**
    * The <code>AttributeType.numerical</code> type is  for an attribute, which data consists of numeric
       * values (either integers or floating point values), natural numbers, counting numbers or real arithmetic.
    */
   public  final static AttributeType numerical =  AttributeType.values[1];
   
   /**
    * The <code>AttributeType.notApplicable</code> type allows the data type to be set by default based upon the column's native data type.
    */
   public  final static AttributeType notApplicable =  AttributeType.values[2];
   
   /**
    * The <code>AttributeType.text</code> type is for an attribute whose data is text.
    */
   public  final static AttributeType text =  AttributeType.values[3];


} //end AttributeType
