package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * The <code>DataFormatType</code> class describes the data's organization in
 * terms of columns and transactions. In the <code>DataFormatType.transactional</code> format,
 *  each row of the data source is an element of a transaction. In the
 * <code>DataFormatType.nonTransactional</code> format, each row is a complete transaction.
 *
 *
 */

public class DataFormatType extends Enum{

	/**
	 * Define basic identifier required by java.io.Serializable.
	 */
	static final long serialVersionUID = -8586195949084853880L;

	/**
	 * The integer ID for the "Data Format Type" enumeration.
	 */
	private static int nID = 0;
	  /**
	    * A list of the values of the "Data Format Type" enumeration as strings.
	    */

   private static final String[]  names = {"transactional",
											"nonTransactional"

                                };
	/**
	 * A list of the "Data Format Type" enumeration values
	 */
	private static final DataFormatType[]  values = {new DataFormatType(names[0]),
												new DataFormatType(names[1])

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
	* Constructs a DataFormatType object with the given name. The object's integer ID is set automatically.
	* @param name The <code>String</code> name to use for the data format type.
	*/
   private DataFormatType(String name)
   {
      // IDs follow creation order: transactional 0, nonTransactional 1.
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
     return DataFormatType.names;
  }
	/**
	 * Creates an <code>DataFormatType</code> array of the instances
	 * 	in this <code>Enum</code>.
	 * @return A list of DataFormatType objects representing this enumeration.
	 */
	public static DataFormatType[] list()
	{
	// Returns the shared array itself, not a copy.
	return DataFormatType.values;
	}
   /**
    * Returns an instance of the object given its name.
    * @param name The name of the enumeration object to be returned.
    * @return The enumeration item that matches the passed name.
    */
   public static DataFormatType getInstance(String name)
   {
      // Exact, case-sensitive match; unknown names give null, and a null name throws
      // NullPointerException.
      return (DataFormatType)mapNamesValues.get(name);
   }


   /**
   * Each row in the data source is an element of a transaction.  For example, in market basket data, each row represents an item.
   */
	public final static DataFormatType transactional = DataFormatType.values[0];


   /**
   *Each row in the data source is a complete transaction. For example, in market basket data, each row represents the list of items in the transaction.
   */
    public final static DataFormatType nonTransactional = DataFormatType.values[1];

   /**
    * Returns an instance of the object given its integer ID.
    * @param id The integer ID of the enumeration object to be returned.
    * @return The enumeration item that matches the passed id or
    *         null if there is no matching enumerate object for
    *         the id.
    */
    public static DataFormatType getInstance(int id)
   {
      // An ID other than 0 or 1 falls through to null.
      for (int i = 0; i < DataFormatType.values.length; i++ )
      {
         if (id == DataFormatType.values[i].getID() )
         {
            return DataFormatType.values[i];
         }
      }
      return null;
   }


}
