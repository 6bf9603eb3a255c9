/*
 * Describes one gateway and everything attached to it: identity and version numbers, location,
 * settings objects, and lists of boilers, manifolds, thermostats and applies. Gson fills it from
 * JSON and accepts alternate keys for the id and for the three device lists. applies,
 * shadowThermometer, geofence, holiday and rf start as fresh instances. boilers, manifolds,
 * thermostats and the remaining object fields start null until a setter or the parser fills them.
 * getName and toString both show the name, but they treat a missing name differently.
 */
package com.calvetor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Gateway {
    /**
     * Known project_id values. The class stores project_id as a plain int and does not check it
     * against these.
     */
    public final static int PROJECT_ID_CIAOWARM_SMART_7 = 2;
    public final static int PROJECT_ID_CIAOWARM_SMART_RU = 64;
    public final static int PROJECT_ID_CIAOWARM_SMART_7_EUROPE = 9;
    public final static int PROJECT_ID_CIAOWARM_STARLINK = 42;
    public final static int PROJECT_ID_XIAORONG_STARLINK = 53;
    public final static int PROJECT_ID_CIAOWARM_SMART_S1 = 41;
    public final static int PROJECT_ID_CIAOWARM_SMART_S1_PRO = 61;
    public final static int INSTALL_WAY_DESKTOP_CLASSIC = 0;
    public final static int INSTALL_WAY_DESKTOP_POWER = 1;
    public final static int INSTALL_WAY_WALL_POWER_LEFT = 2;
    public final static int INSTALL_WAY_WALL_POWER_RIGHT = 3;
    /**
     * Values for sysType. The field defaults to SYS_TYPE_CIAOWARM_BOILER (0), and that default
     * stays in place when parsed JSON has no sysType key.
     */
    public final static int SYS_TYPE_CIAOWARM_BOILER = 0;
    public final static int SYS_TYPE_THIRD_PART_BOILER = 1;
    private Date add_time;
    private String device_id;
    private int distance;
    /**
     * Gson reads gateway_id or id into this field and writes it back as gateway_id.
     */
    @SerializedName(value = "gateway_id",alternate = "id")
    private int gateway_id;
    private boolean online;
    private int project_id;
    private String secret;
    private int hardware_ver;
    private int protocol_ver;
    private int software_ver;
    private int building;
    /**
     * On reading, each device list accepts its plural key or the ...List form, for example boilers
     * or boilerList. It is written back under the plural key. If neither key is present, the list
     * stays null.
     */
    @SerializedName(value = "boilers",alternate = "boilerList")
    private List<Boiler> boilers;
    private String home_id;
    private String iot_id;
    private int kt_index;
    private String latitude;
    private String longitude;
    @SerializedName(value = "manifolds",alternate = "manifoldList")
    private List<Manifold> manifolds;
    private int sysType = SYS_TYPE_CIAOWARM_BOILER;
    private String name;
    @SerializedName(value = "thermostats",alternate = "thermostatList")
    private List<Thermostat> thermostats;
    /**
     * These are initialized here so their getters return an object even when the JSON omits the
     * key. They become null only if a setter stores null.
     */
    private ShadowThermometer shadowThermometer = new ShadowThermometer();
    private OutdoorTemp outdoorTemp;
    private Image image;
    private boolean serialPort;
    private int is_topping;
    /**
     * Starts as an empty list, unlike boilers, manifolds and thermostats, so callers can iterate
     * or add to it without a null check.
     */
    private List<Apply> applies = new ArrayList<>();
    private Geofence geofence = new Geofence();
    private Holiday holiday = new Holiday();
    private RF rf = new RF();
    private AgencyServiceInfo agencyServiceInfo;
    private P42Ext ext;
    private String time_zone;
    private boolean ai_ctrl;
    private boolean dst_auto;

    /**
     * Returns a new gateway with one demo thermostat and one demo boiler. manifolds stays null and
     * gateway_id stays 0, so getName on it returns "0".
     */
    public static Gateway getDemoGateway(){
        Gateway g = new Gateway();
        List<Thermostat> thermostats = new ArrayList<>();
        thermostats.add(Thermostat.getDemoThermostat());
        g.setThermostats(thermostats);
        List<Boiler> boilers = new ArrayList<>();
        boilers.add(Boiler.getDemoBoiler());
        g.setBoilers(boilers);
        return g;
    }

    public Date getAdd_time() {
        return add_time;
    }

    public AgencyServiceInfo getAgencyServiceInfo() {
        return agencyServiceInfo;
    }

    public List<Apply> getApplies() {
        return applies;
    }

    public List<Boiler> getBoilers() {
        return boilers;
    }

    public int getBuilding() {
        return building;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getDistance() {
        return distance;
    }

    public P42Ext getExt() {
        return ext;
    }

    public int getGateway_id() {
        return gateway_id;
    }

    public Geofence getGeofence() {
        return geofence;
    }

    public int getHardware_ver() {
        return hardware_ver;
    }

    public Holiday getHoliday() {
        return holiday;
    }

    public String getHome_id() {
        return home_id;
    }

    public Image getImage() {
        return image;
    }

    public String getIot_id() {
        return iot_id;
    }

    public int getIs_topping() {
        return is_topping;
    }

    public int getKt_index() {
        return kt_index;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<Manifold> getManifolds() {
        return manifolds;
    }

    /**
     * Falls back to the id as text when no name is set. With name null and gateway_id 57, this
     * returns "57". An empty name is returned as is, not replaced.
     */
    public String getName() {
        return name==null?""+getGateway_id():name;
    }

    public OutdoorTemp getOutdoorTemp() {
        return outdoorTemp;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getProtocol_ver() {
        return protocol_ver;
    }

    public RF getRf() {
        return rf;
    }

    public String getSecret() {
        return secret;
    }

    public ShadowThermometer getShadowThermometer() {
        return shadowThermometer;
    }

    public int getSoftware_ver() {
        return software_ver;
    }

    public int getSysType() {
        return sysType;
    }

    public List<Thermostat> getThermostats() {
        return thermostats;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public boolean isAi_ctrl() {
        return ai_ctrl;
    }

    public boolean isDst_auto() {
        return dst_auto;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isSerialPort() {
        return serialPort;
    }

    public void setAdd_time(Date add_time) {
        this.add_time = add_time;
    }

    public void setAgencyServiceInfo(AgencyServiceInfo agencyServiceInfo) {
        this.agencyServiceInfo = agencyServiceInfo;
    }

    public void setAi_ctrl(boolean ai_ctrl) {
        this.ai_ctrl = ai_ctrl;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getApplies.
     * Passing null replaces the empty-list default with null.
     */
    public void setApplies(List<Apply> applies) {
        this.applies = applies;
    }

    /**
     * setBoilers, setManifolds and setThermostats likewise keep the caller's list reference rather
     * than a copy.
     */
    public void setBoilers(List<Boiler> boilers) {
        this.boilers = boilers;
    }

    public void setBuilding(int building) {
        this.building = building;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDst_auto(boolean dst_auto) {
        this.dst_auto = dst_auto;
    }

    public void setExt(P42Ext ext) {
        this.ext = ext;
    }

    public void setGateway_id(int gateway_id) {
        this.gateway_id = gateway_id;
    }

    public void setGeofence(Geofence geofence) {
        this.geofence = geofence;
    }

    public void setHardware_ver(int hardware_ver) {
        this.hardware_ver = hardware_ver;
    }

    public void setHoliday(Holiday holiday) {
        this.holiday = holiday;
    }

    public void setHome_id(String home_id) {
        this.home_id = home_id;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setIot_id(String iot_id) {
        this.iot_id = iot_id;
    }

    public void setIs_topping(int is_topping) {
        this.is_topping = is_topping;
    }

    public void setKt_index(int kt_index) {
        this.kt_index = kt_index;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setManifolds(List<Manifold> manifolds) {
        this.manifolds = manifolds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOutdoorTemp(OutdoorTemp outdoorTemp) {
        this.outdoorTemp = outdoorTemp;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public void setProtocol_ver(int protocol_ver) {
        this.protocol_ver = protocol_ver;
    }

    public void setRf(RF rf) {
        this.rf = rf;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setSerialPort(boolean serialPort) {
        this.serialPort = serialPort;
    }

    public void setShadowThermometer(ShadowThermometer shadowThermometer) {
        this.shadowThermometer = shadowThermometer;
    }

    public void setSoftware_ver(int software_ver) {
        this.software_ver = software_ver;
    }

    public void setSysType(int sysType) {
        this.sysType = sysType;
    }

    public void setThermostats(List<Thermostat> thermostats) {
        this.thermostats = thermostats;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    /**
     * Uses the raw name field, not getName, so an unnamed gateway with id 57 prints as null(57).
     */
    @Override
    public String toString() {
        return ""+name+"("+gateway_id+")";
    }
}
