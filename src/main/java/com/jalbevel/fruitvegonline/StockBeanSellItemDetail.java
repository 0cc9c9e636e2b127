/*
 * Plain holder for one sold item line: product id, item code, category, names, quantity, base unit
 * name, two prices, total price, and per-item tax and tax total, each with a getter and setter. No
 * field is computed from another here, so the total and tax totals are only as consistent as the
 * values callers set. Fields are package-private, so same-package code can reach them directly.
 */
package com.jalbevel.fruitvegonline;

public class StockBeanSellItemDetail {

	int sbItemprid;
	String categoryName;
	double sbItemQty;
	String sbItemshortName;
	String sbItemLongName;
	double sbItemPrice;
	double sbItemTotalPrice;
	/**
	 * The tax rate and the tax total are stored independently; changing sbItemTax or sbItemQty
	 * does not update this value.
	 */
	double sbItemTaxTotal;
	double sbItemTax;
	String itemcode;
	String baseunitName;
	/**
	 * Kept separately from sbItemPrice, and neither setter touches the other.
	 */
	double pricemain;

	public String getItemcode() {
		return itemcode;
	}

	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}

	public String getBaseunitName() {
		return baseunitName;
	}

	public void setBaseunitName(String baseunitName) {
		this.baseunitName = baseunitName;
	}

	public int getSbItemprid() {
		return sbItemprid;
	}

	public void setSbItemprid(int sbItemprid) {
		this.sbItemprid = sbItemprid;
	}
	public double getPricemain() {
		return pricemain;
	}
	public void setPricemain(double pricemain) {
		this.pricemain = pricemain;
	}
	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public double getSbItemQty() {
		return sbItemQty;
	}

	public void setSbItemQty(double sbItemQty) {
		this.sbItemQty = sbItemQty;
	}

	public String getSbItemshortName() {
		return sbItemshortName;
	}

	public void setSbItemshortName(String sbItemshortName) {
		this.sbItemshortName = sbItemshortName;
	}

	public String getSbItemLongName() {
		return sbItemLongName;
	}

	public void setSbItemLongName(String sbItemLongName) {
		this.sbItemLongName = sbItemLongName;
	}

	public double getSbItemPrice() {
		return sbItemPrice;
	}

	public void setSbItemPrice(double sbItemPrice) {
		this.sbItemPrice = sbItemPrice;
	}

	public double getSbItemTotalPrice() {
		return sbItemTotalPrice;
	}

	public void setSbItemTotalPrice(double sbItemTotalPrice) {
		this.sbItemTotalPrice = sbItemTotalPrice;
	}

	public double getSbItemTaxTotal() {
		return sbItemTaxTotal;
	}

	public void setSbItemTaxTotal(double sbItemTaxTotal) {
		this.sbItemTaxTotal = sbItemTaxTotal;
	}

	public double getSbItemTax() {
		return sbItemTax;
	}

	public void setSbItemTax(double sbItemTax) {
		this.sbItemTax = sbItemTax;
	}

}
