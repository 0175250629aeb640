// Stand-in for the long-connection server (a server not to be had here): TCP on loopback in the app's frame format.
package com.talrivan.metalove.stubs.longconn;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

/**
 * Stand-in for the long-connection server (not to be had): a TCP server on loopback speaking the
 * frame format of the app's Encoder/Decoder (com.wellara.luban.comm.conn.core.codec), plus the
 * HTTP backup. It holds the private half of the key pair whose public half InKeRsaManager ships.
 *
 * <p>Handshake: RSA-decrypts the uid digest and the client's random key, checks the digest against
 * the frame's long-uid and hands out an RC4 session key. From then on the bodies it sends are
 * RC4(gzip(text)) (gzip alone before a key exists, and on the HTTP backup), and the text bodies it
 * gets are RC4(text). Login records the uid; heartbeats are answered; subscribe/unsubscribe keep
 * who listens to which topic (the subscribe id); a business message (any other command, naming its
 * topic as "liveid" in its bus_buf) is answered with the same seq and delivered, with a new msg-id,
 * to the topic's subscribers and to its history; SYNC resends a topic's history; a push that
 * needs an ack is held by task id until the ack, then PUSH_SYNC names it; the identity check sends
 * 0x5003 and checks that the 0x5004 sign is md5(key + runcode + time).
 *
 * <p>The HTTP backup (POST {@link #backupUri()}) takes one encoded subscribe frame and answers the
 * frames of the topic's history newer than the frame's max-id header.
 *
 * <p>What happens is recorded as events ("handshake 42 key=1", "login 42 {atom}", "subscribe 42
 * room 256", ...) that {@link #await} returns. Run: {@code main [port]} (0 = any).
 */
public class LongConnServer implements Closeable {

    static final int HANDSHAKE = 0x4003, LOGIN = 0x4004, LOGOUT = 0x4013, HEARTBEAT = 0x4002,
            CRYPTO = 0x5003, CRYPTO_RESPONSE = 0x5004, SUBSCRIBE = 0x4C04, SYNC = 0x4020, PUSH = 0x4005,
            PUSH_ACK = 0x4011, PUSH_SYNC = 0x4012, BROADCAST = 0xB002;
    public static final int SUCCESS = 0, FAIL = 500, RSA_KEY_EXPIRED = 601, RE_HANDSHAKE = 602, RC4_KEY_EXPIRED = 603;
    private static final int MARK = 0x09, HEADER_BIT = 0x80, VERSION = 3, NORMAL = 0, SINGLE_PUSH_RESPONSE = 1;
    private static final String SHIPPED_PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQDXbCxZyUhEQnIOfbauGWjQ6QN8Vgn3jrwvKlFDllcMz6z1ehB9x56yB1GDFG1RyD6RgCwIhgKG7NJVQvfW4DAG5/M4qUupIWsA224O8uu1r+l+iGuIGeJASpgP6FXywhkMLLWM8RTJa+5nr/SrDYQsUewGe8Z6FhhfNsiap42KhctTGtkVXAbAm7nHZ2mnWbgTonEb4f0oeuHwAHrxM8dhy+KvhG1vQUkBgJNL1Tz7H8o1hEKC4m4jHjhgTQaFjt8cr/ouHAUELgphA2zFijh3qriEZUTXcLvqYigukaBgdaWtzxzn7us+dQ8kLK/OOEZ3/ORpKNnVaz2hDxl2v9efAgMBAAECggEAZQskMmkrMHlKLmnhCgB5HaRuMh/ZRPj6Y9UhkOYvpp6yreG3YogDc9Xi8eze6gFW98B65vSUstzaO4vR3EQDwvmBKA6gopA+NIS4NuLSlMISb3tllM0vRqC2ep+r0NYiEYfXEGj0KxYpGRF7XdBVMsSqRNBB5HoArIhxx7jXtyT1opOLUfV2DsuUqYzKNyyU5F/ZoiKP6s3nzBlGzbt/KGcwzBexuQwdCeEIx5nF2Liqo1SCxQB5bsMq+poMTrIsTs3vhEWBTsBS64FSoZWrImzI6jUy2RzTJ6AtfDHYa0JZJAHOgj4FZLq7o72aRTh8SfWXuX08kCykgIFBvD7g4QKBgQD+A5FNWSqAK6EysJdZHjBPDkSQh6h8j4oPNMpxGKcEDYwana5MgqSHQgwY1pAx6Re39fpBfx1hnq8j7kVevZB0tMn5m+VHcobusUotD+WHExjPDxrtxRxjFHsuojy+yViOL0ym3dTHOb5OAgTCe9O2mW1+9t7n+Bjcc5B5+T+yywKBgQDZG1yGqMQp1xauOIucceuVUUcb0upevc0w/I9BlaQS4M4DIx7/1vHIugqO+QeBLDoT0FoVlra0YY02YBD94rjvk+JrJmipWL4t4EG1ea4MKpM3cvlq1ud7edWcNLG3NWu8u8/Stkkc93z0pVw1prcHcBVDAoUwaXy2i8B+qm7P/QKBgQC8g+1MWEaAhODHe+N3Ej6MDWy5TtSuTOELVASCVudszJkUD74Rrktozo2nyWWOhQ1DS9yEy1AE6P3WTrlRDKKu2pWjGB3bHpYhg5YnR0rzKisZUH6Nw+HDbqnU/DbU6R09uMDMfomxqZsgzcK2i6ueMtPejFz2D1x0D5hDzcWGbQKBgA98ry3/7fZaHIkTCYqAaeC96oemlQdrHK8I5SM1jH24QZnhsH1plNfPxZ8LTqi9QetV6octuBzH9K3TToL94FlewEEKfV7PMMnO/ID4jBzcEKJc9kPTzrF1MHKzI5ZBHk1ZTGroi/CgCu7cuOYu3VGPgkTEckHQ1I+lCnc+qyb1AoGAbXWwWEKsGGkX5TbHOzj0EJGfApTH3NCC7PU+7T1ia1g7yyKqN1OjQQdqCR5Swu+gKskyNcp+jFDzO9g9QRc79aYS1KW7L0w2XYE62dRWhbhkOPgntXvMPQnih8lSIMTkU0bdvlP5/cQXFjuwM4yNyXaLS6rX83H2v6X0mmsL/xg=";

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, PrivateKey> rsaKeys = new ConcurrentHashMap<>();
    private volatile int rsaKeyId = 1;
    private volatile String rsaPublicKey;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Map<String, List<Message>> history = new ConcurrentHashMap<>();
    private final Map<String, Long> pendingAcks = new ConcurrentHashMap<>();
    private final AtomicLong msgIds = new AtomicLong(0);
    private final List<String> events = new ArrayList<>();
    private final int port;
    private final HttpServer http;
    private volatile ServerSocket server;

    private LongConnServer(int port) throws Exception {
        rsaKeys.put(1, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(SHIPPED_PRIVATE_KEY))));
        listen(port);
        this.port = server.getLocalPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/backup", exchange -> {
            byte[] answer;
            try (InputStream in = exchange.getRequestBody()) {
                answer = backup(readFrame(new DataInputStream(in)));
            } catch (Exception e) {
                answer = null;
            }
            exchange.sendResponseHeaders(answer == null ? 400 : 200, answer == null ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (answer != null) {
                    out.write(answer);
                }
            }
        });
        http.start();
    }

    /** Starts on loopback; port 0 takes any free port. */
    public static LongConnServer start(int port) throws Exception {
        return new LongConnServer(port);
    }

    public static void main(String[] args) throws Exception {
        LongConnServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("long connection on 127.0.0.1:" + server.port() + ", backup " + server.backupUri());
        Thread.currentThread().join();
    }

    public int port() {
        return port;
    }

    public String backupUri() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/backup";
    }

    @Override
    public void close() {
        suspend();
        http.stop(0);
    }

    /** Drops every link and refuses new ones (the port stays reserved) until {@link #resume()}. */
    public void suspend() {
        synchronized (sessions) {
            closeQuietly(server);
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    public void resume() throws IOException {
        listen(port);
    }

    /** What a client sending to the topic would do. Returns the message's msg-id. */
    public long publish(String topic, long fromUid, JSONObject busBuf) {
        Message message = new Message(msgIds.incrementAndGet(), text(fromUid, busBuf));
        history.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(message);
        for (Session session : sessions) {
            if (session.topics.contains(topic)) {
                session.deliver(message);
            }
        }
        return message.id;
    }

    /** Pushes the entries to the uid's links; with needAck each entry gets a task id to ack. */
    public List<String> push(long uid, JSONArray entries, boolean needAck) throws JSONException {
        List<String> taskIds = new ArrayList<>();
        for (int i = 0; needAck && i < entries.length(); i++) {
            String taskId = "task-" + msgIds.incrementAndGet();
            entries.getJSONObject(i).put("needack", true).put("taskid", taskId);
            pendingAcks.put(taskId, uid);
            taskIds.add(taskId);
        }
        String header = header("msg-id", msgIds.incrementAndGet());
        for (Session session : sessions) {
            if (session.uid == uid) {
                session.sendText(PUSH, 0, SUCCESS, needAck ? SINGLE_PUSH_RESPONSE : NORMAL, header, text(uid, entries));
            }
        }
        return taskIds;
    }

    /** Sends the identity check (0x5003) to the uid's links. */
    public void checkIdentity(long uid) throws JSONException {
        for (Session session : sessions) {
            if (session.uid == uid) {
                session.check = new JSONObject().put("key", randomText(16)).put("runcode", randomText(8))
                        .put("time", System.currentTimeMillis() / 1000);
                session.sendText(CRYPTO, 0, SUCCESS, NORMAL, null, text(uid, session.check));
            }
        }
    }

    /** Answers the next heartbeat or business message of every link with the rescode. */
    public void expire(int rescode) {
        for (Session session : sessions) {
            session.pendingRescode = rescode;
        }
    }

    /** Takes a new key pair; links still on the old key get RSA_KEY_EXPIRED with the new one. */
    public void rotateRsaKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        java.security.KeyPair pair = generator.generateKeyPair();
        rsaKeys.put(rsaKeyId + 1, pair.getPrivate());
        rsaPublicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        rsaKeyId++;
        expire(RSA_KEY_EXPIRED);
    }

    /** Waits up to 10 s for an event starting with prefix and takes it off the list. */
    public String await(String prefix) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        synchronized (events) {
            while (true) {
                for (Iterator<String> it = events.iterator(); it.hasNext(); ) {
                    String event = it.next();
                    if (event.startsWith(prefix)) {
                        it.remove();
                        return event;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("no event " + prefix + " in " + events);
                }
                events.wait(left);
            }
        }
    }

    private void event(String event) {
        synchronized (events) {
            events.add(event);
            events.notifyAll();
        }
    }

    private void listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server = socket;
        daemon(() -> {
            try {
                while (true) {
                    Session session = new Session(socket.accept());
                    synchronized (sessions) {
                        // A link the kernel took while suspend closed the port is refused like later ones.
                        if (socket.isClosed()) {
                            session.close();
                            break;
                        }
                        sessions.add(session);
                    }
                    daemon(session::run);
                }
            } catch (IOException closed) {
                closeQuietly(socket);
            }
        });
    }

    private byte[] backup(Frame request) throws Exception {
        String topic = subscribeRequest(request.body)[3];
        long maxId = new JSONObject(request.header).optLong("max-id", 0);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        int count = 0;
        for (Message message : history.getOrDefault(topic, new ArrayList<>())) {
            if (message.id > maxId) {
                answer.write(frame(BROADCAST, 0, SUCCESS, NORMAL, message.header(), gzip(message.text)));
                count++;
            }
        }
        event("backup " + topic + " " + count);
        return answer.toByteArray();
    }

    /** action, domain, group, topic, liveid of a subscribe body. */
    private static String[] subscribeRequest(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        String[] fields = new String[5];
        fields[0] = String.valueOf(in.readUnsignedShort());
        for (int i = 1; i < 5; i++) {
            byte[] bytes = new byte[in.readUnsignedShort()];
            in.readFully(bytes);
            fields[i] = new String(bytes, StandardCharsets.UTF_8);
        }
        return new String[]{fields[0], fields[1], fields[2], fields[4]};
    }

    /** One link. */
    private class Session {
        final Socket socket;
        final List<String> topics = new CopyOnWriteArrayList<>();
        volatile long uid = -1;
        volatile String key;
        volatile String randomKey;
        volatile int pendingRescode;
        volatile JSONObject check;
        private final DataOutputStream out;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new DataOutputStream(socket.getOutputStream());
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    handle(readFrame(in));
                }
            } catch (Exception closed) {
                close();
            }
        }

        void close() {
            if (sessions.remove(this)) {
                event("closed " + uid);
            }
            closeQuietly(socket);
        }

        void handle(Frame f) throws Exception {
            if (f.cmd == HANDSHAKE) {
                handshake(f);
                return;
            }
            String text = f.body.length == 0 ? "" : new String(
                    f.cmd == SUBSCRIBE || f.cmd == PUSH_ACK || key == null ? f.body : rc4(f.body, key),
                    StandardCharsets.UTF_8);
            JSONObject json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
            JSONObject busBuf = json.optJSONObject("bus_buf");
            int rescode = pendingRescode;
            if (rescode != 0 && f.cmd != LOGIN && f.cmd != LOGOUT && f.cmd != SUBSCRIBE) {
                pendingRescode = 0;
                byte[] body = rescode != RSA_KEY_EXPIRED ? new byte[0] : rc4(new JSONObject()
                        .put("public_id", rsaKeyId).put("public_key", rsaPublicKey).toString()
                        .getBytes(StandardCharsets.UTF_8), randomKey);
                send(frame(f.cmd, f.seq, rescode, NORMAL, null, body), null);
                return;
            }
            switch (f.cmd) {
                case LOGIN:
                    uid = json.getLong("uid");
                    event("login " + uid + " " + busBuf);
                    sendText(LOGIN, f.seq, SUCCESS, NORMAL, null,
                            text(uid, new JSONObject().put("gid", "g" + uid).put("retcode", 0)));
                    break;
                case LOGOUT:
                    event("logout " + uid);
                    sendText(LOGOUT, f.seq, SUCCESS, NORMAL, null, new JSONObject().put("uid", uid).toString());
                    break;
                case HEARTBEAT:
                    event("heartbeat " + uid);
                    send(frame(HEARTBEAT, f.seq, SUCCESS, NORMAL, null, new byte[0]), null);
                    break;
                case SUBSCRIBE:
                    String[] request = subscribeRequest(f.body);
                    String topic = request[3];
                    topics.remove(topic);
                    if (!"512".equals(request[0])) {
                        topics.add(topic);
                    }
                    event("subscribe " + longUid(f) + " " + topic + " " + request[0]);
                    sendText(SUBSCRIBE, f.seq, SUCCESS, NORMAL, null,
                            new JSONObject().put("liveid", topic).put("action", Integer.parseInt(request[0])).toString());
                    break;
                case SYNC:
                    String liveid = new JSONObject(f.header).optString("liveid");
                    event("sync " + longUid(f) + " " + liveid);
                    for (Message message : history.getOrDefault(liveid, new ArrayList<>())) {
                        deliver(message);
                    }
                    break;
                case CRYPTO_RESPONSE:
                    JSONObject asked = check;
                    boolean ok = asked != null && busBuf != null && busBuf.optLong("uid") == uid
                            && md5(asked.getString("key") + asked.getString("runcode") + asked.getLong("time"))
                            .equals(busBuf.optString("sign"));
                    check = null;
                    event("identity " + uid + (ok ? " ok" : " bad"));
                    sendText(CRYPTO_RESPONSE, f.seq, ok ? SUCCESS : FAIL, NORMAL, null, "{}");
                    break;
                case PUSH_ACK:
                    JSONArray acked = json.getJSONArray("bus_buf");
                    JSONArray synced = new JSONArray();
                    for (int i = 0; i < acked.length(); i++) {
                        String taskId = acked.getJSONObject(i).getString("taskid");
                        if (pendingAcks.remove(taskId) != null) {
                            event("ack " + uid + " " + taskId);
                            synced.put(new JSONObject().put("taskid", taskId));
                        }
                    }
                    sendText(PUSH_SYNC, 0, SUCCESS, NORMAL, null, text(uid, synced));
                    break;
                default:
                    String to = busBuf == null ? "" : busBuf.optString("liveid");
                    event("message " + uid + " " + to);
                    int delivered = 0;
                    if (!to.isEmpty()) {
                        for (Session session : sessions) {
                            delivered += session.topics.contains(to) ? 1 : 0;
                        }
                        publish(to, uid, busBuf);
                    }
                    sendText(f.cmd, f.seq, SUCCESS, NORMAL, null,
                            text(uid, new JSONObject().put("liveid", to).put("delivered", delivered)));
            }
        }

        void handshake(Frame f) throws Exception {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(f.body));
            in.readUnsignedShort();
            int keyId = in.readUnsignedByte();
            long longUid = longUid(f);
            PrivateKey privateKey = rsaKeys.get(keyId);
            int rescode = FAIL;
            byte[] body = new byte[0];
            if (privateKey != null) {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                DataInputStream plain = new DataInputStream(new ByteArrayInputStream(cipher.doFinal(in.readAllBytes())));
                byte[] digest = new byte[plain.readUnsignedShort()];
                plain.readFully(digest);
                byte[] random = new byte[plain.readUnsignedShort()];
                plain.readFully(random);
                if (md5(longUid + "::UID_MD5_SALT").equals(new String(digest, StandardCharsets.UTF_8))) {
                    randomKey = new String(random, StandardCharsets.UTF_8);
                    String sessionKey = randomText(16);
                    body = rc4(new JSONObject().put("key", sessionKey).toString().getBytes(StandardCharsets.UTF_8), randomKey);
                    rescode = SUCCESS;
                    uid = longUid;
                    event("handshake " + uid + " key=" + keyId);
                    send(frame(HANDSHAKE, f.seq, rescode, NORMAL, null, body), sessionKey);
                    return;
                }
            }
            event("handshake " + longUid + " refused");
            send(frame(HANDSHAKE, f.seq, rescode, NORMAL, null, body), null);
        }

        void deliver(Message message) {
            sendText(BROADCAST, 0, SUCCESS, NORMAL, message.header(), message.text);
        }

        void sendText(int cmd, int seq, int rescode, int basic, String header, String text) {
            byte[] zipped = gzip(text);
            synchronized (this) {
                send(frame(cmd, seq, rescode, basic, header, key == null ? zipped : rc4(zipped, key)), null);
            }
        }

        /** Writes the frame; a new session key, if given, holds for the frames after it. */
        synchronized void send(byte[] frame, String newKey) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
            if (newKey != null) {
                key = newKey;
            }
        }
    }

    /** A message of a topic's history. */
    private static final class Message {
        final long id;
        final String text;

        Message(long id, String text) {
            this.id = id;
            this.text = text;
        }

        String header() {
            return LongConnServer.header("msg-id", id);
        }
    }

    private static final class Frame {
        int basic, cmd, seq, rescode;
        String header;
        byte[] body;
    }

    private static Frame readFrame(DataInputStream in) throws IOException {
        Frame f = new Frame();
        int mark = in.readUnsignedByte();
        in.readUnsignedShort();
        f.basic = in.readUnsignedByte();
        f.cmd = in.readUnsignedShort();
        in.readInt();
        f.seq = in.readUnsignedShort();
        in.readInt();
        f.rescode = in.readUnsignedShort();
        f.body = new byte[in.readUnsignedShort()];
        f.header = "{}";
        if ((mark & HEADER_BIT) != 0) {
            byte[] header = new byte[in.readUnsignedShort()];
            in.readFully(header);
            f.header = header.length == 0 ? "{}" : new String(header, StandardCharsets.UTF_8);
        }
        in.readFully(f.body);
        return f;
    }

    private static byte[] frame(int cmd, int seq, int rescode, int basic, String header, byte[] body) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(header == null ? MARK : MARK | HEADER_BIT);
            out.writeShort(VERSION);
            out.writeByte(basic);
            out.writeShort(cmd);
            out.writeInt(0);
            out.writeShort(seq);
            out.writeInt(0);
            out.writeShort(rescode);
            out.writeShort(body.length);
            if (header != null) {
                byte[] h = header.getBytes(StandardCharsets.UTF_8);
                out.writeShort(h.length);
                out.write(h);
            }
            out.write(body);
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        return bytes.toByteArray();
    }

    private static long longUid(Frame f) throws JSONException {
        return new JSONObject(f.header).optLong("long-uid", -1);
    }

    private static String header(String key, long value) {
        return "{\"" + key + "\":" + value + "}";
    }

    private static String text(long uid, Object busBuf) {
        try {
            return new JSONObject().put("uid", uid).put("bus_buf", busBuf).toString();
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static byte[] gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        return bytes.toByteArray();
    }

    /** Standard RC4 keyed with the key's bytes. */
    static byte[] rc4(byte[] input, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] output = new byte[input.length];
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            output[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return output;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private String randomText(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(random.nextInt(chars.length())));
        }
        return text.toString();
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "long-conn-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }
}
