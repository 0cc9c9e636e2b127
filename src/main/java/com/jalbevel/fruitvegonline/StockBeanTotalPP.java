/*
 * Holds a single running total that starts at zero and is accessed through getTot and setTot.
 */
package com.jalbevel.fruitvegonline;

class StockBeanTotalPP {
    private double tot = 0;
    public double getTot() {
        return tot;
    }
    public void setTot(double tot) {
        this.tot = tot;
    }

}
