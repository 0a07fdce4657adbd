/*
 * Holds the table and column names of the local database as string constants, one nested class per
 * table with a Cols class inside. BriraVikBaseHelper builds every create table, create index and
 * drop statement from these values. A name changed here changes the SQL for new databases, but an
 * existing file keeps the old name until some version step rebuilds that table.
 */
package ru.briravik.db;

public class BriraVikDbScheme {

    /**
     * The helper also gives this table an _id autoincrement key that has no constant here.
     */
    public static final class CityTable {
        public static final String NAME = "cities";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title"; // название города
            public static final String LN = "ln"; //долгота
            public static final String LT = "lt"; //широта
        }
    }

    /**
     * The helper declares GROUP_ID as text, and it exists only in layouts built by onCreate or by
     * the version 7 upgrade step.
     */
    public static final class CategoryTable {
        public static final String NAME = "categories";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title"; // название
            public static final String GROUP_ID = "group_id";
         }
    }

    public static final class EducationTable {
        public static final String NAME = "educations";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title"; // название
        }
    }
    public static final class HavingCarTable {
        public static final String NAME = "havingCars";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title"; // название
        }
    }

    public static final class HavingPropertyTable {
        public static final String NAME = "havingProperties";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title"; // название
        }
    }

    public static final class TravelingTable {
        public static final String NAME = "travelings";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title"; // название
        }
    }

    public static final class VisitingRestaurantTable {
        public static final String NAME = "visitingRestaurants";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title"; // название
        }
    }


    public static final class ShopTable {
        public static final String NAME = "shops";
        public static final class Cols {
            public static final String ID = "id";
            public static final String TITLE = "title";
            public static final String ADDRESS = "address";
            public static final String LN = "ln";
            public static final String LT = "lt";
        }
    }

    /**
     * The helper makes index names from FLAGMAN, DISCOUNT_END_TIME and ACTIVE plus "x", so
     * renaming any of these constants also renames an index.
     */
    public static final class DiscountTable {
        public static final String NAME = "discounts";
        public static final class Cols {
            /**
             * The helper declares this column integer primary key, so its value is the row key and
             * each id appears once in the table.
             */
            public static final String ID       = "id"; // integer
            public static final String FLAGMAN  = "flagman";
            public static final String SHOP_IDS = "shop_ids";
            public static final String TITLE    = "title";
            public static final String CLIENT_TITLE = "client_title"; // заголовок для клиента
            public static final String ANONS    = "anons";
            public static final String BANNER_URL   = "banner_url";
            public static final String TAG      = "tag";
            public static final String CATEGORY_ID = "category_id"; // integer
            public static final String DESCRIPTION  = "description";
            public static final String PRICE = "price";
            public static final String MEASUREMENT = "measurement";
            public static final String DISCOUNT_VALUE = "discount_value";
            /**
             * The column name is discount_begin, without the _time suffix that DISCOUNT_END_TIME
             * has, so SQL should use the constant rather than a name built from it.
             */
            public static final String DISCOUNT_BEGIN_TIME = "discount_begin";
            public static final String DISCOUNT_END_TIME = "discount_end_time";
            public static final String ACTIVE   = "active";
            public static final String RELATED_DISCOUNT_IDS = "related_discount_ids"; // связанные скидки
            public static final String INCREASE_IDS = "increase_ids"; // ид леств скидок
            public static final String LAST_HIT_IN_SMALL_RADIUS = "last_hit_in_small_radius";
            public static final String LAST_HIT_IN_BIG_RADIUS = "last_hit_in_big_radius";
            public static final String NEW       = "new";
        }
    }

    /**
     * In the helper, each shop_id and discount_id pair is unique here, and discount_id is a
     * foreign key to discounts.id with cascade delete.
     */
    public static final class SpecificDiscountTable {
        public static final String NAME = "specificDiscount";
        public static final class Cols {
            /**
             * UUID plus "x" gives the index name uuidx.
             */
            public static final String UUID = "uuid";
            public static final String SHOP_ID = "shop_id";
            public static final String DISCOUNT_ID = "discount_id";
        }
    }

    public static final class IncreaseTable {
        public static final String NAME = "increases";
        public static final class Cols {
            /**
             * The helper declares DISCOUNT_ID and ID integer and DISCOUNT_VALUE real, and leaves
             * FROM_SUM and TO_SUM without a type.
             */
            public static final String DISCOUNT_ID = "discount_id";
            public static final String ID = "id";
            public static final String FROM_SUM   = "from_sum";
            public static final String TO_SUM = "to_sum";
            public static final String DISCOUNT_VALUE = "discount_value"; // double
        }
    }

    /**
     * The helper declares only UUID as text, and the other columns of this table have no type.
     */
    public static final class StatTable {
        public static final String NAME = "stat";
        public static final class Cols {
            /**
             * The constant UUID names the column id, not uuid, so SQL for this table must go
             * through the constant.
             */
            public static final String UUID = "id";
            public static final String DISCOUNT_ID = "discount_id";
            public static final String SHOP_ID = "shop_id";
            public static final String TIME = "time";
            public static final String DISTANCE = "distance";
            public static final String TYPE = "type";
            public static final String LOTS = "lots";
            public static final String CODE_ID = "code_id";
            public static final String INCREASE_ID = "increase_id";
            public static final String CODE_IN_TIME = "code_in_time";
        }
    }

    /**
     * Like StatTable, this table's UUID constant maps to the column id, which the helper declares
     * as text.
     */
    public static final class CodeTable {
        public static final String NAME = "code";
        public static final class Cols {
            public static final String UUID = "id"; // ид кода
            public static final String CODE = "code";
            public static final String TYPE = "type";
        }
    }

}
