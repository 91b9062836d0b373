/*
 * Describes one class the collector probes for second-SIM data, together with the static method
 * that returns an instance of it and that method's optional parameter type and value. The
 * collector skips a target whose class is not available. Otherwise it calls the static method to
 * get the object that each MethodCall then runs on.
 */
package com.peltelix.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReflectionTarget implements Serializable {

    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("className")
    private String className;

    @SerializedName("classInstanceMethod")
    private String classInstanceMethod;

    /**
     * A null type marks an argument-free instance method. With className
     * android.telephony.TelephonyManager and method getDefault, this case changes which
     * MethodCalls run.
     */
    @SerializedName("classInstanceParamDataType")
    private Class classInstanceParamDataType;

    @SerializedName("classInstanceParamValue")
    private Object classInstanceParamValue;

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassInstanceMethod() {
        return classInstanceMethod;
    }

    public void setClassInstanceMethod(String classInstanceMethod) {
        this.classInstanceMethod = classInstanceMethod;
    }

    public Class getClassInstanceParamDataType() {
        return classInstanceParamDataType;
    }

    public void setClassInstanceParamDataType(Class classInstanceParamDataType) {
        this.classInstanceParamDataType = classInstanceParamDataType;
    }

    public Object getClassInstanceParamValue() {
        return classInstanceParamValue;
    }

    public void setClassInstanceParamValue(Object classInstanceParamValue) {
        this.classInstanceParamValue = classInstanceParamValue;
    }

}
