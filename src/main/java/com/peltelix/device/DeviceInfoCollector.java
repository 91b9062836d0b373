/*
 * Gathers device and SIM details into a DeviceInfo in one static call. The build fields are always
 * recorded. SIM data then comes from the active subscription list on API 22 and above, and from
 * TelephonyManager on older devices or when that list is null or empty. The TelephonyManager path
 * reads the first SIM directly, then probes a list of telephony classes and methods by reflection
 * for second-SIM values, taking the first non-empty result of each kind. It ends by comparing the
 * two SIM ids to decide whether the device is dual SIM.
 */
package com.peltelix.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.peltelix.helper.NumberParser;
import com.peltelix.utils.AppUtils;

import java.util.List;

public class DeviceInfoCollector {

    public static DeviceInfo collectDeviceInfo(Context context) {

        DeviceInfo deviceInfo = new DeviceInfo();

        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        int versionCode = Build.VERSION.SDK_INT;

        deviceInfo.setManufacturer(manufacturer);
        deviceInfo.setModel(model);
        deviceInfo.setVersionCode(versionCode);

        // LOLLIPOP_MR1 is API 22, the first level with SubscriptionManager; older devices go
        // straight to the reflective path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            fillFromSubscriptions(context, deviceInfo);
        } else {
            fillFromTelephony(context, deviceInfo);
        }

        return deviceInfo;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static void fillFromSubscriptions(Context context, DeviceInfo deviceInfo) {

        SubscriptionManager subsManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        List<SubscriptionInfo> infos = subsManager.getActiveSubscriptionInfoList();
        // A null or empty list means no active subscription was reported, so the TelephonyManager
        // path runs instead of leaving the SIM fields blank.
        if (infos != null && !infos.isEmpty()) {

            SubscriptionInfo subInfo1 = infos.get(0);
            // An unreadable ICC id (null or empty) gives way to the subscription id, so two SIMs never share an id.
            deviceInfo.setFirstSimId(TextUtils.isEmpty(subInfo1.getIccId()) ? String.valueOf(subInfo1.getSubscriptionId()) : subInfo1.getIccId());
            deviceInfo.setFirstSimReady(true);
            deviceInfo.setFirstSimOperatorName(subInfo1.getDisplayName().toString());
            deviceInfo.setFirstSimMcc(subInfo1.getMcc());
            deviceInfo.setFirstSimMnc(subInfo1.getMnc());

            // Only the first two subscriptions are read, and any further ones are ignored. Dual
            // SIM is set from the count alone, not by comparing ids.
            if (infos.size() > 1) {

                SubscriptionInfo subInfo2 = infos.get(1);
                deviceInfo.setSecondSimId(TextUtils.isEmpty(subInfo2.getIccId()) ? String.valueOf(subInfo2.getSubscriptionId()) : subInfo2.getIccId());
                deviceInfo.setSecondSimReady(true);
                deviceInfo.setSecondSimOperatorName(subInfo2.getDisplayName().toString());
                deviceInfo.setSecondSimMcc(subInfo2.getMcc());
                deviceInfo.setSecondSimMnc(subInfo2.getMnc());

                deviceInfo.setDualSim(true);

            } else {
                deviceInfo.setDualSim(false);
            }

        } else {
            fillFromTelephony(context, deviceInfo);
        }
    }

    private static void fillFromTelephony(Context context, DeviceInfo deviceInfo) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Here the first SIM's id comes from AppUtils.getDeviceId rather than from an ICC id.
        deviceInfo.setFirstSimId(AppUtils.getDeviceId(context));
        deviceInfo.setFirstSimReady(telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
        deviceInfo.setFirstSimOperatorName(telephonyManager.getNetworkOperatorName());

        try {
            // The operator string starts with a three-digit MCC and the rest is the MNC, e.g.
            // "12345" gives 123 and 45. A null string or one shorter than three characters throws,
            // so both codes keep their -1 defaults.
            String str = telephonyManager.getNetworkOperator();
            int mcc = NumberParser.parseIntOrDefault(str.substring(0, 3), 0);
            int mnc = NumberParser.parseIntOrDefault(str.substring(3), 0);
            deviceInfo.setFirstSimMcc(mcc);
            deviceInfo.setFirstSimMnc(mnc);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // There is one flag per kind of value. Once a flag is set, later calls of that kind are
        // skipped, so the first non-empty answer in list order wins.
        boolean hasDeviceID = false;
        boolean hasOpName = false;
        boolean hasOpDetail = false;
        boolean hasSimState = false;

        // Probe known telephony classes via reflection for second SIM details
        for (ReflectionTarget rt : ReflectionTargets.getTargets()) {
            if (!Reflections.isClassAvailable(rt.getClassName())) {
                continue;
            }

            // If the static instance call fails, target stays null and the method calls are still
            // attempted with it.
            Object target = null;

            try {
                // The instance comes from the static method named by the target, called with its
                // stored parameter value and type.
                target = Reflections.invokeStatic(rt.getClassName(), rt.getClassInstanceMethod(),
                        rt.getClassInstanceParamValue(), rt.getClassInstanceParamDataType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On the argument-free TelephonyManager.getDefault instance, calls with no parameter
            // type are skipped, so only parameterised calls run there.
            boolean isDefaultTMInstance =
                    (rt.getClassName().equalsIgnoreCase("android.telephony.TelephonyManager") &&
                            rt.getClassInstanceMethod().equalsIgnoreCase("getDefault") &&
                            rt.getClassInstanceParamDataType() == null);

            for (MethodCall mc : ReflectionTargets.getMethodCalls()) {
                if (isDefaultTMInstance && mc.getParamDataType() == null) {
                    continue;
                }

                switch (mc.getMethodType()) {

                    case deviceID:
                        try {

                            if (!hasDeviceID) {
                                if (Reflections.hasMethod(target, mc.getMethodName(), mc.getParamDataType())) {
                                    String deviceID = (String) Reflections.invoke(target, mc.getMethodName(), mc.getParamValues(), mc.getParamDataType());
                                    // A null or empty result leaves the flag false, so a later
                                    // target or call can still supply the id.
                                    if (!TextUtils.isEmpty(deviceID)) {
                                        deviceInfo.setSecondSimId(deviceID);
                                        hasDeviceID = true;
                                    }
                                }
                            }

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case operatorName:
                        try {

                            if (!hasOpName) {
                                if (Reflections.hasMethod(target, mc.getMethodName(), mc.getParamDataType())) {
                                    String str = (String) Reflections.invoke(target, mc.getMethodName(), mc.getParamValues(), mc.getParamDataType());
                                    if (!TextUtils.isEmpty(str)) {
                                        deviceInfo.setSecondSimOperatorName(str);
                                        hasOpName = true;
                                    }
                                }
                            }

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case operatorDetail:
                        try {

                            if (!hasOpDetail) {
                                if (Reflections.hasMethod(target, mc.getMethodName(), mc.getParamDataType())) {
                                    String str = (String) Reflections.invoke(target, mc.getMethodName(), mc.getParamValues(), mc.getParamDataType());
                                    if (!TextUtils.isEmpty(str)) {
                                        // Uses the same three-digit split as the first SIM. A
                                        // string of one or two characters throws and is caught,
                                        // leaving the flag unset.
                                        int mcc1 = NumberParser.parseIntOrDefault(str.substring(0, 3), 0);
                                        int mnc1 = NumberParser.parseIntOrDefault(str.substring(3), 0);
                                        deviceInfo.setSecondSimMcc(mcc1);
                                        deviceInfo.setSecondSimMnc(mnc1);
                                        hasOpDetail = true;
                                    }
                                }
                            }

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case simState:
                        try {

                            if (!hasSimState) {
                                if (Reflections.hasMethod(target, mc.getMethodName(), mc.getParamDataType())) {
                                    // The flag is set whenever the method exists and returns, even
                                    // when the state is not ready, so the first matching call
                                    // alone decides readiness. A null result throws on equals and
                                    // leaves the flag unset.
                                    deviceInfo.setSecondSimReady((Reflections.invoke(target, mc.getMethodName(), mc.getParamValues(), mc.getParamDataType()).equals(TelephonyManager.SIM_STATE_READY)));
                                    hasSimState = true;
                                }
                            }

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case subscriptionInfo:
                        try {

                            if (!hasDeviceID) {
                                if (Reflections.hasMethod(target, mc.getMethodName(), mc.getParamDataType())) {
                                    // Calls the listed method, then calls getDeviceId with no
                                    // arguments on the object it returns. This case shares
                                    // hasDeviceID with the deviceID case, so whichever succeeds
                                    // first fills the second SIM id.
                                    String deviceID = (String) Reflections.invoke(Reflections.invoke(target, mc.getMethodName(), mc.getParamValues(), mc.getParamDataType()), "getDeviceId", null, null);
                                    if (!TextUtils.isEmpty(deviceID)) {
                                        deviceInfo.setSecondSimId(deviceID);
                                        hasDeviceID = true;
                                    }
                                }
                            }

                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }

                // This break leaves only the method-call loop. The matching check below then
                // leaves the target loop, so both checks are needed to stop early.
                if (hasDeviceID && hasOpDetail && hasOpName && hasSimState) {
                    break;
                }
            } // end method calls

            if (hasDeviceID && hasOpDetail && hasOpName && hasSimState) {
                break;
            }
        }

        // Runs after probing, whether or not any second-SIM value was found.
        flagDualSimDifference(deviceInfo);
    }

    // Marks the device as dual SIM when both SIM ids are known and differ
    private static void flagDualSimDifference(DeviceInfo deviceInfo) {
        try {
            if (!TextUtils.isEmpty(deviceInfo.getFirstSimId()) &&
                    !TextUtils.isEmpty(deviceInfo.getSecondSimId())) {
                // Ids are compared ignoring case, so "AB12" and "ab12" count as one SIM. If either
                // id is null or empty, dualSim keeps its previous value.
                deviceInfo.setDualSim(!deviceInfo.getFirstSimId().equalsIgnoreCase(deviceInfo.getSecondSimId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
