package com.lanlenia.thehub.registration;

import com.google.gson.annotations.SerializedName;

/**
 * One city of the server's list, e.g. {"Id":1,"Name":"Ahmedabad"}. Id is sent as CityMasterId.
 */
public class CityDto {

    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
