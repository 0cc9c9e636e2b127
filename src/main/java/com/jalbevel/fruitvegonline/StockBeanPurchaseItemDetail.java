/*
 * Plain holder for one purchased item line: id, category, short and long names, quantity, bag
 * weight, net weight, base unit, unit price and total price, each with a getter and setter.
 * Nothing here computes or checks values, so net weight and total price are whatever callers set.
 */
package com.jalbevel.fruitvegonline;

public class StockBeanPurchaseItemDetail {

	/**
	 * Fields are package-private, so code in the same package can read and write them without
	 * going through the accessors.
	 */
	int sbItemId;
	String categoryName;
	double sbItemQty;
	double sbBagWeight;
	String sbItemshortName;
	String sbItemLongName;
	double sbItemPrice;
	double sbItemTotalPrice;
	/**
	 * Not derived from quantity or bag weight anywhere in this class; it stays 0 until
	 * setSbNetWeight is called.
	 */
	double sbNetWeight;
	String sbbaseunit;

	public double getSbNetWeight() {
		return sbNetWeight;
	}

	public void setSbNetWeight(double sbNetWeight) {
		this.sbNetWeight = sbNetWeight;
	}

	public String getSbbaseunit() {
		return sbbaseunit;
	}

	public void setSbbaseunit(String sbbaseunit) {
		this.sbbaseunit = sbbaseunit;
	}

	public int getSbItemId() {
		return sbItemId;
	}

	public void setSbItemId(int sbItemId) {
		this.sbItemId = sbItemId;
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

	public double getSbBagWeight() {
		return sbBagWeight;
	}

	public void setSbBagWeight(double sbBagWeight) {
		this.sbBagWeight = sbBagWeight;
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
}
