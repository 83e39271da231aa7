// Stand-in for the dashcam and the vendor's server: serves a folder over HTTP, takes the info
// upload and, as the camera, speaks the app's TCP line protocol (one JSON object a line).
// Run: java stubs/server/standin/StandIn.java camera <folder> <httpPort> <tcpPort> <model> <mac> <rom>
//      java stubs/server/standin/StandIn.java server <folder> <httpPort>
// In camera mode each line read from standard input goes to the app as it is.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class StandIn {
    private static final Pattern FILENAME = Pattern.compile("\"filename\"\\s*:\\s*\"([^\"]*)\"");
    private final File folder;
    private final HttpServer http;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket tcp;

    public StandIn(File folder, int httpPort) throws IOException {
        this.folder = folder.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        if (ex.getRequestMethod().equals("POST") && path.equals("/upload_machine_info")) {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(new File(folder, "uploads.txt").toPath(), URLDecoder.decode(form, StandardCharsets.UTF_8) + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/ini.htm") && "cmd=gpsdatalist".equals(ex.getRequestURI().getQuery())) {
            StringBuilder json = new StringBuilder("{\"gpsfolder\":\"gps\",\"gpsdata\":[");
            File[] dats = new File(folder, "gps").listFiles((dir, name) -> name.endsWith(".dat"));
            for (int i = 0; dats != null && i < dats.length; i++)
                json.append(i > 0 ? "," : "").append('"').append(dats[i].getName()).append('"');
            body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path).getCanonicalFile();
            if (file.isFile() && file.toPath().startsWith(folder.toPath()))
                body = Files.readAllBytes(file.toPath());
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null)
                out.write(body);
        }
    }

    /** Starts the line protocol on 127.0.0.1:tcpPort; each app that connects is told the camera's info. */
    public void camera(int tcpPort, String model, String mac, String rom) throws IOException {
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress("127.0.0.1", tcpPort));
        String info = "{\"msg\":\"got_sys_info\",\"model\":\"" + model + "\",\"servermac\":\"" + mac + "\",\"romversion\":\"" + rom + "\"}";
        new Thread(() -> {
            try {
                while (true) {
                    Socket app = tcp.accept();
                    clients.add(app);
                    if (tcp.isClosed())
                        app.close();
                    write(app, info);
                    new Thread(() -> read(app)).start();
                }
            } catch (IOException closed) {
                // close() ends the loop
            }
        }).start();
    }

    private void read(Socket app) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                Matcher m = FILENAME.matcher(line);
                if (line.contains("\"delete\"") && m.find())
                    delete(m.group(1));
            }
        } catch (IOException dropped) {
            // the app or close() dropped the link
        }
        clients.remove(app);
    }

    private void delete(String name) throws IOException {
        try (Stream<java.nio.file.Path> files = Files.walk(folder.toPath())) {
            files.filter(p -> p.getFileName().toString().equals(name)).forEach(p -> p.toFile().delete());
        }
    }

    private static void write(Socket app, String line) {
        try {
            synchronized (app) {
                app.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
                app.getOutputStream().flush();
            }
        } catch (IOException dropped) {
            // a dropped app is removed by its reader
        }
    }

    /** Sends a line to every connected app. */
    public void send(String line) {
        for (Socket app : clients)
            write(app, line);
    }

    public void close() {
        http.stop(0);
        quietly(tcp);
        for (Socket app : clients)
            quietly(app);
    }

    private static void quietly(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    public static void main(String[] args) throws IOException {
        StandIn standIn = new StandIn(new File(args[1]), Integer.parseInt(args[2]));
        if (args[0].equals("camera")) {
            standIn.camera(Integer.parseInt(args[3]), args[4], args[5], args[6]);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null)
                standIn.send(line);
        }
    }
}
