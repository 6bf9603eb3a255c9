package com.calvetor.model;

/**
 * Radio module of a gateway. The field names are the JSON keys that Properties looks up on this
 * class; Gson fills them from the server's data.
 */
public class RF {
    private int project_id;
    private int software_ver;
    private int hardware_ver;
}
