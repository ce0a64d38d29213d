// Stand-in for the outside XML parser (oracle.xml.parser.v2): a namespace-aware
// Xerces DOM parser whose documents are XMLDocuments.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParser extends org.apache.xerces.parsers.DOMParser
{
  public DOMParser()
  {
    try
    {
      setFeature( "http://xml.org/sax/features/namespaces", true );
      setFeature( "http://apache.org/xml/features/dom/defer-node-expansion", false );
      setProperty( "http://apache.org/xml/properties/dom/document-class-name", XMLDocument.class.getName() );
    }
    catch( SAXException exception ) { throw new RuntimeException( exception ); }
  }

  public void parse( InputStream inputStream ) throws SAXException, IOException
  {
    parse( new InputSource( inputStream ) );
  }

  @Override
  public XMLDocument getDocument()
  {
    return (XMLDocument)super.getDocument();
  }
}
