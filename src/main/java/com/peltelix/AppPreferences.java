/*
 * Wraps the app's SharedPreferences files behind static save and get pairs, plus a small singleton
 * that reads and writes booleans and strings in the app file. Each pair works on one named
 * preferences file with fixed key strings; a getter rebuilds a model object, a JSON value or a
 * primitive from the keys its saver wrote, and falls back to a default for a key that was never
 * written. JSON text stored by a saver is parsed only on read, so bad text shows up as a null or
 * empty result rather than at save time. getAppState assembles an AppState from the app file and
 * also pulls promotions, top-up contacts and the ads config from their own files, so what it
 * returns depends on those savers having run first.
 */
package com.peltelix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.jiongbull.jlog.JLog;
import com.peltelix.card.CardInfo2;
import com.peltelix.card.TopupOrder;
import com.peltelix.charge.promotion.Promotion;
import com.peltelix.database.model.HomeRemind;
import com.peltelix.database.AdsConfig;
import com.peltelix.database.PackageInfo2;
import com.peltelix.promotion.PromotionItem;
import com.peltelix.promotion.PromotionPattern;
import com.peltelix.screen.contact.ContactInfo;
import com.peltelix.screen.history.SpentHistoryAdapter;
import com.peltelix.screen.mobiledata.DataUsageSettingFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state except the singleton's own handle. Every static method opens its
 * preferences file afresh through the Context it is given, so those methods can be called from any
 * component without first creating the instance.
 */
public class AppPreferences {
	/**
	 * Created lazily by getInstance and kept for the life of the process, together with the
	 * controller it was built from.
	 */
	private static AppPreferences instance;
	/**
	 * Name of the app-state file. getAppState, saveAppState and the single-purpose savers for
	 * balance, data periods, promotion period, home reminder, support link and lixi config all use
	 * it, and so does the singleton's prefs field. Keys here such as "network" and "balance" are
	 * separate from keys with the same names in the package and user files, because each name
	 * opens its own file.
	 */
	private static String appPrefsName = "com.peltelix.at";
	/**
	 * Name of the user file: account fields, bank and card details, the password, lixi, call-log,
	 * show-account and amount-compare flags, and the TOTP key.
	 */
	private static String userPrefsName = "com.peltelix.user";
	/**
	 * Name of the package file: the two network packages, the promotion lists (global and per
	 * network) and the saved top-up contacts.
	 */
	private static String packagePrefsName = "com.peltelix.package";
	/**
	 * Name of the file that holds only the ads configuration read by getAdsConfig and written by
	 * saveAdsConfig.
	 */
	private static String adsPrefsName = "com.peltelix.ads";
	/**
	 * Name of the file that holds only the raw SMS pattern text, under the key "patterns".
	 */
	private static String smsPatternPrefsName = "com.peltelix.promotion.smspattern";
	/**
	 * Name of the file for server-supplied text settings: config, user-and-pass, old and new
	 * values, tokens, top-up formats, dual-SIM info, service prices and list, monthly ads, the
	 * stored integer list and the after-call alert flag.
	 */
	private static String textConfigPrefsName = "com.peltelix.textconfig";

	/**
	 * Kept so the instance can reach the application's preferences; it is only read once, in the
	 * constructor.
	 */
	private ApplicationController controller;
	/**
	 * The app-state file opened once in the constructor. Because it is the same file getAppState
	 * reads, a key written through putBoolean or putString can overwrite or shadow an app-state
	 * key of the same name.
	 */
	private SharedPreferences prefs;

	/**
	 * Synchronized so two threads racing on the first call cannot build two instances. The
	 * controller passed on later calls is ignored once the instance exists.
	 */
	public static synchronized AppPreferences getInstance(
			ApplicationController controller) {
		// Lazy creation: the first caller's controller fixes which preferences the instance opens.
		if (instance == null)
			instance = new AppPreferences(controller);
		return instance;
	}

	/**
	 * Private so construction goes only through getInstance.
	 */
	private AppPreferences(ApplicationController controller) {
		this.controller = controller;
		// Opens the app file in private mode, so the same data the static app-state methods see is
		// reachable through the instance accessors.
		this.prefs = this.controller.getSharedPreferences(appPrefsName,
				Context.MODE_PRIVATE);
	}

	/**
	 * Returns defValue when the key is absent. A key stored with a different type makes
	 * SharedPreferences throw ClassCastException.
	 */
	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/**
	 * apply updates the in-memory map at once and writes to disk in the background, so a read
	 * right after this call already sees the new value.
	 */
	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * Same asynchronous apply as putBoolean; passing null for value removes the key, per the
	 * SharedPreferences contract.
	 */
	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	/**
	 * Stores the services list text as-is under "list_services"; nothing here checks that it is
	 * valid JSON.
	 */
	public static void saveServiceList(Context paramServices, String paramMessage)
    {
      // A null context makes the call a silent no-op instead of throwing, the same guard most
      // savers in this class use.
      if (paramServices == null) 
      {
      	return;
      }
      SharedPreferences localSharedPreferences = paramServices.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
      Editor editor = localSharedPreferences.edit();
      editor.putString("list_services", paramMessage);
      editor.apply();
    }

	/**
	 * Unlike many savers, this getter has no null-context guard, so a null context throws
	 * NullPointerException at the next line.
	 */
	public static JSONObject getConfig(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);

	    // A null default lets the method tell "never saved" apart from an empty string.
	    String str = localSharedPreferences.getString("config", null);

	    // Text that is present but not a JSON object (for example "[]" or "") makes the
	    // constructor throw; the exception is printed and the method falls through to return null,
	    // the same result as a missing key.
	    if (str != null) {
	      try
	      {
	        return new JSONObject(str);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }

	      return null;
	    }

	    return null;
	  }

	/**
	 * Counterpart of getConfig; the string is saved unparsed, so bad JSON is only noticed when
	 * getConfig returns null.
	 */
	public static void saveConfig(Context paramContext, String paramString)
      {
        if (paramContext == null) {
          return;
        }
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, 4);
        Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("config", paramString);
        localEditor.apply();
      }
	
	/**
	 * Same parse-or-null pattern as getConfig, for the "userandpass" key in the text config file.
	 */
	public static JSONObject getUserAndPass(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);

	    String str = localSharedPreferences.getString("userandpass", null);

	    if (str != null) {
	      try
	      {
	        return new JSONObject(str);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }

	      return null;
	    }

	    return null;
	  }

	/**
	 * Writes the "userandpass" text that getUserAndPass parses back into a JSONObject.
	 */
	public static void saveUserAndPass(Context paramContext, String paramString)
          {
            if (paramContext == null) {
              return;
            }
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("userandpass", paramString);
            localEditor.apply();
          }
	
	/**
	 * Parse-or-null reader for the "oldValue" key; it has no null-context guard, unlike its saver.
	 */
	public static JSONObject getOldValue(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);

	    String str = localSharedPreferences.getString("oldValue", null);

	    if (str != null) {
	      try
	      {
	        return new JSONObject(str);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }

	      return null;
	    }

	    return null;
	  }
	
	/**
	 * Stores raw text under "oldValue"; getOldValue returns null if this text is not a JSON
	 * object.
	 */
	public static void saveOldValue(Context paramContext, String paramString)
                  {
                    if (paramContext == null) {
                      return;
                    }
                    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
                    Editor localEditor = localSharedPreferences.edit();
                    localEditor.putString("oldValue", paramString);
                    localEditor.apply();
                  }
	
	
	/**
	 * Parse-or-null reader for the "newValue" key, mirroring getOldValue.
	 */
	public static JSONObject getNewValue(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);

	    String str = localSharedPreferences.getString("newValue", null);

	    if (str != null) {
	      try
	      {
	        return new JSONObject(str);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }

	      return null;
	    }

	    return null;
	  }
	
	/**
	 * Stores raw text under "newValue" for getNewValue to parse.
	 */
	public static void saveNewValue(Context paramContext, String paramString)
                    {
                      if (paramContext == null) {
                        return;
                      }
                      SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
                      Editor localEditor = localSharedPreferences.edit();
                      localEditor.putString("newValue", paramString);
                      localEditor.apply();
                    }
	
	/**
	 * Returns "" rather than null when the token was never saved, so callers can test with isEmpty
	 * without a null check.
	 */
	public static String getMyVietteltoken(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
	    return localSharedPreferences.getString("myvietteltoken", "");
	  }

	/**
	 * Writes the token that getMyVietteltoken reads back, in the same text config file.
	 */
	public static void saveMyVietteltoken(Context paramContext, String paramString)
                    {
                      if (paramContext == null) {
                        return;
                      }
                      SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
                      Editor localEditor = localSharedPreferences.edit();
                      localEditor.putString("myvietteltoken", paramString);
                      localEditor.apply();
                    }
	
	/**
	 * Same empty-string default as getMyVietteltoken, for the "mykeytoken" key.
	 */
	public static String getMyKeyToken(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
	    return localSharedPreferences.getString("mykeytoken", "");
	  }

	/**
	 * Writes the value getMyKeyToken reads back.
	 */
	public static void saveMyKeyToken(Context paramContext, String paramString)
                    {
                      if (paramContext == null) {
                        return;
                      }
                      SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
                      Editor localEditor = localSharedPreferences.edit();
                      localEditor.putString("mykeytoken", paramString);
                      localEditor.apply();
                    }
	
	public static String getTopupContent(CardInfo2 paramCardInfo, int paramInt, String paramPhoneNum, boolean paramBoolean, Context paramContext)
	  {
	    // If no format was ever saved, getTopupFormat returns null and the method returns "".
	    // A missing provider key or section throws JSONException, and the method then returns "".
	    JSONObject topupFormat = getTopupFormat(paramContext);
	    if (topupFormat == null) {
	      return "";
	    }

	    try
	    {
	      JSONObject providerFormat = topupFormat.getJSONObject(paramCardInfo.getProvider());

	      // When paramInt equals CardInfo2.count, the own-number template "topup_me" is used and
	      // the phone number and prepaid flag are ignored. optString yields "" for a missing
	      // "topup_me", so the result is then "".
	      if (paramInt == CardInfo2.count) {
	        return providerFormat.optString("topup_me").replaceAll("CARD_CODE", paramCardInfo.getCardCode());
	      }

	      JSONObject otherFormat = providerFormat.getJSONObject("topup_other");
	      // For another number, paramBoolean picks the "prepaid" template when true and the
	      // "postpaid" one when false.
	      String format = paramBoolean ? otherFormat.optString("prepaid") : otherFormat.optString("postpaid");

	      // Fills both placeholders: with the template "X CARD_CODE Y SDT", card code 123 and
	      // phone 0900, the result is "X 123 Y 0900". replaceAll treats its first argument as a
	      // regular expression, which matches these plain words literally.
	      return format.replaceAll("CARD_CODE", paramCardInfo.getCardCode()).replaceAll("SDT", paramPhoneNum);
	    } catch (JSONException localJSONException) {
	      localJSONException.printStackTrace();
	    }return "";
	  }

	/**
	 * Builds the first half of a top-up SMS, the text before the first '#'; getTopupSmsTail
	 * returns the rest. Both read the "_sms" variants of the templates rather than the ones
	 * getTopupContent uses. A null stored format or a missing provider or section gives "".
	 */
	public static String getTopupSmsHead(CardInfo2 paramCardInfo, int paramInt, String paramPhoneNum, boolean paramBoolean, Context paramContext)
	  {
	    JSONObject topupFormat = getTopupFormat(paramContext);
	    if (topupFormat == null) {
	      return "";
	    }
	    try
	    {
	      JSONObject providerFormat = topupFormat.getJSONObject(paramCardInfo.getProvider());

	      // Same own-number versus other-number choice as getTopupContent, keyed on paramInt equal
	      // to CardInfo2.count.
	      if (paramInt == CardInfo2.count)
	      {
	        String format = providerFormat.optString("topup_me_sms");

	        // Splits the SMS template at the first '#'. The part before it is the head, with
	        // CARD_CODE filled in. For the template "A CARD_CODE#B" and card code 123, the head is
	        // "A 123". Without a '#', indexOf gives -1 and the whole template is the head.
	        int sep = format.indexOf("#");
	        String head = format.substring(0, sep < 0 ? format.length() : sep);

	        return head.replaceAll("CARD_CODE", paramCardInfo.getCardCode());
	      }

	      // getJSONObject throws when "topup_other_sms" is missing, which lands in the catch and
	      // returns "".
	      JSONObject otherFormat = providerFormat.getJSONObject("topup_other_sms");
	      String otherSmsFormat = paramBoolean ? otherFormat.optString("prepaid") : otherFormat.optString("postpaid");

	      // Same split for the other-number template, with both CARD_CODE and SDT filled in. Here
	      // too, a template without '#' is used whole.
	      int otherSep = otherSmsFormat.indexOf("#");
	      return otherSmsFormat.substring(0, otherSep < 0 ? otherSmsFormat.length() : otherSep).replaceAll("CARD_CODE", paramCardInfo.getCardCode()).replaceAll("SDT", paramPhoneNum);
	    }
	    catch (JSONException localJSONException) {
	      localJSONException.printStackTrace();
	    }return "";
	  }

	/**
	 * Returns the part of the SMS template after the first '#'. Unlike the head, no CARD_CODE or
	 * SDT substitution is done here, so any placeholders in the tail stay as written.
	 */
	public static String getTopupSmsTail(CardInfo2 paramCardInfo, int paramInt, String paramPhoneNum, boolean paramBoolean, Context paramContext)
	  {
	    JSONObject topupFormat = getTopupFormat(paramContext);
	    if (topupFormat == null) {
	      return "";
	    }
	    try
	    {
	      JSONObject providerFormat = topupFormat.getJSONObject(paramCardInfo.getProvider());

	      if (paramInt == CardInfo2.count)
	      {
	        String format = providerFormat.optString("topup_me_sms");

	        // With "A#B" the '#' is at index 1 and the tail is "B". Without a '#', indexOf gives
	        // -1, the start becomes 0 and the whole template is returned, so head and tail then
	        // both hold the full text.
	        return format.substring(format.indexOf("#") + 1, format.length());
	      }

	      JSONObject otherFormat = providerFormat.getJSONObject("topup_other_sms");
	      String otherSmsFormat = paramBoolean ? otherFormat.optString("prepaid") : otherFormat.optString("postpaid");

	      // Same split for the prepaid or postpaid other-number template picked on the line
	      // before.
	      return otherSmsFormat.substring(otherSmsFormat.indexOf("#") + 1, otherSmsFormat.length());
	    }
	    catch (JSONException localJSONException) {
	      localJSONException.printStackTrace();
	    }return "";
	  }

	/**
	 * Reads the "guide" text from the provider's "topup_other" section; there is no own-number
	 * variant, and a missing guide gives "" through optString.
	 */
	public static String getTopupGuide(CardInfo2 paramCardInfo, Context paramContext)
	  {
	    JSONObject topupFormat = getTopupFormat(paramContext);
	    if (topupFormat == null) {
	      return "";
	    }
	    try
	    {
	      JSONObject providerFormat = topupFormat.getJSONObject(paramCardInfo.getProvider());
	      JSONObject otherFormat = providerFormat.getJSONObject("topup_other");
	      // optString returns "" for a missing key, so only a missing provider or "topup_other"
	      // section goes through the exception path.
	      return otherFormat.optString("guide");
	    } catch (JSONException localJSONException) {
	      localJSONException.printStackTrace();
	    }return "";
	  }

	/**
	 * Parses the stored "topupformat" text. The four top-up helpers above all call this on each
	 * use, so each call re-reads and re-parses the whole JSON document. Returns null when nothing
	 * is saved or the text is not a JSON object.
	 */
	public static JSONObject getTopupFormat(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);

	    String str = localSharedPreferences.getString("topupformat", null);

	    if (str != null) {
	      try
	      {
	        return new JSONObject(str);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }

	      return null;
	    }

	    return null;
	  }

	/**
	 * Stores the top-up template document; its expected shape is the provider-keyed object read by
	 * getTopupContent, getTopupSmsHead, getTopupSmsTail and getTopupGuide.
	 */
	public static void saveTopupFormat(Context paramContext, String paramString)
	  {
	    if (paramContext == null) {
	      return;
	    }
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
	    Editor localEditor = localSharedPreferences.edit();
	    localEditor.putString("topupformat", paramString);
	    localEditor.apply();
	  }

	/**
	 * Unlike getConfig, this getter guards against a null context and returns null for it, the
	 * same result as a missing or unparsable value.
	 */
	public static JSONObject getDualSim(Context paramContext)
	  {
	    if (paramContext == null) {
	      return null;
	    }
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);

	    String str = localSharedPreferences.getString("dual_sim", null);

	    if (str != null) {
	      try
	      {
	        return new JSONObject(str);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }

	      return null;
	    }

	    return null;
	  }

	/**
	 * Stores the "dual_sim" text that getDualSim parses.
	 */
	public static void saveDualSim(Context paramContext, String paramString)
	  {
	    if (paramContext == null) {
	      return;
	    }
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
	    Editor localEditor = localSharedPreferences.edit();
	    localEditor.putString("dual_sim", paramString);
	    localEditor.apply();
	  }

	/**
	 * Parse-or-null reader for "service_price", with no null-context guard.
	 */
	public static JSONObject getServicePrice(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);

	    String str = localSharedPreferences.getString("service_price", null);

	    if (str != null) {
	      try
	      {
	        return new JSONObject(str);
	      } catch (Exception localException) {
	        localException.printStackTrace();
	      }

	      return null;
	    }

	    return null;
	  }

	/**
	 * Stores raw price text under "service_price" for getServicePrice.
	 */
	public static void saveServicePrice(Context paramContext, String paramString)
      {
        if (paramContext == null) {
          return;
        }
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
        Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("service_price", paramString);
        localEditor.apply();
      }

	/**
	 * Writes "monthly_ads" into the text config file; no getter in this class reads that key.
	 */
	public static void saveMonthlyAds(Context paramContext, String paramString)
      {
        if (paramContext == null) {
          return;
        }
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
        Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("monthly_ads", paramString);
        localEditor.apply();
      }

	/**
	 * Rebuilds the list saved by saveIntList. "Count" bounds the read, so entries left over from a
	 * longer earlier list are never read back.
	 */
	public static Integer[] getIntList(Context paramContext)
	  {
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
	    // With nothing saved, count is 0 and the method returns an empty array rather than null.
	    int count = localSharedPreferences.getInt("Count", 0);
	    int[] values = new int[count];
	    for (int j = 0; j < count; j++) {
	      // The fallback for a missing element is its own index j. With Count 2 and IntValue_0=3,
	      // IntValue_1=5 the result is [3, 5]; if IntValue_1 were missing it would be [3, 1].
	      values[j] = localSharedPreferences.getInt("IntValue_" + j, j);
	    }
	    Integer[] arrayOfInteger = toIntegerArray(values);

	    return arrayOfInteger; }

	/**
	 * Writes the length under "Count" and each element under "IntValue_" plus its position, in one
	 * editor so both are committed together by apply.
	 */
	public static void saveIntList(Context context, Integer[] paramArrayOfInteger) {
            if (context == null)  
            {
              return;
            } 
            
            // Converting first means a null element throws NullPointerException here, before
            // anything is written.
            int[] values = toPrimitiveArray(paramArrayOfInteger);
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            int count = values.length;
            // The count is stored before the elements, but since all puts share one apply, readers
            // see either the whole new list or the old one in memory.
            localEditor.putInt("Count", count);
            int index = 0;
            int length = values.length;
            int j;
            // index and j advance in step, so element j is stored under "IntValue_" + j, the same
            // key getIntList reads.
            for (j = 0; j < length; j++) {
              int value = values[j];
              localEditor.putInt("IntValue_" + index, value);
              int next = index + 1;
              index = next;
            }
            localEditor.apply();
          }

	/**
	 * Boxes each int in order; an empty input gives an empty array.
	 */
	public static Integer[] toIntegerArray(int[] paramArrayOfInt)
	  {
	    Integer[] arrayOfInteger = new Integer[paramArrayOfInt.length];
	    for (int i = 0; i < paramArrayOfInt.length; i++) {
	      arrayOfInteger[i] = Integer.valueOf(paramArrayOfInt[i]);
	    }
	    return arrayOfInteger;
	  }

	/**
	 * Unboxes in order; the array itself must not be null.
	 */
	public static int[] toPrimitiveArray(Integer[] paramArrayOfInteger)
	  {
	    int[] arrayOfInt = new int[paramArrayOfInteger.length];
	    for (int i = 0; i < paramArrayOfInteger.length; i++) {
	      // intValue on a null element throws NullPointerException.
	      arrayOfInt[i] = paramArrayOfInteger[i].intValue();
	    }
	    return arrayOfInt;
	  }

	/**
	 * Parsing is left to PromotionPattern.parsePatterns; when nothing is saved, it receives ""
	 * rather than null.
	 */
	public static List<PromotionPattern> getSmsPatterns(Context context)
	  {
	    SharedPreferences prefs = context.getSharedPreferences(smsPatternPrefsName, Context.MODE_PRIVATE);
	    // The stored text is the raw string passed to saveSmsPatterns.
	    return PromotionPattern.parsePatterns(prefs.getString("patterns", ""));
	  }

	public static void saveSmsPatterns(Context context, String paramString) {
            if (context == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(smsPatternPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("patterns", paramString);
            localEditor.apply();
          }

	/**
	 * Reads the global promotion list from the package file and logs the raw JSON text before
	 * parsing; a missing key hands "" to Promotion.fromJson.
	 */
	public static List<Promotion> getPromotions(Context context) {
            SharedPreferences prefs = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            String str = prefs.getString("promotions", "");
            JLog.i("AAA", str);
            return Promotion.fromJson(str);
          }

	/**
	 * Takes no list argument: it serializes whatever list the running application's AppState
	 * currently holds, so that list must be updated before this is called.
	 */
	public static void savePromotions(Context paramContext) {
            if (paramContext == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            // The source is the controller singleton's AppState, not the context passed in, so the
            // context only selects where the text is written.
            String str = Promotion.toJson(ApplicationController.getInstance().getAppState().getPromotions());
            localEditor.putString("promotions", str);
            localEditor.apply();
          }

	/**
	 * Same as getPromotions but for the "promotions2" key, the second list.
	 */
	public static List<Promotion> getPromotions2(Context paramContext) {
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            String str = localSharedPreferences.getString("promotions2", "");
            JLog.i("AAA", str);
            return Promotion.fromJson(str);
          }

	/**
	 * Persists the second promotion list taken from the live AppState, mirroring savePromotions.
	 */
	public static void savePromotions2(Context paramContext) {
            if (paramContext == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            // Reads getPromotions2 from the live AppState, the list that getAppState loads through
            // getPromotions2.
            String str = Promotion.toJson(ApplicationController.getInstance().getAppState().getPromotions2());

            localEditor.putString("promotions2", str);
            localEditor.apply();
          }

	/**
	 * The key depends on the current network from the live AppState, so each network keeps its own
	 * saved list. When the network is null the key becomes "promotions_null".
	 */
	public static List<Promotion> getUserPromotions(Context paramContext) {
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            // A change of network between save and read makes this look up a different key and
            // return whatever list that network last saved.
            String str = localSharedPreferences.getString("promotions_" + ApplicationController.getInstance().getAppState().getNetwork(), "");
            return Promotion.fromJson(str);
          }

	/**
	 * Saves the given list under the key of the network the app state holds at the moment of the
	 * call.
	 */
	public static void saveUserPromotions(Context context, List<Promotion> promotions) {
            if (context == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            String str = Promotion.toJson(promotions);

            // Must use the same key formula as getUserPromotions, or saved lists could not be read
            // back.
            localEditor.putString("promotions_" + ApplicationController.getInstance().getAppState().getNetwork(), str);
            localEditor.apply();
          }

	/**
	 * Second-SIM version of getUserPromotions, keyed by getNetwork2 under the "promotions2_"
	 * prefix.
	 */
	public static List<Promotion> getUserPromotions2(Context paramContext) {
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            String str = localSharedPreferences.getString("promotions2_" + ApplicationController.getInstance().getAppState().getNetwork2(), "");

            return Promotion.fromJson(str);
          }

	/**
	 * Saves the list under the second SIM's network key, matching getUserPromotions2.
	 */
	public static void saveUserPromotions2(Context context, List<Promotion> promotions) {
            if (context == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            String str = Promotion.toJson(promotions);

            localEditor.putString("promotions2_" + ApplicationController.getInstance().getAppState().getNetwork2(), str);
            localEditor.apply();
          }

	/**
	 * Returns a new, possibly empty list in every path and never null, so callers can iterate
	 * without checks.
	 */
	public static List<ContactInfo> getTopupContacts(Context context) {
            SharedPreferences localSharedPreferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            String str = localSharedPreferences.getString("topup_contacts", "");
            // saveTopupContacts stores "" for a null or empty list, and this test turns that back
            // into an empty list without trying to parse "".
            if (TextUtils.isEmpty(str)) 
            {
              return new ArrayList<ContactInfo>();
            }

            try 
            {
              // Items are added one at a time, so a broken element is skipped while the others
              // survive.
              ArrayList<ContactInfo> localArrayList = new ArrayList<ContactInfo>();

              JSONArray localJSONArray = new JSONArray(str);

              int i = localJSONArray.length();
              
              for (int j = 0; j < i; j++)
              {
                // Bad entries, whether not objects or rejected by the ContactInfo constructor, are
                // printed and skipped; the loop goes on to the next index.
                try {
                  JSONObject localJSONObject = localJSONArray.getJSONObject(j);

                  ContactInfo localContactInfo = new ContactInfo(localJSONObject);

                  localArrayList.add(localContactInfo);
                }
                catch (Exception itemException) {
                  itemException.printStackTrace();
                }
              }

              // Reached only when the outer text parsed as an array; text that is not a JSON array
              // falls to the outer catch and yields an empty list.
              return localArrayList;
            } catch (Exception localException) {
              localException.printStackTrace();
            }return new ArrayList<ContactInfo>();
          }
	
	/**
	 * Serializes contacts to a JSON array string; a null or empty list is stored as "" so
	 * getTopupContacts can skip parsing.
	 */
	public static void saveTopupContacts(Context paramContext, List<ContactInfo> paramList)
          {
            if (paramContext == null)
            {
              return;
            }
            
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            
            String str = "";
            // The null check comes first so isEmpty is never called on null.
            if ((paramList != null) && (!paramList.isEmpty()))
            {
              JSONArray localJSONArray = new JSONArray();

              Iterator localIterator = paramList.iterator();

              while (localIterator.hasNext()) {
                ContactInfo localContactInfo = (ContactInfo)localIterator.next();
                JSONObject localJSONObject = localContactInfo.toJson();
                // Contacts whose toJson returns null are left out, so the saved array can be
                // shorter than the list.
                if (localJSONObject != null) {
                  localJSONArray.put(localJSONObject);
                }

              }

              str = localJSONArray.toString();
            }

            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("topup_contacts", str);
            localEditor.apply();
          }
	
	/**
	 * Stores the first SIM's package as separate typed keys; getNetworkPackage reads the same keys
	 * back. A null package or context makes the call a no-op.
	 */
	public static void saveNetworkPackage(Context paramContext, PackageInfo2 paramPackageInfo)
      {
        // The package is checked before the context, but both checks only return, so their order
        // does not change the result.
        if (paramPackageInfo == null) 
        {
          return;
        }
        
        if (paramContext == null)
        {
          return;
        }
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
        Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("network", paramPackageInfo.getNetwork());
        localEditor.putString("name", paramPackageInfo.getName());
        localEditor.putString("intro", paramPackageInfo.getIntro());
        localEditor.putString("shortIntro", paramPackageInfo.getShortIntro());
        // Costs are stored as floats, so the getters on PackageInfo2 must return values that fit a
        // float for the round trip to match.
        localEditor.putFloat("extraCostPerMinute", paramPackageInfo.getExtraCostPerMinute());
        localEditor.putFloat("intraCostPerMinute", paramPackageInfo.getIntraCostPerMinute());
        localEditor.putFloat("roamingSmsCost", paramPackageInfo.getRoamingSmsCost());
        localEditor.putFloat("intraSmsCost", paramPackageInfo.getIntraSmsCost());
        localEditor.putFloat("extraSmsCost", paramPackageInfo.getExtraSmsCost());
        localEditor.putInt("isPrePaid", paramPackageInfo.getPrepaidFlag());
        localEditor.apply();
      }

	/**
	 * Second-SIM copy of saveNetworkPackage: identical fields with a "2" suffix on every key, so
	 * both packages coexist in the same file.
	 */
	public static void saveNetworkPackage2(Context context, PackageInfo2 paramPackageInfo)
          {
            if (paramPackageInfo == null) {
              return;
            }
            
            if (context == null)
            {
              return;
            }
            SharedPreferences localSharedPreferences = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            // Every key here must keep its "2" suffix in step with getNetworkPackage2, or the
            // second package would overwrite or miss the first one's values.
            localEditor.putString("network2", paramPackageInfo.getNetwork());
            localEditor.putString("name2", paramPackageInfo.getName());
            localEditor.putString("intro2", paramPackageInfo.getIntro());
            localEditor.putString("shortIntro2", paramPackageInfo.getShortIntro());
            localEditor.putFloat("extraCostPerMinute2", paramPackageInfo.getExtraCostPerMinute());
            localEditor.putFloat("intraCostPerMinute2", paramPackageInfo.getIntraCostPerMinute());
            localEditor.putFloat("roamingSmsCost2", paramPackageInfo.getRoamingSmsCost());
            localEditor.putFloat("intraSmsCost2", paramPackageInfo.getIntraSmsCost());
            localEditor.putFloat("extraSmsCost2", paramPackageInfo.getExtraSmsCost());
            localEditor.putInt("isPrePaid2", paramPackageInfo.getPrepaidFlag());
            localEditor.apply();
          }

	/**
	 * Always builds a new PackageInfo2 for a non-null context, even when nothing was saved, so
	 * callers get a filled object instead of null.
	 */
	public static PackageInfo2 getNetworkPackage(Context context) {
            if (context == null) {
              return null;
            } 
            SharedPreferences prefs = context.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);
            
            PackageInfo2 info = new PackageInfo2();
            
            info.setNetwork(prefs.getString("network", ""));
            // Name, intro and short intro fall back to string resources; intro and short intro
            // share the same resource, so an unsaved package shows the same text for both.
            info.setName(prefs.getString("name", context.getResources().getString(R.string.package_cus_name)));
            info.setIntro(prefs.getString("intro", context.getResources().getString(R.string.package_cus_intro)));
            info.setShortIntro(prefs.getString("shortIntro", context.getResources().getString(R.string.package_cus_intro)));
            // Missing costs default to 0.0, so an unsaved package prices every call and SMS at
            // zero.
            info.setExtraCostPerMinute(prefs.getFloat("extraCostPerMinute", 0.0F));
            info.setIntraCostPerMinute(prefs.getFloat("intraCostPerMinute", 0.0F));
            info.setRoamingSmsCost(prefs.getFloat("roamingSmsCost", 0.0F));
            info.setIntraSmsCost(prefs.getFloat("intraSmsCost", 0.0F));
            info.setExtraSmsCost(prefs.getFloat("extraSmsCost", 0.0F));
            // id, type and active are not stored at all and are always set to these fixed values
            // on read.
            info.setId(0);
            info.setType(6);
            // A never-saved package reads as prepaid flag 1.
            info.setPrepaidFlag(prefs.getInt("isPrePaid", 1));
            info.setActive(false);
            return info;
          }

	/**
	 * Second-SIM reader, identical to getNetworkPackage except for the "2"-suffixed keys.
	 */
	public static PackageInfo2 getNetworkPackage2(Context paramContext)
	  {
	    if (paramContext == null) {
	      return null;
	    }
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(packagePrefsName, Context.MODE_PRIVATE);

	    PackageInfo2 localPackageInfo = new PackageInfo2();

	    localPackageInfo.setNetwork(localSharedPreferences.getString("network2", ""));
	    localPackageInfo.setName(localSharedPreferences.getString("name2", paramContext.getResources().getString(R.string.package_cus_name)));
	    localPackageInfo.setIntro(localSharedPreferences.getString("intro2", paramContext.getResources().getString(R.string.package_cus_intro)));

	    localPackageInfo.setShortIntro(localSharedPreferences.getString("shortIntro2", paramContext.getResources().getString(R.string.package_cus_intro)));

	    localPackageInfo.setExtraCostPerMinute(localSharedPreferences.getFloat("extraCostPerMinute2", 0.0F));
	    localPackageInfo.setIntraCostPerMinute(localSharedPreferences.getFloat("intraCostPerMinute2", 0.0F));
	    localPackageInfo.setRoamingSmsCost(localSharedPreferences.getFloat("roamingSmsCost2", 0.0F));
	    localPackageInfo.setIntraSmsCost(localSharedPreferences.getFloat("intraSmsCost2", 0.0F));
	    localPackageInfo.setExtraSmsCost(localSharedPreferences.getFloat("extraSmsCost2", 0.0F));
	    localPackageInfo.setId(0);
	    localPackageInfo.setType(6);
	    // Same defaults as the first SIM: prepaid flag 1, id 0, type 6, inactive.
	    localPackageInfo.setPrepaidFlag(localSharedPreferences.getInt("isPrePaid2", 1));
	    localPackageInfo.setActive(false);
	    return localPackageInfo;
	  }

	/**
	 * Builds an AppsConfig from the ads file, with defaults chosen so an unconfigured app has
	 * popups disabled and zero fill rate and size.
	 */
	public static AdsConfig getAdsConfig(Context paramContext)
	  {
	    if (paramContext == null) {
	      return null;
	    }
	    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(adsPrefsName, Context.MODE_PRIVATE);
	    AdsConfig localAdsConfig = new AdsConfig();
	    localAdsConfig.setPopupEnable(localSharedPreferences.getBoolean("popup_enable", false));
	    localAdsConfig.setFillRate(localSharedPreferences.getInt("fill_rate", 0));
	    localAdsConfig.setPopupAdsSize(localSharedPreferences.getInt("popup_ads_size", 0));
	    // The type falls back to the literal "empty" rather than null, while both unit ids fall
	    // back to null.
	    localAdsConfig.setAdsType(localSharedPreferences.getString("ads_type", "empty"));
	    localAdsConfig.setFacebookUnitId(localSharedPreferences.getString("facebook_unit_id", null));

	    // Both restriction flags default to true when missing, the opposite of popup_enable.
	    localAdsConfig.setWifiOnly(localSharedPreferences.getBoolean("wifi_only", true));
	    localAdsConfig.setFreeUserOnly(localSharedPreferences.getBoolean("free_user_only", true));
	    localAdsConfig.setFacebookPromotionUnitId(localSharedPreferences.getString("facebook_promotion_unit_id", null));
	    return localAdsConfig;
	  }

	/**
	 * Writes every field getAdsConfig reads, in one apply; a null config throws
	 * NullPointerException on the first getter.
	 */
	public static void saveAdsConfig(Context context, AdsConfig paramAdsConfig) {
            if (context == null) {
              return;
            }
            SharedPreferences localSharedPreferences = context.getSharedPreferences(adsPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putBoolean("popup_enable", paramAdsConfig.isPopupEnable());
            localEditor.putInt("fill_rate", paramAdsConfig.getFillRate());
            localEditor.putInt("popup_ads_size", paramAdsConfig.getPopupAdsSize());
            localEditor.putBoolean("wifi_only", paramAdsConfig.isWifiOnly());
            localEditor.putBoolean("free_user_only", paramAdsConfig.isFreeUserOnly());
            localEditor.putString("ads_type", paramAdsConfig.getAdsType());
            localEditor.putString("facebook_unit_id", paramAdsConfig.getFacebookUnitId());
            localEditor.putString("facebook_promotion_unit_id", paramAdsConfig.getFacebookPromotionUnitId());
            localEditor.apply();
          }

	/**
	 * saveUser writes each key from the matching getter, so values round-trip. A new field must be
	 * paired the same way in both methods.
	 */
	public static User getUser(Context context) {
            // No null-context guard here, unlike saveUser; a missing key yields id 0, null
            // Facebook id and token, and "" for the text fields.
            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
            User localUser = new User();
            localUser.setId(localSharedPreferences.getInt("id", 0));
            localUser.setFacebookId(localSharedPreferences.getString("facebook_id", null));
            localUser.setToken(localSharedPreferences.getString("token", null));
            localUser.setAccountName(localSharedPreferences.getString("name", ""));
            localUser.setWalletBalance(localSharedPreferences.getInt("balance", 0));
            localUser.setEmail(localSharedPreferences.getString("email", ""));
            localUser.setPhone(localSharedPreferences.getString("phone", ""));
            // The stored key "isPasswordSetted" is the one saveUser writes; it differs from the
            // "isPassWord" key used by saveIsPassWord and getIsPassWord.
            localUser.setHasPassword(localSharedPreferences.getBoolean("isPasswordSetted", false));
            
            // The bank keys are written by saveBankInfo and the card keys by saveCardInfo, not by
            // saveUser, so these values change only when those methods run.
            localUser.setBankCode(localSharedPreferences.getString("bank_code", ""));
            localUser.setBankName(localSharedPreferences.getString("bank_name", ""));
            localUser.setBankFixedFee(localSharedPreferences.getInt("bank_fee_additional", 0));
            localUser.setBankFeePercent(localSharedPreferences.getFloat("bank_fee_percent", 0.0F));
            // Bank mode defaults to 1 rather than 0 when saveBankInfo has not run.
            localUser.setBankMode(localSharedPreferences.getInt("bank_mode", 1));
            localUser.setBankAccountNumber(localSharedPreferences.getString("bank_acc_number", ""));

            localUser.setCardHolder(localSharedPreferences.getString("bank_card_holder", ""));
            localUser.setCardNumber(localSharedPreferences.getString("bank_card_number", ""));

            localUser.setCardSinceMonth(localSharedPreferences.getString("bank_card_since_month", ""));
            localUser.setCardSinceYear(localSharedPreferences.getString("bank_card_since_year", ""));
            
            // The three role flags default to 0 and are written by saveUser.
            localUser.setIsCtv(localSharedPreferences.getInt("is_ctv", 0));
            localUser.setCtvRefer(localSharedPreferences.getInt("ctv_refer", 0));
            localUser.setIsAgent(localSharedPreferences.getInt("is_agent", 0));
            
            return localUser;
          }

	/**
	 * Writes the account fields, the password flag and the role flags; bank and card details are
	 * left untouched, so saving a user does not clear them.
	 */
	public static void saveUser(Context context, User paramUser) {
            if (context == null) {
              return;
            }
            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
            
            Editor localEditor = localSharedPreferences.edit();
            // Each put mirrors a read in getUser with the same key and type; changing a type here
            // without changing the read makes getUser throw ClassCastException.
            localEditor.putInt("id", paramUser.getId());
            localEditor.putString("facebook_id", paramUser.getFacebookId());
            localEditor.putString("name", paramUser.getAccountName());
            localEditor.putString("token", paramUser.getToken());
            localEditor.putInt("balance", paramUser.getWalletBalance());
            localEditor.putString("email", paramUser.getEmail());
            localEditor.putString("phone", paramUser.getPhone());
            localEditor.putBoolean("isPasswordSetted", paramUser.hasPassword());
           
            // Role flags are stored as ints, matching the getInt reads in getUser.
            localEditor.putInt("is_ctv", paramUser.getIsCtv());
            localEditor.putInt("ctv_refer", paramUser.getCtvRefer());
            localEditor.putInt("is_agent", paramUser.getIsAgent());
            localEditor.apply();
          }

	/**
	 * Writes "isPassWord", a key separate from "isPasswordSetted"; no null-context guard.
	 */
	public static void saveIsPassWord(boolean isPassWord, Context context) {
           
            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putBoolean("isPassWord", isPassWord);
            localEditor.apply();
          }

	/**
	 * Returns false when the flag was never written.
	 */
	public static boolean getIsPassWord(Context context) {
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
            return localSharedPreferences.getBoolean("isPassWord", false);
          }

	/**
	 * Writes the "isLixi" flag to the user file; there is no getter for it in this class.
	 */
	public static void saveIsLixi(boolean isLixi, Context context) {
          
          SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
          Editor localEditor = localSharedPreferences.edit();
          localEditor.putBoolean("isLixi", isLixi);
          localEditor.apply();
        }
	
	/**
	 * Writes the "callogChange" flag that getCallogChange returns.
	 */
	public static void saveCallogChange(boolean changed, Context context) {
	          
	          SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
	          Editor localEditor = localSharedPreferences.edit();
	          localEditor.putBoolean("callogChange", changed);
	          localEditor.apply();
	        }

	/**
	 * Returns false when the flag was never written.
	 */
	public static boolean getCallogChange(Context context) {
	            
	            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
	            return localSharedPreferences.getBoolean("callogChange", false);
	          }
	
	/**
	 * Writes the "showAcc" flag read by getShowAcc.
	 */
	public static void saveShowAcc(boolean show, Context context) {
		          
		          SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		          Editor localEditor = localSharedPreferences.edit();
		          localEditor.putBoolean("showAcc", show);
		          localEditor.apply();
		        }

	/**
	 * Defaults to true, so the account is shown until a false is saved.
	 */
	public static boolean getShowAcc(Context context) {
		            
		            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		            return localSharedPreferences.getBoolean("showAcc", true);
		          }
	
	/**
	 * Returns 1000 when no amount has been saved.
	 */
	public static int getAmountCompare(Context context) {
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
            return localSharedPreferences.getInt("AmountCompare", 1000);
          }
	
	/**
	 * Writes the amount read back by getAmountCompare, with no null-context guard.
	 */
	public static void saveAmountCompare(int Amount, Context context) {
		
		 SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
		 Editor localEditor = localSharedPreferences.edit();
		 localEditor.putInt("AmountCompare", Amount);
         localEditor.apply();
		
		
	}

	/**
	 * Turns the saved integer list into a comma-separated string of names from the socialNetworks
	 * string array, using each integer as an index into that array.
	 */
	public static String getSocialNetworkNames(Context context) {
            Integer[] arrayOfInteger = getIntList(context);
            String[] arrayOfString = context.getResources().getStringArray(R.array.socialNetworks);
            String str = "";
            // For an empty list the loop is skipped and the result is "".
            if (arrayOfInteger.length > 0)
            {
              int i = arrayOfInteger.length;
              // Each name is added with a leading space; an index outside the array throws
              // ArrayIndexOutOfBoundsException.
              for (int j = 0; j < i; j++) {
                int k = arrayOfInteger[j];
                String appended = str + " " + arrayOfString[k];
                str = appended;
              }
            }
            // With indexes [0, 2] and names "A", "B", "C", the loop gives " A C", trim gives "A C"
            // and replace gives "A, C".
            String joined = str.trim().replace(" ", ", ");
            return joined;
          }
	
	/**
	 * Writes only the four card keys into the user file, leaving account and bank keys as they
	 * were.
	 */
	public static void saveCardInfo(Context context, User paramUser) {
            if (context == null) {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
          
            localEditor.putString("bank_card_number", paramUser.getCardNumber());
            localEditor.putString("bank_card_holder", paramUser.getCardHolder());
            localEditor.putString("bank_card_since_month", paramUser.getCardSinceMonth());
            localEditor.putString("bank_card_since_year", paramUser.getCardSinceYear());
            localEditor.apply();
          }

	/**
	 * Writes the bank mode, code, name and fees; the account number key read by getUser is not
	 * part of this save.
	 */
	public static void saveBankInfo(Context context, User paramUser) {
          if (context == null) {
            return;
          } 
          SharedPreferences localSharedPreferences = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE);
          Editor localEditor = localSharedPreferences.edit();          
          localEditor.putInt("bank_mode", paramUser.getBankMode());
          localEditor.putString("bank_code", paramUser.getBankCode());
          localEditor.putString("bank_name", paramUser.getBankName());
          // SharedPreferences has no double type, so the fee percent is narrowed to float here and
          // read back with getFloat.
          localEditor.putFloat("bank_fee_percent", (float)paramUser.getBankFeePercent());
          localEditor.putInt("bank_fee_additional", paramUser.getBankFixedFee());
          localEditor.apply();
        }

	/**
	 * Reads every app-state key with its own default, then also fills promotions, top-up contacts
	 * and ads config from their separate files.
	 */
	public static AppState getAppState(Context context) {
            // A null context gives a fresh AppState with whatever defaults its constructor sets,
            // not the defaults used below.
            if (context == null) {
              return new AppState();
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            
            // Null defaults for network and package name and -1 for package ids mean "nothing
            // chosen" until saveAppState runs.
            String network = localSharedPreferences.getString("network", null);
            int packageId = localSharedPreferences.getInt("packageId", -1);
            String packageName = localSharedPreferences.getString("packageName", null);
            boolean isDualSim = localSharedPreferences.getBoolean("is_dual_sim", false);
            boolean checkDualSim = localSharedPreferences.getBoolean("check_dual_sim", false);
            String network2 = localSharedPreferences.getString("network2", null);
            int packageId2 = localSharedPreferences.getInt("packageId2", -1);
            String packageName2 = localSharedPreferences.getString("packageName2", null);
            int historySync = localSharedPreferences.getInt("historySync", 0);
            int lastestSyncCallId = localSharedPreferences.getInt("lastestSyncCallId", 0);
            int lastestSyncSmsId = localSharedPreferences.getInt("lastestSyncSMSId", 0);
            // The middle sync ids default to -1, unlike the latest ids, which default to 0.
            int middleSyncCallId = localSharedPreferences.getInt("middleSyncCallId", -1);
            int middleSyncSmsId = localSharedPreferences.getInt("middleSyncSMSId", -1);
            float balance = localSharedPreferences.getFloat("balance", 0.0F);
            String balanceText = localSharedPreferences.getString("balanceText", "");
            boolean showAfterCall = localSharedPreferences.getBoolean("showAfterCall", true);
            boolean warnBeforeCall = localSharedPreferences.getBoolean("warnBeforeCall", true);

            boolean showAfterSms = localSharedPreferences.getBoolean("showAfterSMS", true);
            boolean isFirstTime = localSharedPreferences.getBoolean("isFirstTime", true);
            boolean balanceCheckScheduled = localSharedPreferences.getBoolean("balanceCheckScheduled", false);
            String subInfo = localSharedPreferences.getString("subinfo", null);
            String deviceId = localSharedPreferences.getString("device_id", null);

            int isPrepaid = localSharedPreferences.getInt("is_prepaid", -1);
            
            int is_prepaid2 = localSharedPreferences.getInt("is_prepaid2", -1);
            long promotionStartTime = localSharedPreferences.getLong("promotion_start_time", 0L);

            // The promotion item stays null unless a start time was saved.
            PromotionItem localPromotionItem = null;

            // A start time of 0 is treated the same as no promotion, so a period saved with start
            // 0 is read back as null.
            if (promotionStartTime != 0L) {
              localPromotionItem = new PromotionItem();
              localPromotionItem.setStartTime(promotionStartTime);
              localPromotionItem.setEndTime(localSharedPreferences.getLong("promotion_end_time", 0L));
              localPromotionItem.setContent(localSharedPreferences.getString("promotion_content", ""));
            }

            float averageSpent = localSharedPreferences.getFloat("average_spent", 0.0F);
            int dataPackageId = localSharedPreferences.getInt("data3g_package_id", -1);
            String dataPackageName = localSharedPreferences.getString("data3g_package_name", "");
            String dataPackageNetwork = localSharedPreferences.getString("data_package_network", "");
            int dataPackageVolume = localSharedPreferences.getInt("data_package_volumn", 0);
            int dataPackageId2 = localSharedPreferences.getInt("data_package_id2", -1);
            String dataPackageName2 = localSharedPreferences.getString("data_package_name2", "");
            
            boolean autoCheckBalance = localSharedPreferences.getBoolean("auto_check_balance", true);
            // Missing check time defaults to 1260.
            int balanceCheckTime = localSharedPreferences.getInt("balance_check_time", 1260);
            boolean hideIntro = localSharedPreferences.getBoolean("hide_intro", false);
            String historySortType = localSharedPreferences.getString("history_sort_type", SpentHistoryAdapter.groupByContact);
            String ussdTopup = localSharedPreferences.getString("ussd_topup", "");
            
            boolean isPackageCustom = localSharedPreferences.getBoolean("isPackageCustom", false);
            boolean isPackageCustom2 = localSharedPreferences.getBoolean("isPackageCustom2", false);
            
            
            String province = localSharedPreferences.getString("province", null);
            int guideIndex = localSharedPreferences.getInt("guideIndex", -1);
            boolean serviceScan = localSharedPreferences.getBoolean("serviceScan", false);
            
            String recentFunction1 = localSharedPreferences.getString("recentFunction1", null);
            String recentFunction2 = localSharedPreferences.getString("recentFunction2", null);
            long startReportTime = localSharedPreferences.getLong("startReportTime", 0L);

            long appFirstTime = localSharedPreferences.getLong("appFirstTime", 0L);
            long lastTopupTime = localSharedPreferences.getLong("lastTopupTime", 0L);
            // The default top-up type and the history sort type fall back to constants defined on
            // TopupOrder and SpentHistoryAdapter.
            String defaultTopupType = localSharedPreferences.getString("defaultTopupType", TopupOrder.TYPE_DEPOSIT_LATE);
            
            boolean closeLabankey = localSharedPreferences.getBoolean("closeLabankey", false);
            
            int dataUsageIntervalCheck = localSharedPreferences.getInt("data_usage_interval_check", DataUsageSettingFragment.defaultInterval);
            // The period start defaults to -1 rather than 0.
            long dataPeriodStart = localSharedPreferences.getLong("data_period_start", -1L);
            long dataPeriodEnd = localSharedPreferences.getLong("data_period_end", 0L);
            int dataPeriod = localSharedPreferences.getInt("data_period", 0);
            long warningOverVolume = localSharedPreferences.getLong("warning_over_volumn", 0L);
            long warningNearVolume = localSharedPreferences.getLong("warning_near_volumn", 0L);
           
            // Assigned after all reads, so every field is set from a local value read earlier.
            AppState appState = new AppState();
            appState.setNetwork(network);
            appState.setPackageId(packageId);
            appState.setPackageName(packageName);
            appState.setHistorySync(historySync);
            appState.setLastSyncedCallId(lastestSyncCallId);
            appState.setLastSyncedSmsId(lastestSyncSmsId);
            appState.setBalance(balance);
            
            appState.setBalanceText(balanceText);
            appState.setShowAfterCall(showAfterCall);
            appState.setWarnBeforeCall(warnBeforeCall);
            appState.setShowAfterSms(showAfterSms);
            appState.setFirstTime(isFirstTime);
            appState.setSubInfo(subInfo);
            appState.setDeviceId(deviceId);
            appState.setPrepaidFlag(isPrepaid);
            
            appState.setPrepaidFlag2(is_prepaid2);
            
            appState.setMiddleSyncCallId(middleSyncCallId);
            appState.setMiddleSyncSmsId(middleSyncSmsId);
            appState.setPromotion(localPromotionItem);
            appState.setAverageSpent(averageSpent);
            appState.setDataPackageId(dataPackageId);
            appState.setDataPackageName(dataPackageName);
            
            appState.setNetwork2(network2);
            appState.setPackageId2(packageId2);
            appState.setPackageName2(packageName2);
            appState.setDualSim(isDualSim);
            appState.setCheckDualSim(checkDualSim);
            appState.setDataPackageId2(dataPackageId2);
            appState.setDataPackageName2(dataPackageName2);
            
            appState.setBalanceCheckScheduled(balanceCheckScheduled);
            appState.setAutoCheckBalance(autoCheckBalance);
            appState.setBalanceCheckTime(balanceCheckTime);
            appState.setHideIntro(hideIntro);
            appState.setHistorySortType(historySortType);
            appState.setUssdTopup(ussdTopup);
            
            // The four SMS top-up fields are read and assigned here; saveAppState does not write
            // them.
            String smsTopupBank = localSharedPreferences.getString("smsTopupBank", "");
            String smsTopupAccount = localSharedPreferences.getString("smsTopupAccount", "");
            String smsTopupAmount = localSharedPreferences.getString("smsTopupAmount", "");
            String smsTopupNumber = localSharedPreferences.getString("smsTopupNumber", "");
            appState.setSmsTopupBank(smsTopupBank);
            appState.setSmsTopupAmount(smsTopupAmount);
            appState.setSmsTopupAccount(smsTopupAccount);
            appState.setSmsTopupNumber(smsTopupNumber);
            
            appState.setPackageCustom(isPackageCustom);
            appState.setPackageCustom2(isPackageCustom2);
            
            // These calls read the package file, so the state returned mirrors the promotion lists
            // last written by savePromotions and savePromotions2.
            appState.setPromotions(getPromotions(context));
            appState.setPromotions2(getPromotions2(context));
            appState.setProvince(province);
            appState.setGuideIndex(guideIndex);
            appState.setServiceScanned(serviceScan);
            
            appState.setRecentFunction1(recentFunction1);
            appState.setRecentFunction2(recentFunction2);
            appState.setStartReportTime(startReportTime);
            // getTopupContacts never returns null, so the state always holds a list, possibly
            // empty.
            appState.setTopupContacts(getTopupContacts(context));
            appState.setAppFirstTime(appFirstTime);
            appState.setLastTopupTime(lastTopupTime);
            appState.setDefaultTopupType(defaultTopupType);
            appState.setGuideClosed(closeLabankey);
            appState.setDataCheckInterval(dataUsageIntervalCheck);

            appState.setDataPackageNetwork(dataPackageNetwork);
            appState.setDataPeriodStart(dataPeriodStart);
            appState.setDataPeriodEnd(dataPeriodEnd);
            appState.setDataPeriodDays(dataPeriod);
            // The volume saved under "data_package_volumn" is handed to setDataLimitMb.
            appState.setDataLimitMb(dataPackageVolume);
            appState.setNearVolumeWarnedPeriod(warningNearVolume);
            appState.setOverVolumeWarnedPeriod(warningOverVolume);

            // The ads config comes from its own file through getAdsConfig.
            appState.setAdsConfig(getAdsConfig(context));
            return appState;
          }

	/**
	 * Writes the core state fields in one apply. Many fields read by getAppState, such as
	 * province, data period and promotion period, are written only by their dedicated savers
	 * below, so a change to them is lost unless that saver is called.
	 */
	public static void saveAppState(Context context, AppState paramAppState)
          {
            if (context == null) {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("network", paramAppState.getNetwork());
            localEditor.putInt("packageId", paramAppState.getPackageId());
            localEditor.putString("packageName", paramAppState.getPackageName());

            localEditor.putString("network2", paramAppState.getNetwork2());
            localEditor.putInt("packageId2", paramAppState.getPackageId2());
            localEditor.putString("packageName2", paramAppState.getPackageName2());
            
            localEditor.putInt("historySync", paramAppState.getHistorySync());
            localEditor.putInt("lastestSyncCallId", paramAppState.getLastSyncedCallId());
            localEditor.putInt("lastestSyncSMSId", paramAppState.getLastSyncedSmsId());
            localEditor.putFloat("balance", paramAppState.getBalance());
            
            localEditor.putString("balanceText", paramAppState.getBalanceText());
            localEditor.putBoolean("showAfterCall", paramAppState.isShowAfterCall());
            localEditor.putBoolean("showAfterSMS", paramAppState.isShowAfterSms());
            localEditor.putBoolean("warnBeforeCall", paramAppState.isWarnBeforeCall());
            localEditor.putBoolean("isFirstTime", paramAppState.isFirstTime());
            localEditor.putString("device_id", paramAppState.getDeviceId());
            // A null subInfo leaves any earlier stored value in place instead of removing it.
            if (paramAppState.getSubInfo() != null){
            	localEditor.putString("subinfo", paramAppState.getSubInfo());
            }
                        
            // The prepaid flags are ints, with -1 as the read default for "unknown".
            localEditor.putInt("is_prepaid", paramAppState.getPrepaidFlag());
            
            localEditor.putInt("is_prepaid2", paramAppState.getPrepaidFlag2());
            
            localEditor.putInt("middleSyncCallId", paramAppState.getMiddleSyncCallId());
            localEditor.putInt("middleSyncSMSId", paramAppState.getMiddleSyncSmsId());
            localEditor.putFloat("average_spent", paramAppState.getAverageSpent());

            localEditor.putInt("data3g_package_id", paramAppState.getDataPackageId());
            localEditor.putString("data3g_package_name", paramAppState.getDataPackageName());
            
            localEditor.putInt("data_package_id2", paramAppState.getDataPackageId2());
            localEditor.putString("data_package_name2", paramAppState.getDataPackageName2());
            
            
            localEditor.putBoolean("check_dual_sim", paramAppState.isCheckDualSim());
            localEditor.putBoolean("is_dual_sim", paramAppState.isDualSim());
            localEditor.putBoolean("balanceCheckScheduled", paramAppState.isBalanceCheckScheduled());
            localEditor.putBoolean("auto_check_balance", paramAppState.isAutoCheckBalance());
            localEditor.putInt("balance_check_time", paramAppState.getBalanceCheckTime());
            localEditor.putBoolean("hide_intro", paramAppState.isHideIntro());
            localEditor.putBoolean("isPackageCustom", paramAppState.isPackageCustom());
            localEditor.putBoolean("isPackageCustom2", paramAppState.isPackageCustom2());
            
            // apply commits every put above together to the in-memory store before returning.
            localEditor.apply();
          }

	/**
	 * Stores the numeric balance and its display text in one apply so they stay in step.
	 */
	public static void saveBalance(Context context, float paramFloat, String paramString)
          {
            if (context == null) {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putFloat("balance", paramFloat);
            localEditor.putString("balanceText", paramString);
            
            localEditor.apply();
          }

	/**
	 * Writes the flag that getAppState hands to setGuideClosed.
	 */
	public static void saveCloseLabankey(Context context, boolean paramBoolean)
          {
            if (context == null) {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putBoolean("closeLabankey", paramBoolean);
            localEditor.apply();
          }

	/**
	 * Stores the time read back into appFirstTime by getAppState.
	 */
	public static void saveAppFirstTime(Context context, long paramLong)
          {
            if (context == null) {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putLong("appFirstTime", paramLong);
            localEditor.apply();
          }

	/**
	 * Writes the top-up type that getAppState otherwise defaults to TopupOrder.TYPE_DEPOSIT_LATE.
	 */
	public static void saveDefaultTopupType(Context context, String paramString)
          {
            if (context == null) {
              return;
            } 

            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("defaultTopupType", paramString);
            localEditor.apply();
          }

	/**
	 * Updates only the average spent value, without rewriting the rest of the state.
	 */
	public static void saveAverageSpent(Context context, float paramFloat)
          {
            if (context == null) {
              return;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putFloat("average_spent", paramFloat);
            localEditor.apply();
          }

	/**
	 * Writes the first data package's id and name under the same keys saveData3gPackage uses.
	 */
	public static void saveDataPackage(Context context, int paramInt, String paramString)
          {
            if (context == null) {
              return;
            }
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putInt("data3g_package_id", paramInt);
            localEditor.putString("data3g_package_name", paramString);
            localEditor.apply();
          }

	/**
	 * Writes start and end together; these are the keys saveData3gPackage also writes.
	 */
	public static void saveDataPeriod(Context context, long paramLong1, long paramLong2)
          {
            if (context == null) {
              return;
            }
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putLong("data_period_start", paramLong1);
            localEditor.putLong("data_period_end", paramLong2);
            localEditor.apply();
          }

	/**
	 * Stores the over-volume warning value read into setOverVolumeWarnedPeriod.
	 */
	public static void saveWarningOverVolume(Context context, long paramLong)
          {
            if (context == null) {
              return;
            }
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putLong("warning_over_volumn", paramLong);
            localEditor.apply();
          }

	/**
	 * Stores the near-volume warning value read into setNearVolumeWarnedPeriod.
	 */
	public static void saveWarningNearVolume(Context context, long paramLong)
          {
            if (context == null) {
              return;
            }
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putLong("warning_near_volumn", paramLong);
            localEditor.apply();
          }

	/**
	 * Writes the whole data-package setup at once: id, name, network, volume, period in days,
	 * check interval and period start and end.
	 */
	public static void saveData3gPackage(Context context, int paramInt1, String paramString1, String paramString2, int paramInt2, int paramInt3, long paramLong1, long paramLong2, int paramInt4)
          {
            if (context == null) {
              return;
            }
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            
            // The parameter order differs from the write order: paramString2 is the network and
            // paramInt2 the volume, while paramInt3 is the period and paramInt4 the check
            // interval.
            localEditor.putInt("data3g_package_id", paramInt1);
            
            localEditor.putString("data3g_package_name", paramString1);
            
            localEditor.putInt("data_package_volumn", paramInt2);
            localEditor.putString("data_package_network", paramString2);
            
            
            localEditor.putInt("data_period", paramInt3);
            localEditor.putInt("data_usage_interval_check", paramInt4);
            
            localEditor.putLong("data_period_start", paramLong1);
            localEditor.putLong("data_period_end", paramLong2);

            localEditor.apply();
          }

	/**
	 * Stores start, end and content; a zero start time makes getAppState return no promotion at
	 * all.
	 */
	public static void savePromotionPeriod(Context paramContext, PromotionItem paramPromotionItem)
          {
            if (paramContext == null) {
              return;
            }
            
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putLong("promotion_start_time", paramPromotionItem.getStartTime());
            localEditor.putLong("promotion_end_time", paramPromotionItem.getEndTime());
            localEditor.putString("promotion_content", paramPromotionItem.getContent());
            localEditor.apply();
          }

	/**
	 * Copies only the province from the given state into the app file.
	 */
	public static void saveProvince(Context paramContext, AppState paramAppState)
          {
            if (paramContext == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("province", paramAppState.getProvince());
            localEditor.apply();
          }

	/**
	 * Copies only the service-scan flag from the given state.
	 */
	public static void saveServiceScan(Context paramContext, AppState paramAppState)
          {
            if (paramContext == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putBoolean("serviceScan", paramAppState.isServiceScanned());
            localEditor.apply();
          }

	/**
	 * Copies only the history sort type from the given state.
	 */
	public static void saveHistorySortType(Context paramContext, AppState paramAppState)
          {
            if (paramContext == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("history_sort_type", paramAppState.getHistorySortType());
            localEditor.apply();
          }

	/**
	 * Writes both recent function slots together from the given state.
	 */
	public static void saveRecentFunctions(Context paramContext, AppState paramAppState)
          {
            if (paramContext == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("recentFunction1", paramAppState.getRecentFunction1());
            localEditor.putString("recentFunction2", paramAppState.getRecentFunction2());
            localEditor.apply();
          }

	/**
	 * Copies only the report start time from the given state.
	 */
	public static void saveStartReportTime(Context paramContext, AppState paramAppState)
          {
            if (paramContext == null)
            {
              return;
            } 
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putLong("startReportTime", paramAppState.getStartReportTime());
            localEditor.apply();
          }

	/**
	 * Stores the raw lixi config text that getLixiConfig parses.
	 */
	public static void saveLixiConfig(Context paramContext, String paramString)
      {
        if (paramContext == null)
        {
          return;
        }
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
        Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("lixiConfig", paramString);
        localEditor.apply();
      }

	/**
	 * Returns null only for a null context; otherwise always returns a JSONObject, empty when
	 * nothing valid is stored.
	 */
	public static JSONObject getLixiConfig(Context context)
      {
        if (context == null)
        {
          return null;
        }
        SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
        // The "" default cannot be parsed, so a missing key goes through the catch and yields an
        // empty object.
        String str = localSharedPreferences.getString("lixiConfig", "");
        
        try {
          // Parsing on each call means every caller gets a new object it can change freely.
          return new JSONObject(str);
        } catch (Exception localException) {
          localException.printStackTrace();
        }
        return new JSONObject();
      }

	/**
	 * Stores the reminder JSON text that getHomeRemind parses and checks for expiry.
	 */
	public static void saveHomeRemind(Context context, String paramString) {
            if (context == null)
            {
              return;
            }
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("home_remind", paramString);
            localEditor.apply();
          }

	/**
	 * Returns the saved reminder only while it is still valid, and removes it from storage once it
	 * has expired.
	 */
	public static HomeRemind getHomeRemind(Context context) {
            if (context == null)
            {
              return null;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            
            // An empty default stands for "no reminder", the same value used to clear an expired
            // one.
            String str = localSharedPreferences.getString("home_remind", "");
            HomeRemind remind;
            if (TextUtils.isEmpty(str))
            {
              return null;
            } 
            // Bad JSON or a failing HomeRemind constructor goes to the catch and yields null, but
            // the stored text is left in place.
            try {
              JSONObject localJSONObject = new JSONObject(str);
              remind = new HomeRemind(localJSONObject);

              // expired reminders are cleared and not shown
              if (remind.getExpiredTime() <= System.currentTimeMillis() / 1000L) {
                // The expiry is compared in seconds: with currentTimeMillis 1000500 the current
                // value is 1000, so a reminder expiring at 1000 or earlier is cleared. Storing ""
                // makes the next call return null at the emptiness check without parsing.
                localSharedPreferences.edit().putString("home_remind", "").apply();
                return null;
              }

              return remind;
            } catch (Exception localException) {
              localException.printStackTrace();
            }
            return null;
          }

	/**
	 * Returns "" when no id was saved and null only for a null context.
	 */
	public static String getHomeRemindLastId(Context context)
          {
            if (context == null)
            {
              return null;
            } 
            SharedPreferences localSharedPreferences = context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            return localSharedPreferences.getString("home_remind_lastId", "");
          }

	/**
	 * Stores the id of the last reminder, separate from the reminder text itself.
	 */
	public static void saveHomeRemindLastId(Context paramContext, String paramString)
          {
            if (paramContext == null)
            {
              return;
            }
            paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit().putString("home_remind_lastId", paramString).apply();
          }

	/**
	 * No null-context guard, unlike most savers in this class.
	 */
	public static void saveSupportLink(Context paramContext, String paramString)
          {
            paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit().putString("pref_support_link", paramString).apply();
          }

	/**
	 * Returns "" when no link was saved.
	 */
	public static String getSupportLink(Context paramContext)
          {
            SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE);
            return localSharedPreferences.getString("pref_support_link", "");
          }

	/**
	 * Reads a flag from the text config file, defaulting to false.
	 */
	public static boolean getNeverShowAlertAfterCall(Context paramContext)
      {
        return paramContext.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE).getBoolean("never_show_alert_after_call", false);
      }

	/**
	 * Writes the flag read by getNeverShowAlertAfterCall.
	 */
	public static void saveNeverShowAlertAfterCall(Context context, boolean paramBoolean) {
            if (context == null) 
            {
              return;
            }
            
            SharedPreferences localSharedPreferences = context.getSharedPreferences(textConfigPrefsName, Context.MODE_PRIVATE);
            
            Editor localEditor = localSharedPreferences.edit();
            localEditor.putBoolean("never_show_alert_after_call", paramBoolean);
            localEditor.apply();
          }

	/**
	 * The key of the user's TOTP two-step option (base32), or "" when none is stored.
	 */
	public static String getTotpKey(Context context) {
            return context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).getString("totp_key", "");
          }

	/**
	 * A null context is ignored; the key is stored as given, with no format check.
	 */
	public static void saveTotpKey(Context context, String key) {
            if (context == null) {
              return;
            }
            Editor localEditor = context.getSharedPreferences(userPrefsName, Context.MODE_PRIVATE).edit();
            localEditor.putString("totp_key", key);
            localEditor.apply();
          }

}
