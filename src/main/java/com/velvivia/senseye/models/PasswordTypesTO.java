package com.velvivia.senseye.models;

import com.velvivia.senseye.models.common.PasswordType;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookup table of the Wi-Fi key types, from the bundled asset or the server.
 */
public class PasswordTypesTO extends BaseMasterDataTO {

    private List<PasswordType> passwordTypes;

    public List<PasswordType> getPasswordTypes() {
        return passwordTypes;
    }

    public void setPasswordTypes(List<PasswordType> passwordTypes) {
        this.passwordTypes = passwordTypes;
    }

    /**
     * The names in list order, so a spinner position indexes the list.
     */
    public List<String> getNames() {
        List<String> names = new ArrayList<String>();
        for (PasswordType item : passwordTypes) {
            names.add(item.getName());
        }
        return names;
    }

    /**
     * Null and an empty list both count as empty.
     */
    @Override
    public boolean isEmpty() {
        return passwordTypes == null || passwordTypes.isEmpty();
    }
}
