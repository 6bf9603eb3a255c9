package com.calvetor.api;

import java.util.HashMap;
import java.util.Map;

public class ConstParameter {

    private static Map<String, String> header = new HashMap<String, String>();

    public static Map<String, String> getHeader() {
        return header;
    }

    public static void setContentType(String contentType) {
        ConstParameter.header.put("Content-Type", contentType);
    }

    public static void setToken(String token) {
        ConstParameter.header.put("token", token);
    }

    private static String API_KEY = "";

  public static String BASE_URL = "http://www.heating.example:8080/app/";
}
