/*
 * Handles mdsys:SdoRequest documents in two ways: it passes a plain request body straight to
 * SdoWsMultiplexer, or it runs a multi-step conference in which a stored request runs only after
 * every listed participant has approved it. makeSpatialRequest picks the branch by matching the
 * header's conference_action attribute and hands off to one of five private methods. Those methods
 * share state only through tables on the core connection: sdo_ws_conference holds the request XML,
 * sdo_ws_conference_participants holds each participant with a has_approved flag, and
 * sdo_ws_conference_results holds the executed result. The id issued by Publish Request keys every
 * later call, and Execute Request succeeds only once every participant row is approved, so Inspect
 * Result can find a result only after that. All steps but Publish Request first check that the
 * caller named by USER_NAME is a participant.
 */
package oracle.spatial.ws.svrproxy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.sql.Clob;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSet;
import oracle.jdbc.OracleStatement;
import oracle.spatial.util.Logger;
import oracle.spatial.wfs.WFSUtil;
import oracle.spatial.ws.handler.ConnectionAuthenticator;
import oracle.spatial.ws.handler.SpatialWSHandler;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handler for <b>mdsys:SdoRequest</b> documents.
 *
 * Overview of the "conference" protocol:
 *
 *  - Publish the request:
 *
 *      <SdoRequest>
 *        <SdoRequestHeader conference_action="Publish Request" conference_participants="u2 u3"/>
 *        <SdoRequestBody>
 *           ...
 *        </SdoRequestBody>
 *      </SdoRequest>
 *
 *      <SdoResponse>
 *        <SdoResponseHeader conference_action="Publish Request" conference_id="id1"/>
 *        <SdoResponseBody/>
 *      </SdoResponse>
 *
 *  - Inspect the request:
 *
 *      <SdoRequest>
 *        <SdoRequestHeader conference_action="Inspect Request" conference_id="id1"/>
 *        <SdoRequestBody/>
 *      </SdoRequest>
 *
 *      <SdoResponse>
 *        <SdoResponseHeader conference_action="Inspect Request" conference_id="id1"/>
 *        <SdoResponseBody>
 *          <SdoRequest>
 *            ...
 *          </SdoRequest>
 *        </SdoResponseBody>
 *      </SdoResponse>
 *
 *  - Approve the request:
 *
 *      <SdoRequest>
 *        <SdoRequestHeader conference_action="Approve Request" conference_id="id1"/>
 *        <SdoRequestBody/>
 *      </SdoRequest>
 *
 *      <SdoResponse>
 *        <SdoResponseHeader conference_action="Approve Request" conference_id="id1"/>
 *        <SdoResponseBody/>
 *      </SdoResponse>
 *
 *  - Execute the request:
 *
 *      <SdoRequest>
 *        <SdoRequestHeader conference_action="Execute Request" conference_id="id1"/>
 *        <SdoRequestBody/>
 *      </SdoRequest>
 *
 *      <SdoResponse>
 *        <SdoResponseHeader conference_action="Execute Request" conference_id="id1"/>
 *        <SdoResponseBody/>
 *      </SdoResponse>
 *
 *  - Inspect the results (the request must have been executed):
 *
 *      <SdoRequest>
 *        <SdoRequestHeader conference_action="Inspect Result" conference_id="id1"/>
 *        <SdoRequestBody/>
 *      </SdoRequest>
 *
 *      <SdoResponse>
 *        <SdoResponseHeader conference_action="Inspect Result" conference_id="id1"/>
 *        <SdoResponseBody>
 *          <SdoResponse>
 *            ...
 *          </SdoResponse>
 *        </SdoResponseBody>
 *      </SdoResponse>
 */

public class SdoRequestHandler implements SpatialWSHandler
{
  static Logger logger = Logger.getLogger("oracle.spatial.ws.svrproxy.SdoRequestHandler");

  public String getName() { return "SpatialWS Sdo Request"; }

  public String getVersion() { return "1.0"; }
  /**
   * Accepts only elements whose local name is SdoRequest and whose namespace is exactly the mdsys
   * URI, so an SdoRequest in another namespace or in none is rejected.
   */
  public boolean canHandle( Element element )
  {
    if( !element.getLocalName().equals( "SdoRequest" ) ) { return false; }
    if( !"http://www.oracle.com/2006/mdsys".equals( element.getNamespaceURI() ) ) { return false; }
    return true;
  }
  public String getConnectionJndiName()
  {
    return "jdbc/ConferenceProxyConnectionCoreDS";
  }

  // Request processing
  public Element makeSpatialRequest( Element element, ConnectionAuthenticator connectionAuthenticator, OracleConnection coreConnection, Hashtable parameters ) throws RemoteException
  {
    // Tests the five conference_action values in turn with XPath against the header, and the first
    // match wins. A header with any other value, or with no conference_action, falls through to
    // the plain path below.
    logger.finest( "Enter SdoRequestHandler.makeSpatialRequest(...)" );

    // The outer catch wraps every exception in a RuntimeException and logs it as not recognized.
    // This includes the RuntimeExceptions that the conference methods throw for ordinary failures
    // such as a missing approval.
    try
    {
    // Is it the "conference" request ?
    if( ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Publish Request\"]", SdoRequestResolver.resolver ) != null )
    { return makeSpatialRequest_PublishRequest( element, connectionAuthenticator, coreConnection, parameters ); }
    if( ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Inspect Request\"]", SdoRequestResolver.resolver ) != null )
    { return makeSpatialRequest_InspectRequest( element, connectionAuthenticator, coreConnection, parameters ); }
    if( ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Approve Request\"]", SdoRequestResolver.resolver ) != null )
    { return makeSpatialRequest_ApproveRequest( element, connectionAuthenticator, coreConnection, parameters ); }
    if( ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Execute Request\"]", SdoRequestResolver.resolver ) != null )
    { return makeSpatialRequest_ExecuteRequest( element, connectionAuthenticator, coreConnection, parameters ); }
    if( ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader[@conference_action=\"Inspect Result\"]", SdoRequestResolver.resolver ) != null )
    { return makeSpatialRequest_InspectResult( element, connectionAuthenticator, coreConnection, parameters ); }

    // On the plain path, the request body is the first element child of SdoRequestBody, or null
    // when the body is empty. It goes to SdoWsMultiplexer with a one-entry user array holding the
    // USER_NAME parameter and the optional workspace ids.
    logger.finest( "SdoRequestHandler.makeSpatialRequest for Non-conference request" );

    // Get request body

    Element requestBody = (Element)((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestBody/*", SdoRequestResolver.resolver );

    // Get workspace ids

    String wkspaceIds = null;
    // workspace_id is optional, and without it wkspaceIds stays null. An error here is wrapped
    // once here and again by the outer catch, so the caller sees a doubly nested RuntimeException.
    try {
      Node node = ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader/@workspace_id", SdoRequestResolver.resolver );
      if( node != null )
      { wkspaceIds = node.getNodeValue(); }
    } catch( Exception exception ) { throw new RuntimeException( exception ); }

    // Get user id of caller

    String userId = (String)parameters.get( "USER_NAME" );

    // Call multiplexer / handler

    return SdoWsMultiplexer.invokeHandler( requestBody, 1, new String[] { userId }, wkspaceIds, parameters );
    }
    catch( Exception exception )
    {
      // This is reached for any failure on either path, not only for unmatched requests.
      logger.finest( "Request not recognized" );
      throw new RuntimeException( exception );
    }

  }

  /**
   * Executes "Publish Request"
   */
  private Element makeSpatialRequest_PublishRequest( final Element element, ConnectionAuthenticator connectionAuthenticator, OracleConnection coreConnection, Hashtable parameters )
  {
    // Allocates a new conference id, stores the whole incoming SdoRequest with its header, and
    // adds one participant row per listed name with has_approved 0. It then returns a response
    // carrying the id. The id must exist before either insert, because both rows are keyed by it.
    logger.finest( "SdoRequestHandler.makeSpatialRequest_PublishRequest Conference Request" );

    DOMParser parser = new DOMParser();
    Element responseElement = null;

    // Generate a conference id

    String conferenceId = null;

    // The id is the next value of the sequence sdo_ws_conference_ids, selected from dual and read
    // as a string. A result set with no row becomes a bare RuntimeException.
    try
    {
      OracleStatement stmt = (OracleStatement)coreConnection.createStatement();
      OracleResultSet rset = (OracleResultSet)stmt.executeQuery( "select mdsys.sdo_ws_conference_ids.nextval from dual" );
      if( !rset.next() )
      { throw new RuntimeException(); }
      conferenceId = rset.getString( 1 );
      rset.close();
      stmt.close();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Save request
    //

    try
    {
      // Write the SQL to add the row to the database. Using xmltype
      // lets the database parse the XML document.
      //
      // Note that we do not check if some participants are invalid
      // user names.
      String stmt_text = "insert into mdsys.sdo_ws_conference (conference_id, request) values (?, xmltype(?))";
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( stmt_text );

      // Prepare clob for inserting into the row
      Clob clob = coreConnection.createClob();
      // The request is printed into the CLOB through its ASCII stream and bound as the argument of
      // xmltype, so the database parses the text back into XML. The stream is flushed and closed
      // before setClob so that the bound CLOB holds the full document.
      OutputStream clob_os = clob.setAsciiStream( 1 );
      ((XMLNode)element).print( clob_os ); clob_os.flush(); clob_os.close();

      // Write to database
      stmt.setString( 1, conferenceId );
      stmt.setClob( 2, clob );
      stmt.execute();
      stmt.close();

      WFSUtil.clearPreparedCallableStatementsfromWLS( coreConnection, stmt_text, true );
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Save participants associated with the conference request
    //

    // Get parameter value as String

    try
    {
      // If conference_participants is absent, node is null and getNodeValue throws, after the
      // request row has already been inserted. StringTokenizer splits on whitespace, so "u2  u3"
      // yields u2 and u3. An empty value adds no rows, and then no caller can pass the later
      // participant check.
      Node node = ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_participants", SdoRequestResolver.resolver );
      StringTokenizer st = new StringTokenizer( node.getNodeValue() );
      while( st.hasMoreElements() )
      {
        // Add one such attribute (names are separated by white spaces)
        String participantId = st.nextToken();
        try {
          // Write the SQL to add the row to the database
          String stmt_text = "insert into mdsys.sdo_ws_conference_participants (conference_id, participant, has_approved) values (?, ?, ?)";
          // Names are stored as given. Every later comparison applies upper() to both sides, so a
          // stored "U2" still matches a caller "u2".
          OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( stmt_text );
          stmt.setString( 1, conferenceId );
          stmt.setString( 2, participantId );
          stmt.setInt( 3, 0 /* has_approved initially false */ );
          stmt.execute(); stmt.close();
          WFSUtil.clearPreparedCallableStatementsfromWLS( coreConnection, stmt_text, true );
        } catch( Exception exception ) { throw new RuntimeException( exception ); }
      }
    } catch( Exception exception ) { throw new RuntimeException( exception ); }

    //
    // Formulate the response
    //

    try
    {
      // Builds the reply as text and parses it into a DOM. Each conference method uses this same
      // template, changing only conference_action, and Inspect Request and Inspect Result then
      // fill the body.
      StringBuilder responseString = new StringBuilder();
      responseString.append( "<mdsys:SdoResponse\n" );
      responseString.append( "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n" );
      responseString.append( "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" );
      responseString.append( "  <mdsys:SdoResponseHeader\n" );
      responseString.append( "    conference_action=\"Publish Request\"\n" );
      responseString.append( "    conference_id=\"" ); responseString.append( conferenceId ); responseString.append( "\"/>\n" );
      responseString.append( "  <mdsys:SdoResponseBody/>\n" );
      responseString.append( "</mdsys:SdoResponse>\n" );
      parser.parse( new ByteArrayInputStream( responseString.toString().getBytes() ) );
      responseElement = parser.getDocument();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    // The parsed document node itself is returned as the response element, so callers receive the
    // Document rather than its SdoResponse root.
    return responseElement;

  }

  // Tool for checking security of getting/setting a conference object.
  private void verifyThatCallerIsParticipant( String userID, String conferenceId, OracleConnection coreConnection )
  {

    // Counts the rows for the conference whose participant equals the caller, ignoring case. A
    // count of zero throws with the user's name. A null user or conference id binds SQL NULL,
    // which matches no row, so it also throws. Every failure reaches the caller wrapped by the
    // catch below.
    try
    {
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( "select count(*) from mdsys.sdo_ws_conference_participants p where p.conference_id = ? and upper(p.participant) = upper(?)" );
      stmt.setString( 1, conferenceId );
      stmt.setString( 2, userID );
      OracleResultSet rset = (OracleResultSet)stmt.executeQuery();
      if( !rset.next() )
      { throw new RuntimeException(); }
      if( rset.getInt( 1 ) == 0 )
      { rset.close(); stmt.close(); throw new RuntimeException( "User " + userID + " is not a conference participant." ); }
      rset.close();
      stmt.close();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

  }
  /**
   * Executes "Inspect Request"
   */
  private Element makeSpatialRequest_InspectRequest( final Element element, ConnectionAuthenticator connectionAuthenticator, OracleConnection coreConnection, Hashtable parameters )
  {
    // Returns the stored SdoRequest of a conference to any of its participants, embedded inside
    // the response body.
    logger.finest( "SdoRequestHandler.makeSpatialRequest_InspectRequest Conference Request" );

    DOMParser parser = new DOMParser();
    XMLDocument document = null;

    // Get conference id

    String conferenceId = null;

    try
    {
      // A missing conference_id leaves conferenceId null. The participant check then rejects the
      // call before any lookup.
      Node node = ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id", SdoRequestResolver.resolver );
      if( node != null )
      { conferenceId = node.getNodeValue(); }
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Check that the caller is a participant
    //
    verifyThatCallerIsParticipant( (String)parameters.get( "USER_NAME" ), conferenceId, coreConnection );

    //
    // Fetch original request from database
    //

    XMLDocument requestDocument = null;

    try
    {
      // getclobval turns the stored xmltype into a CLOB so it can be read as a stream. Exactly one
      // row must match: no row throws "not found", and a second row throws "ambiguous".
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( "select c.request.getclobval() from mdsys.sdo_ws_conference c where conference_id = ?" );
      stmt.setString( 1, conferenceId );
      OracleResultSet rset = (OracleResultSet)stmt.executeQuery();

      Clob clob;

      if( rset.next() )
      { clob = rset.getClob( 1 ); }
      else
      { throw new RuntimeException( "Request " + conferenceId + " not found." ); }

      if( rset.next() )
      { throw new RuntimeException( "Request " + conferenceId + " ambiguous." ); }

      rset.close();
      stmt.close();

      InputStream inputStream = clob.getAsciiStream();

      parser.parse( inputStream );
      inputStream.close();
      // requestDocument keeps this reference even though the same parser is reused below for the
      // response, and that parse replaces the parser's current document.
      requestDocument = parser.getDocument();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Formulate the response
    //

    try
    {
      StringBuilder responseString = new StringBuilder();
      responseString.append( "<mdsys:SdoResponse\n" );
      responseString.append( "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n" );
      responseString.append( "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" );
      responseString.append( "  <mdsys:SdoResponseHeader\n" );
      responseString.append( "    conference_action=\"Inspect Request\"\n" );
      responseString.append( "    conference_id=\"" ); responseString.append( conferenceId ); responseString.append( "\"/>\n" );
      responseString.append( "  <mdsys:SdoResponseBody/>\n" );
      responseString.append( "</mdsys:SdoResponse>\n" );
      parser.parse( new ByteArrayInputStream( responseString.toString().getBytes() ) );
      document = parser.getDocument();

      // Insert request as body

      Node responseBody = document.selectSingleNode( "//mdsys:SdoResponse/mdsys:SdoResponseBody", SdoRequestResolver.resolver );
      // importNode makes a deep copy owned by the response document, because DOM refuses to append
      // a node that belongs to another document. getFirstChild is the stored SdoRequest element as
      // long as nothing, such as a comment, precedes it.
      responseBody.appendChild( document.importNode( requestDocument.getFirstChild(), true ) );
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    // Return response

    return document;

  }

  /**
   * Executes "Approve Request"
   */
  private Element makeSpatialRequest_ApproveRequest( final Element element, ConnectionAuthenticator connectionAuthenticator, OracleConnection coreConnection, Hashtable parameters )
  {
    // Sets has_approved to 1 on the caller's participant row, matched ignoring case as in the
    // participant check. A repeated approval simply writes 1 again.
    logger.finest( "SdoRequestHandler.makeSpatialRequest_ApproveRequest Conference Request" );

    DOMParser parser = new DOMParser();
    XMLDocument document = null;

    // Get conference id

    String conferenceId = null;
    String userId = (String)parameters.get( "USER_NAME" );

    try
    {
      Node node = ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id", SdoRequestResolver.resolver );
      if( node != null )
      { conferenceId = node.getNodeValue(); }
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Check that the caller is a participant
    //
    verifyThatCallerIsParticipant( (String)parameters.get( "USER_NAME" ), conferenceId, coreConnection );

    //
    // Mark the caller as having approved
    //

    try {
      // Write the SQL to update the row in the database
      String stmt_text = "update mdsys.sdo_ws_conference_participants set has_approved = 1 where conference_id = ? and upper(participant) = upper(?)";
      // Because the participant check passed, at least one row matches. The update count is not
      // examined.
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( stmt_text );
      stmt.setString( 1, conferenceId );
      stmt.setString( 2, userId );
      stmt.execute(); stmt.close();
      WFSUtil.clearPreparedCallableStatementsfromWLS( coreConnection, stmt_text, true );
    } catch( Exception exception ) { throw new RuntimeException( exception ); }

    //
    // Formulate the response
    //

    try
    {
      StringBuilder responseString = new StringBuilder();
      responseString.append( "<mdsys:SdoResponse\n" );
      responseString.append( "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n" );
      responseString.append( "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" );
      responseString.append( "  <mdsys:SdoResponseHeader\n" );
      responseString.append( "    conference_action=\"Approve Request\"\n" );
      responseString.append( "    conference_id=\"" ); responseString.append( conferenceId ); responseString.append( "\"/>\n" );
      responseString.append( "  <mdsys:SdoResponseBody/>\n" );
      responseString.append( "</mdsys:SdoResponse>\n" );
      parser.parse( new ByteArrayInputStream( responseString.toString().getBytes() ) );
      document = parser.getDocument();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    // Return response

    return document;

  }

  /**
   * Executes "Execute Request"
   */
  private Element makeSpatialRequest_ExecuteRequest( final Element element, ConnectionAuthenticator connectionAuthenticator, OracleConnection coreConnection, Hashtable parameters )
  {
    // Runs a published request once all its participants have approved. It checks the caller,
    // loads the stored request, refuses while any flag is still 0, and calls SdoWsMultiplexer with
    // every approved participant as the users. It then stores the result and returns an empty
    // acknowledgement. The result itself is read later with Inspect Result.
    logger.finest( "SdoRequestHandler.makeSpatialRequest_ExecuteRequest Conference Request" );

    DOMParser parser = new DOMParser();
    XMLDocument document = null;

    // Get conference id

    String conferenceId = null;

    try
    {
      Node node = ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id", SdoRequestResolver.resolver );
      if( node != null )
      { conferenceId = node.getNodeValue(); }
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Check that the caller is a participant
    //
    verifyThatCallerIsParticipant( (String)parameters.get( "USER_NAME" ), conferenceId, coreConnection );

    //
    // Fetch original request from database
    //

    XMLDocument requestDocument = null;

    try
    {
      // This lookup follows the same one-row rule as in Inspect Request, with the same "not found"
      // and "ambiguous" failures.
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( "select c.request.getclobval() from mdsys.sdo_ws_conference c where c.conference_id = ?" );
      stmt.setString( 1, conferenceId );
      OracleResultSet rset = (OracleResultSet)stmt.executeQuery();

      Clob clob;

      if( rset.next() )
      { clob = rset.getClob( 1 ); }
      else
      { throw new RuntimeException( "Request " + conferenceId + " not found." ); }

      if( rset.next() )
      { throw new RuntimeException( "Request " + conferenceId + " ambiguous." ); }

      rset.close();
      stmt.close();

      InputStream inputStream = clob.getAsciiStream();

      parser.parse( inputStream );
      inputStream.close();
      requestDocument = parser.getDocument();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Check that all participants have approved
    //

    try {
      // Counts the rows still at 0. For example, with participants u2 and u3 and only u2 approved,
      // the count is 1, so the call fails and nothing runs or is stored.
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( "select count(*) from mdsys.sdo_ws_conference_participants p where p.conference_id = ? and p.has_approved = 0" );
      stmt.setString( 1, conferenceId );
      OracleResultSet rset = (OracleResultSet)stmt.executeQuery();
      if( !rset.next() ) { throw new RuntimeException(); }
      if( rset.getInt( 1 ) > 0 ) { rset.close(); stmt.close(); throw new RuntimeException( "Some participants have not yet approved." ); }
      rset.close();
      stmt.close();
    } catch( Exception exception ) { throw new RuntimeException( exception ); }

    //
    // Fetch participant list (the ones that approved)
    //

    Vector users = new Vector();

    try {
      // No order by is given, so names arrive in whatever order the database returns them, with
      // the case they were stored in at publish time.
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( "select p.participant from mdsys.sdo_ws_conference_participants p where p.conference_id = ? and p.has_approved = 1" );
      stmt.setString( 1, conferenceId );
      OracleResultSet rset = (OracleResultSet)stmt.executeQuery();
      while( rset.next() )
      { users.add( rset.getString( 1 ) ); }
      rset.close();
      stmt.close();
    } catch( Exception exception ) { throw new RuntimeException( exception ); }

    // Copies the Vector into the String[] that invokeHandler takes, one entry per row whose
    // has_approved is 1.
    String[] userIds = new String[users.size()];
    for( int i = 0 ; i < userIds.length ; i++ )
    { userIds[i] = (String)users.get( i ); }

    //
    // Execute request
    //

    System.out.println( "Execute request, with multiple users " + users );

    Element requestBody = null;
    XMLNode resultNode = null;

    try
    {
      // The handler input is the first element child of the stored SdoRequestBody. Unlike the
      // plain path, no workspace ids are passed here.
      requestBody = (Element)requestDocument.selectSingleNode( "//mdsys:SdoRequest/mdsys:SdoRequestBody/*", SdoRequestResolver.resolver );
      resultNode = (XMLNode)SdoWsMultiplexer.invokeHandler( requestBody, 1, userIds, null, parameters );
    }
    catch( Exception exception )
    {
      exception.printStackTrace();
      throw new RuntimeException( exception );
    }

    //
    // Store result in database
    //

    try
    {
      // Write the SQL to add the row to the database
      String stmt_text = "insert into mdsys.sdo_ws_conference_results (conference_id, result) values (?, xmltype(?))";
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( stmt_text );

      // Prepare clob for inserting into the row
      Clob clob = coreConnection.createClob();
      OutputStream clob_os = clob.setAsciiStream( 1 );
      // The cast to XMLNode above is what makes print available. The result is serialized into a
      // CLOB and parsed by the database through xmltype, the same way the request is at publish
      // time.
      resultNode.print( clob_os ); clob_os.flush(); clob_os.close();

      // Write to database
      stmt.setString( 1, conferenceId );
      stmt.setClob( 2, clob );
      stmt.execute(); stmt.close();

      WFSUtil.clearPreparedCallableStatementsfromWLS( coreConnection, stmt_text, true );
    } catch( Exception exception ) { throw new RuntimeException( exception ); }

    //
    // Formulate the response
    //

    try
    {
      StringBuilder responseString = new StringBuilder();
      responseString.append( "<mdsys:SdoResponse\n" );
      responseString.append( "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n" );
      responseString.append( "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" );
      responseString.append( "  <mdsys:SdoResponseHeader\n" );
      responseString.append( "    conference_action=\"Execute Request\"\n" );
      responseString.append( "    conference_id=\"" ); responseString.append( conferenceId ); responseString.append( "\"/>\n" );
      responseString.append( "  <mdsys:SdoResponseBody/>\n" );
      responseString.append( "</mdsys:SdoResponse>\n" );

      parser.parse( new ByteArrayInputStream( responseString.toString().getBytes() ) );
      document = parser.getDocument();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    // Return response

    return document;

  }

  /**
   * Executes "Inspect Result"
   */
  private Element makeSpatialRequest_InspectResult( final Element element, ConnectionAuthenticator connectionAuthenticator, OracleConnection coreConnection, Hashtable parameters )
  {
    // Returns the stored result of a conference to any participant. Before Execute Request has
    // stored one, the lookup finds no row and the call fails with "not found".
    logger.finest( "SdoRequestHandler.makeSpatialRequest_InspectResult Conference Request" );

    DOMParser parser = new DOMParser();
    XMLDocument document = null;

    // Get conference id

    String conferenceId = null;

    try
    {
      Node node = ((XMLNode)element).selectSingleNode( "self::mdsys:SdoRequest/mdsys:SdoRequestHeader/@conference_id", SdoRequestResolver.resolver );
      if( node != null )
      { conferenceId = node.getNodeValue(); }
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Check that the caller is a participant
    //
    verifyThatCallerIsParticipant( (String)parameters.get( "USER_NAME" ), conferenceId, coreConnection );

    //
    // Fetch stored result from database
    //

    XMLDocument resultDocument = null;

    try
    {
      // Unlike the other lookups, each failure branch here closes the result set and the statement
      // before throwing.
      OraclePreparedStatement stmt = (OraclePreparedStatement)coreConnection.prepareStatement( "select c.result.getclobval() from mdsys.sdo_ws_conference_results c where conference_id = ?" );
      stmt.setString( 1, conferenceId );
      OracleResultSet rset = (OracleResultSet)stmt.executeQuery();

      Clob clob;

      if( rset.next() )
      { clob = rset.getClob( 1 ); }
      else
      { rset.close(); stmt.close(); throw new RuntimeException( "Request " + conferenceId + " not found." ); }

      if( rset.next() )
      { rset.close(); stmt.close(); throw new RuntimeException( "Request " + conferenceId + " ambiguous." ); }

      rset.close();
      stmt.close();

      InputStream inputStream = clob.getAsciiStream();

      parser.parse( inputStream );
      inputStream.close();
      resultDocument = parser.getDocument();
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    //
    // Formulate the response
    //

    try
    {
      StringBuilder responseString = new StringBuilder();
      responseString.append( "<mdsys:SdoResponse\n" );
      responseString.append( "  xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"\n" );
      responseString.append( "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n" );
      responseString.append( "  <mdsys:SdoResponseHeader\n" );
      responseString.append( "    conference_action=\"Inspect Result\"\n" );
      responseString.append( "    conference_id=\"" ); responseString.append( conferenceId ); responseString.append( "\"/>\n" );
      responseString.append( "  <mdsys:SdoResponseBody/>\n" );
      responseString.append( "</mdsys:SdoResponse>\n" );
      parser.parse( new ByteArrayInputStream( responseString.toString().getBytes() ) );
      document = parser.getDocument();

      // Insert result as body

      Node responseBody = document.selectSingleNode( "//mdsys:SdoResponse/mdsys:SdoResponseBody", SdoRequestResolver.resolver );
      // The stored result's first child, normally its SdoResponse root, is deep-copied into the
      // body just as in Inspect Request.
      responseBody.appendChild( document.importNode( resultDocument.getFirstChild(), true ) );
    }
    catch( Exception exception )
    { throw new RuntimeException( exception ); }

    // Return response

    return document;

  }

}
