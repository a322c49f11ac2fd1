/*
 * Converts BeaconConfig objects to and from JSON through Gson's streaming API. read walks the
 * top-level keys in any order, skipping null-valued and unknown ones. It feeds a
 * BeaconConfig.Builder either directly or through helpers that parse nested arrays and objects
 * (profiles, packets, RSSI lists, power saving, custom configuration, applications) into their own
 * builders or lists. write emits a fixed sequence of keys and writes most absent values as JSON
 * null, but it leaves out url and powerSaving entirely when they are null.
 */
package app.beacon.adapter;

import app.beacon.model.device.BeaconConfig;
import app.beacon.model.device.PacketType;
import app.beacon.model.device.PowerSaving;
import app.beacon.model.device.PowerSavingFeature;
import app.beacon.model.device.SystemApplication;
import app.beacon.model.profile.DeviceProfile;
import app.beacon.model.util.UrlUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A {@link com.google.gson.TypeAdapter} for objects of type {@link
 * BeaconConfig}.
 */
public class BeaconAdapter extends BaseAdapter<BeaconConfig> {

  private final Gson gson = new Gson();

  /**
   * Each feature is written with toString, while readFeatures maps strings back through
   * PowerSavingFeature.fromValue.
   */
  private void writeFeatures(JsonWriter writer, List<PowerSavingFeature> features) throws IOException {
    writer.name("features");
    if (features == null) {
      writer.nullValue();
      return;
    }

    writer.beginArray();
    for (PowerSavingFeature feature : features) {
      writer.value(feature.toString());
    }
    writer.endArray();
  }

  /**
   * The property name comes after the list here, unlike the BaseAdapter helpers; a null element
   * goes to JsonWriter.value(Number), which writes a JSON null.
   */
  private void writeIntegers(JsonWriter writer, List<Integer> values, String property)
      throws IOException {
    writer.name(property);
    if (values == null) {
      writer.nullValue();
      return;
    }

    writer.beginArray();
    for (Integer value : values) {
      writer.value(value);
    }
    writer.endArray();
  }

  /**
   * The map is written as a single JSON string holding the map's JSON text rather than as a nested
   * object, so for example a map with a=1 becomes the string "{\"a\":\"1\"}".
   */
  private void writeCustomConfiguration(JsonWriter writer, Map<String, String> values)
      throws IOException {

    writer.name("customConfiguration");

    if (values == null) {
      writer.nullValue();
      return;
    }

    writer.value(gson.toJson(values));
  }

  /**
   * Only the system child is read, and any other application entry is skipped whole.
   */
  private void readApplications(BeaconConfig.Builder builder, JsonReader reader)
      throws IOException {
    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        continue;
      }

      switch (key) {
        case "system":
          readSystem(builder, reader);
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
  }

  /**
   * Unlike the other writers, a null PowerSaving leaves out the powerSaving key entirely instead
   * of writing null.
   */
  private void writePowerSaving(JsonWriter writer, BeaconConfig beacon) throws IOException {
    PowerSaving value = beacon.getPowerSaving();
    if (value == null) {
      return;
    }
    writer.name("powerSaving");
    writer.beginObject();
    writeLong(writer, "moveSuspendTimeout", value.getMoveSuspendTimeout());
    writeInteger(writer, "lightSensorHysteresis", value.getLightSensorHysteresis());
    writeInteger(writer, "lightSensorThreshold", value.getLightSensorThreshold());
    writeLong(writer, "lightSensorSamplingInterval", value.getLightSensorSamplingInterval());
    writeFeatures(writer, value.getFeatures());
    writer.endObject();
  }

  /**
   * Packets are written by enum name, which readPackets restores with valueOf.
   */
  private void writePackets(JsonWriter writer, List<PacketType> packets)
      throws IOException {
    writer.name("packets");
    if (packets == null) {
      writer.nullValue();
      return;
    }

    writer.beginArray();
    for (PacketType packet : packets) {
      writer.value(packet.name());
    }
    writer.endArray();
  }

  /**
   * The SystemApplication is built from its own builder and handed to the outer builder only after
   * the nested object is fully consumed; keys other than the four listed are skipped.
   */
  private void readSystem(BeaconConfig.Builder builder, JsonReader reader) throws IOException {
    SystemApplication.Builder systemBuilder = new SystemApplication.Builder();

    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        continue;
      }

      switch (key) {
        case "wifiSsid":
          systemBuilder.wifiSsid(reader.nextString());
          break;
        case "wifiUserName":
          systemBuilder.wifiUserName(reader.nextString());
          break;
        case "wifiPassword":
          systemBuilder.wifiPassword(reader.nextString());
          break;
        case "apiKey":
          systemBuilder.apiKey(reader.nextString());
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    builder.systemApplication(systemBuilder.build());
  }

  /**
   * Profiles are written by enum name, the form readProfiles expects from valueOf.
   */
  private void writeProfiles(JsonWriter writer, List<DeviceProfile> profiles)
      throws IOException {
    writer.name("profiles");
    if (profiles == null) {
      writer.nullValue();
      return;
    }

    writer.beginArray();
    for (DeviceProfile profile : profiles) {
      writer.value(profile.name());
    }
    writer.endArray();
  }

  @Override
  public BeaconConfig read(JsonReader reader) throws IOException {
    BeaconConfig.Builder builder = new BeaconConfig.Builder();

    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      // Skipping null values leaves the builder's defaults in place and keeps the typed next*
      // calls below from meeting a null token.
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        continue;
      }
      switch (key) {
        case "uniqueId":
          builder.uniqueId(reader.nextString());
          break;
        case "proximity":
          // The proximity value must be UUID text; UUID.fromString throws on anything else and the
          // read fails.
          builder.proximity(UUID.fromString(reader.nextString()));
          break;
        case "major":
          builder.major(reader.nextInt());
          break;
        case "minor":
          builder.minor(reader.nextInt());
          break;
        case "txPower":
          builder.txPower(reader.nextInt());
          break;
        case "interval":
          builder.interval(reader.nextInt());
          break;
        case "namespace":
          builder.namespace(reader.nextString());
          break;
        case "instanceId":
          builder.instanceId(reader.nextString());
          break;
        case "url":
          builder.url(reader.nextString());
          break;
        case "profiles":
          builder.profiles(readProfiles(reader));
          break;
        case "packets":
          builder.packets(readPackets(reader));
          break;
        case "shuffled":
          builder.shuffled(reader.nextBoolean());
          break;
        case "name":
          builder.name(reader.nextString());
          break;
        case "password":
          builder.password(reader.nextString());
          break;
        case "rssi1m":
          builder.rssi1m(readIntegers(reader));
          break;
        case "rssi0m":
          builder.rssi0m(readIntegers(reader));
          break;
        case "config":
          builder.config(reader.nextString());
          break;
        case "powerSaving":
          builder.powerSaving(readPowerSaving(reader));
          break;
        case "temperatureOffset":
          builder.temperatureOffset(reader.nextInt());
          break;
        case "customConfiguration":
          // A value that is not an object makes readCustomConfiguration throw at beginObject, and
          // the catch then skips that value so the remaining keys still load.
          try {
            builder.customConfiguration(readCustomConfiguration(reader));
          } catch (Exception ex) {
            // A configuration that cannot be read is skipped.
            reader.skipValue();
          }
          break;
        case "applications":
          // Applications have no builder field of their own, because readApplications writes the
          // system application into the outer builder directly.
          readApplications(builder, reader);
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return builder.build();
  }

  @Override
  public void write(JsonWriter writer, BeaconConfig value) throws IOException {
    writer.beginObject();
    writeString(writer, "uniqueId", value.getUniqueId());
    writeUuid(writer, "proximity", value.getProximity());
    writeInteger(writer, "major", value.getMajor());
    writeInteger(writer, "minor", value.getMinor());
    writeInteger(writer, "txPower", value.getTxPower());
    writeInteger(writer, "interval", value.getInterval());
    writeString(writer, "namespace", value.getNamespace());
    writeString(writer, "instanceId", value.getInstanceId());
    // The url key is omitted when null and otherwise passes through UrlUtils.encode and
    // UrlUtils.serialize, while read stores the url string exactly as given.
    if (value.getUrl() != null) {
      writeString(writer, "url", UrlUtils.serialize(UrlUtils.encode(value.getUrl())));
    }
    writeProfiles(writer, value.getProfiles());
    writePackets(writer, value.getPackets());
    writeBoolean(writer, "shuffled", value.isShuffled());
    writeString(writer, "name", value.getName());
    writeString(writer, "password", value.getPassword());
    writeIntegers(writer, value.getRssi1m(), "rssi1m");
    writeIntegers(writer, value.getRssi0m(), "rssi0m");
    writeString(writer, "config", value.getConfig());
    // response and updated are written, but read has no case for them, so on reading they fall to
    // the default branch and are skipped.
    writeString(writer, "response", value.getResponse());
    writeLong(writer, "updated", value.getUpdated());
    writePowerSaving(writer, value);
    writeInteger(writer, "temperatureOffset", value.getTemperatureOffset());
    writeCustomConfiguration(writer, value.getCustomConfiguration());
    writer.endObject();
  }

  /**
   * Returns null when any value in the object is not a string or number. For example,
   * {"a":"1","b":2} gives a=1 and b=2, while {"a":"1","b":true} gives null.
   */
  Map<String, String> readCustomConfiguration(JsonReader reader) throws IOException {
    reader.beginObject();
    Map<String, String> result = new HashMap<String, String>();
    while (reader.hasNext()) {
      String key = reader.nextName();
      // nextString() also accepts numbers and unquoted literals. A nested object, array, boolean or
      // null value drops the whole configuration, whose rest is skipped so the config reads on.
      JsonToken token = reader.peek();
      if (result != null && (token == JsonToken.STRING || token == JsonToken.NUMBER)) {
        result.put(key, reader.nextString());
      } else {
        reader.skipValue();
        result = null;
      }
    }
    reader.endObject();
    return result;
  }

  /**
   * Entries for which fromValue returns null are dropped, so the list can be shorter than the JSON
   * array.
   */
  List<PowerSavingFeature> readFeatures(JsonReader reader) throws IOException {
    reader.beginArray();
    List<PowerSavingFeature> result = new ArrayList<PowerSavingFeature>();
    while (reader.hasNext()) {
      PowerSavingFeature feature = PowerSavingFeature.fromValue(reader.nextString());
      if (feature != null) {
        result.add(feature);
      }
    }
    reader.endArray();
    return result;
  }

  /**
   * valueOf throws on an unknown packet name, which fails the whole read.
   */
  List<PacketType> readPackets(JsonReader reader) throws IOException {
    reader.beginArray();
    List<PacketType> result = new ArrayList<PacketType>();
    while (reader.hasNext()) {
      result.add(PacketType.valueOf(reader.nextString()));
    }
    reader.endArray();
    return result;
  }

  /**
   * As at the top level, null and unknown keys are skipped, so a PowerSaving built from an empty
   * object keeps every builder default.
   */
  PowerSaving readPowerSaving(JsonReader reader) throws IOException {
    PowerSaving.Builder builder = new PowerSaving.Builder();

    reader.beginObject();
    while (reader.hasNext()) {
      String key = reader.nextName();
      if (reader.peek() == JsonToken.NULL) {
        reader.skipValue();
        continue;
      }

      switch (key) {
        case "moveSuspendTimeout":
          builder.moveSuspendTimeout(reader.nextLong());
          break;
        case "lightSensorHysteresis":
          builder.lightSensorHysteresis(reader.nextInt());
          break;
        case "lightSensorSamplingInterval":
          builder.lightSensorSamplingInterval(reader.nextInt());
          break;
        case "lightSensorThreshold":
          builder.lightSensorThreshold(reader.nextInt());
          break;
        case "features":
          builder.features(readFeatures(reader));
          break;
        default:
          reader.skipValue();
      }
    }
    reader.endObject();
    return builder.build();
  }

  /**
   * valueOf throws on an unknown profile name, which fails the whole read.
   */
  List<DeviceProfile> readProfiles(JsonReader reader) throws IOException {
    reader.beginArray();
    List<DeviceProfile> result = new ArrayList<DeviceProfile>();
    while (reader.hasNext()) {
      result.add(DeviceProfile.valueOf(reader.nextString()));
    }
    reader.endArray();
    return result;
  }

  /**
   * nextInt throws NumberFormatException for a fractional or out-of-int-range number and
   * IllegalStateException for a null element, so one bad entry fails the whole read.
   */
  List<Integer> readIntegers(JsonReader reader) throws IOException {
    reader.beginArray();
    List<Integer> result = new ArrayList<Integer>();
    while (reader.hasNext()) {
      result.add(reader.nextInt());
    }
    reader.endArray();
    return result;
  }
}
