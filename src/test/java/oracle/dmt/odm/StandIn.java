package oracle.dmt.odm;

import java.sql.SQLException;

/**
 * Opens a connection to the stand-in for the mining server that stubs/start-db.sh starts.
 */
public final class StandIn {

  private StandIn() {
  }

  public static ODMConnection connect() throws SQLException {
    // When set, the variable replaces the default URL. The user name and password stay fixed
    // either way.
    String url = System.getenv("MINING_STANDIN_URL");
    return new ODMConnection(url != null ? url : "jdbc:standin://localhost:5432/mining",
                             "mining", "mining");
  }
}
