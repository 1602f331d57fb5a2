package camp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the conversion tracking host, which can't be had here: a small HTTP proxy on
 * localhost:18482. With the JVM's http.proxyHost=localhost and http.proxyPort=18482 the app's
 * tracking requests come here; it records and prints each absolute request URL and answers 200.
 */
public final class ConversionRecorder {

    public static final int PORT = 18482;

    /** absolute URLs received, oldest first */
    public static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());

    private static HttpServer server;

    private ConversionRecorder() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", ConversionRecorder::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String url = exchange.getRequestURI().toString();
        urls.add(url);
        System.out.println("conversion: " + url);
        byte[] out = "OK".getBytes("UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
