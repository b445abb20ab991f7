package com.velvivia.senseye.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The vendor's contact lines of the help screen (asset file).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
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

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }
}
