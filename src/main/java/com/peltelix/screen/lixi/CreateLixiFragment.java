/*
 * Builds the screen that either creates a new lixi or, when type is 1, edits an existing one's
 * sender name, wish and theme. onCreateView binds views and restores type, theme id, name and wish
 * from saved state or from the arguments. It then loads themes, wish suggestions and amount
 * suggestions from the stored lixi config, shows or hides the amount and group fields, and
 * preselects a theme. The button validates the input and asks for confirmation, with a password
 * field when the app requires one. createLixi or updateLixi then posts the fields and the checked
 * theme, and on success a dialog offers to share the returned link or to close the activity.
 */
package com.peltelix.screen.lixi;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundTextView;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.adapter.LixiListAdapter;
import com.peltelix.adapter.LixiThemeAdapter;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.AccountTypes;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberParser;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Form state lives in fields so onSaveInstanceState can keep it across recreation. The selected
 * theme is stored only as the checked flag on entries of themes, which the adapter,
 * updateViewState and both request builders all read.
 */
public class CreateLixiFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "a";

    // UI
    private View amountLayout;
    private View groupsLayout;
    private EditText senderName;
    private AutoCompleteTextView wishInput;
    private AutoCompleteTextView amountInput;
    private EditText groupsInput;
    private RoundTextView createButton;
    private RecyclerView themeRecycler;

    private LixiThemeAdapter themeAdapter;
    /**
     * Theme choices from the config; the checked entry's count is sent as the theme id. The
     * adapter is given this same list object, so changes to checked flags appear after
     * notifyDataSetChanged.
     */
    private ArrayList<LixiCounter> themes = new ArrayList<>();
    /**
     * Dropdown entries for the wish input, one per string in the config's wish array, each with an
     * empty theme id.
     */
    private ArrayList<LixiTheme> wishSuggestions = new ArrayList<>();
    /**
     * Dropdown entries for the amount input, built from the config's lucky_number object with each
     * key as the name and its value as the theme id.
     */
    private ArrayList<LixiTheme> luckyNumbers = new ArrayList<>();

    // Input
    private int type = 0;
    /**
     * Theme to preselect in edit mode, matched against each theme entry's count.
     */
    private int themeId;
    /**
     * Prefilled into the inputs only in edit mode; Bundle.getString gives null for these when the
     * key is absent.
     */
    private String name;
    private String wish;

    /**
     * Used as the context for config, preferences and dialogs, and for the progress and error
     * helpers.
     */
    private BaseActivity activity;

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.lixi);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that is not a BaseActivity makes this cast throw ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lixi_create, container, false);
        bindViews(view);
        // Must run before updateViewState, which reads type, themeId, name and wish.
        restoreState(savedInstanceState);
        // Fills themes before updateViewState checks one and before setupThemeList hands the list
        // to the adapter.
        loadConfig();
        // In edit mode updateViewState runs next and overwrites this prefilled account name with
        // the restored name.
        if (AppPreferences.getUser(activity).getAccountName() != null
                && AppPreferences.getUser(activity).getAccountName().length() > 0) {
            senderName.setText(AppPreferences.getUser(activity).getAccountName());
        }
        updateViewState();
        setupThemeList();
        setupSuggestions();
        setListeners();
        KeyboardUtils.bindHideKeyboardOnTouch(activity, view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the create button is registered with this listener; type picks update or create.
        if (v.getId() == R.id.lixi_create_btn) {
            if (type == 1) {
                submitUpdate();
            } else {
                submitCreate();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read back in restoreState.
        outState.putInt("type", type);
        outState.putInt("theme_id", themeId);
        outState.putString("name", name);
        outState.putString("wish", wish);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyboardUtils.hideKeyboard(activity);

        // These names match the endpoints passed to getApiWithParams in createLixi and updateLixi.
        getApp().cancelPendingRequests("lixi/create");
        getApp().cancelPendingRequests("lixi/update-public-lixi");
    }

    private void restoreState(Bundle savedInstanceState) {
        // Saved state takes priority over arguments, so a recreated fragment keeps its restored
        // values. With neither, type and themeId stay 0, which means create mode.
        if (savedInstanceState != null) { //Restore the fragment's state here
            type = savedInstanceState.getInt("type");
            themeId = savedInstanceState.getInt("theme_id");
            name = savedInstanceState.getString("name");
            wish = savedInstanceState.getString("wish");
        } else if (getArguments() != null) {
            type = getArguments().getInt("type");
            themeId = getArguments().getInt("theme_id");
            name = getArguments().getString("name");
            wish = getArguments().getString("wish");
        }
        Log.d(TAG, "type -- " + type);
    }

    private void bindViews(View view) {
        themeRecycler = (RecyclerView) view.findViewById(R.id.lixi_theme_recycler_view);
        senderName = (EditText) view.findViewById(R.id.lixi_sender_name);
        wishInput = (AutoCompleteTextView) view.findViewById(R.id.lixi_wish);
        amountInput = (AutoCompleteTextView) view.findViewById(R.id.lixi_amount);
        groupsInput = (EditText) view.findViewById(R.id.lixi_groups);
        amountLayout = view.findViewById(R.id.lixi_amount_layout);
        groupsLayout = view.findViewById(R.id.lixi_groups_layout);
        createButton = (RoundTextView) view.findViewById(R.id.lixi_create_btn);

        // Tells the RecyclerView that adapter changes don't alter its own size, so it can skip a
        // full relayout on updates.
        themeRecycler.setHasFixedSize(true);
    }

    private void setListeners() {
        createButton.setOnClickListener(this);

        // Opens the suggestion list as soon as the field gains focus, without waiting for typed
        // text.
        wishInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    wishInput.showDropDown();
                }
            }});

        // Same focus behavior for the amount suggestions.
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    amountInput.showDropDown();
                }
            }});
    }

    /**
     * Rebuilds the three lists from the stored config and clears each one first, so calling it
     * again never duplicates entries. An array item that fails to read as an int or string is
     * logged and skipped, and the rest of the array is still read.
     */
    private void loadConfig() {
        themes.clear();
        JSONObject config = AppPreferences.getLixiConfig(activity);
        // A missing or empty themes array leaves themes empty; then no theme can be checked and
        // requests send theme 0.
        JSONArray themesJa = config.optJSONArray("themes");
        if (themesJa != null && themesJa.length() > 0) {
            int n = themesJa.length();
            for (int i=0; i<n; i++) {
                try {
                    themes.add(new LixiCounter(themesJa.getInt(i)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        wishSuggestions.clear();
        JSONArray wishesJa = config.optJSONArray("wish");
        if (wishesJa != null && wishesJa.length() > 0) {
            int n = wishesJa.length();
            for (int i=0; i<n; i++) {
                try {
                    LixiTheme wish = new LixiTheme();
                    wish.setName(wishesJa.getString(i));
                    wish.setThemeId("");
                    wishSuggestions.add(wish);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        luckyNumbers.clear();
        JSONObject luckyNumbersJo = config.optJSONObject("lucky_number");
        if (luckyNumbersJo != null) {
            Iterator iterator = luckyNumbersJo.keys();
            while (iterator.hasNext()) {
                String key = (String)iterator.next();
                // optString turns a non-string value into its text form, so numeric values work
                // too.
                String val = luckyNumbersJo.optString(key);
                LixiTheme luckyNumber = new LixiTheme();
                luckyNumber.setName(key);
                luckyNumber.setThemeId(val);
                luckyNumbers.add(luckyNumber);
            }
        }
    }

    /**
     * Sets field visibility, button text and the initially checked theme from type. In edit mode
     * the first theme whose count equals themeId is checked. If none matches, or in create mode,
     * the first theme is checked instead. For example, counts [3, 5, 7] with themeId 5 check 5,
     * and themeId 9 checks 3.
     */
    private void updateViewState() {
        boolean themeSet = false;
        if (type == 1) {
            groupsLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
            senderName.setText(name);
            wishInput.setText(wish);
            if ((themes != null)) {
                for (LixiCounter counter : themes) {
                    if (counter.getCount() == themeId) {
                        counter.setChecked(true);
                        themeSet = true;
                        break;
                    }
                }
            }
            createButton.setText(R.string.lixi_edit);
        } else {
            groupsLayout.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
            createButton.setText(R.string.lixi_create);
        }
        // Also reached in create mode, since themeSet stays false there; an empty theme list
        // leaves nothing checked.
        if (!themeSet) {
            if (!themes.isEmpty()) {
                themes.get(0).setChecked(true);
            }
        }
    }

    /**
     * On first use this creates the adapter and a horizontal layout manager. If an adapter already
     * exists and is attached, it only passes in the list again and refreshes.
     */
    private void setupThemeList() {
        // set theme list
        if (themeAdapter == null || themeRecycler.getAdapter() == null) {
            // Short and long clicks both go through selectTheme, so either gesture selects a
            // theme.
            themeAdapter = new LixiThemeAdapter(getApp(), themes, new ItemClickListener() {
                @Override
                public void onItemClick(View v, int position, Object obj) {
                    selectTheme(v, position, (LixiCounter) obj);
                }

                @Override
                public void onItemLongClick(View v, int position, Object obj) {
                    selectTheme(v, position, (LixiCounter) obj);
                }

                // Single-choice selection: clicking the theme that is already checked does
                // nothing. Otherwise every theme is unchecked, the clicked one is checked and the
                // whole list is redrawn.
                public void selectTheme(View v, int position, LixiCounter counter) {
                    if (counter.getChecked()) {
                        return;
                    }
                    for (LixiCounter c : themes) {
                        c.setChecked(false);
                    }
                    counter.setChecked(true);
                    themeAdapter.notifyDataSetChanged();
                }

                public void handleThemeClick(View v, int position, LixiCounter counter) {
                    // Selection is handled by selectTheme only.
                }
            });
            LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            llm.setAutoMeasureEnabled(true);
            themeRecycler.setLayoutManager(llm);
            themeRecycler.setAdapter(themeAdapter);
        } else {
            themeAdapter.setThemes(themes);
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each input gets its own adapter over the lists filled by loadConfig, so loadConfig must run
     * first.
     */
    private void setupSuggestions() {
        LixiListAdapter wishSuggestionsAdapter = new LixiListAdapter(getApp(), R.layout.suggest_item, wishSuggestions);
        wishInput.setAdapter(wishSuggestionsAdapter);
        LixiListAdapter amountSuggestionsAdapter = new LixiListAdapter(getApp(), R.layout.suggest_item, luckyNumbers);
        amountInput.setAdapter(amountSuggestionsAdapter);
    }

    /**
     * Validates the create input in the order name, wish, amount, groups. It flags and focuses the
     * first bad field and stops there, so only one error shows at a time. The parse defaults are
     * -1 for amount and 0 for groups, and both fail the checks below.
     */
    private void submitCreate() {
        String sn = senderName.getText().toString().trim();
        String sw = wishInput.getText().toString().trim();
        String sa = amountInput.getText().toString().trim();
        long am = NumberParser.parseLongOrDefault(sa, -1L);

        String strGroups = groupsInput.getText().toString().trim();
        int groups = NumberParser.parseIntOrDefault(strGroups, 0);

        if (TextUtils.isEmpty(sn)) {
            senderName.setError(getCachedResources().getString(R.string.lixi_empty_name));
            senderName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(sw)) {
            wishInput.setError(getCachedResources().getString(R.string.lixi_empty_wish));
            wishInput.requestFocus();
            return;
        }
        // Rejects an empty field as well as zero or negative amounts.
        if (TextUtils.isEmpty(sa) || am <= 0) {
            amountInput.setError(getCachedResources().getString(R.string.lixi_empty_amount));
            amountInput.requestFocus();
            return;
        }
        if (groups <= 0) {
            groupsInput.setError(getCachedResources().getString(R.string.lixi_empty_groups));
            groupsInput.requestFocus();
            return;
        }
        String msg = getCachedResources().getString(R.string.lixi_msg_confirm_create);
        // When a password is required, the confirm dialog carries a masked input, and the false
        // argument keeps empty input from being accepted. Otherwise the positive button sends a
        // null password.
        if(getApp().isPasswordRequired()){
            new MaterialDialog.Builder(this.activity)
                    .content(msg)
                    .negativeText(R.string.no)
                    .positiveText(R.string.yes)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input(
                            getCachedResources().getString(R.string.hint_wallet_password),
                            null,
                            false,
                            (dialog, input) -> {
                                // The entry is trimmed before hashing, so surrounding spaces don't
                                // change the MD5 sent.
                                String password = AppUtils.md5(input.toString().trim());
                                createLixi(password, sn, sw, am, groups);
                            })
                    .show();
        }
        else{
            new MaterialDialog.Builder(this.activity)
                    .content(msg)
                    .negativeText(R.string.no)
                    .positiveText(R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            createLixi(null, sn, sw, am, groups);
                        }
                    })
                    .show();
        }
    }

    /**
     * Sends the validated values, with the count of the first checked theme as theme, or 0 when
     * none is checked. The call is reached only from the confirm dialogs in submitCreate.
     */
    private void createLixi(final String password, final String sn, final String sw, final long am, final int groups) {

        // Both response callbacks dismiss the progress dialog shown here.
        activity.showProcessing();
        int theme = 0;
        for (LixiCounter counter : themes) {
            if (counter.getChecked()) {
                theme = counter.getCount();
                break;
            }
        }
        Map<String, String> params = new HashMap<>();
        // Every lixi from this screen is created with the personal account type.
        params.put("type", AccountTypes.Types.personalType);
        params.put("name", sn);
        params.put("content", sw);
        params.put("amount", String.valueOf(am));
        params.put("group", String.valueOf(groups));
        params.put("theme", String.valueOf(theme));
        params.put("password", password);

        PeltelixApi.getApiWithParams("lixi/create", params, new ResponseHandler() {
            @Override
            public void onFinish() {
                activity.dismissProgressDialog();
                activity.showErrorDialogById(R.string.msg_e_601_not_define);
            }

            @Override
            public boolean onResult(JSONObject response) {
                activity.dismissProgressDialog();
                try {
                    if (response.optInt("status") == 1) {
                        JSONObject data = response.getJSONObject("data");
                        // A missing from_user becomes 0 and a missing token an empty string in the
                        // link.
                        final String url = "https://lucky.example/lixi/" + data.optInt("from_user") + "/" + data.optString("token");
                        new MaterialDialog.Builder(activity)
                                .title("Tạo lì xì thành công")
                                .content("Bạn có thể chia sẻ lì xì này đến mọi người hoặc quay trở về màn hình danh sách lì xì của bạn.")
                                .positiveText("Chia sẻ")
                                .negativeText("Danh sách lì xì")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        AppUtils.shareViaChooser(activity, url);
                                        activity.finish();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        activity.finish();
                                    }
                                })
                                .show();
                    } else {
                        activity.showErrorDialog(null, response.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showErrorDialogById(R.string.msg_e_601_not_define);
                }
                return false;
            }
        });
    }

    /**
     * Follows the same flow as submitCreate but checks only name and wish, because edit mode hides
     * the amount and group fields.
     */
    private void submitUpdate() {
        String sn = senderName.getText().toString().trim();
        String sw = wishInput.getText().toString().trim();

        if (TextUtils.isEmpty(sn)) {
            senderName.setError(getCachedResources().getString(R.string.lixi_empty_name));
            senderName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(sw)) {
            wishInput.setError(getCachedResources().getString(R.string.lixi_empty_wish));
            wishInput.requestFocus();
            return;
        }
        String msg = getCachedResources().getString(R.string.lixi_msg_confirm_update);
        if(getApp().isPasswordRequired()){
            new MaterialDialog.Builder(this.activity)
                    .content(msg)
                    .negativeText(R.string.no)
                    .positiveText(R.string.yes)
                    .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                    .input(
                            getCachedResources().getString(R.string.hint_wallet_password),
                            null,
                            false,
                            (dialog, input) -> {
                                String password = AppUtils.md5(input.toString().trim());
                                updateLixi(password, sn, sw);
                            })
                    .build().show();
        }
        else{
            new MaterialDialog.Builder(this.activity)
                    .content(msg)
                    .negativeText(R.string.no)
                    .positiveText(R.string.yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            updateLixi(null, sn, sw);
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Mirrors createLixi but posts only name, content, theme and password to update-public-lixi;
     * theme falls back to 0 when nothing is checked.
     */
    private void updateLixi(final String password, final String sn, final String sw) {

        activity.showProcessing();
        int theme = 0;
        for (LixiCounter counter : themes) {
            if (counter.getChecked()) {
                theme = counter.getCount();
                break;
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", sn);
        params.put("content", sw);
        params.put("theme", String.valueOf(theme));
        params.put("password", password);

        PeltelixApi.getApiWithParams("lixi/update-public-lixi", params, new ResponseHandler() {
            @Override
            public void onFinish() {
                activity.dismissProgressDialog();
                activity.showErrorDialogById(R.string.msg_e_601_not_define);
            }

            @Override
            public boolean onResult(JSONObject response) {
                activity.dismissProgressDialog();
                // Logs the full response before handling it.
                Log.d(TAG, "edit lixi: " + response.toString());
                try {
                    // Handles the reply the same way as createLixi, with its own title on the
                    // success dialog.
                    if (response.optInt("status") == 1) {
                        JSONObject data = response.getJSONObject("data");
                        final String url = "https://lucky.example/lixi/" + data.optInt("from_user") + "/" + data.optString("token");
                        new MaterialDialog.Builder(activity)
                                .title("Chỉnh sửa lì xì thành công")
                                .content("Bạn có thể chia sẻ lì xì này đến mọi người hoặc quay trở về màn hình danh sách lì xì của bạn.")
                                .positiveText("Chia sẻ")
                                .negativeText("Danh sách lì xì")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        AppUtils.shareViaChooser(activity, url);
                                        activity.finish();
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        activity.finish();
                                    }
                                })
                                .show();
                    } else {
                        activity.showErrorDialog(null, response.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showErrorDialogById(R.string.msg_e_601_not_define);
                }
                return false;
            }
        });
    }
}
