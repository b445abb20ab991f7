/*
 * Carries a backend user's session token, credentials, profile and settings as seventeen strings.
 * Jackson binds them through the no-argument constructor, getters and setters, and ignores keys it
 * does not know. The class is not Parcelable, so unlike Meta or Threshold it has no field order to
 * keep in step. Every value, including permissions and currency, is text, so callers compare them
 * as strings, for example permissions against "1".
 */
package com.velvivia.senseye.models.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A backend user. permissions is "1" for an administrator and "0" otherwise; currency is a
 * CoinTypes id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

    private String token;
    private String email;
    private String password;
    /**
     * Jackson derives the key v2_password from getV2_password, so the underscore must stay in the
     * accessor names for this field to bind.
     */
    private String v2_password;
    private String privacy;
    /**
     * The profile fields use camelCase names, so their JSON keys are firstName, lastName and so
     * on, unlike the underscored v2_password.
     */
    private String firstName;
    private String lastName;
    private String phone;
    private String company;
    private String website;
    private String address;
    private String zipcode;
    private String city;
    private String state;
    private String country;
    /**
     * A CoinTypes id held as text, so a lookup must match it against that table's ids as strings.
     */
    private String currency;
    private String permissions;

    /**
     * Required by Jackson, which creates an empty User and then sets each key present in the
     * reply, so keys absent from the reply leave their fields null.
     */
    public User() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getV2_password() {
        return v2_password;
    }

    public void setV2_password(String v2_password) {
        this.v2_password = v2_password;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }
}
