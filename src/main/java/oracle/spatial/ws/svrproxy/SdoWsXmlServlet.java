/*
 * Serves SdoRequest documents over HTTP POST. The servlet reads the whole body and accepts it
 * either as raw XML or as URL-encoded text. It parses the body with DOCTYPE declarations refused,
 * passes the root element to SdoWsMultiplexer, and writes the returned DOM back as the response.
 * init sets the WSProperties config path and log settings that doPost later reads. GET requests
 * receive only a plain-text refusal.
 */
package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.spatial.util.Logger;
import oracle.spatial.ws.WSProperties;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SdoWsXmlServlet extends HttpServlet
{
  private static Logger logger = Logger.getLogger("oracle.spatial.ws.svrproxy.SdoWsXmlServlet");

  // HTTP Get

  public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
  {
    // The refusal is written as the body, and no error status is set.
    ServletOutputStream out = response.getOutputStream();
    out.println( "Get interface not supported" );
    out.flush();
    logger.error( "Get interface not supported" );
  }

  // HTTP Post

  public void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
  {

    logger.info( "Make Spatial Request (XML interface) ..." );
    logger.finest( "Config file = " + WSProperties.getPath() );
    logger.info( "Logging Level = " + WSProperties.getProperty( "LOG_LEVEL" ) );
    logger.info( "Global Logging Level = " + Logger.getGlobalLevel() );

    // Any failure below becomes a ServletException that carries only the exception's message, not
    // the exception as its cause.
    try {

    // Parse the XML document body

    DOMParser parser = new DOMParser();
    // Any document that contains a DOCTYPE makes parse throw, so the request fails.
    parser.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
    ServletInputStream inputStream = request.getInputStream();

    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int b;
    while( (b = inputStream.read()) != -1 )
    { bos.write( b ); }

    inputStream.close();
    bos.flush(); bos.close();

    // Check if the input string was an encoded URL or an actual XML request
    String requestString = null;
    // The routing test decodes with the platform default charset. A body containing "<" or a space
    // is taken as raw XML and decoded as UTF-8. Otherwise it is URL-decoded, so
    // xml=%3CSdoRequest... becomes xml=<SdoRequest...
    if( bos.toString().indexOf( "<" ) >= 0 || bos.toString().indexOf( " " ) >= 0 )
    { // Plain original XML request
      requestString = bos.toString( "UTF-8" );
    }
    else
    { // URL-encoded request
      requestString = URLDecoder.decode( bos.toString(), "UTF-8" );
    }
    // Remove anything that comes before the first "<"
    String cleanRequestString = requestString.substring( requestString.indexOf( "<" ) );
    // The substring above drops any prefix before the first "<", such as a form field name. With
    // no "<" at all, indexOf returns -1 and substring throws.
    logger.finest( "requestString: " + cleanRequestString );

    parser.parse( new ByteArrayInputStream( cleanRequestString.getBytes( "UTF-8" ) ) );
    // getFirstRealChildNode skips the document's non-element children, so the root element reaches
    // the multiplexer, with no user list and no workspace ids.
    Element input_element = parser.getDocument();

    // Process request

    Element output_element = SdoWsMultiplexer.invokeHandler( (Element)getFirstRealChildNode( input_element ), 3, null, null, WSProperties.getProperties( request, true ) );

    // Dump result to output stream

    ServletOutputStream outputStream = response.getOutputStream();
    javax.xml.transform.Result outputTarget = new StreamResult( outputStream );
    javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();

    // A default identity transformer serializes the returned node directly to the servlet output.
    transformer.transform( new DOMSource( output_element ), outputTarget );

    } catch( Exception exception ) { throw new ServletException( exception.getMessage() ); }
  }

  @Override
  public void init( ServletConfig servletConfig ) throws ServletException
  {
    logger.info( "Initialize SpatialWS XML Servlet ..." );
    String rootPath = servletConfig.getServletContext().getRealPath("/");
    // Read properties file if any
    WSProperties.setRootPath(rootPath);
    // Points WSProperties at WEB-INF/conf/WSConfig.xml under the webapp's real root, then applies
    // its logging settings.
    WSProperties.setPath( rootPath+"/WEB-INF/conf/WSConfig.xml" );
    logger.info( "Ws Configure file is " + WSProperties.getPath() );
    WSProperties.setLogProperties();
    logger.info( "Global Logging Level = " + Logger.getGlobalLevel() );
  }

  /**
   * Returns the first child of element type, skipping text, comments and processing instructions.
   * It returns null for a node that has no children or only non-element children.
   */
  public static Node getFirstRealChildNode( Node node )
  {
    if( !node.hasChildNodes() ) { return null; }
    NodeList children = node.getChildNodes();
    for( int i = 0 ; i < children.getLength() ; i++ )
    {
      Node n = children.item( i );
      if( n.getNodeType() == Node.ELEMENT_NODE ) { return n; }
    }
    return null;
  }
}
