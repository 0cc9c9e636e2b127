/*
 * Maps a vendor to an ORMLite table that holds name, mobile and address as text with empty-string
 * column defaults; PurchaseProduct and VendorLadger rows refer to a Vendor by its id.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Vendor extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 3684158492282297708L;

	public static final String VENDOR_NAME_FIELDnew = "vend_namenew";
	public static final String VENDOR_MOBILE_FIELDnew = "vend_mobilenew";
	public static final String VENDOR_ADDRESS_FIELDnew = "vend_addressnew";

	/**
	 * The field names differ from the column constants. Queries must use the constants, because
	 * ORMLite matches on the column name.
	 */
	@DatabaseField(columnName = VENDOR_NAME_FIELDnew, defaultValue = "")
	private String vendNamenew;
	@DatabaseField(columnName = VENDOR_MOBILE_FIELDnew, defaultValue = "")
	private String vendMobilenew;
	@DatabaseField(columnName = VENDOR_ADDRESS_FIELDnew, defaultValue = "")
	private String vendaddressnew;

	/**
	 * Accessors just pass values through; nothing validates or trims them.
	 */
	public String getVendNamenew() {
		return vendNamenew;
	}

	public void setVendNamenew(String vendNamenew) {
		this.vendNamenew = vendNamenew;
	}

	public String getVendMobilenew() {
		return vendMobilenew;
	}

	public void setVendMobilenew(String vendMobilenew) {
		this.vendMobilenew = vendMobilenew;
	}

	public String getVendaddressnew() {
		return vendaddressnew;
	}

	public void setVendaddressnew(String vendaddressnew) {
		this.vendaddressnew = vendaddressnew;
	}

}
