package com.quavatro.ingkee.file.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.file.upload.manager.IKUploadManager;
import com.quavatro.ingkee.file.upload.manager.UploadListener;
import com.quavatro.ingkee.file.upload.manager.UploadListenerV2;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.stubs.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Headers;

/** IKUploadManager as an app calls it: token from the backend stand-in, then the PUT of the file to the URL it gave. */
@RunWith(RobolectricTestRunner.class)
public class IKUploadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer backend;
    /**
     * Callbacks of the upload under way; a copy-on-write list because callbacks may be added while
     * the test thread polls it in last().
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Every callback of finished uploads, in order, so assertions can index back from its end.
     */
    private final List<Object> ended = new CopyOnWriteArrayList<>();
    private final UploadListenerV2 listener = new UploadListenerV2() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(long totalBytes, long writtenBytes) {
            // Progress is stored as a long[] pair, which last() skips when deciding whether the
            // upload has ended.
            events.add(new long[]{totalBytes, writtenBytes});
        }

        @Override
        public void onSuccess(String fileUrl, String md5, Headers headers) {
            // The url is added before the md5, so on success the md5 is the last event and the url
            // the one before it.
            events.add(fileUrl);
            events.add(md5);
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Only the code is kept; failure tests compare it with last() as a boxed Integer.
            events.add(errorCode);
        }
    };

    @Before
    public void start() throws Exception {
        backend = BackendServer.start(0);
        // The supplier is read when the manager asks for a token, so it sees this test's backend;
        // init here also undoes any supplier a previous test left on the singleton.
        IKUploadManager.getInstance().init(() -> backend.baseUrl() + "/upload/token");
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The last callback once the upload ended; events start afresh after it. */
    private Object last() {
        // Fails after 10000 ms if the newest event is still a start marker or a progress pair,
        // meaning no success or failure arrived.
        assertTrue(DartSide.waitFor(() -> !events.isEmpty() && !(events.get(events.size() - 1) instanceof long[])
                && !"start".equals(events.get(events.size() - 1)), 10000));
        Object last = events.get(events.size() - 1);
        // Clearing after the copy makes the next upload's callbacks start from an empty list.
        ended.addAll(events);
        events.clear();
        return last;
    }

    private static String md5Hex(byte[] bytes) throws Exception {
        // Signum 1 reads the digest as unsigned, and %032x pads with leading zeros, so a digest
        // whose first byte is 0x0a still gives a 32-character string starting "0a".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    @Test
    public void aFileGoesUpAndTheStoredBytesAreTheFile() throws Exception {
        byte[] bytes = new byte[200_000];
        // A fixed seed gives the same 200000 bytes on every run.
        new Random(9).nextBytes(bytes);
        File file = folder.newFile("photo.jpg");
        Files.write(file.toPath(), bytes);

        IKUploadManager.getInstance().uploadResourceWithType("image", file.getPath(), listener);
        assertEquals(md5Hex(bytes), last());
        assertEquals("start", ended.get(0));
        // The events end with the last progress pair, url and md5, so the progress pair is third
        // from the end.
        long[] progress = (long[]) ended.get(ended.size() - 3);
        assertArrayEquals(new long[]{bytes.length, bytes.length}, progress);
        String url = (String) ended.get(ended.size() - 2);
        assertTrue(url, url.startsWith(backend.baseUrl() + "/upload/file?id="));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void eachFailureReachesOnFailureWithItsCode() throws Exception {
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), "text".getBytes());
        // An empty path is expected to fail with 1002.
        IKUploadManager.getInstance().uploadResourceWithType("text", "", listener);
        assertEquals(1002, last());
        // A path to a file that does not exist is expected to fail with 1001.
        IKUploadManager.getInstance().uploadResourceWithType("text", file.getPath() + ".gone", listener);
        assertEquals(1001, last());
        // the stand-in gives no URL for a resource without a type
        IKUploadManager.getInstance().uploadResourceWithType("", file.getPath(), listener);
        assertEquals(1004, last());
        IKUploadManager.getInstance().init(() -> backend.baseUrl() + "/no/such/path");
        IKUploadManager.getInstance().uploadResourceWithType("text", file.getPath(), listener);
        assertEquals(1004, last());
        // With a null supplier the manager is expected to report 1006; the older UploadListener,
        // without headers, receives that failure too.
        IKUploadManager.getInstance().init(null);
        IKUploadManager.getInstance().uploadResourceWithType("text", file.getPath(), new UploadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long totalBytes, long writtenBytes) {
            }

            @Override
            public void onSuccess(String url, String md5) {
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add(code);
            }
        });
        assertEquals(1006, last());
    }

    @Test
    public void aTokenUrlEndingInQuestionMarkKeepsItsBaseAndAnEmptyFileHasTheEmptyMd5() throws Exception {
        // Uri gives "...?" one (empty) query name; makeUrl keeps the base and adds the atom right after the "?".
        // The stand-in takes the md5 only as the base64 of the 16-byte digest, and the PUT only with that digest.
        IKUploadManager.getInstance().init(() -> backend.baseUrl() + "/upload/token?");
        // newFile creates a zero-byte file, so the upload hashes no bytes at all.
        File empty = folder.newFile("empty.log");
        IKUploadManager.getInstance().uploadResourceWithTypeAndOpt("log", empty.getPath(), "o", listener);
        // The well-known MD5 of empty input.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", last());
    }

    @Test
    public void theTokenUrlsOwnQueryAndTheAtomAreJoinedByOneAmpersand() throws Exception {
        List<String> queries = new ArrayList<>();
        // Records the raw query of each token request and answers with an error, so each upload
        // fails right after its query is captured.
        backend.add("SEEN", "/seen", call -> {
            queries.add(call.rawQuery);
            return BackendServer.Reply.error(1, "seen");
        });
        File file = folder.newFile("a.txt");
        Files.write(file.toPath(), "text".getBytes());
        // One token URL that already has a query and one that ends in a bare "?".
        for (String url : new String[]{"/seen?a=1", "/seen?"}) {
            IKUploadManager.getInstance().init(() -> backend.baseUrl() + url);
            IKUploadManager.getInstance().uploadResourceWithType("text", file.getPath(), listener);
            // Waiting for the failure before the next init gives one recorded query per URL.
            last();
        }
        assertEquals(2, queries.size());
        assertTrue(queries.get(0), queries.get(0).startsWith("a=1&") && !queries.get(0).contains("&&"));
        assertTrue(queries.get(1), !queries.get(1).startsWith("&") && !queries.get(1).contains("&&"));
    }
}
