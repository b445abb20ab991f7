package com.velvivia.senseye.models;

import com.velvivia.senseye.models.common.WifiSecurityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookup table of the Wi-Fi security types, from the bundled asset or the server.
 */
public class WifiSecurityTypesTO extends BaseMasterDataTO {

    private List<WifiSecurityType> wifiSecurityTypes;

    public List<WifiSecurityType> getWifiSecurityTypes() {
        return wifiSecurityTypes;
    }

    public void setWifiSecurityTypes(List<WifiSecurityType> wifiSecurityTypes) {
        this.wifiSecurityTypes = wifiSecurityTypes;
    }

    /**
     * The names in list order, so a spinner position indexes the list.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<String>();
        for (WifiSecurityType item : wifiSecurityTypes) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Null and an empty list both count as empty.
     */
    @Override
    public boolean isEmpty() {
        return wifiSecurityTypes == null || wifiSecurityTypes.isEmpty();
    }
}
