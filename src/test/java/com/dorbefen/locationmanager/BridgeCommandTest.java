/*
 * Drives the location module end to end under Robolectric: bridge commands that stop tracking,
 * TrackingService fed with simulated fixes, geofence checks and storage, and log upload to a local
 * HTTP server. Helpers start a loopback server that records request bodies and answers with a
 * status the test can change. Other helpers poll a condition and turn TSCallback results into
 * queue entries. onLocation collects every location and error code in the list got.
 */
package com.dorbefen.locationmanager;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.adapter.callback.TSCallback;
import com.dorbefen.locationmanager.adapter.callback.TSLocationCallback;
import com.dorbefen.locationmanager.bridge.BridgeCommand;
import com.dorbefen.locationmanager.data.SQLQuery;
import com.dorbefen.locationmanager.data.sqlite.GeofenceDAO;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.location.TSLocation;
import com.dorbefen.locationmanager.logger.TSLog;
import com.dorbefen.locationmanager.service.TrackingService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class BridgeCommandTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TSConfig config = TSConfig.getInstance(app);
    /**
     * The shadow of the app's LocationManager lets a test inject fixes, switch providers and list
     * the registered listeners.
     */
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
    /**
     * Holds locations and Integer error codes in arrival order, so the tests can check both the
     * kind and the count.
     */
    private final List<Object> got = new ArrayList<>();
    private final TSLocationCallback onLocation = new TSLocationCallback() {
        public void onLocation(TSLocation location) { got.add(location); }
        public void onError(Integer error) { got.add(error); }
    };

    static HttpServer server(int[] status, BlockingQueue<String> bodies) throws Exception {
        // Port 0 lets the OS pick a free port, and url() reads it back from the bound address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            // A length of -1 sends no body; status[0] is read on each request, so a test can
            // change the answer between uploads.
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, which is about five seconds, then asserts once more
        // so that a timeout fails the test.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    static TSCallback callback(BlockingQueue<String> results) {
        return new TSCallback() {
            public void onSuccess() { results.add("ok"); }
            public void onFailure(String error) { results.add("failed " + error); }
        };
    }

    @Test
    public void stopCommandTurnsTrackingOff() throws Exception {
        TrackingService.start(app, onLocation);
        assertTrue(config.getEnabled());
        // A one-element array holding the empty string acts as the stop command; await polls
        // because the stop may finish on another thread.
        BridgeCommand.enqueue(app, new JSONArray("[\"\"]"));
        await(() -> !config.getEnabled());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // An unknown command is logged and the queue goes on to the stop.
        TrackingService.start(app, onLocation);
        BridgeCommand.enqueue(app, new JSONArray("[[\"nope\"], [\"\"]]"));
        await(() -> !config.getEnabled());
        // The match covers the ERROR level and the TSLog.error prefix, so it checks both the level
        // and the text.
        assertTrue(TSLog.getLog(SQLQuery.create()).contains("ERROR " + TSLog.error("nope")));

        // An empty array is logged; a later command still runs.
        String emptyError = null;
        // The expected message comes from org.json itself, so the test does not depend on its
        // wording.
        try { new JSONArray().get(0); } catch (JSONException e) { emptyError = e.getMessage(); }
        BridgeCommand.enqueue(app, new JSONArray());
        // There is no wait here: the test expects the error to be in the log by the time enqueue
        // returns.
        assertTrue(TSLog.getLog(SQLQuery.create()).contains("ERROR " + TSLog.error(emptyError)));
        TrackingService.start(app, onLocation);
        BridgeCommand.enqueue(app, new JSONArray("[\"\"]"));
        await(() -> !config.getEnabled());
    }

    @Test
    public void trackingHandsOnFirstLocationAndAddsDistances() throws Exception {
        Location[] fixes = new Location[3];
        TrackingService.start(app, onLocation);
        for (int i = 0; i < fixes.length; i++) {
            fixes[i] = new Location(LocationManager.GPS_PROVIDER);
            // The fixes are 0.01° of latitude apart, about 1.1 km each, and one second apart in
            // time.
            fixes[i].setLatitude(45.0 + i * 0.01);
            fixes[i].setLongitude(-73.0);
            fixes[i].setTime(1000 + i * 1000);
            locations.simulateLocation(fixes[i]);
        }
        // Robolectric holds main-looper work until idle() runs it, which delivers the three queued
        // fixes.
        shadowOf(Looper.getMainLooper()).idle();
        // Three fixes arrive but only one callback comes, since only the first fix is handed on.
        assertEquals(1, got.size());
        assertEquals(45.0, ((TSLocation) got.get(0)).toJson().getJSONObject("coords").getDouble("latitude"), 1e-9);
        // The odometer holds both legs, about 2.2 km in all, within 1 cm.
        assertEquals(fixes[0].distanceTo(fixes[1]) + fixes[1].distanceTo(fixes[2]), config.getOdometer(), 0.01);
        TrackingService.stop(app);

        // With every provider off, start answers onError and tracking stays off.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        TrackingService.start(app, onLocation);
        // got[1] is the error code, right after the single location from the first part of the
        // test.
        assertTrue(got.get(1) instanceof Integer);
        assertFalse(config.getEnabled());
    }

    @Test
    public void geofencesAreCheckedStoredAndRemoved() throws Exception {
        try {
            // Without an identifier, build throws TSGeofence.Exception; fail runs only if it does
            // not.
            new TSGeofence.Builder().setLatitude(45).setLongitude(-73).setRadius(200).build();
            fail("no identifier");
        } catch (TSGeofence.Exception expected) {
        }
        GeofenceDAO dao = GeofenceDAO.getInstance(app);
        assertTrue(dao.persist(geofence("a")));
        TSGeofence found = dao.find("a");
        assertEquals(-73.0, found.getLongitude(), 0);
        assertEquals(200f, found.getRadius(), 0);
        assertTrue(found.getNotifyOnEntry());
        assertEquals(1, found.getExtras().getInt("k"));
        assertTrue(dao.destroy("a"));
        assertNull(dao.find("a"));
        // A second destroy of the same id returns false.
        assertFalse(dao.destroy("a"));

        BackgroundGeolocation bgGeo = BackgroundGeolocation.getInstance(app);
        bgGeo.addGeofence(geofence("b"));
        bgGeo.addGeofence(geofence("c"));
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        // An empty list removes every geofence, so b and c are both gone afterwards.
        bgGeo.removeGeofences(new ArrayList<>(), callback(results));
        // poll waits up to 5 s, so a removal that reports from another thread is still seen.
        assertEquals("ok", results.poll(5, SECONDS));
        assertNull(dao.find("b"));
        assertNull(dao.find("c"));
    }

    /**
     * Each call gives the same position, radius, entry flag and extras; only the identifier
     * changes.
     */
    private static TSGeofence geofence(String id) throws Exception {
        return new TSGeofence.Builder().setIdentifier(id).setLatitude(45).setLongitude(-73).setRadius(200)
                .setNotifyOnEntry(true).setExtras(new JSONObject().put("k", 1)).build();
    }

    @Test
    public void uploadLogPostsTheLogAndFailsOnServerError() throws Exception {
        int[] status = {200};
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>(), results = new LinkedBlockingQueue<>();
        HttpServer server = server(status, bodies);
        try {
            // Logged through TSLog.logger so that it lands in the in-memory log that uploadLog
            // sends.
            TSLog.logger.info("upload marker");
            TSLog.uploadLog(app, url(server), SQLQuery.create(), callback(results));
            assertEquals("ok", results.poll(5, SECONDS));
            assertTrue(bodies.poll(5, SECONDS).contains("upload marker"));
            // The same server now answers 500, which should reach onFailure as "HTTP 500".
            status[0] = 500;
            TSLog.uploadLog(app, url(server), SQLQuery.create(), callback(results));
            assertEquals("failed HTTP 500", results.poll(5, SECONDS));
        } finally {
            // stop(0) closes at once, and it sits in finally so a failed assertion does not leave
            // the port open.
            server.stop(0);
        }
    }
}
