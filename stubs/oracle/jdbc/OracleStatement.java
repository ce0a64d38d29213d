// Stand-in for the outside database driver (oracle.jdbc): a statement of the
// stand-in database, with no members beyond java.sql's (see H2OracleDataSource).
package oracle.jdbc;

import java.sql.Statement;

public interface OracleStatement extends Statement
{
}
