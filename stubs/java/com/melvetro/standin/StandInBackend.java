package com.melvetro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (the API host of EnvUtils.getServerUrl), which can't be had here.
 * An HTTPS server on 127.0.0.1 with a certificate that it makes at its start (keytool); it answers
 * the paths that the app calls (POST /gather/behavior, the log upload) with an NBBaseResult JSON
 * {ret, status, message, currentTime} and keeps each request it receives, headers and body, as a
 * file under &lt;dir&gt;/received. Uses the JDK alone, so it also runs from its source file:
 *
 *   java stubs/java/com/melvetro/standin/StandInBackend.java [port=8443] [dir=target/stand-in-backend]
 *
 * A client trusts it through the JVM's trust store setting, which it prints at its start:
 *   -Djavax.net.ssl.trustStore=&lt;dir&gt;/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * and the app is pointed at it with EnvUtils.setCustomServerUrl(serverUrl()).
 */
public class StandInBackend {

    public static final String STORE_PASSWORD = "changeit";

    /** The paths the app calls (NBServiceMap entries that code in the app sends to). */
    private static final List<String> PATHS = Collections.singletonList("/gather/behavior");

    /** One request as it came in. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Received(String method, String path, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(name)) {
                    return String.join(", ", entry.getValue());
                }
            }
            return null;
        }
    }

    private final File dir;
    private final File receivedDir;
    private final File trustStore;
    private final HttpsServer server;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    private StandInBackend(int port, File dir) throws Exception {
        this.dir = dir.getAbsoluteFile();
        this.receivedDir = new File(this.dir, "received");
        receivedDir.mkdirs();
        File keyStore = new File(this.dir, "server.p12");
        trustStore = new File(this.dir, "truststore.p12");
        makeCertificate(keyStore, trustStore);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Makes its certificate and starts; port 0 takes a free port. */
    public static StandInBackend start(int port, File dir) throws Exception {
        return new StandInBackend(port, dir);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getTrustStore() {
        return trustStore;
    }

    /** The URL to hand EnvUtils.setCustomServerUrl: the app's page URL on this server. */
    public String serverUrl() {
        return "https://127.0.0.1:" + getPort() + "/app/home/index?hybridid=nb_imall";
    }

    /** The requests received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** A key pair with a self-signed certificate for 127.0.0.1 and localhost, and a trust store holding it. */
    private static void makeCertificate(File keyStore, File trustStore) throws Exception {
        keyStore.delete();
        trustStore.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD.toCharArray());
        }
        Certificate certificate = keys.getCertificate("backend");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", certificate);
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Received request = new Received(method, path, exchange.getRequestHeaders(), body);
        int number;
        synchronized (received) {
            received.add(request);
            number = received.size();
        }
        keep(number, request);

        int code;
        String json;
        if (!PATHS.contains(path)) {
            code = 404;
            json = result(false, 404, "no such path: " + path);
        } else if (!"POST".equals(method)) {
            code = 405;
            json = result(false, 405, "POST only");
        } else if (body.length == 0) {
            code = 400;
            json = result(false, 400, "empty body");
        } else {
            code = 200;
            json = result(true, 0, "received " + body.length + " bytes");
        }
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        System.out.println(method + " " + path + " " + body.length + " bytes -> " + code);
    }

    /** Writes the request as &lt;dir&gt;/received/NNNN-path.txt: request line, headers, blank line, body. */
    private void keep(int number, Received request) throws IOException {
        StringBuilder text = new StringBuilder(request.method + " " + request.path + "\n");
        for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
            for (String value : header.getValue()) {
                text.append(header.getKey()).append(": ").append(value).append('\n');
            }
        }
        text.append('\n');
        String name = String.format("%04d%s.txt", number, request.path.replaceAll("[^A-Za-z0-9]+", "-"));
        try (OutputStream out = new FileOutputStream(new File(receivedDir, name))) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            out.write(request.body);
        }
    }

    private static String result(boolean ret, int status, String message) {
        return "{\"ret\":" + ret + ",\"status\":" + status + ",\"message\":\"" + message.replace("\\", "\\\\")
                .replace("\"", "\\\"") + "\",\"currentTime\":" + System.currentTimeMillis() + "}";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File dir = new File(args.length > 1 ? args[1] : "target/stand-in-backend");
        StandInBackend backend = start(port, dir);
        System.out.println("Stand-in backend on https://127.0.0.1:" + backend.getPort() + " answering " + PATHS);
        System.out.println("Requests are kept in " + backend.receivedDir);
        System.out.println("Point the app at it: EnvUtils.setCustomServerUrl(\"" + backend.serverUrl() + "\")");
        System.out.println("Trust it: -Djavax.net.ssl.trustStore=" + backend.trustStore
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
        System.out.println("Stop with Ctrl-C.");
    }
}
