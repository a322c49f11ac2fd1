package app.common.model;

public enum DeviceModel {
    /**
     * UNKNOWN is the only constant, so every code except -1 maps to it.
     */
    UNKNOWN(0);

    private final int code;

    DeviceModel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Gives null for -1, which stands for no model, and UNKNOWN for a code no constant has.
     */
    public static DeviceModel fromCode(int code) {
        // Tested before the scan so that -1 gives null instead of falling through to UNKNOWN.
        if (code == -1) {
            return null;
        }
        for (DeviceModel model : values()) {
            if (model.code == code) {
                return model;
            }
        }
        return UNKNOWN;
    }
}
