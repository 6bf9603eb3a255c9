/*
 * Region is a place record that Gson fills from JSON. Each field takes its key from
 * @SerializedName, and some fields also accept an alternate key. getMultiLanguageName picks the
 * local or English name according to the language field, and toString returns that choice. Regions
 * sort by their local name.
 */
package com.calvetor.api.entity;

import com.google.gson.annotations.SerializedName;

public class Region implements Comparable<Region> {

    /**
     * Values for the language field. getMultiLanguageName tests for the literal 0, so LOCAL
     * selects name and any other value, EN included, selects englishName.
     */
    public static final int EN = 1;
    public static final int LOCAL = 0;

    @SerializedName(value = "city_code")
    private String cityCode;
    @SerializedName(value = "pinyin")
    private String englishName;
    /**
     * On input Gson takes either "regionId" or "region_id". On output it writes "regionId".
     */
    @SerializedName(alternate = {"region_id"}, value = "regionId")
    private String id;
    private int language;
    private float lat;
    private int level;
    private float lng;
    /**
     * Starts as true because the default constructor runs this initializer. It becomes false only
     * through the setter or a matching JSON key.
     */
    private boolean finalRegion = true;
    @SerializedName(alternate = {"name"}, value = "regionName")
    private String name;
    @SerializedName(value = "parent_id")
    private int parentId;
    @SerializedName(value = "zip_code")
    private String zipCode;

    public String getCityCode() {
        return this.cityCode;
    }

    public String getEnglishName() {
        return this.englishName;
    }

    public String getId() {
        return this.id;
    }

    public int getLanguage() {
        return this.language;
    }

    public float getLat() {
        return this.lat;
    }

    public int getLevel() {
        return this.level;
    }

    public float getLng() {
        return this.lng;
    }

    /**
     * For example, language 0 returns name, while language 1 or 5 returns englishName.
     */
    public String getMultiLanguageName() {
        if (this.language == 0) {
            return this.name;
        }
        return this.englishName;
    }

    public String getName() {
        return this.name;
    }

    public int getParentId() {
        return this.parentId;
    }

    public String getZipCode() {
        return this.zipCode;
    }

    public boolean isFinalRegion() {
        return this.finalRegion;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setFinalRegion(boolean finalRegion) {
        this.finalRegion = finalRegion;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLng(float lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String toString() {
        return getMultiLanguageName();
    }

    /**
     * Compares by name, not id, using case-sensitive String order. A null name on this object
     * throws NullPointerException.
     */
    public int compareTo(Region another) {
        return this.name.compareTo(another.getName());
    }
}
