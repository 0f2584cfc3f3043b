/*
 * Runs a small HTTP server on the loopback address whose one handler reads each request's path,
 * query and body and then routes it while holding the instance lock, so that request handling and
 * the public setup and query methods share the maps consistently. Login hands out a random token,
 * which a later drive listing may carry as a Bearer header and which getDriveAccount then reports.
 * A device-id mapping is accepted only for a token that reg_client registered first, and firmware
 * paths answer only after setFirmware has supplied an image. The getters return copies, and any
 * RuntimeException in routing becomes a 500 reply carrying the exception text. main reads
 * arguments in pairs, applies --port when it creates the server and applies the other options in
 * order before starting it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the servers that the app talks to over HTTP and that can't be had here: the cloud
 * web server (JswOmgWebController: login, device id binding, cloud drive), the push registration
 * server (ServerUtilities / MainHelper.regGCM), the wake-up gateway (P2PDev.wakeUp) and the
 * firmware download server (OTAManager and the GM firmware check). One small server on loopback
 * (the JDK's com.sun.net.httpserver) keeps the state these calls create and answers from it.
 * The code's URLs stay; the system property sdk.server.url (see ConnectionHelper.serverUrl)
 * sends their paths here.
 *
 * By hand: java -cp target/classes standin.HttpStandIn [--port 18480] [--account name:password]
 * [--bind DID] [--drive DID:name] [--firmware version[:imagefile]]
 */
public class HttpStandIn {

    public static final int DEFAULT_PORT = 18480;

    private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?\\d+))");

    private final HttpServer server;
    private final Map<String, String> accounts = new HashMap<>();
    /** The login tokens given out, with the account each belongs to. */
    private final Map<String, String> tokens = new HashMap<>();
    private String driveAccount;
    private final Set<String> boundDids = new HashSet<>();
    private final Map<String, Map<String, byte[]>> drives = new HashMap<>();
    private final Map<String, Long> driveTimes = new HashMap<>();
    private final Map<String, String> pushClients = new HashMap<>();
    private final Map<String, Set<String>> pushMappings = new HashMap<>();
    private final List<Map<String, String>> wakeUps = new ArrayList<>();
    private String firmwareVersion;
    private byte[] firmwareImage;

    /** Listens on 127.0.0.1:port; port 0 takes a free one. */
    public HttpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public HttpStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the sdk.server.url property. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addAccount(String name, String password) {
        accounts.put(name, password);
    }

    public synchronized void bindDid(String did) {
        boundDids.add(did);
    }

    public synchronized void addDriveItem(String did, String name, byte[] data) {
        drives.computeIfAbsent(did, k -> new LinkedHashMap<>()).put(name, data);
        driveTimes.put(did + "/" + name, System.currentTimeMillis());
    }

    /** The firmware that version.xml announces; image is served with its MD5. */
    public synchronized void setFirmware(String version, byte[] image) {
        firmwareVersion = version;
        firmwareImage = image;
    }

    /** The account whose login token the last drive listing carried; null when it carried none. */
    public synchronized String getDriveAccount() {
        return driveAccount;
    }

    /** The push tokens that the device id is mapped to. */
    public synchronized Set<String> getPushTokens(String did) {
        return new HashSet<>(pushMappings.getOrDefault(did, Collections.emptySet()));
    }

    /** The wake-up requests received, each with its prefix, sn and mac. */
    public synchronized List<Map<String, String>> getWakeUps() {
        return new ArrayList<>(wakeUps);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                route(exchange, path, query, body);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, e.toString());
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
        boolean post = "POST".equals(exchange.getRequestMethod());
        if (post && path.equals("/api/login")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            String expected = accounts.get(form.getOrDefault("name", ""));
            if (expected == null) {
                send(exchange, 404, "{\"error\":\"no such account\"}");
            } else if (!expected.equals(form.get("password"))) {
                send(exchange, 401, "{\"error\":\"wrong password\"}");
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, form.get("name"));
                send(exchange, 200, "{\"token\":\"" + token + "\"}");
            }
        } else if (path.equals("/api/did/status")) {
            boolean bound = boundDids.contains(query.get("did"));
            send(exchange, 200, "{\"result\":" + (bound ? 0 : -1) + ",\"status\":\"" + (bound ? "bound" : "unbound") + "\"}");
        } else if (path.equals("/api/drive")) {
            String did = query.get("did");
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            driveAccount = authorization == null ? null : tokens.get(authorization.substring("Bearer ".length()));
            if (!boundDids.contains(did)) {
                send(exchange, 404, "{\"error\":\"not bound\"}");
                return;
            }
            StringBuilder items = new StringBuilder();
            for (String name : drives.getOrDefault(did, Collections.emptyMap()).keySet()) {
                items.append(items.length() == 0 ? "" : ",").append("{\"name\":\"").append(name)
                        .append("\",\"time\":").append(driveTimes.get(did + "/" + name))
                        .append(",\"path\":\"/drive/").append(did).append('/').append(name).append("\"}");
            }
            send(exchange, 200, "{\"did\":\"" + did + "\",\"items\":[" + items + "]}");
        } else if (path.startsWith("/drive/")) {
            String[] parts = path.split("/", 4);
            byte[] data = parts.length < 4 ? null : drives.getOrDefault(parts[2], Collections.emptyMap()).get(parts[3]);
            send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        } else if (post && path.equals("/reg_client")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            String token = form.get("token");
            if (token == null || token.isEmpty()) {
                send(exchange, 400, "client registration failed: no token");
            } else {
                pushClients.put(token, form.getOrDefault("client_id", ""));
                send(exchange, 200, "client registration is OK");
            }
        } else if (post && path.equals("/reg_mapping")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            String token = form.get("token");
            String did = form.get("did");
            if (token == null || !pushClients.containsKey(token) || did == null || did.isEmpty()) {
                send(exchange, 400, "mapping failed: unknown client or no device id");
            } else {
                pushMappings.computeIfAbsent(did, k -> new HashSet<>()).add(token);
                send(exchange, 200, "mapping is OK");
            }
        } else if (post && path.equals("/cgi-bin/wakeup.cgi")) {
            Map<String, String> fields = new HashMap<>();
            Matcher m = JSON_FIELD.matcher(new String(body, StandardCharsets.UTF_8));
            while (m.find()) {
                fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
            }
            if (fields.containsKey("prefix") && fields.containsKey("sn") && fields.containsKey("mac")) {
                wakeUps.add(fields);
                send(exchange, 200, "{\"result\":0}");
            } else {
                send(exchange, 400, "{\"result\":-1}");
            }
        } else if (path.startsWith("/download/") && firmwareImage != null) {
            String file = path.substring(path.lastIndexOf('/') + 1);
            String image = "fw_" + firmwareVersion + ".bin";
            if (file.equals("version.xml")) {
                send(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<firmware><version>" + firmwareVersion
                        + "</version><image_file>" + image + "</image_file><image_md5>" + image
                        + ".md5</image_md5><size>" + firmwareImage.length + "</size></firmware>\n");
            } else if (file.equals(image)) {
                send(exchange, 200, firmwareImage);
            } else if (file.equals(image + ".md5")) {
                send(exchange, 200, md5(firmwareImage) + "  " + image + "\n");
            } else {
                send(exchange, 404, "not found");
            }
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] data) throws IOException {
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = DEFAULT_PORT;
        List<String[]> options = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else {
                options.add(new String[]{args[i], args[i + 1]});
            }
        }
        HttpStandIn standIn = new HttpStandIn(port);
        for (String[] option : options) {
            String[] value = option[1].split(":", 2);
            switch (option[0]) {
                case "--account":
                    standIn.addAccount(value[0], value.length > 1 ? value[1] : "");
                    break;
                case "--bind":
                    standIn.bindDid(option[1]);
                    break;
                case "--drive":
                    standIn.addDriveItem(value[0], value[1], value[1].getBytes(StandardCharsets.UTF_8));
                    break;
                case "--firmware":
                    standIn.setFirmware(value[0], value.length > 1 ? Files.readAllBytes(Paths.get(value[1]))
                            : ("firmware " + value[0]).getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + option[0]);
            }
        }
        standIn.start();
        System.out.println("HTTP stand-in on " + standIn.getUrl() + " (run the app with -Dsdk.server.url=" + standIn.getUrl() + ")");
    }
}
