/*
 * Builds the home cost tab. It shows a cost summary read from local call and SMS history for a
 * chosen date range, plus wallet and payment grids, a bill reminder, feed blocks and promotions
 * sent by the server, two auto-paging banner carousels, native ads and a carrier account balance.
 * onCreateView binds the views, works out the range and calls setupContent. setupContent may start
 * a scan: HistorySyncTask copies new call and SMS logs into HistoryDatabase, onSynced calls
 * reloadHistory, and HistoryLoadTask then sums the range and fills the summary views. In parallel,
 * loadHomeData and loadBanners fetch server content. The range fields and the static selectedTime
 * are shared by the menu, the dialogs and the background tasks. Banner timers run only between
 * onResume and onPause.
 */
package com.peltelix;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.echo.holographlibrary.PieGraph;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.jiongbull.jlog.JLog;
import com.squareup.picasso.Picasso;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.adapter.BannerPagerAdapter;
import com.peltelix.adapter.WalletFunctionAdapter;
import com.peltelix.adapter.WalletFunctionAdapter2;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.AdsConfig;
import com.peltelix.database.CallRecord;
import com.peltelix.database.CostSummary;
import com.peltelix.database.FeedItem;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.HistoryItem;
import com.peltelix.database.model.HomeBanner;
import com.peltelix.database.model.HomeRemind;
import com.peltelix.database.model.WalletFunction;
import com.peltelix.helper.ActivityLauncher;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.DialogHelper;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.listener.BannerCallback;
import com.peltelix.listener.HomeListener;
import com.peltelix.listener.HomeListenerManager;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.promotion.PromotionFragment;
import com.peltelix.promotion.PromotionItem;
import com.peltelix.screen.lixi.LixiMainFragment;
import com.peltelix.screen.login.ProfileFragment;
import com.peltelix.simconfig.ServiceAdapter;
import com.peltelix.simconfig.ServiceCheckFragment;
import com.peltelix.simconfig.VasMenuFragment;
import com.peltelix.ui.CusViewPager;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.CallLogHelper;

import io.codetail.animation.ViewAnimationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface feeds one entry point. View.OnClickListener handles every bound view
 * in onClick. HeightAnimator.ProgressListener drives onUpdate. HomeListener supplies onHomeShow,
 * onHomeHide and onHomeRefresh. LongCallback receives a picked month from DateRangeDialog in
 * onValue. RefreshListener triggers onRefresh.
 */
public class HomeCostFragment extends BaseFragment implements View.OnClickListener, HeightAnimator.ProgressListener, HomeListener, LongCallback, RefreshListener {
 private static final String TAG = "c";
 /**
  * Static so the static nested DateRangeDialog can read and write it. It is also shared by every
  * instance of this fragment and outlives each one. initDateRange moves it to the start of its
  * month, it is handed to the history screen, and HistorySyncTask passes it as the last argument
  * to CallLogHelper.
  */
 private static long selectedTime = 0;
 private NestedScrollView scrollView = null;
 private RecyclerView walletRecycler;
 private RecyclerView paymentRecycler;
 private View paymentDivider;
 private GridLayoutManager walletLayoutManager;
 private GridLayoutManager paymentLayoutManager;
 private WalletFunctionAdapter2 walletAdapter;
 private WalletFunctionAdapter paymentAdapter;
 private ConstraintLayout infoLayout;
 private ConstraintLayout lixiLayout;
 private TextView lixiText;
 private ConstraintLayout vasLayout;
 private ConstraintLayout optimizeLayout;
 private ConstraintLayout moreLayout;
 private View walletDetailLayout;
 private View walletLoginLayout;
 private TextView walletLoginLabel;
 private TextView walletLoginButton;
 private TextView walletBalanceText;
 private TextView walletNameText;
 private TextView walletIdText;
 private HomeRemind billRemind;
 private View remindParent;
 private ImageView remindBackground;
 private TextView remindTitle;
 private TextView remindContent;
 private TextView remindHighlight;
 private TextView remindButton;
 private ImageView remindClose;
 private View costSetupLayout;
 private View costDetailLayout;
 private TextView setupButton;
 private TextView detailTitle;
 private TextView detailTotal;
 private TextView detailSms;
 private TextView detailCall;
 private CusViewPager firstBannerPager;
 private CircleIndicator firstBannerIndicator;
 private View firstBannerView;
 private ArrayList<HomeBanner> firstBanners;
 private BannerPagerAdapter firstBannerAdapter;
 private Timer firstBannerTimer;
 private FirstBannerTimerTask firstBannerTask;
 /**
  * The page the first banner timer moves to next. It is written on the Timer thread and read
  * inside the posted UI runnable.
  */
 private int firstBannerIndex = 0;
 private CusViewPager secondBannerPager;
 private CircleIndicator secondBannerIndicator;
 private View secondBannerView;
 private ArrayList<HomeBanner> secondBanners;
 private BannerPagerAdapter secondBannerAdapter;
 private Timer secondBannerTimer;
 private SecondBannerTimerTask secondBannerTask;
 private int secondBannerIndex = 0;
 private View mainContent;
 private ArcProgress progressArc;
 private TextView scanningText;
 private View headerLayout;

  private PieGraph initialGraph = null;
  TextView percentText;
  TextView percentSubText;

  ServiceAdapter serviceChecker;
  View resultView;
  TextView resultButton;
  BaseActivity activity;

  /**
   * Set once the start date picker in showDateRangePicker is moved. While true, confirming that
   * dialog also stores the start as the app's report start time.
   */
  boolean rangeChanged = false;
  ImageView alertImage = null;
  TextView alertText = null;
  boolean scanDone = false;

  /**
   * Collects every NativeAd created here and in FeedAdapter, so that onDestroy can destroy each
   * one.
   */
  private ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();

  private View promotion1View;
  private View promotion2View;
  private View promotion3View;
  private View promotionList;
  private View promotionReveal;
  private TextView promotionFullText;
  private TextView promotionText;

  /**
   * historySummary is filled by HistoryLoadTask on its background thread and read back in
   * onPostExecute to fill the totals.
   */
  private HistoryDatabase historyDatabase = null;
  private CostSummary historySummary = null;

  private TextView totalCostText;
  private LinearLayout feedRegion;
  private FloatingActionButton balanceFab;
  private View balanceByCarrierView;
  private View adsPromotionRegion;
  private LinearLayout call3gLayout;
  private ImageView reloadImage;
  private ProgressBar accountLoading;
  private TextView accountText1 = null;
  private TextView accountText2 = null;
  private TextView remain3gText = null;
  private View initialResultView;

 /**
  * Milliseconds between automatic page changes, taken from the server's auto_next value. The field
  * defaults to 1000 until showFirstBanners or showSecondBanners sets it.
  */
 private long firstBannerInterval = 1000;
 private long secondBannerInterval = 1000;

 /**
  * True while the first-run scanning arc is in use. It makes showHistorySummary play the
  * shrink-and-reveal ending and makes onSynced reload history even when nothing was synced.
  * Tapping the initial result clears it.
  */
 private boolean scanning = false;
 /**
  * The scanning arc's tick. It is posted through handler as a Runnable and reposts itself until
  * the arc reaches 99.
  */
 private TimerTask scanTask = null;
 /**
  * Created in onCreateView and set to null in onDestroyView. The onHome callbacks check it, so
  * they do nothing once the view is gone.
  */
 private Handler handler;
 /**
  * Only the most recent load is kept. reloadHistory cancels the previous one before starting
  * another.
  */
 private HistoryLoadTask historyTask;
 /**
  * The support link read from preferences by updateFabVisibility and opened when the floating
  * button is tapped.
  */
 private String fabPackage;

  /**
   * The range summed by HistoryLoadTask. A rangeEnd of 0 stands for a range with no end date,
   * which is how the date range dialog stores an unset or invalid end. rangeTitle is shown in
   * detailTitle and passed to the history screen.
   */
  private long rangeStart = 0;
  private long rangeEnd = 0;
  private String rangeTitle = "";

  @Override
  public String getPageName() {
    return getString(R.string.tab_cost);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must be a BaseActivity, or this cast throws ClassCastException. The field is the
    // context for preferences, dialogs and launches for the rest of the fragment's life.
    this.activity = (BaseActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(TAG, "onCreateView");
    View view = inflater.inflate(R.layout.tab_balance, container, false);
    bindViews(view);
    setupClickListeners();
    // startScan posts its ticks through this handler and the onHome callbacks post through it. It
    // is created before setupContent, which may start the scan.
    this.handler = new Handler();
    // Must run before setupContent. The title set there and the sync started by startScan read
    // rangeTitle, rangeStart and selectedTime.
    initDateRange();
    setupContent();
    // Registers for home show, hide and refresh events. onDestroyView removes the registration.
    HomeListenerManager.getInstance().addListener(this);
    DialogHelper.showSetPasswordDialog(getApp(), activity, getCachedResources().getString(R.string.wallet_set_password));
    loadBanners();
    // No branch of onActivityResult matches request code 1002, so a result for it falls to the
    // final branch there, which reloads only when history is flagged as updated.
    PermissionHelper.getInstance(getApp()).requestOverlayPermission(activity, this, 1002, true);
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Both the log sync and the carrier balance need a configured package name. The banner timers
    // restart either way, matching the stops in onPause.
    if (getApp().getAppState().getPackageName() != null) {
      // Logs are synced again on resume only after the first sync (historySync 1) and when the
      // call-log-changed flag is set. The flag is cleared before the sync starts, so one change
      // causes one sync.
      if (AppPreferences.getCallogChange(activity) && getApp().getAppState().getHistorySync() == 1) {
        AppPreferences.saveCallogChange(false, activity);
        new HistorySyncTask(activity).execute("");
      }

      // The carrier account block is loaded only when all of these hold: the SIM is prepaid
      // (prepaidFlag 1), the network matches "viettel" ignoring case, a carrier token is stored,
      // and the show-account preference is on. Otherwise the spinner, the account view and the
      // reload icon are hidden.
      if (AppPreferences.getAppState(activity).prepaidFlag == 1 && AppPreferences.getAppState(activity).getNetwork().equalsIgnoreCase("viettel")
        && AppPreferences.getMyVietteltoken(activity) != null && AppPreferences.getMyVietteltoken(activity).length() > 0
        && AppPreferences.getShowAcc(activity)) {
        loadAccountInfo();
      } else {
        accountLoading.setVisibility(View.GONE);
        balanceByCarrierView.setVisibility(View.GONE);
        reloadImage.setVisibility(View.GONE);
      }
    }
    // Each start returns at once when fewer than two banners are loaded, so resuming with no
    // banners starts no timers.
    startFirstBannerTimer();
    startSecondBannerTimer();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the Timer threads so the pagers do not turn while the tab is hidden. onResume restarts
    // them from the page currently shown.
    stopFirstBannerTimer();
    stopSecondBannerTimer();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops the pending banner request by the same path tag that loadBanners uses.
    getApp().cancelPendingRequests("home/get-banners");
    stopFirstBannerTimer();
    stopSecondBannerTimer();
    cancelScanTask();
    // With handler null, onHomeShow, onHomeHide and onHomeRefresh post nothing after the view is
    // destroyed.
    handler = null;
    HomeListenerManager.getInstance().removeListener(this);
    // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so showHistorySummary never
    // touches the destroyed views.
    if (historyTask != null) {
      historyTask.cancel(true);
      historyTask = null;
    }
  }

  private void bindViews(View view) {
    scrollView = (NestedScrollView) view.findViewById(R.id.scrollview);
    call3gLayout = (LinearLayout) view.findViewById(R.id.ll_3g);
    totalCostText = (TextView) view.findViewById(R.id.total_cost2);
    progressArc = (ArcProgress) view.findViewById(R.id.arc_progress);
    scanningText = (TextView) view.findViewById(R.id.scanning_text);
    mainContent = view.findViewById(R.id.main_content);
    headerLayout = view.findViewById(R.id.header_content);
    balanceByCarrierView = view.findViewById(R.id.rl_balancer_by_carrier);
    reloadImage = (ImageView) view.findViewById(R.id.img_reload);
    initialResultView = view.findViewById(R.id.initial_result);
    balanceFab = (FloatingActionButton) view.findViewById(R.id.balance_fab);
    promotion1View = view.findViewById(R.id.pro1);
    promotion2View = view.findViewById(R.id.pro2);
    promotion3View = view.findViewById(R.id.pro3);
    promotionList = view.findViewById(R.id.promotion_list);
    promotionReveal = view.findViewById(R.id.promotion_reveal);
    // The full promotion text lives inside the reveal overlay, so it is looked up there and not in
    // the root view.
    promotionFullText = (TextView) promotionReveal.findViewById(R.id.promotion_full_text);
    promotionText = (TextView) view.findViewById(R.id.txt_promotion);
    adsPromotionRegion = view.findViewById(R.id.ads_promotion_region);
    costSetupLayout = view.findViewById(R.id.cost_setup_parent);
    setupButton = (TextView) view.findViewById(R.id.cost_setup_button);
    costDetailLayout = view.findViewById(R.id.cost_detail_parent);
    detailTitle = (TextView) view.findViewById(R.id.cost_detail_title);
    detailTotal = (TextView) view.findViewById(R.id.cost_detail_total);
    detailSms = (TextView) view.findViewById(R.id.cost_detail_sms);
    detailCall = (TextView) view.findViewById(R.id.cost_detail_call);

    lixiLayout = (ConstraintLayout) view.findViewById(R.id.function_lixi);
    lixiText = (TextView) view.findViewById(R.id.function_lixi_text);

    infoLayout = (ConstraintLayout) view.findViewById(R.id.function_info);
    vasLayout = (ConstraintLayout) view.findViewById(R.id.function_vas);
    optimizeLayout = (ConstraintLayout) view.findViewById(R.id.function_optimize);
    moreLayout = (ConstraintLayout) view.findViewById(R.id.function_more);
    walletRecycler = (RecyclerView) view.findViewById(R.id.wallet_function_recycler);
    paymentRecycler = (RecyclerView) view.findViewById(R.id.payment_function_recycler);
    paymentDivider = view.findViewById(R.id.payment_function_divider);

    walletDetailLayout = view.findViewById(R.id.wallet_detail_parent);
    walletLoginLayout = view.findViewById(R.id.wallet_login_parent);
    walletLoginLabel = (TextView) view.findViewById(R.id.wallet_user_login_label);
    walletLoginButton = (TextView) view.findViewById(R.id.wallet_user_login_button);
    walletBalanceText = (TextView) view.findViewById(R.id.wallet_info_balance);
    walletNameText = (TextView) view.findViewById(R.id.wallet_info_name);
    walletIdText = (TextView) view.findViewById(R.id.wallet_info_id);

    remindParent = view.findViewById(R.id.bill_remind_parent);
    remindBackground = (ImageView) view.findViewById(R.id.bill_remind_background);
    remindTitle = (TextView) view.findViewById(R.id.bill_remind_title);
    remindClose = (ImageView) view.findViewById(R.id.bill_remind_close);
    remindContent = (TextView) view.findViewById(R.id.bill_remind_content);
    remindHighlight = (TextView) view.findViewById(R.id.bill_remind_highlight);
    remindButton = (TextView) view.findViewById(R.id.bill_remind_button);

    firstBannerPager = (CusViewPager) view.findViewById(R.id.first_banner_pager);
    secondBannerPager = (CusViewPager) view.findViewById(R.id.second_banner_pager);
    firstBannerView = view.findViewById(R.id.first_banner_pager_view);
    secondBannerView = view.findViewById(R.id.second_banner_pager_view);
    firstBannerIndicator = (CircleIndicator) view.findViewById(R.id.first_banner_pager_indicator);
    secondBannerIndicator = (CircleIndicator) view.findViewById(R.id.second_banner_pager_indicator);
    initialGraph = (PieGraph) view.findViewById(R.id.inital_graph);
    feedRegion = (LinearLayout) view.findViewById(R.id.feed_region);
    accountLoading = (ProgressBar) view.findViewById(R.id.pr_account_loading);
    accountText1 = (TextView) view.findViewById(R.id.txt_account_1);
    accountText2 = (TextView) view.findViewById(R.id.txt_account_2);
    remain3gText = (TextView) view.findViewById(R.id.txt_3g_remain);

    // With nested scrolling off, the two grids move with the outer NestedScrollView instead of
    // scrolling on their own.
    walletRecycler.setNestedScrollingEnabled(false);
    paymentRecycler.setNestedScrollingEnabled(false);
  }

  private void setupClickListeners() {
    call3gLayout.setOnClickListener(this);
    promotionReveal.setOnClickListener(this);
    promotionText.setOnClickListener(this);
    promotion1View.setOnClickListener(this);
    promotion2View.setOnClickListener(this);
    promotion3View.setOnClickListener(this);
    setupButton.setOnClickListener(this);
    costDetailLayout.setOnClickListener(this);
    lixiLayout.setOnClickListener(this);
    infoLayout.setOnClickListener(this);
    vasLayout.setOnClickListener(this);
    optimizeLayout.setOnClickListener(this);
    moreLayout.setOnClickListener(this);
    balanceByCarrierView.setOnClickListener(this);
    reloadImage.setOnClickListener(this);
    initialResultView.setOnClickListener(this);
    walletLoginButton.setOnClickListener(this);
    remindClose.setOnClickListener(this);
    remindButton.setOnClickListener(this);
    walletDetailLayout.setOnClickListener(this);
    balanceFab.setOnClickListener(this);
    scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
      @Override
      public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Scrolling down hides the support button and any upward or zero scroll shows it again, so
        // it stays out of the way while reading.
        if (scrollY > oldScrollY) {
          balanceFab.hide();
        } else {
          balanceFab.show();
        }
      }
    });
    // Runs once, when the promotion list first has a measured height. That height is needed to
    // size the reveal overlay.
    promotionList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public void onGlobalLayout() {
        // removeOnGlobalLayoutListener exists from API 16. Older releases only have the deprecated
        // removeGlobalOnLayoutListener.
        if (DeviceHelper.isJellyBeanOrLater()) {
          promotionList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
          promotionList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
        // Giving the reveal overlay the list's exact height lets it cover the list when
        // playPromotionReveal brings it to the front.
        ViewGroup.LayoutParams params = promotionReveal.getLayoutParams();
        params.height = promotionList.getHeight();
        promotionReveal.setLayoutParams(params);
        promotionReveal.requestLayout();
      }
    });
  }

  private void initDateRange() {
    // The home tab has no arguments, so its range comes from the saved report start time. A
    // fragment opened with arguments reads the keys time, start_time and end_time, which default
    // to now, AppUtils.getStartOfMonth of today and 0 (no end).
    if (getArguments() == null) {
      // No saved report start means the current calendar month, open-ended, with the month title.
      if (getApp().getAppState().getStartReportTime() == 0) {
        selectedTime = new Date().getTime();
        rangeStart = AppUtils.getStartOfMonth(Calendar.getInstance()).getTime().getTime();
        rangeEnd = 0;
        rangeTitle = String.format(getCachedResources().getString(R.string.title_cost_month), DateFormatter.getMonthOfMillis(System.currentTimeMillis()));
      } else {
        // The saved start's day of month is applied to the current month. If that moment is not
        // before now, the range starts a month earlier. For example, a saved start on the 25th
        // viewed on the 10th gives the 25th of last month, while viewed on the 28th it gives the
        // 25th of this month.
        Calendar cal = Calendar.getInstance();
        long currentTime = System.currentTimeMillis();
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(getApp().getAppState().getStartReportTime());
        cal.set(Calendar.DAY_OF_MONTH, startDate.get(Calendar.DAY_OF_MONTH));
        if (cal.getTimeInMillis() >= currentTime) {
          cal.add(Calendar.MONTH, -1);
        }
        selectedTime = new Date().getTime();
        rangeStart = cal.getTimeInMillis();
        rangeTitle = "Từ " + DateFormatter.formatDayMonthMillis(rangeStart);
        rangeEnd = 0;
      }
    } else {
      rangeTitle = String.format(getCachedResources().getString(R.string.title_cost_month), DateFormatter.getMonthOfMillis(System.currentTimeMillis()));
      selectedTime = getArguments().getLong("time", new Date().getTime());
      rangeStart = getArguments().getLong("start_time", AppUtils.getStartOfMonth(Calendar.getInstance()).getTime().getTime());
      rangeEnd = getArguments().getLong("end_time", 0);
    }
    // Whatever path set selectedTime, it ends as AppUtils.getStartOfMonth of its own date. This is
    // the value DateRangeDialog opens on and the value HistorySyncTask passes on.
    Date date = new Date(selectedTime);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    selectedTime = AppUtils.getStartOfMonth(calendar).getTime().getTime();
  }

  private void setupContent() {
    activity.setActionBarTitle(getCachedResources().getString(R.string.app_name));
    detailTitle.setText(rangeTitle);
    // The lixi entry is hidden here. Its font is still applied, so only this visibility call hides
    // it.
    lixiLayout.setVisibility(View.GONE);
    Typeface pacificoFont = Typeface.createFromAsset(getCachedResources().getAssets(), "Pacifico-Regular.ttf");
    lixiText.setTypeface(pacificoFont);
    // The reminder saved in preferences is read first. loadBillRemind then keeps it and ignores
    // the server's reminder while it is set.
    billRemind = AppPreferences.getHomeRemind(activity);
    // Passing true lets a configured package start the scan and the log sync now.
    // showHistorySummary passes false later so that it does not rescan.
    updateAccessState(true);
    // -1 makes updateWalletInfo show the balance cached on the current user until the server sends
    // a fresh one.
    updateWalletInfo(-1);
    updateBillRemind();
    updateFabVisibility();
    loadHomeData();
  }

  private void updateAccessState(boolean scan) {
    // A configured package shows the cost detail card and turns on the options menu that holds the
    // range choices. Without one, the setup card shows, the scan arc is hidden and the menu is
    // removed.
    if (getApp().isPackageConfigured()) {
      headerLayout.setVisibility(View.INVISIBLE);
      costDetailLayout.setVisibility(View.VISIBLE);
      costSetupLayout.setVisibility(View.GONE);
      setHasOptionsMenu(true);
      if (scan) {
        startScan();
      }
    } else {
      headerLayout.setVisibility(View.VISIBLE);
      costDetailLayout.setVisibility(View.GONE);
      costSetupLayout.setVisibility(View.VISIBLE);
      progressArc.setVisibility(View.GONE);
      scanningText.setVisibility(View.GONE);
      this.setHasOptionsMenu(false);
    }
  }

  private void updateWalletInfo(int walletBalance) {
    User user = getApp().getCurrentUser();
    // The wallet details show only when a user exists with both a token and an account name.
    // Otherwise the login prompt is shown instead.
    if (user == null || TextUtils.isEmpty(user.getToken()) || TextUtils.isEmpty(user.getAccountName())) {
      walletDetailLayout.setVisibility(View.GONE);
      walletLoginLayout.setVisibility(View.VISIBLE);
      return;
    }
    // Any negative balance, such as the -1 passed from setupContent and the onHome callbacks,
    // means the balance cached on the user is used.
    if (walletBalance < 0) {
      walletBalance = user.getWalletBalance();
    }
    walletLoginLayout.setVisibility(View.GONE);
    showBalance(walletBalance, user.getAccountName(), user.getId());
  }


  private void updateFabVisibility() {
    fabPackage = AppPreferences.getSupportLink(activity);
    // An empty or missing support link hides the floating button, so it never opens an empty link.
    if (TextUtils.isEmpty(fabPackage)) {
      balanceFab.setVisibility(View.GONE);
    } else {
      balanceFab.setVisibility(View.VISIBLE);
    }
  }

  private void startScan() {
    // The scanning arc shows only until the first sync has finished (historySync 1); after that
    // the main content shows directly.
    if (getApp().getAppState().getHistorySync() != 1) {
      progressArc.setVisibility(View.VISIBLE);
      scanningText.setVisibility(View.VISIBLE);
      mainContent.setVisibility(View.GONE);
      progressArc.setBottomText("SCANNING...");
      progressArc.setFinishedStrokeColor(getCachedResources().getColor(R.color.extra_call));
      progressArc.setUnfinishedStrokeColor(getCachedResources().getColor(R.color.intra_call));
      scanning = true;
      if (handler == null) {
        handler = new Handler();
      }
      // Each tick adds 1 to the arc and reposts itself with a delay that grows with progress. It
      // runs on the UI thread so it can touch the arc.
      scanTask = new TimerTask() {
        @Override
        public void run() {
          // Once detached, the tick does nothing and posts nothing more, which ends the chain.
          if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Stops at 99. The arc only reaches 100 when showHistorySummary sets it after the
                // history has loaded.
                if (progressArc.getProgress() + 1 >= 100) {
                  return;
                }

                progressArc.setProgress(progressArc.getProgress() + 1);
                // The delay after each step is the progress plus 30 ms below 90, plus 100 ms from
                // 90 to 94, and plus 500 ms from 95 to 98. For example, 40 waits 70 ms, 92 waits
                // 192 ms and 97 waits 597 ms. At 99 nothing is posted.
                if (progressArc.getProgress() < 99) {
                  if (progressArc.getProgress() >= 90 && progressArc.getProgress() < 95) {
                    handler.postDelayed(scanTask, progressArc.getProgress() + 100);
                  } else if (progressArc.getProgress() >= 95) {
                    handler.postDelayed(scanTask, progressArc.getProgress() + 500);
                  } else {
                    handler.postDelayed(scanTask, progressArc.getProgress() + 30);
                  }
                }
              }
            });
          }
        }
      };
      // The first tick is delayed by the arc's current progress, so a fresh arc at 0 starts at
      // once.
      handler.postDelayed(scanTask, progressArc.getProgress());
    } else {
      progressArc.setVisibility(View.GONE);
      scanningText.setVisibility(View.GONE);
      mainContent.setVisibility(View.VISIBLE);
    }
    JLog.d(TAG, "getPackageName: " + getApp().getAppState().getPackageName() + " -- " + getApp().getAppState().getHistorySync());
    // Once the first sync is done (historySync 1), stored history is shown at once and the sync runs
    // after it. Before that, the summary waits for onSynced, which loads it when the sync is
    // done.
    if (getApp().getAppState().getPackageName() != null) {
      if (getApp().getAppState().getHistorySync() == 1) {
        reloadHistory();
        new HistorySyncTask(activity).execute("");
      } else {
        new HistorySyncTask(activity).execute("");
      }
    }
  }

  public void scrollToTop() {
    scrollView.fullScroll(View.FOCUS_UP);
  }

  /**
   * Fetches the home configuration and applies it section by section: service settings, wallet,
   * payment grid, floating button, reminder, feed blocks, then promotions.
   */
  private void loadHomeData() {
    PeltelixApi.getHome(activity, new ResponseHandler() {

      @Override
      public boolean onResult(JSONObject obj) {
        // The response can arrive after the fragment is detached; views and activity must not be
        // used then.
        if (!isAdded() || getActivity() == null) {
          // Returns before any view or the activity is touched, so a late response after the
          // fragment has left changes nothing.
          return false;
        }
        try {
          // Cleared first so a reload through onHomeHide replaces the feed blocks instead of
          // adding a second copy.
          feedRegion.removeAllViews();
          applyServiceConfig(obj);
          applyWalletSection(obj);
          buildPaymentFunctions(obj);
          // Comes after applyServiceConfig, which saves the support link this method reads, so the
          // button follows the fresh value.
          updateFabVisibility();
          loadBillRemind(obj);
          // getJSONArray throws when banners or promotions is missing. Parsing stops there, and
          // the catch below keeps every section already applied.
          JSONArray items = obj.getJSONArray("banners");
          for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String title = item.optString("header");
            String color = item.optString("header_color");
            String format = item.optString("format");
            JSONArray feed = item.getJSONArray("data");
            // A block whose data array is empty adds nothing to the feed.
            if (feed == null || feed.length() == 0) {
              continue;
            }

            ArrayList<FeedItem> feedItems = new ArrayList<>();
            for (int j = 0; j < feed.length(); j++) {
              JSONObject feedItem = feed.getJSONObject(j);
              // Any item carrying is_facebook_ads becomes an empty placeholder. FeedAdapter loads
              // the actual ad into that slot when it binds it.
              if (feedItem.has("is_facebook_ads")) {
                FeedItem fbAdItem = new FeedItem();
                fbAdItem.setFacebookAd(true);
                feedItems.add(fbAdItem);
              } else {
                // A fixed default category is used when the item sends none.
                String category = "Tin tức";
                if (feedItem.has("category")) {
                  category = feedItem.optString("category");
                }
                feedItems.add(new FeedItem(feedItem.optString("title"), feedItem.optString("link"), feedItem.optString("image"), category));
              }
            }
            addFeedBlock(title, color, format, feedItems);
          }

          List<PromotionItem> promotions = new ArrayList<>();
          JSONArray itemsArray = obj.getJSONArray("promotions");
          // start_time and end_time are required, and getLong throws without them.
          // fillPromotionItem compares both against the clock in seconds.
          for (int i = 0; i < itemsArray.length(); i++) {
            JSONObject promo = itemsArray.getJSONObject(i);
            PromotionItem item1 = new PromotionItem();
            item1.setContent(promo.optString("content"));
            if (promo.has("short_content")) {
              item1.setShortContent(promo.optString("short_content"));
            }
            if (promo.has("image")) {
              item1.setImageUrl(promo.optString("image"));
            }
            item1.setEndTime(promo.getLong("end_time"));
            item1.setStartTime(promo.getLong("start_time"));
            item1.setNetwork(promo.optString("network"));
            promotions.add(item1);
          }
          // Only the first three promotions reach the screen, in the order the server sent them.
          fillPromotions(promotions);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        return false;
      }

      @Override
      public void onFinish() {
      }
    });
  }

  private void applyServiceConfig(JSONObject obj) {
    // One try covers every key, so an exception in one step skips the saves after it. Each key is
    // optional on its own.
    try {
      AppPreferences.saveSupportLink(activity, obj.optString("support_link"));
      JSONObject serviceConfig = obj.optJSONObject("service_price");
      if (serviceConfig != null) {
        // The version threshold defaults to 1 when service_price lacks android_version.
        DialogHelper.showUpdateAppDialog(activity, serviceConfig.optInt("android_version", 1));
        // The price config is saved only when it carries a data entry, so a partial object does
        // not replace a saved one.
        if (serviceConfig.has("data")) {
          AppPreferences.saveServicePrice(activity, serviceConfig.toString());
        }
      }
      JSONObject cardTopup = obj.optJSONObject("card_topup_guide2");
      if (cardTopup != null) {
        AppPreferences.saveTopupFormat(activity, cardTopup.toString());
      }
      JSONObject adsConfigObj = obj.optJSONObject("facebook_ads_config");
      if (adsConfigObj != null) {
        // The shared AdsConfig object in app state is changed in place and then persisted.
        // free_user_only defaults to false, and the other flags use the optBoolean and optInt
        // defaults.
        AdsConfig adsConfig = getApp().getAppState().getAdsConfig();
        adsConfig.setFreeUserOnly(adsConfigObj.optBoolean("free_user_only", false));
        adsConfig.setWifiOnly(adsConfigObj.optBoolean("wifi_only"));
        adsConfig.setPopupEnable(adsConfigObj.optBoolean("popup_enable"));
        adsConfig.setFillRate(adsConfigObj.optInt("fill_rate"));
        adsConfig.setFacebookPromotionUnitId(adsConfigObj.optString("promotion_screen_ad_id"));
        AppPreferences.saveAdsConfig(activity, adsConfig);

        // With null as the fallback, TextUtils.isEmpty covers both a missing key and an empty
        // string, and the stored id is left alone then.
        String monthlyId = adsConfigObj.optString("monthly_detail_screen_ad_id", null);
        if (!TextUtils.isEmpty(monthlyId)) {
          AppPreferences.saveMonthlyAds(activity, monthlyId);
        }

        String preId = adsConfigObj.optString("before_promotion_block_ad_id", null);
        if (!TextUtils.isEmpty(preId)) {
          // The ad loads into the region above the promotions and stays hidden unless an ad
          // arrives.
          loadNativeAd(activity, adsPromotionRegion, preId);
        }
      }

      String pattern = obj.optString("promotion_sms", null);
      if (!TextUtils.isEmpty(pattern)) {
        AppPreferences.saveSmsPatterns(activity, pattern);
      }

      JSONArray serviceNumbers = obj.optJSONArray("service_number");
      if (serviceNumbers != null) {
        AppPreferences.saveServiceList(activity, serviceNumbers.toString());
      }

      // The raw text is saved even if it fails to parse. A parse failure only leaves the in-memory
      // text config unchanged.
      String textConfig = obj.optString("text_config");
      if (!TextUtils.isEmpty(textConfig)) {
        AppPreferences.saveConfig(activity, textConfig);
        try {
          getApp().setTextConfig(new JSONObject(textConfig));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void applyWalletSection(JSONObject obj) {
    // -1 marks no balance from the server, so updateWalletInfo falls back to the cached one.
    int walletBalance = -1;
    String message = "";
    String buttonLabel = "";
    // The status stays 0 when wallet_section is absent. The login label and button then get the
    // empty strings set above.
    int walletStatus = 0;
    JSONObject walletSection = obj.optJSONObject("wallet_section");
    if (walletSection != null) {
      walletStatus = walletSection.optInt("status", 0);
      // The built-in login message and label apply when the section lacks message or button.
      message = walletSection.optString("message", getCachedResources().getString(R.string.msg_wallet_login));
      buttonLabel = walletSection.optString("button", getCachedResources().getString(R.string.login));
      JSONObject info = walletSection.optJSONObject("info");
      if (info != null) {
        walletBalance = info.optInt("balance", -1);
      }
      buildWalletFunctions(walletSection);
    } else {
      walletRecycler.setVisibility(View.GONE);
    }
    // Only status 0 rewrites the login prompt's texts. Any other status keeps the texts it had.
    if (walletStatus == 0) {
      walletLoginLabel.setText(message);
      walletLoginButton.setText(buttonLabel);
    }
    updateWalletInfo(walletBalance);
  }

  private void showBalance(int walletBalance, String accountName, int walletId) {
    walletDetailLayout.setVisibility(View.VISIBLE);
    // A negative balance shows as blank. A balance of 0 or more is formatted into the amount
    // string.
    if (walletBalance >= 0) {
      String balance = NumberFormatter.getInstance().formatInt(walletBalance);
      walletBalanceText.setText(String.format(getCachedResources().getString(R.string.format_amount), balance));
    } else {
      walletBalanceText.setText("");
    }
    walletNameText.setText(accountName);
    walletIdText.setText(String.format(getCachedResources().getString(R.string.wallet_id), String.valueOf(walletId)));
  }

  /**
   * Builds the wallet shortcut grid from wallet_section.action.items. It is hidden when there are
   * no items.
   */
  private void buildWalletFunctions(JSONObject walletSection) {
    JSONObject action = walletSection.optJSONObject("action");
    ArrayList<WalletFunction> items = new ArrayList<>();
    int size = 0;
    if (action != null) {
      try {
        JSONArray data = action.optJSONArray("items");
        if (data != null) {
          size = data.length();
          for (int i = 0; i < size; i++) {
            WalletFunction function = new WalletFunction(data.getJSONObject(i));
            items.add(function);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (size <= 0) {
      walletRecycler.setVisibility(View.GONE);
    } else {
      walletRecycler.setVisibility(View.VISIBLE);
      if (walletAdapter == null) {
        walletAdapter = new WalletFunctionAdapter2(getApp(), items, walletFunctionListener);
        // The span count equals the item count, so every wallet function shares one row. For
        // example, 4 items give 4 columns.
        walletLayoutManager = new GridLayoutManager(activity, size, GridLayoutManager.VERTICAL, false);
        walletRecycler.setLayoutManager(walletLayoutManager);
        walletRecycler.setAdapter(walletAdapter);
      } else {
        walletLayoutManager.setSpanCount(size);
        walletAdapter.setFunctions(items);
        walletAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Builds the payment grid from payment_section.items. The grid and its divider are hidden when
   * there are no items.
   */
  private void buildPaymentFunctions(JSONObject obj) {
    JSONObject paymentSection = obj.optJSONObject("payment_section");
    ArrayList<WalletFunction> items = new ArrayList<>();
    int size = 0;
    if (paymentSection != null) {
      try {
        JSONArray data = paymentSection.optJSONArray("items");
        if (data != null) {
          size = data.length();
          for (int i = 0; i < size; i++) {
            WalletFunction function = new WalletFunction(data.getJSONObject(i));
            items.add(function);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (size <= 0) {
      paymentRecycler.setVisibility(View.GONE);
      paymentDivider.setVisibility(View.GONE);
    } else {
      paymentDivider.setVisibility(View.VISIBLE);
      paymentRecycler.setVisibility(View.VISIBLE);
      // Up to 3 items get one column each. Above that, a multiple of 3 uses 3 columns and anything
      // else uses 4. For example, 2 gives 2 columns, 6 gives 3 and 7 gives 4.
      if (size > 3) {
        if (size % 3 == 0) {
          size = 3;
        } else {
          size = 4;
        }
      }

      if (paymentAdapter == null) {
        paymentAdapter = new WalletFunctionAdapter(getApp(), items, paymentFunctionListener);
        paymentLayoutManager = new GridLayoutManager(activity, size, GridLayoutManager.VERTICAL, false);
        paymentRecycler.setLayoutManager(paymentLayoutManager);
        // The divider decoration is added only when the adapter is first created, so reloads do
        // not stack extra dividers.
        paymentRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(activity, R.drawable.recycler_divider)));
        paymentRecycler.setAdapter(paymentAdapter);
      } else {
        paymentLayoutManager.setSpanCount(size);
        paymentAdapter.setFunctions(items);
        paymentAdapter.notifyDataSetChanged();
      }
    }
  }

  private void updateBillRemind() {
    // Shows the reminder's texts and loads its background image through Picasso, using the primary
    // color as a placeholder while it loads.
    if (billRemind != null) {
      remindParent.setVisibility(View.VISIBLE);
      remindTitle.setText(billRemind.getTitle());
      remindContent.setText(billRemind.getContent());
      remindHighlight.setText(billRemind.getHighlight());
      remindButton.setText(billRemind.getButtonText());
      Picasso.get().load(billRemind.getBackground()).placeholder(R.color.colorPrimary).into(remindBackground);
    } else {
      billRemind = null;
      remindParent.setVisibility(View.GONE);
    }
  }

  private void loadBillRemind(JSONObject obj) {
    // A reminder already set, whether from preferences or an earlier response, takes precedence
    // over the one in this response.
    if (billRemind != null) {
      return;
    }
    JSONObject remindJson = obj.optJSONObject("remind");
    if (remindJson != null) {
      String id = AppPreferences.getHomeRemindLastId(activity);
      HomeRemind remind = new HomeRemind(remindJson);
      // The server's reminder is shown unless its id equals the one saved when the user last
      // closed a reminder.
      if (TextUtils.isEmpty(id) || !id.equals(remind.getRemindId())) {
        billRemind = remind;
        updateBillRemind();
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Called only while setHasOptionsMenu(true) is in effect, which updateAccessState sets for a
    // configured package.
    inflater.inflate(R.menu.menu_main_fragment, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Calendar calendar = Calendar.getInstance();
    // Each preset sets rangeStart and rangeEnd, then reloads the history. The title line after the
    // switch shows the new rangeTitle. The two dialog items change the range later, when
    // confirmed.
    switch (item.getItemId()) {
      case R.id.date_range:
        showDateRangePicker(activity);
        break;
      case R.id.last_month:
        // Uses the start of the current month, steps back a month, and ends at that month's end,
        // so the range is closed.
        Calendar last = AppUtils.getLastMonth(AppUtils.getStartOfMonth(calendar));
        rangeStart = last.getTime().getTime();
        rangeEnd = AppUtils.getEndOfMonth(last).getTime().getTime();
        reloadHistory();
        rangeTitle = "Cước tháng trước";
        break;
      case R.id.pick_month:
        DateRangeDialog dialog = new DateRangeDialog();
        dialog.setContext(activity);
        dialog.setListener(this);
        dialog.setTargetFragment(this, 0);
        dialog.show(activity.getSupportFragmentManager(), "timePicker");
        break;
      case R.id.this_month:
        rangeStart = AppUtils.getStartOfMonth(calendar).getTime().getTime();
        rangeEnd = 0;
        reloadHistory();
        rangeTitle = "Cước tháng này";
        // Clearing the stored report start makes initDateRange fall back to the calendar month
        // next time.
        getApp().getAppState().setStartReportTime(0L);
        AppPreferences.saveStartReportTime(activity, getApp().getAppState());
        break;
      case R.id.this_week:
        // Starts at the start of today, then moves to the locale's first day of the week. The
        // range is open-ended.
        Calendar week = AppUtils.getStartOfDay(calendar);
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        rangeStart = AppUtils.getStartOfDay(week).getTime().getTime();
        rangeEnd = 0;
        reloadHistory();
        rangeTitle = "Cước tuần này";
        break;
      case R.id.today:
        rangeStart = AppUtils.getStartOfDay(calendar).getTime().getTime();
        rangeEnd = 0;
        reloadHistory();
        rangeTitle = "Cước hôm nay";
        break;
      case R.id.yesterday:
        // Spans the start to the end of yesterday, so calls made today are not counted.
        Calendar yesterday = AppUtils.getYesterday(calendar);
        yesterday = AppUtils.getStartOfDay(yesterday);
        rangeStart = yesterday.getTime().getTime();
        rangeEnd = AppUtils.getEndOfDay(yesterday).getTime().getTime();
        reloadHistory();
        rangeTitle = "Cước hôm qua";
        break;
    }
    detailTitle.setText(rangeTitle);
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // Tapping the overlay puts the promotion list back on top, which hides the full text shown
      // by playPromotionReveal.
      case R.id.promotion_reveal:
        promotionList.bringToFront();
        break;
      case R.id.txt_promotion:
        ActivityLauncher.startFragment(activity, PromotionFragment.class.getName());
        break;
      case R.id.pro1:
        // The index matches the position of the promotion filled into that card by fillPromotions.
        playPromotionReveal(view, 0);
        break;
      case R.id.pro2:
        playPromotionReveal(view, 1);
        break;
      case R.id.pro3:
        playPromotionReveal(view, 2);
        break;

      case R.id.cost_detail_parent:
        // Opens the history screen with the same range and title used for the summary.
        ActivityLauncher.openHistoryFragment(activity, selectedTime, rangeStart, rangeEnd, rangeTitle);
        break;
      case R.id.initial_result:
        ActivityLauncher.openHistoryFragment(activity, selectedTime, rangeStart, rangeEnd, rangeTitle);
        // The layout switches to the main content 500 ms after the history screen is opened.
        // scanning is cleared at once, so later summaries skip the scan animation.
        new Handler().postDelayed(new Runnable() {
          public void run() {
            mainContent.setVisibility(View.VISIBLE);
            initialResultView.setVisibility(View.GONE);
            scanningText.setVisibility(View.GONE);
            progressArc.setVisibility(View.GONE);
          }
        }, 500);
        scanning = false;
        break;
      case R.id.cost_setup_button:
        checkSmsPermission();
        break;
      case R.id.function_lixi:
        openFeature(LixiMainFragment.class.getName());
        break;
      case R.id.function_info:
      case R.id.function_vas:
      case R.id.function_optimize:
      case R.id.function_more:
        handleFunctionClick(view);
        break;
      case R.id.balance_fab:
        ActivityLauncher.openUrlWithTaskFlag(activity, fabPackage);
        break;
      case R.id.img_reload:
        // The reload needs a stored carrier token. The icon is hidden and loadAccountInfo shows
        // its spinner in its place.
        if (AppPreferences.getMyVietteltoken(activity) != null && AppPreferences.getMyVietteltoken(activity).length() > 0) {
          reloadImage.setVisibility(View.GONE);
          loadAccountInfo();
        }
        break;
      case R.id.rl_balancer_by_carrier:
        loadAccountInfo();
        break;
      case R.id.ll_3g:
        ActivityLauncher.startFragment(activity, DataPackageFragment.class.getName());
        break;
      case R.id.wallet_user_login_button:
        // Request 1003 comes back to onActivityResult, which refreshes the wallet block.
        navigateToLogin(1003);
        break;
      case R.id.wallet_detail_parent:
        ActivityLauncher.startFragment(activity, ProfileFragment.class.getName());
        break;
      case R.id.bill_remind_close:
        // Saving the id keeps loadBillRemind from showing that server reminder again. The stored
        // reminder is cleared too, so onHomeShow and the next open start without it.
        if (billRemind != null) {
          AppPreferences.saveHomeRemindLastId(activity, billRemind.getRemindId());
        }
        AppPreferences.saveHomeRemind(activity, "");
        billRemind = null;
        updateBillRemind();
        break;
      case R.id.bill_remind_button:
        if (billRemind != null) {
          DeepLinkRouter.getInstance().openLink(activity, billRemind.getLink());
        }
      default:
        break;
    }
  }

  @Override
  public void onHomeShow() {
    // Posted through the handler, so it runs on the UI thread, and it is skipped once the view is
    // destroyed. It rereads the saved reminder, which closing a reminder clears.
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          billRemind = AppPreferences.getHomeRemind(activity);
          updateBillRemind();
        }
      });
    }
  }

  @Override
  public void onHomeHide() {
    // Refreshes the wallet from the cached user, then fetches the home data again. That fetch
    // clears and rebuilds the feed blocks.
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          updateWalletInfo(-1);
          loadHomeData();
        }
      });
    }
  }

  @Override
  public void onHomeRefresh() {
    // Only the wallet block is refreshed here. No network request is made.
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          updateWalletInfo(-1);
        }
      });
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    JLog.d(TAG, "onActivityResult: " + requestCode + " --resultCode-- " + resultCode);
    // A result delivered while detached is ignored.
    if (getActivity() == null) {
      return;
    }
    // 1003 returns from login. 102 returns from the app settings screen opened by
    // showPermissionDialog. 1000 returns from package selection.
    if (requestCode == 1003) {
      updateWalletInfo(-1);
    } else if (requestCode == 102) {
      int sms = ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_SMS);
      int smsReceive = ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.RECEIVE_SMS);
      int writeContacts = ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS);
      int readContacts = ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS);
      if (sms == PackageManager.PERMISSION_GRANTED && smsReceive == PackageManager.PERMISSION_GRANTED
        && writeContacts == PackageManager.PERMISSION_GRANTED && readContacts == PackageManager.PERMISSION_GRANTED) {
        ActivityLauncher.openSelectForResult(activity, this, 1000);
      }
    } else if (getApp().isHistoryUpdated() || requestCode == 1000) {
      reloadHistory();
    }
  }

  public void showDateRangePicker(Activity activity) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    View view = activity.getLayoutInflater().inflate(R.layout.date_range_picker, null);
    builder.setView(view);
    final View errorView = view.findViewById(R.id.error);
    // A two-slot array so the anonymous listeners can change it. Slot 0 is the start and defaults
    // to the current rangeStart. Slot 1 is the end and stays 0 until the end picker is touched.
    final long[] picked = new long[] {rangeStart, 0};
    builder.setPositiveButton("XONG", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        if (getActivity() == null) {
          return;
        }
        rangeStart = picked[0];
        rangeEnd = picked[1];
        rangeTitle = "Từ " + DateFormatter.formatDayMonthMillis(rangeStart);
        // An end not after the start is dropped to 0. For example, a start of the 10th and an end
        // of the 8th leaves a range from the 10th with no end, and the title names only the start.
        rangeEnd = rangeEnd <= rangeStart ? 0 : rangeEnd;
        if (rangeEnd > 0) {
          rangeTitle = rangeTitle + " đến " + DateFormatter.formatDayMonthMillis(rangeEnd);
        }
        // Only a moved start picker saves the start as the report start time, which initDateRange
        // reads on the next open.
        if (rangeChanged) {
          getApp().getAppState().setStartReportTime(rangeStart);
          AppPreferences.saveStartReportTime(activity, getApp().getAppState());
        }
        reloadHistory();
      }
    });
    builder.setNegativeButton("HỦY", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });
    final AlertDialog dialog = builder.create();
    Calendar dateCalendar = Calendar.getInstance();
    picked[1] = 0;
    DatePicker untilPicker = (DatePicker) view.findViewById(R.id.datePicker2);
    // The end picker is set up before dateCalendar moves, so it opens on today while the start
    // picker opens on the range start. The picked end stays 0 until the end picker is touched, so an
    // untouched end gives an open range.
    untilPicker.init(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
      @Override
      public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        picked[1] = calendar.getTime().getTime();
        // The error view shows while a set end is not after the start. The dialog can still be
        // confirmed, and the confirm step then drops the end.
        if (picked[1] > 0 && picked[1] <= picked[0]) {
          errorView.setVisibility(View.VISIBLE);
        } else {
          errorView.setVisibility(View.GONE);
        }
      }
    });

    // With a saved report start, the start picker opens on the current range start. Otherwise it
    // opens on the first of the current month.
    if (getApp().getAppState().getStartReportTime() != 0) {
      dateCalendar.setTimeInMillis(rangeStart);
    } else {
      dateCalendar.set(Calendar.DAY_OF_MONTH, 1);
      dateCalendar.set(Calendar.HOUR_OF_DAY, 0);
      dateCalendar.set(Calendar.MINUTE, 0);
    }

    DatePicker sincePicker = (DatePicker) view.findViewById(R.id.datePicker1);
    sincePicker.init(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
      @Override
      public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        picked[0] = calendar.getTime().getTime();
        // Marks that the start was picked by hand, so the confirm button persists it.
        rangeChanged = true;
        if (picked[1] > 0 && picked[1] <= picked[0]) {
          errorView.setVisibility(View.VISIBLE);
        } else {
          errorView.setVisibility(View.GONE);
        }
      }
    });
    dialog.show();
  }

  @Override
  public void onValue(long time) {
    selectedTime = time;
    Date date = new Date(selectedTime);
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    Calendar start = AppUtils.getStartOfMonth(calendar);
    Calendar end = AppUtils.getEndOfMonth(start);
    rangeStart = start.getTime().getTime();
    rangeEnd = end.getTime().getTime();
    reloadHistory();

    // The title is updated only while attached, because the dialog may report back after the
    // fragment has left.
    if (getActivity() != null) {
      rangeTitle = "Cước " + DateFormatter.formatMonthYear(selectedTime);
      detailTitle.setText(rangeTitle);
    }
  }

  /**
   * Static so the system can recreate it on its own. After recreation, the context and listener
   * that were set by hand are lost and onCreateDialog restores them.
   */
  public static class DateRangeDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    Context context;
    LongCallback listener;

    @Override
    public Context getContext() {
      return context;
    }

    public void setContext(Context context) {
      this.context = context;
    }

    public void setListener(LongCallback listener) {
      this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Recreated by the system (e.g. on rotation), the setters have not run.
      if (context == null) context = getActivity();
      // The target fragment set before show is the fallback listener, and it must implement
      // LongCallback or the cast throws.
      if (listener == null) listener = (LongCallback) getTargetFragment();
      final Calendar c = Calendar.getInstance();
      // Opens on the shared static selectedTime, so it starts on the month being shown.
      c.setTime(new Date(selectedTime));
      return AppUtils.createDatePickerDialog(context, this, c);
    }


    public void onDateSet(DatePicker view, int year, int month, int day) {
      JLog.i("safephone", year + "");
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      // Writes the picked date to the shared selectedTime before onValue expands it to a month
      // range.
      selectedTime = calendar.getTime().getTime();
      listener.onValue(selectedTime);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    }
  }

  /**
   * Copies new call and SMS log records into HistoryDatabase off the UI thread. It is an inner
   * class so it can use the fragment's app state and selectedTime.
   */
  public class HistorySyncTask extends AsyncTask<String, Void, String> {
    Context context;

    public HistorySyncTask(Context context) {
      this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
      return syncHistory(params);
    }

    @Override
    protected void onPostExecute(String callHistory) {
      onSynced(callHistory);
    }

    protected String syncHistory(String... params) {
      // The app-wide syncing flag keeps this from running alongside another sync or a
      // HistoryMigrator pass. A run that finds the flag set returns null and changes nothing.
      if (getApp().isSyncing()) return null;
      getApp().setSyncing(true);
      HistoryDatabase db = new HistoryDatabase(context);
      db.open();

      String callHistory = null;
      // Calls and SMS keep separate watermarks: lastSyncedCallId for calls, lastSyncedSmsId for
      // SMS. The id of the last returned record becomes the watermark for the next run, so the
      // order of the list from CallLogHelper decides which id is stored.
      List<CallRecord> callCallRecords = CallLogHelper.getCallLogs(context, getApp().getAppState().getLastSyncedCallId(), 0, selectedTime);
      for (CallRecord record : callCallRecords) {
        try {
          // A record that fails to insert is logged and skipped, and the rest are still inserted.
          db.insertCall(record);

        } catch (Exception e) {
          JLog.i("peltelix", "Loi insert histroy");
        }
      }
      if (callCallRecords.size() > 0) {
        getApp().getAppState().setLastSyncedCallId(callCallRecords.get(callCallRecords.size() - 1).getId());
        // The middle ids are replaced with the first record's id only when they are already
        // non-zero. A value of 0 means no middle pass is pending, and it stays 0.
        if (getApp().getAppState().getMiddleSyncCallId() != 0) getApp().getAppState().setMiddleSyncCallId(callCallRecords.get(0).getId());
        AppPreferences.saveAppState(context, getApp().getAppState());
        callHistory = "1";
      }

      String smsHistory = null;
      List<CallRecord> smsCallRecords = CallLogHelper.getSmsLogs(context, getApp().getAppState().getLastSyncedSmsId(), 0, selectedTime);
      for (CallRecord record : smsCallRecords) {
        try {
          db.insertCall(record);
        } catch (Exception e) {
          JLog.i("peltelix", "Loi insert histroy");
        }
      }
      // The database is closed only after both the call and the SMS records have been inserted.
      db.close();
      if (smsCallRecords.size() > 0) {
        getApp().getAppState().setLastSyncedSmsId(smsCallRecords.get(smsCallRecords.size() - 1).getId());
        if (getApp().getAppState().getMiddleSyncSmsId() != 0) getApp().getAppState().setMiddleSyncSmsId(smsCallRecords.get(0).getId());
        AppPreferences.saveAppState(context, getApp().getAppState());
        smsHistory = "1";
      }

      getApp().setSyncing(false);
      // Returns "1" when either list brought in records and null when both were empty. onSynced
      // uses this to decide whether to reload.
      return smsHistory != null || callHistory != null ? "1" : null;
    }

    protected void onSynced(String result) {
      // historySync 1 is set after every sync, even if the fragment has gone; it is written to
      // preferences only while attached. startScan shows the scanning arc only while historySync
      // is not 1.
      getApp().getAppState().setHistorySync(1);
      if (getActivity() == null) {
        return;
      }
      AppPreferences.saveAppState(getActivity(), getApp().getAppState());
      // History is reloaded when the sync brought in records, and at the end of the first scan,
      // whose arc waits for it even when the logs hold nothing.
      if (result != null || scanning) {
        reloadHistory();
      }

      // A pending middle call or SMS id starts HistoryMigrator on a plain thread, unless another
      // sync holds the syncing flag. It uses the application context, so it does not hold the
      // activity.
      if (getApp().getAppState().getMiddleSyncCallId() > 0 || getApp().getAppState().getMiddleSyncSmsId() > 0) {
        if (!getApp().isSyncing()) {
          JLog.i("peltelix", "Sync middle");
          (new Thread(new Runnable() {
            @Override
            public void run() {
              new HistoryMigrator(context.getApplicationContext()).loadHistory("");
            }
          })).start();
        } else {
          JLog.i("peltelix", "NOT Sync middle");
          resetFeed();
        }
      } else {
        JLog.i("peltelix", "NOT Sync middle");
        resetFeed();
      }
    }

  }

  private void cancelScanTask() {
    // Ticks are Handler posts, so removeCallbacks is what ends the chain. Called when a summary
    // arrives and when the view is destroyed.
    try {
      if (scanTask != null) {
        scanTask.cancel();
      }
      if (handler != null) {
        handler.removeCallbacks(scanTask);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onUpdate(float position) {
    // Converts a progress fraction from 0 to 1 into a whole percent and shows only even values.
    // For example, 0.37 gives 37, which is skipped, and 0.38 shows 38.
    int percent = (int) (position * 100);
    if (percent % 2 == 0) {
      percentText.setText(String.valueOf(percent));
    }
    // At exactly 100 the service scan counts as done, and the percentage gives way to a result
    // message.
    if (percent == 100) {
      percentText.setVisibility(View.GONE);
      percentSubText.setVisibility(View.GONE);
      alertText.setVisibility(View.VISIBLE);
      getApp().getAppState().setServiceScanned(true);
      scanDone = true;
      // When some services were found, the alert image slides in with their count. With none, the
      // scan result is saved right away.
      if (serviceChecker.getVisibleCount() > 0) {
        alertImage.setVisibility(View.VISIBLE);
        alertText.setText("Phát hiện " + serviceChecker.getVisibleCount() + " dịch vụ có thể bạn đang phải trả tiền!");
        Animation animation = AnimationUtils.loadAnimation(getApp(), R.anim.slide_down);
        alertImage.startAnimation(animation);
      } else {
        alertText.setText("Peltelix không phát hiện dịch vụ nào đang trừ tiền bạn. Để chắc chắn, bạn có thể sử dụng chức năng KIỂM TRA DỊCH VỤ VAS");
        AppPreferences.saveServiceScan(activity, getApp().getAppState());
      }
      resultButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(activity, SingleFragmentActivity.class);
          // The result button goes to the service list when something was found and to the VAS
          // check screen otherwise. It then hides the result view.
          if (serviceChecker.getVisibleCount() > 0) {
            intent.putExtra("fragment", ServiceCheckFragment.class.getName());
            AppPreferences.saveServiceScan(activity, getApp().getAppState());
          } else {
            intent.putExtra("fragment", CheckVasFragment.class.getName());
          }
          startActivity(intent);
          resultView.setVisibility(View.GONE);
        }
      });
    }

  }

  @Override
  public void onRefresh() {
    // A refresh that arrives while detached is ignored.
    if (!isAdded()) {
      return;
    }
    // Reloads only when the app flags history as updated. HistoryLoadTask clears that flag, so a
    // second refresh with no change does nothing.
    if (getApp().isHistoryUpdated() && getActivity() != null) {
      reloadHistory();
    }
  }

  /**
   * Fills in the log records held by the middle ids. It runs on a plain thread started by onSynced
   * and holds the syncing flag while it works.
   */
  private class HistoryMigrator {
    Context context;

    public HistoryMigrator(Context context) {
      this.context = context;
    }

    protected String loadHistory(String... params) {
      getApp().setSyncing(true);
      HistoryDatabase db = new HistoryDatabase(context);
      db.open();
      List<CallRecord> callCallRecords = CallLogHelper.getCallLogs(context, 0, getApp().getAppState().getMiddleSyncCallId(), 0);
      for (CallRecord record : callCallRecords) {
        try {
          db.insertCall(record);
        } catch (Exception e) {
          e.printStackTrace();
          JLog.i("peltelix", "Loi insert histroy");
        }
      }
      if (callCallRecords.size() >= 0) {
        // The middle call id is reset to 0 and saved after the pass, so onSynced does not start
        // another migration for it.
        getApp().getAppState().setMiddleSyncCallId(0);
        AppPreferences.saveAppState(context, getApp().getAppState());
      }

      List<CallRecord> smsCallRecords = CallLogHelper.getSmsLogs(context, 0, getApp().getAppState().getMiddleSyncSmsId(), 0);
      for (CallRecord record : smsCallRecords) {
        try {
          db.insertCall(record);
        } catch (Exception e) {
          e.printStackTrace();
          JLog.i("peltelix", "Loi insert history");
        }
      }
      db.close();
      if (smsCallRecords.size() >= 0) {
        // The middle SMS id is reset to 0 and saved in the same way, and the syncing flag is
        // released after it.
        getApp().getAppState().setMiddleSyncSmsId(0);
        AppPreferences.saveAppState(context, getApp().getAppState());
      }

      getApp().setSyncing(false);
      return null;
    }

  }

  private void addFeedBlock(String title, String headerColor, String layoutFormat, List<FeedItem> list) {
    // The block is inflated without a parent. Its width and height come from the layout params
    // given to addView.
    View view = getActivity().getLayoutInflater().inflate(R.layout.feed_block, null);
    TextView txtFeedHeader = (TextView) view.findViewById(R.id.feed_header);
    txtFeedHeader.setText(title);
    txtFeedHeader.setTextColor(Color.parseColor(headerColor));
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    feedRegion.addView(view, params);

    RecyclerView feed = (RecyclerView) view.findViewById(R.id.feed);
    feed.setHasFixedSize(true);
    // Each block is its own horizontal list with its own adapter, and the block's format picks the
    // card layout.
    LinearLayoutManager feedLayout = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
    feedLayout.setAutoMeasureEnabled(true);
    feed.setLayoutManager(feedLayout);
    FeedAdapter feedAdapter = new FeedAdapter(activity, layoutFormat);
    feedAdapter.setItems(list);
    feed.setAdapter(feedAdapter);
  }

  /**
   * Sends two independent requests: the carrier account balances and the remaining mobile data.
   * Each request updates its own views.
   */
  private void loadAccountInfo() {
    if (AppPreferences.getMyVietteltoken(activity) == null || AppPreferences.getMyVietteltoken(activity).length() == 0) {
      return;
    }
    accountLoading.setVisibility(View.VISIBLE);
    PeltelixApi.getViettelAccountInfo(activity, new ResponseHandler() {
      @Override
      public boolean onResult(JSONObject obj) {
        JLog.json(obj.toString());
        balanceByCarrierView.setVisibility(View.VISIBLE);
        accountLoading.setVisibility(View.GONE);
        reloadImage.setVisibility(View.GONE);
        try {
          // errorCode 0 counts as success. Any other code, or a missing one, hides the account
          // view.
          if (obj.optInt("errorCode", -1) == 0) {
            JSONObject data = obj.getJSONObject("data");
            data.put("time", System.currentTimeMillis());
            if (data.has("account_1")) {
              String acc1 = data.optString("account_1");
              // The currency word is stripped and the number is parsed, with 0 as the fallback,
              // then reformatted. So a value that will not parse shows as 0 in the amount string.
              acc1 = acc1.replaceAll("đồng", "");
              acc1 = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(acc1, 0));
              accountText1.setText(String.format(getCachedResources().getString(R.string.format_amount), acc1));
            }

            if (data.has("account_10")) {
              String acc2 = data.optString("account_10");
              acc2 = acc2.replaceAll("đồng", "");
              acc2 = NumberFormatter.getInstance().formatInt(NumberParser.parseIntOrDefault(acc2, 0));
              accountText2.setText(String.format(getCachedResources().getString(R.string.format_amount), acc2));
            }
          } else {
            balanceByCarrierView.setVisibility(View.GONE);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return false;
      }

      @Override
      public void onFinish() {
        // Hides the spinner and the account view and shows the reload icon, through which the user
        // can ask again.
        accountLoading.setVisibility(View.GONE);
        balanceByCarrierView.setVisibility(View.GONE);
        reloadImage.setVisibility(View.VISIBLE);
      }
    });


    PeltelixApi.get3gInfo(activity, new ResponseHandler() {
      @Override
      public boolean onResult(JSONObject obj) {
        JLog.json(obj.toString());
        try {
          int errorCode = obj.optInt("errorCode", -1);
          // Codes 0 and 3 both read the data, and the row shows only when dataRemain is present.
          // Any other code hides the row.
          if (errorCode == 0 || errorCode == 3) {
            JSONObject data = obj.getJSONObject("data");
            if (data != null && data.has("dataRemain")) {
              call3gLayout.setVisibility(View.VISIBLE);
              remain3gText.setText(data.optString("dataRemain") + " MB");
            }
          } else {
            call3gLayout.setVisibility(View.GONE);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return false;
      }

      @Override
      public void onFinish() {
      }
    });

  }

  /**
   * Binds a feed block's items. Articles and ad placeholders each have their own holder type and a
   * layout chosen by the block's format.
   */
  private class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FeedItem> items = new ArrayList<>();
    Context context;
    String layoutStyle;

    public FeedAdapter(Context context, String layoutStyle) {
      this.context = context;
      this.layoutStyle = layoutStyle;
    }

    @Override
    public int getItemViewType(int position) {
      // View type 0 is an ad slot and 1 is an article. onCreateViewHolder and onBindViewHolder
      // branch on the same test.
      if (items.get(position).isFacebookAd()) {
        return 0;
      }
      return 1;
    }

    public void setItems(List<FeedItem> items) {
      this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 1) {
        // SMALL_HORIZONTAL and LARGE_VERTICLE pick their own layouts. Any other format, including
        // SMALL_VERTICLE and an empty one, uses the small vertical layout.
        int layoutId = "SMALL_VERTICLE".equals(layoutStyle) ? R.layout.new_feed_small_vertical : R.layout.new_feed_small_vertical;
        if ("SMALL_HORIZONTAL".equals(layoutStyle)) {
          layoutId = R.layout.new_feed_small_horizontal;
        } else if ("LARGE_VERTICLE".equals(layoutStyle)) {
          layoutId = R.layout.new_feed_large_vertical;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new FeedViewHolder(view);
      } else {
        // Ad slots choose among the native ad layouts using the same format rules as articles.
        int layoutId = "SMALL_VERTICLE".equals(layoutStyle) ? R.layout.fb_nativeads_layout_small_vertical : R.layout.fb_nativeads_layout_small_vertical;
        if ("SMALL_HORIZONTAL".equals(layoutStyle)) {
          layoutId = R.layout.fb_nativeads_layout_small_horizotal;
        } else if ("LARGE_VERTICLE".equals(layoutStyle)) {
          layoutId = R.layout.fb_nativeads_layout_large_vertical;
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new NativeAdViewHolder(view);
      }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder v, int position) {
      final FeedItem item = items.get(position);
      if (item.isFacebookAd()) {
        final NativeAdViewHolder adHolder = (NativeAdViewHolder) v;
        // A holder keeps the ad it first loaded; every slot uses the same unit.
        if (adHolder.nativeAd != null) {
          return;
        }
        // Every ad slot uses the unit id from string resources, not the ids in the server's ads
        // config. The ad is tracked so onDestroy can destroy it.
        final NativeAd nativeAd = new NativeAd(context, getString(R.string.fb_adunit_id));
        adHolder.nativeAd = nativeAd;
        nativeAds.add(nativeAd);
        nativeAd.setAdListener(new AdListener() {
          @Override
          public void onError(Ad ad, AdError adError) {
            // A failed slot is hidden and its width set to 0, so the horizontal list shows no gap
            // where it was.
            adHolder.rootView.setVisibility(View.GONE);
            adHolder.rootView.getLayoutParams().width = 0;
          }

          @Override
          public void onAdLoaded(Ad ad) {
            adHolder.ctaView.setText(nativeAd.getAdCallToAction());
            adHolder.ctaView.setVisibility(View.VISIBLE);
            adHolder.titleView.setText(nativeAd.getAdTitle());
            adHolder.bodyView.setText(nativeAd.getAdBody());

            NativeAd.Image adIcon = nativeAd.getAdIcon();
            NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
            adHolder.mediaView.setNativeAd(nativeAd);

            // The AdChoices view is created once per holder and kept at the front of its
            // container.
            if (adHolder.adChoicesView == null) {
              adHolder.adChoicesView = new AdChoicesView(context, nativeAd, true);
              adHolder.adChoicesLayout.addView(adHolder.adChoicesView, 0);
            }
            nativeAd.registerViewForInteraction(adHolder.rootView);
          }

          @Override
          public void onAdClicked(Ad ad) {

          }
        });
        nativeAd.loadAd();
      } else {
        final FeedViewHolder feedHolder = (FeedViewHolder) v;
        feedHolder.titleView.setText(item.getTitle());
        feedHolder.categoryView.setText(item.getCategory());
        Picasso.get().load(item.getImage()).into(feedHolder.imageView);
        feedHolder.rootView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Article links go through DeepLinkRouter, the same router used by the banners, the
            // grids and the reminder.
            DeepLinkRouter.getInstance().openLink(activity, item.getLink());
          }
        });
      }
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
      public ImageView imageView;
      public TextView titleView;
      public TextView categoryView;
      public View rootView;

      public FeedViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.image);
        titleView = (TextView) itemView.findViewById(R.id.content);
        categoryView = (TextView) itemView.findViewById(R.id.category);
        rootView = itemView;
      }
    }

    /**
     * Holds one ad slot. nativeAd stays set once loaded, so a rebind keeps the ad it already has,
     * and the call-to-action stays hidden until an ad arrives.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;
      TextView bodyView;
      MediaView mediaView;
      TextView ctaView;
      LinearLayout rootView;
      AdChoicesView adChoicesView = null;
      NativeAd nativeAd = null;
      LinearLayout adChoicesLayout;


      public NativeAdViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.native_ad_title);
        bodyView = (TextView) view.findViewById(R.id.native_ad_body);
        mediaView = (MediaView) view.findViewById(R.id.native_ad_media);
        ctaView = (TextView) view.findViewById(R.id.native_ad_call_to_action);
        ctaView.setVisibility(View.GONE);
        rootView = (LinearLayout) view;
        adChoicesLayout = (LinearLayout) view.findViewById(R.id.adchoices);
      }
    }
  }

  /**
   * Loads one native ad into a view that already contains the native ad children. Called for the
   * promotion region with the server's before_promotion_block_ad_id.
   */
  private void loadNativeAd(final Context context, final View adView, String facebookAdId) {

    JLog.i(TAG, "loadNativeAds " + System.currentTimeMillis());
    try {
      final TextView titleView = (TextView) adView.findViewById(R.id.native_ad_title);
      final TextView bodyView = (TextView) adView.findViewById(R.id.native_ad_body);
      final MediaView mediaView = (MediaView) adView.findViewById(R.id.native_ad_media);
      final TextView ctaView = (TextView) adView.findViewById(R.id.native_ad_call_to_action);
      ctaView.setVisibility(View.GONE);
      final LinearLayout adChoicesLayout = (LinearLayout) adView.findViewById(R.id.adchoices);

      final NativeAd nativeAd = new NativeAd(context, facebookAdId);
      // Tracked so onDestroy can destroy it; ads created in FeedAdapter are in this list too.
      nativeAds.add(nativeAd);
      nativeAd.setAdListener(new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
          JLog.i("aaaa", "Load add error " + adError.getErrorMessage());
          // A failed load hides the whole region, so no empty ad frame is shown.
          adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded(Ad ad) {
          adView.setVisibility(View.VISIBLE);
          ctaView.setVisibility(View.VISIBLE);
          ctaView.setText(nativeAd.getAdCallToAction());
          titleView.setText(nativeAd.getAdTitle());
          bodyView.setText(nativeAd.getAdBody());
          mediaView.setNativeAd(nativeAd);

          AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
          // The container is cleared before adding, so a second load on the same region does not
          // stack AdChoices views.
          adChoicesLayout.removeAllViews();
          adChoicesLayout.addView(adChoicesView, 0);
          nativeAd.registerViewForInteraction(adView);
        }

        @Override
        public void onAdClicked(Ad ad) {

        }
      });
      nativeAd.loadAd();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void fillPromotions(List<PromotionItem> items) {
    // The list is kept for playPromotionReveal. The three cards take entries 0, 1 and 2 in order.
    this.promotions = items;
    fillPromotionItem(DateFormatter.getDayMonthFormat(), promotion1View, R.id.promotion1, R.id.promotion1_text, R.id.promotion1_shorttext, promotions.get(0));
    fillPromotionItem(DateFormatter.getDayMonthFormat(), promotion2View, R.id.promotion2, R.id.promotion2_text, R.id.promotion2_shorttext, promotions.get(1));
    fillPromotionItem(DateFormatter.getDayMonthFormat(), promotion3View, R.id.promotion3, R.id.promotion3_text, R.id.promotion3_shorttext, promotions.get(2));
  }

  private void fillPromotionItem(SimpleDateFormat sdf, View item, int logoImg, int dateInfoId, int contentId, PromotionItem promotion) {
    Log.d(TAG, "fillPromotion: " + promotion.getShortContent());
    ImageView logo = (ImageView) item.findViewById(logoImg);
    TextView dateInfo = (TextView) item.findViewById(dateInfoId);
    TextView content = (TextView) item.findViewById(contentId);
    // A network logo resource comes first. A remote image is used only when there is no such
    // resource, and otherwise the logo is left as it was.
    if (promotion.getNetworkLogoRes() != -1) {
      logo.setImageResource(promotion.getNetworkLogoRes());
    } else if (promotion.getImageUrl() != null) {
      Picasso.get().load(promotion.getImageUrl()).into(logo);
    }
    dateInfo.setText(promotion.getDateText(sdf));
    // The clock is in seconds, to match the promotion times. Past the end, the text is grey.
    // Strictly between the start and the end, it uses the accent color. Any other time, such as
    // before the start or exactly on a bound, uses the third color. For example, with a start of
    // 1000, an end of 2000 and a clock of 1500, the accent color is used.
    long clientTime = (System.currentTimeMillis() + 0) / 1000;
    if (clientTime > promotion.getEndTime()) {
      content.setTextColor(getCachedResources().getColor(R.color.material_grey_600));
    } else if (clientTime > promotion.getStartTime() && clientTime < promotion.getEndTime()) {
      content.setTextColor(getCachedResources().getColor(R.color.accent));
    } else {
      content.setTextColor(getCachedResources().getColor(R.color.gplus_color_3));
    }
    content.setText(promotion.getShortContent());
  }

  private List<PromotionItem> promotions = new ArrayList<>();

  /**
   * Both grid listeners open the tapped function's link and do nothing on a long press.
   */
  private ItemClickListener<WalletFunction> walletFunctionListener = new ItemClickListener<WalletFunction>() {

    @Override
    public void onItemClick(View view, int position, WalletFunction item) {
      JLog.d(TAG, " walletFunctionListener: " + item.getLink());
      DeepLinkRouter.getInstance().openLink(activity, item.getLink());
    }

    @Override
    public void onItemLongClick(View view, int position, WalletFunction item) {

    }
  };

  private ItemClickListener<WalletFunction> paymentFunctionListener = new ItemClickListener<WalletFunction>() {

    @Override
    public void onItemClick(View view, int position, WalletFunction item) {
      JLog.d(TAG, " paymentFunctionListener: " + item.getLink());
      DeepLinkRouter.getInstance().openLink(activity, item.getLink());
    }

    @Override
    public void onItemLongClick(View view, int position, WalletFunction item) {

    }
  };

  private void playPromotionReveal(View sourceView, final int index) {
    // Does nothing when the tapped card has no promotion at that index.
    if (promotions != null && promotions.size() > index) {
      final int[] point = new int[2];
      // The reveal grows from the tapped card's centre. Its radius is 1.5 times the list's larger
      // side, so it covers the list from any card. For example, a 600 by 400 list gives a radius
      // of 900.
      point[0] = (sourceView.getLeft() + sourceView.getRight()) / 2;
      point[1] = (sourceView.getTop() + sourceView.getBottom()) / 2;
      float radius = Math.max(promotionList.getWidth(), promotionList.getHeight()) * 1.5f;

      Animator mAnimator = ViewAnimationUtils.createCircularReveal(promotionReveal, point[0], point[1], 0, radius);
      mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
      mAnimator.setDuration(1200);
      mAnimator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
          // The overlay is raised and given the full promotion text as the animation starts, so
          // the text grows in with the circle.
          promotionReveal.bringToFront();
          String content = promotions.get(index).getContent();
          promotionFullText.setText(content);
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      mAnimator.start();
    }
  }

  @Override
  public void onDestroy() {
    // Destroys every ad from both the feed and the promotion region. The catch lets
    // super.onDestroy still run if a destroy call throws.
    try {
      for (NativeAd ad : nativeAds) {
        ad.destroy();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  private void openFeature(String className) {
    User user = getApp().getCurrentUser();
    // Features that need an account send a user without a token or an account name to login, with
    // request 1003, instead of opening the feature.
    if (user == null || TextUtils.isEmpty(user.getToken()) || TextUtils.isEmpty(user.getAccountName())) {
      navigateToLogin(1003);
    } else {
      ActivityLauncher.startFragment(activity, className);
    }
  }

  private void handleFunctionClick(View view) {
    // These four shortcuts need a configured package. Without one, they start the same SMS and
    // contacts permission flow as the setup button.
    if (getApp().isPackageConfigured()) {
      switch (view.getId()) {
        case R.id.function_info:
          int packageId = getApp().getAppState().getPackageId();
          ActivityLauncher.openPackageDetail(activity, packageId);
          break;
        case R.id.function_vas:
          ActivityLauncher.startFragment(activity, VasMenuFragment.class.getName());
          break;
        case R.id.function_optimize:
          ActivityLauncher.startFragment(activity, OptimizeCostFragment.class.getName());
          break;
        case R.id.function_more:
          ActivityLauncher.startFragment(activity, UtilityFragment.class.getName());
          break;
      }
    } else {
      checkSmsPermission();
    }
  }

  private void checkSmsPermission() {
    // All four SMS and contacts permissions must already be granted to go straight to package
    // selection (1000). Missing any one of them shows the explanation dialog.
    if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
      && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
      && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
      && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

      ActivityLauncher.openSelectForResult(activity, this, 1000);
    } else {
      showPermissionDialog();
    }
  }

  private void showPermissionDialog() {
    new MaterialDialog.Builder(activity).content(R.string.msg_permission_sms_contact).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
      @Override
      public void onClick(MaterialDialog dialog, DialogAction which) {
        if (DeviceHelper.isMarshmallowOrAbove()) {
          // Each flag is true until the first in-app request. Until then, or while the system
          // still allows a rationale, the permissions are asked for inside the app.
          boolean askSmsFirstTime = AppPreferences.getInstance(getApp()).getBoolean("permission_sms_1", true);
          boolean askContactFirstTime = AppPreferences.getInstance(getApp()).getBoolean("permission_contact_1", true);
          if (askSmsFirstTime || askContactFirstTime || shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS) ||
            shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS) ||
            shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) ||
            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {

            if (askSmsFirstTime) {
              AppPreferences.getInstance(getApp()).putBoolean("permission_sms_1", false);
            }

            if (askContactFirstTime) {
              AppPreferences.getInstance(getApp()).putBoolean("permission_contact_1", false);
            }

            requestPermissions(PermissionHelper.smsAndContactsPermissions(), 102);
          } else {
            try {
              Intent sIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
              sIntent.setData(Uri.fromParts("package", "com.peltelix", null));
              startActivityForResult(sIntent, 102);
            } catch (Exception ex) {
              ex.printStackTrace();
              activity.showToastById(R.string.msg_e_601_not_define);
            }
          }
        } else {
          // Below Marshmallow this dialog ends with an error toast instead of a request.
          activity.showToastById(R.string.msg_e_601_not_define);
        }
      }
    }).build().show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // When every result is granted, package selection opens with request 1000, and its result
    // reloads the history.
    if (PermissionHelper.isAllGranted(grantResults)) {
      ActivityLauncher.openSelectForResult(activity, this, 1000);
    }
  }

  private void reloadHistory() {
    Log.d(TAG, "reload History Async");
    // Cancelling the running load means only the most recent range reaches showHistorySummary.
    if (historyTask != null) {
      historyTask.cancel(true);
      historyTask = null;
    }
    historyTask = new HistoryLoadTask(activity);
    historyTask.execute("");
  }

  /**
   * Sums the history for the current range on a background thread, then fills the summary views
   * and ends the scan display on the UI thread.
   */
  private class HistoryLoadTask extends AsyncTask<String, Void, List<HistoryItem>> {
    Context context;

    public HistoryLoadTask(Context context) {
      this.context = context;
    }

    @Override
    protected List<HistoryItem> doInBackground(String... params) {
      return queryHistory(params);
    }

    @Override
    protected void onPostExecute(List<HistoryItem> historyItems) {
      showHistorySummary(historyItems);
    }

    protected List<HistoryItem> queryHistory(String... params) {
      JLog.i(TAG, "Loading history");
      // Clearing the flag before the query means a change flagged during the load triggers another
      // reload later.
      getApp().setHistoryUpdated(false);
      historySummary = new CostSummary();

      historyDatabase = new HistoryDatabase(context);
      historyDatabase.open();
      // historySummary is a fresh object filled by the query for rangeStart to rangeEnd. The final
      // argument is 0.
      List<HistoryItem> historyItems = historyDatabase.queryHistory(rangeStart, rangeEnd, historySummary, 0);
      historyDatabase.close();

      JLog.i(TAG, "Loading *");
      // A null or empty result is returned only after a 1 second pause on the background thread.
      if (historyItems == null || historyItems.isEmpty()) {
        try {
          Thread.sleep(1000);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      JLog.i(TAG, "Loading **");
      return historyItems;
    }

    protected void showHistorySummary(List<HistoryItem> historyItems) {
      JLog.i(TAG, "Loading ***");
      JLog.i(TAG, "Loading history onPostExecute: " + historyItems);
      // A null list leaves the scan display and the totals untouched.
      if (historyItems == null) {
        return;
      }
      cancelScanTask();
      // Passing false lays out the configured state without starting another scan and sync.
      updateAccessState(false);
      progressArc.setProgress(100);
      JLog.d(TAG, "showInitalChart: " + scanning + " ** " + progressArc.getVisibility());
      // While scanning, the arc shrinks to 30% over 600 ms and the initial result then scales in
      // from 10%. setScaleX and setScaleY keep the arc small after the animation, because the
      // ScaleAnimation alone does not keep its end state.
      if (scanning) {
        int animDuration = 600;
        ScaleAnimation shrink = new ScaleAnimation(1f, 0.3f, 1f, 0.31f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationEnd(Animation animation) {
            progressArc.setScaleX(0.3f);
            progressArc.setScaleY(0.3f);
            scanningText.setVisibility(View.GONE);
            initialResultView.setVisibility(View.VISIBLE);
            ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(animDuration);
            initialResultView.startAnimation(scaleAnim);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {

          }

          @Override
          public void onAnimationStart(Animation animation) {

          }
        });


        shrink.setDuration(animDuration);
        progressArc.startAnimation(shrink);
      } else {
        mainContent.setVisibility(View.VISIBLE);
        initialResultView.setVisibility(View.GONE);
        initialGraph.setVisibility(View.GONE);
      }

      // The total is the main cost plus the other cost, formatted into the amount string. It is
      // shown both in the detail card and in the header.
      String total = String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatDouble(historySummary.getMainCost().getCost() + historySummary.getOtherCost().getCost()));
      detailTotal.setText(total);
      totalCostText.setText(total);
      detailSms.setText(String.valueOf(historySummary.getSmsCount()));
      detailCall.setText(String.valueOf(historySummary.getCallCount()));

      headerLayout.setVisibility(View.VISIBLE);
    }

  }

 private void loadBanners() {
  // Requests both carousels from home/get-banners. A carousel missing from the response keeps its
  // current banners.
  PeltelixApi.getApiWithParamsFlag("home/get-banners", null, new ResponseHandler() {
   @Override
   public boolean onResult(JSONObject result) {
    JLog.d(TAG, "loadBanners:" + result.toString());
    JSONObject dataJson = result.optJSONObject("data");
    if (result.optInt("status", 0) == 1 && dataJson != null) {
     JSONObject firstBannerJson = dataJson.optJSONObject("banner_first");
     if (firstBannerJson != null) {
      ArrayList<HomeBanner> firstBannerList = new ArrayList<>();
      JSONArray firstBannersArray = firstBannerJson.optJSONArray("data");
      if (firstBannersArray != null) {
       int n = firstBannersArray.length();
       for (int i = 0; i < n; i++) {
        try {
         HomeBanner banner = new HomeBanner(firstBannersArray.getJSONObject(i));
         firstBannerList.add(banner);
        } catch (Exception ex) {
         ex.printStackTrace();
        }
       }
       firstBanners = firstBannerList;
       // The aspect ratio defaults to 3 and the page interval to 1000 ms when the server omits
       // ratio or auto_next.
       showFirstBanners((float) firstBannerJson.optDouble("ratio", 3d), firstBannerJson.optLong("auto_next", 1000));
      }
     }

     JSONObject secondBannerJson = dataJson.optJSONObject("banner_second");
     if (secondBannerJson != null) {
      ArrayList<HomeBanner> secondBannerList = new ArrayList<>();
      JSONArray secondBannersArray = secondBannerJson.optJSONArray("data");
      if (secondBannersArray != null) {
       int n = secondBannersArray.length();
       for (int i = 0; i < n; i++) {
        try {
         HomeBanner banner = new HomeBanner(secondBannersArray.getJSONObject(i));
         secondBannerList.add(banner);
        } catch (Exception ex) {
         ex.printStackTrace();
        }
       }
       secondBanners = secondBannerList;
       showSecondBanners((float) secondBannerJson.optDouble("ratio", 3d), secondBannerJson.optLong("auto_next", 1000));
      }
     }
    }
    return false;
   }

   @Override
   public void onFinish() {
    // Clears both lists and calls the show methods with empty input, which hide both carousels and
    // stop their timers.
    secondBanners = null;
    firstBanners = null;
    showFirstBanners(0, 0);
    showSecondBanners(0, 0);
   }
  }, true);
 }

 private void showFirstBanners(float aspect, long interval) {
  // An empty or missing list hides the carousel and stops its timer.
  if (firstBanners == null || firstBanners.isEmpty()) {
   firstBannerView.setVisibility(View.GONE);
   stopFirstBannerTimer();
   return;
  }
  firstBannerView.setVisibility(View.VISIBLE);
  firstBannerPager.setAspect(aspect);
  // The timer is stopped before the adapter's data changes, then restarted at the end with the new
  // interval.
  stopFirstBannerTimer();
  // A new adapter is made when none exists or the pager has lost it, and the page index restarts
  // at 0. Otherwise the existing adapter gets the new list.
  if (firstBannerAdapter == null || firstBannerPager.getAdapter() == null) {
   firstBannerAdapter = new BannerPagerAdapter(getApp(), firstBanners, new BannerCallback() {
    @Override
    public void onBannerLoaded(HomeBanner banner) {
     DeepLinkRouter.getInstance().openLink(activity, banner.getAction());
    }
   });
   firstBannerPager.setAdapter(firstBannerAdapter);
   firstBannerIndex = 0;
  } else {
   firstBannerAdapter.setBanners(firstBanners);
   firstBannerAdapter.notifyDataSetChanged();
  }

  firstBannerIndicator.setViewPager(firstBannerPager);
  firstBannerInterval = interval;
  startFirstBannerTimer();
 }

 private void startFirstBannerTimer() {
  // One banner, or none, needs no paging, so no timer starts.
  if (firstBanners == null || firstBanners.size() < 2) {
   return;
  }
  if (firstBannerTimer != null) {
   stopFirstBannerTimer();
  }
  firstBannerTimer = new Timer();
  // A cancelled TimerTask cannot be scheduled again. stopFirstBannerTimer sets the task to null,
  // so a new one is made here.
  if (firstBannerTask == null) {
   firstBannerTask = new FirstBannerTimerTask();
  }
  // Paging resumes from the page shown, so a swipe made by the user is not undone.
  firstBannerIndex = firstBannerPager.getCurrentItem();
  firstBannerTimer.schedule(firstBannerTask, firstBannerInterval, firstBannerInterval);
 }

 private void stopFirstBannerTimer() {
  if (firstBannerTask != null) {
   firstBannerTask.cancel();
   firstBannerTask = null;
  }
  if (firstBannerTimer != null) {
   firstBannerTimer.cancel();
   firstBannerTimer = null;
  }
 }

 /**
  * Works the same way as showFirstBanners, for the second carousel and its own adapter, index and
  * timer.
  */
 private void showSecondBanners(float aspect, long interval) {
  if (secondBanners == null || secondBanners.isEmpty()) {
   secondBannerView.setVisibility(View.GONE);
   stopSecondBannerTimer();
   return;
  }
  secondBannerView.setVisibility(View.VISIBLE);
  secondBannerPager.setAspect(aspect);
  stopSecondBannerTimer();
  if (secondBannerAdapter == null || secondBannerPager.getAdapter() == null) {
   secondBannerAdapter = new BannerPagerAdapter(getApp(), secondBanners, new BannerCallback() {
    @Override
    public void onBannerLoaded(HomeBanner banner) {
     DeepLinkRouter.getInstance().openLink(activity, banner.getAction());
    }
   });
   secondBannerPager.setAdapter(secondBannerAdapter);
   secondBannerIndex = 0;
  } else {
   secondBannerAdapter.setBanners(secondBanners);
   secondBannerAdapter.notifyDataSetChanged();
  }

  secondBannerIndicator.setViewPager(secondBannerPager);
  secondBannerInterval = interval;
  startSecondBannerTimer();
 }

 /**
  * Works the same way as startFirstBannerTimer. It needs two or more banners and makes a new task
  * after each stop.
  */
 private void startSecondBannerTimer() {
  if (secondBanners == null || secondBanners.size() < 2) {
   return;
  }
  if (secondBannerTimer != null) {
   stopSecondBannerTimer();
  }
  secondBannerTimer = new Timer();
  if (secondBannerTask == null) {
   secondBannerTask = new SecondBannerTimerTask();
  }
  secondBannerIndex = secondBannerPager.getCurrentItem();
  secondBannerTimer.schedule(secondBannerTask, secondBannerInterval, secondBannerInterval);
 }

 private void stopSecondBannerTimer() {
  if (secondBannerTask != null) {
   secondBannerTask.cancel();
   secondBannerTask = null;
  }
  if (secondBannerTimer != null) {
   secondBannerTimer.cancel();
   secondBannerTimer = null;
  }
 }

 private class FirstBannerTimerTask extends TimerTask {
  /**
   * Runs on the Timer thread and wraps to the first page after the last. For example, with 3
   * banners, index 2 becomes 3, which equals the count, so it goes back to 0. Only the page change
   * is posted to the UI thread.
   */
  @Override
  public void run() {
   int bannerCount = firstBanners == null ? 0 : firstBanners.size();
   if (firstBannerIndex < bannerCount) {
    firstBannerIndex++;
   }

   if (firstBannerIndex == bannerCount) {
    firstBannerIndex = 0;
   }
   activity.runOnUiThread(new Runnable() {
    @Override
    public void run() {
     firstBannerPager.setCurrentItem(firstBannerIndex, true);
    }
   });
  }
 }


 private class SecondBannerTimerTask extends TimerTask {
  /**
   * Pages the second carousel with the same wrap rule as FirstBannerTimerTask, using
   * secondBannerIndex.
   */
  @Override
  public void run() {
   int bannerCount = secondBanners == null ? 0 : secondBanners.size();
   if (secondBannerIndex < bannerCount) {
    secondBannerIndex++;
   }

   if (secondBannerIndex == bannerCount) {
    secondBannerIndex = 0;
   }
   activity.runOnUiThread(new Runnable() {
    @Override
    public void run() {
     secondBannerPager.setCurrentItem(secondBannerIndex, true);
    }
   });
  }
 }

 private void resetFeed() {

 }


}
