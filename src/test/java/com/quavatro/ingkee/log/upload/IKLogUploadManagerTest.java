package com.quavatro.ingkee.log.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.log.upload.manager.IKLogUploadManager;
import com.quavatro.ingkee.log.upload.manager.LogUploadConfig;
import com.quavatro.ingkee.log.upload.manager.LogUploadListener;
import com.quavatro.ingkee.logger.IKLog;
import com.talrivan.metalove.DartSide;
import com.talrivan.metalove.MainActivity;
import com.talrivan.metalove.stubs.backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** IKLogUploadManager as an app uses it, on the backend stand-in: the asked-for fetch, an upload by hand, a shake. */
@RunWith(RobolectricTestRunner.class)
public class IKLogUploadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer backend;
    /**
     * Set to null, the token URL becomes an empty string; set to an unserved path, the token
     * request fails.
     */
    private String tokenPath = "/upload/token";
    private final IKLogUploadManager manager = IKLogUploadManager.getInstance();
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final LogUploadListener listener = new LogUploadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long offset, long size) {
        }

        @Override
        public void onSuccess(String url) {
            events.add(url);
        }

        @Override
        public void onFailure(int code, String msg) {
            events.add(code);
        }
    };
    private final LogUploadConfig config = new LogUploadConfig() {
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public String getResultUpdateUrl() {
            return backend.baseUrl() + "/log/result";
        }

        @Override
        public String getStatusQueryUrl() {
            return backend.baseUrl() + "/log/status";
        }

        @Override
        public String getTokenUrl() {
            return tokenPath == null ? "" : backend.baseUrl() + tokenPath;
        }
    };

    @Before
    public void start() throws Exception {
        File data = folder.newFile("data.json");
        // 42 is the uid the fetch test sets, so only that test sees a fetch request for its user.
        Files.write(data.toPath(), "{\"log_fetch\": [\"42\"]}".getBytes(StandardCharsets.UTF_8));
        backend = BackendServer.start(0, data.toPath());
        // the manager is process-wide and takes one init: start each test with none
        Field field = IKLogUploadManager.class.getDeclaredField("mConfig");
        field.setAccessible(true);
        field.set(manager, null);
        // Clearing the paths too stops files added by one test from being packed by the next.
        field = IKLogUploadManager.class.getDeclaredField("mPaths");
        field.setAccessible(true);
        ((CopyOnWriteArraySet<?>) field.get(manager)).clear();
    }

    @After
    public void stop() {
        // Removes the accelerometer listener the shake test registered, so it does not stay on the
        // sensor service.
        manager.unRegisterShake();
        // An empty uid keeps uid 42's fetch from applying to later tests.
        AtomManager.getInstance().setUid("");
        backend.stop();
    }

    private Object next() {
        assertTrue(DartSide.waitFor(() -> !events.isEmpty(), 10000));
        // Removing from the front returns callbacks in the order they arrived.
        return events.remove(0);
    }

    private static Map<String, String> archive(String url) throws Exception {
        Map<String, String> entries = new TreeMap<>();
        try (InputStream in = new URL(url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            // Entry names are paths inside the archive, such as traces/deep/t.txt, and the TreeMap
            // keeps them sorted.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    private String confirmedUrl() {
        try (InputStream in = new URL(backend.baseUrl() + "/log/result?uid=42").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("url");
        } catch (Exception e) {
            // Rethrown unchecked so this method can be called inside the waitFor lambda.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aFetchAskedForTheUserUploadsTheLogFolderAfterTheFirstResume() throws Exception {
        AtomManager.getInstance().setUid("42");
        // Logged before init so the line is in the log folder when it is packed.
        IKLog.i("LogTest", "a line to fetch");
        manager.init(config);
        // setup() takes the activity through resume, which is when the fetch is expected to start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(DartSide.waitFor(() -> !confirmedUrl().isEmpty(), 10000));
        String logFolder = new File(IKLog.getLoggerConfig().logPath).getName();
        boolean found = false;
        for (Map.Entry<String, String> entry : archive(confirmedUrl()).entrySet()) {
            // Any entry under the log folder whose text contains the logged line passes the check.
            found |= entry.getKey().startsWith(logFolder + "/") && entry.getValue().contains("LogTest: a line to fetch");
        }
        assertTrue(found);
    }

    @Test
    public void anUploadByHandPacksEveryPathIntoOneArchive() throws Exception {
        File file = folder.newFile("crash.txt");
        Files.write(file.toPath(), "boom".getBytes(StandardCharsets.UTF_8));
        File dir = folder.newFolder("traces", "deep");
        Files.write(new File(dir, "t.txt").toPath(), "trace".getBytes(StandardCharsets.UTF_8));
        manager.init(config);
        manager.addPath(file.getPath());
        // Adding the parent folder packs the whole tree, with names relative to that folder, as
        // traces/deep/t.txt.
        manager.addPath(dir.getParent());
        // The missing path is left out rather than failing the upload: the archive still holds
        // exactly two entries besides the log folder.
        manager.addPath(file.getPath() + ".gone");
        manager.upload(listener);

        Map<String, String> entries = archive((String) next());
        assertEquals("boom", entries.get("crash.txt"));
        assertEquals("trace", entries.get("traces/deep/t.txt"));
        String logFolder = new File(IKLog.getLoggerConfig().logPath).getName();
        // Entries from the log folder are dropped so that only the paths added here are counted.
        entries.keySet().removeIf(name -> name.startsWith(logFolder + "/"));
        assertEquals(2, entries.size());
    }

    @Test
    public void aShakeTriggersAnUpload() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        IKLog.i("LogTest", "before the shake");
        manager.init(config);
        manager.registerShake(listener);
        // A second registration adds no second sensor listener.
        manager.registerShake(listener);
        assertEquals(1, shadow.getListeners().size());
        // A reading of 9.8 on each axis is not treated as a shake, so no upload starts.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 9.8f, 9.8f}).build());
        assertTrue(events.isEmpty());
        // A reading of 30, 2 and 9.8 counts as a shake and starts an upload of the log paths.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 2f, 9.8f}).build());
        assertTrue(((String) next()).startsWith(backend.baseUrl() + "/upload/file?id="));
        // The listener stays registered after the shake, so later shakes can upload again.
        assertTrue(shadow.hasListener(shadow.getListeners().get(0), accelerometer));
    }

    @Test
    public void failuresReachTheListenerWithTheirCodes() throws Exception {
        manager.init(config);
        CopyOnWriteArraySet<String> gone = new CopyOnWriteArraySet<>();
        // A set holding only a path that does not exist fails with 1001.
        gone.add(folder.getRoot() + "/gone");
        manager.upload(gone, listener);
        assertEquals(1001, next());
        // A real file, so that the next failures come from the token step and not from the paths.
        manager.addPath(folder.newFile("x.txt").getPath());
        tokenPath = "/no/such/path";
        manager.upload(listener);
        assertEquals(1004, next());
        // A null path makes the token URL an empty string, which fails with 1006.
        tokenPath = null;
        manager.upload(listener);
        assertEquals(1006, next());
    }
}
