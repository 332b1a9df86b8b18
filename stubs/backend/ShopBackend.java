/*
 * Stand-in for the shop's PHP backend, which can't be had here: it answers the app's endpoints under
 * /android/ over HTTPS on 127.0.0.1:443 (stubs/hosts points shop-backend.example there) and serves stubs/images/
 * under /images/. Its key is the one the build makes for the test JVM to trust (javax.net.ssl.trustStore).
 * Its users, products, banners and orders live in memory, seeded from stubs/data.json; placed orders and
 * profile updates change them until the JVM ends.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopBackend {

    private static final Path HOME = Paths.get("stubs");
    private final JsonObject data;
    private int nextOrder = 1000;

    private ShopBackend() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(HOME.resolve("data.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
        nextOrder += data.getAsJsonArray("orders").size();
    }

    /**
     * Starts the backend once for this JVM; a second call finds the port taken by the first and leaves it.
     */
    public static void start() throws IOException, GeneralSecurityException {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        ShopBackend backend = new ShopBackend();
        server.createContext("/", backend::handle);
        server.start();
    }

    private static SSLContext tls() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        return tls;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/images/")) {
                Path file = HOME.resolve("images").resolve(Paths.get(path).getFileName().toString());
                if (Files.isRegularFile(file)) {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                    reply(exchange, 200, Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, new byte[0]);
                }
                return;
            }
            String answer = answer(path.substring(path.lastIndexOf('/') + 1), new String(body, StandardCharsets.UTF_8));
            if (answer == null) {
                reply(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String endpoint, String body) {
        switch (endpoint) {
            case "getAllProduct.php":
                return data.get("products").toString();
            case "getBanner.php":
                return data.get("banners").toString();
            case "login.php": {
                Map<String, String> form = form(body);
                for (JsonElement user : data.getAsJsonArray("users")) {
                    JsonObject u = user.getAsJsonObject();
                    if (u.get("mobileNumber").getAsString().equals(form.get("mobileNumber"))
                            && u.get("password").getAsString().equals(form.get("password"))) {
                        return one(u);
                    }
                }
                return "Failed";
            }
            case "updateProfile.php": {
                Map<String, String> form = form(body);
                JsonObject u = user(form.get("id"));
                if (u == null) {
                    return "Failed";
                }
                for (Map.Entry<String, String> field : form.entrySet()) {
                    if (u.has(field.getKey()) && !field.getKey().equals("id")) {
                        u.addProperty(field.getKey(), field.getValue());
                    }
                }
                return one(u);
            }
            case "postOrder.php": {
                JsonObject posted = JsonParser.parseString(body).getAsJsonObject();
                if (user(posted.get("userId").getAsString()) == null || posted.getAsJsonArray("products").size() == 0) {
                    return "Failed";
                }
                JsonObject order = new JsonObject();
                order.addProperty("orderId", "PTX" + nextOrder++);
                order.addProperty("userId", posted.get("userId").getAsString());
                order.addProperty("dateTime", posted.get("dateTime").getAsString());
                order.addProperty("totalAmount", posted.get("totalAmount").getAsString());
                order.addProperty("deliveryStatus", "Active");
                JsonArray products = new JsonArray();
                for (JsonElement line : posted.getAsJsonArray("products")) {
                    JsonObject l = line.getAsJsonObject(), product = new JsonObject();
                    for (String key : new String[]{"name", "quantity", "price", "productId"}) {
                        product.add(key, l.get(key));
                    }
                    products.add(product);
                }
                order.add("products", products);
                data.getAsJsonArray("orders").add(order);
                return order.get("orderId").getAsString();
            }
            case "getOrderHistory.php": {
                String userId = form(body).get("userId");
                JsonArray orders = new JsonArray();
                for (JsonElement element : data.getAsJsonArray("orders")) {
                    JsonObject order = element.getAsJsonObject().deepCopy();
                    if (order.get("userId").getAsString().equals(userId)) {
                        order.remove("products");
                        order.remove("userId");
                        orders.add(order);
                    }
                }
                return orders.toString();
            }
            case "getOrderHistoryProduct.php": {
                Map<String, String> form = form(body);
                for (JsonElement element : data.getAsJsonArray("orders")) {
                    JsonObject order = element.getAsJsonObject();
                    if (order.get("userId").getAsString().equals(form.get("userId"))
                            && order.get("orderId").getAsString().equals(form.get("orderId"))) {
                        return order.get("products").toString();
                    }
                }
                return "[]";
            }
            default:
                return null;
        }
    }

    private JsonObject user(String id) {
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals(id)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    private static String one(JsonObject user) {
        JsonArray array = new JsonArray();
        array.add(user);
        return array.toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
