/*
 * Holds one opening-stock figure per row in an ORMLite table, keeping a product's id and name as
 * plain copies beside a foreign reference to the Product itself.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class OpenStock extends BaseEntity implements Serializable {

    public static final String OSPRID_FIELD = "ospr_id";
    public static final String OSPRNAME_FIELD = "ospr_name";
    public static final String OSCLOSING_FIELD = "osclosing_bal";
    public static final String OSPRODUCT_FIELD = "osproduct";




    private static final long serialVersionUID = -5106157573346630963L;

    /**
     * No code here ties osprid and osprname to osproductForeign, so whoever calls the setters must
     * keep them consistent with the referenced product.
     */
    @DatabaseField(columnName = OSPRID_FIELD, defaultValue = "0")
    private int osprid;

    @DatabaseField(columnName = OSPRNAME_FIELD, defaultValue = "")
    private String osprname;


    @DatabaseField(columnName = OSCLOSING_FIELD, defaultValue = "0")
    private double osclosebal;

    /**
     * Loading an OpenStock also loads its Product, and that Product's auto-refreshed BaseUnit and
     * Category follow, up to ORMLite's auto-refresh depth limit.
     */
    @DatabaseField(columnName = OSPRODUCT_FIELD,foreign = true,foreignAutoRefresh = true)
    private Product osproductForeign;


    public int getOsprid() {
        return osprid;
    }

    public void setOsprid(int osprid) {
        this.osprid = osprid;
    }

    public String getOsprname() {
        return osprname;
    }

    public void setOsprname(String osprname) {
        this.osprname = osprname;
    }

    public double getOsclosebal() {
        return osclosebal;
    }

    public void setOsclosebal(double osclosebal) {
        this.osclosebal = osclosebal;
    }

    public Product getOsproductForeign() {
        return osproductForeign;
    }

    public void setOsproductForeign(Product osproductForeign) {
        this.osproductForeign = osproductForeign;
    }
}
