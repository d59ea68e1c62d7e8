/*
 * Sends HTTP GET and multipart POST requests with Apache HttpClient and reports results as
 * strings: SUCCESS, text from the server, or null on failure. Each request builds its own client
 * on a SingleClientConnManager whose registry holds only an https scheme on port 443, backed by
 * ValidityCheckingSocketFactory with browser-compatible host name checks. getText and downloadFile
 * go through executeGet, while postText and uploadFile build a multipart entity for executePost.
 * Exceptions are logged and become a null result.
 */
package com.telmeno.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HTTPHelper {
	/**
	 * Result string for a completed request: executePost returns it for any status below 400, and
	 * downloadFile once the file is saved.
	 */
	public static String SUCCESS = "success";
	public static String ERROR = "error";
	
	private static String shortenPath(String path){
		String[] tokens = path.split("/");
		return ".../"+tokens[tokens.length-1];
	}
		
	/**
	 * Posts entity to url (no body when null) with 60-second connect and read timeouts. The body
	 * is read first and then replaced by SUCCESS when the status is below 400, so callers see
	 * server text only for status 400 and above; null means an exception occurred.
	 */
	private static String executePost(String url, HttpEntity entity){
		String ret = null;
		Log.restricted("HTTPHelper"," POST "+shortenPath(url));
		
		try{
			HttpPost httppost = new HttpPost(url);
			
			BasicHttpParams params  = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			
			httppost.setParams(params);
			if (entity != null){
				httppost.setEntity( entity );
			}
			
			// Instantiate a KeyStoreSocket Factory
			// No trust store of its own: the platform's CAs are trusted.
			KeyStore trustStore = null;
			SSLSocketFactory sslFactory = new ValidityCheckingSocketFactory( trustStore );
			sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			// Register the HTTPS scheme
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", sslFactory, 443));
	
			// Setup SingleClientConnManager - to support ssl
			SingleClientConnManager mgr = new SingleClientConnManager(httppost.getParams(), registry);
		
			// Instantiate DefaultHttpClient with SingleClientConnManager
			HttpClient httpclient = new DefaultHttpClient(mgr, httppost.getParams());
			
			HttpResponse response = null;
			try{
				response = httpclient.execute(httppost);
			}
			// Retry with an explicit route planner on the same registry
			catch(IllegalStateException e1){
				((DefaultHttpClient) httpclient).setRoutePlanner(new DefaultHttpRoutePlanner(registry));
				response = httpclient.execute(httppost);
			}
			
			HttpEntity entity_response = response.getEntity();
			
			if (entity_response != null){
				ret = EntityUtils.toString(entity_response);
			   
			}
			if (response.getStatusLine().getStatusCode() < 400)
				ret = SUCCESS;
			
			// The body is already in ret, so this one-off client's connection can be released.
			httpclient.getConnectionManager().shutdown();
		} catch (Exception e){
			e.printStackTrace();
			Log.alwaysError("HTTPHelper","post exception: "+e);
		}
	
		
		return ret;
	}

	/**
	 * Returns the raw response so the caller can read its entity; the client stays open because
	 * that stream is still needed. Null means setup or execution threw.
	 */
	private static HttpResponse executeGet(String url){
		Log.restricted("HTTPHelper"," GET "+shortenPath(url));
		
		HttpClient httpClient;
		HttpResponse response = null;
		try {
			// Instantiate a KeyStoreSocket Factory
			// No trust store of its own: the platform's CAs are trusted.
			KeyStore trustStore = null;
			SSLSocketFactory sslFactory = new ValidityCheckingSocketFactory( trustStore );
			sslFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			// Register the HTTPS scheme
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("https", sslFactory, 443));
	
			// Setup SingleClientConnManager - to support ssl
			SingleClientConnManager mgr = new SingleClientConnManager(null, registry);

			// Instantiate DefaultHttpClient with SingleClientConnManager
			httpClient = new DefaultHttpClient(mgr, null);
			
			HttpGet httpGet = new HttpGet();
			httpGet.setURI(new URI(url));

			// Timeouts go on the request's own params because this client was built with null
			// params; both are 60000 ms.
			BasicHttpParams params  = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			httpGet.setParams(params);

			try{
				response = httpClient.execute(httpGet);
			}
			// Retry with an explicit route planner on the same registry
			catch(IllegalStateException e1){
				((DefaultHttpClient) httpClient).setRoutePlanner(new DefaultHttpRoutePlanner(registry));
				response = httpClient.execute(httpGet);
			}
		} catch (Exception e) {
			Log.alwaysError("HTTPHelper","post exception: "+e);
			response = null;
		}	
		return response;
	}
	
	/**
	 * Called before a download so no .part file from an earlier attempt remains, and after it to
	 * drop anything that was not renamed into place.
	 */
	private static void deletePartialFile(File saveFile){
		// Remove a leftover partial download file
		if (FileUtils.exists(saveFile.getAbsolutePath())){
			try{
				Log.alwaysWarn("HttpHelper", "Cleaning up after sync failure...");
				FileUtils.deletePath(saveFile.getAbsolutePath());
			} catch (Exception e){
				Log.alwaysError("HTTPHelper","Unable to delete file :"+e.getMessage());
			}
		}
	}


	/**
	 * Downloads url through savePath.part, renamed to savePath once the body is fully written, so
	 * /d/map.pdb is first written as /d/map.pdb.part. Returns SUCCESS, the trimmed first block
	 * when it looks like a server status message, or null on status 400 and above, no response or
	 * a read error.
	 */
	public static String downloadFile(String url, String savePath){

		String ret = null;
		File saveFile = null;
		
		saveFile = new File(savePath+".part");
		deletePartialFile(saveFile);

		HttpResponse response = executeGet(url);
		if (response != null){

			HttpEntity entity = response.getEntity();

			int status_code = response.getStatusLine().getStatusCode();
			if (status_code < 400){

				InputStream is;
				try {
					is = entity.getContent();

					OutputStream output = null;
					byte[] buffer = new byte[1024];
					int count = 0;
					int newbytes = 0;

					// The .part file is created only on the first block that is real data, so a
					// status message leaves no file behind.
					while  ((newbytes = is.read(buffer)) > 0) {
						if (count == 0){
							// The first block may be a server status message instead of file data
							String firstText = new String(buffer, "UTF-8");
							if (firstText != null){
								if (firstText.toLowerCase().contains("html") ||
										firstText.toLowerCase().contains("no pdb") ||
										firstText.toLowerCase().contains("in queue") ||
										firstText.toLowerCase().contains("in progress") ||
										firstText.toLowerCase().contains("failure")){
									ret = firstText.trim();
									break;
								}
							}
						}

						if (output == null)
							output = new FileOutputStream(saveFile);

						output.write(buffer, 0, newbytes);

						count++;
					}
					// Data was written, so close the file and move it to its final name; otherwise
					// ret keeps the status text or null.
					if (output != null){
						output.close();
						saveFile.renameTo(new File(savePath));
						ret = SUCCESS;
					}

				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// A renamed file no longer sits at the .part path, so this removes only leftovers of
		// failed or interrupted downloads.
		deletePartialFile(saveFile);
		
		return ret;
	}

	/**
	 * Returns the body as text whatever the status code; null when executeGet failed or reading
	 * the body threw.
	 */
	public static String getText(String url){
		String ret = null;

		HttpResponse response = executeGet(url);
		if (response != null){
			HttpEntity entity = response.getEntity();

			try {
				ret = EntityUtils.toString(entity);
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return ret;
	}
	  
	/**
	 * nameValuePairs alternates names and values, so ("id", "7", "mode", "full") adds two text
	 * fields; an odd count adds none, and the request is still posted.
	 */
	public static String postText(String url, String... nameValuePairs){
		String ret = null;

		MultipartEntityBuilder http_entity = MultipartEntityBuilder.create();
        http_entity.setMode( HttpMultipartMode.BROWSER_COMPATIBLE );
        
        try{
        	if (nameValuePairs.length % 2 == 0){
        		for (int i = 0; i < nameValuePairs.length; i+=2){
        			http_entity.addTextBody(nameValuePairs[i], nameValuePairs[i+1]);
        		}
        	}
        	ret = executePost( url, http_entity.build());
        } catch (Exception e){
        	Log.alwaysError("HTTPHelper","post exception: "+e);
        }
        
		return ret;
	}
	
	/**
	 * Posts fileFullPath as part fieldname alongside text fields that follow postText's even-count
	 * rule; returns null without sending when the file does not exist.
	 */
	public static String uploadFile(String url, String fieldname, String fileFullPath, String... nameValuePairs){
		Log.restricted("HTTPHelper"," uploadFile "+shortenPath(url));
		
		String ret = null;

		MultipartEntityBuilder http_entity = MultipartEntityBuilder.create();
		http_entity.setMode( HttpMultipartMode.BROWSER_COMPATIBLE );
		
		try{
        	if (nameValuePairs.length % 2 == 0){
        		for (int i = 0; i < nameValuePairs.length; i+=2){
        			http_entity.addTextBody(nameValuePairs[i], nameValuePairs[i+1]);
        		}
        	}
		
			if (FileUtils.exists(fileFullPath)){
				File file = new File(fileFullPath);
				http_entity.addPart(fieldname, new FileBody(file));
				ret = executePost( url, http_entity.build());
			} 
		} catch (Exception e) {
			Log.alwaysError("HTTPHelper", "Error upload file "+e);
		}
 
		return ret;
	}

}
