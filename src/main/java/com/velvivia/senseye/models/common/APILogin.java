/*
 * Holds an expiration string and a gen_token string read from JSON, ignoring unknown properties,
 * and lets the pair travel between Android components as a Parcelable; writeToParcel and the
 * Parcel constructor handle the two strings in the same order.
 */
package com.velvivia.senseye.models.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class APILogin implements Parcelable {


    /********************************************************************************************
     *
     * ATTRIBUTES
     *
     **/

    public static final String TAG =  com.velvivia.senseye.models.common.APILogin.class.getSimpleName();



    /**
     * Android calls createFromParcel to rebuild an instance from what writeToParcel wrote, and
     * newArray to allocate arrays of null slots.
     */
    public static final Parcelable.Creator<com.velvivia.senseye.models.common.APILogin> CREATOR = new Parcelable.Creator<com.velvivia.senseye.models.common.APILogin>() {
        public com.velvivia.senseye.models.common.APILogin createFromParcel(Parcel source) {
            return new
                    com.velvivia.senseye.models.common.APILogin
                    (source);
        }

        public com.velvivia.senseye.models.common.APILogin[] newArray(int size) {
            return new com.velvivia.senseye.models.common.APILogin[size];
        }
    };

    private String expiration;

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    private String gen_token;

    public String getGen_token() {
        return gen_token;
    }

    public void setGen_token(String gen_token) {
        this.gen_token= gen_token;
    }

    public APILogin() {
    }

    /**
     * Reads positionally, expiration first and then gen_token, so this order must match
     * writeToParcel or the two values swap.
     */
    protected APILogin(Parcel in) {
        this.expiration = in.readString();
        this.gen_token= in.readString();
    }

    @Override
    public int describeContents(){
        // 0 declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(this.expiration);
        dest.writeString(this.gen_token);
    }


}
