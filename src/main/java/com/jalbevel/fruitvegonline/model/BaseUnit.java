/*
 * Keeps one unit name per row in an ORMLite table named after the class; Product and Ladger point
 * to a row here through their foreign columns.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class BaseUnit extends BaseEntity implements Serializable {

    public static final String BASE_UNIT_FIELD = "base_unit";


    private static final long serialVersionUID = 1372035646905288923L;

    /**
     * The generated schema gives this column an empty-string default.
     */
    @DatabaseField(columnName = BASE_UNIT_FIELD, defaultValue = "")
    private String baseUnitName;


    public String getBaseUnitName() {
        return baseUnitName;
    }

    public void setBaseUnitName(String baseUnitName) {
        this.baseUnitName = baseUnitName;
    }

}
