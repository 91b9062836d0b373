/*
 * Part of the back end's stand-in (see StandInServer): push-notify/save-device, the device's push
 * registration with its network, tariff package and the promotion networks it wants (sent by
 * GcmManager and SettingsFragment). Saved devices are kept by device id and by push id.
 * Registered from HomeCalls.
 */
package com.peltelix.server;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceCalls {

    /** The saved devices: device id and push id, each to what the device sent last. */
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();

    public static DeviceCalls of(StandInServer server) {
        return server.part(DeviceCalls.class, DeviceCalls::new);
    }

    static void register(StandInServer server) {
        DeviceCalls calls = of(server);
        server.api("push-notify/save-device", call -> {
            String deviceId = call.param("device_id"), regId = call.param("reg_id");
            if (deviceId.isEmpty() && regId.isEmpty()) return StandInServer.reply(0, "Thiếu mã thiết bị");
            Map<String, String> sent = new LinkedHashMap<>(call.query);
            synchronized (calls) {
                if (!deviceId.isEmpty()) calls.devices.put(deviceId, sent);
                if (!regId.isEmpty()) calls.devices.put(regId, sent);
            }
            return StandInServer.reply(1, "Đã lưu thiết bị");
        });
    }

    /** What the device with that device id or push id sent last, or null. */
    public synchronized Map<String, String> device(String id) {
        return devices.get(id);
    }

    /** The network that the device with that push id saved last, or "" when none is known. */
    public synchronized String network(String regId) {
        Map<String, String> sent = regId == null ? null : devices.get(regId);
        String network = sent == null ? null : sent.get("network");
        return network == null ? "" : network;
    }
}
