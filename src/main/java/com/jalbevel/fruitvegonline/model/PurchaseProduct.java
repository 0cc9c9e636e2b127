/*
 * Maps one purchased line item to an ORMLite table. A row holds the item's quantity, name, base
 * unit, prices, bag weight and total price, plus links to the owning Purchase, its Category and
 * its Vendor. Each column name is a public constant used in the field annotations, so query code
 * can name a column without repeating the string. Fields are read and written only through plain
 * getters and setters, and no value is computed here.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class PurchaseProduct extends BaseEntity implements Serializable {

	/**
	 * Fixed so serialized instances stay readable after the class changes; altering it makes
	 * previously serialized forms fail to load.
	 */
	private static final long serialVersionUID = 6610629708206326071L;
	/**
	 * Column names: the table stores these strings, not the Java field names, so changing one
	 * points the mapping at a different column.
	 */
	public static final String PURCHASE_FIELD = "purchase";
	public static final String PITEMID_FIELD = "pitmid";
	public static final String PITEM_NAME_FIELD = "pitem_name";
	public static final String BASEUNIT_FIELD = "pbaseunt";
	public static final String PITEM_LONG_NAME_FIELD = "pitem_long_name";
	public static final String PITEM_PRICE_FIELD = "pitem_price";
	public static final String PITEM_BAGWEIGHT_FIELD = "pitembagweight";
	public static final String PITEM_TTL_PRICE_FIELD = "pitem_ttl_price";
	public static final String PITEM_QTY_FIELD = "pitem_qty";
	public static final String PCATEGORY_FIELD = "pcategory";
		public static final String PVENDOR_FIELD = "pvendor";


	/**
	 * Only the Purchase's id is stored. foreignAutoRefresh makes each load run an extra query to
	 * fill in the whole Purchase, and canBeNull lets a line exist with no purchase.
	 */
	@DatabaseField(canBeNull = true, foreign = true, columnName = PURCHASE_FIELD, foreignAutoRefresh = true)
	private Purchase purchaseForeign;
	@DatabaseField(canBeNull = true, foreign = true, columnName = PCATEGORY_FIELD, foreignAutoRefresh = true)
	private Category pcatForeign;
	/**
	 * No canBeNull is given, so ORMLite's default applies. As with the other links, the Vendor
	 * must already be saved so that its id can be written here.
	 */
	@DatabaseField(columnName = PVENDOR_FIELD, foreign=true, foreignAutoRefresh = true)
	private Vendor pvendorForeign;

	/**
	 * Quantity is a double, so fractional amounts such as 1.5 are kept rather than cut to whole
	 * units.
	 */
	@DatabaseField(columnName = PITEM_QTY_FIELD, defaultValue = "0")
	private double pitemQty;
	
	@DatabaseField(columnName = PITEMID_FIELD, defaultValue = "0")
	private int ppitmidd;
	
	@DatabaseField(columnName = PITEM_NAME_FIELD, defaultValue = "")
	private String pitemName;
	@DatabaseField(columnName = BASEUNIT_FIELD, defaultValue = "")
	private String pitmbaseunt;
	@DatabaseField(columnName = PITEM_LONG_NAME_FIELD, defaultValue = "")
	private String pitemLongName;
	/**
	 * Price, bag weight and total price are boxed Double, so they are null on a new object until
	 * set, and unboxing them then throws NullPointerException. defaultValue only sets the column
	 * default in the table definition.
	 */
	@DatabaseField(columnName = PITEM_PRICE_FIELD, defaultValue = "0")
	private Double pitemPrice;
	@DatabaseField(columnName = PITEM_BAGWEIGHT_FIELD, defaultValue = "0")
	private Double pitembagweight;
	@DatabaseField(columnName = PITEM_TTL_PRICE_FIELD, defaultValue = "0")
	private Double pitemTtlPrice;

	public int getPpitmidd() {
		return ppitmidd;
	}

	public void setPpitmidd(int ppitmidd) {
		this.ppitmidd = ppitmidd;
	}

	public String getPitmbaseunt() {
		return pitmbaseunt;
	}

	public void setPitmbaseunt(String pitmbaseunt) {
		this.pitmbaseunt = pitmbaseunt;
	}

	public Vendor getPvendorForeign() {
		return pvendorForeign;
	}

	public void setPvendorForeign(Vendor pvendorForeign) {
		this.pvendorForeign = pvendorForeign;
	}

	public double getPitemQty() {
		return pitemQty;
	}

	public void setPitemQty(double pitemQty) {
		this.pitemQty = pitemQty;
	}

	public String getPitemName() {
		return pitemName;
	}

	public void setPitemName(String pitemName) {
		this.pitemName = pitemName;
	}

	public String getPitemLongName() {
		return pitemLongName;
	}

	public void setPitemLongName(String pitemLongName) {
		this.pitemLongName = pitemLongName;
	}

	public Double getPitemPrice() {
		return pitemPrice;
	}

	public void setPitemPrice(Double pitemPrice) {
		this.pitemPrice = pitemPrice;
	}

	public Double getPitembagweight() {
		return pitembagweight;
	}

	public void setPitembagweight(Double pitembagweight) {
		this.pitembagweight = pitembagweight;
	}

	public Double getPitemTtlPrice() {
		return pitemTtlPrice;
	}

	public void setPitemTtlPrice(Double pitemTtlPrice) {
		this.pitemTtlPrice = pitemTtlPrice;
	}

	public Purchase getPurchaseForeign() {
		return purchaseForeign;
	}

	public void setPurchaseForeign(Purchase purchaseForeign) {
		this.purchaseForeign = purchaseForeign;
	}

	public Category getPcatForeign() {
		return pcatForeign;
	}

	public void setPcatForeign(Category pcatForeign) {
		this.pcatForeign = pcatForeign;
	}

}
