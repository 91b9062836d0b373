/*
 * Describes one method the collector tries by reflection on each target: its name, the kind of
 * value it yields, and an optional single parameter type and value. The collector switches on the
 * kind to decide which DeviceInfo field the result fills.
 */
package com.peltelix.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MethodCall implements Serializable {

    @SerializedName("methodName")
    private String methodName;

    @SerializedName("methodType")
    private DeviceInfoTypes.InfoType methodType;

    /**
     * A null type means the method takes no argument; the collector skips such calls on the
     * argument-free getDefault instance.
     */
    @SerializedName("paramDataType")
    private Class paramDataType;

    @SerializedName("paramValues")
    private Object paramValues;

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Class getParamDataType() {
        return paramDataType;
    }

    public void setParamDataType(Class paramDataType) {
        this.paramDataType = paramDataType;
    }

    public DeviceInfoTypes.InfoType getMethodType() {
        return methodType;
    }

    public void setMethodType(DeviceInfoTypes.InfoType methodType) {
        this.methodType = methodType;
    }

    public Object getParamValues() {
        return paramValues;
    }

    public void setParamValues(Object paramValues) {
        this.paramValues = paramValues;
    }
}
