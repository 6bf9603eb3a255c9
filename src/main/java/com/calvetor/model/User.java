/*
 * Holds one user's account record: login names and password, profile fields, phone and email,
 * WeChat ids, a portrait, a language, a token, and lists of homes and option history. Every field
 * is reached only through a plain getter and setter pair, with no checks, defaults or conversions,
 * so the object carries exactly the values it was given. Nothing in the class relates one field to
 * another.
 */
package com.calvetor.model;

import java.util.Date;
import java.util.List;

public class  User{
    private int id;
    private String username;
    private String password;
    private String nickname;
    /**
     * Kept as a bare int; no range or meaning is enforced here, and it defaults to 0.
     */
    private int sex;
    /**
     * The setter keeps the given Date object itself, and the getter hands back that same object,
     * so changing it from outside changes this user's value.
     */
    private Date add_time;
    private String phone;
    private String email;
    private String wx_open_id;
    private String wx_union_id;
    private Portrait portrait;
    private String email_verifiable;
    /**
     * A free-form string; nothing here checks it against any set of languages.
     */
    private String language;
    private List<Home> homeList;//用户拥有的家庭
    private List<OptionHis> optionHisList;
    private String token;

    public Date getAdd_time () {
        return add_time;
    }

    public String getEmail () {
        return email;
    }

    public String getEmail_verifiable () {
        return email_verifiable;
    }

    public List<Home> getHomeList () {
        return homeList;
    }

    public int getId () {
        return id;
    }

    public String getLanguage () {
        return language;
    }

    public String getNickname () {
        return nickname;
    }

    public List<OptionHis> getOptionHisList () {
        return optionHisList;
    }

    public String getPassword () {
        return password;
    }

    public String getPhone () {
        return phone;
    }

    public Portrait getPortrait () {
        return portrait;
    }

    public int getSex () {
        return sex;
    }

    public String getToken () {
        return token;
    }

    public String getUsername () {
        return username;
    }

    public String getWx_open_id () {
        return wx_open_id;
    }

    public String getWx_union_id () {
        return wx_union_id;
    }

    public void setAdd_time (Date add_time) {
        this.add_time = add_time;
    }

    public void setEmail (String email) {
        this.email = email;
    }

    public void setEmail_verifiable (String email_verifiable) {
        this.email_verifiable = email_verifiable;
    }

    /**
     * Stores the caller's list reference, not a copy, so later changes to that list show through
     * getHomeList; null is accepted and returned as is.
     */
    public void setHomeList (List<Home> homeList) {
        this.homeList = homeList;
    }

    public void setId (int id) {
        this.id = id;
    }

    public void setLanguage (String language) {
        this.language = language;
    }

    public void setNickname (String nickname) {
        this.nickname = nickname;
    }

    /**
     * Same as setHomeList: the list is shared with the caller, and null is kept.
     */
    public void setOptionHisList (List<OptionHis> optionHisList) {
        this.optionHisList = optionHisList;
    }

    public void setPassword (String password) {
        this.password = password;
    }

    public void setPhone (String phone) {
        this.phone = phone;
    }

    public void setPortrait (Portrait portrait) {
        this.portrait = portrait;
    }

    public void setSex (int sex) {
        this.sex = sex;
    }

    public void setToken (String token) {
        this.token = token;
    }

    public void setUsername (String username) {
        this.username = username;
    }

    public void setWx_open_id (String wx_open_id) {
        this.wx_open_id = wx_open_id;
    }

    public void setWx_union_id (String wx_union_id) {
        this.wx_union_id = wx_union_id;
    }
}
