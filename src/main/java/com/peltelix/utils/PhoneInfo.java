/*
 * Builds a cached snapshot of dual-SIM details on the first getInstance call: device ids, SIM
 * readiness, operator numeric codes and operator names for slots 1 and 2. Each value is probed by
 * reflection on the runtime TelephonyManager, trying vendor "Gemini" method names first and then
 * slot-indexed standard names. When slot 1 comes back empty, the slot 2 value is copied into it.
 * Finally DeviceInfoCollector results, when they can be read, replace the ids and readiness and
 * may set slot 2's operator. Later calls return the same snapshot, so SIM changes made afterwards
 * are not seen.
 */
package com.peltelix.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.peltelix.device.DeviceInfo;
import com.peltelix.device.DeviceInfoCollector;
import com.peltelix.helper.NumberParser;

import java.lang.reflect.Method;

public final class PhoneInfo {
  /**
   * Created once by getInstance and never rebuilt or cleared.
   */
  private static PhoneInfo instance;

  /**
   * Each slot field is written only inside getInstance and is read by the getters below.
   */
  private String deviceIdSlot1 = null;
  private String deviceIdSlot2 = null;
  private String operatorSlot1 = null;
  private String operatorSlot2 = null;
  private String operatorNameSlot1 = null;
  private String operatorNameSlot2 = null;
  private boolean simReadySlot1;
  private boolean simReadySlot2;

  private PhoneInfo() {}

  public String getDeviceIdSlot1() {
    return deviceIdSlot1;
  }

  public boolean isSimReadySlot1() {
    return simReadySlot1;
  }

  public boolean isSimReadySlot2() {
    return simReadySlot2;
  }

  /**
   * True only when slot 2 has an id, slot 2 is ready and the two ids differ. It calls equals on
   * deviceIdSlot1, so it expects slot 1's id to be set whenever slot 2's is.
   */
  public boolean hasDistinctSimIds() {
    return deviceIdSlot2 != null
        && isSimReadySlot2()
        && !deviceIdSlot1.equals(deviceIdSlot2);
  }

  /**
   * Applies exactly the same test as hasDistinctSimIds.
   */
  public boolean isDualSim() {
    return deviceIdSlot2 != null
        && isSimReadySlot2()
        && !deviceIdSlot1.equals(deviceIdSlot2);
  }

  public String getOperatorSlot1() {
    return operatorSlot1;
  }

  public String getOperatorSlot2() {
    return operatorSlot2;
  }

  /**
   * Get singleton instance.
   */
  public static PhoneInfo getInstance(Context context) {
    // Only the first call probes the device, using that call's context; the contexts passed to
    // later calls are not used.
    if (instance == null) {
      instance = new PhoneInfo();

      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      // Device ids
      instance.deviceIdSlot1 = AppUtils.getDeviceId(context);
      instance.deviceIdSlot2 = null;
      try {
        // Any exception from the Gemini pair, on either slot, switches to the standard name with a
        // slot argument for both slots.
        instance.deviceIdSlot1 = readTelephonyStringSlot(context, "getDeviceIdGemini", 0);
        instance.deviceIdSlot2 = readTelephonyStringSlot(context, "getDeviceIdGemini", 1);
      } catch (Exception ex) {
        try {
          instance.deviceIdSlot1 = readTelephonyStringSlot(context, "getDeviceId", 0);
          instance.deviceIdSlot2 = readTelephonyStringSlot(context, "getDeviceId", 1);
        } catch (Exception ex2) {
          ex2.printStackTrace();
        }
      }
      // Makes slot 1 non-null whenever either slot reported an id.
      if (instance.deviceIdSlot1 == null) instance.deviceIdSlot1 = instance.deviceIdSlot2;

      // SIM state
      instance.simReadySlot1 = (tm.getSimState() == TelephonyManager.SIM_STATE_READY);
      instance.simReadySlot2 = false;
      try {
        instance.simReadySlot1 = readTelephonySimState(context, "getSimStateGemini", 0);//SIM_STATE_READY
        instance.simReadySlot2 = readTelephonySimState(context, "getSimStateGemini", 1);
      } catch (Exception ex) {
        try {
          instance.simReadySlot1 = readTelephonySimState(context, "getSimState", 0);//SIM_STATE_READY
          instance.simReadySlot2 = readTelephonySimState(context, "getSimState", 1);
        } catch (Exception ex2) {
          ex2.printStackTrace();
        }
      }
      // If only slot 2 is ready, slot 1 is reported as ready too.
      if (!instance.simReadySlot1) instance.simReadySlot1 = instance.simReadySlot2;

      // Operator
      try {
        // Per-slot operator strings; a numeric value such as "45204" is the form
        // CarrierResolver.operatorNameFromNumeric expects.
        instance.operatorSlot1 = readTelephonyStringSlot(context, "getNetworkOperatorForPhone", 0);
        instance.operatorSlot2 = readTelephonyStringSlot(context, "getNetworkOperatorForPhone", 1);
      } catch (Exception ex) {
        ex.printStackTrace();
        try {
          // The fallback has no slot argument, so both slots receive the same operator string.
          instance.operatorSlot1 = readTelephonyString(context, "getNetworkOperator");
          instance.operatorSlot2 = readTelephonyString(context, "getNetworkOperator");
        } catch (Exception ex2) {
          ex2.printStackTrace();
        }
      }
      // Both null and "" count as missing here, and slot 2's value is used instead.
      if (instance.operatorSlot1 == null || instance.operatorSlot1.equals("")) {
        instance.operatorSlot1 = instance.operatorSlot2;
      }

      // Operator name
      try {
        instance.operatorNameSlot1 = readTelephonyStringSlot(context, "getNetworkOperatorName", 0);
        instance.operatorNameSlot2 = readTelephonyStringSlot(context, "getNetworkOperatorName", 1);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      try {
        // When this call succeeds its values overwrite the reflective ids and readiness, even if
        // they are null or false. An exception keeps the earlier readings.
        DeviceInfo deviceInfo = DeviceInfoCollector.collectDeviceInfo(context);
        instance.deviceIdSlot1 = deviceInfo.getFirstSimId();
        instance.deviceIdSlot2 = deviceInfo.getSecondSimId();
        instance.simReadySlot1 = deviceInfo.isFirstSimReady();
        instance.simReadySlot2 = deviceInfo.isSecondSimReady();
        if (deviceInfo.isDualSim()) {
          // Pads the MNC to two digits before appending it to the MCC. For example MCC 452 with
          // MNC 4 becomes "04", giving "45204". Slot 1's operator is never replaced here.
          String code = deviceInfo.getSecondSimMnc() < 10
              ? "0" + deviceInfo.getSecondSimMnc()
              : "" + deviceInfo.getSecondSimMnc();

          instance.operatorSlot2 = deviceInfo.getSecondSimMcc() + code;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    return instance;
  }

  /**
   * Resolves a public method taking an int on the runtime class, so vendor subclass methods are
   * found, and calls it with the slot index. A null result gives null. Any lookup or invocation
   * failure becomes a TelephonyReflectionException, which getInstance uses to choose its fallback.
   */
  private static String readTelephonyStringSlot(Context context, String methodName, int sim)
      throws TelephonyReflectionException {
    TelephonyManager telephony =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    try {
      Class smsClass = Class.forName(telephony.getClass().getName());

      Method method = smsClass.getMethod(methodName, int.class);
      Object response = method.invoke(telephony, sim);
      if (response != null) {
        return response.toString();
      }
    } catch (Exception ex) {

      ex.printStackTrace();
      throw new TelephonyReflectionException(methodName);
    }

    return null;
  }

  /**
   * No-argument variant. A null TelephonyManager returns null without throwing.
   */
  private static String readTelephonyString(Context context, String methodName)
      throws TelephonyReflectionException {
    try {
      TelephonyManager telephony =
          (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      if (telephony != null) {
        Class smsClass = Class.forName(telephony.getClass().getName());

        Method method = smsClass.getMethod(methodName);
        Object response = method.invoke(telephony);

        if (response != null) {
          return response.toString();
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new TelephonyReflectionException(methodName);
    }

    return null;
  }

  /**
   * Parses the returned value as an int, treating unparseable text as SIM_STATE_UNKNOWN. It is
   * true only for SIM_STATE_READY; a null manager or a null result gives false.
   */
  private static boolean readTelephonySimState(Context context, String methodName, int sim)
      throws TelephonyReflectionException {
    TelephonyManager telephony =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephony != null) {
      try {
        Class smsClass = Class.forName(telephony.getClass().getName());

        Method method = smsClass.getMethod(methodName, int.class);
        Object response = method.invoke(telephony, sim);

        if (response != null
            && NumberParser.parseIntOrDefault(response.toString(), TelephonyManager.SIM_STATE_UNKNOWN) == TelephonyManager.SIM_STATE_READY) {
          return true;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        throw new TelephonyReflectionException(methodName);
      }
    }

    return false;
  }

  /**
   * A checked signal that a reflective call failed, whose message is the method name.
   */
  private static class TelephonyReflectionException extends Exception {

    private static final long serialVersionUID = -996812356902545308L;

    public TelephonyReflectionException(String methodName) {
      super(methodName);
    }
  }
}
