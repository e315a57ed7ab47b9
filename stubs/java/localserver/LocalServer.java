package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: the *.php pages that AsyncHttp posts to (JSON, or a form for
 * request.php). It runs on 127.0.0.1 in the same JVM and keeps real state per phone number (FromNo):
 * the point balance and its ledger, and the calls placed. Each area of the app has its pages in a
 * class of its own (StartPages, CallPages, EtcPages, GtoPages, ShopPages); data files are in stubs/data.
 * get() starts one server per JVM and points the app at it through the system property socall.server.
 */
public class LocalServer {
    /** One page: the request as JSON (a form is handed on as JSON too), the answer as the body. */
    public interface Page {
        String answer(JSONObject request) throws Exception;
    }

    /** What the server keeps for one phone number. */
    public static class Account {
        public final String fromNo;
        public int points;
        public final List<JSONObject> ledger = new ArrayList<JSONObject>();
        public final List<JSONObject> calls = new ArrayList<JSONObject>();

        Account(String fromNo) {
            this.fromNo = fromNo;
        }

        /** Adds (or with a negative amount takes) points and writes the change into the ledger. */
        public synchronized void addPoints(int amount, String reason) throws Exception {
            points += amount;
            ledger.add(new JSONObject().put("date", now()).put("reason", reason)
                    .put("amount", amount).put("balance", points));
        }
    }

    static LocalServer running;

    final HttpServer http;
    final Map<String, Page> pages = new HashMap<String, Page>();
    final Map<String, Account> accounts = new HashMap<String, Account>();

    public static synchronized LocalServer get() throws Exception {
        if (running == null) {
            running = new LocalServer(0);
        }
        System.setProperty("socall.server", running.address());
        return running;
    }

    public LocalServer(int port) throws Exception {
        StartPages.register(this);
        CallPages.register(this);
        EtcPages.register(this);
        GtoPages.register(this);
        ShopPages.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void page(String name, Page page) {
        pages.put(name, page);
    }

    public synchronized Account account(String fromNo) {
        Account account = accounts.get(fromNo);
        if (account == null) {
            account = new Account(fromNo);
            accounts.put(fromNo, account);
        }
        return account;
    }

    /** A file of stubs/data. */
    public static String data(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/data", name)), StandardCharsets.UTF_8);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/$", "");
            Page page = pages.get(path.substring(path.lastIndexOf('/') + 1));
            String body = read(exchange.getRequestBody());
            String answer = null;
            if (page != null) {
                JSONObject request = body.trim().startsWith("{") ? new JSONObject(body) : form(body);
                JSONObject query = form(String.valueOf(exchange.getRequestURI().getRawQuery()));
                for (java.util.Iterator<String> keys = query.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    request.put(key, query.get(key));
                }
                answer = page.answer(request);
            }
            byte[] out = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    static JSONObject form(String body) throws Exception {
        JSONObject request = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                request.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return request;
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
