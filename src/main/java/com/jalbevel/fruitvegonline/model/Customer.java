/*
 * Keeps customer records in an ORMLite table as five text columns, each with an empty-string
 * default in the generated schema, read and written through plain getters and setters that do no
 * checking.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Customer extends BaseEntity implements Serializable {

    /**
     * The annotations below take their column names from these public constants, so queries built
     * on the constants stay in step with the schema; changing one renames a column in the
     * generated table.
     */
    public static final String CUSTOMER_NAME_FIELDnew = "cust_namenew";


    public static final String PINCODE_MOBILE_FIELDnew = "pincodenew";
    public static final String AREA_NAME_FIELDnew = "areanew";
    public static final String CUSTOMER_MOBILE_FIELDnew = "cust_mobilenew";
    public static final String CUSTUPLOAD_FIELDnew = "custuploadnew";


    private static final long serialVersionUID = 7532199872687953481L;


    @DatabaseField(columnName = CUSTOMER_NAME_FIELDnew, defaultValue = "")
    private String custNamenew;

    /**
     * The pincode is stored as plain text rather than as a foreign reference to Pincode, so a
     * customer row does not change when a Pincode row does.
     */
    @DatabaseField(columnName = PINCODE_MOBILE_FIELDnew, defaultValue = "")
    private String pincodeNew;

    @DatabaseField(columnName = AREA_NAME_FIELDnew, defaultValue = "")
    private String areaNew;

    @DatabaseField(columnName = CUSTOMER_MOBILE_FIELDnew, defaultValue = "")
    private String custMobilenew;

    @DatabaseField(columnName = CUSTUPLOAD_FIELDnew, defaultValue = "")
    private String custupldNew;



    public String getCustupldNew() {
        return custupldNew;
    }

    public void setCustupldNew(String custupldNew) {
        this.custupldNew = custupldNew;
    }

    public String getAreaNew() {
        return areaNew;
    }

    public void setAreaNew(String areaNew) {
        this.areaNew = areaNew;
    }

    public String getPincodeNew() {
        return pincodeNew;
    }

    public void setPincodeNew(String pincodeNew) {
        this.pincodeNew = pincodeNew;
    }

    public String getCustNamenew() {
        return custNamenew;
    }

    public void setCustNamenew(String custNamenew) {
        this.custNamenew = custNamenew;
    }

    public String getCustMobilenew() {
        return custMobilenew;
    }

    public void setCustMobilenew(String custMobilenew) {
        this.custMobilenew = custMobilenew;
    }
}
