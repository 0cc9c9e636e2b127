package com.jalbevel.fruitvegonline;

/**
 * One line of the bill-receipt dialog (itemList): item name, quantity, rate and line value.
 */
public class itemDescription {

	private String item;
	private double qty;
	private Double rate;
	private Double value;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public Double getRate() {
		return rate;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}
}
