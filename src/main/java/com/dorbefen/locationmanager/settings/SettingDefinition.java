package com.dorbefen.locationmanager.settings;

/**
 * Describes one setting: its key, its type (0 String, 1 Integer, 2 Float, 3 Boolean, 4 Long, 5 JSONObject,
 * 6 JSONArray), its default, the name of a converter method on SettingsManager, its minimum and how it is saved.
 */
public class SettingDefinition {
    public String key;
    public int type;
    public Object defaultValue;
    /**
     * The method is looked up by this name, so renaming it on SettingsManager means changing this
     * value too.
     */
    public String converter;
    public Object minValue;
    public boolean readOnly;
    public boolean keepExisting;
}
