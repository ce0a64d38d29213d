package oracle.spatial.ws.handler;

/**
 * Whom a request runs for: the user ids and workspace ids that the multiplexer was given.
 */
public class ConnectionAuthenticator
{
  private String[] userIds;
  private String workspaceIds;

  public ConnectionAuthenticator( String[] userIds, String workspaceIds )
  {
    this.userIds = userIds;
    this.workspaceIds = workspaceIds;
  }
}
