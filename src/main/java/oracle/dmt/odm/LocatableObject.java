package oracle.dmt.odm;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A mining object that is kept in the repository under a name.
 */
public abstract class LocatableObject extends MiningObject {

  protected LocatableObject() {
  }

  /**
   * Reads the serialized object stored under the given name in the given table.
   * @return The object, or null when none is stored under that name.
   */
  public static LocatableObject restoreInternal(Connection dmsConn, String tableName, String name)
    throws SQLException, ODMException {
    // Only the first row with this name is read.
    PreparedStatement stmt = dmsConn.getDBConnection().prepareStatement(
      "SELECT OBJECT FROM " + tableName + " WHERE NAME = ?");
    try {
      stmt.setString(1, name);
      ResultSet rs = stmt.executeQuery();
      if (!rs.next())
        return null;
      // The column holds the object's Java-serialized bytes.
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1)));
      Object object = in.readObject();
      in.close();
      // Also returns null when the stored object is not a LocatableObject.
      return object instanceof LocatableObject ? (LocatableObject) object : null;
    } catch (java.io.IOException e) {
      // Read and class-loading failures become an ODMException that carries their text.
      throw new ODMException(e.toString());
    } catch (ClassNotFoundException e) {
      throw new ODMException(e.toString());
    } finally {
      // Runs on every path. Closing the statement also closes its result set.
      stmt.close();
    }
  }
}
