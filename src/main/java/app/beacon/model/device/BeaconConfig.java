/*
 * Carries the settings of one beacon. These are a UUID with major and minor numbers; Eddystone
 * namespace, instance id and url; power and interval values; the profiles and packet types it
 * sends; name and password; RSSI lists; a config string; free-form pairs; and nested PowerSaving
 * and SystemApplication objects. Values pass from the nested Builder through the private
 * constructor into final fields, and each getter returns the stored value as it is.
 */
package app.beacon.model.device;

import app.beacon.model.profile.DeviceProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Immutable configuration of a beacon. Unset values stay null.
 */
public class BeaconConfig {

    private final String uniqueId;
    /**
     * A UUID, not the Proximity enum from app.beacon.model; the two share only a name.
     */
    private final UUID proximity;
    /**
     * Major, minor, txPower and interval are boxed, so a value never set reads back as null rather
     * than 0. Their setters take int, so only an unset field can be null.
     */
    private final Integer major;
    private final Integer minor;
    private final Integer txPower;
    private final Integer interval;
    private final String namespace;
    private final String instanceId;
    private final String url;
    /**
     * Profiles and packets are held as the lists passed in, and either may be null. Nothing in
     * this class relates the packet types to the profiles.
     */
    private final List<DeviceProfile> profiles;
    private final List<PacketType> packets;
    private final Boolean shuffled;
    private final String name;
    private final String password;
    /**
     * rssi1m and rssi0m are separate lists with no length rule between them here.
     */
    private final List<Integer> rssi1m;
    private final List<Integer> rssi0m;
    private final String config;
    /**
     * Nested settings objects are built apart with their own builders and passed in finished.
     */
    private final PowerSaving powerSaving;
    private final Integer temperatureOffset;
    /**
     * Free-form string pairs; this class interprets no key.
     */
    private final Map<String, String> customConfiguration;
    private final SystemApplication systemApplication;

    /**
     * Copies each of the 21 builder fields once, so later builder changes do not reach this
     * instance. Object fields such as the lists and the map keep pointing at whatever the caller
     * passed.
     */
    private BeaconConfig(Builder builder) {
        this.uniqueId = builder.uniqueId;
        this.proximity = builder.proximity;
        this.major = builder.major;
        this.minor = builder.minor;
        this.txPower = builder.txPower;
        this.interval = builder.interval;
        this.namespace = builder.namespace;
        this.instanceId = builder.instanceId;
        this.url = builder.url;
        this.profiles = builder.profiles;
        this.packets = builder.packets;
        this.shuffled = builder.shuffled;
        this.name = builder.name;
        this.password = builder.password;
        this.rssi1m = builder.rssi1m;
        this.rssi0m = builder.rssi0m;
        this.config = builder.config;
        this.powerSaving = builder.powerSaving;
        this.temperatureOffset = builder.temperatureOffset;
        this.customConfiguration = builder.customConfiguration;
        this.systemApplication = builder.systemApplication;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public UUID getProximity() {
        return proximity;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public Integer getTxPower() {
        return txPower;
    }

    public Integer getInterval() {
        return interval;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getUrl() {
        return url;
    }

    public List<DeviceProfile> getProfiles() {
        return profiles;
    }

    public List<PacketType> getPackets() {
        return packets;
    }

    public Boolean isShuffled() {
        return shuffled;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public List<Integer> getRssi1m() {
        return rssi1m;
    }

    public List<Integer> getRssi0m() {
        return rssi0m;
    }

    public String getConfig() {
        return config;
    }

    public PowerSaving getPowerSaving() {
        return powerSaving;
    }

    public Integer getTemperatureOffset() {
        return temperatureOffset;
    }

    public Map<String, String> getCustomConfiguration() {
        return customConfiguration;
    }

    public SystemApplication getSystemApplication() {
        return systemApplication;
    }

    /**
     * Nothing sets a response, so there is none.
     */
    public String getResponse() {
        return null;
    }

    /**
     * Nothing sets an update time, so there is none.
     */
    public Long getUpdated() {
        return null;
    }

    /**
     * No field is required and build checks nothing, so new BeaconConfig.Builder().build() gives a
     * config whose getters all return null.
     */
    public static class Builder {
        private String uniqueId;
        private UUID proximity;
        private Integer major;
        private Integer minor;
        private Integer txPower;
        private Integer interval;
        private String namespace;
        private String instanceId;
        private String url;
        private List<DeviceProfile> profiles;
        private List<PacketType> packets;
        private Boolean shuffled;
        private String name;
        private String password;
        private List<Integer> rssi1m;
        private List<Integer> rssi0m;
        private String config;
        private PowerSaving powerSaving;
        private Integer temperatureOffset;
        private Map<String, String> customConfiguration;
        private SystemApplication systemApplication;

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder proximity(UUID proximity) {
            this.proximity = proximity;
            return this;
        }

        /**
         * The int argument is autoboxed into Integer. For example, major(0) makes getMajor return
         * 0, while skipping the call leaves it null.
         */
        public Builder major(int major) {
            this.major = major;
            return this;
        }

        public Builder minor(int minor) {
            this.minor = minor;
            return this;
        }

        public Builder txPower(int txPower) {
            this.txPower = txPower;
            return this;
        }

        public Builder interval(int interval) {
            this.interval = interval;
            return this;
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder instanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder profiles(List<DeviceProfile> profiles) {
            this.profiles = profiles;
            return this;
        }

        public Builder packets(List<PacketType> packets) {
            this.packets = packets;
            return this;
        }

        /**
         * After this call isShuffled returns TRUE or FALSE. A config built without it returns
         * null, so callers that unbox it must check first.
         */
        public Builder shuffled(boolean shuffled) {
            this.shuffled = shuffled;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder rssi1m(List<Integer> rssi1m) {
            this.rssi1m = rssi1m;
            return this;
        }

        public Builder rssi0m(List<Integer> rssi0m) {
            this.rssi0m = rssi0m;
            return this;
        }

        public Builder config(String config) {
            this.config = config;
            return this;
        }

        public Builder powerSaving(PowerSaving powerSaving) {
            this.powerSaving = powerSaving;
            return this;
        }

        public Builder temperatureOffset(int temperatureOffset) {
            this.temperatureOffset = temperatureOffset;
            return this;
        }

        public Builder customConfiguration(Map<String, String> customConfiguration) {
            this.customConfiguration = customConfiguration;
            return this;
        }

        public Builder systemApplication(SystemApplication systemApplication) {
            this.systemApplication = systemApplication;
            return this;
        }

        /**
         * Each call makes a new instance from the current builder state, so one builder can serve
         * as a template for several configs.
         */
        public BeaconConfig build() {
            return new BeaconConfig(this);
        }
    }
}
