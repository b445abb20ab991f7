/*
 * ORMLite entity mapped to the cache table, holding one JSON payload per class name with a
 * creation time and a duration. The class name column is unique, so the table holds at most one
 * row per name. Inserting a second row with the same name violates that constraint rather than
 * adding a row. getCreated and getDuration satisfy LocalCachedItem.
 */
package com.velvivia.senseye.cache.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvivia.senseye.cache.LocalCachedItem;

@DatabaseTable(tableName = CachedItem.TABLE_NAME)
public class CachedItem extends BaseEntity implements LocalCachedItem {

    public static final String TABLE_NAME = "cache";
    public static final String FIELD_ID = "id";
    public static final String FIELD_JSON = "json";
    public static final String FIELD_CLASS_NAME = "className";
    public static final String FIELD_CREATED = "created";
    public static final String FIELD_DURATION = "duration";

    /**
     * Generated by the database on insert; it stays null on objects made with the public
     * constructor until they are stored.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Integer id;

    /**
     * Limited to 200 characters and unique, which makes it the key that identifies a cached entry.
     */
    @DatabaseField(dataType = DataType.STRING, width = 200, columnName = FIELD_CLASS_NAME, canBeNull = false, unique = true, uniqueIndex = true)
    private String className;

    @DatabaseField(dataType = DataType.LONG, columnName = FIELD_CREATED, canBeNull = false)
    private long created;

    @DatabaseField(dataType = DataType.LONG, columnName = FIELD_DURATION, canBeNull = false)
    private long duration;

    /**
     * Required column, so storing an item whose json is null fails.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = FIELD_JSON, canBeNull = false)
    private String json;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    @Override
    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * No-argument constructor that ORMLite uses to instantiate rows when reading them.
     */
    CachedItem() {
    }

    /**
     * Argument order is className, json, created, duration; the two strings and the two longs can
     * be swapped without a compile error.
     */
    public CachedItem(String className, String json, long created, long duration) {
        this.created = created;
        this.className = className;
        this.json = json;
        this.duration = duration;
    }
}
