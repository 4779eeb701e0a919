// Stand-in for the app's content servers (languages, remote settings and product ids, home lists, videos, articles,
// stories, plans, recipes, notifications, the AI coach's answer and voice, the anime generator's token and pictures,
// feedback and sign-up posts), which can't be had here. One in-process HTTP (80) and HTTPS (443) server on a loopback
// address; the JVM finds it through the hosts file given as -Djdk.net.hosts.file (pom.xml argLine, made by
// prep-android.sh) and trusts its certificate through -Djavax.net.ssl.trustStore. The answers come from the JSON
// files in stubs/standin/data: routes.json names the file for each path, and in each file the first key that matches
// the request's parameters (query and posted fields; "p=v", "p" = present, "a=b&c", "*") gives the answer, with {p}
// replaced by the request's value of p.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final String RUNNING = "standin.server.address";  // set once per JVM, seen by every sandbox
    private static final char[] PASSWORD = "standin".toCharArray();
    private final Path data = Paths.get(System.getProperty("standin.data", "stubs/standin/data"));
    private static final AtomicInteger ANSWERED = new AtomicInteger();
    private final Map<String, String> routes = new LinkedHashMap<>();

    /** How many requests have been answered so far (the runner waits for the app's requests to settle). */
    public static int answered() {
        return ANSWERED.get();
    }

    /** Starts the server once per JVM (later calls return at once) and returns the address it listens on. */
    public static synchronized String start() throws Exception {
        if (System.getProperty(RUNNING) != null) return System.getProperty(RUNNING);
        StandInServer server = new StandInServer();
        server.loadRoutes(Paths.get(System.getProperty("standin.res", "src/main/res")));
        Path dir = Paths.get(System.getProperty("standin.dir", "target/standin"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("server.p12").toFile())) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // SunJSSE sets up its curves once per JVM, and fails to once Robolectric has put Conscrypt first: do it now
        tls.createSSLEngine();
        // 127.0.0.1 unless another JVM (another test run) holds its ports: then the next loopback address
        for (int i = 1; i < 40; i++) {
            InetAddress address = InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i});
            HttpServer http = null;
            try {
                http = HttpServer.create(new InetSocketAddress(address, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                for (HttpServer s : new HttpServer[]{http, https}) {
                    s.createContext("/", server::handle);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stand-in server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
            } catch (BindException e) {
                if (http != null) http.stop(0);
                continue;
            }
            String names = String.join(" ", Files.readAllLines(dir.resolve("hostnames")));
            Files.writeString(dir.resolve("hosts"), Files.readAllLines(dir.resolve("hosts")).get(0)  // localhost line
                    + "\n" + address.getHostAddress() + " " + names + "\n");
            System.setProperty(RUNNING, address.getHostAddress());
            return address.getHostAddress();
        }
        throw new BindException("no free loopback address for ports 80 and 443");
    }

    /** routes.json: path (or path prefix ending in *) -> data file; {name} stands for the path of a string resource. */
    private void loadRoutes(Path res) throws Exception {
        String strings = "";
        try (var files = Files.list(res.resolve("values"))) {
            for (Path f : files.collect(Collectors.toList())) strings += Files.readString(f);
        } catch (Exception e) {
            System.out.println("stand-in server: no resource strings read: " + e);
        }
        for (Map.Entry<String, JsonElement> e : read("routes.json").entrySet()) {
            String key = e.getKey();
            Matcher ref = Pattern.compile("\\{(\\w+)}").matcher(key);
            if (ref.find()) {
                Matcher s = Pattern.compile("<string name=\"" + ref.group(1) + "\"[^>]*>\"?(https?://[^/\"<]*)?([^?\"<]*)").matcher(strings);
                if (!s.find()) continue;  // not written yet
                key = key.replace(ref.group(), s.group(2));
            }
            routes.put(key, e.getValue().getAsString());
        }
    }

    private JsonObject read(String file) throws Exception {
        return JsonParser.parseString(Files.readString(data.resolve(file))).getAsJsonObject();
    }

    private void handle(HttpExchange ex) {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        String path = ex.getRequestURI().getPath(), file = null;
        Map<String, String> p = new LinkedHashMap<>();
        try {
            fields(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                json(body, p);
            } else {
                fields(body, p);
            }
            if (p.containsKey("payload")) decrypt(p);
            // the AI coach's question and language, from the prompt the camera screen builds
            Matcher q = Pattern.compile("User Message: (.*?)\\s*(\\n|$)").matcher(p.getOrDefault("ogQuery", ""));
            if (q.find()) p.put("question", q.group(1));
            q = Pattern.compile("Language Code: (\\S+)").matcher(p.getOrDefault("ogQuery", ""));
            if (q.find()) p.put("language", q.group(1));
            file = routes.get(path);
            String prefix = "";  // else the longest prefix route (key ending in *); the rest of the path is "_"
            for (String key : routes.keySet()) {
                String k = key.substring(0, key.length() - 1);
                if (file == null && key.endsWith("*") && path.startsWith(k) && k.length() >= prefix.length()) prefix = k;
            }
            if (file == null && routes.containsKey(prefix + "*")) {
                file = routes.get(prefix + "*");
                p.put("_", path.substring(prefix.length()));
            }
            if (path.matches(".*\\.(png|jpe?g|webp|gif)$")) {
                type = "image/png";
                out = image(path);
            } else if ("@voice".equals(file)) {
                // raw PCM, 16-bit mono 22,050 Hz, as asked for: silence about as long as the text takes to say
                type = "audio/L16; rate=22050; channels=1";
                out = new byte[2 * 22050 * Math.max(1, p.getOrDefault("text", "").length() / 14)];
            } else {
                out = file == null ? null : answer(read(file), p);
                if (out == null) {
                    code = 404;
                    out = "{\"error\":\"the stand-in server has nothing for this request\"}".getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"error\":" + new Gson().toJson(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("stand-in server: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + path + " -> " + code + " " + (file == null ? "" : file));
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (Exception e) {
            System.out.println("stand-in server: " + e);
        } finally {
            ex.close();
            ANSWERED.incrementAndGet();
        }
    }

    /** The first key of the table whose conditions the request meets, its value filled with the request's values. */
    static byte[] answer(JsonObject table, Map<String, String> p) {
        for (Map.Entry<String, JsonElement> e : table.entrySet()) {
            boolean match = true;
            for (String cond : e.getKey().split("&")) {
                int eq = cond.indexOf('=');
                match &= cond.equals("*") || (eq < 0 ? p.containsKey(cond) : cond.substring(eq + 1).equalsIgnoreCase(p.get(cond.substring(0, eq))));
            }
            if (!match) continue;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(e.getValue().toString());
            StringBuilder filled = new StringBuilder();
            while (m.find()) {
                String v = p.containsKey(m.group(1)) ? new Gson().toJson(p.get(m.group(1))) : "\"" + m.group() + "\"";
                m.appendReplacement(filled, Matcher.quoteReplacement(v.substring(1, v.length() - 1)));
            }
            return m.appendTail(filled).toString().getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void json(String body, Map<String, String> p) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
    }

    /**
     * The anime generator's request as the app's WebBridge.encryptPayload builds it: Base64 of the 16-byte key (also
     * the IV), HMAC-SHA256 of the ciphertext, and the AES/CBC ciphertext of a JSON object. With a matching HMAC, the
     * object's fields join the request's, and "picture" names the picture of that model and prompt.
     */
    private static void decrypt(Map<String, String> p) throws Exception {
        byte[] b = Base64.getDecoder().decode(p.get("payload")), key = Arrays.copyOf(b, 16);
        byte[] text = Arrays.copyOfRange(b, 48, b.length);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        if (!MessageDigest.isEqual(mac.doFinal(text), Arrays.copyOfRange(b, 16, 48))) return;
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");  // the same padding as PKCS7 for 16-byte blocks
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        json(new String(aes.doFinal(text), StandardCharsets.UTF_8), p);
        p.put("picture", Integer.toHexString(Objects.hash(p.get("model"), p.get("prompt"))));
    }

    /** a=1&b=x%20y&flag: later values win, as on the real servers (PHP) */
    private static void fields(String raw, Map<String, String> p) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                p.put(pair, "");
            }
        }
    }

    /** a plain placeholder picture: a small square in a colour of its own for each path */
    private static byte[] image(String path) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
