package oracle.spatial.wfs;

import oracle.jdbc.OracleConnection;

/**
 * Clears a statement from an application server's statement cache. The
 * connections here come from a data source that keeps no statement cache,
 * so there is nothing to clear.
 */
public class WFSUtil
{
  public static void clearPreparedCallableStatementsfromWLS( OracleConnection connection, String statement, boolean prepared )
  {
  }
}
