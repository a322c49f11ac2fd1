/*
 * Holds a Wi-Fi network name, user name and password plus an API key as plain strings, and
 * BeaconConfig carries one. The nested Builder sets them and the private constructor stores them.
 */
package app.beacon.model.device;

/**
 * Immutable system application settings of a beacon.
 */
public class SystemApplication {

    private final String wifiSsid;
    private final String wifiUserName;
    private final String wifiPassword;
    private final String apiKey;

    /**
     * Any setter not called leaves its field null. Construction checks neither presence nor
     * format.
     */
    private SystemApplication(Builder builder) {
        this.wifiSsid = builder.wifiSsid;
        this.wifiUserName = builder.wifiUserName;
        this.wifiPassword = builder.wifiPassword;
        this.apiKey = builder.apiKey;
    }

    public String getWifiSsid() {
        return wifiSsid;
    }

    public String getWifiUserName() {
        return wifiUserName;
    }

    public String getWifiPassword() {
        return wifiPassword;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * Setters store each string as given, including null or empty values.
     */
    public static class Builder {
        private String wifiSsid;
        private String wifiUserName;
        private String wifiPassword;
        private String apiKey;

        public Builder wifiSsid(String wifiSsid) {
            this.wifiSsid = wifiSsid;
            return this;
        }

        public Builder wifiUserName(String wifiUserName) {
            this.wifiUserName = wifiUserName;
            return this;
        }

        public Builder wifiPassword(String wifiPassword) {
            this.wifiPassword = wifiPassword;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public SystemApplication build() {
            return new SystemApplication(this);
        }
    }
}
