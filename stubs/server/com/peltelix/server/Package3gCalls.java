/*
 * Part of the back end's stand-in (see StandInServer): the carriers' mobile data packages,
 * package3g (DataUsageSettingFragment's package choice, PeltelixApi.getPackage3gById). Each package
 * has its carrier, the SMS that registers and cancels it, its price, its days, its block (KB) and
 * its high-speed volume (MB).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

class Package3gCalls {

    /** id, network, name, service number, register SMS, cancel SMS, price, price per block, days, block KB, volume MB. */
    private static final Object[][] PACKAGES = {
            {1, "VIETTEL", "MIMAX70", "191", "MIMAX70", "HUY MIMAX70", 70000, 0, 30, 50, 3072},
            {2, "VIETTEL", "MI10", "191", "MI10", "HUY MI10", 10000, 25, 30, 50, 50},
            {3, "VIETTEL", "ST5K", "191", "ST5K", "HUY ST5K", 5000, 0, 1, 50, 500},
            {4, "MOBI", "M70", "999", "DK M70", "HUY M70", 70000, 0, 30, 50, 3891},
            {5, "MOBI", "M10", "999", "DK M10", "HUY M10", 10000, 25, 30, 50, 50},
            {6, "VINA", "MAX", "888", "DK MAX", "HUY MAX", 70000, 0, 30, 50, 3891},
            {7, "VINA", "BIG70", "888", "DK BIG70", "HUY BIG70", 70000, 0, 30, 50, 2560},
    };

    static void register(StandInServer server) {
        server.api("package3g", call -> {
            JSONArray list = new JSONArray();
            for (Object[] row : PACKAGES) {
                list.put(new JSONObject()
                        .put("id", row[0])
                        .put("network", row[1])
                        .put("name", row[2])
                        .put("service_number", row[3])
                        .put("unreg_service_number", row[3])
                        .put("mo_reg", row[4])
                        .put("mo_unreg", row[5])
                        .put("cost", row[6])
                        .put("cost_extra", row[7])
                        .put("period", row[8])
                        .put("block", row[9])
                        .put("volumn", row[10]));
            }
            return StandInServer.reply(1, "").put("packages", list);
        });
    }
}
