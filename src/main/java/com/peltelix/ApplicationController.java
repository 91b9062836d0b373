package com.peltelix;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.peltelix.charge.OutOfMoneyPopup;
import com.peltelix.database.BalanceInfo;
import com.peltelix.database.PackageDatabaseHelper;
import com.peltelix.notify.GcmIntentService;
import com.peltelix.notify.GcmManager;
import com.peltelix.promotion.PromotionItem;
import com.peltelix.promotion.PromotionPattern;
import com.peltelix.screen.mobiledata.CollectUsageService;
import com.peltelix.simconfig.SmsVasReceiver;
import com.peltelix.utils.AppUtils;
import com.tuenti.smsradar.Sms;
import com.tuenti.smsradar.SmsListener;
import com.tuenti.smsradar.SmsRadar;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The application (the manifest names it): the one instance, the Volley request queue, analytics,
 * the app state and the signed-in user read from AppPreferences, and the flags the screens share
 * while the process lives. It also starts what nothing else starts: the GCM registration, the
 * incoming SMS listener and the data usage collector.
 */
public class ApplicationController extends Application
{
  public static final String TAG = "ApplicationController";

  /**
   * The hosts of the code's own back ends. When the system property peltelix.server is set (for
   * example http://127.0.0.1:8080), every request for one of them goes to that server instead,
   * with its path and query kept.
   */
  private static final String[] OWN_HOSTS = {
      "paymentapp.example", "apivtp.vietteltelecom.vn", "wallet.example", "m.wallet.example",
      "lucky.example", "app.example", "portal.example", "coupon.example", "phoneguard.example",
      "shop.example"
  };

  /** The analytics property the trackers report to. */
  private static final String TRACKING_ID = "peltelix";

  /** The trackers the app keeps; only the app-wide one is used. */
  public enum TrackerName
  {
    APP_TRACKER
  }

  private static ApplicationController instance;

  private RequestQueue requestQueue;
  private final Map<TrackerName, Tracker> trackers = new HashMap<>();
  private AppState appState;
  private User user;
  private Map<String, String> carrierPrefixes;
  private SmsVasReceiver smsVasReceiver;
  private OutOfMoneyPopup outOfMoneyPopup;

  // Shared while the process lives; none of these is stored.
  private boolean syncing;
  private boolean historyUpdated;
  private boolean packageChanged;
  private boolean ussdRequested;
  private boolean ussdError;
  private BalanceInfo pendingBalance;
  private BalanceInfo previousBalance;
  private BalanceInfo lastBalance;
  private boolean promotionMessage;
  private boolean pendingScan;
  private boolean openFromCallPopup;
  private boolean fromChargePrompt;
  private JSONObject textConfig;

  public static synchronized ApplicationController getInstance()
  {
    return instance;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    appState = AppPreferences.getAppState(this);
    // The chosen tariff (SIM 1's package object) is found again from the stored package.
    appState.refreshStatus(this);
    user = AppPreferences.getUser(this);
    // The device id is read once and kept with the app state.
    if (TextUtils.isEmpty(appState.getDeviceId())) {
      appState.setDeviceId(AppUtils.getDeviceId(this));
      AppPreferences.saveAppState(this, appState);
    }

    GcmManager.getInstance(this).initGcm();

    // Each incoming SMS goes to the VAS subscription check, to the low-balance warning and to the
    // carriers' promotion patterns.
    smsVasReceiver = new SmsVasReceiver();
    outOfMoneyPopup = new OutOfMoneyPopup();
    SmsRadar.initializeSmsRadarService(this, new SmsListener()
    {
      @Override
      public void onSmsReceived(Sms sms)
      {
        smsVasReceiver.onSmsReceived(sms, ApplicationController.this);
        outOfMoneyPopup.showLowBalanceWarning(sms, ApplicationController.this);
        PromotionItem promotion = PromotionPattern.findPromotion(ApplicationController.this, sms.getMsg(), sms.a());
        if (promotion != null) {
          GcmIntentService.savePromotion(ApplicationController.this, promotion);
        }
      }
    });

    startService(new Intent(this, CollectUsageService.class));
  }

  // Requests

  public synchronized RequestQueue getRequestQueue()
  {
    if (requestQueue == null) {
      final String server = System.getProperty("peltelix.server");
      if (TextUtils.isEmpty(server)) {
        requestQueue = Volley.newRequestQueue(this);
      } else {
        requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter()
        {
          @Override
          public String rewriteUrl(String url)
          {
            return toServer(url, server);
          }
        }));
      }
    }
    return requestQueue;
  }

  /**
   * The url with its scheme and authority replaced by the server's when its host is one of
   * OWN_HOSTS; any other url unchanged.
   */
  static String toServer(String url, String server)
  {
    int schemeEnd = url.indexOf("://");
    if (schemeEnd < 0) {
      return url;
    }
    int authorityStart = schemeEnd + 3;
    int authorityEnd = authorityStart;
    while (authorityEnd < url.length() && "/?#".indexOf(url.charAt(authorityEnd)) < 0) {
      authorityEnd++;
    }
    String host = url.substring(authorityStart, authorityEnd);
    int port = host.indexOf(':');
    if (port >= 0) {
      host = host.substring(0, port);
    }
    for (String own : OWN_HOSTS) {
      if (own.equalsIgnoreCase(host)) {
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        return base + url.substring(authorityEnd);
      }
    }
    return url;
  }

  public <T> void addToRequestQueue(Request<T> request, String tag)
  {
    request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
    getRequestQueue().add(request);
  }

  public void cancelPendingRequests(Object tag)
  {
    if (requestQueue != null) {
      requestQueue.cancelAll(tag);
    }
  }

  // Analytics

  public synchronized Tracker getTracker(TrackerName trackerName)
  {
    Tracker tracker = trackers.get(trackerName);
    if (tracker == null) {
      tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
      trackers.put(trackerName, tracker);
    }
    return tracker;
  }

  public void trackScreenView(String screenName)
  {
    Tracker tracker = getTracker(TrackerName.APP_TRACKER);
    tracker.setScreenName(screenName);
    tracker.send(new HitBuilders.AppViewBuilder().build());
  }

  public void trackEvent(String category, String action, String label)
  {
    getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
        .setCategory(category).setAction(action).setLabel(label).build());
  }

  // State and user

  /** The app state: carrier, packages, sync marks, settings and data usage (AppPreferences [at]). */
  public AppState getAppState()
  {
    return appState;
  }

  /**
   * The signed-in user (AppPreferences [user]); its fields are empty when nobody is signed in.
   * (Not getUser(): Context has a getUser() of its own on this Android.)
   */
  public User getCurrentUser()
  {
    return user;
  }

  /** A user is signed in when the API token is known. */
  public boolean isLoggedIn()
  {
    return !TextUtils.isEmpty(user.getToken());
  }

  /** Forgets the signed-in user, in memory and in storage (the API answered LOGIN_FAIL, or the user signed out). */
  public void clearSession()
  {
    user = new User();
    AppPreferences.saveUser(this, user);
  }

  /** The carrier and package are chosen, so the cost of calls and SMS can be worked out. */
  public boolean isPackageConfigured()
  {
    return !TextUtils.isEmpty(appState.getNetwork());
  }

  /** The user has set a wallet password. */
  public boolean hasPassword()
  {
    return user.hasPassword();
  }

  /** A payment asks for the wallet password: it does once the user has set one. */
  public boolean isPasswordRequired()
  {
    return hasPassword();
  }

  /** The user is an agent (sells cards to others). */
  public boolean isAgencyMode()
  {
    return user.getIsAgent() == 1;
  }

  /** Cards can be printed on a Bluetooth printer: an agent's feature. */
  public boolean isPrinterEnabled()
  {
    return isAgencyMode();
  }

  /** The app shows windows over other apps: the cost popup after a call or the paid-number warning. */
  public boolean isOverlayEnabled()
  {
    return appState.isShowAfterCall() || appState.isWarnBeforeCall();
  }

  /**
   * The carrier of each number prefix, as the prefixs table of the package database holds them
   * (e.g. "096" to VIETTEL; one-digit keys are landline prefixes).
   */
  public synchronized Map<String, String> getCarrierPrefixes()
  {
    if (carrierPrefixes == null) {
      Map<String, String> prefixes = new HashMap<>();
      Cursor cursor = PackageDatabaseHelper.getInstance(this).getReadableDatabase()
          .query("prefixs", new String[]{"prefix", "network"}, null, null, null, null, null);
      try {
        while (cursor.moveToNext()) {
          prefixes.put(cursor.getString(0), cursor.getString(1));
        }
      } finally {
        cursor.close();
      }
      carrierPrefixes = prefixes;
    }
    return carrierPrefixes;
  }

  /** The text config of the home API reply. */
  public JSONObject getTextConfig()
  {
    return textConfig;
  }

  public void setTextConfig(JSONObject textConfig)
  {
    this.textConfig = textConfig;
  }

  // Flags

  /** The call and SMS logs are being copied into the history. */
  public boolean isSyncing()
  {
    return syncing;
  }

  public void setSyncing(boolean syncing)
  {
    this.syncing = syncing;
  }

  /** The costs in the history changed, so a screen that shows them must load them again. */
  public boolean isHistoryUpdated()
  {
    return historyUpdated;
  }

  public void setHistoryUpdated(boolean historyUpdated)
  {
    this.historyUpdated = historyUpdated;
  }

  /** The carrier package was chosen or edited since a screen last showed it. */
  public boolean isPackageChanged()
  {
    return packageChanged;
  }

  public void setPackageChanged(boolean packageChanged)
  {
    this.packageChanged = packageChanged;
  }

  /** The balance USSD code was dialed and its reply is awaited. */
  public boolean isUssdRequested()
  {
    return ussdRequested;
  }

  public void setUssdRequested(boolean ussdRequested)
  {
    this.ussdRequested = ussdRequested;
  }

  /** The last balance lookup by USSD failed. */
  public boolean isUssdError()
  {
    return ussdError;
  }

  public void setUssdError(boolean ussdError)
  {
    this.ussdError = ussdError;
  }

  /** The balance being read from USSD replies (main account first, then promotion account). */
  public BalanceInfo getPendingBalance()
  {
    return pendingBalance;
  }

  public void setPendingBalance(BalanceInfo pendingBalance)
  {
    this.pendingBalance = pendingBalance;
  }

  /** The balance read before the last one. */
  public BalanceInfo getPreviousBalance()
  {
    return previousBalance;
  }

  public void setPreviousBalance(BalanceInfo previousBalance)
  {
    this.previousBalance = previousBalance;
  }

  /** The balance read last. */
  public BalanceInfo getLastBalance()
  {
    return lastBalance;
  }

  public void setLastBalance(BalanceInfo lastBalance)
  {
    this.lastBalance = lastBalance;
  }

  /** A promotion arrived by push and the promotion screen has not shown it yet. */
  public boolean hasPromotionMessage()
  {
    return promotionMessage;
  }

  public void setHasPromotionMessage(boolean promotionMessage)
  {
    this.promotionMessage = promotionMessage;
  }

  /** A VAS subscription SMS asked for a scan of the subscribed services. */
  public boolean isPendingScan()
  {
    return pendingScan;
  }

  public void setPendingScan(boolean pendingScan)
  {
    this.pendingScan = pendingScan;
  }

  /** The main screen was opened from the popup shown after a call. */
  public boolean isOpenFromCallPopup()
  {
    return openFromCallPopup;
  }

  public void setOpenFromCallPopup(boolean openFromCallPopup)
  {
    this.openFromCallPopup = openFromCallPopup;
  }

  /** The main screen was opened from the top-up prompt. */
  public boolean isFromChargePrompt()
  {
    return fromChargePrompt;
  }

  public void setFromChargePrompt(boolean fromChargePrompt)
  {
    this.fromChargePrompt = fromChargePrompt;
  }
}
