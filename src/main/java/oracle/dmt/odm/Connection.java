package oracle.dmt.odm;

import java.util.Locale;

/**
 * The caller's connection to the data mining server.
 */
public interface Connection {

   /**
    * Returns the database connection to the server's repository.
    * @return The database connection.
    */
   java.sql.Connection getDBConnection();

   /**
    * Returns the locale of the caller's messages.
    * @return The locale.
    */
   Locale getLocale();
}
