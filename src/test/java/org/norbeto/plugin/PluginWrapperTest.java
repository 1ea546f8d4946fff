/*
 * Checks PluginWrapper's start-up and loading with RecordingPlugin, whose static calls and
 * listeners show what the wrapper did. init builds each listed plug-in and calls its onInit with a
 * listener; the callback given to init runs once the plug-ins that asked to be waited for have
 * called back. loadPlugin builds a plug-in by full class name, and the activity forwards its
 * lifecycle to the loaded plug-ins.
 */
package org.norbeto.plugin;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

import demo.AppTestBase;
import demo.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PluginWrapperTest extends AppTestBase {
    @Test
    public void initWaitsForEveryPluginThatSaidYesAndSkipsMissingOnes() {
        RecordingPlugin.listeners.clear();
        // The same plug-in is listed in slash form here and in dot form below; both are built, so
        // two listeners are recorded.
        PluginWrapper.addPluginInfo(new PluginInfo("org/norbeto/plugin/RecordingPlugin", Collections.singletonMap("wait", "1"), false));
        // A class that does not exist is skipped without failing init.
        PluginWrapper.addPluginInfo(new PluginInfo("org.norbeto.plugin.NoSuchPlugin", null, false));
        PluginWrapper.addPluginInfo(new PluginInfo("org.norbeto.plugin.RecordingPlugin", Collections.singletonMap("wait", "1"), false));
        final int[] fired = {0};
        assertTrue(PluginWrapper.init(Robolectric.buildActivity(MainActivity.class).get(), new Bundle(), () -> fired[0]++));
        assertEquals(2, RecordingPlugin.listeners.size());
        RecordingPlugin.listeners.get(0).onInit();
        // Only one of the two waited-for plug-ins has called back, so the callback has not run
        // yet.
        assertEquals(0, fired[0]);
        RecordingPlugin.listeners.get(1).onInit();
        assertEquals(1, fired[0]);
        assertNull(PluginWrapper.getPlugin("org.norbeto.plugin.NoSuchPlugin"));
    }

    @Test
    public void initFiresOnceEvenWhenAPluginCallsBackInsideOnInit() throws Exception {
        final int[] fired = {0};
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        RecordingPlugin.listeners.clear();
        // The list is replaced so that only the plug-ins added here are started.
        setStatic(PluginWrapper.class, "pluginInfoList", new LinkedList<PluginInfo>());
        PluginWrapper.addPluginInfo(new PluginInfo("org.norbeto.plugin.RecordingPlugin", Collections.singletonMap("wait", "1"), false));
        PluginWrapper.addPluginInfo(new PluginInfo("org/norbeto/plugin/RecordingPlugin", Collections.singletonMap("now", "1"), false));
        assertTrue(PluginWrapper.init(a, new Bundle(), () -> fired[0]++));
        // The second plug-in called back inside onInit, yet the callback still waits for the
        // first.
        assertEquals(0, fired[0]);
        RecordingPlugin.listeners.get(0).onInit();
        assertEquals(1, fired[0]);
        setStatic(PluginWrapper.class, "pluginInfoList", new LinkedList<PluginInfo>());
        PluginWrapper.addPluginInfo(new PluginInfo("org/norbeto/plugin/RecordingPlugin", Collections.singletonMap("now", "1"), false));
        // With only a plug-in that calls back inside onInit, init returns false and the callback
        // runs once, making two in all.
        assertFalse(PluginWrapper.init(a, new Bundle(), () -> fired[0]++));
        assertEquals(2, fired[0]);
    }

    @Test
    public void loadPluginBuildsOnceAndTheActivityForwardsItsLifecycle() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // A name that is not a full class name loads nothing.
        assertFalse(PluginWrapper.loadPlugin("Recording", null, false, null));
        assertTrue(PluginWrapper.loadPlugin("org.norbeto.plugin.RecordingPlugin", Collections.singletonMap("wait", "1"), false, null));
        // A plug-in already loaded is not built again, so the second load returns false.
        assertFalse(PluginWrapper.loadPlugin("org.norbeto.plugin.RecordingPlugin", null, false, null));
        assertTrue(PluginWrapper.getPlugin("org.norbeto.plugin.RecordingPlugin") instanceof RecordingPlugin);
        RecordingPlugin.calls.clear();
        MainActivity a = c.get();
        c.pause().resume().newIntent(new Intent()).saveInstanceState(new Bundle()).windowFocusChanged(true)
                .configurationChange(new Configuration(a.getResources().getConfiguration()));
        // These two are called on the activity directly; request code 7 shows in the recorded
        // entry.
        a.onActivityResult(7, 0, null);
        a.onBackPressed();
        c.pause().stop().destroy();
        for (String call : Arrays.asList("onPause", "onResume", "onNewIntent", "onSaveInstanceState", "onWindowFocusChanged",
                "onConfigurationChanged", "onActivityResult 7", "onBackPressed", "onStop", "onDestroy")) {
            assertTrue(call + " in " + RecordingPlugin.calls, RecordingPlugin.calls.contains(call));
        }
    }
}
