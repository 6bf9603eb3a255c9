/*
 * Plain data holder for an entry in Gateway's applies list: the entry's id, nickname, phone, three
 * portrait fields and an int status. Gson fills it from JSON, and the status key may arrive under
 * either of two names.
 */
package com.calvetor.model;

import com.google.gson.annotations.SerializedName;

public class Apply {
    /**
     * Status codes for applyStatus. When the JSON has no status key, the int keeps its default of
     * 0, which equals WAIT.
     */
    public static final int CONSENT = 1;
    public static final int REFUSE = 2;
    public static final int WAIT = 0;
    private int id;
    private String nickname;
    private String phone;
    private int portrait_id;
    private String portrait_md5;
    private String portrait_name;
    /**
     * On reading, Gson accepts either applyStatus or agree for this field. On writing, it uses
     * applyStatus only.
     */
    @SerializedName(value = "applyStatus",alternate = "agree")
    private int applyStatus;

    public int getApplyStatus() {

        return applyStatus;
    }

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public int getPortrait_id() {
        return portrait_id;
    }

    public String getPortrait_md5() {
        return portrait_md5;
    }

    public String getPortrait_name() {
        return portrait_name;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPortrait_id(int portrait_id) {
        this.portrait_id = portrait_id;
    }

    public void setPortrait_md5(String portrait_md5) {
        this.portrait_md5 = portrait_md5;
    }

    public void setPortrait_name(String portrait_name) {
        this.portrait_name = portrait_name;
    }
}
