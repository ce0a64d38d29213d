// Stand-in for the outside XML parser (oracle.xml.parser.v2): the node members
// that the project calls, done by the JDK's javax.xml.xpath and javax.xml.transform.
package oracle.xml.parser.v2;

import java.io.OutputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public interface XMLNode extends Node
{
  // The first node that the XPath 1.0 expression selects from this node, or null
  default Node selectSingleNode( String xpath, NamespaceContext resolver ) throws XPathExpressionException
  {
    XPath path = XPathFactory.newInstance().newXPath();
    path.setNamespaceContext( resolver );
    return (Node)path.evaluate( xpath, this, XPathConstants.NODE );
  }

  // Writes this node as XML text
  default void print( OutputStream out ) throws TransformerException
  {
    TransformerFactory.newInstance().newTransformer().transform( new DOMSource( this ), new StreamResult( out ) );
  }
}
