package com.cylebex.http;

import com.cylebex.Commander;
import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.brabelio.core.ErrorCode;
import com.brabelio.core.LicenseEncryptor;
import com.brabelio.core.LicenseException;
import com.brabelio.core.LicenseKey;
import com.synovel.cache.CosJsonWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Serves one HTTP request per accepted socket: it reads the request line, routes by path, and
 * always closes the socket before leaving run(). State is 2 while the handler is busy and 1
 * afterwards.
 */
public final class ClientHandler extends HttpServer implements Runnable {
	private String requestId;

	protected String clientName; 

	private String clientAddress = ""; 
	
	private String rawRequest; 

	private String requestTarget; 
	
	private String requestPath; 
	
	private String queryString; 

	private LinkedHashMap parameters; 

	private LinkedHashMap headers; 
	
    private InputStream input;
    
    private PrintStream output;
    
    private Socket socket; 
    
    /**
     * The worker thread sets this in sendBytes and the handler thread polls it in runWithTimeout,
     * so it must stay volatile. Once it is true, sendBytes writes nothing more, so only the first
     * body goes out.
     */
    private volatile boolean responseSent=false;
    
    private ArrayList pathSegments; 
    
    private HttpStatus responseStatus=HttpStatus.HTTP_OK; 
    
    private String contentType = "text/html; charset=UTF-8";
    
    private int contentLength = 0; 
    
    private int sendBufferSize = 65535; 
    
    /**
     * Holds the request line and any headers from the same reads. sendFile later reuses it as a
     * copy buffer.
     */
    private byte[] buffer = new byte[65536];
    
    /**
     * Shared by all handlers. sendFile adds the ".ico" entry each time it runs.
     */
    private static Hashtable mimeTypes = new Hashtable(); 
    
	ClientHandler(String clientName, Configuration config, Socket socket, String requestId) { 
		this.clientName = clientName; 
		this.requestId = requestId; 
		this.socket = socket; 
		this.config = config; 
		this.sendBufferSize = config.httpSendBufferSize; 
		// mark the handler as running
		this.setState(2); 
	}
	
	private void logInfo(String msg) {
		HttpServer.logInfo("["+clientName+"] "+msg, requestId);
	}
	
	private void logWarning(String msg) {
		HttpServer.logDebug("["+clientName+"] "+msg, requestId);
	}
	
	private void logException(String msg, Exception e) {
		HttpServer.logError("["+clientName+"] "+msg, e, requestId);
	}
	
	/** {@inheritDoc}
	 * @see java.lang.Runnable#run()
	 *
	 */
	@Override
	public final synchronized void run() { 
		// mark the handler as running
		this.setState(2); 
				
    	try {
    		this.logInfo("handling client request");

	        input = new BufferedInputStream(socket.getInputStream());
	        output = new PrintStream(socket.getOutputStream());
	        responseSent = false; 	        
	        socket.setSoTimeout(socketTimeout);
	        socket.setTcpNoDelay(true);
			
	    	//Zero the buffer before using it
			for(int j=0; j<buffer.length; j++) {
				this.buffer[j] = 0;
			}
			
			// read request and response data from the socket
			try {
				// wait for request, break down into main request parts
				readRequestLine();
				// parse path segments used by REST calls
				parsePathSegments();
				// process the commander client request
				if("/convert2swf".equalsIgnoreCase(requestPath) ||
				   "attributes".equalsIgnoreCase(requestPath)) {
					runWithTimeout(); 					
				} else  	
				// return runtime information
				if("/runtime_info".equalsIgnoreCase(requestPath)) {
					sendRuntimeInfo();
				} else  	
				// return icon file
				if("/favicon.ico".equalsIgnoreCase(requestPath)) {
					sendFile(requestPath);
				} else 
				// output status page
				if("/".equalsIgnoreCase(requestPath) ||
				   "/index.htm".equalsIgnoreCase(requestPath) ||
				   "/index.html".equalsIgnoreCase(requestPath))
				{					
					sendStatusPage();
				} else 	
				// return product license info
				if("/License/ClientViewer".equals(requestPath)) 
				{
					sendLicenseInfo();
				} else {
					// requestTarget stays null when the stream ended or the method was rejected
					// before parsing.
					if(requestTarget != null) {
						sendNotFound(requestTarget);
					} else {	
						this.logInfo("request contains no data"); 
					}
				}
			} catch(Exception ex) {
				this.logException("an unhandled exception while handling client request", ex);
			} finally {
				//End of current HTTP session, close the socket
		        FileStringUtils.closeSocket(socket);
		    }    
	        
    	} catch(Exception ex) {
    		this.logException("unhandled exception", ex); 
    	}
    	
		// leave the running state
		this.setState(1); 
	}
	
	/**
	 * Reads until the first CR or LF, or until the buffer is full. Header lines are parsed only if
	 * they arrived in those same reads. End of stream closes the socket and leaves requestTarget
	 * null.
	 */
	private void readRequestLine() throws IOException {
    	int bytesRead = 0; 
    	int read;
    	int idx;

    	//Read until the end of the request line or until the buffer is full
    	readLoop:
    	while(bytesRead < buffer.length) {
    		read = input.read(buffer, bytesRead, buffer.length - bytesRead);
    		if(read == -1) {
    			FileStringUtils.closeSocket(socket);
    			return;
    		}
    		idx = bytesRead;
    		bytesRead += read;
    		for(; idx < bytesRead; idx++) {
    			//If new line then stop reading
    			if(buffer[idx] == '\n' || buffer[idx] == '\r') {
    				break readLoop;
    			}
    		}
    	}
    		
    	clientAddress = this.socket.getInetAddress().getHostAddress();
    	rawRequest = new String(buffer); 

    	logInfo("request from "+clientAddress+"\n"+rawRequest); 

		//Peek the first bytes for the GET / POST request method
		if(buffer[0] == 'G' && buffer[1] == 'E' && buffer[2] == 'T' && buffer[3] == ' ') {
			if(config.httpUsePostNotGet) {
				sendBadMethod();
				return;
			}
			parseRequestHeaders(bytesRead);
			return;
		}
		if(buffer[0] == 'P' && buffer[1] == 'O' && buffer[2] == 'S' && buffer[3] == 'T' && buffer[4] == ' ') {
			if(!config.httpUsePostNotGet) {
				sendBadMethod();
				return;
			}
			parseRequestHeaders(bytesRead);
			return;
		}
		
		// bad method
		sendBadMethod();
	}
	
	/**
	 * Splits requestPath on '/' and drops empty segments. With more than one segment, the last one
	 * becomes requestPath. For example, "/a/b/pagecount" gives segments [a, b, pagecount],
	 * requestPath "attributes", attributes=1, pagecount=1 and restroot=a. A single segment keeps
	 * its leading slash, so "/convert2swf" still matches in run(). A non-null path means
	 * parseRequestHeaders has already created parameters.
	 */
	private void parsePathSegments() {
		String token; 

		// initialize collection
		this.pathSegments = new ArrayList(); 
		
		// exit if the given path is empty
		if(requestPath == null||
		   requestPath.length() == 0||
		   requestPath.indexOf('/') == -1) {
			return; 
		}
		
		// return if the path is the licensing path
		if("/License/ClientViewer".equals(requestPath)) {
			// return since the path is licencing
			return;
		}
		
		StringTokenizer st = new StringTokenizer(this.requestPath, "/"); 
		
		while(st.hasMoreTokens()) {
			token = FileStringUtils.nullToEmpty(st.nextToken()).trim(); 
			if(token.length()>0) {
				this.pathSegments.add(token); 
			}
		}
		
		if(pathSegments.size()>1) {
			requestPath = (String)pathSegments.get(pathSegments.size()-1); 
		}
		
		// check if there is an attribute requet with no parameters
		if("attributes".equalsIgnoreCase(requestPath)) {
			// These keyword checks ignore case. "gettextjson" is matched case-sensitively and does
			// not set attributes=1.
			parameters.put("attributes", "1"); 
		}
		
		// check if there is a page count request only
		if("pagecount".equalsIgnoreCase(requestPath)) {
			requestPath = "attributes"; 
			parameters.put("attributes", "1"); 
			parameters.put("pagecount", "1"); 
		}

		// check if there is a document content type request only
		if("documentcontenttype".equalsIgnoreCase(requestPath)) {
			requestPath = "attributes"; 
			parameters.put("attributes", "1");
			parameters.put("documentcontenttype", "1");
		}
		
		// check if there is a both document content type and page count 
		if(("documentcontenttype_pagecount".equalsIgnoreCase(requestPath)) ||
		   ("pagecount_documentcontenttype".equalsIgnoreCase(requestPath))) {
			requestPath = "attributes"; 
			parameters.put("attributes", "1");
			parameters.put("documentcontenttype", "1");
			parameters.put("pagecount", "1");
		}
		
		// check if there is a document text annotations request only
		if("gettextjson".equals(requestPath)) {
			requestPath = "attributes"; 
			parameters.put("gettextjson", "1"); 
		}
	
		// store the first segement for REST functions
		if(this.pathSegments.size()>0) {
			// Overwrites any restroot given in the query string.
			parameters.put("restroot", this.pathSegments.get(0));
		}
	}
	
	/**
	 * Starts a RequestThread for this handler and waits up to workerTimeout ms in 100 ms steps.
	 * For example, 30000 ms allows 300 steps. The loop counts steps, not elapsed time. If the
	 * worker ends without sending, join returns at once, the loop runs out quickly and the timeout
	 * body is sent.
	 */
	private void runWithTimeout() { 
		// create a thread for running the convert2swf code
		Thread thread = new RequestThread(this); 

		try {
			// start the thread
			thread.start();
			
			// join with the thread on a loop until it returns or errors out, or until the timeout occurs
			final long pollInterval = 100; 
			for(int i=0; i<workerTimeout;i+=pollInterval) {
				// check if a response has been send yet
				if(responseSent) {
					break; 
				}
	
				// sleep for the poll interval
				thread.join(pollInterval); 
			}
			
			// check if a response has not yet been sent
			if(!responseSent) {
				// send the timeout response, with a status line unless enterprise headers went out already
				if(FileStringUtils.nullToEmpty((String)parameters.get("enterprise")).length() == 0) {
					setResponseStatus(HttpStatus.HTTP_UNAVAILABLE);
				}
				// Integer division truncates: 2500 ms is reported as "2 secs".
				final String response = "ERROR: response timeout has occured ("+workerTimeout/1000+" secs)"; 
				sendBytes(response.getBytes("UTF-8")); 
			}
			
		} catch(InterruptedException ex) { 
			// ignore the exception
		} catch(UnsupportedEncodingException ex) { 
			// this is an internal error that should never happen
		}
		
	}
	
	/**
	 * Get product license info
	 */
	private void sendLicenseInfo(){ 
		String version = (String) parameters.get("v");
		String ivParam = (String) parameters.get("iv");
		String product = (String) parameters.get("p");
		boolean debug = FileStringUtils.parseBoolean( (String) parameters.get("debug")); 

		// default response is unlicensed
		responseStatus = HttpStatus.HTTP_PRODUCT_UNLICENSED; 

    	// try to create a return the license
		String clientFeature = null;
    	try { 
    		// verify the license
    		LicenseKey licenseKey;
    		Configuration config = Configuration.getInstance();
			licenseKey = LicenseKey.getOrCreate(config.solutionName, config.licenseKey);
    		if(licenseKey == null) {
        		LicenseException.fail(ErrorCode.fromCode(ErrorCode.NOT_LICENSED.getCode()));
    		} else {
	    		if(licenseKey.isExpired()) {
	    			logWarning("Product license is expired");
	        		responseStatus = HttpStatus.HTTP_LICENSE_EXPIRED; 
	        		LicenseException.fail(ErrorCode.fromCode(ErrorCode.NOT_LICENSED.getCode())); 
	    		} 
    		}
			
    		clientFeature = LicenseEncryptor.createLicense(version, ivParam, product);
    		if(Configuration.getInstance().debug || debug) { 
    			logInfo("\n\nINFO: getLicensedFeatures: version=" +version+ " ivParam=" + " product=" + product + " clientFeature=" + clientFeature);
			}
    		responseStatus = HttpStatus.HTTP_OK; 
    	} catch( Exception e){
    		logWarning("\n\nERROR: License Info exception: " +e.toString()+" version=" +version+ " ivParam=" +ivParam + "  product=" +product+"\n");
    		clientFeature = null;
    	}

    	if(clientFeature == null) {
    		logWarning("Unable to determine client feature. Sending response: "+responseStatus);
    		// Writes the headers first; the status reason is then sent as the body.
    		this.setResponseStatus(responseStatus);
    		output.print(responseStatus.getReason()); 
    		output.flush();
    	}
    	else {
	    	//Send the response
	    	contentLength = clientFeature.length(); 
	    	sendHeaders((File)null); 
	    	output.print(clientFeature); 
       		output.flush();
    	}
	}
	
	/**
	 * process the convert2swf request
	 */
	public final void processCommanderRequest() { 
		boolean enterprise = false; 
		Commander commander; 
		String[] pArray; 
		
		// hold a collection of parameters to be passed to the commander process
		LinkedHashMap pMap = new LinkedHashMap(); 
		
		// copy source parameters to the collection
		String solution = FileStringUtils.nullToEmpty((String)parameters.get("solution")); 
		if(solution.length()>0) { 
			pMap.put("solution", parameters.get("solution")); 
		}
		String licensekey = FileStringUtils.nullToEmpty((String)parameters.get("licensekey")); 
		if(licensekey.length()>0) { 
			pMap.put("licensekey", parameters.get("licensekey")); 
		}
		
		String sEnterprise = FileStringUtils.nullToEmpty((String)parameters.get("enterprise"));
		if(sEnterprise.length()>0) { 
			enterprise = true; 
			// Headers go out at once with status 200, before the command runs. The sendHeaders
			// call below is skipped for these requests.
			this.sendNullResponse();
		}
		
		// set the proxy 
		pMap.put("proxyserver", config.proxyHost+":"+config.proxyPort); 
		
		// store the modules path location
		pMap.put("modulesdir", "../modules/");
		
		// store the rid request parameter
		pMap.put("rid", requestId); 
		
		// copy the rest of the parameter for processing
		for (String key : (Set<String>) parameters.keySet()) {
			if(!pMap.containsKey(key)) {
				pMap.put(key, (String)parameters.get(key)); 
			}
		}
		
		// put the parameters into an array of strings
		final ArrayList pList = new ArrayList(); 
		StringBuffer p4log = new StringBuffer(); 
		Iterator keys = pMap.keySet().iterator(); 
		StringBuffer pEntry; 
		while(keys.hasNext()) {
			String key = (String)keys.next(); 
			
			// add the name value pair = value to the list
			pEntry = new StringBuffer(); 
			pEntry.append(key).append("=").append( ((String)pMap.get(key)) ); 
			
			// add the parameter entry to the array list
			pList.add(pEntry.toString()); 
			
			// add the entry to the log buffer
			p4log.append(pEntry).append(" "); 
		}
		
		// log the parameters
		this.logInfo("commander parameter list: "+p4log.toString());
		
		// convert the parameters to an array of string that will be passed to commander
		pArray = new String[pList.size()];
		pList.toArray(pArray); 

		// configure the commander for a direct request
		commander = new Commander(); 
		commander.retrySeconds = config.taskLoopWait;
		commander.maxRetries = config.taskLoopRetryMax;
		commander.copiedFlag = true;

		// process the command 
		commander.run(pArray); 

		// generate the response data
		String response = commander.getOutputLines(); 
		// On an error status, errorBody wins. Otherwise non-JSON output is wrapped as
		// {"error":"..."}, and empty output gets a generic message.
		if(commander.getConfig().responseStatus.isError()) {
			if(!FileStringUtils.isBlank(commander.getConfig().errorBody)) {
				response = commander.getConfig().errorBody;
			} else {
				if(!FileStringUtils.isBlank(response)) {
					if(!response.startsWith("{")) {
						response = "{\"error\":" + CosJsonWriter.quoteJsonString(response) + "}";
					}
				} else {
					response = "{\"error\":\"Unknown error, please contact administrator of this application.\"}";
				}
			}
		}

		// Chooses the JSON type only when the trimmed text both starts with '{' and ends with '}'.
		if(response.trim().startsWith("{") && response.trim().endsWith("}")) {
			this.contentType = "application/json; charset=UTF-8";
		}
		try {
			// get a byte array from the response string
			byte[] data = response.getBytes("UTF-8");
			
			// store the content length
			this.contentLength = data.length+2;
			
			// check the response status provide by the task thread
			this.responseStatus = commander.getConfig().responseStatus == HttpStatus.HTTP_NULL ? HttpStatus.HTTP_OK : commander.getConfig().responseStatus; 
			
			if(!enterprise) {
				// send the response to the client
				sendHeaders(null);
			}
			// send the data
			this.sendBytes(data); 
		} catch(UnsupportedEncodingException ex) {
			// this should not happen
		}
	}	
	
	/**
	 * send the response headers for an enterprise request
	 */
	private void sendNullResponse() {
		try {
			output.print("HTTP/1.0 " + HttpStatus.HTTP_OK);
			output.write(HttpNewline.CRLF);
			output.print("Server: convert2swf - library version 11.1.0031.3159");
			output.write(HttpNewline.CRLF);
			output.print("Date: " + FileStringUtils.getHttpDate());
			output.write(HttpNewline.CRLF);
			output.print("Last-Modified: " + FileStringUtils.getHttpDate());
			output.write(HttpNewline.CRLF);
			output.print("Content-Type: text/html; charset=UTF-8");
			output.write(HttpNewline.CRLF);
			output.write(HttpNewline.CRLF);
		} catch ( IOException ex ){
			FileStringUtils.closeQuietly(this.output);
		}
	}
	
	/**
	 * send the bytes to the client
	 * 
	 * @param data bytes to send 
	 */
	private void sendBytes(final byte[] data) { 
		// exit if a response has already been sent
		if(responseSent) {
			return; 
		}
		
		// create an output stream 
		OutputStream socketOut = null; 
		final long start = Calendar.getInstance().getTimeInMillis();
		
		// loop and send all the bytes 
		try {
			Logger.logInfoTagged("sending output started, data size: "+data.length+" sendBufferSize: "+sendBufferSize, requestId);
			
			socketOut = this.socket.getOutputStream(); 
			
			// send the bytes in chunks 
			this.socket.setSendBufferSize(sendBufferSize); 

			int ix = 0; 
			int ixNext; 
			final int dataLen = data.length;
			int writeSize; 
			
			while(ix<dataLen) {
				// get the next chunk 
				ixNext = ix + sendBufferSize; 
				if(ixNext>dataLen) {
					ixNext = dataLen; 
				}
				writeSize = ixNext-ix; 	// size to copy is the smaller of the two
				
				// write the data chunk
				socketOut.write(data, ix, writeSize);
				socketOut.flush();
				
				// increment the starting index
				ix += writeSize; 
			}
			
			socketOut.write(HttpNewline.CRLF);
			socketOut.flush();
			
		} catch(IOException ex) {
			// ignore the exception
		} finally {
			// store the status
			responseSent = true; 
			
			// close all resources
			FileStringUtils.closeQuietly(socketOut);
		}
		
		// log the time
		final long end = Calendar.getInstance().getTimeInMillis();
		Logger.logInfoTagged("sending output finished in "+(end-start)+" ms, data size: "+data.length, requestId);
	}
	
	/**
	 * send the status page followed by the runtime information
	 * 
	 * @throws IOException on network I/O exception
	 */
	private void sendRuntimeInfo() throws IOException { 
        sendHeaders (null);
		sendStatusPage(); 
		
        // send an title
		output.print("Runtime Information"); 
		output.write(HttpNewline.CRLF);
        
        if((!"localhost".equals(config.proxyHost) && 
          !"127.0.0.1".equals(config.proxyHost)) ||
          !socket.getInetAddress().isLoopbackAddress()) {
        	return; 
        }
        
        // get the envorment variables 
        Map<String, String> envMap = System.getenv(); 
        String key, value; 
        for(Iterator ix = envMap.keySet().iterator(); ix.hasNext();) {
        	key = (String)ix.next(); 
        	value = envMap.get(key); 
            output.print(key + "=" + value + "<br />");
            output.write(HttpNewline.CRLF);
        }
	}
	
	/**
	 * send a page indicating that the runtime is available
	 * 
	 * @throws IOException on network I/O exception
	 */
	private void sendStatusPage() throws IOException { 
        sendHeaders (null);
        // send an title
		output.print("Exampleco Viewer Service is running."+"<br />"); 
		output.write(HttpNewline.CRLF);

		output.print("Version: 11.1.0031.3159<br />");
		output.write(HttpNewline.CRLF);

        output.print("Copyright (c) 2013 Exampleco Inc. All rights reserved.<br /><br />");
		output.write(HttpNewline.CRLF);
		
		final Context licenseContext = new Context(); 
		licenseContext.activate(config.solutionName, config.licenseKey, true);
		output.println("Solution name: " + config.solutionName + "<br />\n");
		output.println("License status: " + licenseContext.describeStatus() + "<br />\n<br />\n");
		output.write(HttpNewline.CRLF);

        // get runtime information
		output.print(FileStringUtils.getSystemInfo().replace("\n", "<br />\n"));
		output.write(HttpNewline.CRLF);
		        
        // get and display the date and time
        final String timeStamp = new Date().toString();
        output.print("Server Time: "+ timeStamp);
		output.write(HttpNewline.CRLF);
	}
    
	/**
	 * Writes the status line and headers, ending with the blank line. A file argument supplies the
	 * type and length; otherwise contentType and contentLength are used. A contentLength of 0
	 * omits the header.
	 */
	private void sendHeaders(File f){
        try {
			// the client tool, identified by its user agent, always receives HTTP OK
			boolean isClient = false;
			if( headers != null){
				// The lookup is case-sensitive, so only a header named exactly "user-agent" is
				// matched.
				isClient = FileStringUtils.nullToEmpty((String)headers.get("user-agent")).indexOf("Convert2SWF Client") >= 0;
			}
			if( isClient || responseStatus == HttpStatus.HTTP_NULL)
				output.print("HTTP/1.1 " + HttpStatus.HTTP_OK); 
			else{
				output.print("HTTP/1.1 " + responseStatus); 
			}
            output.write(HttpNewline.CRLF);
            output.print("Server: convert2swf - library version 11.1.0031.3159");
            output.write(HttpNewline.CRLF);
            output.print("Date: " + FileStringUtils.getHttpDate());
            output.write(HttpNewline.CRLF);
			if(f != null) {
	            output.print("Last-Modified: " + new Date(f.lastModified()));
	            output.write(HttpNewline.CRLF);
	            String type = "." + FileStringUtils.getFileExtension(f.getAbsolutePath());
	            output.print("Content-Type: "+(String)mimeTypes.get(type));
	            output.write(HttpNewline.CRLF);
	            if(f.length()>0) {
		            output.print("Content-Length: " + f.length());
		            output.write(HttpNewline.CRLF);
	            }
            } else {
	            output.print("Last-Modified: " + FileStringUtils.getHttpDate());
	            output.write(HttpNewline.CRLF);
	            
	            if(contentType != null && contentType.length()>0) {
	            	output.print("Content-Type: "+contentType);
	            } else {
	            	output.print("Content-Type: text/plain; charset=UTF-8");
	            }
	            output.write(HttpNewline.CRLF);
	            
	            if(contentLength>0) {
		            output.print("Content-Length: " + contentLength);
		            output.write(HttpNewline.CRLF);
	            }
            }
            output.print("Connection: Close");
            output.write(HttpNewline.CRLF);
            output.write(HttpNewline.CRLF);
        } catch ( IOException ex ){
        	FileStringUtils.closeQuietly(this.output); 
        }
	}
    
	private void sendNotFound(String req){
		setResponseStatus(HttpStatus.HTTP_FILE_NOT_FOUND);
        // Request text is escaped because it is echoed into an HTML page.
        output.println("404 Not Found\n"+
                        "\nThe requested resource was not found: "+ escapeHtml(req)+"\n");
        output.println( "scriptName = " +escapeHtml(requestPath) );
    }

    // escapes markup characters of request text echoed into an HTML page
    private static String escapeHtml(String text) {
    	// Null passes through unchanged.
    	if(text == null) {
    		return null;
    	}
    	// '&' is replaced first so the entities added later are not escaped again. For example,
    	// "<" becomes "&lt;", not "&amp;lt;".
    	return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sendFile(String req) throws IOException{
    	// set the icon type
    	mimeTypes.put(".ico", "image/vnd.microsoft.icon");
    	// Resolves the request path without its leading slash.
    	String fileLocation = FileStringUtils.resolvePath(req.substring(1));
    	File f = new File(fileLocation);    	
    	if (!f.exists()){
    		sendNotFound(req);
    		return;
    	}
    	InputStream is;
    	int amount = -1;
       
        sendHeaders(f);
        // For a directory, only the headers are sent.
        if (f.isDirectory()) {
        	// if directory, fail quietly
        } else {
			is = new FileInputStream(f.getAbsolutePath());
	        try {			
				while((amount = is.read(buffer)) > 0) {
					this.output.write(buffer,0,amount);
				}
	        }
	        finally {
	       		is.close();
	        }
        }
    }
    // a send type mechanism
    private void setResponseStatus( HttpStatus status){
    	// Headers go out at once, so the status must be set before any body is written.
    	responseStatus = status;
    	sendHeaders(null); 
    }
    
    private void sendBadMethod() throws IOException {
		// bad method
        logWarning("unsupported method on request from: "+clientAddress); 
        
        // Echoes the first 5 request bytes, for example "PUT /".
        output.print("HTTP/1.1 " + HttpStatus.HTTP_BAD_METHOD + " unsupported method type: ");
        
        //Need only 5 bytes from buffer
		output.write(buffer, 0,5);
		output.write(HttpNewline.CRLF);
        output.flush();
		FileStringUtils.closeSocket(socket);
    }
    
    /**
     * This method parses the request headers for processing
     * @param length number of bytes read into the buffer
     * @throws UnsupportedEncodingException
     */
	private void parseRequestHeaders(int length) throws UnsupportedEncodingException{
    	//Now the buffer variable contains the request line, parse the request line 
    	//to find the index pointers to get the request target
    	String incomingHeader;
    	String[] headerLine;  	
    	
    	// Skips "GET " or "POST ", then scans to the next space. If no space is found, the target
    	// runs to the end of the bytes read.
    	int start = (config.httpUsePostNotGet)?5:4;
	    int end = length;
		  
    	//Find the ending of requested URL
    	while(start < end && buffer[start] != ' '){
    		start ++;
    	}
    	
    	//Grab raw header data
		headers = new LinkedHashMap();
		StringTokenizer st = new StringTokenizer(rawRequest, "\n"); 
		while(st.hasMoreTokens()) {
			incomingHeader = FileStringUtils.nullToEmpty(st.nextToken()).trim(); 			
			if((incomingHeader.indexOf(":") != -1)){
				headerLine =  FileStringUtils.parseKeyValue(incomingHeader, ":");
								
				if (headerLine[0].trim().length() > 0){
					headers.put(headerLine[0].trim(), headerLine[1].trim()); 
				}
			}
		}		
		// get the raw request string
    	requestTarget = rawRequest.substring(4, start).trim();

    	logInfo("request from "+clientAddress+": "+requestTarget);
    	
    	// extract the request path and query string
    	int ix = requestTarget.indexOf('?');
    	// Splits at the first '?'. Without one, the query string is empty.
    	if(ix == -1) {
    		this.requestPath = this.requestTarget;
    		this.queryString = ""; 
    	} else {
    		this.requestPath = requestTarget.substring(0,ix); 
    		this.queryString = requestTarget.substring(ix+1);
    	}
   
    	// break the query string into an array of parameter fields
    	StringTokenizer st2 = new StringTokenizer(queryString, "&"); 

    	// declare fields used to process each field
    	String[] flds;  	
    	String pair;  	
    	
    	//loop through the fields
    	parameters = new LinkedHashMap(); 
    	while(st2.hasMoreTokens()) { 
    		pair = FileStringUtils.nullToEmpty(st2.nextToken()).trim();
    		
    		//parse on '='
			flds = FileStringUtils.parseKeyValue(pair, "=");

			// check if field has length 
			if(flds[0].length()>0) { 
				//Decode the URL string
	    		flds[1] = URLDecoder.decode(flds[1], "UTF-8");			
				parameters.put(flds[0], flds[1]);
			}

			// check for a resptimeout parameter
    		if("resptimeout".equals(flds[0])) {
    			FileStringUtils.parseInt(flds[1]);
    		}
    	}
    	
	}
    
}
