package oracle.spatial.ws.handler;

import java.rmi.RemoteException;
import java.util.Hashtable;

import oracle.jdbc.OracleConnection;

import org.w3c.dom.Element;

/**
 * A handler of the requests of one kind, called by the multiplexer.
 */
public interface SpatialWSHandler
{
  public String getName();

  public String getVersion();

  // Whether this handler handles the request element
  public boolean canHandle( Element element );

  // JNDI name of the data source whose connection the handler is given
  public String getConnectionJndiName();

  public Element makeSpatialRequest( Element element, ConnectionAuthenticator connectionAuthenticator, OracleConnection coreConnection, Hashtable parameters ) throws RemoteException;
}
