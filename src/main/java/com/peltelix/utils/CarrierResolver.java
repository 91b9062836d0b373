/*
 * Maps Vietnamese mobile operators between three forms: the numeric MCC+MNC string, the TopupOrder
 * operator codes, and the integer MCC and MNC pair. Unknown input gives null from the numeric form
 * and an empty string from the other two.
 */
package com.peltelix.utils;

import android.text.TextUtils;

import com.peltelix.card.TopupOrder;

public class CarrierResolver {

  /**
   * Matches the whole string exactly. For example "45204", "45206" and "45208" all give "VIETTEL",
   * and a null or unlisted value gives null.
   */
  public static String operatorNameFromNumeric(String cid) {
    if (cid == null) return null;
    if (cid.equals("45204") || cid.equals("45206") || cid.equals("45208"))
      return "VIETTEL";
    else if (cid.equals("45205")) return "VIETNAM_MOBILE";
    else if (cid.equals("45207")) return "GMOBILE";
    else if (cid.equals("45203")) return "SFONE";
    else if (cid.equals("45202")) return "VINA";
    else if (cid.equals("45201")) return "MOBI";
    else
      return null;
  }

  /**
   * Gives the same names as operatorNameFromNumeric for the TopupOrder codes. Null, empty or
   * unmatched input gives "" rather than null, and no code maps to "SFONE".
   */
  public static String operatorNameFromCode(String carrier) {
    if (TextUtils.isEmpty(carrier)) return "";
    if (carrier.equals(TopupOrder.TELCO_VIETTEL)) return "VIETTEL";
    else if (carrier.equals(TopupOrder.TELCO_VIETNAMOBILE)) return "VIETNAM_MOBILE";
    else if (carrier.equals(TopupOrder.TELCO_BEELINE)) return "GMOBILE";
    else if (carrier.equals(TopupOrder.TELCO_VINAPHONE)) return "VINA";
    else if (carrier.equals(TopupOrder.TELCO_MOBIFONE)) return "MOBI";
    else
      return "";
  }

  /**
   * Only MCC 452 is recognised. For example MCC 452 with MNC 7 gives TELCO_BEELINE, while MNC 3 or
   * any other MCC gives "".
   */
  public static String operatorCodeFor(int sim_mcc, int sim_mnc) {
    if (sim_mcc == 452) {
      if (sim_mnc == 4 || sim_mnc == 6 || sim_mnc == 8) {
        return TopupOrder.TELCO_VIETTEL;
      } else if (sim_mnc == 5) {
        return TopupOrder.TELCO_VIETNAMOBILE;
      } else if (sim_mnc == 7) {
        return TopupOrder.TELCO_BEELINE;
      } else if (sim_mnc == 2) {
        return TopupOrder.TELCO_VINAPHONE;
      } else if (sim_mnc == 1) {
        return TopupOrder.TELCO_MOBIFONE;
      } else {
        return "";
      }
    } else {
      return "";
    }
  }
}
