// Stand-in for the outside database driver (oracle.jdbc): a result set of the
// stand-in database, with no members beyond java.sql's (see H2OracleDataSource).
package oracle.jdbc;

import java.sql.ResultSet;

public interface OracleResultSet extends ResultSet
{
}
