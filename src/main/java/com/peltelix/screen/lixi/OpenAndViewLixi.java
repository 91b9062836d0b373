/*
 * Shows a single lixi in a full-screen activity: a themed cover over a detail panel with a header,
 * amount, group and remaining info, and a list of receivers. The lixi arrives either as a
 * serialized object from saved state or the intent, or as a link whose two path parts give a user
 * id and token that fetchLixiInfo sends to the server. Once a LixiInfo is set, showLixi fills the
 * views and calls loadLixiDetail for group and receiver data. Tapping the cover opens an unopened
 * lixi through the server or slides the cover down, and tapping the detail or footer slides it
 * back up.
 */
package com.peltelix.screen.lixi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.LixiUserAdapter;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class OpenAndViewLixi extends BaseActivity implements View.OnClickListener {


    private static final String TAG = OpenAndViewLixi.class.getSimpleName();
    @BindView(R.id.lixi_detail_content)
    View mViewDetail;

    @BindView(R.id.lixi_detail_header_avatar)
    ImageView mImgHeaderAvatar;

    @BindView(R.id.lixi_detail_header_name)
    TextView mTvwHeaderName;


    @BindView(R.id.lixi_detail_header_wish)
    TextView mTvwHeaderWish;

    @BindView(R.id.lixi_detail_header_amount)
    TextView mTvwHeaderAmount;


    @BindView(R.id.lixi_detail_group_size)
    TextView mTvwGroupSize;


    @BindView(R.id.lixi_detail_remain)
    TextView mTvwRemain;

    @BindView(R.id.lixi_detail_divider)
    View mViewInfoDivider;


    @BindView(R.id.lixi_detail_recycler)
    RecyclerView mRecyclerView;


    @BindView(R.id.lixi_detail_footer)
    View mViewFooter;


    @BindView(R.id.lixi_detail_theme)
    View mViewTheme;


    @BindView(R.id.lixi_detail_theme_top)
    View mViewThemeTop;

    @BindView(R.id.lixi_detail_theme_top_image)
    ImageView mImgThemeTop;


    @BindView(R.id.lixi_detail_theme_top_avatar)
    ImageView mImgThemeTopAvatar;


    @BindView(R.id.lixi_detail_theme_top_name)
    TextView mImgThemeTopName;


    @BindView(R.id.lixi_detail_theme_middle)
    ImageView mImgThemeMiddle;


    @BindView(R.id.lixi_detail_theme_bottom)
    ImageView mImgThemeBottom;


    @BindView(R.id.lixi_detail_loading)
    ProgressBar mProgress;


    /**
     * Loaded in initAnimations; their listeners decide clickability: after moveDown ends only the
     * footer and detail respond, after moveUp ends only the cover does.
     */
    private Animation moveUpAnimation;
    private Animation moveDownAnimation;


    /**
     * Raw link from the intent or saved state, kept so onSaveInstanceState can write it back.
     */
    private String lixiLink;
    /**
     * userId and token are filled only by matching lixiLink; fetchLixiInfo refuses to run while
     * userId is negative or token is empty.
     */
    private String token = null;
    private int userId = -1;
    /**
     * Current lixi; null means it still has to be fetched, which onClick and onActivityResult test
     * before acting.
     */
    private LixiInfo lixi;

    private LixiUserAdapter receiverAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lixi_detail);
        ButterKnife.bind(this);

        // Animations and listeners must exist before loadFromIntent, which may start
        // moveDownAnimation directly or through a request callback.
        initAnimations();
        setupFonts();
        setupClickListeners();
        loadFromIntent(savedInstanceState, getIntent());

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing null state makes the new intent the only source, so its link or object replaces
        // the current one.
        loadFromIntent(null, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the object lets a recreated activity show it without another request.
        outState.putString("lixi_link", lixiLink);
        if (lixi != null) {
            outState.putSerializable("lixi_obj", lixi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1003 is the request code each response handler here passes to checkLogin; a successful
        // return refetches without auto-opening, and only while no lixi is loaded.
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK && lixi == null) {
                fetchLixiInfo(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels using the endpoint names that the three requests pass to getApiWithParams.
        getApp().cancelPendingRequests("lixi/open");
        getApp().cancelPendingRequests("lixi/get-info");
        getApp().cancelPendingRequests("lixi/detail");
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            // With no lixi loaded it fetches and opens at once; a lixi with open count 0 is opened
            // on the server; an already opened one just slides the cover away.
            case R.id.lixi_detail_theme:

                if (lixi != null) {
                    if (lixi.getOpenCount() == 0) {
                        openLixi();
                    } else {
                        mViewTheme.startAnimation(moveDownAnimation);
                    }
                } else {
                    fetchLixiInfo(true);
                }

                break;

            // Detail and footer slide the cover back only when there is a lixi under it.
            case R.id.lixi_detail_content:
            case R.id.lixi_detail_footer:
                if (lixi != null) {
                    mViewTheme.startAnimation(moveUpAnimation);
                }
                break;


        }
    }


    private void setupClickListeners() {
        mViewFooter.setOnClickListener(this);
        mViewTheme.setOnClickListener(this);
        mViewDetail.setOnClickListener(this);
    }


    /**
     * Picks the source in order: saved state first, then the intent's link extra, falling back to
     * the intent's data URI, together with the intent's serialized object. A saved object wins
     * over the link: it is marked opened, shown, and after 1000 ms the cover slides down. Without
     * one, the link must fully match the pattern; path parts 42 and abc give userId 42 and token
     * abc, and a non-numeric first part gives userId 0.
     */
    private void loadFromIntent(final Bundle savedInstanceState, final Intent intent) {

        LixiInfo savedLixi;
        if (savedInstanceState != null) {
            lixiLink = savedInstanceState.getString("lixi_link", "");
            savedLixi = (LixiInfo) savedInstanceState.getSerializable("lixi_obj");
        } else if (intent != null) {
            lixiLink = intent.getStringExtra("lixi_link");
            if (TextUtils.isEmpty(lixiLink) && intent.getData() != null) {
                lixiLink = intent.getData().toString();
            }
            savedLixi = (LixiInfo) intent.getSerializableExtra("lixi_obj");
        } else {
            savedLixi = null;
        }

        // Neither a link nor an object leaves nothing to show, so a dialog is shown and the
        // activity closes once it is dismissed.
        if (TextUtils.isEmpty(lixiLink) && savedLixi == null) {
            showErrorAndFinish();
            return;
        }

        if (savedLixi != null) {
            this.lixi = savedLixi;
            // Forcing open count 1 makes a later cover tap slide the cover instead of calling
            // openLixi.
            this.lixi.setOpenCount(1);
            showLixi();
            mViewTheme.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewTheme.startAnimation(moveDownAnimation);
                }
            }, 1000);
        } else {
            // The first group is greedy, so extra slashes all end up in it; that text then fails
            // to parse and userId becomes 0.
            Pattern pattern = Pattern.compile("https://lucky\\.example/lixi/(.+)/(.+)");
            Matcher matcher = pattern.matcher(lixiLink);
            if (matcher.matches()) {
                userId = NumberParser.parseIntOrDefault(matcher.group(1), 0);
                token = matcher.group(2);
                fetchLixiInfo(true);
                Log.d(TAG, "tokent: *** --- " + userId);
            } else {
                showErrorAndFinish();
            }
        }
    }


    private void setupFonts() {
        // createFromAsset throws if the font file is missing from assets.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Pacifico-Regular.ttf");
        mImgThemeTopName.setTypeface(typeface);
        mTvwHeaderName.setTypeface(typeface);
        mTvwHeaderAmount.setTypeface(typeface);
        mTvwHeaderWish.setTypeface(typeface);
    }

    private void initAnimations() {
        moveDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_down);
        moveUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up);

        // Sliding down hides the cover's top part and disables every layer during the move; at the
        // end only footer and detail are re-enabled, leaving the cover unclickable.
        moveDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mViewThemeTop.setVisibility(View.INVISIBLE);
                mViewTheme.setClickable(false);
                mViewFooter.setClickable(false);
                mViewDetail.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mViewFooter.setClickable(true);
                mViewDetail.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Sliding up disables every layer during the move, then re-enables only the cover and
        // restores its top part.
        moveUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mViewTheme.setClickable(false);
                mViewFooter.setClickable(false);
                mViewDetail.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mViewThemeTop.setVisibility(View.VISIBLE);
                mViewTheme.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * Fills the cover and the header from the same lixi, so avatar and name appear in both places;
     * an empty avatar uses the bundled heart icon. It ends by requesting detail data, so each call
     * sends one lixi/detail request.
     */
    private void showLixi() {

        if (lixi == null) {
            return;
        }

        if (TextUtils.isEmpty(lixi.getAvatar())) {
            mImgThemeTopAvatar.setImageResource(R.mipmap.ic_heart);
            mImgHeaderAvatar.setImageResource(R.mipmap.ic_heart);
        } else {
            Picasso.get().load(lixi.getAvatar()).into(mImgThemeTopAvatar);
            Picasso.get().load(lixi.getAvatar()).into(mImgHeaderAvatar);
        }
        mImgThemeTopName.setText(lixi.getDisplayName());
        mTvwHeaderName.setText(lixi.getDisplayName());
        mTvwHeaderWish.setText(lixi.getContent());

        // Amount 0 leaves the text empty; otherwise the value goes through formatInt and then into
        // the format_amount string.
        if (lixi.getAmount() == 0) {
            mTvwHeaderAmount.setText("");
        } else {
            mTvwHeaderAmount.setText(String.format(getCachedResources().getString(R.string.format_amount),
                    NumberFormatter.getInstance().formatInt(lixi.getAmount())));
        }

        // The three theme images share one path per theme value and differ only in the top, middle
        // and bottom file names.
        String topUrl = "https://wallet.example/assets/images/lixi/" + lixi.getTheme() + "/top.png";
        String middleUrl = "https://wallet.example/assets/images/lixi/" + lixi.getTheme() + "/middle.png";
        String bottomUrl = "https://wallet.example/assets/images/lixi/" + lixi.getTheme() + "/bottom.png";
        Picasso.get().load(topUrl).into(mImgThemeTop);
        Picasso.get().load(middleUrl).into(mImgThemeMiddle);
        Picasso.get().load(bottomUrl).into(mImgThemeBottom);
        loadLixiDetail();
    }


    /**
     * openNow decides whether an unopened lixi is opened right after loading: it is true from the
     * link and from a cover tap, and false after the login round trip. The progress bar is hidden
     * again in both callbacks.
     */
    private void fetchLixiInfo(final boolean openNow) {
        if (userId < 0 || TextUtils.isEmpty(token)) {
            showErrorAndFinish();
            return;
        }

        mProgress.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("token", token);

        PeltelixApi.getApiWithParams("lixi/get-info", params, new ResponseHandler() {
            @Override
            public void onFinish() {
                mProgress.setVisibility(View.GONE);
                showErrorAndFinish();
            }

            @Override
            public boolean onResult(JSONObject result) {
                Log.d(TAG, "getLixi: " + result);
                mProgress.setVisibility(View.GONE);
                // Passes request code 1003, the same code onActivityResult checks before
                // refetching; when checkLogin returns false nothing else happens here.
                if (checkLogin(result, 1003)) {

                    try {
                        if (result.optInt("status", -1) == 1
                                && result.has("data")) {
                            // The object sits two levels deep, under data and again under data;
                            // getJSONObject throws if either is missing, and the catch turns that
                            // into the error-and-finish dialog.
                            JSONObject data = result.getJSONObject("data").getJSONObject("data");
                            if (data != null) {
                                lixi = new LixiInfo(data);
                                showLixi();
                                if (lixi.getOpenCount() == 0) {
                                    if (openNow) {
                                        openLixi();
                                    }
                                } else {
                                    // An already opened lixi slides the cover away right after it
                                    // is shown.
                                    mViewTheme.startAnimation(moveDownAnimation);
                                }
                            } else {
                                showErrorAndFinish();
                            }
                        } else {
                            // A non-success status shows the server's message without closing the
                            // screen.
                            showErrorDialog(null, result.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorAndFinish();
                    }
                }
                return false;
            }
        });
    }


    /**
     * Asks the server to open the lixi with the same user id and token; success replaces lixi with
     * the returned data, marks it opened and redraws. The cover slides down whether or not the
     * status was success, but not when parsing or showing throws.
     */
    private void openLixi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(userId));
        params.put("token", token);

        PeltelixApi.getApiWithParams("lixi/open", params, new ResponseHandler() {

            @Override
            public void onFinish() {
                showErrorDialogById(R.string.msg_e_601_not_define);
            }

            @Override
            public boolean onResult(JSONObject result) {
                Log.d(TAG, "openLixi: " + result);
                if (checkLogin(result, 1003)) {
                    try {
                        if (result.optInt("status", -1) == 1
                                && result.has("data")) {
                            JSONObject data = result.getJSONObject("data").getJSONObject("data");
                            lixi = new LixiInfo(data);
                            lixi.setOpenCount(1);
                            showLixi();
                        } else {
                            // On failure the message is only a toast, unlike the dialogs in the
                            // other two requests.
                            showToast(result.optString("message"));
                        }
                        mViewTheme.startAnimation(moveDownAnimation);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(null, getCachedResources().getString(R.string.msg_e_600_not_support));
                    }
                }
                return false;
            }
        });

    }


    /**
     * Needs lixi set, since it reads its id; showLixi calls it only after checking that. Reads two
     * optional objects under data.data: lixi for group size and remaining amount, and receiver for
     * the receiver list.
     */
    private void loadLixiDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(lixi.getId()));
        PeltelixApi.getApiWithParams("lixi/detail", params, new ResponseHandler() {

            @Override
            public void onFinish() {
                showErrorDialog(null, getCachedResources().getString(R.string.msg_e_600_not_support));
            }

            @Override
            public boolean onResult(JSONObject result) {
                Log.d(TAG, "getLixiUsed: " + result);
                if (checkLogin(result, 1003)) {
                    try {
                        if (result.optInt("status", -1) == 1
                                && result.has("data")) {
                            JSONObject data = result.getJSONObject("data").getJSONObject("data");
                            JSONObject lixiDetail = data.optJSONObject("lixi");
                            JSONObject receivers = data.optJSONObject("receiver");
                            if (lixiDetail != null) {
                                // group is read as a string with default 1, so a missing group
                                // counts as single-receiver; unparsable text gives 0, which takes
                                // the same branch.
                                int totalUser = NumberParser.parseIntOrDefault(lixiDetail.optString("group", "1"), 0);
                                int amountLeftRemain = lixiDetail.optInt("remain", 0);

                                // A single-receiver lixi hides size and remaining but keeps the
                                // divider.
                                if (totalUser <= 1) {
                                    mViewInfoDivider.setVisibility(View.VISIBLE);
                                    mTvwGroupSize.setVisibility(View.GONE);
                                    mTvwRemain.setVisibility(View.GONE);
                                } else {
                                    // Negative remaining is shown as 0; for example -500 becomes 0
                                    // before formatting.
                                    if (amountLeftRemain < 0) {
                                        amountLeftRemain = 0;
                                    }
                                    mTvwGroupSize.setVisibility(View.VISIBLE);
                                    mTvwGroupSize.setText(String.format(getCachedResources()
                                                    .getString(R.string.lixi_group_size),
                                            totalUser));

                                    mTvwRemain.setVisibility(View.VISIBLE);
                                    mTvwRemain.setText(AppUtils.fromHtml(String.format(getCachedResources().getString(R.string.lixi_remain_amount),
                                            NumberFormatter.getInstance().formatInt(amountLeftRemain))));
                                    mViewInfoDivider.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Without a lixi object all three info views are hidden.
                                mTvwGroupSize.setVisibility(View.GONE);
                                mTvwRemain.setVisibility(View.GONE);
                                mViewInfoDivider.setVisibility(View.GONE);
                            }
                            // A missing receiver object leaves the list as it was.
                            if (receivers != null) {
                                showReceivers(receivers);
                            }
                        } else {
                            showErrorDialog(null, result.optString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog(null, getCachedResources().getString(R.string.msg_e_600_not_support));
                    }
                }
                return false;
            }
        });
    }

    /**
     * Closes the activity only when the dialog is dismissed, so the message appears before the
     * screen goes away.
     */
    private void showErrorAndFinish() {
        showErrorDialogWithListener(getCachedResources().getString(R.string.title_notify),
                getCachedResources().getString(R.string.msg_e_600_not_support),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
    }

    /**
     * Turns each value of the receiver object into a LixiRecord in key iteration order; a value
     * that fails to build is skipped and the rest are kept.
     */
    private void showReceivers(JSONObject receivers) {
        // With nested scrolling off, the list moves with its scrolling parent instead of on its
        // own.
        mRecyclerView.setNestedScrollingEnabled(false);
        final ArrayList<LixiRecord> data = new ArrayList<>();
        Iterator<String> iterator = receivers.keys();
        while (iterator.hasNext()) {
            try {
                JSONObject u = receivers.optJSONObject(iterator.next());
                data.add(new LixiRecord(u));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first call sets up the layout manager, divider and adapter; later calls only swap
        // the data, so the divider is not added twice.
        if (receiverAdapter == null) {
            receiverAdapter = new LixiUserAdapter(getApp(), data);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider_1));
            mRecyclerView.setAdapter(receiverAdapter);
        } else {
            receiverAdapter.setUsers(data);
            receiverAdapter.notifyDataSetChanged();
        }
    }


}
