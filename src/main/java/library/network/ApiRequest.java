package library.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The Volley request every screen sends: the URL is params.get("url"), the other params are the
 * form body, and the reply body goes to the callback with the caller's request code.
 */
public class ApiRequest extends Request<String> {

    private final Map<String, String> params;
    private final int requestCode;
    private final ResponseCallback callback;

    public ApiRequest(int method, Map<String, String> params, int requestCode,
                      ResponseCallback callback, Response.ErrorListener errorListener) {
        super(method, params.get("url"), errorListener);
        this.params = new HashMap<>(params);
        this.params.remove("url");
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (callback != null) {
            callback.onResponse(response, requestCode);
        }
    }
}
