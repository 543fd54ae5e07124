package oracle.dmt.odm;

/**
 * Base class of the enumerations: each value has a name and an integer ID.
 */
public abstract class Enum implements java.io.Serializable {

   /**
    * The name of this enumeration value.
    */
   private String m_name;

   /**
    * The integer ID of this enumeration value.
    */
   private int m_id;

   /**
    * The ID stays 0 until a subclass constructor calls setID.
    */
   protected Enum(String name) {
      m_name = name;
   }

   /**
    * Returns the name of this enumeration value.
    * @return The name.
    */
   public String getEnum() {
      return m_name;
   }

   /**
    * Returns the integer ID of this enumeration value.
    * @return The ID.
    */
   public int getID() {
      return m_id;
   }

   /**
    * Each subclass calls this once, from its constructor, with a counter that starts at 0.
    */
   protected void setID(int id) {
      m_id = id;
   }

   /**
    * Tells whether the given value is of the same class and has the same ID.
    * @param other The value to compare with.
    * @return true when both are of one class and share their ID.
    */
   public boolean isEqual(Enum other) {
      // Compares class and ID, never the name. equals is not overridden, so it still compares
      // identity.
      return other != null && other.getClass() == getClass() && other.m_id == m_id;
   }

   public String toString() {
      return m_name;
   }
}
