/*
 * ORMLite entity mapped to the unique_cache table, storing a JSON payload keyed by the pair of
 * class name and class key, with a creation time and a duration. Unlike CachedItem, several rows
 * may share a class name as long as their keys differ. The uniqueCombo flags on both columns make
 * only the pair unique. getCreated and getDuration satisfy LocalCachedItem.
 */
package com.velvivia.senseye.cache.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvivia.senseye.cache.LocalCachedItem;

@DatabaseTable(tableName = UniqueCachedItem.TABLE_NAME)
public class UniqueCachedItem extends BaseEntity implements LocalCachedItem {

    public static final String TABLE_NAME = "unique_cache";
    public static final String FIELD_ID = "id";
    public static final String FIELD_JSON = "json";
    public static final String FIELD_CLASS_NAME = "className";
    public static final String FIELD_CREATED = "created";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_CLASS_KEY = "classKey";

    @DatabaseField(generatedId = true, columnName = FIELD_ID)
    private Integer id;

    /**
     * One half of the composite uniqueness with classKey; on its own it may repeat across rows.
     */
    @DatabaseField(dataType = DataType.STRING, width = 200, columnName = FIELD_CLASS_NAME, canBeNull = false, uniqueCombo = true)
    private String className;

    /**
     * At most 20 characters. Together with className it identifies a row: ("A","1") and ("A","2")
     * may both exist, but a second ("A","1") violates the constraint.
     */
    @DatabaseField(dataType = DataType.STRING, width = 20, columnName = FIELD_CLASS_KEY, canBeNull = false, uniqueCombo = true)
    private String classKey;

    @DatabaseField(dataType = DataType.LONG, columnName = FIELD_CREATED, canBeNull = false)
    private long created;

    @DatabaseField(dataType = DataType.LONG, columnName = FIELD_DURATION, canBeNull = false)
    private long duration;

    @DatabaseField(dataType = DataType.STRING, columnName = FIELD_JSON, canBeNull = false)
    private String json;

    public String getClassKey() {
        return classKey;
    }

    public void setClassKey(String classKey) {
        this.classKey = classKey;
    }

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
    UniqueCachedItem() {

    }

    /**
     * classKey comes right after className and before json, so swapping two of the string
     * arguments compiles but stores values in the wrong columns.
     */
    public UniqueCachedItem(String className, String classKey, String json, long created, long duration) {
        this.created = created;
        this.className = className;
        this.classKey = classKey;
        this.json = json;
        this.duration = duration;
    }
}
