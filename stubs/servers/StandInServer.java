// Stand-in for the app's servers (scores backend, push registration, purchase verification, logo
// hosts), which can't be had here. It serves the files of a data folder; no reply is in this code.
//   https://scores.example/<Handler>.ashx?...&packageid=N&<extras>  -> <data>/scores.example/<Handler>/N[_key=value...]
//   (HandlerPerform.ashx, the mirror path, reads the same folder as Handler.ashx)
//   http(s)://<host>/<path>                                          -> <data>/<host>/<path>
//   POST https://push.example/...                                    -> 200, body kept in <data>/push.example/received.json
//   https://inapp-verify.example/...                                 -> always 403 (refused)
// A missing file answers 404, which the app takes as a failed download.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** Query parameters that select data; the others (check, version, language, zone) don't. */
    private static final String[] SELECTING = { "idl", "idp", "idt", "evt", "tid", "round", "gt" };

    private final File data;
    private final HttpServer http;
    private final HttpsServer https;

    /** Serves data on 127.0.0.1:80 and :443, with the key pair of the given PKCS12 key store. */
    public StandInServer(File data, File keyStore, String password) throws Exception {
        this.data = data;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        https.start();
        http.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        byte[] request = exchange.getRequestBody().readAllBytes();
        File file = new File(data, host + path);
        int status = 200;
        if (host.equals("inapp-verify.example")) {
            status = 403;
        } else if (exchange.getRequestMethod().equals("POST")) {
            new File(data, host).mkdirs();
            Files.write(new File(data, host + "/received.json").toPath(), request);
        } else if (path.endsWith(".ashx")) {
            String name = path.substring(1, path.length() - 5).replace("HandlerPerform", "Handler");
            file = new File(data, host + "/" + name + "/" + selection(exchange.getRequestURI().getRawQuery()));
        }
        byte[] reply = new byte[0];
        if (status == 200 && !exchange.getRequestMethod().equals("POST")) {
            if (file.isFile()) {
                reply = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        if (reply.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    /** "packageid=9&idl=5&la=en" -> "9_idl=5": the packageid and the selecting extras, in order. */
    static String selection(String query) {
        String packageId = "";
        StringBuilder extras = new StringBuilder();
        for (String pair : query.split("&")) {
            String key = pair.split("=", 2)[0];
            if (key.equals("packageid")) {
                packageId = pair.substring(key.length() + 1);
            }
            for (String selecting : SELECTING) {
                if (key.equals(selecting)) {
                    extras.append('_').append(pair);
                }
            }
        }
        return packageId + extras;
    }
}
