package oracle.spatial.util;

import java.util.logging.Handler;
import java.util.logging.Level;

/**
 * Logger of the spatial web services, over java.util.logging. The global level
 * is the level of every logger under "oracle.spatial".
 */
public class Logger
{
  private static java.util.logging.Logger global = java.util.logging.Logger.getLogger( "oracle.spatial" );

  private java.util.logging.Logger logger;

  private Logger( java.util.logging.Logger logger ) { this.logger = logger; }

  public static Logger getLogger( String name ) { return new Logger( java.util.logging.Logger.getLogger( name ) ); }

  public void info( String message ) { log( Level.INFO, message ); }
  public void error( String message ) { log( Level.SEVERE, message ); }
  public void finest( String message ) { log( Level.FINEST, message ); }

  // Logged with this logger's name as its source
  private void log( Level level, String message ) { logger.logp( level, logger.getName(), null, message ); }

  public static Level getGlobalLevel() { return global.getLevel(); }

  public static void setGlobalLevel( Level level )
  {
    global.setLevel( level );
    // The root handlers (a console handler stops below INFO) let through what the loggers let through
    for( Handler handler : java.util.logging.Logger.getLogger( "" ).getHandlers() )
    { handler.setLevel( Level.ALL ); }
  }
}
