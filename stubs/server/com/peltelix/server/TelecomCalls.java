/*
 * Part of the back end's stand-in (see StandInServer): telecom/get-change-number-config, the table
 * of old 11-digit mobile prefixes and the time (epoch seconds) after which each stops working, that
 * ConvertContactManager reads.
 */
package com.peltelix.server;

import org.json.JSONObject;

class TelecomCalls {

    /** Old prefix and the end of the time when it still works next to the new one (seconds). */
    static final Object[][] OLD_PREFIXES = {
            {"0120", 1542214800L}, {"0121", 1542214800L}, {"0122", 1542214800L}, {"0126", 1542214800L},
            {"0128", 1542214800L}, {"0123", 1542214800L}, {"0124", 1542214800L}, {"0125", 1542214800L},
            {"0127", 1542214800L}, {"0129", 1542214800L}, {"0162", 1542214800L}, {"0163", 1542214800L},
            {"0164", 1542214800L}, {"0165", 1542214800L}, {"0166", 1542214800L}, {"0167", 1542214800L},
            {"0168", 1542214800L}, {"0169", 1542214800L}, {"0186", 1543597200L}, {"0188", 1543597200L},
            {"0199", 1543597200L},
    };

    static void register(StandInServer server) {
        server.api("telecom/get-change-number-config", call -> {
            JSONObject data = new JSONObject();
            for (Object[] row : OLD_PREFIXES) data.put((String) row[0], row[1]);
            return StandInServer.reply(1, "").put("data", data);
        });
    }
}
