/*
 * Holds the totals for one bill: subtotal, tax total, discount value, discount type, discount
 * total and grand total, all starting at zero. No field is calculated here, so callers must keep
 * tot in line with the others.
 */
package com.jalbevel.fruitvegonline;

class StockBeanTotal {

	private double subtot = 0;
	private double taxtot = 0;
	private double disctot = 0;
	private double disc =0;
	/**
	 * disc is only stored here; nothing in this class applies it according to this type to produce
	 * disctot.
	 */
	private String disctype="P";//P->Percentage,A->Amount
	private double tot = 0;
	public double getDisc() {
		return disc;
	}
	public void setDisc(double disc) {
		this.disc = disc;
	}
	public String getDisctype() {
		return disctype;
	}
	public void setDisctype(String disctype) {
		this.disctype = disctype;
	}
	public double getDisctot() {
		return disctot;
	}
	public void setDisctot(double disctot) {
		this.disctot = disctot;
	}
	public double getSubtot() {
		return subtot;
	}
	public void setSubtot(double subtot) {
		this.subtot = subtot;
	}
	public double getTaxtot() {
		return taxtot;
	}
	public void setTaxtot(double taxtot) {
		this.taxtot = taxtot;
	}
	public double getTot() {
		return tot;
	}
	public void setTot(double tot) {
		this.tot = tot;
	}
}
