/*
 * Carries the vendor's postal address, phone, email and web lines read from an asset file. There
 * are no setters or constructor arguments, so any field the reader does not write returns null
 * from its getter.
 */
package com.velvivia.senseye.models;

/**
 * The vendor's contact lines of the help screen (asset file).
 */
public class ContactUsTO {

    private String address;
    private String postcode;
    private String city;
    private String county;
    private String country;
    private String tel;
    private String email;
    private String web;

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getCountry() {
        return country;
    }

    public String getTel() {
        return tel;
    }

    public String getEmail() {
        return email;
    }

    public String getWeb() {
        return web;
    }
}
