package oracle.spatial.ws;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import oracle.spatial.util.Logger;

/**
 * Properties of the spatial web services, read from the configuration file
 * (java.util.Properties' XML form), if any.
 */
public class WSProperties
{
  private static Logger logger = Logger.getLogger( "oracle.spatial.ws.WSProperties" );

  private static String rootPath = null;
  private static String path = null;
  private static Properties properties = new Properties();

  public static void setRootPath( String root ) { rootPath = root; }

  public static String getPath() { return path; }

  // Sets the configuration file, and reads it if it is there
  public static void setPath( String file )
  {
    path = file;
    properties = new Properties();
    if( !new File( file ).isFile() ) { return; }
    try( InputStream in = new FileInputStream( file ) )
    { properties.loadFromXML( in ); }
    catch( IOException exception )
    { logger.error( "Cannot read " + file + ": " + exception.getMessage() ); }
  }

  public static String getProperty( String name ) { return properties.getProperty( name ); }

  // Sets the global logging level from LOG_LEVEL
  public static void setLogProperties()
  {
    String level = getProperty( "LOG_LEVEL" );
    if( level != null )
    { Logger.setGlobalLevel( Level.parse( level.trim() ) ); }
  }

  // The configured properties and, with withCaller, the signed-in caller as USER_NAME
  public static Hashtable getProperties( HttpServletRequest request, boolean withCaller )
  {
    Hashtable parameters = new Hashtable( properties );
    if( withCaller && request.getRemoteUser() != null )
    { parameters.put( "USER_NAME", request.getRemoteUser() ); }
    return parameters;
  }
}
