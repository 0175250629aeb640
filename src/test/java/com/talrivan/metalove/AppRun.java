package com.talrivan.metalove;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obronix.common.user.api.UserSDKTest;
import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.talrivan.metalove.stubs.backend.BackendServer;
import com.talrivan.metalove.stubs.backend.WidgetService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import com.talrivan.metalove.stubs.longconn.LongConnServer;

/**
 * Boots the app under Robolectric and plays the host's part from a file of lines (the path in -Drun=...):
 * {@code call <channel> <method> [json args]}, {@code listen <event channel>}, {@code send <message channel> <text>},
 * {@code widget <5x2|2x2>} (places a home-screen widget and prints what it shows), {@code widgets} (prints what each
 * placed widget shows now), {@code signin <phone>} and {@code signout} (a phone login and a logout through the user SDK). With -Dwidgets=FILE the backend stand-in's widget data comes from FILE.
 * Each reply and event is printed. In a line, {@code ${serviceinfo}} stands for the service-info host of the app's
 * environment setting, {@code ${KEY}} for the URL of KEY in the service-info directory. The backend stand-in runs on
 * its default port, the one the shipped environment setting names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(\\w+)}");
    private static BackendServer backend;
    private static LongConnServer longConnection;

    @AfterClass
    public static void stopServers() {
        if (backend != null) {
            backend.stop();
        }
        if (longConnection != null) {
            longConnection.close();
        }
    }

    @Test
    public void run() throws Exception {
        String path = System.getProperty("run");
        if (path == null) {
            return;
        }
        // Started here, in the app's sandbox, so that its image host takes the sandbox's TLS provider, as the app does.
        String widgets = System.getProperty("widgets");
        backend = BackendServer.start(BackendServer.DEFAULT_PORT, widgets == null ? null : Paths.get(widgets));
        // The device trusts the stand-in's image host, as a phone trusts the real one's.
        HttpsURLConnection.setDefaultSSLSocketFactory(WidgetService.trustingSocketFactory());
        // The backend checks signed requests with the signing settings the app ships.
        Bundle meta = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
        backend.checkSignatures(meta.getString("BUNDLE_ID"), meta.getString("ACCESS_KEY_ID"), meta.getString("ACCESS_SECRET"));
        // The long-connection stand-in, whose address the backend's connection config hands out.
        longConnection = LongConnServer.start(0);
        backend.longConnection().serve("127.0.0.1", longConnection.port(), longConnection.backupUri());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserSDKTest.Sdk user = new UserSDKTest.Sdk();
        user.init(activity.getApplicationContext());
        DartSide dart = new DartSide(activity.getFlutterEngine());
        System.out.println("environment " + IKEnv.getCurrentEnv() + " of " + IKEnv.getSupportEnvList() + ": "
                + IKEnv.getCurrentEnvConfig() + "; backend stand-in at " + backend.baseUrl()
                + "; long-connection stand-in at 127.0.0.1:" + longConnection.port());
        Map<String, List<Object>> listening = new HashMap<>();
        HomeScreen home = new HomeScreen();
        Map<Integer, String> placed = new java.util.LinkedHashMap<>();
        for (String text : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String line = fill(text);
            String[] part = line.trim().split("\\s+", 4);
            if (part[0].isEmpty() || part[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (part[0]) {
                case "call":
                    Object args = part.length > 3 ? toJava(new JSONTokener(part[3]).nextValue()) : null;
                    System.out.println("  " + dart.call(part[1], part[2], args, 3000));
                    break;
                case "listen":
                    listening.put(part[1], dart.listen(part[1]));
                    break;
                case "send":
                    dart.send(part[1], line.trim().split("\\s+", 3)[2]);
                    break;
                case "widget":
                    int id = home.add(part[1]);
                    placed.put(id, part[1]);
                    System.out.println("  " + part[1] + " widget " + id + ": " + home.show(id, 3000).replace("\n", "\n  "));
                    break;
                case "widgets":
                    DartSide.waitFor(() -> false, 1500);
                    placed.forEach((widget, size) -> System.out.println("  " + size + " widget " + widget + ": "
                            + HomeScreen.describe(home.view(widget)).replace("\n", "\n  ")));
                    break;
                case "signin":
                    // A phone-code login through the user SDK; the stand-in accepts any code.
                    UserSDKTest.Answer code = new UserSDKTest.Answer();
                    user.getPhoneLoginCode(part[1], "86", code);
                    DartSide.waitFor(() -> code.data != null || code.error != null, 5000);
                    UserSDKTest.Answer login = new UserSDKTest.Answer();
                    user.loginByPhone(part[1], "1234", "", login);
                    DartSide.waitFor(() -> login.data != null || login.error != null, 5000);
                    System.out.println("  " + (user.isLogin() ? "signed in as uid " + user.getUid() : "not signed in: " + login.error));
                    break;
                case "signout":
                    user.logout();
                    break;
                default:
                    System.out.println("  unknown line");
            }
            DartSide.waitFor(() -> false, 100);
            for (Map.Entry<String, List<Object>> events : listening.entrySet()) {
                for (Object event : events.getValue()) {
                    System.out.println("  event " + events.getKey() + ": " + event);
                }
                events.getValue().clear();
            }
        }
    }

    /** The line with its placeholders replaced; a directory key waits up to 5 s for the directory. */
    private static String fill(String line) {
        Matcher matcher = PLACEHOLDER.matcher(line);
        StringBuffer filled = new StringBuffer();
        while (matcher.find()) {
            String key = matcher.group(1);
            if (!key.equals("serviceinfo")) {
                DartSide.waitFor(() -> !ServiceInfoManager.getInstance().getUrl(key).isEmpty(), 5000);
            }
            String value = key.equals("serviceinfo") ? IKEnv.getCurrentServiceInfoHost()
                    : ServiceInfoManager.getInstance().getUrl(key);
            matcher.appendReplacement(filled, Matcher.quoteReplacement(value));
        }
        return matcher.appendTail(filled).toString();
    }

    /** JSON values as Dart's standard codec hands them to the platform side: maps, lists, strings, numbers. */
    static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
