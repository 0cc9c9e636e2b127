/*
 * Describes a sellable item as an ORMLite row: identifiers, names, an image reference, prices, tax
 * rate and bag weight, plus foreign links to a BaseUnit and a Category. Category's foreign
 * collection reads from the Category link, and OpenStock points here through a foreign column of
 * its own. The price and weight fields use boxed Double, so a value that was read back or never
 * set can be null.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Product extends BaseEntity implements Serializable {

    /**
     * Column-name constants for the annotations below. Here BASE_UNIT_FIELD is baseUnitType,
     * unlike BaseUnit.BASE_UNIT_FIELD, so code must qualify the constant with its class name.
     */
    public static final String PRD_ID_FIELD = "prdid";
    public static final String PRD_SEQUENCE_FIELD = "seqid";
    public static final String PRICE_EDIT_FIELD = "prdPriceEdit";
    public static final String WEIGHT_AUTO_FIELD = "weightAuto";
    public static final String PRD_TAXRATE_FIELD = "prdTaxrate";
    public static final String PRD_SHORT_NAME_FIELD = "prdShortName";
    public static final String PRD_PURCHASE_PRICE_FIELD = "prdPurchasePrice";
    public static final String BAGWEIGHT_FIELD = "bagWeight";
    public static final String PRD_RETAIL_PRICE_FIELD = "prdRetailPrice";
    public static final String PRD_LONG_NAME_FIELD = "prdLongName";
    public static final String PRD_IMAGE_FIELD = "prdImage";
    public static final String BASE_FIELD = "base";
    public static final String BASE_UNIT_FIELD = "baseUnitType";
    public static final String CATEGORY_FIELD = "categoryType";

    private static final long serialVersionUID = 8094267261255720889L;

    /**
     * Unlike the other columns, idprd and prdseq have no default value; as primitives they still
     * hold zero until they are set.
     */
    @DatabaseField(columnName = PRD_ID_FIELD)
    private int idprd;

    @DatabaseField(columnName = PRD_SEQUENCE_FIELD)
    private int prdseq;

    /**
     * weightAuto and prdPriceEdit are free-form strings that default to empty; nothing here limits
     * the values they take.
     */
    @DatabaseField(columnName = WEIGHT_AUTO_FIELD, defaultValue = "")
    private String weightAuto;



    @DatabaseField(columnName = PRICE_EDIT_FIELD, defaultValue = "")
    private String prdPriceEdit;

    /**
     * This is a boxed Double, so a caller that unboxes the getter's result into a double throws
     * NullPointerException when the value is null, and the column default does not prevent that
     * for objects built in Java.
     */
    @DatabaseField(columnName = PRD_TAXRATE_FIELD, defaultValue = "0")
    private Double prdTaxRate;

    @DatabaseField(columnName = PRD_SHORT_NAME_FIELD, defaultValue = "")
    private String prdShortName;

    @DatabaseField(columnName = PRD_LONG_NAME_FIELD, defaultValue = "")
    private String prdLongName;

    @DatabaseField(columnName = PRD_IMAGE_FIELD, defaultValue = "")
    private String prdImage;

    @DatabaseField(columnName = PRD_PURCHASE_PRICE_FIELD, defaultValue = "0")
    private Double prdPurchasePrice;

    @DatabaseField(columnName = BAGWEIGHT_FIELD, defaultValue = "0")
    private Double bagWeight;

    @DatabaseField(columnName = PRD_RETAIL_PRICE_FIELD, defaultValue = "0")
    private Double prdRetailPrice;

    /**
     * base is a plain string column, separate from the baseUnitType foreign link below, and this
     * class does not keep the two in step.
     */
    @DatabaseField(columnName = BASE_FIELD, defaultValue = "")
    private String base;

    /**
     * Stores the BaseUnit id; auto-refresh loads the full BaseUnit whenever a Product is read.
     */
    @DatabaseField(columnName = BASE_UNIT_FIELD, foreign = true, foreignAutoRefresh = true)
    private BaseUnit baseUnitType;

    /**
     * Category's foreign collection matches on this column, so setting a different Category moves
     * the product into that category's collection once the row is updated in the database.
     */
    @DatabaseField(columnName = CATEGORY_FIELD, foreign = true, foreignAutoRefresh = true)
    private Category categoryType;



    public int getIdprd() {
        return idprd;
    }

    public void setIdprd(int idprd) {
        this.idprd = idprd;
    }

    public int getPrdseq() {
        return prdseq;
    }

    public void setPrdseq(int prdseq) {
        this.prdseq = prdseq;
    }

    public String getWeightAuto() {
        return weightAuto;
    }

    public void setWeightAuto(String weightAuto) {
        this.weightAuto = weightAuto;
    }

    public String getPrdPriceEdit() {
        return prdPriceEdit;
    }

    public void setPrdPriceEdit(String prdPriceEdit) {
        this.prdPriceEdit = prdPriceEdit;
    }

    public Double getPrdTaxRate() {
        return prdTaxRate;
    }

    public void setPrdTaxRate(Double prdTaxRate) {
        this.prdTaxRate = prdTaxRate;
    }

    public String getPrdShortName() {
        return prdShortName;
    }

    public void setPrdShortName(String prdShortName) {
        this.prdShortName = prdShortName;
    }

    public String getPrdLongName() {
        return prdLongName;
    }

    public void setPrdLongName(String prdLongName) {
        this.prdLongName = prdLongName;
    }

    public String getPrdImage() {
        return prdImage;
    }

    public void setPrdImage(String prdImage) {
        this.prdImage = prdImage;
    }

    public Double getPrdPurchasePrice() {
        return prdPurchasePrice;
    }

    public void setPrdPurchasePrice(Double prdPurchasePrice) {
        this.prdPurchasePrice = prdPurchasePrice;
    }

    public Double getBagWeight() {
        return bagWeight;
    }

    public void setBagWeight(Double bagWeight) {
        this.bagWeight = bagWeight;
    }

    public Double getPrdRetailPrice() {
        return prdRetailPrice;
    }

    public void setPrdRetailPrice(Double prdRetailPrice) {
        this.prdRetailPrice = prdRetailPrice;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public BaseUnit getBaseUnitType() {
        return baseUnitType;
    }

    public void setBaseUnitType(BaseUnit baseUnitType) {
        this.baseUnitType = baseUnitType;
    }

    public Category getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(Category categoryType) {
        this.categoryType = categoryType;
    }




}
