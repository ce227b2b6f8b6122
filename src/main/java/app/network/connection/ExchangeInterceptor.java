package app.network.connection;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import http.RealInterceptorChain;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opens a stream for the request and proceeds to the next interceptor. Requests other than GET
 * ask for extensive health checks.
 */
public  final class ExchangeInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ExchangeInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response intercept(Chain chain) throws IOException, NoSuchAlgorithmException {
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        Exchange exchange = realChain.exchange();
        // Only GET skips the extensive health checks. Any other method, for example POST, asks for
        // them.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");

        // Java evaluates arguments left to right, so connection() is read after newStream has
        // opened the stream.
        return realChain.proceed(request, exchange,
                exchange.newStream(client, chain, doExtensiveHealthChecks), exchange.connection());
    }
}
