/*
 * Checks how BeaconAdapter reads and writes BeaconConfig through Gson, its rules for null, unknown
 * and badly formed values, and the hex strings that UrlUtils' encode and serialize give.
 */
package app.beacon.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import app.beacon.model.device.BeaconConfig;
import app.beacon.model.device.PacketType;
import app.beacon.model.device.PowerSavingFeature;
import app.beacon.model.profile.DeviceProfile;
import app.beacon.model.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class BeaconAdapterTest {
  private final Gson gson =
      new GsonBuilder().registerTypeAdapter(BeaconConfig.class, new BeaconAdapter()).create();

  private BeaconConfig read(String json) {
    return gson.fromJson(json, BeaconConfig.class);
  }

  @Test
  public void readsAndWritesConfig() {
    // Here 'proximity' holds a UUID string, and the nested 'applications.system' object feeds
    // getSystemApplication.
    String json = "{'uniqueId':'u1','proximity':'f7826da6-4fa2-4e98-8024-bc5b71e0893e','major':1,'minor':2,"
        + "'txPower':-4,'namespace':'ns','url':'https://example.com/','profiles':['EDDYSTONE'],"
        + "'packets':['IBEACON','EDDYSTONE_URL'],'shuffled':true,'rssi1m':[-60,-62],"
        + "'powerSaving':{'moveSuspendTimeout':30,'features':['lightSensor']},"
        + "'customConfiguration':{'k':'v'},'applications':{'system':{'wifiSsid':'w'}}}";
    BeaconConfig b = read(json);
    assertEquals("f7826da6-4fa2-4e98-8024-bc5b71e0893e", b.getProximity().toString());
    assertEquals(Integer.valueOf(2), b.getMinor());
    assertEquals(Integer.valueOf(-4), b.getTxPower());
    assertEquals(Arrays.asList(DeviceProfile.EDDYSTONE), b.getProfiles());
    assertEquals(Arrays.asList(PacketType.IBEACON, PacketType.EDDYSTONE_URL), b.getPackets());
    assertEquals(Arrays.asList(-60, -62), b.getRssi1m());
    assertEquals(Long.valueOf(30), b.getPowerSaving().getMoveSuspendTimeout());
    assertEquals(Arrays.asList(PowerSavingFeature.LIGHT_SENSOR), b.getPowerSaving().getFeatures());
    assertEquals(Collections.singletonMap("k", "v"), b.getCustomConfiguration());
    assertEquals("w", b.getSystemApplication().getWifiSsid());

    // The written JSON differs from the input in three ways: applications is left out, url becomes
    // the hex string from UrlUtils, and customConfiguration is written as a JSON string instead of
    // an object.
    JsonObject expected = JsonParser.parseString(json).getAsJsonObject();
    expected.remove("applications");
    expected.addProperty("url", "036578616d706c6500");
    expected.addProperty("customConfiguration", "{\"k\":\"v\"}");
    assertEquals(expected, JsonParser.parseString(gson.toJson(b)));
  }

  @Test
  public void readRules() {
    // The unknown nested 'x' is skipped, 'bogus' is dropped from features while 'moveSuspend'
    // becomes MOVE_SUSPEND, and a customConfiguration given as a string reads as null; none of
    // these stops the later txPower from being read.
    BeaconConfig b = read("{'major':null,'x':{'y':[1]},'minor':3,"
        + "'powerSaving':{'features':['bogus','moveSuspend']},"
        + "'customConfiguration':'{\"k\":\"v\"}','txPower':5}");
    assertNull(b.getMajor());
    assertEquals(Integer.valueOf(3), b.getMinor());
    assertEquals(Arrays.asList(PowerSavingFeature.MOVE_SUSPEND), b.getPowerSaving().getFeatures());
    assertNull(b.getCustomConfiguration());
    assertEquals(Integer.valueOf(5), b.getTxPower());
    // A single non-string value makes the whole customConfiguration null, and reading still goes
    // on to txPower.
    b = read("{'customConfiguration':{'k':'v','a':{'b':1},'c':'d'},'txPower':6}");
    assertNull(b.getCustomConfiguration());
    assertEquals(Integer.valueOf(6), b.getTxPower());
    // An unknown packet type throws, whereas an unknown power-saving feature is dropped.
    assertThrows(IllegalArgumentException.class, () -> read("{'packets':['IBEACON','NFC']}"));
  }

  @Test
  public void urlEncoding() {
    assertEquals("0061046207", UrlUtils.serialize(UrlUtils.encode("http://www.a.info/b.com")));
    assertEquals("01780d", UrlUtils.serialize(UrlUtils.encode("https://www.x.gov")));
    assertEquals("02610163", UrlUtils.serialize(UrlUtils.encode("http://a.org/c")));
    // A URL with the ftp scheme is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> UrlUtils.encode("ftp://a.com"));
  }
}
