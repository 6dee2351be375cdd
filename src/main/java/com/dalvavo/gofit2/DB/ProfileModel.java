package com.dalvavo.gofit2.DB;

/**
 * One row of Database's profile table: an id and the picture bytes (the table keeps no name).
 */
public class ProfileModel {

    int id;
    String name;
    byte[] image;

    public ProfileModel() {
    }

    public ProfileModel(int id, String name, byte[] image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
