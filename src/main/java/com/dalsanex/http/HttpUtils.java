package com.dalsanex.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP utilities. You can make get/post requests, download a file, create/delete/retrieve cache
 * easily
 *
 */

public class HttpUtils {
	public boolean debug = false;
    
    public static final int ERROR_CONNECTING = 10;
    public static final int ERROR_NODATA = 11;
    public static final int ERROR_NOINTERNET = 12;
    public int ERROR_CODE = 110;
    private static final int MAX_RETRIES = 5;
    int retries = 0;
    public static final String USER_AGENT = "Mozilla/5.0 (X11; U; Linux x86_64; pl-PL; rv:2.0) Gecko/20110307 Firefox/4.0";
    public boolean desktopUserAgent = false; //use desktop user agent instead of mobile (default=false)
    
    /**
     * Default constructor
     */
    public HttpUtils(){
    	
    }

    /**
     * HttpUtils constructor to initialize data
     * 
     * @param useDesktopUseAgent	set HTTP requests to show desktop user agent instead of mobile
     */
    public HttpUtils (boolean useDesktopUseAgent){
    	desktopUserAgent = useDesktopUseAgent;
    }

	/**
	 * Open a connection, read the text from its stream and, if no text was read, retry up to 5 times.
	 * 
	 * @param URL	Get HTTP request URL
	 * @return	data
	 */
	public String getPage(String URL){
		if (debug) Log.i("HttpDebug", URL);
		
		String text = null;
		try {
			if (debug) Log.i("HttpDebug", "trying");
			// Any failure along the chain ends up as null text rather than an exception:
			// openHttpConnection records a status code, getInputStream returns null unless that
			// code is 0 and the response is 200, and getTextFromStream returns null for a null
			// stream.
			text = getTextFromStream(getInputStream(openHttpConnection(URL)));
			if (debug) Log.i("HttpDebug", "text:"+text);
			//no text read: wait 500ms and retry, at most MAX_RETRIES times
			if ((text == null) && (retries<MAX_RETRIES)){
				retries++;
				try{
					if (debug) Log.i("HttpDebug", "waiting for 500ms");
					Thread.sleep(500);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Retries recurse, so up to six requests and about 2.5 seconds of sleeping can
				// pass before null is returned.
				text = getPage(URL);
			}else{
				// This branch also runs when text was read on a retry, so the counter returns to
				// zero after success and after the budget is used up.
				retries = 0; //reset for the next request
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;		
	}
	
	/**
	 * Cache a String data to disk
	 * 
	 * @param text	data to be written to cache
	 * @param filePath	location to save the cache
	 * @param useSeperateThread	use seperate thread to write it.
	 * @throws IOException	if I/O exception occurs whiel writing the cache
	 */
	public void createCache(final String text, final String filePath, boolean useSeperateThread) throws IOException{
		if (useSeperateThread){
			new Thread(){
				public void run(){
					try {
						writeToCache(text, filePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}else{
			writeToCache(text, filePath);
		}
	}
	
	/**
	 * Write data to cache on the disk
	 * 
	 * @param text	data to be written to cache
	 * @param filePath	location to save the cache
	 * @throws IOException	if I/O exception occurs whiel writing the cache
	 */
    private void writeToCache(String text, String filePath) throws IOException{
        // FileWriter truncates an existing file, so the cache always holds only the latest text.
        BufferedWriter out = new BufferedWriter(new FileWriter(filePath));
        out.write(text);
        out.close();      
    }
    
    /**
     * Delete a file
     * 
     * @param filePath	location of cache file to be deleted
     */
    public void deleteFromCache(String filePath){
    	try{
    		// File.delete reports failure through its boolean result, which is ignored, so a
    		// missing file is not an error here.
    		new File(filePath).delete();
    	}catch (Exception e) {
		}
    }
    
    /**
     * Retrieve data from a cached file
     * 
     * @param filePath	location of a cached file
     * @return	string data present in the cache file
     * @throws IOException	if I/O exception occurs while reading the cache
     */
    public String retrieveCache(String filePath) throws IOException{
    	StringBuffer fileData = new StringBuffer(1000);
    	BufferedReader reader = new BufferedReader(new FileReader(filePath));
    	char[] buf = new char[1024];
    	int numRead=0;
    	while((numRead=reader.read(buf)) != -1){
    		String readData = String.valueOf(buf, 0, numRead);
    		fileData.append(readData);
    		// A fresh buffer each pass is not needed, because valueOf copies only the first
    		// numRead chars.
    		buf = new char[1024];
    	}
    	reader.close();
    	return  fileData.toString();
    }
    
	/**
	 * Download Bitmap from web.
	 * 
	 * @param URL	URL to download the bitmap from.
	 * @return	bitmap downloaded, null on failure
	 */
	public Bitmap getBitmap(String URL){
		Bitmap b = null;
		try {
			// Error is caught as well so that an OutOfMemoryError while decoding a large image
			// returns null instead of ending the caller.
			InputStream in = getInputStream(openHttpConnection(URL));
			b = BitmapFactory.decodeStream(in);
			if (in != null)
				in.close();
		}  catch (Exception e) {
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Read text data from an a input stream line by line.
	 *  
	 * @param is	Input stream to read the data from
	 * @return data that you want to read returns here (as String).
	 */
	public String getTextFromStream(InputStream is) throws IOException{
		StringBuilder str = null;
		if (is!=null){
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));					
				str = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Every line, including the last one, gains a trailing newline, and original
					// CR/LF endings are normalised to a single newline.
					str.append(line + "\n");
				}
			}catch (Exception e) {
				// A read that breaks off gives no text rather than a part of it
				str = null;
			}catch (Error err){
				
			}finally{
				is.close();
			}
		}//for input stream

		return (str!=null)?str.toString():null;
	}
	
	/**
	 * Create a connection using getInputStream(...) and then copy the data to file
	 * 
	 * @param url	location of a url to download filedata from
	 * @param f	destination file where the downloaded tod data is to be stored
	 * @throws FileNotFoundException	If the destination file is not found
	 * @throws IOException	Different I/O exception can occur while the data is copied
	 */
	public void copy(String url, File f) throws FileNotFoundException, IOException{
		InputStream in = getInputStream(openHttpConnection(url));
		if (in == null)
			throw new IOException("No data at " + url);
		try {
			copy(in, f);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Create a new file from an input stream
	 * 
	 * @param  input	stream of data that need to be copied
	 * @param f	desstination file where data in stream is stored
	 * @throws FileNotFoundException	if destination file is not found
	 * @throws IOException	if I/O exception occurs while copying input to destination file.
	 */
    public void copy(InputStream input, File f) throws FileNotFoundException, IOException {
        // getParentFile is null for a bare file name, so f must carry a directory part.
        f.getParentFile().mkdirs();
        f.createNewFile();
        OutputStream out = new FileOutputStream(f);
        try {
            copy(input, out);
        } finally {
            out.close();
        }
    }


    /**
     * Copy data from a stream to another stream. Mainly used to save a file after reading data from a connection
     * created by openHttpConnection
     * 
     * @param input	stream from where data is to be read
     * @param out	output stream where data from stream need to be copied
     * @throws IOException	if I/O exception occurs while copying data from stream to output stream
     */
    public void copy(InputStream input, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len = input.read(buffer);
        // Neither stream is closed here; closing them is the caller's duty.
        while (len != -1) {
            out.write(buffer, 0, len);
            len = input.read(buffer);
        }
    }
    
    /**
     * Send data using HTTP POST request. You can send username/password here.
     * 
     * @param URL	URL to send the post request
     * @param values	hashmap of key value pairs 
     * @return	return string data return by the server
     */
    public String postData(String URL, HashMap<String, String> values){
    	String ret = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);

                       // The capacity of 2 is only a starting size; the list grows for any number
                       // of entries, and iteration order follows the HashMap.
                       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                       Iterator<String> iter = values.keySet().iterator();
                       while (iter.hasNext()){
                    	   String key = iter.next();
                    	   nameValuePairs.add(new BasicNameValuePair(key, values.get(key)));
                       }
                       httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                       HttpResponse response = httpclient.execute(httppost);
                       ret = EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return ret;
    }
    
	/**
	 * Get input stream having connected to the HTTP(S) url via getInputStream
	 * 
	 * @param conn	connection from where you want to retrieve data from
	 * @return stream of data from the open connection.
	 */
	public InputStream getInputStream(HttpURLConnection conn){
		InputStream in = null;
		// A nonzero ERROR_CODE means the last openHttpConnection failed, so the connection is not
		// read.
		if (ERROR_CODE!=0) return in;
		
		try {
			// Only exactly 200 counts as data; other 2xx and error statuses give null without
			// setting ERROR_CODE.
			if (conn.getResponseCode()==HttpURLConnection.HTTP_OK){
				in = conn.getInputStream();
			}
		} catch (IOException e) {
			ERROR_CODE = ERROR_NODATA;
		}			

	    return in;
	}
	
	/**
	 * Make this true if you want to use desktop user agent instead of mobile user agent
	 * 
	 * @param what	true to use the desktop user agent
	 */
	public void useDesktopUserAgent(boolean what){
		this.desktopUserAgent = what;
	}
	
	/**
	 * Closing HTTP connection
	 */
	public void cancelHttp(){
		// Only the most recently opened connection is tracked, so this cancels just the latest
		// request.
		if (httpConn != null)
			httpConn.disconnect();
	}
	
	private HttpURLConnection httpConn  =null;
	
	/**
	 * Open HTTP connect to a url without any headers
	 * 
	 * @param mUrl	URL to open HTTP connection
	 * @return	http conenction exist of the given url
	 */
	public HttpURLConnection openHttpConnection (String mUrl){
		return openHttpConnection(mUrl, null);
	}
	
	/**
	 * Open HTTP connection to get data from it
	 * 
	 * @param mUrl	URL to open HTTP connection
	 * @param headers	pass headers $headerName=key -> $value=value
	 * @return	http connection from a given string url
	 */
	public HttpURLConnection openHttpConnection (String mUrl, HashMap<String, String> headers){
		// Reset first so getInputStream sees only this request's outcome; a malformed URL sets
		// ERROR_CONNECTING, so the connection returned with it is not read.
		ERROR_CODE = 0;
		URL url;
        try {
            url = new URL(mUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            ERROR_CODE = ERROR_CONNECTING;
            return httpConn;
        }
        try {
		
		httpConn = (HttpURLConnection) url.openConnection();
		if (desktopUserAgent){
			httpConn.setRequestProperty("User-Agent", USER_AGENT);
		}
		
		httpConn.setInstanceFollowRedirects(true);
		httpConn.setRequestMethod("GET");

		if (headers!=null){
			Iterator<String> iter = headers.keySet().iterator();
			while (iter.hasNext()){
				String field = iter.next();
				String newValue = headers.get(field);
				// addRequestProperty adds to any existing value, so a header given here does not
				// replace the desktop User-Agent set above.
				httpConn.addRequestProperty(field, newValue);
			}
		}
		// A connect failure still returns the connection object, with ERROR_CODE set so that
		// callers skip reading it.
		httpConn.connect();
		
		
	    } catch (IOException e) {
			e.printStackTrace();
	    	ERROR_CODE = ERROR_CONNECTING;
	    }
		return httpConn;
	}

}
