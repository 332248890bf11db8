/*
 * Wraps one native inter-process connection, acting as either server or client, and relays
 * transport events from the private callback methods to an IccListener. createServer or connect
 * obtains a native handle. The connected, closing, error, send and receive callbacks then update
 * the shared state flags m_connected, m_sending, m_receiving and m_closed, which are guarded by
 * this, sendLock and receiveLock. send transmits at once only when the connection is neither
 * sending nor receiving; otherwise it queues a QueuedMessage, and the finished-send or
 * finished-receive callback posts a QueueProcessor to the main looper to drain sendQueue. Outgoing
 * attachments are streamed in chunks by a FileDataSenderThread, and incoming attachment names are
 * collected until the message finishes. close releases the handle only once.
 */
package com.solmetro.gt.ndkproxy.icc;

import android.os.Handler;

import com.solmetro.gd.appcontext.ApplicationContextHolder;
import com.solmetro.gd.buffer.BoundedByteBuffer;
import com.solmetro.gd.iccservice.ChunkBuffer;
import com.solmetro.gd.iccservice.ServiceClientListener;
import com.solmetro.gd.iccservice.ServiceListener;
import com.solmetro.gd.ndkproxy.icc.ServiceClientListenerAdapter;
import com.solmetro.gd.ndkproxy.icc.ServiceListenerAdapter;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.Date;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The role (client or server) comes from the constructor and decides which of createServer and
 * connect may succeed, which listener hooks run and which name identifies the connection.
 */
public final class IccConnection {      
   
   /**
    * Receives every event of this connection; the sender thread also uses it as the source of
    * outgoing file data.
    */
   private final IccListener listener;
   /**
    * Starts as the service name given to the constructor and is replaced by setConnectionInfo.
    */
   private String      clientName;
   
   /**
    *  Constructor
    */
   IccConnection ( String serviceName, IccListener listener, boolean client )
   {
      GTLog.logTagged( 16, "IccConnection::", "IccConnection ( " + 
                                      serviceName + " ) IN\n");
      // m_serverName stays null until setConnectionInfo runs, so a server should be named before
      // createServer is called.
      this.clientName = serviceName;
      this.listener = listener;
      this.m_client = client;
   }


   /**
    * Short role marker used only in log lines: "c" for client, "s" for server.
    */
   private String roleTag()
   {
      return (m_client ? "c" : "s");
   }


   /**
    *  Event from the ServerTransport - connection is being closed
    */
   private void onClosingCallback() {

      GTLog.logTagged( 16, "IccConnection::", "+ IccConnection(" + roleTag() + ").onClosingCallback\n" );
      
      // Connected is cleared before the listener is told, so isConnected already returns false
      // inside onClosed.
      synchronized( this ) {
         m_connected = false;
      }      

      // The listener is notified before close(), so isClosed is still false during onClosed.
      listener.onClosed( this );
      close();
      
      GTLog.logTagged( 16, "IccConnection::", "- IccConnection(" + roleTag() + ").onClosingCallback\n" );
      
   }

   /**
    *  Event from the ServerTransport - connection connected.
    */
   private boolean onConnectedCallback( byte[] customData ) {
      GTLog.logTagged( 16, "IccConnection::", "IccConnection(" + roleTag() + ").onConnectedCallback\n" );
      
      boolean ok = true;
      // The connect-time buffers saved by onReadyToConnectCallback are dropped once the link is
      // up.
      synchronized( this ) {
         data1 = data2 = null;
         m_connected = true;
      }      
      
      // The role picks the listener hook; its refusal undoes the connected flag, and false goes
      // back to the transport.
      if( m_client ) {
         ok = listener.onClientConnected( this, customData );
      } else {
         ok = listener.onServerConnected( this, customData );
      }

      if( !ok ) {
         synchronized( this  ) {
            m_connected = ok;
         }  
      }

      return ok;
   }

   /**
    * Event from the ServerTransport - there is an error
    */
   private void onErrorCallback( int errorCode, String message ) {
      GTLog.logTagged( 12, "IccConnection::","IccConnection(" + roleTag() + ").onErrorCallback code=" + 
               errorCode + " message=" + message + "\n" );
      // Only the first error on an open connection reaches the listener; close() runs first, so
      // isClosed is true during onError and later errors are ignored.
      if( !isClosed() ) {
         close();
         
         listener.onError( this, m_client,  message );
      }
      
   }

   /**
    *  Event from ServerTransport - Got the file and all data that came with it
    */
   private void onFinishedReceivingDataCallback( String data ) {
      GTLog.logTagged( 16, "IccConnection::","+ IccConnection(" + roleTag() + ").onFinishedReceivingDataCallback numAttachments=" +
                                      attachmentNames.size() + "\n" );
      
      // Copies the completed attachment names into a fresh array and empties the vector; for
      // example, two finished attachments give a two-element array that getReceivedAttachments
      // then returns.
      synchronized (receiveLock) {
         
         int numAttachments = attachmentNames.size();
         
         m_receivedAttachments = new String[numAttachments];
         
         for( int i=0; i< numAttachments; ++i ) {
            m_receivedAttachments[ i ] = attachmentNames.elementAt( i );
         }
         
         
         attachmentNames.clear();
         m_receiving = false;
      }

      // The listener is called after the names are published, so it can read them through
      // getReceivedAttachments.
      listener.onReceivedData( this, data );

      //process queue unless a send is still in progress.
      if( !m_sending ) {

         if( !sendQueue.isEmpty() )
 
         {
            GTLog.logTagged( 16, "IccConnection::","+ onFinishedReceivingDataCallback: process queue\n" );
            // move to the event thread.
            Handler h = new Handler
            (
               ApplicationContextHolder.getInstance().getContext().getMainLooper()
            );
            h.post( new QueueProcessor( this ) );
         }

      } else {
         GTLog.logTagged( 16, "IccConnection::","+ onFinishedReceivingDataCallback: sending so defer send\n" );         
      }
      GTLog.logTagged( 16, "IccConnection::","- IccConnection(" + roleTag() + ").onFinishedReceivingDataCallback\n" );

      
   }

   
   /**
    * Event from the ServerTransport - got all the data and file.
    */
   private void onFinishedSendingDataCallback() {
      
      GTLog.logTagged( 16, "IccConnection::","IccConnection(" + roleTag() + ").onFinishedSendingDataCallback\n" );
      
      // Runs under sendLock so it cannot overlap the immediate-send decision in send.
      synchronized (sendLock) {      
      
         if( serviceClient ) {
            GTLog.logTagged( 16, "IccConnection::","+ onFinishedSendingDataCallback: routing to service client listener\n" );
         } else {
            GTLog.logTagged( 16, "IccConnection::","+ onFinishedSendingDataCallback: routing to service listener\n" );            
         }

         // serviceClient reflects the most recent send call, and it selects which listener adapter
         // hears onMessageSent.
         if( serviceClient ) {
            ServiceClientListener clientListener = listener.serviceClientListener;
            // The listener's field must hold an adapter instance, or the cast throws
            // ClassCastException.
            if( clientListener != null ) {
               ((ServiceClientListenerAdapter) clientListener).onMessageSent( getCurrentName(), sendMessageKey, sentAttachments );
            }
         } else {
            ServiceListener serviceListener = listener.serviceListener;
            if( serviceListener != null ) {
               ((ServiceListenerAdapter) serviceListener).onMessageSent( getCurrentName(), sendMessageKey, sentAttachments );
            }
         }
         
         Handler h = null;
            
         GTLog.logTagged( 16, "IccConnection::","+ onFinishedSendingDataCallback: process queue on main thread\n" );
         
         // m_sending stays true while messages remain queued, and it is cleared only when this
         // callback finds the queue empty.
         if( !sendQueue.isEmpty() )

         {
            // If incoming data is being received, the queued send is not posted here.
            if( !isReceiving() ) {
               h = new Handler( //try and do the queue asap.

                  ApplicationContextHolder.getInstance().getContext().getMainLooper()

               );
   
               h.post( new QueueProcessor( this ) );
            } else {
               GTLog.logTagged( 12, "IccConnection::","+ onFinishedSendingDataCallback: receiving so defer send\n" );
            }
         } else {
            GTLog.logTagged( 16, "IccConnection::","+ onFinishedSendingDataCallback: request queue empty setting false\n" );
            GTLog.logTagged( 16, "IccConnection::","+ onFinishedSendingDataCallback: isreceiving: " + 
            isReceiving() + "\n" );
            m_sending = false;
         }
         
      } //end lock       
      
   }

   /**
    *  Event from the ServerTransport. Lets the listener fill the buffers that are
    *  sent when connecting.
    *        
    */
   private boolean onReadyToConnectCallback() {
      GTLog.logTagged( 16, "IccConnection::","IccConnection(" + roleTag() + ").onReadyToConnectCallback\n" );
      
      boolean l_ok = true;

      // Each buffer holds at most 1024 bytes; the listener fills both with data for the connection
      // handshake.
      BoundedByteBuffer buffer0 = new BoundedByteBuffer( 1024 );
      BoundedByteBuffer buffer1 = new BoundedByteBuffer( 1024 );

      l_ok = listener.onReadyToConnect( this, buffer0, buffer1, null, m_client );
      
      // The bytes are kept only when the listener accepts; data1 and data2 are guarded by this.
      if( l_ok ) {
         synchronized( this  ) {
            data1 = buffer0.toByteArray();
            data2 = buffer1.toByteArray();
         }          
      }

      return l_ok;
   }

   /**
    * Event from the ServerTransport - a file is ready to be sent.
    */
   private boolean onReadyToSendAttachmentDataCallback( String fileName ) {

      GTLog.logTagged( 16, "IccConnection::","IccConnection(" + roleTag() + ").onReadyToSendAttachmentDataCallback filename=<ELIDED>\n" );

      boolean ok = true;

      // The file is streamed on its own thread and true is returned at once; failures surface
      // later through listener.onError.
      FileDataSenderThread sender = new FileDataSenderThread( listener, fileName, this );
      sender.start();      
      
      return ok;

   }

   /**
    * Event from the ServerTransport - some data is ready to process.
    */
   private boolean onReceiveAttachmentDataCallback( int numBytes, 
                                                    String fileName, boolean done, 
                                                    String message) {
      
      GTLog.logTagged( 16, "IccConnection::","+ IccConnection(" + roleTag() + ").onReceiveAttachmentData\n" );
   
      GTLog.logTagged( 16, "IccConnection::","+ IccConnection(" + roleTag() + ").onReceiveAttachmentData send state " + 
                                 m_sending + "\n" );

      GTLog.logTagged( 16, "IccConnection::","+ IccConnection(" + roleTag() + ").onReceiveAttachmentData receive state is " + 
                                 m_receiving + "\n" );      
      
      // An empty messageType marks the first chunk of an attachment, so the JSON header is parsed
      // only once per attachment.
      if( messageType.length() == 0 ) {
         
         messageKey = null;
         
         try {
            JSONObject obj = new JSONObject( message );
            // An "id" becomes the message key, and the presence of "service-id" marks a request;
            // anything else is treated as a response.
            if( obj.has( "id" ) ) {
               messageKey = obj.optString( "id" );
            }

            if( obj.has( "service-id" ) ) {
               messageType = "request";
            } else {
               messageType = "response";
            }
            
         } catch (JSONException e) {
            GTLog.logTagged( 12, "IccConnection::", "Can't determine message type\n");
            // messageType stays empty on a parse failure, so the next chunk parses again.
            return false;
         }

         
      }
      
      boolean l_ok = true;
      boolean response = messageType.equals( "request" ) ? false : true;

      synchronized (receiveLock) {      
         // New attachment data invalidates the previous message's published names.
         if( m_receivedAttachments != null ) {
            m_receivedAttachments = null;
         }


         // On the final chunk the file name is recorded and messageType is reset, so the next
         // attachment reparses its header.
         if( done ) {
            attachmentNames.add( fileName );
            messageType = "";
         }

         m_attachmentIndex = numBytes;
      }
      
      // readBuffer is the fixed 32768-byte array; numBytes tells the listener how much of it is
      // valid.
      l_ok = listener.onReceiveAttachmentData( readBuffer,
                                      fileName,
                                      done,
                                      numBytes,
                                      response,
                                      messageKey );
      
      GTLog.logTagged( 16, "IccConnection::","-  IccConnection(" + roleTag() + ").onReceiveAttachmentData " + l_ok + "\n" );
      
      return l_ok;
   }


   /**
    * Event from the ServerTransport - about to receive a file.
    */
   private void onWillStartReceivingAttachmentDataCallback( String fileName, long fileSize, String info ) {

      GTLog.logTagged( 16, "IccConnection::","+  IccConnection(" + roleTag() + ").onWillReceiveAttachmentDataCallback\n" );

      boolean response;

      // A local key that shadows the messageKey field; this callback does not change the field.
      String messageKey = null;
      
      // As with the chunk header, "service-id" means a request, so response is false; a parse
      // failure returns without notifying the listener.
      try {
         JSONObject obj = new JSONObject( info );
         
         if( obj.has( "id" ) ) {
            messageKey = obj.optString( "id" );
         }
         
         if( obj.has( "service-id" ) ) {
            response = false;
         } else {
            response = true;
         }

      } catch (JSONException e) {
         GTLog.logTagged( 12, "IccConnection::", "Can't determine message type\n");
         return;
      }
      
      synchronized (receiveLock) {      
         // The listener runs under receiveLock, so it cannot overlap the receive bookkeeping in
         // the other receive callbacks.
         listener.onWillReceiveAttachmentData( this, fileName, fileSize, response, messageKey );
      }

      GTLog.logTagged( 16, "IccConnection::","-  IccConnection(" + roleTag() + ").onWillReceiveAttachmentDataCallback\n" );

   }


   /**
    * Event from the ServerTransport - about to receive attachments. Passes their count to the listener.
    */
   private void onWillStartReceivingAttachmentsCallback( int numAttachments, String info ) {

      GTLog.logTagged( 16, "IccConnection::","+  IccConnection(" + roleTag() + ").onWillReceiveAttachmentsCallback\n" );

      boolean response;
      
      String messageKey = null;

      try {
         // The header is parsed the same way as for a single attachment, and a bad header skips
         // the notification.
         JSONObject obj = new JSONObject( info );
         
         if( obj.has( "id" ) ) {
            messageKey = obj.optString( "id" );
         }
         
         if( obj.has( "service-id" ) ) {
            response = false;
         } else {
            response = true;
         }

      } catch (JSONException e) {
         GTLog.logTagged( 12, "IccConnection::", "Can't determine message type\n");
         return;
      }
      
      synchronized (receiveLock) {
         listener.onWillReceiveAttachments( this, numAttachments, response, messageKey  );
      }

      GTLog.logTagged( 16, "IccConnection::","-  IccConnection(" + roleTag() + ").onWillReceiveAttachmentsCallback\n" );

   }

   //set on close.
   private boolean m_closed;

   /**
    * Holds messages submitted while busy; QueueProcessor instances posted to the main looper drain
    * it. Its default capacity is unbounded, so put does not block.
    */
   LinkedBlockingQueue<QueuedMessage> sendQueue = new LinkedBlockingQueue<QueuedMessage>();
   
   /**
    * Set by send before _send, and cleared on a native failure or when a finished send finds the
    * queue empty.
    */
   private boolean m_sending = false;
   
   //set on connect.
   private boolean m_connected = false;
   
   //set on receive
   private boolean m_receiving = false;

   private String  m_extraInfo;

   /**
    * Names from the last finished message; set to null as soon as new attachment data arrives.
    */
   private String[] m_receivedAttachments;

   /**
    * Read buffer of 32768 bytes, matching the read size given to _createServer and _createClient.
    */
   private final byte[] readBuffer = new byte[32768];

   /**
    * Empty between attachments, and "request" or "response" while an attachment's chunks arrive.
    */
   private String messageType = "";
   
   /**
    * True when the last command given to send carried "service-id"; it routes onMessageSent and
    * the readFileData flag.
    */
   private boolean serviceClient = false;
   
   /**
    * The "id" of the attachment currently being received.
    */
   private String messageKey = null;

   /**
    * Key reported with onMessageSent and passed to readFileData when fetching outgoing chunks.
    */
   public String sendMessageKey;

   public byte[] extraData0;
   public byte[] extraData1;
   
   /**
    * Recorded only when an immediate _send succeeds; queued sends do not update it.
    */
   private String[] sentAttachments;

   /**
    * The attachment array is copied, so later changes by the caller do not alter a queued message;
    * null attachments leave the field null.
    */
   final class QueuedMessage {
      public String   message;
      public String[] attachmentNames;

      public QueuedMessage( String message, String[] attachments ) {
         this.message = message;

         if( attachments != null ) {
            this.attachmentNames = new String[ attachments.length ];

            System.arraycopy( attachments, 0, this.attachmentNames , 0, attachments.length );
         }

      }
   }

   

   /** Buffers filled by the listener in onReadyToConnectCallback */
   private byte[] data1;
   private byte[] data2;
   /**
    * Allocated by the first send with 32*256 = 8192 bytes, equal to the native write size. The
    * sender thread has the listener fill it and then passes it to _sendDataForFile.
    */
   private byte[] fileBuffer;

   private int    m_port;

   private boolean m_flag;

   /**
    * Names of the attachments completed so far for the message being received; guarded by
    * receiveLock.
    */
   private Vector<String> attachmentNames = new Vector<String>();
   /**
    * Byte count of the latest received chunk.
    */
   private int m_attachmentIndex;

   /**
    * Native handle, taken and reset to 0 by the close thread under this lock.
    */
   long handle;

   /**
    * Native transport entry points; both create calls use a 32768-byte read buffer and an
    * 8192-byte write buffer.
    */
   private native long _createServer( String serviceName, int readBufferSize, int writeBufferSize );
   private native long _createClient( int port, String serviceName, int readBufferSize, int writeBufferSize );
   private native void _close( long handle );
   private native int _getPort( long handle );
   final native boolean _send( long handle, String message,  String[] attachmentNames );
   private native boolean _sendDataForFile( long handle, String fileName, byte[] buffer,
               int bufferSize, int fileSize );   
   private native boolean _handleValid( long handle );

   private String m_serverName;
   private boolean m_client;
   /**
    * Time of the last attempt that canProceed allowed, in milliseconds; 0 lets the first attempt
    * through.
    */
   private long lastAttemptTime = 0;
   /**
    * Only one open/close pair per life of object.
    * After close, it stays that way.
    */
   synchronized boolean isClosed() 
   {
      return m_closed;
   }

   /**
    * Make sure _close is called.
    */
   public void finalize() throws Throwable
   {
      // close() does nothing after the first call, so finalizing an already closed connection only
      // runs the superclass finalizer.
      close();
      super.finalize();
   }

   /** Port set when the server is created.
    */
   public synchronized int getPort() 
   {
      return m_port;
   }

   synchronized boolean isConnected() {
      return m_connected;
   }
   
   /** @return  client for the connection */
   String getClientName() {
      return clientName;
   }
   
   boolean isFlagged() {
      return m_flag;
   }
   
   /** @return  serverName for the connection */
   String getServerName() {
      return m_serverName;
   }

   boolean isClient() {
      return m_client;
   }

   final private Object sendLock = new Object();
   final private Object receiveLock = new Object();
   
   synchronized boolean isReceiving() {
      return m_receiving;
   }
   
   /**
    * A client is identified by clientName and a server by m_serverName; the session lookup and
    * onMessageSent use this name.
    */
   String getCurrentName() {
      return m_client ? clientName : m_serverName;
   }

   /** The id of the session registered under this connection's name, or "" when there is none. */
   String getSessionId() {
      final SessionInfo session = SessionRegistry.getSessionManager().getSession( getCurrentName() );
      return null == session ? "" : session.getSessionId();
   }
   
   
   /**
    * Cuts the name just before the service-class marker and its preceding dot; for example,
    * "a.b.com.solmetro.gd.service.GDIccService" gives "a.b". Names without the marker are returned
    * unchanged.
    */
   String getServiceName() {
      String serviceName = m_client ? clientName : m_serverName;
      
      if( serviceName != null && serviceName.indexOf("com.solmetro.gd.service.GDIccService") != -1 ) {
         int end = serviceName.indexOf("com.solmetro.gd.service.GDIccService");
         serviceName = serviceName.substring( 0, end - 1 ); //drop last dot.
      }
      
      return serviceName;
   }

   /**
    * Only a server-role connection can create a server; success requires a valid native handle and
    * a positive port.
    */
   boolean createServer() {

      GTLog.logTagged( 16, "IccConnection::","+ IccConnection.createServer\n" );

      if( m_client ) {
         GTLog.logTagged( 12, "IccConnection::","- IccConnection.createServer - client can't be created as server\n" );
         return false;
      }
      
      long _handle = _createServer( m_serverName, 32768, 8192 );

      if( _handleValid( _handle ) ) {
         
         synchronized (this) {
            // The handle is stored before the port check, so it is set even when false is returned
            // and is released by close.
            handle = _handle;
            int port = _getPort( _handle );
            if( port <= 0 ) {
               GTLog.logTagged( 12, "IccConnection::","- IccConnection.createServer Invalid port: " + m_port + "\n" );
               return false;
            }
            m_port = port;
         }
         
         GTLog.logTagged( 16, "IccConnection::","- IccConnection.createServer port=" + 
               m_port + "\n" );
         
         return true;
      } else {
         GTLog.logTagged( 12, "IccConnection::","- IccConnection.createServer - SERVER CREATION FAILED " + 
         "error=" + _handle + "\n\n\n" );
         return false;
      }
   }
   
   String getExtraInfo() {
      return m_extraInfo;
   }
   
   /**
    * Gets the attachement names of the last message received.
    * @return names or  null.
    */
   
   synchronized String [] getReceivedAttachments() {
      return m_receivedAttachments;
   }
   
   
   void setFlag( boolean flag ) {
      m_flag = flag;
   }
   
   /**
    * Closes  the connection and it might not be possible to use it again
    * or you might not get any notifications
    */
   public void close() 
   {
      GTLog.logTagged( 16, "IccConnection::","+ IccConnection close\n" );

      // The flags are flipped under this lock first, so callbacks and send see the connection as
      // closed at once.
      if( !isClosed() ) {  

         synchronized( this ) {
            m_connected = false;
            m_receiving = false;
            m_closed = true;
         }      
            
         // _close runs on a new thread; taking the handle and zeroing it under the lock keeps it
         // from being passed to _close again.
         new Thread() 
         {
            public void run() 
            {
               long handle;
               
               synchronized( IccConnection.this ) {
                  handle = IccConnection.this.handle;
                  IccConnection.this.handle = 0;
               }
               _close( handle );
            }
         }.start();

      }

      GTLog.logTagged( 16, "IccConnection::","- IccConnection close\n" );

   }

   /**
    *  Starts connection. 
    */
   boolean connect( int port) {      
      
      // Only a client with a positive port may connect; m_connected is set later by
      // onConnectedCallback, not here.
      GTLog.logTagged( 16, "IccConnection::","+ IccConnection.connect port=" + port + "\n" );
      
      if( !m_client ) {
         GTLog.logTagged( 12, "IccConnection::","- IccConnection.connect - client can't be created as server\n" );
         return false;
      }
      
      if( port <= 0 ) {
         GTLog.logTagged( 12, "IccConnection::","- IccConnection.connect - can't connect as port not set\n" );
         return false;
      }

      long _handle = _createClient( port, clientName, 32768, 8192 );

      if( _handleValid( _handle ) ) {
         synchronized (this) {
            handle = _handle;

         }
         GTLog.logTagged( 16, "IccConnection::","- IccConnection.connect ok\n" );

         return true;
      } else {
         GTLog.logTagged( 12, "IccConnection::","- IccConnection.connect FAILED " + "error=" + _handle + "\n" );
         return false;
      }
   }

   /**
    * Returns 0 when the command was sent or queued, 500 for a null command or a closed or
    * unconnected link, and 503 when _send or the queue put fails.
    */
   int send( JSONObject command, String attachments[] )
   {  

      int error = 0;

      if( command==null )
      {
         GTLog.logTagged( 12, "IccConnection::","- send failed - command is null\n" );
         return 500;
      }

      // Recorded before the state checks, so even a rejected send changes which listener later
      // callbacks use.
      serviceClient = command.has( "service-id" );
      String buffer = command.toString();

      GTLog.logTagged( 16, "IccConnection::","+ send\n" );
      if( isClosed() )
      {
         GTLog.logTagged( 12, "IccConnection::","- send failed - connection/socket closed\n" );
         return 500;
      }

      if( !isConnected() ) {
         GTLog.logTagged( 12, "IccConnection::","- send failed - connection/socket not connected\n" );
         return 500;
      }

      if( fileBuffer == null ) {
         fileBuffer = new byte[ 32 * 256 ];
      }
      
      synchronized (sendLock) {
      // A message goes out immediately only when nothing is being sent or received; m_sending is
      // set first so concurrent sends queue behind it.
      if( !m_sending && !isReceiving() ) {
         GTLog.logTagged( 16, "IccConnection::","****** Clear - process immediately\n" );
         m_sending = true;
         
         boolean ok = _send( handle, buffer, attachments );

         if( ok ) {
            this.sentAttachments = attachments;
         }
         
         if( !ok )
         {
            // The sending flag is cleared on failure so the next send can go out directly.
            m_sending = false;
            error = 503;
         }
         
      } else {         
         if( m_sending ) {
            GTLog.logTagged( 16, "IccConnection::","***** Sending - put on queue\n" );
         } else {
            GTLog.logTagged( 16, "IccConnection::","***** Receiving - put on queue\n"  );
         }
         
         QueuedMessage info = new QueuedMessage( buffer, attachments );

         try
         {
            sendQueue.put( info );
         }  catch( Exception e) 
         {
            GTLog.logTagged( 12, "IccConnection::", "Exception on put: " + e.getMessage() + "\n" );
            error = 503;
         }
      }
      } //end lock
      return error;
   }


   /**
    * Streams one outgoing file by repeatedly asking the listener for a chunk and handing it to the
    * native side, until the reported file size has been sent.
    */
   private final class FileDataSenderThread extends Thread {
      
      private IccListener listener;
      private String fileName;
      private IccConnection client;

      public FileDataSenderThread( IccListener listener, String fileName, IccConnection client ) {
         this.listener = listener;
         this.fileName = fileName;
         this.client = client;
      }

      public void run() {
         boolean ok = true;

         // Chunks hold up to 8192 bytes; the ack buffer's length carries the file size reported by
         // the listener.
         ChunkBuffer chunk = new ChunkBuffer( 32 * 256 );
         ChunkBuffer ack = new ChunkBuffer( 0 );
         
         GTLog.logTagged( 16, "IccConnection::","+ FileDataSenderThread: entering loop for <ELIDED>\n" );

         // Only the first readFileData call gets start set to true.
         boolean start = true;
         int oldFileSize = 0;
         int byteCtr = 0;
         
         do {
            
            GTLog.logTagged( 16, "IccConnection::","+ FileDataSenderThread: fetching data\n" );

            if( serviceClient ) {
               GTLog.logTagged( 16, "IccConnection::","+ FileDataSenderThread: routing to service client listener\n" );
               ok = listener.readFileData( fileBuffer, chunk, fileName, ack, true, start, sendMessageKey ); 
            } else {
               GTLog.logTagged( 16, "IccConnection::","+ FileDataSenderThread: routing to service listener\n" );
               ok = listener.readFileData( fileBuffer, chunk, fileName, ack, false, start, sendMessageKey );
            }

            int byteWritten = chunk.getLength();

            GTLog.logTagged( 16, "IccConnection::","+ FileDataSenderThread: data size: " + byteWritten + " bytes \n" );

            int fileSize = ack.getLength();
            
            // The first reported size becomes the expected size, and any later different size
            // aborts the transfer. For example, with size 20000 and chunks of 8192, 8192 and 3616,
            // byteCtr reaches 8192, 16384 and then 20000, and the loop ends. A size of 0 ends it
            // after one pass.
            if( oldFileSize == 0  ) {
               oldFileSize = fileSize;
            }
            
            if( oldFileSize != fileSize ) {
               GTLog.logTagged( 12, "IccConnection::","+ FileDataSenderThread: file size has changed! was: " + 
                         oldFileSize + "now:" + fileSize + "\n"  );            
               
               ok = false;
            } else if( fileSize < 0  ) {
               GTLog.logTagged( 12, "IccConnection::","+ FileDataSenderThread: error file size can not be negative\n" );               
               ok = false;
            } else if( byteWritten > fileSize ) {
               GTLog.logTagged( 12, "IccConnection::","+ FileDataSenderThread: file size inconsistency error 0. " +
                         "byteWritten=" + byteWritten + " fileSize=" + fileSize + "\n"  );            
               
               ok = false;
            }

            if( ok ) {

               GTLog.logTagged( 16, "IccConnection::","+ FileDataSenderThread: sending data for <ELIDED>\n" );

               if( !isClosed() ) {
                  // Waits in 100 ms steps while data is arriving, so outgoing chunks never
                  // interleave with an incoming message.
                  while( isReceiving() ) {
                     GTLog.logTagged( 16, "IccConnection::","+ FileDataSenderThread: receiving so wait 100ms\n" );
                     
                     try {
                        Thread.sleep( 100 );  
                     } catch( Exception e  ) {
                        
                     }
                     
                     
                  }
                  
                  
                  ok = _sendDataForFile( handle, fileName, fileBuffer, byteWritten, fileSize );   

                  byteCtr += byteWritten;
                  
               } else {
                  GTLog.logTagged( 16, "IccConnection::","- FileDataSenderThread: connection closed\n" );
                  ok = false;
               }

            } else {
               GTLog.logTagged( 12, "IccConnection::","- FileDataSenderThread: FAILED TO SEND \n");
            }
            
            start = false;
            
         } while( ( byteCtr < oldFileSize ) && ok && !isClosed() );

         // On failure the outer listener hears onError once, only if the connection is still open,
         // and then the connection is closed.
         if( !ok ) {
            GTLog.logTagged( 12, "IccConnection::","+ FileDataSenderThread: error sending data\n" );
            if( !isClosed() ) {
               IccConnection.this.listener.onError( client, client.m_client, "error sending data" );
            }
            close();
         }

         GTLog.logTagged( 16, "IccConnection::","- FileDataSenderThread: finished\n" );
      }
   }

   void setClient( boolean value ) {
      m_client = value;
   }
   
   /**
    * Sets both names and the extra info together; getCurrentName and getServiceName read the name
    * matching the role.
    */
   void setConnectionInfo( String name,  String serverName, String extraInfo) {
      this.clientName = name;
      this.m_serverName = serverName;
      m_extraInfo = extraInfo;
   }
   
   /**
    * Allows at most one attempt per 5000 ms, and a refused call does not move the timestamp. For
    * example, calls at 0, 3000 and 5000 ms after the last allowed attempt return false, false and
    * true.
    */
   boolean canProceed() {
      boolean ok = false;
      Date date = new Date();

      long current = date.getTime();
      if( ( current-lastAttemptTime) < 5000 ) {
         ok = false;
      } else {
         lastAttemptTime = current;
         ok = true;
      }
     
      return ok;
   }

}
