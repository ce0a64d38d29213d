/*
 * Runs the web app in an embedded Jetty server on the loopback address and drives it over HTTP as
 * users u1, u2 and u3. The server is started once for the class and shared by every test. Each
 * test posts SdoRequest documents to /xml with Basic credentials and checks the response text. The
 * conference flow is exercised as publish, inspect, approve, execute and inspect result, and
 * refusals arrive as status 500 with the error message in the body.
 */
package oracle.spatial.ws.svrproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app as the start runs it (web.xml, jetty-env.xml, the users file), over HTTP.
 */
public class SdoWsXmlServletTest
{
  private static final String MDSYS = "xmlns:mdsys=\"http://www.oracle.com/2006/mdsys\"";
  /**
   * The header and body that u1 publishes for u2 and u3; Inspect Request must return exactly this
   * text inside SdoResponseBody, so any change in how the server writes it out breaks that check.
   */
  private static final String PUBLISHED = "<mdsys:SdoRequestHeader conference_action=\"Publish Request\" conference_participants=\"u2 u3\"/>"
    + "<mdsys:SdoRequestBody><mdsys:SdoRequest><mdsys:SdoRequestHeader/><mdsys:SdoRequestBody/></mdsys:SdoRequest></mdsys:SdoRequestBody>";
  private static final String PUBLISH = "<mdsys:SdoRequest " + MDSYS + ">" + PUBLISHED + "</mdsys:SdoRequest>";
  // Its body publishes a request for u1 when it is executed
  private static final String PUBLISH_FOR_U1 = PUBLISH.replace( "<mdsys:SdoRequestHeader/>", "<mdsys:SdoRequestHeader conference_action=\"Publish Request\" conference_participants=\"u1\"/>" );

  private static Server server;
  private static URI uri;

  @BeforeClass
  public static void start() throws Exception
  {
    server = new Server();
    // No port is set, so the connector takes a free one when the server starts, which is why uri
    // is built from getLocalPort only after start.
    ServerConnector connector = new ServerConnector( server );
    connector.setHost( "127.0.0.1" );
    server.addConnector( connector );
    // send authenticates every user with a password made of the name followed by pass, so the
    // realm file's entries must follow that form.
    server.addBean( new HashLoginService( "SdoWs", "stubs/realm.properties" ) );
    WebAppContext context = new WebAppContext( "src/main/webapp", "/" );
    // These read jetty-env.xml and bind its JNDI entries, which the multiplexer looks up under
    // java:comp/env to get its data source.
    context.addConfiguration( new EnvConfiguration(), new PlusConfiguration() );
    server.setHandler( context );
    server.start();
    uri = URI.create( "http://127.0.0.1:" + connector.getLocalPort() + "/xml" );
  }

  @AfterClass
  public static void stop() throws Exception { server.stop(); }

  private static HttpResponse<String> send( String user, HttpRequest.Builder builder ) throws Exception
  {
    // For u2 this encodes u2:u2pass; the header goes out with the first request rather than after
    // a challenge.
    String credentials = Base64.getEncoder().encodeToString( ( user + ":" + user + "pass" ).getBytes( StandardCharsets.UTF_8 ) );
    return HttpClient.newHttpClient().send( builder.uri( uri ).header( "Authorization", "Basic " + credentials ).build(), HttpResponse.BodyHandlers.ofString() );
  }

  private static HttpResponse<String> post( String user, String body ) throws Exception
  {
    return send( user, HttpRequest.newBuilder().POST( HttpRequest.BodyPublishers.ofString( body ) ) );
  }

  private static HttpResponse<String> act( String user, String action, String conferenceId ) throws Exception
  {
    return post( user, "<mdsys:SdoRequest " + MDSYS + "><mdsys:SdoRequestHeader conference_action=\"" + action
      + "\" conference_id=\"" + conferenceId + "\"/><mdsys:SdoRequestBody/></mdsys:SdoRequest>" );
  }

  // u1 publishes the request for u2 and u3; gives its conference id
  private static String publish( String body ) throws Exception
  {
    HttpResponse<String> response = post( "u1", body );
    // The id is taken only when conference_id directly follows conference_action in the response
    // header, so attribute order in the output matters.
    Matcher matcher = Pattern.compile( "conference_action=\"Publish Request\"\\s+conference_id=\"(\\d+)\"" ).matcher( response.body() );
    assertTrue( response.body(), response.statusCode() == 200 && matcher.find() );
    return matcher.group( 1 );
  }

  private static void assertRefused( HttpResponse<String> response, String message )
  {
    // Every refusal is expected as status 500 carrying the handler's message in the body.
    assertEquals( 500, response.statusCode() );
    assertTrue( response.body(), response.body().contains( message ) );
  }

  @Test
  public void getIsNotSupported() throws Exception
  {
    HttpResponse<String> response = send( "u1", HttpRequest.newBuilder().GET() );
    assertEquals( "Get interface not supported", response.body().trim() );
  }

  @Test
  public void participantInspectsThePublishedRequest() throws Exception
  {
    String id = publish( PUBLISH );
    String body = act( "u2", "Inspect Request", id ).body();
    assertTrue( body, body.contains( "conference_action=\"Inspect Request\"" ) && body.contains( "conference_id=\"" + id + "\"" ) );
    assertTrue( body, body.contains( "<mdsys:SdoResponseBody><mdsys:SdoRequest>" + PUBLISHED + "</mdsys:SdoRequest></mdsys:SdoResponseBody>" ) );
    // Text beyond ASCII comes back as sent (the tests run with a Latin-1 default charset)
    String text = PUBLISH.replace( "<mdsys:SdoRequestBody/>", "<mdsys:SdoRequestBody>Zo\u00eb</mdsys:SdoRequestBody>" );
    assertTrue( act( "u2", "Inspect Request", publish( text ) ).body().contains( "Zo\u00eb" ) );
  }

  @Test
  public void requestApprovedByAllIsExecutedAndItsResultInspected() throws Exception
  {
    String id = publish( PUBLISH_FOR_U1 );
    assertTrue( act( "u2", "Approve Request", id ).body().contains( "conference_action=\"Approve Request\"" ) );
    assertTrue( act( "u3", "Approve Request", id ).body().contains( "conference_action=\"Approve Request\"" ) );
    assertTrue( act( "u3", "Execute Request", id ).body().contains( "conference_action=\"Execute Request\"" ) );
    // The nested request ran through the handler, as its own header says; its response is the stored result
    String body = act( "u2", "Inspect Result", id ).body();
    assertTrue( body, body.contains( "conference_action=\"Inspect Result\"" ) );
    // Executing the body published a new request, whose id appears in the stored response;
    // inspecting that id as u1 shows u1 as its participant.
    Matcher matcher = Pattern.compile( "<mdsys:SdoResponseBody><mdsys:SdoResponse>\\s*<mdsys:SdoResponseHeader conference_action=\"Publish Request\"\\s+conference_id=\"(\\d+)\"" ).matcher( body );
    assertTrue( body, matcher.find() );
    assertTrue( act( "u1", "Inspect Request", matcher.group( 1 ) ).body().contains( "conference_participants=\"u1\"" ) );
  }

  @Test
  public void urlEncodedRequestIsHandledLikeXml() throws Exception
  {
    // The whole document is sent form-encoded as the raw body, and the same conference comes out.
    String id = publish( URLEncoder.encode( PUBLISH, "UTF-8" ) );
    assertTrue( act( "u3", "Inspect Request", id ).body().contains( PUBLISHED ) );
  }

  @Test
  public void conferenceRefusesOutsidersAndActionsOutOfTurn() throws Exception
  {
    String id = publish( PUBLISH );
    // u1 published the request but is not among its participants u2 and u3, so it may not inspect
    // it.
    assertRefused( act( "u1", "Inspect Request", id ), "User u1 is not a conference participant." );
    // Nothing has been executed yet, so no result exists for this id.
    assertRefused( act( "u2", "Inspect Result", id ), "Request " + id + " not found." );
    act( "u2", "Approve Request", id );
    // Only u2 has approved; u3's approval is still missing.
    assertRefused( act( "u2", "Execute Request", id ), "Some participants have not yet approved." );
  }

  @Test
  public void requestsTheServletCannotTakeAreRefused() throws Exception
  {
    // For a root element outside the mdsys namespace, the multiplexer's no-handler message is
    // expected back.
    assertRefused( post( "u1", "<foo:Bar xmlns:foo=\"urn:foo\"/>" ), "No handler for request foo:Bar" );
    assertRefused( post( "u1", "<!DOCTYPE mdsys:SdoRequest>" + PUBLISH ), "DOCTYPE" );
  }
}
