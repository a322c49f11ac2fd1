/*
 * Uses the library as an app would and prints each outcome instead of asserting it. A beacon
 * config goes through Gson with BeaconAdapter both ways, and a Device is written to a Parcel and
 * read back. A geofence transition is fed to LocationEventProcessor while this object listens for
 * GeofenceEvent. A bridge command is queued after TrackingService starts, and the module list and
 * the licence check are printed last.
 */
package example;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;

import app.beacon.adapter.BeaconAdapter;
import app.beacon.device.Device;
import app.beacon.model.device.BeaconConfig;
import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.bridge.BridgeCommand;
import com.dorbefen.locationmanager.data.sqlite.LocationDatabase;
import com.dorbefen.locationmanager.event.GeofenceEvent;
import com.dorbefen.locationmanager.events.LocationEventProcessor;
import com.dorbefen.locationmanager.geofence.TSGeofence;
import com.dorbefen.locationmanager.service.TrackingService;
import com.dorbefen.locationmanager.settings.SettingsManager;
import com.dorbefen.locationmanager.util.BackgroundTaskManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Collections;
import menu.jomo.consumerapp.modules.ModuleProvider;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Uses the library as an app would, in Robolectric, and prints each result. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Gets GeofenceEvent posts only while registered, around the processor call below.
     */
    @Subscribe
    public void onGeofence(GeofenceEvent event) {
        System.out.println("Geofence event: action " + event.getAction() + " at " + event.getGeofence().getIdentifier()
                + ", location " + event.getLocation());
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        Gson gson = new GsonBuilder().registerTypeAdapter(BeaconConfig.class, new BeaconAdapter()).create();
        BeaconConfig config = gson.fromJson("{\"major\":7,\"minor\":3,\"txPower\":-12,"
                + "\"url\":\"https://example.com/\",\"packets\":[\"IBEACON\",\"EDDYSTONE_URL\"]}", BeaconConfig.class);
        System.out.println("Beacon config read: major " + config.getMajor() + ", minor " + config.getMinor()
                + ", packets " + config.getPackets());
        System.out.println("Beacon config written: " + gson.toJson(config));

        Device device = new Device.DeviceBuilder().setMacAddress("AA:BB:CC:DD:EE:FF").setName("lobby")
                .setBatteryLevel(87).setTxPower(-12).build();
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        // Rewinds to the start; without it the read would begin after the written data.
        parcel.setDataPosition(0);
        Device back = Device.CREATOR.createFromParcel(parcel);
        System.out.println("Device through a Parcel: " + back + ", equal: " + back.equals(device));

        BackgroundGeolocation.getInstance(context).addGeofence(new TSGeofence.Builder().setIdentifier("home")
                .setLatitude(52.52).setLongitude(13.405).setRadius(100).build());
        // 0.0001 degree off the centre on each axis, about 13 m away, inside the 100 m radius.
        Location location = new Location("gps");
        location.setLatitude(52.5201);
        location.setLongitude(13.4049);
        location.setTime(System.currentTimeMillis());
        Geofence home = () -> "home";
        EventBus.getDefault().register(this);
        // Both posts arrive before the constructor returns, so unregistering right after loses
        // none of them.
        new LocationEventProcessor(context, new GeofencingEvent(1, Collections.singletonList(home), location),
                BackgroundTaskManager.getInstance().startBackgroundTask(context));
        EventBus.getDefault().unregister(this);
        System.out.println("Locations stored: " + LocationDatabase.getInstance(context).all().size());

        TrackingService.start(context, null);
        System.out.println("Tracking before the command \"\": " + TSConfig.getInstance(context).getEnabled());
        BridgeCommand.enqueue(context, new JSONArray().put(""));
        // Blocks until an empty task on the library's pool has run, then reads the flag again.
        BackgroundGeolocation.getThreadPool().submit(() -> { }).get();
        System.out.println("Tracking after it: " + TSConfig.getInstance(context).getEnabled());

        // The second getModules call builds new instances as well and only prints their class
        // names.
        System.out.println("Modules: " + new ModuleProvider().getModules().size());
        new ModuleProvider().getModules().forEach(m -> System.out.println("  " + m.getClass().getName()));

        System.out.println("Licensed (SettingsManager.checkAvailability): " + SettingsManager.checkAvailability(context));
    }
}
