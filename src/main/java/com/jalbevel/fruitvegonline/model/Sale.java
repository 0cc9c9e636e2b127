/*
 * Maps one sale to an ORMLite table with its bill id, customer name, mobile, area and pincode, an
 * upload marker, an invoice name, four money totals and the payment date. Its line items are not
 * columns here; they are SaleProduct rows that point back to this sale and are reached through a
 * lazy foreign collection. Every other member is a plain accessor. The totals are stored as given,
 * and nothing in this class relates one total to another.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Sale extends BaseEntity implements Serializable {

	/**
	 * Keeps serialized Sale objects readable across class changes; changing it breaks loading of
	 * earlier serialized forms.
	 */
	private static final long serialVersionUID = 3560593567690945725L;

	public static final String BILLID_FIELD = "bill_id";
	public static final String SUB_TOTAL_FIELD = "sub_total";
	public static final String TAX_TOTAL_FIELD = "tax_total";
	public static final String DISCOUNT_TOTAL_FIELD = "discount_total";
	public static final String GRAND_TOTAL_FIELD = "grand_total";
	public static final String PAYMENT_DATE_FIELD = "payment_date";
	public static final String CUSTOMER_NAME_FIELD = "cust_name";
	public static final String CUSTOMER_MOBILE_FIELD = "cust_mobile";
	public static final String CUSTOMER_AREA_FIELD = "custarea_name";
	public static final String CUSTOMER_PINCODE_FIELD = "custpincode_name";
	public static final String UPLOAD_FIELD = "uploaded";
	public static final String INVOICE_NAME_FIELD = "invoice_name";

	@DatabaseField(columnName = INVOICE_NAME_FIELD, defaultValue = "")
	private String invoiceName;
	@DatabaseField(columnName = CUSTOMER_AREA_FIELD, defaultValue = "")
	private String custareaName;
	@DatabaseField(columnName = CUSTOMER_PINCODE_FIELD, defaultValue = "")
	private String custpincodeName;
	/**
	 * Upload marker stored as free text with an empty-string column default; this class enforces
	 * no set of values.
	 */
	@DatabaseField(columnName = UPLOAD_FIELD, defaultValue = "")
	private String uploadyesno;
	
	@DatabaseField(columnName = CUSTOMER_NAME_FIELD, defaultValue = "")
	private String custName;
	
	@DatabaseField(columnName = CUSTOMER_MOBILE_FIELD, defaultValue = "")
	private String custMobile;
	/**
	 * An int, so the bill id is limited to int range and is 0 on a new object until set.
	 */
	@DatabaseField(columnName = BILLID_FIELD, defaultValue = "0")
	private int billid;

	/**
	 * Totals are primitive doubles, so they read 0 rather than null when never set. Binary doubles
	 * cannot hold most decimal amounts exactly; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	@DatabaseField(columnName = SUB_TOTAL_FIELD, defaultValue = "0")
	private double subTotal;
	@DatabaseField(columnName = TAX_TOTAL_FIELD, defaultValue = "0")
	private double taxTotal;
	@DatabaseField(columnName = DISCOUNT_TOTAL_FIELD, defaultValue = "0")
	private double discountTotal;
	@DatabaseField(columnName = GRAND_TOTAL_FIELD, defaultValue = "0")
	private double grandTotal;

	/**
	 * No defaultValue, so a new Sale has no payment date until one is set.
	 */
	@DatabaseField(columnName = PAYMENT_DATE_FIELD)
	private Date paymentDate;

	/**
	 * Not a column: ORMLite fills this with the SaleProduct rows whose sale column holds this
	 * Sale's id. With eager = false, each iteration runs a fresh query instead of loading the rows
	 * together with the Sale.
	 */
	@ForeignCollectionField(eager = false)
	private ForeignCollection<SaleProduct> saleProductCollection;

	public String getInvoiceName() {
		return invoiceName;
	}

	public void setInvoiceName(String invoiceName) {
		this.invoiceName = invoiceName;
	}

	public String getCustareaName() {
		return custareaName;
	}

	public void setCustareaName(String custareaName) {
		this.custareaName = custareaName;
	}

	public String getCustpincodeName() {
		return custpincodeName;
	}

	public void setCustpincodeName(String custpincodeName) {
		this.custpincodeName = custpincodeName;
	}

	public String getUploadyesno() {
		return uploadyesno;
	}

	public void setUploadyesno(String uploadyesno) {
		this.uploadyesno = uploadyesno;
	}

	public String getCustName() {
		return custName;
	}

	public void setCustName(String custName) {
		this.custName = custName;
	}

	public String getCustMobile() {
		return custMobile;
	}

	public void setCustMobile(String custMobile) {
		this.custMobile = custMobile;
	}

	public double getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(double subTotal) {
		this.subTotal = subTotal;
	}

	public int getBillid() {
		return billid;
	}

	public void setBillid(int billid) {
		this.billid = billid;
	}

	public double getTaxTotal() {
		return taxTotal;
	}

	public void setTaxTotal(double taxTotal) {
		this.taxTotal = taxTotal;
	}

	public double getDiscountTotal() {
		return discountTotal;
	}

	public void setDiscountTotal(double discountTotal) {
		this.discountTotal = discountTotal;
	}

	public double getGrandTotal() {
		return grandTotal;
	}

	public void setGrandTotal(double grandTotal) {
		this.grandTotal = grandTotal;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	/**
	 * ORMLite populates the collection only on objects it has loaded or refreshed, so on a Sale
	 * built with new it stays null.
	 */
	public ForeignCollection<SaleProduct> getSaleProductCollection() {
		return saleProductCollection;
	}

	/**
	 * Replaces the collection reference only; it adds or removes no SaleProduct rows in the
	 * database.
	 */
	public void setSaleProductCollection(
			ForeignCollection<SaleProduct> saleProductCollection) {
		this.saleProductCollection = saleProductCollection;
	}

}
