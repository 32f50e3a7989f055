// Stand-in for the app's backend (accounts, orders, price, update feed, pro page, image uploads): one small HTTP server on this machine.
package xyz.bribeto.note.server;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Keeps users, orders and uploads in memory; the price, the update feed, the pro-page config and the
 * pro page come from files in its data folder, where "{base}" stands for this server's address.
 * An order is recorded unpaid (state 0); only {@link #markPaid} changes that.
 */
public class NoteServer {

    static class User {
        String objectId;
        String nickname;
        transient String channel;
        transient String openid;
        transient String accessToken;
        transient String token;
    }

    static class Order {
        String order_id;
        String info;
        String money;
        String email;
        String pay_channel;
        String version;
        String apk_channel;
        String click_pay_time;
        int state;
        long created_at;
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final File dataDir;
    /** The update feed answers the UpdateBean in this file. */
    public File updateFeed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Order>> ordersByUser = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();

    public NoteServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.updateFeed = new File(dataDir, "note_version.json");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/v1/user/login/", this::login);
        http.createContext("/v1/user/", this::userOrders);
        http.createContext("/v1/orders", this::createOrder);
        http.createContext("/v1/price", ex -> result(ex, 200, "ok", JsonParser.parseString(dataFile("price.json"))));
        http.createContext("/v1/upload", this::upload);
        http.createContext("/uploads/", ex -> {
            byte[] file = uploads.get(ex.getRequestURI().getPath().substring("/uploads/".length()));
            answer(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
        });
        http.createContext("/note_version", ex -> answer(ex, 200, "application/json", Files.readAllBytes(updateFeed.toPath())));
        http.createContext("/pro/api", ex -> answer(ex, 200, "application/json", dataFile("pro.json").getBytes(StandardCharsets.UTF_8)));
        http.createContext("/pro/pro.zip", this::proZip);
        http.createContext("/files/", ex -> {
            File file = new File(dataDir, new File(ex.getRequestURI().getPath()).getName());
            answer(ex, file.isFile() ? 200 : 404, "application/octet-stream", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        });
    }

    /** The data folder beside this file (stubs/server/data), found from the working directory up. */
    public static File defaultDataDir() {
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File data = new File(dir, "stubs/server/data");
            if (data.isDirectory()) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/server/data not found");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Marks the order paid, as the shop does once the payment has arrived. */
    public synchronized void markPaid(String orderId) {
        for (List<Order> orders : ordersByUser.values()) {
            for (Order order : orders) {
                if (order.order_id.equals(orderId)) {
                    order.state = 1;
                }
            }
        }
    }

    public synchronized byte[] upload(String name) {
        return uploads.get(name);
    }

    /** POST /v1/user/login/{qq|weibo}: finds the user of the sign-in's openid, or makes one, and gives it a new token. */
    private synchronized void login(HttpExchange ex) throws IOException {
        String channel = ex.getRequestURI().getPath().substring("/v1/user/login/".length());
        Map<String, String> form = form(readBody(ex));
        String accessToken = form.get("access_token");
        String openid = form.get("openid");
        if (!"POST".equals(ex.getRequestMethod()) || !("qq".equals(channel) || "weibo".equals(channel))) {
            result(ex, 404, "not found", "");
            return;
        }
        if (accessToken == null || accessToken.isEmpty() || openid == null || openid.isEmpty()) {
            result(ex, 400, "access_token and openid are required", "");
            return;
        }
        User user = users.get(channel + ":" + openid);
        if (user == null) {
            user = new User();
            user.objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            user.nickname = ("qq".equals(channel) ? "QQ用户" : "微博用户") + openid.substring(Math.max(0, openid.length() - 4));
            user.channel = channel;
            user.openid = openid;
            users.put(channel + ":" + openid, user);
        }
        user.accessToken = accessToken;
        user.token = UUID.randomUUID().toString();
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("token", user.token);
        d.put("user", user);
        result(ex, 200, "ok", d);
    }

    /** POST /v1/orders: records the order of the user whose token the request carries, unpaid. */
    private synchronized void createOrder(HttpExchange ex) throws IOException {
        Map<String, String> form = form(readBody(ex));
        User user = userByToken(ex.getRequestHeaders().getFirst("token"));
        if (user == null) {
            result(ex, 401, "not logged in", "");
            return;
        }
        String orderId = form.get("order_id");
        if (orderId == null || orderId.isEmpty()) {
            result(ex, 400, "order_id is required", "");
            return;
        }
        Order order = new Order();
        order.order_id = orderId;
        order.info = form.get("info");
        order.money = form.get("money");
        order.email = form.get("email");
        order.pay_channel = form.get("pay_channel");
        order.version = form.get("version");
        order.apk_channel = form.get("apk_channel");
        order.click_pay_time = form.get("click_pay_time");
        order.created_at = System.currentTimeMillis();
        List<Order> orders = ordersByUser.get(user.objectId);
        if (orders == null) {
            orders = new ArrayList<>();
            ordersByUser.put(user.objectId, orders);
        }
        orders.add(0, order);
        result(ex, 200, "ok", order);
    }

    /** GET /v1/user/{id}/orders: that user's orders, the newest first. */
    private synchronized void userOrders(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        if (parts.length != 5 || !"orders".equals(parts[4])) {
            result(ex, 404, "not found", "");
            return;
        }
        List<Order> orders = ordersByUser.get(parts[3]);
        result(ex, 200, "ok", orders == null ? Collections.emptyList() : orders);
    }

    /** POST /v1/upload: keeps the multipart "file" part and answers the address it is served at. */
    private synchronized void upload(HttpExchange ex) throws IOException {
        byte[] body = readBody(ex);
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int boundaryAt = contentType.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = boundaryAt < 0 ? -1 : text.indexOf("name=\"file\"");
        if (part < 0) {
            result(ex, 400, "file is required", "");
            return;
        }
        String boundary = "\r\n--" + contentType.substring(boundaryAt + "boundary=".length()).replace("\"", "");
        int nameAt = text.indexOf("filename=\"", part);
        String fileName = nameAt < 0 ? "file" : new File(text.substring(nameAt + 10, text.indexOf('"', nameAt + 10))).getName();
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf(boundary, start);
        String name = (uploads.size() + 1) + "-" + fileName;
        byte[] file = new byte[end - start];
        System.arraycopy(body, start, file, 0, file.length);
        uploads.put(name, file);
        Map<String, Object> url = new LinkedHashMap<>();
        url.put("https", baseUrl() + "/uploads/" + name);
        result(ex, 200, "ok", Collections.singletonMap("url", url));
    }

    /** GET /pro/pro.zip: the pro page of the data folder, zipped. */
    private void proZip(HttpExchange ex) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pro.html"));
            out.write(Files.readAllBytes(new File(dataDir, "pro.html").toPath()));
            out.closeEntry();
        }
        answer(ex, 200, "application/zip", zip.toByteArray());
    }

    private User userByToken(String token) {
        for (User user : users.values()) {
            if (user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    private String dataFile(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8).replace("{base}", baseUrl());
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toByteArray();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Answers in the app's {c, m, d} form. */
    private void result(HttpExchange ex, int c, String m, Object d) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("c", c);
        result.put("m", m);
        result.put("d", d);
        answer(ex, 200, "application/json", gson.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves the data folder of this checkout on the port given (8080 if none) until stopped. */
    public static void main(String[] args) throws IOException {
        NoteServer server = new NoteServer(defaultDataDir(), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("server_url=" + server.baseUrl());
        System.out.println("update_url=" + server.baseUrl() + "/note_version");
        System.out.println("pro_config_url=" + server.baseUrl() + "/pro/api");
        System.out.println("image_upload_url=" + server.baseUrl() + "/v1/upload");
    }
}
