/*
 * Exercises the connection core without a network: the Encoder and Decoder are called directly or
 * run in Netty EmbeddedChannels, the body cipher stages share one Rc4Manager keyed "session",
 * Backoff is timed against real schedulers, and SendEx runs over a ConnManager whose Connection
 * hands back an EmbeddedChannel. Tests that build a Connection read its private eventLoop by
 * reflection and shut it down in finally. The send test swaps the global ConfigurationManager
 * config for one carrying its own executor and restores the old one afterwards, since the config
 * outlives each test.
 */
package com.wellara.luban.comm.conn.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.codec.Decoder;
import com.wellara.luban.comm.conn.core.codec.DecryptBody;
import com.wellara.luban.comm.conn.core.codec.Encoder;
import com.wellara.luban.comm.conn.core.codec.EncryptBody;
import com.wellara.luban.comm.conn.core.codec.UnzipBody;
import com.wellara.luban.comm.conn.core.connect.ConnectStrategy;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.constant.Version;
import com.wellara.luban.comm.conn.core.crypto.Rc4;
import com.wellara.luban.comm.conn.core.crypto.Rc4Manager;
import com.wellara.luban.comm.conn.core.time.Backoff;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.conn.extend.send.SendEx;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.CorruptedFrameException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

/** Rules of the frame codec, the body crypto, the backoff and the reply wait of a send. */
@RunWith(RobolectricTestRunner.class)
public class ConnRulesTest {

    /**
     * Fills every header field with a fixed value (session 9, seq 7, uid 0, rescode RE_HANDSHAKE)
     * so a decoded frame can be checked field by field; a null header gives Mark.NORMAL and any
     * other header Mark.MARK_WITH_HEADER, the two cases the round-trip test covers.
     */
    private static InkeProtocol frame(UInt16 cmd, String header, byte[] body) {
        InkeProtocol p = new InkeProtocol();
        p.mark = header == null ? Mark.NORMAL : Mark.MARK_WITH_HEADER;
        p.version = Version.V_1;
        p.basic = Basic.SINGLE_PUSH_RESPONSE;
        p.cmd = cmd;
        p.session = UInt32.of(9);
        p.seq = UInt16.of(7);
        p.uid = UInt32.of(0);
        p.rescode = ResCode.RE_HANDSHAKE;
        p.headerInJson = header;
        p.body = body;
        return p;
    }

    /**
     * The try-with-resources closes the gzip stream before toByteArray, which writes the gzip
     * trailer; reading the bytes inside the block would give an incomplete stream.
     */
    private static byte[] gzip(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(ConnUtils.str2Bytes(text));
        }
        return bytes.toByteArray();
    }

    @Test
    public void framesRoundTripWithAndWithoutTheirJsonHeader() throws Exception {
        ByteBuf withHeader = new Encoder().encode(frame(Cmd.LOGIN, "{\"msg-id\":5}", new byte[]{1, 2, 3}));
        // The encoded buffer's backing array is exactly as long as the frame, which lets the
        // partial-frame test take array() as the whole frame with no slack bytes.
        assertEquals(withHeader.readableBytes(), withHeader.array().length);
        // The context is passed as null and the decoder returns the frame rather than firing it
        // down a pipeline.
        InkeProtocol p = new Decoder(true).decode(null, withHeader);
        assertEquals(Cmd.LOGIN, p.cmd);
        assertEquals(Basic.SINGLE_PUSH_RESPONSE, p.basic);
        assertEquals(UInt32.of(9), p.session);
        assertEquals(7, p.seq.intValue());
        assertEquals(ResCode.RE_HANDSHAKE, p.rescode);
        // bodyLength is not set by frame(); the decoder derives it from the three body bytes.
        assertEquals(3, p.bodyLength.intValue());
        assertEquals("{\"msg-id\":5}", p.headerInJson);
        assertArrayEquals(new byte[]{1, 2, 3}, p.body);

        // With no header and EMPTY_BODY the decoded frame has a null header but a zero-length
        // body, not a null one.
        InkeProtocol plain = frame(Cmd.SYNC, null, InkeProtocol.EMPTY_BODY);
        InkeProtocol q = new Decoder(true).decode(null, new Encoder().encode(plain));
        assertNull(q.headerInJson);
        assertEquals(0, q.body.length);
        assertEquals(Mark.NORMAL, q.mark);
    }

    @Test
    public void aPartialFrameWaitsForTheRest() throws Exception {
        byte[] one = new Encoder().encode(frame(Cmd.PUSH, "{\"msg-id\":1}", new byte[]{4})).array();
        byte[] two = new Encoder().encode(frame(Cmd.PUSH, null, new byte[]{5, 6})).array();
        Decoder decoder = new Decoder(false);
        // Each prefix, down to one byte short of the frame, must give null and leave readerIndex
        // at 0, so the same bytes are read again once the rest arrives.
        for (int cut : new int[]{10, 21, one.length - 1}) {
            ByteBuf part = Unpooled.wrappedBuffer(one, 0, cut);
            assertNull(decoder.decode(null, part));
            assertEquals(0, part.readerIndex());
        }
        // Two frames in one buffer: each decode takes exactly one frame, and a third call on the
        // drained buffer returns null.
        ByteBuf both = Unpooled.wrappedBuffer(one, two);
        assertArrayEquals(new byte[]{4}, decoder.decode(null, both).body);
        assertArrayEquals(new byte[]{5, 6}, decoder.decode(null, both).body);
        assertNull(decoder.decode(null, both));

        InkeProtocol unknown = frame(Cmd.PUSH, null, new byte[0]);
        // Version 9 is not one the strict decoder accepts: the lenient decoder passes it through
        // unchanged, the strict one throws CorruptedFrameException.
        unknown.version = UInt16.of(9);
        assertEquals(UInt16.of(9), new Decoder(false).decode(null, new Encoder().encode(unknown)).version);
        try {
            new Decoder(true).decode(null, new Encoder().encode(unknown));
            // The AssertionError is not a CorruptedFrameException, so it escapes the catch and
            // fails the test.
            throw new AssertionError("strict mode took an unknown version");
        } catch (CorruptedFrameException expected) {
            // refused
        }
    }

    @Test
    public void bodiesAreRc4AndGzipOnlyWhereTheyShouldBe() throws Exception {
        Connection connection = new Connection();
        // CopyOnWriteArrayList because the observer may be called from the connection's event loop
        // while the test thread reads the list.
        List<Object> events = new CopyOnWriteArrayList<>();
        connection.registerConnStateObserver(new ConnStateObserver() {
            @Override
            public void onUserEvent(Object event) {
                events.add(event);
            }
        });
        // One Rc4Manager for both pipelines, so bodies encrypted outbound and the expected bodies
        // built with Rc4.base use the same "session" key.
        Rc4Manager rc4 = new Rc4Manager("session");
        try {
            // Netty runs outbound handlers from the tail, so EncryptBody sees each InkeProtocol
            // before the Encoder turns it into bytes.
            EmbeddedChannel out = new EmbeddedChannel(new Encoder(), new EncryptBody(connection, rc4::encrypt));
            // A frame with a null body and a text: the outbound stage must turn the text into an
            // RC4 body, while the handshake frame next to it keeps its raw body.
            InkeProtocol text = frame(Cmd.COMMON, "{}", null);
            text.text = "{\"bus_buf\":{}}";
            InkeProtocol handshake = frame(Cmd.HAND_SHAKE_USER_CONNECTION, "{}", new byte[]{1, 2});
            out.writeOutbound(text, handshake);
            assertArrayEquals(Rc4.base(ConnUtils.str2Bytes(text.text), "session"),
                    new Decoder(false).decode(null, out.readOutbound()).body);
            assertArrayEquals(new byte[]{1, 2}, new Decoder(false).decode(null, out.readOutbound()).body);

            // Inbound order is Decoder, then UnzipBody, then DecryptBody; the four frames carry an
            // encrypted gzip body, a gzip body that is not encrypted, a handshake reply and bytes
            // that neither stage can read.
            EmbeddedChannel in = new EmbeddedChannel(new Decoder(false), new UnzipBody(connection),
                    new DecryptBody(connection, rc4::decryptAndUnZip));
            in.writeInbound(new Encoder().encode(frame(Cmd.COMMON, null, Rc4.base(gzip("secret"), "session"))),
                    new Encoder().encode(frame(Cmd.COMMON, null, gzip("before the key"))),
                    new Encoder().encode(frame(Cmd.HAND_SHAKE_USER_CONNECTION, null, new byte[]{1, 2})),
                    new Encoder().encode(frame(Cmd.COMMON, null, new byte[]{9, 9, 9})));
            assertEquals("secret", ((InkeProtocol) in.readInbound()).text);
            assertEquals("before the key", ((InkeProtocol) in.readInbound()).text);
            InkeProtocol reply = in.readInbound();
            // The handshake reply keeps its body bytes as they came and gets an empty text.
            assertEquals("", reply.text);
            assertArrayEquals(new byte[]{1, 2}, reply.body);
            InkeProtocol bad = in.readInbound();
            assertEquals("", bad.text);
            // Only the unreadable frame raises a DecryptFailEvent, and the event carries that same
            // frame object.
            assertEquals(1, events.size());
            assertEquals(bad, ((DecryptBody.DecryptFailEvent) events.get(0)).msg);
        } finally {
            // The Connection's private event loop group is reached by reflection and stopped with
            // zero quiet period and timeout so its threads do not outlive the test.
            Field field = Connection.class.getDeclaredField("eventLoop");
            field.setAccessible(true);
            ((EventLoopGroup) field.get(connection)).shutdownGracefully(0, 0, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void backoffGrowsToItsCapAndFoldsRetriesWithinTheDelay() throws Exception {
        // Each step multiplies by 1.5 under a 2000 cap: 400, 600, 900, 1350, then 2025 is capped
        // to 2000 and stays there.
        Backoff backoff = new Backoff(400, 1.5f, 2000);
        for (int delay : new int[]{400, 600, 900, 1350, 2000, 2000}) {
            assertEquals(delay, backoff.getCurDelay());
            backoff.computeNext();
        }
        backoff.reset();
        assertEquals(400, backoff.getCurDelay());

        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try {
            AtomicInteger runs = new AtomicInteger();
            // Three retries in a row: the first has already run when retry returns, the second and
            // third fold into one later run that has not come by 400 ms but has by 900 ms.
            backoff.retry(executor, runs::incrementAndGet);
            backoff.retry(executor, runs::incrementAndGet);
            backoff.retry(executor, runs::incrementAndGet);
            assertEquals(1, runs.get());
            Thread.sleep(400);
            assertEquals(1, runs.get());
            Thread.sleep(500);
            assertEquals(2, runs.get());
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void sendExTimesOutAWrittenMessageWithNoReplyAndShutdownEndsTheLoop() throws Exception {
        // Kept to restore in finally, because ConfigurationManager's config is shared by every
        // test in the process.
        ConnectionConfiguration before = ConfigurationManager.getConfig();
        ConnectionConfiguration config = new ConnectionConfiguration();
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        config.executorService = executor;
        ConfigurationManager.getInstance().configure(config);
        Connection connection = new Connection();
        Field field = Connection.class.getDeclaredField("eventLoop");
        field.setAccessible(true);
        EventLoopGroup loop = (EventLoopGroup) field.get(connection);
        // An EmbeddedChannel takes writes without a network and never answers, so the one-second
        // reply wait is the only way the send can end.
        Channel link = new EmbeddedChannel();
        // A strategy that never connects and always reports the embedded channel as the active
        // one.
        connection.setConnectStrategy(new ConnectStrategy() {
            @Override
            public void connect(Bootstrap bootstrap, Connection connection) {
            }

            @Override
            public boolean isConnecting() {
                return false;
            }

            @Override
            public void cancelConnect() {
            }

            @Override
            public Channel getActiveChannel() {
                return link;
            }
        });
        // The factory ignores the observers and returns the prepared connection.
        ConnManager manager = new ConnManager(observers -> connection, null);
        manager.setUid(UInt64.of(42));
        SendEx sender = new SendEx(manager);
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        try {
            // The callback records only the code; polling allows five seconds for the one-second
            // timeout to deliver 1001.
            sender.send(Msg.newMsg(Cmd.COMMON, new JSONObject()).setTimeoutInSec(1)
                    .setCallback((code, message, response) -> codes.add(code)).build());
            assertEquals(1001, (int) codes.poll(5, TimeUnit.SECONDS));

            // Shutting the connection down must put its event loop into shutting-down state; the
            // finally still stops it in case it does not.
            connection.shutdown();
            assertTrue(loop.isShuttingDown());
        } finally {
            loop.shutdownGracefully(0, 0, TimeUnit.MILLISECONDS);
            executor.shutdownNow();
            ConfigurationManager.getInstance().configure(before);
        }
    }

    @Test
    public void backoffDoesNotDropARetryWhoseWallClockLags() throws Exception {
        // A scheduler whose clock runs ahead of the wall clock: each delay comes at half time.
        ScheduledExecutorService early = new ScheduledThreadPoolExecutor(1) {
            @Override
            public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
                // Halves each requested delay, e.g. 400 ms becomes 200,000,000 ns, so a task fires
                // before the delay it asked for has passed on the wall clock; both retries must
                // still have run within a second.
                return super.schedule(command, unit.toNanos(delay) / 2, TimeUnit.NANOSECONDS);
            }
        };
        try {
            Backoff backoff = new Backoff(400, 1.5f, 2000);
            AtomicInteger runs = new AtomicInteger();
            backoff.retry(early, runs::incrementAndGet);
            backoff.retry(early, runs::incrementAndGet);
            Thread.sleep(1000);
            assertEquals(2, runs.get());
        } finally {
            early.shutdownNow();
        }
    }
}
