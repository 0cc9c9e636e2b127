/*
 * Maps a supervisor to an ORMLite table with three text columns (name, mobile and address), each
 * with an empty-string column default; VendorLadger entries can point to a row of it.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Supervisor extends BaseEntity implements Serializable 
{

	private static final long serialVersionUID = 3627179199806523001L;
	/**
	 * Constants name the columns; the stored names, not the Java fields, decide which columns are
	 * read and written, so renaming a constant moves the data to a new column.
	 */
	public static final String SUPERVISOR_MOBILE_FIELDnew = "supervisor_mobilenew";
	public static final String SUPERVISOR_NAME_FIELDnew = "supervisor_namenew";
	public static final String SUPERVISOR_ADDRESS_FIELDnew = "supervisor_addressnew";
	
	@DatabaseField(columnName = SUPERVISOR_NAME_FIELDnew, defaultValue = "")
	private String supervisorNamenew;
	@DatabaseField(columnName = SUPERVISOR_MOBILE_FIELDnew, defaultValue = "")
	private String supervisorMobilenew;
	@DatabaseField(columnName = SUPERVISOR_ADDRESS_FIELDnew, defaultValue = "")
	private String supervisoraddressnew;
	/**
	 * Plain accessors. The mobile number is kept as text, so no format or length is checked.
	 */
	public String getSupervisorNamenew() {
		return supervisorNamenew;
	}
	public void setSupervisorNamenew(String supervisorNamenew) {
		this.supervisorNamenew = supervisorNamenew;
	}
	public String getSupervisorMobilenew() {
		return supervisorMobilenew;
	}
	public void setSupervisorMobilenew(String supervisorMobilenew) {
		this.supervisorMobilenew = supervisorMobilenew;
	}
	public String getSupervisoraddressnew() {
		return supervisoraddressnew;
	}
	public void setSupervisoraddressnew(String supervisoraddressnew) {
		this.supervisoraddressnew = supervisoraddressnew;
	}
	

	
}
