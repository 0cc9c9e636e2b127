/*
 * Records stock movements in an ORMLite table. Each row holds a product id and name copied as
 * plain values, a date, a document number and type, quantities added and removed, opening and
 * closing balances, and a foreign link to a BaseUnit. The class only stores these values and
 * computes no balance, so callers must set the opening, plus, minus and closing figures
 * consistently themselves.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
public class Ladger extends BaseEntity implements Serializable {


    /**
     * The annotations read these column names, so queries built on the constants match the table.
     */
    public static final String LADGERPRID_FIELD = "ladgerpr_id";
    public static final String LADGERPRNAME_FIELD = "ladgerpr_name";
    public static final String LADGER_DATE_FIELD = "ladger_date";
    public static final String LADGERDOCNO_FIELD = "doc_no";
    public static final String LADGERTYPE_FIELD = "ladger_type";
    public static final String LADGERQTYPLUS_FIELD = "qty_plus";
    public static final String LADGERQTYMINUS_FIELD = "qty_minus";
    public static final String LADGERCLOSINGBAL_FIELD = "prclose_bal";
    public static final String LADGEROPENINGBAL_FIELD = "propen_bal";
    public static final String LADGERSPAUTONO_FIELD = "spauto_no";
    public static final String LADGERPRBASETYPE_FIELD = "prbase_unit";




    private static final long serialVersionUID = 720344373288559015L;


    /**
     * The product id is kept as a plain int rather than a foreign key, so the database never
     * checks it against a product row; zero is both the Java default and the column default.
     */
    @DatabaseField(columnName = LADGERPRID_FIELD, defaultValue = "0")
    private int ladgerprid;

    @DatabaseField(columnName = LADGERPRNAME_FIELD, defaultValue = "")
    private String ladgerprname;

    /**
     * This column has no default value, so a row saved without a date stores null here.
     */
    @DatabaseField(columnName = LADGER_DATE_FIELD)
    private Date ladgerDate;

    @DatabaseField(columnName = LADGERTYPE_FIELD, defaultValue = "")
    private String ladgertype;

    @DatabaseField(columnName = LADGERDOCNO_FIELD, defaultValue = "")
    private String docno;

    /**
     * The field is named docautono but its column is spauto_no, so queries must use the column
     * constant.
     */
    @DatabaseField(columnName = LADGERSPAUTONO_FIELD, defaultValue = "")
    private String docautono;

    /**
     * Quantities are doubles, which keeps fractional amounts, but sums over many entries can pick
     * up binary rounding error.
     */
    @DatabaseField(columnName = LADGERQTYPLUS_FIELD, defaultValue = "0")
    private double qtyplus;

    @DatabaseField(columnName = LADGERQTYMINUS_FIELD, defaultValue = "0")
    private double qtyminus;

    @DatabaseField(columnName = LADGERCLOSINGBAL_FIELD, defaultValue = "0")
    private double ldclosebal;
    
    @DatabaseField(columnName = LADGEROPENINGBAL_FIELD, defaultValue = "0")
    private double ldopenbal;



    /**
     * Only the BaseUnit id is stored in this column; foreignAutoRefresh makes ORMLite read the
     * full BaseUnit row whenever a Ladger is loaded, which costs one extra query per row.
     */
    @DatabaseField(columnName = LADGERPRBASETYPE_FIELD,foreign = true,foreignAutoRefresh = true)
    private BaseUnit lbaseunitForeign;


    public double getLdopenbal() {
        return ldopenbal;
    }

    public void setLdopenbal(double ldopenbal) {
        this.ldopenbal = ldopenbal;
    }

    public int getLadgerprid() {
        return ladgerprid;
    }

    public void setLadgerprid(int ladgerprid) {
        this.ladgerprid = ladgerprid;
    }

    public String getLadgerprname() {
        return ladgerprname;
    }

    public void setLadgerprname(String ladgerprname) {
        this.ladgerprname = ladgerprname;
    }


    public Date getLadgerDate() {
        return ladgerDate;
    }

    public void setLadgerDate(Date ladgerDate) {
        this.ladgerDate = ladgerDate;
    }


    public String getLadgertype() {
        return ladgertype;
    }

    public void setLadgertype(String ladgertype) {
        this.ladgertype = ladgertype;
    }

    public String getDocno() {
        return docno;
    }

    public void setDocno(String docno) {
        this.docno = docno;
    }


    public String getDocautono() {
        return docautono;
    }

    public void setDocautono(String docautono) {
        this.docautono = docautono;
    }

    public double getQtyplus() {
        return qtyplus;
    }

    public void setQtyplus(double qtyplus) {
        this.qtyplus = qtyplus;
    }

    public double getQtyminus() {
        return qtyminus;
    }

    public void setQtyminus(double qtyminus) {
        this.qtyminus = qtyminus;
    }

    public double getLdclosebal() {
        return ldclosebal;
    }

    public void setLdclosebal(double ldclosebal) {
        this.ldclosebal = ldclosebal;
    }


    public BaseUnit getLbaseunitForeign() {
        return lbaseunitForeign;
    }

    public void setLbaseunitForeign(BaseUnit lbaseunitForeign) {
        this.lbaseunitForeign = lbaseunitForeign;
    }
}
