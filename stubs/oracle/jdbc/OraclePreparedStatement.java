// Stand-in for the outside database driver (oracle.jdbc): a prepared statement of the
// stand-in database, with no members beyond java.sql's (see H2OracleDataSource).
package oracle.jdbc;

import java.sql.PreparedStatement;

public interface OraclePreparedStatement extends PreparedStatement
{
}
