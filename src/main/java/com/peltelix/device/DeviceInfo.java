/*
 * Holds the phone and SIM details gathered by the collector, in a shape that Gson writes to JSON
 * under the keys given by each @SerializedName annotation. Up to two SIMs are described, each with
 * an id, a ready flag, an operator name and MCC/MNC codes. Fields the collector does not fill keep
 * their starting values: null strings, false flags and -1 numbers. A -1 therefore marks a number
 * that no code path set.
 */
package com.peltelix.device;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceInfo implements Serializable {

    /**
     * Manufacturer, model and version code have setters only; Gson reads them through the fields.
     */
    @SerializedName("manufacturer")
    private String manufacturer = null;

    @SerializedName("model")
    private String model = null;

    /**
     * The collector fills this with the platform SDK level, not an app version.
     */
    @SerializedName("versionCode")
    private int versionCode = -1;

    /**
     * Set true when at least two active subscriptions exist, or when two differing SIM ids are
     * found; otherwise it stays false.
     */
    @SerializedName("isDualSIM")
    private boolean dualSim = false;

    @SerializedName("isFirstSimReady")
    private boolean firstSimReady = false;

    @SerializedName("isSecondSimReady")
    private boolean secondSimReady = false;

    /**
     * Holds an ICC id, a subscription id or a device id, depending on which collector path ran.
     */
    @SerializedName("firstSimID")
    private String firstSimId = null;

    @SerializedName("secondSimID")
    private String secondSimId = null;

    @SerializedName("firstSIMOperatorName")
    private String firstSimOperatorName = null;

    @SerializedName("secondSIMOperatorName")
    private String secondSimOperatorName = null;

    /**
     * Stays -1 when the operator string cannot be split, because the exception skips both setters.
     */
    @SerializedName("firstSimMCC")
    private int firstSimMcc = -1;

    @SerializedName("firstSimMNC")
    private int firstSimMnc = -1;

    /**
     * The second-SIM codes are set only by the subscription path or by a successful reflective
     * operator lookup.
     */
    @SerializedName("secondSimMCC")
    private int secondSimMcc = -1;

    @SerializedName("secondSimMNC")
    private int secondSimMnc = -1;

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isDualSim() {
        return dualSim;
    }

    public void setDualSim(boolean dualSim) {
        this.dualSim = dualSim;
    }

    public boolean isFirstSimReady() {
        return firstSimReady;
    }

    public void setFirstSimReady(boolean firstSimReady) {
        this.firstSimReady = firstSimReady;
    }

    public boolean isSecondSimReady() {
        return secondSimReady;
    }

    public void setSecondSimReady(boolean secondSimReady) {
        this.secondSimReady = secondSimReady;
    }

    public String getFirstSimId() {
        return firstSimId;
    }

    public void setFirstSimId(String firstSimId) {
        this.firstSimId = firstSimId;
    }

    public String getSecondSimId() {
        return secondSimId;
    }

    public void setSecondSimId(String secondSimId) {
        this.secondSimId = secondSimId;
    }

    public String getFirstSimOperatorName() {
        return firstSimOperatorName;
    }

    public void setFirstSimOperatorName(String firstSimOperatorName) {
        this.firstSimOperatorName = firstSimOperatorName;
    }

    public String getSecondSimOperatorName() {
        return secondSimOperatorName;
    }

    public void setSecondSimOperatorName(String secondSimOperatorName) {
        this.secondSimOperatorName = secondSimOperatorName;
    }

    public int getFirstSimMcc() {
        return firstSimMcc;
    }

    public void setFirstSimMcc(int firstSimMcc) {
        this.firstSimMcc = firstSimMcc;
    }

    public int getSecondSimMcc() {
        return secondSimMcc;
    }

    public void setSecondSimMcc(int secondSimMcc) {
        this.secondSimMcc = secondSimMcc;
    }

    public int getFirstSimMnc() {
        return firstSimMnc;
    }

    public void setFirstSimMnc(int firstSimMnc) {
        this.firstSimMnc = firstSimMnc;
    }

    public int getSecondSimMnc() {
        return secondSimMnc;
    }

    public void setSecondSimMnc(int secondSimMnc) {
        this.secondSimMnc = secondSimMnc;
    }
}
