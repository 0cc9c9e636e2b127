package com.jalbevel.fruitvegonline;

import java.util.Date;

/**
 * Query parameters, the 4th argument of DaoService.executeService: the row limit of "find",
 * "sequence" and "salebydate", and the date range (both ends inclusive) of "salebydate".
 */
public class ExtraParams {

	private long maxrecord;
	private Date stdt;
	private Date eddt;

	public long getMaxrecord() {
		return maxrecord;
	}

	public void setMaxrecord(long maxrecord) {
		this.maxrecord = maxrecord;
	}

	public Date getStdt() {
		return stdt;
	}

	public void setStdt(Date stdt) {
		this.stdt = stdt;
	}

	public Date getEddt() {
		return eddt;
	}

	public void setEddt(Date eddt) {
		this.eddt = eddt;
	}
}
