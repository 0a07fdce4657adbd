/*
 * Builds and migrates the app's local SQLite database through Android's SQLiteOpenHelper, reached
 * as one shared instance through get. On a new install, onCreate builds every table and index
 * directly at the latest layout, using table and column names from BriraVikDbScheme, and then sets
 * the upgrade flags in SettingsPreference. On an older install, onUpgrade walks a chain of version
 * steps. Each step drops and rebuilds the tables it changes and resets the matching last-update
 * time in the storage classes to 0L. onOpen turns on foreign key checks for writable connections,
 * and the cascade rule on the specificDiscount table depends on them.
 */
package ru.briravik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ru.briravik.db.BriraVikDbScheme.CategoryTable;
import ru.briravik.db.BriraVikDbScheme.CityTable;
import ru.briravik.db.BriraVikDbScheme.CodeTable;
import ru.briravik.db.BriraVikDbScheme.DiscountTable;
import ru.briravik.db.BriraVikDbScheme.EducationTable;
import ru.briravik.db.BriraVikDbScheme.HavingCarTable;
import ru.briravik.db.BriraVikDbScheme.HavingPropertyTable;
import ru.briravik.db.BriraVikDbScheme.IncreaseTable;
import ru.briravik.db.BriraVikDbScheme.ShopTable;
import ru.briravik.db.BriraVikDbScheme.SpecificDiscountTable;
import ru.briravik.db.BriraVikDbScheme.StatTable;
import ru.briravik.db.BriraVikDbScheme.TravelingTable;
import ru.briravik.db.BriraVikDbScheme.VisitingRestaurantTable;
import ru.briravik.db.storages.CategoryStorage;
import ru.briravik.db.storages.DiscountStorage;
import ru.briravik.db.storages.SettingsPreference;
import ru.briravik.db.storages.ShopStorage;

public class BriraVikBaseHelper extends SQLiteOpenHelper {
    private static final String TAG = BriraVikBaseHelper.class.getName();

    /**
     * File name of the database in the app's database directory. Changing it makes the helper open
     * a new, empty file and run onCreate there, not onUpgrade on the old file.
     */
    private static final String DATABASE_NAME = "briraVikBase.db";
    /**
     * Schema version written into the database file. SQLiteOpenHelper calls onUpgrade when the
     * stored value is lower than this, and onDowngrade, which throws by default, when it is
     * higher. Raising it needs a matching if block at the end of onUpgrade, or installs at the old
     * version keep their old layout.
     */
    public static final int VERSION = 8;

    /**
     * Single shared instance. It is created lazily in get and never reset here, so every caller in
     * the process shares one helper and its connections.
     */
    private static BriraVikBaseHelper sBaseHelper = null;
    /**
     * Context from the first get call. onCreate and onUpgrade pass it to SettingsPreference and
     * the storage classes when they write their stored values.
     */
    private Context mContext;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build two helpers.
     * Only the first call's context is used. Later calls return the same instance and ignore their
     * argument: if get(a) runs and then get(b), both return the helper built with a.
     */
    public static synchronized BriraVikBaseHelper get(Context context) {
        if (sBaseHelper == null) {
            sBaseHelper = new BriraVikBaseHelper(context);
        }
        return sBaseHelper;
    }

    /**
     * Private, so instances come only from get. The null factory gives the default cursors. No
     * file is opened here; opening waits until the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private BriraVikBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        mContext = context;
    }

    /**
     * Runs each time a connection is opened. For a new or outdated file it runs after onCreate or
     * onUpgrade has finished.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        if (!db.isReadOnly()) {
            // только если база не только для чтения, то можно включить foreign_keys
            db.execSQL("pragma foreign_keys = on");
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no stored version yet. It runs inside one
     * transaction, so if any statement throws, every table made here is rolled back, the version
     * stays unset, and onCreate runs again on the next open. Each table is built in its newest
     * form, which for the tables onUpgrade rebuilds matches the layout that chain leaves behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The _id autoincrement key gives each row a local number that only grows and is never
        // reused, apart from the id column. Columns written with no type, such as ln and lt here,
        // get no type conversion in SQLite and keep each value in the type it was inserted with.
        // The categories, educations, havingCars, havingProperties, travelings and
        // visitingRestaurants tables below follow the same _id-plus-id pattern.
        db.execSQL("create table " + CityTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        CityTable.Cols.ID + " integer, " +
                        CityTable.Cols.TITLE + " text" +
                        ", " + CityTable.Cols.LN +
                        ", " + CityTable.Cols.LT +
                        ")"
        );

        //таблица категорий
        db.execSQL("create table " + CategoryTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        CategoryTable.Cols.ID + " integer, " +
                        CategoryTable.Cols.TITLE +
                        ", " + CategoryTable.Cols.GROUP_ID + " text" +
                        ")"
        );

        //таблица образование
        db.execSQL("create table " + EducationTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        EducationTable.Cols.ID + " integer, " +
                        EducationTable.Cols.TITLE +
                        ")"
        );

        //таблица авто
        db.execSQL("create table " + HavingCarTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        HavingCarTable.Cols.ID + " integer, " +
                        HavingCarTable.Cols.TITLE +
                        ")"
        );

        //таблица имущество
        db.execSQL("create table " + HavingPropertyTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        HavingPropertyTable.Cols.ID + " integer, " +
                        HavingPropertyTable.Cols.TITLE +
                        ")"
        );

        //таблица поездки
        db.execSQL("create table " + TravelingTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        TravelingTable.Cols.ID + " integer, " +
                        TravelingTable.Cols.TITLE +
                        ")"
        );

        //таблица посещений ресторанов
        db.execSQL("create table " + VisitingRestaurantTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        VisitingRestaurantTable.Cols.ID + " integer, " +
                        VisitingRestaurantTable.Cols.TITLE +
                        ")"
        );

        //таблица магазинов
        db.execSQL("create table " + ShopTable.NAME + "(" +
                        ShopTable.Cols.ID + " integer primary key" +
                        ", " + ShopTable.Cols.TITLE +
                        ", " + ShopTable.Cols.ADDRESS +
                        ", " + ShopTable.Cols.LN +
                        ", " + ShopTable.Cols.LT +
                        ") "
        );


        //таблица скидок
        db.execSQL("create table " + DiscountTable.NAME + "(" +
                        DiscountTable.Cols.SHOP_IDS +
                        ", " + DiscountTable.Cols.ID + " integer primary key" +
                        ", " + DiscountTable.Cols.FLAGMAN + " integer" +
                        ", " + DiscountTable.Cols.TITLE +
                        ", " + DiscountTable.Cols.CLIENT_TITLE +
                        ", " + DiscountTable.Cols.ANONS +
                        ", " + DiscountTable.Cols.BANNER_URL +
                        ", " + DiscountTable.Cols.TAG +
                        ", " + DiscountTable.Cols.CATEGORY_ID + " integer" +
                        ", " + DiscountTable.Cols.DESCRIPTION +
                        ", " + DiscountTable.Cols.PRICE +
                        ", " + DiscountTable.Cols.MEASUREMENT +
                        ", " + DiscountTable.Cols.DISCOUNT_VALUE +
                        ", " + DiscountTable.Cols.DISCOUNT_BEGIN_TIME +
                        ", " + DiscountTable.Cols.DISCOUNT_END_TIME + " integer" +
                        ", " + DiscountTable.Cols.ACTIVE + " integer" +
                        ", " + DiscountTable.Cols.RELATED_DISCOUNT_IDS +
                        ", " + DiscountTable.Cols.INCREASE_IDS +
                        ", " + DiscountTable.Cols.NEW +
                        ", " + DiscountTable.Cols.LAST_HIT_IN_BIG_RADIUS +
                        ", " + DiscountTable.Cols.LAST_HIT_IN_SMALL_RADIUS +
                        ") "
        );

        // The discounts table above makes id an integer primary key, so that value is the row key
        // itself: each id appears at most once, and inserting an existing one fails unless the
        // insert names a conflict rule. Index names are global within an SQLite database, so idx
        // must differ from every other index name in the file.
        db.execSQL("create index idx on " + DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ");");
        // The index name is the column constant plus "x": with FLAGMAN being "flagman" this gives
        // flagmanx, so renaming a column constant also renames its index.
        db.execSQL("create index " + DiscountTable.Cols.FLAGMAN + "x on " + DiscountTable.NAME + "(" + DiscountTable.Cols.FLAGMAN + ");");
        // Gives discount_end_time its own index, discount_end_timex, so queries that filter or
        // sort on that column can use it.
        db.execSQL("create index " + DiscountTable.Cols.DISCOUNT_END_TIME + "x on " + DiscountTable.NAME +
                "(" + DiscountTable.Cols.DISCOUNT_END_TIME + ");");
        // activex indexes the integer active column in the same way.
        db.execSQL("create index " + DiscountTable.Cols.ACTIVE + "x on " + DiscountTable.NAME +
                "(" + DiscountTable.Cols.ACTIVE + ");");

        //таблица специально выделенных скидок
        db.execSQL("create table " + SpecificDiscountTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        SpecificDiscountTable.Cols.UUID + " text" +
                        ", " + SpecificDiscountTable.Cols.SHOP_ID + " integer" +
                        ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + " integer" +
                        ", unique (" + SpecificDiscountTable.Cols.SHOP_ID +
                        ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + ")" +
                        ", foreign key(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ") references " +
                        DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ") on delete cascade" +
                        ")"
        );
        // The specificDiscount table above allows each shop_id and discount_id pair at most once,
        // so a second insert of the same pair fails with a constraint error unless the insert
        // names a conflict rule. SQLite accepts discounts(id) as the foreign key's parent because
        // it is that table's primary key. Deleting a discount removes its rows here only on
        // connections where onOpen has turned foreign keys on. This index is uuidx.
        db.execSQL("create index " + SpecificDiscountTable.Cols.UUID + "x on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.UUID + ");");
        // shop_id has no foreign key in this layout, so removing a shop from shops leaves its rows
        // here in place; shop_idx only speeds lookups by shop.
        db.execSQL("create index shop_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.SHOP_ID + ");");
        // When a discount is deleted, SQLite searches this table by discount_id for the cascade,
        // and discount_idx lets it find those rows without a full scan.
        db.execSQL("create index discount_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ");");

        //таблица леств скидок
        db.execSQL("create table " + IncreaseTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        IncreaseTable.Cols.DISCOUNT_ID + " integer" +
                        ", " + IncreaseTable.Cols.ID + " integer" +
                        ", " + IncreaseTable.Cols.FROM_SUM +
                        ", " + IncreaseTable.Cols.TO_SUM +
                        ", " + IncreaseTable.Cols.DISCOUNT_VALUE + " real" +
                        ")"
        );

        //таблица статистики
        db.execSQL("create table " + StatTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        StatTable.Cols.UUID + " text" +
                        ", " + StatTable.Cols.DISCOUNT_ID +
                        ", " + StatTable.Cols.SHOP_ID +
                        ", " + StatTable.Cols.TIME +
                        ", " + StatTable.Cols.DISTANCE +
                        ", " + StatTable.Cols.TYPE +
                        ", " + StatTable.Cols.LOTS +
                        ", " + StatTable.Cols.CODE_ID +
                        ", " + StatTable.Cols.INCREASE_ID +
                        ", " + StatTable.Cols.CODE_IN_TIME +
                        ")"
        );

        //таблица полученных кодов
        db.execSQL("create table " + CodeTable.NAME + "(" +
                        "_id integer primary key autoincrement, " +
                        CodeTable.Cols.UUID + " text" +
                        ", " + CodeTable.Cols.TYPE +
                        ", " + CodeTable.Cols.CODE +
                        ")"
        );
        // The increases, stat and code tables above have no foreign keys, so deleting a discount
        // leaves their rows in place. A fresh database already has the newest layout, so each
        // upgrade flag in SettingsPreference is set to true here. onUpgrade itself never touches
        // these flags.
        SettingsPreference.setBdUpgradedFrom2To3(mContext, true);
        SettingsPreference.setBdUpgradedFrom3To4(mContext, true);
        SettingsPreference.setBdUpgradedFrom4To5(mContext, true);
        SettingsPreference.setBdUpgradedFrom5To6(mContext, true);
        SettingsPreference.setBdUpgradedFrom6To7(mContext, true);
        SettingsPreference.setBdUpgradedFrom7To8(mContext, true);
        SettingsPreference.setBdUpgradedFrom8To9(mContext, true);

    }

    /**
     * SQLiteOpenHelper calls this inside one transaction when the stored version is below VERSION,
     * and the new version is stored only if the method returns without an exception. Each if block
     * handles one version and then increments oldVersion, so the next block runs in the same call.
     * For example, a file at version 3 passes blocks 3, 4, 5, 6 and 7 in turn. Steps drop and
     * rebuild tables rather than copy rows, so rows in a rebuilt table are lost. Tables no block
     * touches, such as cities or stat, keep theirs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 files lack idx on discounts.id. This step only adds it and leaves the rows as
        // they are.
        if (oldVersion == 1) {
            db.execSQL("create index idx on " + DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ");");
            oldVersion++;
        }
        // Drops discounts together with its rows and indexes, then rebuilds it with an _id
        // autoincrement key and id as a plain integer column. Block 3 always runs right after and
        // replaces this layout.
        if (oldVersion == 2) {
            db.execSQL("drop table if exists " + DiscountTable.NAME);
            //обновление скидок
            //таблица скидок
            db.execSQL("create table " + DiscountTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            DiscountTable.Cols.SHOP_IDS +
                            ", " + DiscountTable.Cols.ID + " integer" +
                            ", " + DiscountTable.Cols.FLAGMAN + " integer" +
                            ", " + DiscountTable.Cols.TITLE +
                            ", " + DiscountTable.Cols.CLIENT_TITLE +
                            ", " + DiscountTable.Cols.ANONS +
                            ", " + DiscountTable.Cols.BANNER_URL +
                            ", " + DiscountTable.Cols.TAG +
                            ", " + DiscountTable.Cols.CATEGORY_ID +
                            ", " + DiscountTable.Cols.DESCRIPTION +
                            ", " + DiscountTable.Cols.PRICE +
                            ", " + DiscountTable.Cols.MEASUREMENT +
                            ", " + DiscountTable.Cols.DISCOUNT_VALUE +
                            ", " + DiscountTable.Cols.DISCOUNT_BEGIN_TIME +
                            ", " + DiscountTable.Cols.DISCOUNT_END_TIME + " integer" +
                            ", " + DiscountTable.Cols.ACTIVE + " integer" +
                            ", " + DiscountTable.Cols.RELATED_DISCOUNT_IDS +
                            ", " + DiscountTable.Cols.INCREASE_IDS +
                            ", " + DiscountTable.Cols.NEW +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_BIG_RADIUS +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_SMALL_RADIUS +
                            ")"
            );

            // Dropping the table removed its indexes, so flagmanx, discount_end_timex and activex
            // can be created again under the same names.
            db.execSQL("create index " + DiscountTable.Cols.FLAGMAN + "x on " + DiscountTable.NAME + "(" + DiscountTable.Cols.FLAGMAN + ");");
            db.execSQL("create index " + DiscountTable.Cols.DISCOUNT_END_TIME + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.DISCOUNT_END_TIME + ");");
            db.execSQL("create index " + DiscountTable.Cols.ACTIVE + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.ACTIVE + ");");

            // The rebuilt discounts table is empty, so the stored discount last-update time goes
            // back to 0L.
            DiscountStorage.setLastUpdate(mContext, 0L);

            // Moves on to version 3, so the next block runs in this same call.
            oldVersion++;
        }
        // Drops shops, discounts and specificDiscount together. Foreign keys are still off during
        // onUpgrade, so these drops cascade nothing and their order does not matter. Shops then
        // gets id as its integer primary key, and discounts changes from an _id key to id as the
        // primary key.
        if (oldVersion == 3) {
            db.execSQL("drop table if exists " + ShopTable.NAME);
            db.execSQL("drop table if exists " + DiscountTable.NAME);
            db.execSQL("drop table if exists " + SpecificDiscountTable.NAME);
            //обновление скидок и магазинов - переделка таблиц
            //таблица магазинов
            db.execSQL("create table " + ShopTable.NAME + "(" +
                            ShopTable.Cols.ID + " integer primary key" +
                            ", " + ShopTable.Cols.TITLE +
                            ", " + ShopTable.Cols.ADDRESS +
                            ", " + ShopTable.Cols.LN +
                            ", " + ShopTable.Cols.LT +
                            ") "
            );

            //таблица скидок
            db.execSQL("create table " + DiscountTable.NAME + "(" +
                            DiscountTable.Cols.SHOP_IDS +
                            ", " + DiscountTable.Cols.ID + " integer primary key" +
                            ", " + DiscountTable.Cols.FLAGMAN + " integer" +
                            ", " + DiscountTable.Cols.TITLE +
                            ", " + DiscountTable.Cols.CLIENT_TITLE +
                            ", " + DiscountTable.Cols.ANONS +
                            ", " + DiscountTable.Cols.BANNER_URL +
                            ", " + DiscountTable.Cols.TAG +
                            ", " + DiscountTable.Cols.CATEGORY_ID +
                            ", " + DiscountTable.Cols.DESCRIPTION +
                            ", " + DiscountTable.Cols.PRICE +
                            ", " + DiscountTable.Cols.MEASUREMENT +
                            ", " + DiscountTable.Cols.DISCOUNT_VALUE +
                            ", " + DiscountTable.Cols.DISCOUNT_BEGIN_TIME +
                            ", " + DiscountTable.Cols.DISCOUNT_END_TIME + " integer" +
                            ", " + DiscountTable.Cols.ACTIVE + " integer" +
                            ", " + DiscountTable.Cols.RELATED_DISCOUNT_IDS +
                            ", " + DiscountTable.Cols.INCREASE_IDS +
                            ", " + DiscountTable.Cols.NEW +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_BIG_RADIUS +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_SMALL_RADIUS +
                            ") "
            );

            // idx can be created because the drop of discounts just above removed any index on
            // that table.
            db.execSQL("create index idx on " + DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ");");
            db.execSQL("create index " + DiscountTable.Cols.FLAGMAN + "x on " + DiscountTable.NAME + "(" + DiscountTable.Cols.FLAGMAN + ");");
            db.execSQL("create index " + DiscountTable.Cols.DISCOUNT_END_TIME + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.DISCOUNT_END_TIME + ");");
            db.execSQL("create index " + DiscountTable.Cols.ACTIVE + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.ACTIVE + ");");

            //специально выделенные скидки
            db.execSQL("create table " + SpecificDiscountTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            SpecificDiscountTable.Cols.UUID + " text" +
                            ", " + SpecificDiscountTable.Cols.SHOP_ID + " integer" +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + " integer" +
                            ", foreign key(" + SpecificDiscountTable.Cols.SHOP_ID + ") references " +
                            ShopTable.NAME + "(" + ShopTable.Cols.ID + ") on delete cascade" +
                            ", foreign key(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ") references " +
                            DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ") on delete cascade" +
                            ")"
            );
            // In this layout specificDiscount has foreign keys to both shops and discounts, each
            // with cascade delete, and no unique pair. Blocks 5 and 6 change both of these.
            db.execSQL("create index " + SpecificDiscountTable.Cols.UUID + "x on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.UUID + ");");
            db.execSQL("create index shop_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.SHOP_ID + ");");
            db.execSQL("create index discount_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ");");

            // Shops and discounts both start empty after this block, so both stored last-update
            // times are reset.
            DiscountStorage.setLastUpdate(mContext, 0L);
            ShopStorage.setLastUpdate(mContext, 0L);
            oldVersion++;
        }


        // Rebuilds discounts with category_id declared integer. specificDiscount, whose rows point
        // at discounts, is dropped and rebuilt with it. Shops is not dropped, so its rows stay.
        if (oldVersion == 4) {
            db.execSQL("drop table if exists " + DiscountTable.NAME);
            db.execSQL("drop table if exists " + SpecificDiscountTable.NAME);
            //переделка скидок
            //таблица скидок
            db.execSQL("create table " + DiscountTable.NAME + "(" +
                            DiscountTable.Cols.SHOP_IDS +
                            ", " + DiscountTable.Cols.ID + " integer primary key" +
                            ", " + DiscountTable.Cols.FLAGMAN + " integer" +
                            ", " + DiscountTable.Cols.TITLE +
                            ", " + DiscountTable.Cols.CLIENT_TITLE +
                            ", " + DiscountTable.Cols.ANONS +
                            ", " + DiscountTable.Cols.BANNER_URL +
                            ", " + DiscountTable.Cols.TAG +
                            ", " + DiscountTable.Cols.CATEGORY_ID + " integer" +
                            ", " + DiscountTable.Cols.DESCRIPTION +
                            ", " + DiscountTable.Cols.PRICE +
                            ", " + DiscountTable.Cols.MEASUREMENT +
                            ", " + DiscountTable.Cols.DISCOUNT_VALUE +
                            ", " + DiscountTable.Cols.DISCOUNT_BEGIN_TIME +
                            ", " + DiscountTable.Cols.DISCOUNT_END_TIME + " integer" +
                            ", " + DiscountTable.Cols.ACTIVE + " integer" +
                            ", " + DiscountTable.Cols.RELATED_DISCOUNT_IDS +
                            ", " + DiscountTable.Cols.INCREASE_IDS +
                            ", " + DiscountTable.Cols.NEW +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_BIG_RADIUS +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_SMALL_RADIUS +
                            ") "
            );

            // The same index names are reused after the drop. Creating an index whose name already
            // exists would throw and roll back the whole upgrade.
            db.execSQL("create index idx on " + DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ");");
            db.execSQL("create index " + DiscountTable.Cols.FLAGMAN + "x on " + DiscountTable.NAME + "(" + DiscountTable.Cols.FLAGMAN + ");");
            db.execSQL("create index " + DiscountTable.Cols.DISCOUNT_END_TIME + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.DISCOUNT_END_TIME + ");");
            db.execSQL("create index " + DiscountTable.Cols.ACTIVE + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.ACTIVE + ");");

            //специально выделенные скидки
            db.execSQL("create table " + SpecificDiscountTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            SpecificDiscountTable.Cols.UUID + " text" +
                            ", " + SpecificDiscountTable.Cols.SHOP_ID + " integer" +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + " integer" +
                            ", foreign key(" + SpecificDiscountTable.Cols.SHOP_ID + ") references " +
                            ShopTable.NAME + "(" + ShopTable.Cols.ID + ") on delete cascade" +
                            ", foreign key(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ") references " +
                            DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ") on delete cascade" +
                            ")"
            );
            db.execSQL("create index " + SpecificDiscountTable.Cols.UUID + "x on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.UUID + ");");
            db.execSQL("create index shop_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.SHOP_ID + ");");
            db.execSQL("create index discount_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ");");

            // Only the discount last-update time is reset, since shops kept its rows in this step.
            DiscountStorage.setLastUpdate(mContext, 0L);
            oldVersion++;
        }

        // Adds unique(shop_id, discount_id) to specificDiscount and keeps both foreign keys. Only
        // this table is dropped, so discounts and shops keep their rows, yet the discount
        // last-update time is still reset below.
        if (oldVersion == 5) {
            db.execSQL("drop table if exists " + SpecificDiscountTable.NAME);
            //специально выделенные скидки
            db.execSQL("create table " + SpecificDiscountTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            SpecificDiscountTable.Cols.UUID + " text" +
                            ", " + SpecificDiscountTable.Cols.SHOP_ID + " integer" +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + " integer" +
                            ", unique (" + SpecificDiscountTable.Cols.SHOP_ID +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + ")" +
                            ", foreign key(" + SpecificDiscountTable.Cols.SHOP_ID + ") references " +
                            ShopTable.NAME + "(" + ShopTable.Cols.ID + ") on delete cascade" +
                            ", foreign key(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ") references " +
                            DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ") on delete cascade" +
                            ")"
            );
            // uuidx, shop_idx and discount_idx went away with the dropped table, so they are built
            // again here.
            db.execSQL("create index " + SpecificDiscountTable.Cols.UUID + "x on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.UUID + ");");
            db.execSQL("create index shop_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.SHOP_ID + ");");
            db.execSQL("create index discount_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ");");

            DiscountStorage.setLastUpdate(mContext, 0L);
            oldVersion++;
        }

        // Rebuilds specificDiscount once more, now without the foreign key to shops, which is the
        // layout onCreate uses. From here on, deleting a shop no longer removes its
        // specificDiscount rows.
        if (oldVersion == 6) {
            db.execSQL("drop table if exists " + SpecificDiscountTable.NAME);
            //специально выделенные скидки
            db.execSQL("create table " + SpecificDiscountTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            SpecificDiscountTable.Cols.UUID + " text" +
                            ", " + SpecificDiscountTable.Cols.SHOP_ID + " integer" +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + " integer" +
                            ", unique (" + SpecificDiscountTable.Cols.SHOP_ID +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + ")" +
                            ", foreign key(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ") references " +
                            DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ") on delete cascade" +
                            ")"
            );
            db.execSQL("create index " + SpecificDiscountTable.Cols.UUID + "x on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.UUID + ");");
            db.execSQL("create index shop_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.SHOP_ID + ");");
            db.execSQL("create index discount_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ");");

            DiscountStorage.setLastUpdate(mContext, 0L);
            oldVersion++;
        }

        // Last step in the chain. It rebuilds categories with a group_id text column, then
        // rebuilds discounts, specificDiscount and increases, and resets the category and discount
        // last-update times. It does not increment oldVersion because no block follows. A step for
        // version 8 would need oldVersion++ at the end of this block and a new block after it.
        if (oldVersion == 7) {
            //обновление категорий
            db.execSQL("drop table if exists " + CategoryTable.NAME);
            //таблица категорий
            db.execSQL("create table " + CategoryTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            CategoryTable.Cols.ID + " integer, " +
                            CategoryTable.Cols.TITLE +
                            ", " + CategoryTable.Cols.GROUP_ID + " text" +
                            ")"
            );
            //обновление скидок
            db.execSQL("drop table if exists " + DiscountTable.NAME);
            //таблица скидок
            db.execSQL("create table " + DiscountTable.NAME + "(" +
                            DiscountTable.Cols.SHOP_IDS +
                            ", " + DiscountTable.Cols.ID + " integer primary key" +
                            ", " + DiscountTable.Cols.FLAGMAN + " integer" +
                            ", " + DiscountTable.Cols.TITLE +
                            ", " + DiscountTable.Cols.CLIENT_TITLE +
                            ", " + DiscountTable.Cols.ANONS +
                            ", " + DiscountTable.Cols.BANNER_URL +
                            ", " + DiscountTable.Cols.TAG +
                            ", " + DiscountTable.Cols.CATEGORY_ID + " integer" +
                            ", " + DiscountTable.Cols.DESCRIPTION +
                            ", " + DiscountTable.Cols.PRICE +
                            ", " + DiscountTable.Cols.MEASUREMENT +
                            ", " + DiscountTable.Cols.DISCOUNT_VALUE +
                            ", " + DiscountTable.Cols.DISCOUNT_BEGIN_TIME +
                            ", " + DiscountTable.Cols.DISCOUNT_END_TIME + " integer" +
                            ", " + DiscountTable.Cols.ACTIVE + " integer" +
                            ", " + DiscountTable.Cols.RELATED_DISCOUNT_IDS +
                            ", " + DiscountTable.Cols.INCREASE_IDS +
                            ", " + DiscountTable.Cols.NEW +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_BIG_RADIUS +
                            ", " + DiscountTable.Cols.LAST_HIT_IN_SMALL_RADIUS +
                            ") "
            );

            // The earlier indexes were removed by the drop of discounts above, so all four are
            // created fresh.
            db.execSQL("create index idx on " + DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ");");
            db.execSQL("create index " + DiscountTable.Cols.FLAGMAN + "x on " + DiscountTable.NAME + "(" + DiscountTable.Cols.FLAGMAN + ");");
            db.execSQL("create index " + DiscountTable.Cols.DISCOUNT_END_TIME + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.DISCOUNT_END_TIME + ");");
            db.execSQL("create index " + DiscountTable.Cols.ACTIVE + "x on " + DiscountTable.NAME +
                    "(" + DiscountTable.Cols.ACTIVE + ");");

            // specificDiscount is dropped after discounts. Its rows referred to discount rows that
            // are now gone, and dropping it clears them along with the old table.
            db.execSQL("drop table if exists " + SpecificDiscountTable.NAME);
            //специально выделенные скидки
            db.execSQL("create table " + SpecificDiscountTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            SpecificDiscountTable.Cols.UUID + " text" +
                            ", " + SpecificDiscountTable.Cols.SHOP_ID + " integer" +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + " integer" +
                            ", unique (" + SpecificDiscountTable.Cols.SHOP_ID +
                            ", " + SpecificDiscountTable.Cols.DISCOUNT_ID + ")" +
                            ", foreign key(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ") references " +
                            DiscountTable.NAME + "(" + DiscountTable.Cols.ID + ") on delete cascade" +
                            ")"
            );
            db.execSQL("create index " + SpecificDiscountTable.Cols.UUID + "x on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.UUID + ");");
            db.execSQL("create index shop_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.SHOP_ID + ");");
            db.execSQL("create index discount_idx on " + SpecificDiscountTable.NAME + "(" + SpecificDiscountTable.Cols.DISCOUNT_ID + ");");

            // increases is rebuilt with discount_value declared real, so SQLite turns integer
            // values stored in that column into floating point.
            db.execSQL("drop table if exists " + IncreaseTable.NAME);
            //таблица леств скидок
            db.execSQL("create table " + IncreaseTable.NAME + "(" +
                            "_id integer primary key autoincrement, " +
                            IncreaseTable.Cols.DISCOUNT_ID + " integer" +
                            ", " + IncreaseTable.Cols.ID + " integer" +
                            ", " + IncreaseTable.Cols.FROM_SUM +
                            ", " + IncreaseTable.Cols.TO_SUM +
                            ", " + IncreaseTable.Cols.DISCOUNT_VALUE + " real" +
                            ")"
            );

            // Categories and discounts start empty after this step, so both stored last-update
            // times go back to 0L.
            CategoryStorage.setLastUpdate(mContext, 0L);
            DiscountStorage.setLastUpdate(mContext, 0L);
        }


    }


}
