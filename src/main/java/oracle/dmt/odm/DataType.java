package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The <code>DataType</code> class defines the type of data
 * that can be associated with an <code>Attribute</code> for mining.

 */
public class DataType extends Enum{

   /**
	 * Define basic identifier required by java.io.Serializable.
	 */
	static final long serialVersionUID = -6184136729946546706L;

	/**
	 * The integer ID for the "Data Type" enumeration.
	 */
	private static int nID = 0;

	/**
    * A list of the values of the "Data Type" enumeration as strings.
    */

  private static final String[]  names = {"int",
                                			"float" ,
                                			"char",
                                			"string",
                                			"boolean",
                                			"unstructured"
                                			};
	/**
	 * A list of the "Data Type" enumeration values
	 */
	private static final DataType[]  values = {new DataType(names[0]),
	 											new DataType(names[1]),
	 											new DataType(names[2]),
	 											new DataType(names[3]),
	 											new DataType(names[4]),
	 										  new DataType(names[5])
	 										    };

	/**
	 * <code>Hashtable</code> used to map names to enumeration values.
	 */
	private static Hashtable mapNamesValues = new Hashtable();

	static {
		// Must follow the names and values initializers; each name maps to the instance at the
		// same index.
		for (int i = 0; i < names.length; i++) {
			mapNamesValues.put(names[i], values[i]);
		}
	}

	/**
		* Constructs a DataType object with the given name. The object's integer ID is set automatically.
		* @param name The <code>String</code> name to use for the data type.
		*/
   private DataType(String name)
   {
      // IDs follow creation order: int 0, float 1, char 2, string 3, boolean 4, unstructured 5.
      super(name);
      setID(nID++);
   }


	/**
    * Creates a <code>String</code> array of the names of this enumeration.
    * @return An array of the names of this enumeration.
    */
  public static String[] listNames()
  {
     // Returns the shared array itself; writing into it affects all callers.
     return DataType.names;
  }
	/**
	 * Creates an <code>DataType</code> array of the instances
	 * 	in this <code>Enum</code>.
	 * @return A list of DataType objects representing this enumeration.
	 */
	public static DataType[] list()
	{
	// Returns the shared array itself, not a copy.
	return DataType.values;
	}

	/**
	* Returns an instance of the object given its name.
    * @param name The name of the enumeration object to be returned.
    * @return The enumeration item that matches the passed name.
	*/
	public static DataType getInstance(String name)
   {
      // Keys are the short names such as "int", not the field names such as intType; an unknown
      // name gives null, and a null name throws NullPointerException.
      return (DataType)mapNamesValues.get(name);
   }

   /**
	* Returns an instance of the object given its integer ID.
    * @param id The integer value of the enumeration to be returned.
    * @return The enumeration item that matches the passed integer or
    * null if there is no matching enumerate object for
    * the id.
	*/

   public static DataType getInstance(int id)
   {
      // An ID outside 0 to 5 falls through to null.
      for (int i = 0; i < DataType.values.length; i++ )
      {
         if (id == DataType.values[i].getID() )
         {
            return DataType.values[i];
         }
      }
      return null;
   }



	/**
	* An integer
	*/
	public final static DataType intType = DataType.values[0];

	/**
	* A floating point number
	*/
	 public final static DataType floatType = DataType.values[1];

	 /**
	* A single-character string
	*/
	public final static DataType charType = DataType.values[2];

	 /**
	* A N-character string
	*/

	 public final static DataType stringType = DataType.values[3];
	 /**
	* A boolean
	*/
		public final static DataType booleanType = DataType.values[4];
	/**
	 * Unstructured data
	 */
	public final static DataType unstructuredType = DataType.values[5];
}
