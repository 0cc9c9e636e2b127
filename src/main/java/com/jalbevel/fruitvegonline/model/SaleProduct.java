/*
 * Maps one line item of a sale to an ORMLite table. A row keeps the item name, code, long name,
 * category name and base unit name as plain text next to a Category link. It also holds quantity,
 * unit and main prices, a line total, tax and tax total, and a link to the owning Sale. Because
 * the text fields are separate columns, a line keeps its own copies of them apart from the linked
 * Category row. Accessors only pass values through, and no total or tax is derived here.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class SaleProduct extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -2935299684294912560L;

	/**
	 * SALE_FIELD names the column that links a line to its Sale; Sale's foreign collection is
	 * matched on this column.
	 */
	public static final String SALE_FIELD = "sale";
	public static final String ITEM_NAME_FIELD = "item_name";
	public static final String ITEMCODE_FIELD = "itemcode";
	public static final String CATEGORYNAME_FIELD = "categoryname";
	public static final String CATEGORY_FIELD = "category";
	public static final String BASEUNITNAME_FIELD = "baseunitname";
	public static final String ITEM_LONG_NAME_FIELD = "item_long_name";
	public static final String ITEM_QTY_FIELD = "item_qty";
	public static final String ITEM_PRICE_FIELD = "item_price";
	public static final String ITEM_MAINPRICE_FIELD = "item_mainprice";
	public static final String ITEM_TTL_PRICE_FIELD = "item_ttl_price";
	public static final String ITEM_TAX_FIELD = "item_tax";
	public static final String ITEM_TAX_TTL_FIELD = "item_tax_ttl";
	
	


	
	@DatabaseField(columnName = ITEM_NAME_FIELD, defaultValue = "")
	private String itemName;
	@DatabaseField(columnName = ITEMCODE_FIELD, defaultValue = "")
	private String itemCodenm;
	@DatabaseField(columnName = CATEGORYNAME_FIELD, defaultValue = "")
	private String categoryName;
	/**
	 * Stores only the Category's id and reloads the full Category on each read. categoryName is a
	 * separate column, and this class does not keep it in step with the link.
	 */
	@DatabaseField(columnName = CATEGORY_FIELD, foreign=true, foreignAutoRefresh = true)
	private Category catForeign;
	
	

	@DatabaseField(columnName = BASEUNITNAME_FIELD, defaultValue = "")
	private String baseunitName;
	
	/**
	 * Price columns are boxed Double, so they are null on a new object until set. itemPrice and
	 * itemmainprice are independent values, and nothing here ties one to the other.
	 */
	@DatabaseField(columnName = ITEM_PRICE_FIELD, defaultValue = "0")
	private Double itemPrice;
	
	@DatabaseField(columnName = ITEM_MAINPRICE_FIELD, defaultValue = "0")
	private Double itemmainprice;
	@DatabaseField(columnName = ITEM_LONG_NAME_FIELD, defaultValue = "")
	private String itemLongName;
	/**
	 * Primitive double, so quantity reads 0 when unset, unlike the boxed price fields around it.
	 */
	@DatabaseField(columnName = ITEM_QTY_FIELD, defaultValue = "0")
	private double itemQty;
	@DatabaseField(columnName = ITEM_TTL_PRICE_FIELD, defaultValue = "0")
	private Double itemTtlPrice;
	@DatabaseField(columnName = ITEM_TAX_TTL_FIELD, defaultValue = "0")
	private Double itemTaxTtl;
	@DatabaseField(columnName = ITEM_TAX_FIELD, defaultValue = "0")
	private Double itemTax;
	/**
	 * Owning sale. canBeNull lets a line exist without one, and the Sale must be saved first so
	 * its id can be written here. This link and Sale's foreign collection are the two ends of the
	 * same relation.
	 */
	@DatabaseField(columnName = SALE_FIELD, canBeNull = true, foreign = true, foreignAutoRefresh = true)
	private Sale saleForeign;

	public String getItemCodenm() {
		return itemCodenm;
	}

	public void setItemCodenm(String itemCodenm) {
		this.itemCodenm = itemCodenm;
	}

	public String getBaseunitName() {
		return baseunitName;
	}

	public void setBaseunitName(String baseunitName) {
		this.baseunitName = baseunitName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public Double getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(Double itemPrice) {
		this.itemPrice = itemPrice;
	}

	public Double getItemmainprice() {
		return itemmainprice;
	}

	public void setItemmainprice(Double itemmainprice) {
		this.itemmainprice = itemmainprice;
	}
	
	public Category getCatForeign() {
		return catForeign;
	}

	public void setCatForeign(Category catForeign) {
		this.catForeign = catForeign;
	}

	public String getItemLongName() {
		return itemLongName;
	}

	public void setItemLongName(String itemLongName) {
		this.itemLongName = itemLongName;
	}

	public Sale getSaleForeign() {
		return saleForeign;
	}

	public void setSaleForeign(Sale saleForeign) {
		this.saleForeign = saleForeign;
	}

	public String getItemName() {
		return itemName;
	}

	public double getItemQty() {
		return itemQty;
	}

	public void setItemQty(double itemQty) {
		this.itemQty = itemQty;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public Double getItemTtlPrice() {
		return itemTtlPrice;
	}

	public void setItemTtlPrice(Double itemTtlPrice) {
		this.itemTtlPrice = itemTtlPrice;
	}

	public Double getItemTaxTtl() {
		return itemTaxTtl;
	}

	public void setItemTaxTtl(Double itemTaxTtl) {
		this.itemTaxTtl = itemTaxTtl;
	}

	public Double getItemTax() {
		return itemTax;
	}

	public void setItemTax(Double itemTax) {
		this.itemTax = itemTax;
	}

}
