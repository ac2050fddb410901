/*
 * Stand-in for the book's content and activation server, which can't be had here. It serves the
 * sample book in stubs/book on the loopback address that R.string.author names. As a licence
 * server's stand-in, /GetActiveStatus refuses every code.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class BookServer {
    private static final String BOOK_PATH = "/LoadAppData/InteractiveBook/";
    private static final String REFUSAL = "This stand-in licence server accepts no activation code.";

    private final File bookDir;
    private final Properties book = new Properties();
    private final Date bookDate;
    private final List<String> paid;
    private final byte[] database;
    private final HttpServer http;

    /** Serves the book in bookDir at hostPort (e.g. "127.0.0.1:18765"); the database is built from book.sql by sqlite3. */
    public BookServer(String hostPort, File bookDir) throws IOException {
        this.bookDir = bookDir;
        try (InputStream in = new FileInputStream(new File(bookDir, "book.properties"))) {
            book.load(in);
        }
        bookDate = parseDate(book.getProperty("date"));
        paid = Arrays.asList(book.getProperty("paid").split(","));
        database = buildDatabase(new File(bookDir, "book.sql"));
        String[] hp = hostPort.split(":");
        http = HttpServer.create(new InetSocketAddress(hp[0], Integer.parseInt(hp[1])), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private static byte[] buildDatabase(File sql) throws IOException {
        File db = File.createTempFile("book", ".db");
        db.delete();
        Process p = new ProcessBuilder("sqlite3", db.getPath()).redirectInput(sql).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (p.waitFor() != 0 || !out.isEmpty()) {
                throw new IOException("sqlite3 failed on " + sql + ": " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        byte[] bytes = Files.readAllBytes(db.toPath());
        db.delete();
        return bytes;
    }

    /** A date in the app's form, e.g. 16Dec1979; null when name is none. */
    private static Date parseDate(String name) {
        SimpleDateFormat form = new SimpleDateFormat("ddMMMyyyy", Locale.US);
        form.setLenient(false);
        try {
            return form.parse(name);
        } catch (ParseException e) {
            return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith(BOOK_PATH) && path.endsWith("/moreInfo")) {
            String name = path.substring(BOOK_PATH.length(), path.length() - "/moreInfo".length());
            Date since = parseDate(name);
            File file = new File(bookDir, name);
            if (since != null && bookDate.after(since)) {
                send(ex, 200, "application/octet-stream", database);
            } else if (since != null) {
                send(ex, 200, "text/html", new byte[0]);
            } else if (paid.contains(name)) {
                send(ex, 200, "text/html", "RequireActive".getBytes(StandardCharsets.UTF_8));
            } else if (file.isFile() && bookDir.equals(file.getParentFile())) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/GetSMSNum")) {
            sendJson(ex, "{\"guideLine\":" + quote(book.getProperty("guideLine")) + ",\"numId\":"
                    + Integer.parseInt(book.getProperty("numId")) + ",\"keyMessage\":"
                    + quote(book.getProperty("keyMessage")) + "}");
        } else if (path.equals("/GetActiveStatus")) {
            sendJson(ex, "{\"activeStatus\":\"false\",\"activeCode\":" + quote(REFUSAL) + "}");
        } else if (path.equals("/GetUpdateCode")) {
            String query = ex.getRequestURI().getRawQuery();
            String date = query == null ? "" : URLDecoder.decode(query.replaceFirst("^.*updateDate=([^&]*).*$", "$1"),
                    StandardCharsets.UTF_8);
            Date since = parseDate(date);
            sendJson(ex, "{\"updateCode\":" + (since == null || bookDate.after(since) ? 1 : 0)
                    + ",\"updateDate\":" + quote(book.getProperty("date")) + "}");
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
