/*
 * Event carrying a list of DataEntity objects; the list is stored as passed, not copied, in a
 * public field.
 */
package com.velvivia.senseye.events;

import com.velvivia.senseye.utils.commons.DataEntity;

import java.util.List;

public class UIThreadContentUpdate {

    public List<DataEntity> dataEntities;

    public UIThreadContentUpdate(List<DataEntity> dataEntities)
    {
        this.dataEntities = dataEntities;
    }

}
