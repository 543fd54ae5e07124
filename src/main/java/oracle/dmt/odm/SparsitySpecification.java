package oracle.dmt.odm;

import java.util.Hashtable;

/**
 * Specifies whether data is to be treated as 'dense' or 'sparse'.
  */

public class SparsitySpecification extends Enum {

	/**
	 * Starts at 0, so dense gets ID 0 and sparse gets ID 1, in creation order.
	 */
	private static int enumID = 0;

	/**
	* A list of the values of the "Sparsity Specification" enumeration
	*  as strings.
	*/
	private static final String[] names = {"dense",
		"sparse"
	};
	/**
	* A list of the "Sparsity Specification" enumeration values.
	*/
	private static final SparsitySpecification[] values = {new SparsitySpecification(names[0]),
	new SparsitySpecification(names[1])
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
	* Creates <code>SparsitySpecification</code> enumeration.
	*
	* @param name The <code>String</code> name of this enumeration.
	*/
	private SparsitySpecification(String name) {
		super(name);
		setID(enumID++);
	}
	/**
	* Creates a <code>String</code> array of the names of this enumeration.
	*
	* @return An array of the names of this enumeration.
	*/
	public static String[] listNames() {
		// Returns the shared array itself; writing into it affects all callers.
		return names;
	}
	/**
	* Creates an <code>SparsitySpecification</code> array of the instances
	* in this <code>Enum</code>.
	*
	* @return A list of SparsitySpecification objects representing this enumeration.
	*/
	public static SparsitySpecification[] list() {
		return values;
	}
	/**
	* Returns an instance of the object given its name.
	*
	* @param name The name of the enumeration object to be returned.
	* @return The enumeration item that matches the passed name.
	*/
	public static SparsitySpecification getInstance(String name) {
		// Exact, case-sensitive match; an unknown name gives null, and a null name throws
		// NullPointerException.
		return(SparsitySpecification) mapNamesValues.get(name);
	}
	/**
	* Returns an instance of the object given its integer ID.
	*
	* @param id The integer ID of the enumeration object to be returned.
	* @return The enumeration item that matches the passed id or
	*         null if there is no matching enumerate object for
	*         the id.
	*/
	public static SparsitySpecification getInstance(int id) {
		// An ID other than 0 or 1 falls through to null.
		for (int i = 0; i < values.length; i++) {
			if (id == values[i].getID()) {
				return values[i];
			}
		}
		return null;
	}
	/**
	 * Data is treated as dense.
	*/
	 public final static SparsitySpecification dense = values[0];
	/**
	 * Data is treated as sparse.
	*/
	 public final static SparsitySpecification sparse = values[1];
}
