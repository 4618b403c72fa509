/*
 * Plain holder of device and app description strings, one field per value, with a getter and
 * setter each and no checks. Any field left unset stays null. If such a null reaches
 * EightdRoughtUrlHttpUtil.post or get as a map value, it is sent as an empty string.
 */
package com.common.lib.eightdroughtentity;

/**
 * Device values sent with every request (WebUrlBuilder.buildCommonParams). All Strings; filled once by BaseCommonApi.initData.
 */
public class DeviceInfo {

    /**
     * Separate from sdk_version; the two are set and read independently and are never compared
     * here.
     */
    private String version;
    private String device;
    private String device_brand;
    private String device_manufacturer;
    private String device_model;
    /**
     * No format is enforced; an empty or null id is stored unchanged.
     */
    private String device_id;
    private String system_version;
    /**
     * adid and google_id are independent fields with no link between them. Either may be null if
     * never set.
     */
    private String adid;
    private String google_id;
    private String mac;
    private String sdk_version;
    /**
     * Screen sizes are text, not ints. Arithmetic on them needs a parse that handles null or
     * blank, where Integer.parseInt throws NumberFormatException.
     */
    private String screen_width;
    private String screen_height;
    /**
     * Free text; no list of allowed network values is checked here.
     */
    private String network_type;
    private String cpu;
    private String ip;
    private String device_carrier;
    /**
     * A String, so its unit and format are whatever the caller of setTime chose. Nothing here
     * converts it.
     */
    private String time;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_manufacturer() {
        return device_manufacturer;
    }

    public void setDevice_manufacturer(String device_manufacturer) {
        this.device_manufacturer = device_manufacturer;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getGoogle_id() {
        return google_id;
    }

    public void setGoogle_id(String google_id) {
        this.google_id = google_id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getScreen_width() {
        return screen_width;
    }

    public void setScreen_width(String screen_width) {
        this.screen_width = screen_width;
    }

    public String getScreen_height() {
        return screen_height;
    }

    public void setScreen_height(String screen_height) {
        this.screen_height = screen_height;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDevice_carrier() {
        return device_carrier;
    }

    public void setDevice_carrier(String device_carrier) {
        this.device_carrier = device_carrier;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
