/*
 * Data holder for one image record: id, add_time as a Date, the image string, its name and an
 * image_md5 string. The setters store values as given, and nothing here computes the md5 or
 * compares it with the image.
 */
package com.calvetor.model;

import java.util.Date;

public class Image {
    private Date add_time;
    private int id;
    private String image;
    private String image_md5;
    private String image_name;

    public Date getAdd_time() {
        return add_time;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImage_md5() {
        return image_md5;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setAdd_time(Date add_time) {
        this.add_time = add_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImage_md5(String image_md5) {
        this.image_md5 = image_md5;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }
}
