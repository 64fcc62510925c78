// Stand-in support shared by the RouterCommJNI, router and cloud stand-ins: where their files are, TLS, JSON over HTTP, the router's plugin files.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StandIns {

    private static SSLContext clientContext;

    private StandIns() {
    }

    /** The stubs folder: system property standin.dir, default "stubs" (relative to the working directory). */
    public static Path dir() {
        return Paths.get(System.getProperty("standin.dir", "stubs"));
    }

    public static JsonObject readJson(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Client TLS that trusts only the stand-in CA (stubs/tls/ca.pem). */
    public static synchronized SSLContext clientTls() throws Exception {
        if (clientContext == null) {
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            List<Certificate> certs = readCertificates(dir().resolve("tls/ca.pem"));
            for (int i = 0; i < certs.size(); i++) {
                trust.setCertificateEntry("ca" + i, certs.get(i));
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            clientContext = context;
        }
        return clientContext;
    }

    /** Server TLS with the stand-in cloud's key and certificate chain (stubs/tls/server.key, server.pem). */
    public static SSLContext serverTls() throws Exception {
        byte[] der = pemBlocks(dir().resolve("tls/server.key"), "PRIVATE KEY").get(0);
        PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
        List<Certificate> chain = readCertificates(dir().resolve("tls/server.pem"));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", key, new char[0], chain.toArray(new Certificate[0]));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static List<Certificate> readCertificates(Path file) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<Certificate> certs = new ArrayList<>();
        for (byte[] der : pemBlocks(file, "CERTIFICATE")) {
            certs.add(factory.generateCertificate(new java.io.ByteArrayInputStream(der)));
        }
        return certs;
    }

    private static List<byte[]> pemBlocks(Path file, String type) throws IOException {
        List<byte[]> blocks = new ArrayList<>();
        String text = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII);
        String begin = "-----BEGIN " + type + "-----";
        String end = "-----END " + type + "-----";
        int from = text.indexOf(begin);
        while (from >= 0) {
            int to = text.indexOf(end, from);
            String body = text.substring(from + begin.length(), to).replaceAll("\\s", "");
            blocks.add(Base64.getDecoder().decode(body));
            from = text.indexOf(begin, to);
        }
        return blocks;
    }

    /**
     * POSTs a JSON body and returns the parsed JSON reply, whatever the HTTP status. https URLs
     * trust the stand-in CA. Throws IOException when there is no reply.
     */
    public static JsonObject postJson(String url, JsonElement body, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            try {
                ((HttpsURLConnection) connection).setSSLSocketFactory(clientTls().getSocketFactory());
            } catch (Exception e) {
                throw new IOException("stand-in TLS: " + e, e);
            }
        }
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " without a body");
        }
        try (InputStream stream = in) {
            String text = new String(readAll(stream), StandardCharsets.UTF_8);
            JsonElement reply = JsonParser.parseString(text);
            if (!reply.isJsonObject()) {
                throw new IOException("reply is not a JSON object: " + text);
            }
            return reply.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("bad reply: " + e, e);
        } finally {
            connection.disconnect();
        }
    }

    /** The router's own files (plugin icons and web pages) in stubs/router-www; a.zip is its folder a, zipped. Null when there is none. */
    public static byte[] routerFile(String path) throws IOException {
        Path www = dir().resolve("router-www").toAbsolutePath().normalize();
        Path file = www.resolve(path.substring(1)).normalize();
        Path folder = file.resolveSibling(file.getFileName().toString().replaceFirst("\\.zip$", ""));
        if (!file.startsWith(www)) {
            return null;
        } else if (Files.isRegularFile(file)) {
            return Files.readAllBytes(file);
        } else if (path.endsWith(".zip") && Files.isDirectory(folder)) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped); Stream<Path> files = Files.walk(folder)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    zip.putNextEntry(new ZipEntry(folder.relativize(f).toString().replace('\\', '/')));
                    zip.write(Files.readAllBytes(f));
                    zip.closeEntry();
                }
            }
            return zipped.toByteArray();
        }
        return null;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
