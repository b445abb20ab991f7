/*
 * Maps Wi-Fi security modes between a numeric code, a text label and enum constants; each
 * conversion falls back to OPEN for input it does not recognise, and toString gives OPEN the label
 * "UNKNOWN".
 */
package com.velvivia.senseye.models.enums;

public enum WiFiSecurity {
    /**
     * Codes are 0, 1, 2, 3 and 5; no constant uses 4, so 4 decodes to OPEN.
     */
    OPEN(0),WEP104(1),WEP40(2),WPAPSK(3),WPA2PSK(5);

    private int numVal;

    WiFiSecurity(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static WiFiSecurity getWifiPrivacyFromInt( int priv) {
        switch ( priv) {
            case 1:
                return WEP104;
            case 2:
                return WEP40;
            case 3:
                return WPAPSK;
            case 5:
                return WPA2PSK;
            default:
                return OPEN;
        }
    }

    public static WiFiSecurity getWifiPrivacyFromString( String priv) {
        // A null argument throws NullPointerException from the string switch rather than falling
        // through to OPEN.
        switch ( priv) {
            case "WEP-40":
                return WEP40;
            case "WEP-104":
                return WEP104;
            case "WPA-PSK":
                return WPAPSK;
            case "WPA2-PSK":
                return WPA2PSK;
            default:
                return OPEN;
        }
    }

    @Override
    public String toString() {
        switch (this) {
            case WEP40:
                return "WEP-40";
            case WEP104:
                return "WEP-104";
            case WPAPSK:
                return "WPA-PSK";
            case WPA2PSK:
                return "WPA2-PSK";
            default:
                return "UNKNOWN";
        }

    }
}
