/*
 * Drives geofence handling end to end under Robolectric. A GeofencingEvent built from one fixed
 * location goes to LocationEventProcessor with a background task id. Each test then checks what
 * comes out on the EventBus, in LocationDatabase, at a local HTTP server and on the wake lock the
 * task holds. Config and geofences are set through the library's singletons before the processor
 * is built. Both subscriber classes write to one list, so tests read posting order by index.
 */
package com.dorbefen.locationmanager;

import static com.dorbefen.locationmanager.BridgeCommandTest.await;
import static com.dorbefen.locationmanager.BridgeCommandTest.server;
import static com.dorbefen.locationmanager.BridgeCommandTest.url;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.os.PowerManager;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSSyncCallback;
import com.dorbefen.locationmanager.data.LocationModel;
import com.dorbefen.locationmanager.data.sqlite.LocationDatabase;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.event.PersistEvent;
import com.dorbefen.locationmanager.events.LocationEventProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class LocationEventProcessorTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationDatabase db = LocationDatabase.getInstance(app);
    /**
     * Filled in arrival order by both subscriber classes; JUnit makes a new test instance per
     * test, so each test's indexes start at zero.
     */
    private final List<Object> events = new ArrayList<>();

    public class Events {
        @Subscribe public void onLocation(TSLocation location) { events.add(location); }
        @Subscribe public void onGeofence(GeofenceEvent event) { events.add(event); }
    }

    /**
     * Kept apart from Events so only the gate test registers it; any PersistEvent that got through
     * would show up as an extra entry in events.
     */
    public class Persists {
        @Subscribe public void onPersist(PersistEvent event) { events.add(event); }
    }

    private static Location location() {
        Location location = new Location("gps");
        location.setLatitude(45.0);
        location.setLongitude(-73.0);
        location.setTime(1000);
        return location;
    }

    /**
     * Transition 1 comes back as GeofenceEvent.getAction in the first test; the lambda's only
     * method returns id as the request id.
     */
    private static GeofencingEvent enter(String id) {
        return new GeofencingEvent(1, Collections.singletonList((Geofence) () -> id), location());
    }

    private void addGeofence(String id) throws Exception {
        // The centre equals the point in location() and the radius is 200 m, so the triggering
        // point lies inside the geofence.
        BackgroundGeolocation.getInstance(app).addGeofence(
                new TSGeofence.Builder().setIdentifier(id).setLatitude(45).setLongitude(-73).setRadius(200).build());
    }

    private void setUrl(Object url) throws Exception {
        // The device param shows up at the top level of the uploaded body, beside the location
        // array; passing JSONObject.NULL removes the endpoint in the failure test.
        TSConfig.getInstance(app).updateWithJSONObject(new JSONObject().put("url", url).put("params", new JSONObject().put("device", "d1")));
    }

    @Test
    public void enterTransitionIsPostedStoredSyncedAndEndsTheTask() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = server(new int[]{200}, bodies);
        Events subscriber = new Events();
        EventBus.getDefault().register(subscriber);
        try {
            setUrl(url(server));
            addGeofence("home");
            int taskId = BackgroundTaskManager.getInstance().startBackgroundTask(app);
            // Read right after startBackgroundTask, so later checks on this lock show when that
            // task ends.
            PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
            new LocationEventProcessor(app, enter("home"), taskId);

            // Both posts arrive before the constructor returns: first the TSLocation, then the
            // GeofenceEvent for the matched id.
            assertEquals(2, events.size());
            assertTrue(events.get(0) instanceof TSLocation);
            GeofenceEvent event = (GeofenceEvent) events.get(1);
            assertEquals("home", event.getGeofence().getIdentifier());
            assertEquals(1, event.getAction());
            // poll returns null after 5 s instead of blocking, so a missing upload fails the test
            // rather than hanging it.
            JSONObject body = new JSONObject(bodies.poll(5, SECONDS));
            assertEquals("d1", body.getString("device"));
            JSONObject sent = body.getJSONArray("location").getJSONObject(0);
            // The uploaded record has the same uuid as the event's location, which ties the upload
            // to this transition.
            assertEquals(event.getLocation().getUuid(), sent.getString("uuid"));
            assertEquals(45.0, sent.getJSONObject("coords").getDouble("latitude"), 1e-9);
            // The upload runs off the test thread, so the empty table is awaited rather than
            // asserted at once; it empties only after the 200 reply.
            await(() -> db.all().isEmpty());
            // Still held here: the main looper has not been advanced yet.
            assertTrue(wakeLock.isHeld());
            await(() -> {
                // Each check moves the main looper clock on by one second, so a delayed release
                // posted there gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return !wakeLock.isHeld();
            });
        } finally {
            EventBus.getDefault().unregister(subscriber);
            server.stop(0);
        }
    }

    /**
     * Turns the async callback into "ok N" with the record count, or "failed" plus the error;
     * gives null if neither comes within 5 s.
     */
    private String sync() throws InterruptedException {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        BackgroundGeolocation.getInstance(app).sync(new TSSyncCallback() {
            public void onSuccess(List<LocationModel> records) { results.add("ok " + records.size()); }
            public void onFailure(String error) { results.add("failed " + error); }
        });
        return results.poll(5, SECONDS);
    }

    @Test
    public void syncKeepsTheRecordsWhenItFails() throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = server(new int[]{500}, bodies);
        try {
            setUrl(url(server));
            // An empty table syncs as a success with zero records and sends no request.
            assertEquals("ok 0", sync());
            assertTrue(bodies.isEmpty());
            db.persist(new TSLocation(app, location(), null));
            // A 500 reply is reported as "HTTP 500", yet the body was still sent, as the next poll
            // shows.
            assertEquals("failed HTTP 500", sync());
            assertNotNull(bodies.poll(5, SECONDS));
            setUrl(JSONObject.NULL);
            assertTrue(sync().startsWith("failed"));
            // The stored record survives both the 500 reply and the missing url.
            assertEquals(1, db.all().size());
        } finally {
            server.stop(0);
        }
    }

    private static void assertReleasedAfterASecond(PowerManager.WakeLock wakeLock) {
        assertTrue(wakeLock.isHeld());
        // The release is due within one second of main looper time; if a second of idling is not
        // enough, assertFalse fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void withoutAutoSyncTheLocationIsStoredAndTheTaskEnds() throws Exception {
        // With autoSync false, the record stays in the table after the transition rather than
        // being uploaded.
        TSConfig.getInstance(app).updateWithJSONObject(new JSONObject().put("autoSync", false));
        addGeofence("home");
        new LocationEventProcessor(app, enter("home"), BackgroundTaskManager.getInstance().startBackgroundTask(app));
        assertEquals(1, db.all().size());
        assertReleasedAfterASecond(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void unknownGeofenceAndRefusedGateStoreNothing() throws Exception {
        Events subscriber = new Events();
        Persists persists = new Persists();
        EventBus.getDefault().register(subscriber);
        try {
            // An id with no added geofence yields only the TSLocation post and no GeofenceEvent,
            // yet the task still ends.
            new LocationEventProcessor(app, enter("unknown"), BackgroundTaskManager.getInstance().startBackgroundTask(app));
            assertEquals(1, events.size());
            assertReleasedAfterASecond(ShadowPowerManager.getLatestWakeLock());

            // No licence key here: the gate refuses the PersistEvent subscriber.
            addGeofence("home");
            EventBus.getDefault().register(persists);
            new LocationEventProcessor(app, enter("home"), BackgroundTaskManager.getInstance().startBackgroundTask(app));
            // Runs main-thread posts first, so a PersistEvent delivered there would be counted
            // too.
            shadowOf(Looper.getMainLooper()).idle();
            // Entry 1 is the second TSLocation and entry 2 its GeofenceEvent; no PersistEvent was
            // added and nothing was stored.
            assertEquals(3, events.size());
            assertTrue(events.get(2) instanceof GeofenceEvent);
            assertTrue(db.all().isEmpty());
        } finally {
            EventBus.getDefault().unregister(subscriber);
            EventBus.getDefault().unregister(persists);
        }
    }
}
