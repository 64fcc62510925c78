// Stands in for the router device on the network: its HTTP JSON API (POST /stok=<stok>/ds), its plugin files (GET) and its answers to UDP discovery on port 5001.
package standin.router;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()} (system properties standin.router.address, default 127.0.0.2;
 * standin.router.httpPort, default 80; standin.router.udpPort, default 5001;
 * standin.router.state, default stubs/router-state.json; standin.router.cloud, the stand-in
 * cloud's URL, default https://n-wap.example) or {@link #start(String, int, int, Path, String)}.
 * The cloud relays router requests to POST /cloud/ds, which needs no stok. On start, and when it
 * moves to a new LAN address, the router tells the cloud where it is (method deviceOnline); start
 * the cloud first.
 */
public final class RouterStandIn {

    private static final int MAGIC = 0xe12b83c7;

    private final RouterState router;
    private volatile HttpServer http;
    private final DatagramSocket udp;
    private final Thread udpThread;
    private final int httpPort;
    /** Sends discovery replies once the router has moved from the UDP address (UDP thread only). */
    private DatagramSocket movedUdp;

    private RouterStandIn(RouterState router, HttpServer http, DatagramSocket udp, int httpPort) {
        this.router = router;
        this.http = http;
        this.udp = udp;
        this.httpPort = httpPort;
        this.udpThread = new Thread(this::answerDiscovery, "stand-in router discovery");
        this.udpThread.setDaemon(true);
    }

    public static RouterStandIn start() throws IOException {
        return start(System.getProperty("standin.router.address", "127.0.0.2"),
                Integer.getInteger("standin.router.httpPort", 80),
                Integer.getInteger("standin.router.udpPort", 5001),
                StandIns.dir().resolve(System.getProperty("standin.router.state", "router-state.json")),
                System.getProperty("standin.router.cloud", "https://n-wap.example"));
    }

    public static RouterStandIn start(String address, int httpPort, int udpPort, Path stateFile, String cloudUrl) throws IOException {
        RouterState router = new RouterState(stateFile);
        InetAddress host = InetAddress.getByName(address);
        HttpServer http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(host, udpPort));
        RouterStandIn standIn = new RouterStandIn(router, http, udp, httpPort);
        router.cloudUrl = cloudUrl;
        standIn.serveOn(http, address);
        standIn.udpThread.start();
        return standIn;
    }

    private void serveOn(HttpServer server, String address) {
        router.ownUrl = "http://" + address + (httpPort == 80 ? "" : ":" + httpPort);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in router http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        announce();
    }

    /**
     * After applying a LAN change the router answers HTTP at its new LAN address (a loopback
     * address here; any other stays unreachable, so the router keeps the old one). Discovery
     * requests still arrive at the UDP address, which stands for the LAN's broadcast address.
     */
    private void followLanAddress() {
        String lanIp = lanIp();
        HttpServer old = http;
        if (lanIp.equals(old.getAddress().getAddress().getHostAddress())) {
            return;
        }
        try {
            InetAddress host = InetAddress.getByName(lanIp);
            if (!host.isLoopbackAddress()) {
                return;
            }
            HttpServer moved = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
            http = moved;
            serveOn(moved, lanIp);
        } catch (IOException e) {
            return;
        }
        // the old address goes once this reply is out
        Thread stop = new Thread(() -> old.stop(1), "stand-in router move");
        stop.setDaemon(true);
        stop.start();
    }

    public void stop() {
        http.stop(0);
        udp.close();
        if (movedUdp != null) {
            movedUdp.close();
        }
    }

    /** The router's state: its modules and "_device" (admin account, wait times ...). Synchronize on {@link #router()} to change it. */
    public JsonObject state() {
        return router.state();
    }

    public RouterState router() {
        return router;
    }

    /** Tells the stand-in cloud under which URL its relay reaches this router. */
    private void announce() {
        JsonObject params = new JsonObject();
        params.add("deviceId", router.device().get("device_id"));
        params.addProperty("url", router.ownUrl);
        JsonObject request = new JsonObject();
        request.addProperty("method", "deviceOnline");
        request.add("params", params);
        try {
            StandIns.postJson(router.cloudUrl, request, 5000);
        } catch (IOException e) {
            // No cloud: the router still works on the LAN.
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        boolean applied = false;
        try {
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            JsonObject reply;
            int status = 200;
            if (exchange.getRequestMethod().equals("GET")) {
                sendFile(exchange, path);
                return;
            }
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 404, "{}");
                return;
            }
            JsonElement body;
            try {
                body = JsonParser.parseString(new String(StandIns.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                body = null;
            }
            if (body == null || !body.isJsonObject()) {
                JsonObject error = new JsonObject();
                error.addProperty("error_code", RouterState.ERR_BAD_REQUEST);
                send(exchange, 200, error.toString());
                return;
            }
            if (path.equals("/cloud/ds")) {
                reply = router.handle(body.getAsJsonObject(), true);
            } else if (path.startsWith("/stok=") && path.endsWith("/ds")) {
                String stok = path.substring("/stok=".length(), path.length() - "/ds".length());
                String current = router.stok();
                reply = router.handle(body.getAsJsonObject(), !current.isEmpty() && current.equals(stok));
            } else {
                send(exchange, 404, "{}");
                return;
            }
            if (reply.get("error_code").getAsInt() == RouterState.ERR_UNAUTHORIZED) {
                status = 401;
            }
            send(exchange, status, reply.toString());
            applied = RouterState.str(body.getAsJsonObject().get("method")).equals("do");
        } finally {
            exchange.close();
        }
        if (applied) {
            followLanAddress();
        }
    }

    /** The router's own files (plugin icons and web pages) from stubs/router-www; a.zip is its folder a, zipped. */
    private static void sendFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = StandIns.routerFile(path);
        if (bytes == null) {
            send(exchange, 404, "{}");
            return;
        }
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ UDP discovery

    private void answerDiscovery() {
        byte[] buffer = new byte[512];
        while (!udp.isClosed()) {
            DatagramPacket in = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(in);
                if (in.getLength() < 14 || magic(buffer) != MAGIC) {
                    continue;
                }
                byte[] reply = discoveryReply(buffer[12], buffer[13]);
                replySocket().send(new DatagramPacket(reply, reply.length, in.getAddress(), in.getPort()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // Ignore a bad datagram and go on listening.
            }
        }
    }

    /** Replies leave from the router's LAN address, which the app takes as the router's address. */
    private DatagramSocket replySocket() throws IOException {
        InetAddress lan = InetAddress.getByName(lanIp());
        if (lan.equals(udp.getLocalAddress()) || !lan.isLoopbackAddress()) {
            return udp;
        }
        if (movedUdp == null || !lan.equals(movedUdp.getLocalAddress())) {
            if (movedUdp != null) {
                movedUdp.close();
            }
            movedUdp = new DatagramSocket(new InetSocketAddress(lan, 0));
        }
        return movedUdp;
    }

    private String lanIp() {
        synchronized (router) {
            return RouterState.str(router.state().getAsJsonObject("network").getAsJsonObject("lan").get("ipaddr"));
        }
    }

    private static int magic(byte[] data) {
        return ((data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16) | ((data[6] & 0xff) << 8) | (data[7] & 0xff);
    }

    /**
     * Header: [0..1] 01 02, [2] TLV offset 14, [4..7] magic, [8..9] checksum (low byte first),
     * [10..11] TLV length, [12..13] the request's sequence number; then TLVs (type, length, value,
     * big-endian): 5 MAC, 6 LAN IP, 7 device type, 8 IP, 10 alias, 11 model, 12 supported app
     * version, 0x19 network mode (the login mode) and info.
     */
    byte[] discoveryReply(byte seqHigh, byte seqLow) {
        String mac;
        String ip;
        String alias;
        String model;
        String appVersion;
        int devType;
        int netMode;
        synchronized (router) {
            JsonObject state = router.state();
            JsonObject lan = state.getAsJsonObject("network").getAsJsonObject("lan");
            JsonObject info = state.getAsJsonObject("device_info").getAsJsonObject("info");
            JsonObject device = router.device();
            mac = RouterState.str(lan.get("macaddr"));
            ip = RouterState.str(lan.get("ipaddr"));
            alias = RouterState.str(info.get("device_name"));
            model = RouterState.str(info.get("device_model"));
            appVersion = RouterState.str(device.get("support_app_version"));
            devType = RouterState.intOf(device.get("dev_type"));
            // the login mode: 0 password only, 1 the fixed user name, 2 a user name of its own
            int usernameChangeable = RouterState.intOf(state.getAsJsonObject("function").getAsJsonObject("module_spec").get("username_changeable"));
            netMode = usernameChangeable == 7 ? 1 : usernameChangeable == 10 ? 2 : 0;
        }
        ByteArrayOutputStream tlvs = new ByteArrayOutputStream();
        tlv(tlvs, 5, mac.getBytes(StandardCharsets.UTF_8));
        tlv(tlvs, 6, ip.getBytes(StandardCharsets.UTF_8));
        tlv(tlvs, 7, new byte[]{(byte) devType});
        tlv(tlvs, 8, ip.getBytes(StandardCharsets.UTF_8));
        tlv(tlvs, 10, alias.getBytes(StandardCharsets.UTF_8));
        tlv(tlvs, 11, model.getBytes(StandardCharsets.UTF_8));
        tlv(tlvs, 12, appVersion.getBytes(StandardCharsets.UTF_8));
        tlv(tlvs, 0x19, new byte[]{(byte) netMode});
        byte[] body = tlvs.toByteArray();
        byte[] packet = new byte[14 + body.length];
        packet[0] = 0x01;
        packet[1] = 0x02;
        packet[2] = 0x0e;
        packet[4] = (byte) (MAGIC >>> 24);
        packet[5] = (byte) (MAGIC >>> 16);
        packet[6] = (byte) (MAGIC >>> 8);
        packet[7] = (byte) MAGIC;
        packet[10] = (byte) (body.length >>> 8);
        packet[11] = (byte) body.length;
        packet[12] = seqHigh;
        packet[13] = seqLow;
        System.arraycopy(body, 0, packet, 14, body.length);
        int checksum = checksum(packet, packet.length);
        packet[8] = (byte) checksum;
        packet[9] = (byte) (checksum >>> 8);
        return packet;
    }

    private static void tlv(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type >>> 8);
        out.write(type);
        out.write(value.length >>> 8);
        out.write(value.length);
        out.write(value, 0, value.length);
    }

    /** 16-bit one's-complement sum over little-endian words (an odd last byte is the high half), carry added back once. */
    static int checksum(byte[] data, int length) {
        int sum = 0;
        int i = 0;
        for (; i + 1 < length; i += 2) {
            sum += ((data[i + 1] & 0xff) << 8) | (data[i] & 0xff);
        }
        if (i < length) {
            sum += (data[i] & 0xff) << 8;
        }
        if ((sum >> 16) != 0) {
            sum = ((sum & 0xffff) + (sum >> 16)) & 0xffff;
        }
        return ~sum & 0xffff;
    }
}
