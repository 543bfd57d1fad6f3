package host.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's server, on 127.0.0.1: it answers the remote-config request
 * ({@code /config}, which UpdateChecker asks) with the JSON of a given file, and writes each
 * feedback posted to {@code /feedback} (FeedbackActivity.postFeedback's multipart form) into a
 * folder of its own under a given folder: every text field as NAME.txt, every file part under its
 * file name. Runs point the app at it with the system property "app.server" set to
 * {@link #getAddress()}. From a shell: {@code java -cp target/classes host.server.AppServer
 * CONFIG.json FEEDBACK_FOLDER [PORT]}.
 */
public class AppServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern NAME = Pattern.compile(" name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final File config;
    private final File feedbackFolder;
    private int feedbackCount;

    /** Listens on the port, or on a free one when it is 0. */
    public AppServer(File config, File feedbackFolder, int port) throws IOException {
        this.config = config;
        this.feedbackFolder = feedbackFolder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", new ConfigHandler());
        server.createContext("/feedback", new FeedbackHandler());
        server.start();
    }

    /** Starts one on a free port and gives the base address to put in "app.server". */
    public static String start(File config, File feedbackFolder) throws IOException {
        return new AppServer(config, feedbackFolder, 0).getAddress();
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(new File(args[0]), new File(args[1]),
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("Server stand-in at " + server.getAddress()
                + " (the app's system property app.server points it here)");
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Answers with the config file as it is at the time of the request. */
    private class ConfigHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            answer(exchange, 200, Files.readAllBytes(config.toPath()), "application/json; charset=utf-8");
        }
    }

    /** Splits the multipart form at its boundary and writes each part into the feedback's folder. */
    private class FeedbackHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
            if (!boundary.find()) {
                answer(exchange, 400, "multipart form expected".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            File folder;
            synchronized (AppServer.this) {
                folder = new File(feedbackFolder, "feedback-" + (++feedbackCount));
            }
            folder.mkdirs();
            // ISO-8859-1 maps each byte to one char, so the file parts come back byte for byte. The
            // leading line break lets the first delimiter split like the others.
            String body = "\r\n" + new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            for (String part : body.split("\r\n--" + Pattern.quote(boundary.group(1)))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                String headers = headersEnd < 0 ? "" : part.substring(0, headersEnd);
                Matcher name = NAME.matcher(headers);
                if (!name.find()) {
                    continue;
                }
                Matcher fileName = FILE_NAME.matcher(headers);
                String target = fileName.find() ? new File(fileName.group(1)).getName() : name.group(1) + ".txt";
                FileOutputStream out = new FileOutputStream(new File(folder, target));
                out.write(part.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1));
                out.close();
            }
            System.out.println("Feedback written to " + folder);
            answer(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }
}
