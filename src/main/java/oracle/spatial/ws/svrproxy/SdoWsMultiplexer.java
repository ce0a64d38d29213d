/*
 * Hands a request element to the first handler in the fixed handler list whose canHandle accepts
 * it. That handler gets a fresh connection from the data source it names and a
 * ConnectionAuthenticator built from the caller's user and workspace ids. If no handler accepts,
 * the call throws with the element's name and namespace.
 */
package oracle.spatial.ws.svrproxy;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.OracleConnection;
import oracle.spatial.util.Logger;
import oracle.spatial.ws.handler.ConnectionAuthenticator;
import oracle.spatial.ws.handler.SpatialWSHandler;

import org.w3c.dom.Element;

/**
 * Routes a request element to the registered handler that can handle it,
 * with a connection from the data source that the handler names.
 */
public class SdoWsMultiplexer
{
  private static Logger logger = Logger.getLogger( "oracle.spatial.ws.svrproxy.SdoWsMultiplexer" );

  private static SpatialWSHandler[] handlers = { new SdoRequestHandler() };

  public static Element invokeHandler( Element element, int mode, String[] userIds, String workspaceIds, Hashtable parameters ) throws Exception
  {
    for( SpatialWSHandler handler : handlers )
    {
      if( !handler.canHandle( element ) ) { continue; }
      logger.finest( "Handler " + handler.getName() + " " + handler.getVersion() + " for " + element.getNodeName() );
      DataSource dataSource = (DataSource)new InitialContext().lookup( "java:comp/env/" + handler.getConnectionJndiName() );
      OracleConnection connection = (OracleConnection)dataSource.getConnection();
      // The connection is closed in finally, whether the handler returns or throws, so a handler
      // must not keep it past the call.
      try
      { return handler.makeSpatialRequest( element, new ConnectionAuthenticator( userIds, workspaceIds ), connection, parameters ); }
      finally
      { connection.close(); }
    }
    throw new Exception( "No handler for request " + element.getNodeName() + " (" + element.getNamespaceURI() + ")" );
  }
}
