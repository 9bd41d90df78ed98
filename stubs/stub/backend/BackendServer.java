/* Stand-in for the app's backend (WeiLeService): a small HTTP server in plain JDK. It answers
 * POST .../WeiLeService?act=NAME (any path ending in WeiLeService, e.g. /WeiLe/WeiLeService as
 * ServiceUrl builds it from "http://127.0.0.1:PORT" and the folder "WeiLe") by handing the call to
 * the Action registered for NAME, and serves the files in the Store on GET. State lives in memory.
 * Areas add their actions in installModules(). */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendServer {

    /** The last path segment of the service address. */
    public static final String SERVICE_NAME = "WeiLeService";

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Map<String, Action> actions = new ConcurrentHashMap<String, Action>();
    private volatile boolean logCalls = true;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        installModules();
    }

    /** The actions of every area. Add one line per area here. */
    private void installModules() {
        new StartupActions(this).install();
        new SocialActions(this).install();
        new SpecialtyActions(this).install();
        new LeShopActions(this).install();
        new HomeActions(this).install();
        new AccountActions(this).install();
        new CardPackActions(this).install();
        new FundsActions(this).install();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to give ServiceUrl.setServerUrl, e.g. "http://127.0.0.1:8080". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store getStore() {
        return store;
    }

    /** Registers the action that answers act=name; a later registration replaces an earlier one. */
    public void register(String name, Action action) {
        actions.put(name, action);
    }

    /** Registers one action for several act names. */
    public void register(Action action, String... names) {
        for (String name : names) {
            register(name, action);
        }
    }

    public boolean hasAction(String name) {
        return actions.containsKey(name);
    }

    /** Turns the one-line log of each call on standard output on or off. */
    public void setLogCalls(boolean logCalls) {
        this.logCalls = logCalls;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        if (!trimmed.endsWith("/" + SERVICE_NAME) && !trimmed.equals(SERVICE_NAME)) {
            serveFile(exchange, path);
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String bodyText = new String(body, StandardCharsets.UTF_8).trim();
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        String boundary = Multipart.boundary(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (boundary != null) {
            Multipart.parse(body, boundary, params, files);
        } else if (bodyText.startsWith("{")) {
            params.put("request", bodyText);
        } else {
            parseForm(bodyText, params);
        }
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        String act = params.get("act");
        Map<String, Object> reply = call(act, params, headers, files);
        byte[] out = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Runs one call: parses the "request" JSON, finds the action and builds the reply. */
    private Map<String, Object> call(String act, Map<String, String> params, Map<String, String> headers,
            Map<String, byte[]> files) {
        Map<String, Object> reply;
        Action action = act == null ? null : actions.get(act);
        if (action == null) {
            reply = Reply.error(Codes.FAILED, "未知接口: " + act);
        } else {
            try {
                Map<String, Object> root = null;
                String requestJson = params.get("request");
                if (requestJson != null && requestJson.trim().length() > 0) {
                    try {
                        root = Json.parseObject(requestJson);
                    } catch (IllegalArgumentException e) {
                        throw new ApiException(Codes.FAILED, "请求格式错误");
                    }
                }
                Request request = new Request(act, params, headers, root, store);
                request.setFiles(files);
                reply = action.handle(request);
                if (reply == null) {
                    reply = Reply.ok();
                }
            } catch (ApiException e) {
                reply = Reply.error(e.getCode(), e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Reply.error(Codes.SERVER_ERROR, "服务器异常: " + e);
            }
        }
        if (logCalls) {
            System.out.println("[backend] act=" + act + " -> " + reply.get("resultCode"));
        }
        return reply;
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        // A page stored with its query (news/detail.html?newsId=1) is served for that query.
        String query = exchange.getRequestURI().getRawQuery();
        byte[] content = query == null ? null : file(path + "?" + query);
        if (content == null) {
            content = file(path);
        }
        if (content == null) {
            byte[] out = "not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, out.length);
            exchange.getResponseBody().write(out);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(path));
        exchange.sendResponseHeaders(200, content.length);
        exchange.getResponseBody().write(content);
    }

    /** Files are stored by their path below the folder, e.g. /WeiLe/files/a.png -> files/a.png. */
    private byte[] file(String key) {
        int service = key.indexOf('/', 1);
        byte[] content = store.file(key.startsWith("/") ? key.substring(1) : key);
        if (content == null && service > 0) {
            content = store.file(key.substring(service + 1));
        }
        return content;
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (p.endsWith(".html")) {
            return "text/html;charset=UTF-8";
        }
        return "application/octet-stream";
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer server = start(port);
        System.out.println("backend stand-in listening on " + server.getBaseUrl() + "/WeiLe/" + SERVICE_NAME);
        // The HTTP threads are daemons; keep the process alive until it is killed.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
