package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of every table: the generated primary key in column "id". A BaseEntity built with an id
 * serves as the key for DaoService's "get".
 */
public class BaseEntity implements Serializable {

    public static final String ID_FIELD = "id";

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true, columnName = ID_FIELD)
    private long id;

    public BaseEntity() {
    }

    public BaseEntity(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
