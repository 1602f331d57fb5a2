package offerwall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the offer wall's ad server on localhost:18481 (serverUrl in
 * assets/cyvenor/Default.properties). It serves the offers it is given (id to JSON record) as the
 * list and as detail records, records every request (taps, detail views, result confirmations),
 * answers the offers marked completed, and answers 503 "under maintenance" while maintenance is set.
 */
public final class OfferWallServer {

    public static final int PORT = 18481;

    /** offer id to its JSON record, listed in the order given */
    public static final Map<String, String> offers = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    /** ids of the offers the user has completed */
    public static final List<String> completed = Collections.synchronizedList(new ArrayList<String>());

    /** "path?query", oldest first */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public static volatile boolean maintenance;

    private static HttpServer server;

    private OfferWallServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", OfferWallServer::handle);
        server.start();
    }

    private static String list(Iterable<String> ids) {
        StringBuilder json = new StringBuilder("[");
        synchronized (offers) {
            for (String id : ids) {
                if (offers.containsKey(id)) {
                    json.append(json.length() > 1 ? "," : "").append(offers.get(id));
                }
            }
        }
        return json.append("]").toString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + "?" + query);
        Map<String, String> in = new HashMap<String, String>();
        for (String pair : (query == null ? "" : query).split("&")) {
            String[] kv = pair.split("=", 2);
            in.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        int status = 200;
        String text;
        if (maintenance) {
            status = 503;
            text = "Server is under maintenance.";
        } else if (path.equals("/offers")) {
            text = list(new ArrayList<String>(offers.keySet()));
        } else if (path.equals("/results")) {
            text = list(new ArrayList<String>(completed));
        } else if (path.equals("/detail") && offers.containsKey(in.get("id"))) {
            text = offers.get(in.get("id"));
        } else if (path.equals("/tap") || path.equals("/view")) {
            text = "OK";
        } else {
            status = 404;
            text = "Not found";
        }
        byte[] out = text.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
