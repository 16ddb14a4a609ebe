// Stand-in for the suite's messaging server (not the real one): a tiny HTTP server
// that answers the client's text commands and keeps its data per login under a directory.
// Start: javac MessageServer.java && java MessageServer <port> <dataDir>
// (listens on 127.0.0.1:<port>, any path; tests can call MessageServer.start(0, dir) in-process).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class MessageServer {

    private static final Charset CS = StandardCharsets.ISO_8859_1;

    private final File dir;

    private MessageServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("MessageServer listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port); data goes under dir. */
    public static HttpServer start(int port, File dir) throws IOException {
        dir.mkdirs();
        MessageServer ms = new MessageServer(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ms::handle);
        server.start();
        return server;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), CS);
        String answer;
        try {
            answer = answer(body);
        } catch (Exception e) {
            answer = "ERROR";
        }
        System.out.println("MessageServer: " + body.split("\\|", 3)[body.startsWith("|") ? 1 : 0] + " -> " + answer);
        byte[] out = answer.getBytes(CS);
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(String body) throws IOException {
        // Normalize so that p[1] is the command and p[2] the login; "#|#" is a literal "|".
        // Tabs and line breaks become spaces so that every record stays one tab-separated line.
        String[] p = ((body.startsWith("|") ? "" : "|") + body).replace("#|#", "\0").split("\\|", -1);
        for (int i = 0; i < p.length; i++) {
            p[i] = p[i].replace('\0', '|').replaceAll("[\t\r\n]", " ");
        }
        switch (p[1]) {
            case "Message":
                return message(p);
            case "businesscard":
                append(file(p[2], "cards.txt"),
                        "card from=" + p[2] + " phone=" + p[5] + " device=" + p[4] + " to=" + p[6]);
                return "businesscard|True";
            case "getallcontacts": {
                StringBuilder sb = new StringBuilder();
                for (String[] c : contacts(p[2])) {
                    sb.append("|Contact|").append(String.join("|", c));
                }
                return sb.append('|').toString();
            }
            case "addNewContact": {
                List<String[]> list = contacts(p[2]);
                int id = 1;
                for (String[] c : list) {
                    id = Math.max(id, Integer.parseInt(c[0]) + 1);
                }
                list.add(new String[] {"" + id, p[5], p[6], p[7], p[4]});
                save(p[2], list);
                return "|ContactAdded|" + id;
            }
            case "updateContact": {
                List<String[]> list = contacts(p[2]);
                for (String[] c : list) {
                    if (c[0].equals(p[4])) {
                        c[1] = p[5];
                        c[2] = p[6];
                        c[3] = p[7];
                        c[4] = p[8];
                        save(p[2], list);
                        return "|ContactUpdated|True";
                    }
                }
                return "|ContactUpdated|False";
            }
            case "deleteContact": {
                List<String[]> list = contacts(p[2]);
                boolean found = list.removeIf(c -> c[0].equals(p[4]));
                save(p[2], list);
                return "|ContactDeleted|" + (found ? "True" : "False");
            }
            default:
                return "ERROR";
        }
    }

    // |Message|login|pwd|first|others$joined|subject|text|Notif|file name|length|<Base64>
    private String message(String[] p) throws IOException {
        File outbox = file(p[2], "outbox.txt");
        int id = (outbox.exists() ? Files.readAllLines(outbox.toPath(), CS).size() : 0) + 1;
        String to = p[4] + (p[5].isEmpty() ? "" : "," + p[5].replace('$', ','));
        String fileName = new File(p[9]).getName();
        append(outbox, "id=" + id + "\tflash=" + p[6].startsWith("@") + "\tnotif=" + p[8] + "\tto=" + to
                + "\tsubject=" + p[6] + "\ttext=" + p[7] + "\tfile=" + fileName);
        if (!p[10].isEmpty()) {
            String data = p[11].substring(0, Math.min(p[11].length(), Integer.parseInt(p[10].trim())));
            Files.write(file(p[2], fileName).toPath(), Base64.getMimeDecoder().decode(data));
        }
        return "|DeliveryMsg|" + id + "|Sent|";
    }

    private List<String[]> contacts(String login) throws IOException {
        List<String[]> list = new ArrayList<>();
        File f = file(login, "contacts.txt");
        if (f.exists()) {
            for (String line : Files.readAllLines(f.toPath(), CS)) {
                list.add(line.split("\t", -1));
            }
        }
        return list;
    }

    private void save(String login, List<String[]> list) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String[] c : list) {
            lines.add(String.join("\t", c));
        }
        Files.write(file(login, "contacts.txt").toPath(), lines, CS);
    }

    private void append(File f, String line) throws IOException {
        Files.writeString(f.toPath(), line + "\n", CS,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** The file name inside the login's directory (created on demand). */
    private File file(String login, String name) {
        File d = new File(dir, login);
        d.mkdirs();
        return new File(d, name);
    }
}
