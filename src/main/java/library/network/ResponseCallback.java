/*
 * Receives a response body plus the request code identifying its call.
 */
package library.network;

public interface ResponseCallback {
	
	public void onResponse(String response, int requestCode);
}
