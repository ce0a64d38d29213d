// Stand-in for the database server and its driver's data source: an H2 database
// in memory, in Oracle mode, whose connections, statements and result sets are
// the oracle.jdbc types (java.lang.reflect.Proxy over H2's own). It creates the
// mdsys schema and runs the conference schema file once for its database, and
// maps what H2 lacks: xmltype(?) is the CLOB itself, x.getclobval() is the CLOB
// column x, and a new CLOB takes its ASCII stream through setCharacterStream.
package oracle.jdbc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.h2.tools.RunScript;

public class H2OracleDataSource implements DataSource
{
  private static final String URL = "jdbc:h2:mem:conference;MODE=Oracle;DB_CLOSE_DELAY=-1";
  private static final String SCHEMA = "/oracle/spatial/ws/svrproxy/conference.sql";
  private static boolean created = false;

  public Connection getConnection() throws SQLException
  {
    Connection connection = org.h2.Driver.load().connect( URL, new Properties() );
    synchronized( H2OracleDataSource.class )
    {
      if( !created )
      {
        Statement stmt = connection.createStatement();
        stmt.execute( "create schema mdsys" );
        stmt.execute( "create domain xmltype as clob" );
        stmt.close();
        try( Reader reader = new InputStreamReader( H2OracleDataSource.class.getResourceAsStream( SCHEMA ), StandardCharsets.UTF_8 ) )
        { RunScript.execute( connection, reader ); }
        catch( IOException exception ) { throw new SQLException( exception ); }
        created = true;
      }
    }
    return (Connection)wrap( connection, OracleConnection.class );
  }

  public Connection getConnection( String user, String password ) throws SQLException { return getConnection(); }
  public PrintWriter getLogWriter() { return null; }
  public void setLogWriter( PrintWriter out ) { }
  public void setLoginTimeout( int seconds ) { }
  public int getLoginTimeout() { return 0; }
  public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
  public <T> T unwrap( Class<T> type ) throws SQLException { throw new SQLException( "Not a wrapper" ); }
  public boolean isWrapperFor( Class<?> type ) { return false; }

  private static Object wrap( Object target, Class<?> type )
  {
    return Proxy.newProxyInstance( type.getClassLoader(), new Class<?>[] { type }, ( proxy, method, args ) -> invoke( target, method, args ) );
  }

  private static Object invoke( Object target, Method method, Object[] args ) throws Throwable
  {
    String name = method.getName();
    if( ( name.startsWith( "prepare" ) || name.startsWith( "execute" ) ) && args != null && args[0] instanceof String )
    { args[0] = ((String)args[0]).replace( ".getclobval()", "" ).replace( "xmltype(?)", "?" ); }
    if( target instanceof Clob && name.equals( "setAsciiStream" ) )
    { return asciiStream( (Clob)target ); }
    Object result;
    try { result = method.invoke( target, args ); }
    catch( InvocationTargetException exception ) { throw exception.getCause(); }
    if( name.equals( "createClob" ) ) { return wrap( result, Clob.class ); }
    if( result instanceof PreparedStatement ) { return wrap( result, OraclePreparedStatement.class ); }
    if( result instanceof Statement ) { return wrap( result, OracleStatement.class ); }
    if( result instanceof ResultSet ) { return wrap( result, OracleResultSet.class ); }
    return result;
  }

  // The bytes written, as UTF-8 text, become the CLOB's value on close
  private static ByteArrayOutputStream asciiStream( final Clob clob )
  {
    return new ByteArrayOutputStream()
    {
      @Override
      public void close() throws IOException
      {
        try( Writer writer = clob.setCharacterStream( 1 ) ) { writer.write( toString( StandardCharsets.UTF_8 ) ); }
        catch( SQLException exception ) { throw new IOException( exception ); }
      }
    };
  }
}
