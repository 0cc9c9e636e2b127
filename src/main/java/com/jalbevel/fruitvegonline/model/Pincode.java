/*
 * Keeps pincode names in an ORMLite table, one name per row, with an empty-string column default.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Pincode extends BaseEntity implements Serializable {

    /**
     * Customer keeps its pincode as text in a column of its own and does not reference this table.
     */
    public static final String PINCODE_NAME_FIELD = "pincode_name";

    private static final long serialVersionUID = -4571910168410554131L;

    @DatabaseField(columnName = PINCODE_NAME_FIELD, defaultValue = "")
    private String pincodeName;

    public String getPincodeName() {
        return pincodeName;
    }

    public void setPincodeName(String pincodeName) {
        this.pincodeName = pincodeName;
    }
}
