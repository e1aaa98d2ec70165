package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: the PHP backend can't be had, so this small HTTPS server plays it at
 * https://backend.example (the host of helpers.URL), on 127.0.0.1:443. It answers the app's form
 * POSTs with the JSON that the app reads, from employees, orders and notifications kept in memory
 * and loaded from stubs/backend.json, and serves the employees' pictures from stubs/images. The
 * SMS that the real backend would send is written to target/backend/backend.log, which each start
 * begins anew.
 */
public class Backend {

    static final String KEYS = "target/backend/server.p12";
    static final String LOG = "target/backend/backend.log";

    /** The status codes of an order, with the text the lists show. */
    static final Map<String, String> STATUS = new HashMap<>();
    static {
        STATUS.put("6", "To Collect");
        STATUS.put("7", "Collected");
        STATUS.put("1", "Delivered");
        STATUS.put("2", "Returned");
        STATUS.put("4", "On Hold");
    }
    /**
     * One rule for the three lists and the counts: delivered is 1, cancelled is 2 (returned), and
     * pending is every order still with the sender: to collect, collected and on hold.
     */
    static final List<String> PENDING = Arrays.asList("6", "7", "4");
    static final List<String> DELIVERED = Arrays.asList("1");
    static final List<String> CANCELLED = Arrays.asList("2");
    /** The fields the app URL-decodes: an employee's at login, an order's in the lists. */
    static final List<String> EMPLOYEE_ENCODED = Arrays.asList("employee_name", "employee_qualification",
            "employee_gender", "employee_designation", "employee_country", "employee_address");
    static final List<String> ORDER_ENCODED = Arrays.asList("customer_name", "building_no", "email_id", "landmark", "comments");

    static HttpsServer server;
    static JsonArray employees, orders, notifications;
    static final Map<String, String> otps = new HashMap<>();
    static final SecureRandom random = new SecureRandom();

    /**
     * Starts the server once per JVM with the data of stubs/backend.json. When the port is already
     * taken by a stand-in of another class loader or process, that one serves.
     */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        JsonObject data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        employees = data.getAsJsonArray("employees");
        orders = data.getAsJsonArray("orders");
        notifications = data.getAsJsonArray("notifications");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYS)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            log("port 443 is taken: the stand-in already running there serves");
            return;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/android/employee-app/", Backend::answer);
        server.createContext("/images/", Backend::image);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Files.deleteIfExists(Paths.get(LOG));
        log("serving https://backend.example");
    }

    /** Takes the server down, as when the backend is unreachable. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply;
        synchronized (Backend.class) {
            reply = reply(name, form);
        }
        if (reply == null) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            log(name + " " + form.keySet() + " -> " + reply.get("response").getAsString());
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    static JsonObject reply(String name, Map<String, String> f) {
        switch (name) {
            case "login.php": {
                JsonObject e = find(employees, "user_name", f.get("user_name"));
                if (e == null) {
                    return response("Failure");
                }
                if (!e.get("user_password").getAsString().equals(f.get("user_password"))) {
                    return response("Wrong");
                }
                return result(one(copy(e, EMPLOYEE_ENCODED)));
            }
            case "forget_sendotp.php": {
                JsonObject e = withMobile(f);
                if (e == null) {
                    return response("Failure");
                }
                String otp = String.format("%06d", random.nextInt(1000000));
                otps.put(f.get("user_name"), otp);
                log("SMS to " + f.get("user_mobile") + ": your OTP is " + otp);
                return response("Success");
            }
            case "forget_verifyotp.php": {
                JsonObject e = withMobile(f);
                String otp = otps.get(f.get("user_name"));
                if (e == null || otp == null || !otp.equals(f.get("user_otp"))) {
                    return response("Wrong");
                }
                otps.remove(f.get("user_name"));
                e.addProperty("user_password", "acmeshop" + f.get("user_mobile"));
                return response("Success");
            }
            case "change_password.php": {
                JsonObject e = find(employees, "user_id", f.get("user_id"));
                if (e == null || !e.get("user_password").getAsString().equals(f.get("user_opass"))) {
                    return response("Wrong");
                }
                e.addProperty("user_password", f.get("user_npass"));
                return response("Success");
            }
            case "sender_profile.php": {
                // The profile screen stores these fields as they come, so none is encoded.
                JsonObject e = find(employees, "employee_id", f.get("employee_id"));
                return e == null ? response("Failure") : result(one(copy(e, Arrays.<String>asList())));
            }
            case "sender_notification.php": {
                JsonArray list = new JsonArray();
                for (JsonElement n : notifications) {
                    if (n.getAsJsonObject().get("employee_type_id").getAsString().equals(f.get("employee_type_id"))) {
                        list.add(copy(n.getAsJsonObject(), Arrays.asList("notification_content")));
                    }
                }
                return list.size() == 0 ? response("Empty") : result(list);
            }
            case "sender_count.php": {
                int delivered = 0, pending = 0, cancelled = 0;
                double amount = 0;
                for (JsonObject o : sendersOrders(f)) {
                    String status = o.get("inv_status").getAsString();
                    if (DELIVERED.contains(status)) {
                        delivered++;
                        // The amount is what the delivered orders came to.
                        amount += o.get("grand_total").getAsDouble();
                    } else if (PENDING.contains(status)) {
                        pending++;
                    } else if (CANCELLED.contains(status)) {
                        cancelled++;
                    }
                }
                JsonObject count = new JsonObject();
                count.addProperty("delivered", String.valueOf(delivered));
                count.addProperty("pending", String.valueOf(pending));
                count.addProperty("cancelled", String.valueOf(cancelled));
                count.addProperty("amount", money(amount));
                return result(one(count));
            }
            case "sender_pending.php":
                return orderList(f, PENDING);
            case "sender_delivered.php":
                return orderList(f, DELIVERED);
            case "sender_cancelled.php":
                return orderList(f, CANCELLED);
            case "sender_reports.php": {
                TreeMap<String, JsonArray> days = new TreeMap<>();
                for (JsonObject o : sendersOrders(f)) {
                    String date = o.get("sender_assign_date").getAsString();
                    days.computeIfAbsent(date, d -> new JsonArray()).add(copy(o, ORDER_ENCODED));
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonArray> day : days.entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("sender_assign_date", day.getKey());
                    entry.addProperty("sender_assign_day", LocalDate.parse(day.getKey()).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
                    entry.add("Orders", day.getValue());
                    list.add(entry);
                }
                return list.size() == 0 ? response("Empty") : result(list);
            }
            case "sender_order_details.php": {
                // Any sender may look an order of the country up; the app offers the updates only
                // to the order's own sender.
                JsonObject o = find(orders, "inventory_unique_id", f.get("barcodeText"));
                if (o == null || !o.get("country_id").getAsString().equals(f.get("employee_country_id"))) {
                    return response("Empty");
                }
                JsonObject d = new JsonObject();
                for (String key : Arrays.asList("invoice_date", "contact_number", "country_area", "country", "payment_type",
                        "inv_status", "sender_id", "shipping_charge", "grand_total")) {
                    d.add(key, o.get(key));
                }
                d.addProperty("customer_name", encode(o.get("customer_name").getAsString()));
                d.addProperty("inv_status_details", o.get("inv_status_detail").getAsString());
                d.addProperty("total_amount", money(o.get("sub_total").getAsDouble() + o.get("vat_amount").getAsDouble()));
                return result(one(d));
            }
            case "sender_scan_order.php": {
                JsonObject o = find(orders, "inventory_unique_id", f.get("barcodeText"));
                String status = f.get("inv_status");
                if (o == null || !o.get("sender_id").getAsString().equals(f.get("employee_type_id"))
                        || !o.get("country_id").getAsString().equals(f.get("employee_country_id")) || !STATUS.containsKey(status)) {
                    return response("Failure");
                }
                o.addProperty("inv_status", status);
                o.addProperty("inv_status_detail", STATUS.get(status));
                o.addProperty("comments", f.get("comments"));
                o.addProperty("latitude", f.get("latitude"));
                o.addProperty("longitude", f.get("longitude"));
                o.addProperty("updated_by", f.get("user_id"));
                log("order " + o.get("inventory_unique_id").getAsString() + " -> " + status + " " + STATUS.get(status)
                        + " at (" + f.get("latitude") + "," + f.get("longitude") + "): " + f.get("comments"));
                return response("Success");
            }
            default:
                return null;
        }
    }

    static JsonObject orderList(Map<String, String> f, List<String> statuses) {
        JsonArray list = new JsonArray();
        for (JsonObject o : sendersOrders(f)) {
            if (statuses.contains(o.get("inv_status").getAsString())) {
                list.add(copy(o, ORDER_ENCODED));
            }
        }
        return list.size() == 0 ? response("Empty") : result(list);
    }

    /** The orders of the sender and country of the request. */
    static List<JsonObject> sendersOrders(Map<String, String> f) {
        List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("sender_id").getAsString().equals(f.get("employee_type_id"))
                    && o.get("country_id").getAsString().equals(f.get("employee_country_id"))) {
                list.add(o);
            }
        }
        return list;
    }

    static JsonObject withMobile(Map<String, String> f) {
        JsonObject e = find(employees, "user_name", f.get("user_name"));
        return e != null && e.get("employee_mobile_personal").getAsString().equals(f.get("user_mobile")) ? e : null;
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A copy for an answer, without the password, with the given fields URL-encoded. */
    static JsonObject copy(JsonObject o, List<String> encoded) {
        JsonObject c = o.deepCopy();
        c.remove("user_password");
        for (String key : encoded) {
            c.addProperty(key, encode(o.get(key).getAsString()));
        }
        return c;
    }

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static JsonObject response(String response) {
        JsonObject r = new JsonObject();
        r.addProperty("response", response);
        return r;
    }

    static JsonObject result(JsonArray result) {
        JsonObject r = response("Success");
        r.add("result", result);
        return r;
    }

    static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static void image(HttpExchange exchange) throws IOException {
        Path file = Paths.get("stubs/images", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        log("images/" + file.getFileName() + (Files.isRegularFile(file) ? "" : " -> Not Found"));
        if (Files.isRegularFile(file)) {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized void log(String line) {
        System.out.println("[backend] " + line);
        try (PrintWriter out = new PrintWriter(new FileWriter(LOG, true))) {
            out.println(line);
        } catch (IOException e) {
            System.out.println("[backend] can't write " + LOG + ": " + e);
        }
    }
}
