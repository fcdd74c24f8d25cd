/*
 * Runs the backend program from its source file in a JVM of its own, then reads back the requests
 * it wrote to disk. start polls the process output for the chosen port, points this JVM's
 * trust-store properties at the trust store the backend made, and returns a handle. received
 * parses each kept request file, and stop destroys the process.
 */
package com.melvetro.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in backend with the README's command in a process of its own, and has this JVM
 * trust it through the trust-store setting, as a run does. Reads back what it kept.
 */
public final class BackendForTests {

    /** One request as the backend kept it. */
    public static class Received {
        public String method;
        public String path;
        public final List<String> headers = new ArrayList<>();
        public String body;

        /**
         * Case-insensitive match of "Name: " at the start of each kept line; the first match's
         * value after the colon and space is returned, or null if none matches.
         */
        public String header(String name) {
            for (String header : headers) {
                if (header.toLowerCase().startsWith(name.toLowerCase() + ": ")) {
                    return header.substring(name.length() + 2);
                }
            }
            return null;
        }
    }

    private final Process process;
    private final File dir;
    public final int port;

    private BackendForTests(Process process, File dir, int port) {
        this.process = process;
        this.dir = dir;
        this.port = port;
    }

    public static BackendForTests start() throws Exception {
        // A fresh folder for each start, named with nanoTime, so requests kept by earlier runs are
        // never read back.
        File dir = new File("target/stand-in-backend-" + System.nanoTime()).getAbsoluteFile();
        dir.mkdirs();
        File out = new File(dir, "out.txt");
        // Launches the JDK's java on the source file, with port 0 so the server picks a free port,
        // and the folder; output and errors both go to out.txt. The source path is relative to the
        // working directory.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "../../stubs/java/com/melvetro/standin/StandInBackend.java", "0", dir.getPath())
                .redirectErrorStream(true).redirectOutput(out).start();
        Pattern started = Pattern.compile("Stand-in backend on https://127.0.0.1:(\\d+)");
        // Polls out.txt every 100 ms for at most 600 tries, 60 seconds, stopping early if the
        // process exits; on failure the process is destroyed and its output is put in the
        // exception.
        for (int i = 0; i < 600 && process.isAlive(); i++) {
            Matcher matcher = started.matcher(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
            if (matcher.find()) {
                // Set before any HTTPS connection from this JVM, so the backend's self-signed
                // certificate is trusted; the password is the backend's store password.
                System.setProperty("javax.net.ssl.trustStore", new File(dir, "truststore.p12").getPath());
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                return new BackendForTests(process, dir, Integer.parseInt(matcher.group(1)));
            }
            Thread.sleep(100);
        }
        process.destroy();
        throw new IOException("the stand-in backend did not start: " + new String(Files.readAllBytes(out.toPath())));
    }

    public String serverUrl() {
        return "https://127.0.0.1:" + port + "/app/home/index?hybridid=nb_imall";
    }

    /** The requests kept so far, oldest first. */
    public List<Received> received() throws IOException {
        // Kept names start with a zero-padded counter, so sorting gives arrival order; the .txt
        // filter leaves out .part files still being written.
        String[] names = new File(dir, "received").list((d, name) -> name.endsWith(".txt"));
        Arrays.sort(names);
        List<Received> all = new ArrayList<>();
        for (String name : names) {
            String text = new String(Files.readAllBytes(new File(dir, "received/" + name).toPath()), StandardCharsets.UTF_8);
            // The request line and headers end at the first blank line; everything after it is the
            // body.
            int end = text.indexOf("\n\n");
            String[] lines = text.substring(0, end).split("\n");
            Received received = new Received();
            received.method = lines[0].split(" ")[0];
            received.path = lines[0].split(" ")[1];
            received.headers.addAll(Arrays.asList(lines).subList(1, lines.length));
            received.body = text.substring(end + 2);
            all.add(received);
        }
        return all;
    }

    public void stop() {
        process.destroy();
    }
}
