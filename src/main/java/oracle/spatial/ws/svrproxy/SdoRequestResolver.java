/*
 * Maps the mdsys prefix, as used in XPath expressions on request documents, to its namespace;
 * every other prefix gets the empty no-namespace URI, and reverse lookups find no prefix.
 */
package oracle.spatial.ws.svrproxy;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace prefixes of the XPath expressions on SdoRequest documents.
 */
public class SdoRequestResolver implements NamespaceContext
{
  /**
   * One shared instance serves every caller; the class holds no state.
   */
  public static final SdoRequestResolver resolver = new SdoRequestResolver();

  public String getNamespaceURI( String prefix )
  {
    return "mdsys".equals( prefix ) ? "http://www.oracle.com/2006/mdsys" : XMLConstants.NULL_NS_URI;
  }

  public String getPrefix( String namespaceURI ) { return null; }

  public Iterator<String> getPrefixes( String namespaceURI ) { return Collections.emptyIterator(); }
}
