package gameserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game server on localhost:18480 (the url_base string). It serves small pages,
 * answers account creation, login and password change as the five-field CSV the client splits,
 * and the billing and push endpoints, keeping accounts and requests in memory.
 */
public final class GameServer {

    public static final int PORT = 18480;

    /** "METHOD path?query body", oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /** Answers a test sets for a path, used once each instead of the computed one. */
    public static final Map<String, String> answers = new ConcurrentHashMap<String, String>();

    /** login id to password */
    public static final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

    /** registration ids the push endpoints accepted */
    public static final List<String> pushDevices = Collections.synchronizedList(new ArrayList<String>());

    /** Headers of the last request. */
    public static volatile Headers lastHeaders;

    private static HttpServer server;
    private static int historyIds = 0;

    private GameServer() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", GameServer::handle);
        server.start();
    }

    static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><div id=\"bgm\" title=\"bgm_main\"></div>"
                + "<h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].length() > 0) {
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static String answer(String path, Map<String, String> in) {
        if (path.equals("/api/account")) {
            String id = in.get("loginId");
            if (id == null || id.isEmpty() || !in.containsKey("password") || in.get("password").isEmpty()) {
                return "400,登録エラー,IDとパスワードを入力してください,,";
            }
            if (accounts.putIfAbsent(id, in.get("password")) != null) {
                return "409,登録エラー,このIDは使われています,,";
            }
            return "200," + id + ",token-" + id + ",,";
        }
        if (path.equals("/api/login")) {
            String id = in.get("loginId");
            if (id == null || !in.getOrDefault("password", "").equals(accounts.get(id))) {
                return "401,ログインエラー,IDかパスワードが違います,,";
            }
            return "200," + id + ",token-" + id + ",,";
        }
        if (path.equals("/api/password")) {
            String id = in.get("loginId");
            if (id == null || !in.getOrDefault("password", "").equals(accounts.get(id))) {
                return "401,変更エラー,IDかパスワードが違います,,";
            }
            String newPassword = in.getOrDefault("newPassword", "");
            if (newPassword.isEmpty() || !newPassword.equals(in.get("oldPassword"))) {
                return "400,変更エラー,確認用パスワードが一致しません,,";
            }
            accounts.put(id, newPassword);
            return "200," + id + ",,,";
        }
        if (path.equals("/billing/historyid")) {
            synchronized (GameServer.class) {
                return "0," + (++historyIds);
            }
        }
        if (path.equals("/billing/addcoin") || path.equals("/billing/cancel")) {
            return "0";
        }
        if (path.equals("/push/register")) {
            pushDevices.add(in.get("regId"));
            return "0";
        }
        if (path.equals("/push/unregister")) {
            return pushDevices.remove(in.get("regId")) ? "0" : "1";
        }
        if (path.equals("/title")) {
            return page("Title", "<form action=\"proc://create-account\" method=\"POST\">"
                    + "<input type=\"text\" name=\"userId\"><input type=\"password\" name=\"password\">"
                    + "<input type=\"submit\" value=\"Start\"></form>"
                    + "<a href=\"proc://continue-account\">Continue</a>");
        }
        if (path.equals("/settings")) {
            return page("Settings", "<form action=\"proc://change-password\" method=\"POST\">"
                    + "<input type=\"password\" name=\"password\"><input type=\"password\" name=\"confirm\">"
                    + "<input type=\"submit\" value=\"Change\"></form>");
        }
        if (path.equals("/info")) {
            return page("Info", "<div id=\"jingle\" title=\"jingle_info\"></div>"
                    + "<form action=\"home\" method=\"GET\"><input type=\"submit\" name=\"go\" value=\"home\"></form>");
        }
        if (path.equals("/error")) {
            return "<html><body>Error</body></html>";
        }
        return page(path.substring(1), "");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        String body = bytes.toString("UTF-8");
        lastHeaders = exchange.getRequestHeaders();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query) + " " + body);
        int status = 200;
        String text = answers.remove(path);
        if (text == null && path.equals("/redirect")) {
            status = 302;
            exchange.getResponseHeaders().add("Location", "http://localhost:" + PORT + "/home");
            text = "";
        } else if (text == null && path.equals("/missing")) {
            status = 404;
            text = "ページが<br/>ありません";
        } else if (text == null) {
            text = answer(path, form(body + "&" + (query == null ? "" : query)));
        }
        if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + Integer.toHexString(text.hashCode()));
        }
        byte[] out = text.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }
}
