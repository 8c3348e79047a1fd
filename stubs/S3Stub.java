/*
 * S3 stand-in: not Amazon S3, and no part of the SDK. A small HTTPS proxy for tests and local runs,
 * so that SdkUtil's S3 client reaches no Amazon server. Point the client at it through the proxy
 * settings (http.proxyHost / http.proxyPort) and trust its certificate (javax.net.ssl.trustStore).
 *
 * It accepts CONNECT, then speaks TLS as s3.amazonaws.com and *.s3.amazonaws.com with a self-signed
 * certificate that keytool makes on first start, and answers from files:
 *   HEAD /              200, no body (the SDK's bucket-region probe)
 *   GET  /<key>         the bytes of <folder>/<bucket>/<key>, ETag = their MD5; 404 NoSuchKey if absent
 * The bucket is taken from the Host header (<bucket>.s3.amazonaws.com), else from the path.
 *
 * Run: java stubs/S3Stub.java <port, 0 for any> <folder> <keystore file> [store password]
 * It prints "S3 stand-in listening on 127.0.0.1:<port>" once it accepts connections.
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class S3Stub {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        File root = new File(args[1]);
        File keystore = new File(args[2]);
        char[] password = (args.length > 3 ? args[3] : "changeit").toCharArray();
        if (!keystore.exists()) {
            int rc = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", new String(password),
                    "-alias", "s3", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=s3.amazonaws.com", "-ext", "SAN=dns:s3.amazonaws.com,dns:*.s3.amazonaws.com")
                    .inheritIO().start().waitFor();
            if (rc != 0) {
                throw new IllegalStateException("keytool failed with exit code " + rc);
            }
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        SSLSocketFactory factory = tls.getSocketFactory();

        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("S3 stand-in listening on 127.0.0.1:" + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket client = server.accept();
            new Thread(() -> {
                try (Socket s = client) {
                    serve(s, factory, root);
                } catch (IOException e) {
                    // the client went away; nothing to answer
                }
            }).start();
        }
    }

    /** Answers the CONNECT, then every request on the TLS tunnel. */
    private static void serve(Socket plain, SSLSocketFactory factory, File root) throws IOException {
        InputStream in = new BufferedInputStream(plain.getInputStream());
        String first = readLine(in);
        String[] connect = first == null ? new String[] {""} : first.split(" ");
        readHeaders(in);
        OutputStream out = plain.getOutputStream();
        if (!"CONNECT".equals(connect[0]) || connect.length < 2) {
            out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        String target = connect[1].substring(0, connect[1].lastIndexOf(':'));
        SSLSocket tls = (SSLSocket) factory.createSocket(plain, target, plain.getPort(), true);
        tls.setUseClientMode(false);
        in = new BufferedInputStream(tls.getInputStream());
        out = tls.getOutputStream();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            String[] request = line.split(" ");
            Map<String, String> headers = readHeaders(in);
            long length = Long.parseLong(headers.getOrDefault("content-length", "0"));
            while (length-- > 0 && in.read() != -1) {
                // request bodies are not used
            }
            String host = headers.getOrDefault("host", target).replaceFirst(":\\d+$", "");
            String path = request[1].replaceFirst("\\?.*$", "");
            String bucket;
            if (host.endsWith(".s3.amazonaws.com")) {
                bucket = host.substring(0, host.length() - ".s3.amazonaws.com".length());
            } else {
                bucket = path.substring(1).replaceFirst("/.*$", "");
                path = path.substring(1 + bucket.length());
            }
            String key = URLDecoder.decode(path.replaceFirst("^/", "").replace("+", "%2B"), "UTF-8");
            respond(out, request[0], new File(new File(root, bucket), key), key);
        }
    }

    private static void respond(OutputStream out, String method, File file, String key) throws IOException {
        if ("HEAD".equals(method) && key.isEmpty()) {
            send(out, 200, "OK", null, new byte[0], false);
        } else if (("GET".equals(method) || "HEAD".equals(method)) && file.isFile()) {
            byte[] body = Files.readAllBytes(file.toPath());
            send(out, 200, "OK", "ETag: \"" + md5(body) + "\"\r\nContent-Type: application/octet-stream\r\n",
                    body, "HEAD".equals(method));
        } else {
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchKey</Code>"
                    + "<Message>The specified key does not exist.</Message><Key>" + key.replace("&", "&amp;")
                    .replace("<", "&lt;") + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
            send(out, 404, "Not Found", "Content-Type: application/xml\r\n", body, "HEAD".equals(method));
        }
    }

    private static void send(OutputStream out, int status, String reason, String headers, byte[] body,
            boolean headOnly) throws IOException {
        String head = "HTTP/1.1 " + status + " " + reason + "\r\nContent-Length: " + body.length + "\r\n"
                + (headers == null ? "" : headers) + "\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!headOnly) {
            out.write(body);
        }
        out.flush();
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** Reads one CRLF-terminated line; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
