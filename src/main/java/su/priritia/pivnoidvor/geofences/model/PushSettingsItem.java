/*
 * Plain public-field holder for class_name, subscribe and fcm_topic, with no logic of its own.
 */
package su.priritia.pivnoidvor.geofences.model;

public class PushSettingsItem {

    public String class_name;
    public int subscribe;
    public String fcm_topic;

}
