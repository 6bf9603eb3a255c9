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

  /**
   * The server the app talks to. The system property "ciaowarm.baseUrl" points it elsewhere (the
   * server stand-in on this machine); it is read once, before any *Api class builds its URLs.
   */
  public static String BASE_URL = System.getProperty("ciaowarm.baseUrl", "http://www.heating.example:8080/app/");
}
