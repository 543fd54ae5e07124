package oracle.dmt.odm.internal.model;

import java.sql.SQLException;

import oracle.dmt.odm.ODMException;
import oracle.dmt.odm.model.ClusteringModel;

/** SKELETON: filled by the clustering issue. */
public class ODMClusteringModel extends ClusteringModel {

  public static ClusteringModel restore(java.sql.Connection conn, String name)
    throws SQLException, ODMException {
    throw new UnsupportedOperationException("clustering issue");
  }
}
