/*
 * Holds one location record as public fields: an id, an email, latitude and longitude kept as
 * strings, and a status.
 */
package com.renrono.friendtracker;

public class LocationModel {
    public int id;
    public String email;
    public String lat;
    public String lng;
    public String status;
    public LocationModel(int id,String email,String lat,String lng,String status){
        this.id=id;
        this.email=email;
        this.lat=lat;
        this.lng=lng;
        this.status=status;

    }
    public LocationModel(){


    }

}
