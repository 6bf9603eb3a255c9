/*
 * Holds one region record that Gson fills from JSON, using the SerializedName keys where the JSON
 * names differ from the field names. Each region keeps a local name and an English name, and the
 * language field chooses which one getMultiLanguageName and toString return. Sorting uses the
 * local name only.
 */
package com.calvetor.model;

import com.google.gson.annotations.SerializedName;

public class Region implements Comparable<Region>{

    @SerializedName("regionId")
    private String id;

    /**
     * level, lat and lng have no annotation, so Gson maps them by their field names.
     */
    private int level;

    @SerializedName("parent_id")
    private int parentId;

    @SerializedName("regionName")
    private String name;

    @SerializedName("pinyin")
    private String englishName;

    @SerializedName("city_code")
    private String cityCode;//区号

    @SerializedName("zip_code")
    private String zipCode;//邮编

    private float lat;

    private float lng;

    /**
     * Starts true until setFinalRegion changes it.
     */
    private boolean finalRegion = true;

    /**
     * 本地语言
     */
    public static final int LOCAL = 0;

    /**
     * 英语语言
     */
    public static final int EN = 1;

    /**
     * Defaults to 0, which is LOCAL.
     */
    private int language;


    public String getCityCode() {
        return cityCode;
    }

    public String getEnglishName() {
        return englishName;
    }

    public String getId() {
        return id;
    }

    public int getLanguage() {
        return language;
    }

    public float getLat() {
        return lat;
    }

    public int getLevel() {
        return level;
    }

    public float getLng() {
        return lng;
    }

    /**
     * Only LOCAL gives the local name; EN or any other value gives englishName.
     */
    public String getMultiLanguageName() {
        if (language == LOCAL) {
            return name;
        } else {
            return englishName;
        }
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public boolean isFinalRegion() {
        return finalRegion;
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

    @Override
    public String toString() {
        return getMultiLanguageName();
    }

    @Override
    public int compareTo(Region region) {
        // Compares local names with String.compareTo, so the sort order stays the same whatever
        // language is set; a null name on this region throws.
        return name.compareTo(region.getName());
    }
}
