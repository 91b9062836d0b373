/*
 * Names the kinds of value that a reflective MethodCall can supply to the collector.
 */
package com.peltelix.device;

public class DeviceInfoTypes {

    public enum InfoType {
        deviceID,
        simState,
        operatorName,
        operatorDetail,
        subscriptionInfo
    }

}
