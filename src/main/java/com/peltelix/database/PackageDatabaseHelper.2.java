package com.peltelix.database;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the prefixs seed rows as raw SQL. Each statement gives three positional values (id,
 * carrier name, number prefix) with no column list, so the prefixs table's column order must stay
 * id, carrier, prefix.
 */
public class PackageDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Ids run 1 to 53 with no gaps, so a new row here would take id 54. Prefixes are one to four
     * digits long, for example '6', '03', '096' and '0163', and ids 33–35 and 39–40 have no
     * leading 0.
     */
    private static final String[] allPrefixRows = {
        "INSERT into prefixs values(1,'VIETTEL','096'); ",
        "INSERT into prefixs values(2,'VIETTEL','097'); ",
        "INSERT into prefixs values(3,'VIETTEL','098'); ",
        "INSERT into prefixs values(4,'VIETTEL','0163'); ",
        "INSERT into prefixs values(5,'VIETTEL','0164'); ",
        "INSERT into prefixs values(6,'VIETTEL','0165'); ",
        "INSERT into prefixs values(7,'VIETTEL','0166'); ",
        "INSERT into prefixs values(8,'VIETTEL','0167'); ",
        "INSERT into prefixs values(9,'VIETTEL','0168'); ",
        "INSERT into prefixs values(10,'VIETTEL','0169'); ",

        "INSERT into prefixs values(11,'MOBI','090'); ",
        "INSERT into prefixs values(12,'MOBI','093'); ",
        "INSERT into prefixs values(13,'MOBI','0120'); ",
        "INSERT into prefixs values(14,'MOBI','0121'); ",
        "INSERT into prefixs values(15,'MOBI','0122'); ",
        "INSERT into prefixs values(16,'MOBI','0126'); ",
        "INSERT into prefixs values(17,'MOBI','0128'); ",

        "INSERT into prefixs values(18,'VINA','091'); ",
        "INSERT into prefixs values(19,'VINA','094'); ",
        "INSERT into prefixs values(20,'VINA','0123'); ",
        "INSERT into prefixs values(21,'VINA','0124'); ",
        "INSERT into prefixs values(22,'VINA','0125'); ",
        "INSERT into prefixs values(23,'VINA','0127'); ",
        "INSERT into prefixs values(24,'VINA','0129'); ",

        "INSERT into prefixs values(25,'VIETNAM_MOBILE','092'); ",
        "INSERT into prefixs values(26,'VIETNAM_MOBILE','0188'); ",

        "INSERT into prefixs values(27,'SFONE','095'); ",

        "INSERT into prefixs values(28,'GMOBILE','0993'); ",
        "INSERT into prefixs values(29,'GMOBILE','0994'); ",
        "INSERT into prefixs values(30,'GMOBILE','0995'); ",
        "INSERT into prefixs values(31,'GMOBILE','0996'); ",
        "INSERT into prefixs values(32,'GMOBILE','0199'); ",

        "INSERT into prefixs values(33,'VIETTEL','6'); ",
        "INSERT into prefixs values(34,'VIETTEL','2'); ",
        "INSERT into prefixs values(35,'VINA','3'); ",

        "INSERT into prefixs values(36,'VIETTEL','0161'); ",
        "INSERT into prefixs values(37,'VIETTEL','0162'); ",
        "INSERT into prefixs values(38,'VIETTEL','086'); ",

        "INSERT into prefixs values(39,'VINA','8'); ",
        "INSERT into prefixs values(40,'MOBI','9'); ",
        "INSERT into prefixs values(41,'VINA','088'); ",
        "INSERT into prefixs values(42,'MOBI','089'); ",

        "INSERT into prefixs values(43,'VIETTEL','03'); ",
        "INSERT into prefixs values(44,'MOBI','07'); ",
        "INSERT into prefixs values(45,'VINA','081'); ",
        "INSERT into prefixs values(46,'VINA','082'); ",
        "INSERT into prefixs values(47,'VINA','083'); ",
        "INSERT into prefixs values(48,'VINA','084'); ",
        "INSERT into prefixs values(49,'VINA','085'); ",
        "INSERT into prefixs values(50,'VIETNAM_MOBILE','056'); ",
        "INSERT into prefixs values(51,'VIETNAM_MOBILE','058'); ",
        "INSERT into prefixs values(52,'GMOBILE','059'); ",
        "INSERT into prefixs values(53,'VINA','087'); "
    };

    /**
     * These ten rows match ids 43–52 of allPrefixRows exactly, so a table filled from
     * allPrefixRows already holds these ids.
     */
    private static final String[] secondaryPrefixRows = {
            "INSERT into prefixs values(43,'VIETTEL','03'); ",
            "INSERT into prefixs values(44,'MOBI','07'); ",
            "INSERT into prefixs values(45,'VINA','081'); ",
            "INSERT into prefixs values(46,'VINA','082'); ",
            "INSERT into prefixs values(47,'VINA','083'); ",
            "INSERT into prefixs values(48,'VINA','084'); ",
            "INSERT into prefixs values(49,'VINA','085'); ",
            "INSERT into prefixs values(50,'VIETNAM_MOBILE','056'); ",
            "INSERT into prefixs values(51,'VIETNAM_MOBILE','058'); ",
            "INSERT into prefixs values(52,'GMOBILE','059'); "
        };

    /**
     * This single row matches id 53, the last row of allPrefixRows.
     */
    private static final String[] extraPrefixRows = {
            "INSERT into prefixs values(53,'VINA','087'); "
        };
}
