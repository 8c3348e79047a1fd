package com.zalririx.sharedservices;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the S3 stand-in (stubs/S3Stub.java) once per test JVM, serving src/test/resources/s3, and
 * points the SDK at it through the proxy settings. It is stopped when the JVM exits.
 */
public final class TestSupport {

    public static final String BUCKET = "evas-vault";

    private static boolean started;

    private TestSupport() {
    }

    public static synchronized void startS3StandIn() throws Exception {
        if (started) {
            return;
        }
        final Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/S3Stub.java", "0",
                "src/test/resources/s3", System.getProperty("javax.net.ssl.trustStore"))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(stub.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("S3 stand-in listening on ")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("The S3 stand-in did not start");
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(':') + 1));
        System.setProperty("AWS_VREF", BUCKET);
        started = true;
    }
}
