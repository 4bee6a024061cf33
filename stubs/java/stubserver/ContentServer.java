// Stands in for the content server: catalogue, songs, lyrics, versions, backgrounds and the LRCSrv.asmx lyric match service.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer implements HttpHandler {
    static final String MATCH_PATH = "/LRCProject/LRCSrv.asmx/getMatchLRCWithLang";
    static final String POOL = "LRCProject/pool";
    /** A pool lyric fits when its length is at most this many seconds away from the song's. */
    static final int TOLERANCE = 10;
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");

    private final File dataDir;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ContentServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Binds localhost on each port (8090, 8091 and 8092 when none are given), all serving dataDir. */
    public static ContentServer start(File dataDir, int... ports) throws IOException {
        if (ports.length == 0) ports = new int[] {8090, 8091, 8092};
        ContentServer server = new ContentServer(dataDir);
        for (int port : ports) {
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            http.createContext("/", server);
            http.setExecutor(server.executor);
            http.start();
            server.servers.add(http);
        }
        return server;
    }

    public void stop() {
        for (HttpServer http : servers) http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/server-data");
        int[] ports = new int[Math.max(0, args.length - 1)];
        for (int i = 0; i < ports.length; i++) ports[i] = Integer.parseInt(args[i + 1]);
        ContentServer server = start(dir, ports);
        for (HttpServer http : server.servers)
            System.out.println("Serving " + dir.getAbsolutePath() + " at http://localhost:" + http.getAddress().getPort() + "/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // getPath() decodes %XX and leaves a literal '+' as it is.
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && path.equals(MATCH_PATH)) {
                send(ex, 200, "application/json; charset=utf-8", match(readForm(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dataDir, path);
            if (!"GET".equals(ex.getRequestMethod()) || !file.isFile()) {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".lrc") || n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(buf.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /**
     * Picks the pool lyric whose length (its last time tag, in seconds) is closest to MediaDuraton,
     * within TOLERANCE and not among the comma-separated ids in LRCs. The answer is a JSON string:
     * the lyric's lines joined by "\n" escapes, then "L@<id>"; "" when nothing fits.
     */
    String match(Map<String, String> form) throws IOException {
        double duration = Double.parseDouble(form.get("MediaDuraton").trim());
        List<String> shown = Arrays.asList(String.valueOf(form.get("LRCs")).split(","));
        File[] files = new File(dataDir, POOL).listFiles();
        File best = null;
        double bestDiff = 0;
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String id = f.getName().replaceFirst("\\.lrc$", "");
                if (!f.getName().endsWith(".lrc") || shown.contains(id)) continue;
                double diff = Math.abs(length(f) - duration);
                if (diff <= TOLERANCE && (best == null || diff < bestDiff)) {
                    best = f;
                    bestDiff = diff;
                }
            }
        }
        if (best == null) return "\"\"";
        StringBuilder sb = new StringBuilder("\"");
        for (String line : new String(Files.readAllBytes(best.toPath()), StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.trim().length() > 0) sb.append(line.trim().replace("\\", "\\\\").replace("\"", "\\\"")).append("\\n");
        }
        return sb.append("L@").append(best.getName().replaceFirst("\\.lrc$", "")).append("\"").toString();
    }

    /** Seconds given by the last time tag of the file. */
    static double length(File lrc) throws IOException {
        Matcher m = TIME.matcher(new String(Files.readAllBytes(lrc.toPath()), StandardCharsets.UTF_8));
        double last = 0;
        while (m.find()) last = Integer.parseInt(m.group(1)) * 60 + Double.parseDouble(m.group(2));
        return last;
    }
}
