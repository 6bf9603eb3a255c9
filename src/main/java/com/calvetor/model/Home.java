/*
 * Describes one home: address, area, type, owner id, region and weather ids, an image, its gateway
 * and a list of sub users. Gson fills it from JSON, but its transient modifier keeps firstLoadPage
 * out of Gson under Gson's default settings.
 */
package com.calvetor.model;

import java.util.Date;
import java.util.List;

public class Home {
    /**
     * Codes numbered 0 to 2 and 0 to 1. The class stores home_type and its other int fields as
     * plain values and does not check any of them against these codes.
     */
    public final static int TYPE_APARTMENT = 0;
    public final static int TYPE_HOUSE = 1;
    public final static int TYPE_OFFICE = 2;
    public final static int MAIN_USER = 0;
    public final static int SUB_USER = 1;
    private Date add_time;
    private String address;
    private int home_area;
    private int home_type;
    private int id;
    private int primary_user;
    private String region_id;
    private String weather_id;
    private Gateway gateway;
    private Image image;
    private List<User> subUsers;
    /**
     * transient keeps this flag out of default Java and Gson serialization. The initializer runs
     * when the object is constructed, so a freshly parsed Home starts with true. A value stored by
     * setFirstLoadPage lasts only as long as this instance.
     */
    private transient boolean firstLoadPage = true;

    public Date getAdd_time() {
        return add_time;
    }

    public String getAddress() {
        return address;
    }

    public Gateway getGateway() {
        return gateway;
    }

    public int getHome_area() {
        return home_area;
    }

    public int getHome_type() {
        return home_type;
    }

    public int getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    public int getPrimary_user() {
        return primary_user;
    }

    public String getRegion_id() {
        return region_id;
    }

    public List<User> getSubUsers() {
        return subUsers;
    }

    public String getWeather_id() {
        return weather_id;
    }

    public boolean isFirstLoadPage() {
        return firstLoadPage;
    }

    public void setAdd_time(Date add_time) {
        this.add_time = add_time;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFirstLoadPage(boolean firstLoadPage) {
        this.firstLoadPage = firstLoadPage;
    }

    public void setGateway(Gateway gateway) {
        this.gateway = gateway;
    }

    public void setHome_area(int home_area) {
        this.home_area = home_area;
    }

    public void setHome_type(int home_type) {
        this.home_type = home_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setPrimary_user(int primary_user) {
        this.primary_user = primary_user;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public void setSubUsers(List<User> subUsers) {
        this.subUsers = subUsers;
    }

    public void setWeather_id(String weather_id) {
        this.weather_id = weather_id;
    }
}
