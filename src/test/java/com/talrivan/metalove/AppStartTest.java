package com.talrivan.metalove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.tracker.utils.MMKVHelper;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/** What MainApplication sets up at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** What a new process of the app does: MMKV's statics start empty and the app's start loads its files dir. */
    private static void startProcess() throws Exception {
        for (String name : new String[]{"rootDir", "defaultInstance"}) {
            Field field = MMKV.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        assertTrue(MMKVHelper.initMMKVIfNeed(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void mmkvValuesOutliveTheProcess() throws Exception {
        startProcess();
        MMKV.defaultMMKV().putString("k", "v").putStringSet("s", Collections.singleton("x"));
        startProcess();
        assertEquals("v", MMKV.defaultMMKV().getString("k", null));
        assertEquals(Collections.singleton("x"), MMKV.defaultMMKV().getStringSet("s", null));
    }
}
