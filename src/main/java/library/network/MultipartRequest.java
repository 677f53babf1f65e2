/*
 * Sends a multipart/form-data POST on a background AsyncTask that the constructor starts. Each
 * parameter entry, including "url", is written as a text field, except "picture", whose value is a
 * file path streamed as a file part. performUpload opens the connection, output stream and writer
 * fields that the write methods and readResponse share, so those methods work only inside it, and
 * readResponse must come last because it writes the closing boundary and closes the writer. The
 * result reaches the listener on the UI thread through onPostExecute.
 */
package library.network;

import android.app.Activity;
import android.os.AsyncTask;

import com.br.urbamobi.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import library.utils.AppUtils;

public class MultipartRequest {
	Map<String, String> params;
	int requestCode;
	private HttpURLConnection connection;
	private OutputStream outputStream;
	private PrintWriter writer;
	private String charset;
	private final String boundary;
	private String url;
	private ResponseCallback listener;
	private UploadTask uploadTask;
	
	/**
	 * The upload starts here, after the connectivity check. The listener is kept only when that
	 * check passes, so when offline no result reaches it.
	 */
	public MultipartRequest(Activity activity, Map<String, String> params, int requestCode, ResponseCallback listener) {
		this.params = params;
		this.requestCode = requestCode;
		charset = "UTF-8";
		url = params.get("url");
		// Every part is separated by this marker; a clock reading of 12345 gives "===12345===".
		boundary = "===" + System.currentTimeMillis() + "===";
		
		if (AppUtils.isNetworkConnected(activity)) {
			this.listener = listener;
		} else {
			AppUtils.showToast(activity.getResources().getString(R.string.no_internet), activity);
		}
		uploadTask = (UploadTask) new UploadTask().execute(new String[]{params.get("url")});
	}
	
	/**
	 * Ends the body with "--boundary--" and closes the writer before reading the status. Only a
	 * 200 reply is read, with its lines joined without line breaks. Any other status throws, which
	 * makes performUpload return "".
	 */
	public String readResponse() throws IOException {
	    String response = "";
	    writer.append("\r\n").flush();
	    writer.append("--" + boundary + "--").append("\r\n");
	    writer.close();
	    // checks server's status code first
	    int status = connection.getResponseCode();
	    if (status == HttpURLConnection.HTTP_OK) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(
	                connection.getInputStream()));
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	            response += line;
	        }
	        reader.close();
	    } else {
	        throw new IOException("Server returned non-OK status: " + status);
	    }
	    connection.disconnect();
	    return response;
	}
	
	/**
	 * The writer is flushed before the raw bytes are written to the stream underneath it, so the
	 * text headers reach the stream before the file content. The file is copied in 4096-byte
	 * chunks and closed even if a read fails. A final line break ends the part.
	 */
	public void writeFilePart(String fieldName, File file) throws IOException {
    	 String fileName = file.getName();
    	    writer.append("--" + boundary).append("\r\n");
    	    writer.append(
    	            "Content-Disposition: form-data; name=\"" + fieldName
    	                    + "\"; filename=\"" + fileName + "\"")
    	            .append("\r\n");
    	    writer.append(
    	            "Content-Type: "
    	                    + URLConnection.guessContentTypeFromName(fileName))
    	            .append("\r\n");
    	    writer.append("Content-Transfer-Encoding: binary").append("\r\n");
    	    writer.append("\r\n");
    	    writer.flush();
    	 
    	    FileInputStream inputStream = new FileInputStream(file);
    	    try {
    	        byte[] buffer = new byte[4096];
    	        int bytesRead = -1;
    	        while ((bytesRead = inputStream.read(buffer)) != -1) {
    	            outputStream.write(buffer, 0, bytesRead);
    	        }
    	        outputStream.flush();
    	    } finally {
    	        inputStream.close();
    	    }
    	 
    	    writer.append("\r\n");
    	    writer.flush();
    }
	
	/**
	 * Writes one text part labelled with the UTF-8 charset; the value is followed by a line break
	 * so the next boundary starts on its own line.
	 */
	public void writeFormField(String fieldName, String value) {
	    writer.append("--" + boundary).append("\r\n");
	    writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"")
	            .append("\r\n");
	    writer.append("Content-Type: text/plain; charset=" + charset).append(
	            "\r\n");
	    writer.append("\r\n");
	    writer.append(value).append("\r\n");
	    writer.flush();
	}
	
	class UploadTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] str) {
			return performUpload((String[]) str);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			 deliverResult((String) result);
		}
		
		/**
		 * Returns the reply body, "" on an I/O failure, or null on any other failure.
		 * deliverResult hands it to the listener on the UI thread.
		 */
		protected String performUpload(String... args) {
			try {
				try {
					URL url = new URL(MultipartRequest.this.url);
					connection = (HttpURLConnection) url.openConnection();
					connection.setUseCaches(false);
					// With output enabled, HttpURLConnection sends the request as a POST.
					connection.setDoOutput(true); // indicates POST method
					connection.setDoInput(true);
					connection.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + boundary);
					connection.setRequestProperty("User-Agent", "CodeJava Agent");
					connection.setRequestProperty("Test", "Bonjour");
					outputStream = connection.getOutputStream();
					writer = new PrintWriter(new OutputStreamWriter(outputStream,
							charset), true);
					for (String key: params.keySet()) {
						// The key is matched ignoring case, so "Picture" is also sent as a file.
						if (key.equalsIgnoreCase("picture")) {
							File uploadFile1 = new File(params.get(key));
							writeFilePart(key, uploadFile1);
						} else {
							writeFormField(key, params.get(key));
						}
					}
			 
					return readResponse();
				} catch (final MalformedURLException e) {
					e.printStackTrace();
				} catch (final UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				} finally {
					// Runs after the return value is computed, so the connection is released on
					// success and on failure.
					if (connection != null)
						connection.disconnect();
				}
				return "";
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			return null;
		}
		
		protected void deliverResult(String result) {
			// The listener is null when the constructor found no network, so the result is
			// dropped.
			if (listener != null) {
				listener.onResponse(result, requestCode);
			}
		}
	}
}
