/*
 * Keeps product categories in an ORMLite table, one name per row, together with a lazy collection
 * of the Product rows whose categoryType column refers to this category.
 */
package com.jalbevel.fruitvegonline.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Category extends BaseEntity implements Serializable {

    public static final String CATEGORY_NAME_FIELD = "category_name";


    private static final long serialVersionUID = -466576459096510102L;

    @DatabaseField(columnName = CATEGORY_NAME_FIELD, defaultValue = "")
    private String categoryName;


    /**
     * Because it is not eager, ORMLite queries the Product rows only when the collection is
     * iterated; a Category built with new has this field null until it is set.
     */
    @ForeignCollectionField(eager = false)
    private ForeignCollection<Product> selectProductsCategory;


    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public ForeignCollection<Product> getSelectProductsCategory() {
        return selectProductsCategory;
    }

    public void setSelectProductsCategory(ForeignCollection<Product> selectProductsCategory) {
        this.selectProductsCategory = selectProductsCategory;
    }
}
