// Stand-in for the outside XML parser (oracle.xml.parser.v2): an element of an
// XMLDocument, a Xerces namespace-aware element that is also an XMLNode.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.apache.xerces.dom.ElementNSImpl;

public class XMLElement extends ElementNSImpl implements XMLNode
{
  XMLElement( CoreDocumentImpl document, String namespaceURI, String qualifiedName )
  {
    super( document, namespaceURI, qualifiedName );
  }

  XMLElement( CoreDocumentImpl document, String namespaceURI, String qualifiedName, String localName )
  {
    super( document, namespaceURI, qualifiedName, localName );
  }
}
