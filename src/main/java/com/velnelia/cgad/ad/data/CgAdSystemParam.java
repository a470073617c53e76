/*
 * A plain holder that is filled one setter at a time and sent with a report. Every field is
 * public, and a field that is never set keeps the Java default: 0 for the numbers and null for the
 * strings. None of the values is checked or converted here, so a value is stored exactly as it is
 * passed in.
 */
package com.velnelia.cgad.ad.data;

/**
 * The device, app and event fields of a report, sent under their "$" names.
 */
public class CgAdSystemParam {
    public int $ad_direction;
    public int $screen_width;
    public int $screen_height;
    /**
     * A string field that is left unset is null, not an empty string.
     */
    public String $lib;
    public String $lib_method;
    public String $lib_version;
    public String $app_version;
    /**
     * A long, like $add_time; every other number here is an int, so only these two fields can hold
     * a value above 2147483647.
     */
    public long $timestamp;
    public int $timezone_offset;
    public String $os;
    public String $os_version;
    public int $wifi;
    public String $network_type;
    /**
     * $is_first_day and $is_login_id are ints, not booleans; left unset, they hold 0.
     */
    public int $is_first_day;
    public int $is_login_id;
    public String $device_id;
    public String $manufacturer;
    public String $model;
    public long $add_time;
    public String $browser;
    public String $browser_version;
    public String $carrier;
    /**
     * $watch_second and $ad_duration are ints, so a caller must round any fractional value before
     * setting it.
     */
    public int $watch_second;
    public int $ad_duration;
    public String $ad_id;
    public String $event;

    /**
     * Each setter only assigns its value; a negative width or a null string is kept as given.
     */
    public void set$ad_direction(int ad_direction) {
        this.$ad_direction = ad_direction;
    }

    public void set$screen_width(int screen_width) {
        this.$screen_width = screen_width;
    }

    public void set$screen_height(int screen_height) {
        this.$screen_height = screen_height;
    }

    public void set$lib(String lib) {
        this.$lib = lib;
    }

    public void set$lib_method(String lib_method) {
        this.$lib_method = lib_method;
    }

    public void set$lib_version(String lib_version) {
        this.$lib_version = lib_version;
    }

    public void set$app_version(String app_version) {
        this.$app_version = app_version;
    }

    /**
     * Takes a long, so an int argument is widened and never cut.
     */
    public void set$timestamp(long timestamp) {
        this.$timestamp = timestamp;
    }

    public void set$timezone_offset(int timezone_offset) {
        this.$timezone_offset = timezone_offset;
    }

    public void set$os(String os) {
        this.$os = os;
    }

    public void set$os_version(String os_version) {
        this.$os_version = os_version;
    }

    public void set$wifi(int wifi) {
        this.$wifi = wifi;
    }

    public void set$network_type(String network_type) {
        this.$network_type = network_type;
    }

    public void set$is_first_day(int is_first_day) {
        this.$is_first_day = is_first_day;
    }

    public void set$is_login_id(int is_login_id) {
        this.$is_login_id = is_login_id;
    }

    public void set$device_id(String device_id) {
        this.$device_id = device_id;
    }

    public void set$manufacturer(String manufacturer) {
        this.$manufacturer = manufacturer;
    }

    public void set$model(String model) {
        this.$model = model;
    }

    public void set$add_time(long add_time) {
        this.$add_time = add_time;
    }

    public void set$browser(String browser) {
        this.$browser = browser;
    }

    public void set$browser_version(String browser_version) {
        this.$browser_version = browser_version;
    }

    public void set$carrier(String carrier) {
        this.$carrier = carrier;
    }

    public void set$watch_second(int watch_second) {
        this.$watch_second = watch_second;
    }

    public void set$ad_duration(int ad_duration) {
        this.$ad_duration = ad_duration;
    }

    public void set$ad_id(String ad_id) {
        this.$ad_id = ad_id;
    }

    public void set$event(String event) {
        this.$event = event;
    }
}
