package oracle.dmt.odm;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;

/**
 * A connection to the data mining server, opened on a database URL.
 */
public class ODMConnection implements Connection {

   private String m_url;
   private String m_user;
   private String m_password;
   private java.sql.Connection m_dbConn;
   /**
    * Takes the JVM's default locale at the time the connection is made.
    */
   private Locale m_locale = Locale.getDefault();

   public ODMConnection(String url, String user, String password) throws SQLException {
      m_url = url;
      m_user = user;
      m_password = password;
      // The database connection opens at construction; a failure throws SQLException and no object
      // results.
      m_dbConn = DriverManager.getConnection(url, user, password);
   }

   /**
    * Opens a second connection to the same server with the same user.
    * @return The new connection.
    */
   public ODMConnection cloneMe() throws SQLException {
      // Opens a new database connection, which the caller must close. The stored password makes
      // this possible.
      ODMConnection clone = new ODMConnection(m_url, m_user, m_password);
      clone.m_locale = m_locale;
      return clone;
   }

   public java.sql.Connection getDBConnection() {
      return m_dbConn;
   }

   public Locale getLocale() {
      return m_locale;
   }
}
