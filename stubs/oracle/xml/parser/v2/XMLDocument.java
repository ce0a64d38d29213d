// Stand-in for the outside XML parser (oracle.xml.parser.v2): a Xerces document
// whose elements are XMLElements. It is also an Element: its Element members
// act on its document element.
package oracle.xml.parser.v2;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

public class XMLDocument extends DocumentImpl implements Element, XMLNode
{
  @Override
  public Element createElementNS( String namespaceURI, String qualifiedName ) throws DOMException
  {
    return new XMLElement( this, namespaceURI, qualifiedName );
  }

  @Override
  public Element createElementNS( String namespaceURI, String qualifiedName, String localName ) throws DOMException
  {
    return new XMLElement( this, namespaceURI, qualifiedName, localName );
  }

  // Element members, on the document element

  public String getTagName() { return getDocumentElement().getTagName(); }
  public String getAttribute( String name ) { return getDocumentElement().getAttribute( name ); }
  public void setAttribute( String name, String value ) { getDocumentElement().setAttribute( name, value ); }
  public void removeAttribute( String name ) { getDocumentElement().removeAttribute( name ); }
  public Attr getAttributeNode( String name ) { return getDocumentElement().getAttributeNode( name ); }
  public Attr setAttributeNode( Attr attr ) { return getDocumentElement().setAttributeNode( attr ); }
  public Attr removeAttributeNode( Attr attr ) { return getDocumentElement().removeAttributeNode( attr ); }
  public String getAttributeNS( String namespaceURI, String localName ) { return getDocumentElement().getAttributeNS( namespaceURI, localName ); }
  public void setAttributeNS( String namespaceURI, String qualifiedName, String value ) { getDocumentElement().setAttributeNS( namespaceURI, qualifiedName, value ); }
  public void removeAttributeNS( String namespaceURI, String localName ) { getDocumentElement().removeAttributeNS( namespaceURI, localName ); }
  public Attr getAttributeNodeNS( String namespaceURI, String localName ) { return getDocumentElement().getAttributeNodeNS( namespaceURI, localName ); }
  public Attr setAttributeNodeNS( Attr attr ) { return getDocumentElement().setAttributeNodeNS( attr ); }
  public boolean hasAttribute( String name ) { return getDocumentElement().hasAttribute( name ); }
  public boolean hasAttributeNS( String namespaceURI, String localName ) { return getDocumentElement().hasAttributeNS( namespaceURI, localName ); }
  public TypeInfo getSchemaTypeInfo() { return getDocumentElement().getSchemaTypeInfo(); }
  public void setIdAttribute( String name, boolean isId ) { getDocumentElement().setIdAttribute( name, isId ); }
  public void setIdAttributeNS( String namespaceURI, String localName, boolean isId ) { getDocumentElement().setIdAttributeNS( namespaceURI, localName, isId ); }
  public void setIdAttributeNode( Attr attr, boolean isId ) { getDocumentElement().setIdAttributeNode( attr, isId ); }
}
