/*
 * Maps one entry in a vendor's ledger to an ORMLite table. An entry holds the vendor, the
 * supervisor and optionally the purchase it came from, along with an amount and its type string,
 * an outstanding figure, and a transaction type, note and date. Each of the three links stores
 * only an id and is reloaded in full when the entry is read. Values are stored as set, and no
 * balance is computed or checked here.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class VendorLadger extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 4929605429771018552L;

	/**
	 * Same column name as PurchaseProduct's PURCHASE_FIELD; each constant applies only to its own
	 * table.
	 */
	public static final String PURCHASE_FIELD = "purchase";
	public static final String VENDOR_FIELD = "vendor";
	public static final String VENDOR_CRDRAMOUNT_FIELD = "vend_crdramount";
	public static final String VENDOR_CRDRTYPE_FIELD = "vend_crdrtype";
	public static final String VENDOR_OUTSTANDING_FIELD = "vend_outstanding";
	public static final String TXN_TYPE_FIELD = "txn_type";
	public static final String TXN_NOTE_FIELD = "txn_note";
	public static final String SUPERVISOR_FIELD = "supervisor";
	public static final String TXN_DATE_FIELD = "txn_date";

	@DatabaseField(columnName = VENDOR_FIELD, foreign = true, foreignAutoRefresh = true)
	private Vendor vendorForeignp;
	@DatabaseField(columnName = SUPERVISOR_FIELD, foreign = true, foreignAutoRefresh = true)
	private Supervisor supervisorForeignp;
	/**
	 * canBeNull makes the purchase link optional, so an entry can stand without a purchase, unlike
	 * the vendor and supervisor links, which rely on ORMLite's default.
	 */
	@DatabaseField(canBeNull = true, columnName = PURCHASE_FIELD, foreign = true, foreignAutoRefresh = true)
	private Purchase purchaseForeign;

	/**
	 * vendOutstanding is stored as given; nothing in this class derives it from vendCrDrAmount or
	 * earlier entries.
	 */
	@DatabaseField(columnName = VENDOR_CRDRAMOUNT_FIELD, defaultValue = "0")
	private double vendCrDrAmount;
	@DatabaseField(columnName = VENDOR_CRDRTYPE_FIELD, defaultValue = "")
	private String vendCrDrType;
	@DatabaseField(columnName = VENDOR_OUTSTANDING_FIELD, defaultValue = "0")
	private double vendOutstanding;
	/**
	 * The column default is the text Purchase, but the Java field itself starts null on a new
	 * object until set.
	 */
	@DatabaseField(columnName = TXN_TYPE_FIELD, defaultValue = "Purchase")
	private String txnType;
	@DatabaseField(columnName = TXN_NOTE_FIELD, defaultValue = "")
	private String txnNote;
	/**
	 * No defaultValue, so the transaction date stays null until set.
	 */
	@DatabaseField(columnName = TXN_DATE_FIELD)
	private Date txnDate;
	
	public Purchase getPurchaseForeign() {
		return purchaseForeign;
	}

	public void setPurchaseForeign(Purchase purchaseForeign) {
		this.purchaseForeign = purchaseForeign;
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

	public double getVendCrDrAmount() {
		return vendCrDrAmount;
	}

	public void setVendCrDrAmount(double vendCrDrAmount) {
		this.vendCrDrAmount = vendCrDrAmount;
	}

	public String getVendCrDrType() {
		return vendCrDrType;
	}

	public void setVendCrDrType(String vendCrDrType) {
		this.vendCrDrType = vendCrDrType;
	}

	public double getVendOutstanding() {
		return vendOutstanding;
	}

	public void setVendOutstanding(double vendOutstanding) {
		this.vendOutstanding = vendOutstanding;
	}

	public String getTxnType() {
		return txnType;
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}

	public String getTxnNote() {
		return txnNote;
	}

	public void setTxnNote(String txnNote) {
		this.txnNote = txnNote;
	}

	public Date getTxnDate() {
		return txnDate;
	}

	public void setTxnDate(Date txnDate) {
		this.txnDate = txnDate;
	}

}
