/*
 * Models a purchase bill as an ORMLite row: bill number, grand total, payment date, paid amount,
 * labour charge, driver and vehicle text, and foreign links to a Vendor and a Supervisor. Its line
 * items are PurchaseProduct rows, which ORMLite gathers into a lazy foreign collection for this
 * purchase. The class stores the totals as given and does not compute them from the line items.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Purchase extends BaseEntity implements Serializable {

    /**
     * The annotations below take their column names from these constants; changing a value renames
     * the column, and existing databases then need a schema change.
     */
    public static final String PBILLID_FIELD = "pbill_id";
    public static final String PGRAND_TOTAL_FIELD = "pgrand_total";
    public static final String PPAYMENT_DATE_FIELD = "ppayment_date";
    public static final String VENDOR_FIELD = "vendor";
    public static final String SUPERVISOR_FIELD = "supervisor";
    public static final String PAIDAMOUNT_FIELD = "ppayment_paidamount";
    public static final String LABOURCHARGE_FIELD = "ppayment_labourcharge";
    public static final String DRIVERNAME_FIELD = "ppayment_drivername";
    public static final String VEHICLENO_FIELD = "ppayment_vehicleno";

    private static final long serialVersionUID = 8299465263684035069L;

    /**
     * billidp is an ordinary int column whose annotation sets no uniqueness, so two purchases can
     * share a bill number.
     */
    @DatabaseField(columnName = PBILLID_FIELD, defaultValue = "0")
    private int billidp;

    /**
     * Amounts are doubles, so money values carry binary rounding; grandTotalp and paidAmount are
     * independent, and no balance between them is computed here.
     */
    @DatabaseField(columnName = PGRAND_TOTAL_FIELD, defaultValue = "0")
    private double grandTotalp;

    @DatabaseField(columnName = PPAYMENT_DATE_FIELD)
    private Date paymentDatep;

    /**
     * Vendor and Supervisor are stored by id; with auto-refresh, each Purchase loaded triggers one
     * query for each of them.
     */
    @DatabaseField(columnName = VENDOR_FIELD, foreign = true, foreignAutoRefresh = true)
    private Vendor vendorForeignp;

    @DatabaseField(columnName = SUPERVISOR_FIELD, foreign = true, foreignAutoRefresh = true)
    private Supervisor supervisorForeignp;

    @DatabaseField(columnName = PAIDAMOUNT_FIELD, defaultValue = "0")
    private double paidAmount;

    @DatabaseField(columnName = LABOURCHARGE_FIELD, defaultValue = "0")
    private double labourCharge;


    /**
     * The driver and vehicle columns default to the text NA rather than to an empty string, unlike
     * most string columns in these models.
     */
    @DatabaseField(columnName = DRIVERNAME_FIELD, defaultValue = "NA")
    private String driverName;

    @DatabaseField(columnName =VEHICLENO_FIELD, defaultValue = "NA")
    private String vehicleNo;



    /**
     * The collection is lazy: ORMLite queries the PurchaseProduct rows whose foreign column holds
     * this purchase's id when the collection is iterated, and a Purchase made with new has this
     * field null until it is set.
     */
    @ForeignCollectionField(eager = false)

    private ForeignCollection<PurchaseProduct> purchaseProductCollection;

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public double getLabourCharge() {
        return labourCharge;
    }

    public void setLabourCharge(double labourCharge) {
        this.labourCharge = labourCharge;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public int getBillidp() {
        return billidp;
    }

    public void setBillidp(int billidp) {
        this.billidp = billidp;
    }

    public double getGrandTotalp() {
        return grandTotalp;
    }

    public void setGrandTotalp(double grandTotalp) {
        this.grandTotalp = grandTotalp;
    }

    public Date getPaymentDatep() {
        return paymentDatep;
    }

    public void setPaymentDatep(Date paymentDatep) {
        this.paymentDatep = paymentDatep;
    }

    public Vendor getVendorForeignp() {
        return vendorForeignp;
    }

    public void setVendorForeignp(Vendor vendorForeignp) {
        this.vendorForeignp = vendorForeignp;
    }

    public Supervisor getSupervisorForeignp() {
        return supervisorForeignp;
    }

    public void setSupervisorForeignp(Supervisor supervisorForeignp) {
        this.supervisorForeignp = supervisorForeignp;
    }

    public ForeignCollection<PurchaseProduct> getPurchaseProductCollection() {
        return purchaseProductCollection;
    }

    public void setPurchaseProductCollection(ForeignCollection<PurchaseProduct> purchaseProductCollection) {
        this.purchaseProductCollection = purchaseProductCollection;
    }
}
