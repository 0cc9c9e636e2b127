/*
 * Manages the app's SQLite database through ORMLite. It creates a table for each entity class in
 * classes, fills in default settings and lookup rows when the database is first created, and drops
 * and rebuilds every table on a version change. Callers get the one shared instance from
 * getHelper, then use the generic methods, which fetch a cached Dao per entity class through
 * getDaoEx and rethrow ORMLite's checked SQLException as Android's unchecked SQLException. The
 * find family builds LIKE queries by reflecting over a filter object's annotated fields, so each
 * non-empty, non-zero field narrows the result. Daos and table configs are cached per instance and
 * emptied by close.
 */
package com.jalbevel.fruitvegonline.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalbevel.fruitvegonline.ExtraParams;
import com.jalbevel.fruitvegonline.model.AppSetting;
import com.jalbevel.fruitvegonline.model.Area;
import com.jalbevel.fruitvegonline.model.BaseEntity;
import com.jalbevel.fruitvegonline.model.BaseUnit;
import com.jalbevel.fruitvegonline.model.Category;
import com.jalbevel.fruitvegonline.model.Customer;
import com.jalbevel.fruitvegonline.model.Ladger;
import com.jalbevel.fruitvegonline.model.OpenStock;
import com.jalbevel.fruitvegonline.model.Pincode;
import com.jalbevel.fruitvegonline.model.PrintSettings;
import com.jalbevel.fruitvegonline.model.Product;
import com.jalbevel.fruitvegonline.model.Purchase;
import com.jalbevel.fruitvegonline.model.PurchaseProduct;
import com.jalbevel.fruitvegonline.model.Sale;
import com.jalbevel.fruitvegonline.model.SaleProduct;
import com.jalbevel.fruitvegonline.model.Supervisor;
import com.jalbevel.fruitvegonline.model.Vendor;
import com.jalbevel.fruitvegonline.model.VendorLadger;
import com.jalbevel.fruitvegonline.model.WeightscaleSettings;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends ORMLite's open helper, so Android calls onCreate and onUpgrade with a ConnectionSource
 * that TableUtils and the Daos can use directly.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Static and shared by every instance: maps each entity's simple class name, such as
     * "Product", to its class so a caller can resolve an entity type from a string. It is filled
     * by the constructor and stays empty until the helper is first built.
     */
    public final static Map<String, Class<? extends BaseEntity>> classesMap = new HashMap<String, Class<? extends BaseEntity>>();
    private static final String DATABASE_NAME = "FruitVegPOSTablet.db";
    /**
     * Raising this number makes Android call onUpgrade, which drops every table and loses all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TAG = "DatabaseHelper";
    /**
     * The order here is the order in which tables are created and dropped, and only these classes
     * get tables in onCreate.
     */
    private final Class<? extends BaseEntity>[] classes = new Class[]{
            Product.class,
            Category.class,
            BaseUnit.class,
            Sale.class,
            SaleProduct.class,
            AppSetting.class,
            PrintSettings.class,
            WeightscaleSettings.class,
            Customer.class,
            Vendor.class,
            Purchase.class,
            PurchaseProduct.class,
            OpenStock.class,
            Ladger.class,
            Area.class,
            Pincode.class,
            Supervisor.class,
            VendorLadger.class
    };
    private static DatabaseHelper helper = null;
    /**
     * Per-instance cache of Daos keyed by entity class, filled lazily by getDaoEx and emptied by
     * close.
     */
    private final Map<Class<? extends BaseEntity>, Dao<? extends BaseEntity, Long>> daos;
    /**
     * Per-instance cache of table configs keyed by entity class, filled lazily by getTableConfig
     * and emptied by close.
     */
    private final Map<Class<? extends BaseEntity>, DatabaseTableConfig<? extends BaseEntity>> tableConfigs;
    private Context myContext;

    /**
     * Constructs a new DatabaseHelper with name of DATABASE_NAME and version of DATABASE_VERSION
     * and registers all entity classes by their simple name.
     *
     * @param context application context
     */
    private DatabaseHelper(Context context) {
        // Passing null as the cursor factory makes Android use its default one.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        daos = new HashMap<Class<? extends BaseEntity>, Dao<? extends BaseEntity, Long>>();
        tableConfigs = new HashMap<Class<? extends BaseEntity>, DatabaseTableConfig<? extends BaseEntity>>();
        myContext = context;
        // Each class in classes has a distinct simple name, so every entry gets its own key, and a
        // second run of this loop would only rewrite the same keys.
        for (int i = 0; i < classes.length; i++) {
            Log.i(TAG, "name-0;" + classes[i].getSimpleName());

            classesMap.put(classes[i].getSimpleName(), classes[i]);
        }
    }

    /**
     * Builds or retrieves singleton instance of DatabaseHelper
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        // The instance is built once. Later calls ignore their context argument and return the
        // first instance, which keeps the context passed first.
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }

        return helper;
    }

    /**
     * This is called when the database is created for the first time (after {@link #getWritableDatabase()} or {@link #getReadableDatabase()}
     * is called). Creates all tables and inserts the default data.
     */
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Tables must exist before the seed rows are inserted, so these two calls must run in this
        // order.
        createTables(database, connectionSource);
        dumpDefaultData();
    }

    /**
     * This is called on database upgrade or downgrade. The tables are dropped and recreated,
     * and the default data is inserted again.
     */
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion and newVersion are, so all user data is wiped
        // and replaced by the default seed rows.
        deleteTables(database, connectionSource);
        createTables(database, connectionSource);
        dumpDefaultData();
    }


    @Override
    public void close() {
        // The caches are cleared after the connection closes, so a later call rebuilds its Dao or
        // config rather than returning an entry made before the close.
        super.close();
        daos.clear();
        tableConfigs.clear();
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseEntity> Dao<T, Long> getDaoEx(final Class<T> clazz) {
        // A cached Dao is returned without touching ORMLite. Otherwise the inherited getDao builds
        // one, which is stored for later calls.
        if (daos.containsKey(clazz)) {
            return (Dao<T, Long>) daos.get(clazz);
        }
        Dao<T, Long> tagDao = null;
        try {
            tagDao = getDao(clazz);
            daos.put(clazz, tagDao);
        } catch (final SQLException e) {
            // ORMLite's checked exception is rethrown as Android's unchecked SQLException carrying
            // only the message, so callers need no throws clause. Most methods below follow this
            // pattern.
            throw new android.database.SQLException(e.getMessage());
        }
        return tagDao;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseEntity> DatabaseTableConfig<T> getTableConfig(final Class<T> clazz) {
        if (tableConfigs.containsKey(clazz)) {
            return (DatabaseTableConfig<T>) tableConfigs.get(clazz);
        }
        DatabaseTableConfig<T> config = null;

        try {
            // fromClass reads the class's ORMLite annotations to build the config, and the result
            // is cached like the Daos.
            config = DatabaseTableConfig.fromClass(getConnectionSource(), clazz);
            tableConfigs.put(clazz, config);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
        return config;
    }

    /**
     * Table name, as defined at {@link DatabaseTable}
     *
     * @param clazz Entity class
     * @param <T>   Entity subclass
     * @return table name
     */
    public <T extends BaseEntity> String getTableName(final Class<T> clazz) {
        return getTableConfig(clazz).getTableName();
    }

    /**
     * Column names, as defined at {@link DatabaseField}
     *
     * @param clazz       Entity class
     * @param foreignOnly Return only the names of foreign columns
     * @param <T>         Entity subclass
     * @return column names array
     */
    public <T extends BaseEntity> String[] getColumnNames(final Class<T> clazz, boolean foreignOnly) {
        final List<String> result = new ArrayList<>();
        try {
            // Field types come from the cached config, resolved for SQLite. With foreignOnly false
            // every column is returned in the order the config lists them. If nothing matches, the
            // result is an empty array.
            for (final FieldType type : getTableConfig(clazz).getFieldTypes(new SqliteAndroidDatabaseType())) {
                if (foreignOnly && !type.isForeign()) continue;
                result.add(type.getColumnName());
            }
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
        return result.toArray(new String[0]);
    }


    /*
     * Common queries
     */

    /**
     * Retrieves an item from the database by its ID.
     *
     * @param id    item id
     * @param clazz Entity class
     * @param <T>   Entity subclass
     * @return An instance of {@link BaseEntity} with the provided ID value
     */
    public <T extends BaseEntity> T queryById(long id, Class<T> clazz) {
        try {
            // ORMLite returns null when no row has this id.
            return getDaoEx(clazz).queryForId(id);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Insert an item and return its ID in case of success, otherwise return -1.
     *
     * @param item  An instance of {@link BaseEntity} to insert
     * @param clazz Entity class
     * @param <T>   Entity subclass
     * @return ID
     */
    public <T extends BaseEntity> long create(BaseEntity item, Class<T> clazz) {

        try {

            // Dao.create returns the number of rows inserted. If exactly one row was inserted, the
            // id read from the item afterwards is returned, otherwise -1. The cast throws
            // ClassCastException if item is not a clazz.
            if (getDaoEx(clazz).create(clazz.cast(item)) == 1) {
                return item.getId();
            } else {
                return -1;
            }
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Updates an item in the database.
     *
     * @param item  An instance of {@link BaseEntity} with the provided ID value
     * @param clazz Entity class
     * @param <T>   Entity subclass
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws SQLException
     */
    public <T extends BaseEntity> void update(final BaseEntity item, Class<T> clazz)
            throws IllegalArgumentException, IllegalAccessException, SQLException {

        // Unlike the other write methods, this one passes ORMLite's checked SQLException straight
        // to the caller.
        getDaoEx(clazz).update(clazz.cast(item));


    }

    /**
     * Deletes an item from database
     *
     * @param id    ID
     * @param clazz Entity class
     * @param <T>   Entity subclass
     */
    public <T extends BaseEntity> void deleteById(long id, Class<T> clazz) {
        try {
            // The count of deleted rows is discarded, so an id with no row ends quietly.
            getDaoEx(clazz).deleteById(id);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Deletes multiple items from database
     *
     * @param ids   ID's array
     * @param clazz Entity class
     * @param <T>   Entity subclass
     */
    public <T extends BaseEntity> void deleteIds(Collection<Long> ids, Class<T> clazz) {
        try {
            // All ids in the collection are removed in a single Dao call.
            getDaoEx(clazz).deleteIds(ids);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Searches for a list of items.
     * Each non-empty, non-zero filter field is matched with LIKE and the results are limited to the specified bounds.
     *
     * @param filter     An instance of {@link BaseEntity } with non-null conditions fields
     * @param clazz      Entity class
     * @param limitStart Query offset
     * @param limitEnd   Limit items count
     * @param <T>        Entity subclass
     * @return A list of {@link BaseEntity} items
     */
    public <T extends BaseEntity> List<? extends BaseEntity> find(final BaseEntity filter,
                                                                  final Class<T> clazz, final long limitStart, final long limitEnd) {
        try {
            // offset skips limitStart rows and limit caps the result at limitEnd rows, so limitEnd
            // is a count, not an end index. For example, 20 and 10 return matches 21 to 30.
            QueryBuilder<T, Long> aw = getDaoEx(clazz).queryBuilder().offset(limitStart).limit(limitEnd);
            Where<T, Long> w = aw.where();
            // flag records whether a condition has been added yet, so each later condition is
            // joined with and(), and the fallback below knows whether to run.
            boolean flag = false;
            try {
                Class<?> clzFrom = filter.getClass();
                // getDeclaredFields returns only the fields declared on the filter's own class, so
                // fields it inherits never become conditions.
                Field[] fields = clzFrom.getDeclaredFields();
                for (Field f : fields) {
                    DatabaseField annotation = f.getAnnotation(DatabaseField.class);
                    if (annotation == null)
                        continue;
                    String fieldName = f.getName();
                    f.setAccessible(true);
                    Object val = f.get(filter);
                    if (val == null || val == null || val.equals(""))
                        continue;
                    // Zero values count as unset: an int 0 prints as "0" and a double 0.0 as
                    // "0.0", so both are skipped. Booleans print as true or false and are never
                    // skipped by this test.
                    if (val.toString().equalsIgnoreCase("0") || val.toString().equalsIgnoreCase("0.0"))
                        continue;

                    // The matching field is found on clazz by a case-insensitive name match, and
                    // the columnName from its annotation goes into the SQL, so the filter object
                    // may be of a different class than clazz.
                    Field[] fields1 = clazz.getDeclaredFields();
                    for (Field f1 : fields1) {
                        String fieldName1 = f1.getName();
                        if (fieldName1.equalsIgnoreCase(fieldName)) {

                            Annotation annotation1 = f1.getAnnotation(DatabaseField.class);
                            if (annotation1 instanceof DatabaseField) {
                                DatabaseField ra = (DatabaseField) annotation1;

                                if (flag) {
                                    w = w.and();
                                }
                                // With no wildcard in val, SQLite's LIKE acts as an equality test
                                // that ignores ASCII case. For example, a filter with name "apple"
                                // and qty 0 gives one condition, the name column LIKE 'apple'.
                                w.like(ra.columnName(), val);
                                flag = true;

                            }
                        }
                    }


                }
            } catch (Exception e) {
                // A reflection error is printed and the query still runs with the conditions added
                // before it.
                e.printStackTrace();
            }

            // No condition was added: match every row
            if (!flag) {
                w = w.gt("id", "-1");
            }
            final PreparedQuery<T> pq = w.prepare();
            Log.d(TAG, "query find:" + pq.getStatement());

            // The query runs through the cached Dao, so rows come back as clazz instances.
            return getDaoEx(clazz).query(pq);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Same as {@link #find}, with the results ordered by the "seqid" column ascending.
     */
    public <T extends BaseEntity> List<? extends BaseEntity> findsequence(final BaseEntity filter,
                                                                          final Class<T> clazz, final long limitStart, final long limitEnd) {
        try {
            // Paging works as in find, and the rows are sorted by the seqid column ascending, so
            // clazz's table is expected to have that column.
            QueryBuilder<T, Long> aw = getDaoEx(clazz).queryBuilder().offset(limitStart).limit(limitEnd).orderBy("seqid", true);
            Where<T, Long> w = aw.where();
            boolean flag = false;
            try {
                Class<?> clzFrom = filter.getClass();
                Field[] fields = clzFrom.getDeclaredFields();
                // The filter logic matches find: null, empty and zero values are skipped, and the
                // others are matched by LIKE on clazz's column of the same name.
                for (Field f : fields) {
                    Annotation annotation = f.getAnnotation(DatabaseField.class);
                    if (annotation instanceof DatabaseField) {

                        String fieldName = f.getName();

                        f.setAccessible(true);
                        Object val = f.get(filter);

                        if (val == null || val == null || val.equals(""))
                            continue;
                        if (val.toString().equalsIgnoreCase("0") || val.toString().equalsIgnoreCase("0.0"))
                            continue;

                        Field[] fields1 = clazz.getDeclaredFields();
                        for (Field f1 : fields1) {
                            String fieldName1 = f1.getName();
                            if (fieldName1.equalsIgnoreCase(fieldName)) {

                                Annotation annotation1 = f1.getAnnotation(DatabaseField.class);
                                if (annotation1 instanceof DatabaseField) {
                                    DatabaseField ra = (DatabaseField) annotation1;

                                    if (flag) {
                                        w = w.and();
                                    }
                                    w.like(ra.columnName(), val);
                                    flag = true;

                                }

                            }
                        }


                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No condition was added: match every row
            if (!flag) {
                // The fallback keeps a condition that every row with an id above -1 satisfies, so
                // an empty filter returns the whole page in seqid order.
                w = w.gt("id", "-1");
            }
            final PreparedQuery<T> pq = w.prepare();
            Log.d(TAG, "query find:" + pq.getStatement());

            return getDaoEx(clazz).query(pq);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Returns all table rows.
     *
     * @param clazz Entity class
     * @param <T>   Entity subclass
     * @return all rows
     */
    public <T extends BaseEntity> List<? extends BaseEntity> getAll(final Class<T> clazz) {
        try {
            return getDaoEx(clazz).queryForAll();
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Returns table rows count.
     *
     * @param clazz Entity class
     * @param <T>   Entity subclass
     * @return row count
     */
    public <T extends BaseEntity> long getRecordCount(final Class<T> clazz) {
        try {
            return getDaoEx(clazz).countOf();
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Tables are created in classes order through ORMLite's connectionSource.
     * TableUtils.createTable issues a plain CREATE TABLE, so it fails if the table already exists.
     */
    private void createTables(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (Class<? extends BaseEntity> c : classes) {
            createTable(c, connectionSource);
        }
    }

    /**
     * Tables are dropped in the same order as classes, which lets onUpgrade recreate them from
     * scratch.
     */
    private void deleteTables(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (Class<? extends BaseEntity> c : classes) {
            dropTable(c, connectionSource);
        }
    }

    private void createTable(Class<? extends BaseEntity> clazz, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, clazz);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    private void dropTable(Class<? extends BaseEntity> clazz, ConnectionSource connectionSource) {
        try {
            // With ignoreErrors true, dropping a table that does not exist does not throw.
            TableUtils.dropTable(connectionSource, clazz, true);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Dropping and then creating leaves the table empty with the schema currently declared on the
     * class. The drop ignores a table that does not exist.
     */
    public void resetTables(Class<? extends BaseEntity> clazz) throws SQLException {
        dropTable(clazz, connectionSource);
        createTable(clazz, connectionSource);
    }

    public void clearTables(Class<? extends BaseEntity> clazz) throws java.sql.SQLException {
        // Deletes every row but keeps the table and its schema. Unlike resetTables, this passes
        // ORMLite's checked SQLException to the caller.
        TableUtils.clearTable(connectionSource, clazz);
    }

    /**
     * Same as {@link #find}, except that Date fields are matched between the start and end dates of the given params.
     */
    public <T extends BaseEntity> List<? extends BaseEntity> salebydate(final BaseEntity filter,
                                                                        final Class<T> clazz, final long limitStart, final long limitEnd, final ExtraParams obj) {
        try {
            // Paging works as in find: skip limitStart rows, then return at most limitEnd.
            QueryBuilder<T, Long> aw = getDaoEx(clazz).queryBuilder().offset(limitStart).limit(limitEnd);
            Where<T, Long> w = aw.where();
            boolean flag = false;
            try {
                Class<?> clzFrom = filter.getClass();
                Field[] fields = clzFrom.getDeclaredFields();
                for (Field f : fields) {
                    Annotation annotation = f.getAnnotation(DatabaseField.class);
                    if (annotation instanceof DatabaseField) {

                        String fieldName = f.getName();

                        f.setAccessible(true);
                        Object val = f.get(filter);

                        if (val == null || val == null || val.equals(""))
                            continue;
                        if (val.toString().equalsIgnoreCase("0") || val.toString().equalsIgnoreCase("0.0"))
                            continue;

                        Field[] fields1 = clazz.getDeclaredFields();
                        for (Field f1 : fields1) {
                            String fieldName1 = f1.getName();
                            if (fieldName1.equalsIgnoreCase(fieldName)) {

                                Annotation annotation1 = f1.getAnnotation(DatabaseField.class);
                                if (annotation1 instanceof DatabaseField) {
                                    DatabaseField ra = (DatabaseField) annotation1;

                                    if (flag) {
                                        w = w.and();
                                    }
                                    // For a Date field, the filter's own date only switches the
                                    // condition on, and the range comes from obj. For example, any
                                    // non-null sale date with stdt on the 1st and eddt on the 30th
                                    // matches rows dated from the 1st through the 30th, since SQL
                                    // BETWEEN includes both ends. obj must be non-null whenever
                                    // the filter has a date set.
                                    if (f1.getType() == Date.class) {
                                        Date lowerdt = obj.getStdt();
                                        Date highdt = obj.getEddt();
                                        System.out.println("low=" + lowerdt + " & high=" + highdt);

                                        w.between(ra.columnName(), lowerdt, highdt);
                                    } else {
                                        // Non-date fields keep find's LIKE matching, so a filter
                                        // can combine a date range with, say, a customer name.
                                        w.like(ra.columnName(), val);
                                    }
                                    flag = true;

                                }

                            }
                        }


                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No condition was added: match every row
            if (!flag) {
                // With no usable filter field, the date range is not applied either, and every row
                // in the page is returned.
                w = w.gt("id", "-1");
            }
            final PreparedQuery<T> pq = w.prepare();
            Log.d(TAG, "query status salebydate:" + pq.getStatement());

            return getDaoEx(clazz).query(pq);
        } catch (final SQLException e) {
            throw new android.database.SQLException(e.getMessage());
        }
    }

    /**
     * Called only from onCreate and onUpgrade, after the tables exist. It inserts one print
     * setting, one weight scale setting, one vendor, one supervisor, seven base units and one app
     * setting row.
     */
    private void dumpDefaultData() {

        try {
            Log.i(TAG, "Dumping started....");


            // The printer and weight scale rows give the settings screens a first row to load and
            // edit.
            PrintSettings obj = new PrintSettings();
            obj.setPrinterIpAdress("192.168.1.111");
            obj.setPrintMethod("ESC/POS - Epson");
            getDaoEx(PrintSettings.class).create(obj);

            WeightscaleSettings wsobj = new WeightscaleSettings();
            wsobj.setWeightip("192.168.1.117");
            wsobj.setWeightport("20109");
            wsobj.setReadingcount(5);
            wsobj.setReadingdigit(6);
            wsobj.setReadingformat(0);
            getDaoEx(WeightscaleSettings.class).create(wsobj);

            Vendor v = new Vendor();
            v.setVendNamenew("TestVendor");
            v.setVendMobilenew("1234567890");
            v.setVendaddressnew("India");
            getDaoEx(Vendor.class).create(v);

            Supervisor s = new Supervisor();
            s.setSupervisorNamenew("TestSupervisor");
            s.setSupervisorMobilenew("1234567890");
            s.setSupervisoraddressnew("India");
            getDaoEx(Supervisor.class).create(s);


            // The seven base units are inserted one at a time, in this order, each through the
            // cached BaseUnit Dao.
            BaseUnit bu = new BaseUnit();
            bu.setBaseUnitName("Qty");
            getDaoEx(BaseUnit.class).create(bu);
            BaseUnit bu1 = new BaseUnit();
            bu1.setBaseUnitName("gm");
            getDaoEx(BaseUnit.class).create(bu1);
            BaseUnit bu2 = new BaseUnit();
            bu2.setBaseUnitName("Kg");
            getDaoEx(BaseUnit.class).create(bu2);
            BaseUnit bu3 = new BaseUnit();
            bu3.setBaseUnitName("Ltr");
            getDaoEx(BaseUnit.class).create(bu3);
            BaseUnit bu4 = new BaseUnit();
            bu4.setBaseUnitName("Small");
            getDaoEx(BaseUnit.class).create(bu4);
            BaseUnit bu5 = new BaseUnit();
            bu5.setBaseUnitName("Med");
            getDaoEx(BaseUnit.class).create(bu5);
            BaseUnit bu6 = new BaseUnit();
            bu6.setBaseUnitName("Large");
            getDaoEx(BaseUnit.class).create(bu6);


            // Placeholder store details fill the single app setting row until the user edits it.
            AppSetting t = new AppSetting();
            t.setStoreName("Example Store");
            t.setCurrency("Rs.");
            t.setContactName("Store Owner");
            t.setPhone("0000000000");
            t.setStreet1("Example Complex");
            t.setStreet2("Main Road");
            t.setSuburb("Central");
            t.setPostcode("000000");
            t.setCity("Example City");
            t.setState("Example State");
            t.setCountry("India");
            getDaoEx(AppSetting.class).create(t);


        } catch (final SQLException e) {
            // A failed insert is only logged. Rows created before it stay, and onCreate or
            // onUpgrade still completes without an exception.
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

}
