// Stand-in for the app's backend (the API host of EnvUtils.getServerUrl), which can't be had here.
package com.melvetro.standin;

import com.sun.net.httpserver.Headers;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (the API host of EnvUtils.getServerUrl), which can't be had here.
 * An HTTPS server on 127.0.0.1 with a certificate that it makes at its start (keytool). It answers
 * the paths that the app calls (POST /gather/behavior, the log upload) with an NBBaseResult JSON
 * {ret, status, message, currentTime}, and keeps every request it receives, request line, headers
 * and body, as a file &lt;dir&gt;/received/NNNN-path.txt. Uses the JDK alone, so it runs from its
 * source file:
 *
 *   java stubs/java/com/melvetro/standin/StandInBackend.java [port=8443] [dir=target/stand-in-backend]
 *
 * At its start it prints its address, the URL to give EnvUtils.setCustomServerUrl, and the JVM
 * options through which a run trusts it (javax.net.ssl.trustStore=&lt;dir&gt;/truststore.p12).
 */
public class StandInBackend {

    private static final String STORE_PASSWORD = "changeit";

    /** The paths that the app calls. */
    private static final List<String> PATHS = Collections.singletonList("/gather/behavior");

    private final File receivedDir;
    private final AtomicInteger count = new AtomicInteger();

    private StandInBackend(File receivedDir) {
        this.receivedDir = receivedDir;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File dir = new File(args.length > 1 ? args[1] : "target/stand-in-backend").getAbsoluteFile();
        File receivedDir = new File(dir, "received");
        receivedDir.mkdirs();
        File keyStore = new File(dir, "server.p12");
        File trustStore = new File(dir, "truststore.p12");
        makeCertificate(keyStore, trustStore);

        KeyStore keys = load(keyStore);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        final StandInBackend backend = new StandInBackend(receivedDir);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.answer(exchange);
            }
        });
        server.start();
        port = server.getAddress().getPort();
        System.out.println("Stand-in backend on https://127.0.0.1:" + port + " answering " + PATHS);
        System.out.println("Requests are kept in " + receivedDir);
        System.out.println("Server URL for EnvUtils.setCustomServerUrl: https://127.0.0.1:" + port
                + "/app/home/index?hybridid=nb_imall");
        System.out.println("JVM options that trust it: -Djavax.net.ssl.trustStore=" + trustStore
                + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
        System.out.println("Stop with Ctrl-C.");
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
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", load(keyStore).getCertificate("backend"));
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, STORE_PASSWORD.toCharArray());
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        keep(count.incrementAndGet(), method, path, exchange.getRequestHeaders(), body);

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
    private void keep(int number, String method, String path, Headers headers, byte[] body) throws IOException {
        StringBuilder text = new StringBuilder(method + " " + path + "\n");
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String value : header.getValue()) {
                text.append(header.getKey()).append(": ").append(value).append('\n');
            }
        }
        text.append('\n');
        String name = String.format("%04d%s.txt", number, path.replaceAll("[^A-Za-z0-9]+", "-"));
        File file = new File(receivedDir, name);
        File partial = new File(receivedDir, name + ".part");
        try (OutputStream out = new FileOutputStream(partial)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            out.write(body);
        }
        partial.renameTo(file);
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
}
