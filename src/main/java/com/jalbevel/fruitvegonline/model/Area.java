package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Customer areas for the sell screen's spinner. Customer and Sale keep the area name as text.
 */
@DatabaseTable
public class Area extends BaseEntity implements Serializable {

    public static final String AREA_NAME_FIELD = "area_name";

    private static final long serialVersionUID = 2870954181327734092L;

    @DatabaseField(columnName = AREA_NAME_FIELD, defaultValue = "")
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
