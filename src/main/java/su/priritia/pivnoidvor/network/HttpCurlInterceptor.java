package su.priritia.pivnoidvor.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Logs each request as a curl command line (method, headers, body, URL) and passes it on
 * unchanged. Added after the Token interceptor, so the Token header is in the line too.
 */
public class HttpCurlInterceptor implements Interceptor {

    private static final String TAG = "HttpCurlInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        StringBuilder curl = new StringBuilder("curl -X ").append(request.method());
        Headers headers = request.headers();
        for (int i = 0; i < headers.size(); i++) {
            curl.append(" -H '").append(headers.name(i)).append(": ").append(headers.value(i)).append("'");
        }
        RequestBody body = request.body();
        if (body != null) {
            if (body.contentType() != null) {
                curl.append(" -H 'Content-Type: ").append(body.contentType()).append("'");
            }
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            curl.append(" --data '").append(buffer.readUtf8()).append("'");
        }
        curl.append(" '").append(request.url()).append("'");
        Log.d(TAG, curl.toString());
        return chain.proceed(request);
    }
}
