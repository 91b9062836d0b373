/*
 * Shows the account's two-step verification settings in a swipe-to-refresh list and lets the user
 * change them. loadData fetches the settings from PeltelixApi and rebuilds the SectionAdapter:
 * first a guide section, then one TwoStepSection for each verification method in the response. The
 * same method objects are also kept in the sections list. Each TwoStepSection binds a header, one
 * row per option and a footer, and its click handlers send verify, confirm, set-default, delete,
 * add and on/off requests. Most requests follow one pattern: a non-cancelable progress dialog, a
 * login check, then a reload through loadData on success, while the handler's onFinish path turns
 * the dialog into an error. The fields twoStepEnabled, phoneInput and emailInput are shared state:
 * one step writes them and a later callback reads them.
 */
package com.peltelix.twostep;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.DateFormatter;
import com.peltelix.topt.TotpCrypto;
import com.peltelix.topt.TotpGenerator;
import com.peltelix.twostep.adapter.Section;
import com.peltelix.twostep.adapter.SectionAdapter;
import com.peltelix.twostep.adapter.SectionParameters;
import com.peltelix.utils.AppUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener, so pulling the list down calls onRefresh, which rebuilds every
 * section from a fresh server response.
 */
public class TwoStepFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The host, cast in onAttach. The response handlers call finish on it when checkLogin rejects
     * a response. Attaching to a host that is not a BaseActivity throws ClassCastException.
     */
    private BaseActivity activity;
    private View rootView;
    /**
     * Holds the guide section and then one section per method. Every rebuild empties it first with
     * removeAllSections, so sections never pile up across reloads.
     */
    private SectionAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Points to the code field of the dialog that most recently assigned it. The SMS confirm
     * button reads it when clicked, not when the dialog is built.
     */
    private EditText phoneInput;
    /**
     * Assigned by showAddMethodDialog after it builds its dialog, and read by that dialog's
     * continue button when pressed.
     */
    private EditText emailInput;
    /**
     * The methods from the last successful load, in response order, without the guide section.
     * showAddMethodDialog turns a method's index here into the position it sends to the server.
     */
    private ArrayList<TwoStepMethod> sections = new ArrayList<>();
    /**
     * Read by the guide header to choose between the guide layout and the on/off switch layout.
     * Only loadData assigns it, from the server's flag.
     */
    private boolean twoStepEnabled = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept typed as BaseActivity so the response callbacks can finish the host directly.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching: the fragment framework adds the returned view to container
        // itself.
        this.rootView = inflater.inflate(R.layout.two_step_fragment, container, false);
        this.adapter = new SectionAdapter();
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerview);
        // A vertical LinearLayoutManager bound to the host. The adapter starts empty and stays
        // empty until the first response fills it.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        this.recyclerView.setAdapter(this.adapter);
        this.swipeRefreshLayout = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the layout is attached, so the refresh spinner that
        // loadData turns on can actually appear on screen.
        this.swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                TwoStepFragment.this.loadData(true);
            }
        });
        return this.rootView;
    }

    /**
     * Fetches the two-step settings and rebuilds the list from them. The create flag is only
     * passed on to the retry action, which calls loadData again with the same value. The spinner
     * is turned on here and turned off in both callbacks.
     */
    private void loadData(final boolean create) {
        this.swipeRefreshLayout.setRefreshing(true);
        PeltelixApi.getTwoStepVerification(getActivity(), new ResponseHandler() {
            @Override
            public void onFinish() {
                // The onFinish path stops the spinner and shows an indefinite snackbar whose retry
                // action repeats this same load.
                TwoStepFragment.this.swipeRefreshLayout.setRefreshing(false);
                Snackbar.make(TwoStepFragment.this.rootView, "Kiểm tra lại kết nối internet!", Snackbar.LENGTH_INDEFINITE).setAction("Thử lại", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TwoStepFragment.this.loadData(create);
                    }
                }).show();
            }

            @Override
            public boolean onResult(JSONObject response) {
                // The old list is cleared before anything is checked. Any response, even a failing
                // one, leaves the list empty until a good response arrives.
                TwoStepFragment.this.swipeRefreshLayout.setRefreshing(false);
                TwoStepFragment.this.adapter.removeAllSections();
                TwoStepFragment.this.sections.clear();
                try {
                    // Callbacks can arrive after the fragment is detached. Without an activity
                    // there is nothing to bind to, so the response is dropped.
                    if (TwoStepFragment.this.isAdded() && TwoStepFragment.this.getActivity() != null) {
                        // If checkLogin rejects the response (it is passed 1003), the whole
                        // activity is finished instead of the list being shown.
                        if (TwoStepFragment.this.checkLogin(response, 1003)) {
                            // A missing status reads as -1 and, like any value other than 1, shows
                            // the server's message in a long snackbar.
                            if (response.optInt("status", -1) == 1) {
                                // The guide section is added first on every successful load, so it
                                // stays at the top whether two-step is on or off.
                                TwoStepFragment.this.adapter.addSection(new TwoStepSection());
                                JSONObject data = response.getJSONObject("data");
                                // options is read before the enabled flag is checked. A response
                                // without options throws JSONException even when two-step is off,
                                // and ends in the generic error snackbar below.
                                JSONArray optionArray = data.getJSONArray("options");
                                // Only an explicit 0 means disabled; a missing flag becomes -1 and
                                // is treated as enabled. When disabled, no method sections are
                                // added, and notifyDataSetChanged redraws the guide header with
                                // twoStepEnabled now false.
                                if (data.optInt("two_step_verify", -1) == 0) {
                                    TwoStepFragment.this.twoStepEnabled = false;
                                    TwoStepFragment.this.adapter.notifyDataSetChanged();
                                } else {
                                    TwoStepFragment.this.twoStepEnabled = true;
                                    int i = 0;
                                    while (i < optionArray.length()) {
                                        JSONObject methodObject = optionArray.getJSONObject(i);
                                        TwoStepMethod method = new TwoStepMethod(methodObject.optString("type"), methodObject.getJSONArray("value"));
                                        // Only the first method in the array can be marked
                                        // default, and only if it has at least one option. A first
                                        // method with no options leaves no section with the
                                        // default mark.
                                        if (i == 0 && method.getOptions().size() > 0) {
                                            method.setDefault(true);
                                        }
                                        // The same method object goes to both the adapter section
                                        // and the sections list, so indexOf in showAddMethodDialog
                                        // can find the section's method there.
                                        TwoStepFragment.this.adapter.addSection(new TwoStepSection(method));
                                        TwoStepFragment.this.sections.add(method);
                                        i++;
                                    }
                                }
                                // Scrolls back to the top after a rebuild so the guide section is
                                // in view.
                                TwoStepFragment.this.recyclerView.scrollToPosition(0);
                            } else {
                                Snackbar.make(TwoStepFragment.this.rootView, response.optString("message"), Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            TwoStepFragment.this.activity.finish();
                        }
                    }
                } catch (Exception e) {
                    // Any exception during the rebuild ends here and shows the generic error text.
                    // Sections added before the exception stay in the list.
                    e.printStackTrace();
                    Snackbar.make(TwoStepFragment.this.rootView, TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
                }
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the whole list, the same as the first load.
        loadData(true);
    }

    @Override
    public String getPageName() {
        // The page title this fragment reports to BaseFragment.
        return "Xác thực 2 lớp";
    }

    /**
     * Holds the views of one section header. The guide section shows guideLayout or switchLayout,
     * and every other section shows sectionHeaderLayout.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final View guideLayout;
        private final View sectionHeaderLayout;
        private final View startView;
        private final View switchLayout;
        private final TextView titleText;
        private final View turnOffView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            this.startView = itemView.findViewById(R.id.txt_start);
            this.turnOffView = itemView.findViewById(R.id.tv_turn_off);
            this.guideLayout = itemView.findViewById(R.id.ll_guide);
            this.switchLayout = itemView.findViewById(R.id.ll_switch);
            this.sectionHeaderLayout = itemView.findViewById(R.id.rl_section_header);
        }
    }

    /**
     * One adapter section: a header, one row per option of its method, and a footer, all built
     * from the same three layouts. The guide section is a section like the others whose method has
     * type GUIDE. The bind methods check that type to hide or show parts of the header and footer.
     */
    private class TwoStepSection extends Section {
        /**
         * The method this section shows. Its type string picks the icons, titles, texts and the
         * requests the buttons send.
         */
        TwoStepMethod method;

        TwoStepSection(TwoStepMethod method) {
            super(new SectionParameters.Builder(R.layout.section_2step_item).headerLayout(R.layout.section_2step_header).footerLayout(R.layout.section_2step_footer).build());
            this.method = method;
        }

        /**
         * Builds the guide section that loadData adds first on every successful response.
         */
        TwoStepSection() {
            super(new SectionParameters.Builder(R.layout.section_2step_item).headerLayout(R.layout.section_2step_header).footerLayout(R.layout.section_2step_footer).build());
            this.method = new TwoStepMethod("GUIDE");
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the method's option list, so a method with no
            // options shows only its header and footer.
            return this.method.getOptions().size();
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(View view) {
            return new ItemViewHolder(view);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final TwoStepOption option = this.method.getOptions().get(position);
            itemHolder.headerText.setText(option.getLabel());
            itemHolder.dateText.setText("Từ ngày: " + DateFormatter.formatDate(option.fromDate));
            if (option.getType().equals("SMS")) {
                itemHolder.imageView.setImageResource(R.mipmap.ic_2step_sms);
            } else if (option.getType().equals("TOTP")) {
                // Binding a TOTP row also writes preferences. Its key is stored when no key is
                // stored yet, or when this option's status is 1. Rows rebind on scroll and redraw,
                // so this write can repeat.
                if (AppPreferences.getTotpKey(TwoStepFragment.this.getActivity()).length() == 0 || option.getStatus() == 1) {
                    AppPreferences.saveTotpKey(TwoStepFragment.this.getActivity(), option.getKey());
                }
                itemHolder.imageView.setImageResource(R.mipmap.ic_2step_otp);
            } else if (option.getType().equals("NOTIFY")) {
                itemHolder.imageView.setImageResource(R.mipmap.ic_2step_nof);
            } else {
                itemHolder.imageView.setImageResource(R.mipmap.ic_2step_email);
            }
            if (option.getStatus() == 0) {
                itemHolder.confirmText.setVisibility(View.VISIBLE);
            } else {
                itemHolder.confirmText.setVisibility(View.GONE);
            }
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu is rebuilt on each tap from the option's current state. Item 1
                    // appears only for options with status 0 and item 3 only for TOTP; items 2 and
                    // 4 always appear. The ids passed to add are the values the switch below
                    // dispatches on.
                    PopupMenu popupMenu = new PopupMenu(TwoStepFragment.this.getActivity(), itemHolder.itemView);
                    if (option.getStatus() == 0) {
                        popupMenu.getMenu().add(1, 1, 1, "Gửi yêu cầu xác minh");
                    }
                    popupMenu.getMenu().add(1, 2, 2, "Đặt làm mặc định");
                    if (option.getType().equals("TOTP")) {
                        popupMenu.getMenu().add(1, 3, 3, "Xem mã khóa");
                    }
                    popupMenu.getMenu().add(1, 4, 4, "Xóa");
                    popupMenu.show();
                    // The listener is attached right after show, which still puts it in place
                    // before any item can be tapped.
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case 1:
                                    TwoStepSection.this.verifyOption(option);
                                    return false;
                                case 2:
                                    TwoStepSection.this.setDefaultOption(option);
                                    return false;
                                case 3:
                                    // Show the key in groups of four characters
                                    StringBuilder add = new StringBuilder(option.getKey());
                                    // Spaces are inserted from the right end so the earlier
                                    // indices stay valid. For a 10-character key ABCDEFGHIJ, i=6
                                    // gives ABCDEF GHIJ and i=2 gives AB CDEF GHIJ; then i=-2
                                    // stops the loop. Only the leftmost group can be shorter than
                                    // four, and a key of four or fewer characters gets no spaces.
                                    int i = add.length() - 4;
                                    while (i > 0) {
                                        add.insert(i, " ");
                                        i -= 4;
                                    }
                                    final Dialog dialog = new Dialog(TwoStepFragment.this.getActivity());
                                    // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be
                                    // requested before setContentView.
                                    dialog.requestWindowFeature(1);
                                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                                    // A transparent background together with a dim amount of zero
                                    // leaves only the popup_totp layout visible, without darkening
                                    // the screen behind it.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    layoutParams.dimAmount = 0.0f;
                                    dialog.setContentView(R.layout.popup_totp);
                                    dialog.getWindow().setAttributes(layoutParams);
                                    dialog.setCancelable(true);
                                    // -2 is WRAP_CONTENT for both width and height. It is set
                                    // after setContentView so it replaces the window's default
                                    // size.
                                    dialog.getWindow().setLayout(-2, -2);
                                    TextView txtContent = (TextView) dialog.findViewById(R.id.txt_content);
                                    View txtClose = dialog.findViewById(R.id.txt_close);
                                    View txtCoppy = dialog.findViewById(R.id.txt_coppy);
                                    txtClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    TwoStepFragment.this.phoneInput = (EditText) dialog.findViewById(R.id.edt_phone_number);
                                    // The grouped text is for display only. The copy button below
                                    // copies the option's key as it is, without the spaces.
                                    txtContent.setText(add);
                                    txtCoppy.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            AppUtils.copyToClipboard(TwoStepFragment.this.getActivity(), option.getKey());
                                        }
                                    });
                                    dialog.show();
                                    return false;
                                case 4:
                                    TwoStepSection.this.confirmDelete(option);
                                    return false;
                                default:
                                    return false;
                            }
                        }
                    });
                }
            });
        }

        /**
         * Turns a stored key into a current one-time code. Spaces are removed first, so grouped
         * display text works too. The key then passes through TotpCrypto.transform twice, first
         * with 1 and then with 0. If either call throws IOException, the trace is printed and
         * TotpGenerator gets the key as it was right after the spaces were removed.
         */
        public String generateOtp(String key) {
            try {
                key = key.replaceAll(" ", "");
                key = TotpCrypto.transform(TotpCrypto.transform(key, 1), 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new TotpGenerator("", "", key, 30, 6).generate();
        }

        /**
         * Starts verification of one option. A TOTP option needs no server request here: the code
         * is computed locally and sent straight to confirmCode. Every other type calls
         * requestConfirm under a progress dialog. SMS then opens a code-entry dialog, and all
         * other types go to handleResponse with isClose false.
         */
        public void verifyOption(TwoStepOption option) {
            if (option.getType().equals("TOTP")) {
                confirmCode(option.getId(), generateOtp(option.getKey()));
                return;
            }
            final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
            progress.show();
            progress.setCancelable(false);
            // A final copy for the inner callbacks, which read the option's type and id after the
            // request returns.
            final TwoStepOption twoStepOption = option;
            PeltelixApi.requestConfirm(option.getId(), new ResponseHandler() {
                @Override
                public void onFinish() {
                    TwoStepSection.this.showErrorDialog(progress);
                }

                @Override
                public boolean onResult(JSONObject response) {
                    // Logs the whole response as JSON before any branch runs.
                    JLog.json(response.toString());
                    // SMS codes are entered by the user in a separate dialog
                    if (twoStepOption.getType().equals("SMS")) {
                        // For SMS the progress dialog is closed as soon as any response arrives,
                        // whatever its status.
                        progress.dismiss();
                        try {
                            if (!TwoStepFragment.this.isAdded() || TwoStepFragment.this.getActivity() == null) {
                                return false;
                            }
                            if (TwoStepFragment.this.checkLogin(response, 1003)) {
                                int status = response.optInt("status");
                                String message = response.optString("message");
                                if (status == 1) {
                                    // The guide text comes from data.message, not the top-level
                                    // message. A response without a data object throws, and the
                                    // catch below shows the generic error.
                                    String guide = response.getJSONObject("data").optString("message");
                                    final Dialog dialog = new Dialog(TwoStepFragment.this.getActivity());
                                    dialog.requestWindowFeature(1);
                                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                    layoutParams.dimAmount = 0.0f;
                                    dialog.setContentView(R.layout.two_step_code_confirm_dialog);
                                    dialog.getWindow().setAttributes(layoutParams);
                                    // Not cancelable, so only the close view or the confirm button
                                    // ends it. -1 makes the window match the parent's width, and
                                    // -2 wraps its height.
                                    dialog.setCancelable(false);
                                    dialog.getWindow().setLayout(-1, -2);
                                    TextView txtGuide = (TextView) dialog.findViewById(R.id.txt_guide);
                                    TextView txtLogin = (TextView) dialog.findViewById(R.id.tv_login);
                                    dialog.findViewById(R.id.vClose).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    TwoStepFragment.this.phoneInput = (EditText) dialog.findViewById(R.id.edt_phone_number);
                                    txtGuide.setText(guide);
                                    txtLogin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            // Closes the dialog, then sends the typed code,
                                            // trimmed, to confirmCode with this option's id. An
                                            // empty entry is sent as an empty string.
                                            TwoStepSection.this.confirmCode(twoStepOption.getId(), TwoStepFragment.this.phoneInput.getText().toString().trim());
                                        }
                                    });
                                    dialog.show();
                                } else {
                                    // changeAlertType(1) turns the spinner into SweetAlertDialog's
                                    // error alert, showing the server message and a close button.
                                    progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(message).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                                }
                            } else {
                                TwoStepFragment.this.activity.finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                        }
                        return false;
                    }
                    // Types other than SMS use the shared handler with isClose false: the server's
                    // data message is shown, and the list reloads when that message is closed.
                    return TwoStepSection.this.handleResponse(response, progress, false);
                }
            });
        }

        /**
         * Sends an option id and a code to validateTwoStepVerify. It gets a locally generated code
         * for TOTP and a typed code for SMS. With isClose true, success shows the success alert
         * for two seconds and then reloads the list.
         */
        public void confirmCode(int methodId, String code) {
            final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
            progress.show();
            progress.setCancelable(false);
            PeltelixApi.validateTwoStepVerify(methodId, code, new ResponseHandler() {
                @Override
                public void onFinish() {
                    TwoStepSection.this.showErrorDialog(progress);
                }

                @Override
                public boolean onResult(JSONObject response) {
                    return TwoStepSection.this.handleResponse(response, progress, true);
                }
            });
        }

        /**
         * Marks one option as the default with setDefaultItemSecurity. For a TOTP option, the key
         * is written to preferences as soon as a result arrives, before handleResponse checks the
         * status.
         */
        public void setDefaultOption(final TwoStepOption option) {
            final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
            progress.show();
            progress.setCancelable(false);
            PeltelixApi.setDefaultItemSecurity(option.getId(), new ResponseHandler() {
                @Override
                public void onFinish() {
                    TwoStepSection.this.showErrorDialog(progress);
                }

                @Override
                public boolean onResult(JSONObject response) {
                    if (option.getType().equals("TOTP")) {
                        AppPreferences.saveTotpKey(TwoStepFragment.this.getActivity(), option.getKey());
                    }
                    return TwoStepSection.this.handleResponse(response, progress, true);
                }
            });
        }

        /**
         * Asks before deleting. The prompt text is picked by the section's method type, not the
         * option's type, and stays empty for any other type. The positive button only closes the
         * dialog; the negative button runs deleteItemSecurity, and a success reloads the list.
         */
        public void confirmDelete(final TwoStepOption option) {
            String message = "";
            if (this.method.getType().equals("TOTP")) {
                message = "Bạn có chắc chắn muốn xóa mã TOPT này không?";
            } else if (this.method.getType().equals("EMAIL")) {
                message = "Bạn có chắc chắn muốn xóa mã EMAIL này không?";
            } else if (this.method.getType().equals("NOTIFY")) {
                message = "Bạn có chắc chắn muốn xóa mã ĐIỆN THOẠI này không?";
            } else if (this.method.getType().equals("SMS")) {
                message = "Bạn có chắc chắn muốn xóa mã SỐ ĐIỆN THOẠI này không?";
            }
            new MaterialDialog.Builder(TwoStepFragment.this.getActivity()).title("Cảnh báo").content(message).positiveText("QUAY LẠI").negativeText("XÓA").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
                    progress.show();
                    progress.setCancelable(false);
                    PeltelixApi.deleteItemSecurity(option.getId(), new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            TwoStepSection.this.showErrorDialog(progress);
                        }

                        @Override
                        public boolean onResult(JSONObject response) {
                            return TwoStepSection.this.handleResponse(response, progress, true);
                        }
                    });
                }
            }).canceledOnTouchOutside(false).show();
        }

        /**
         * The shared onFinish path for the option requests. It turns the spinner into the generic
         * error alert and closes it by itself after 2000 ms. The 500 ms ticks do nothing, and no
         * reload follows, so the list keeps its current rows.
         */
        public void showErrorDialog(final SweetAlertDialog progress) {
            progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).changeAlertType(1);
            new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    progress.dismiss();
                }
            }.start();
        }

        /**
         * Shared result handling for option requests; every path returns false. If the fragment is
         * detached, the response is dropped, and if checkLogin rejects it, the activity is
         * finished. optInt gives 0 for a missing status, so only an explicit 1 counts as success.
         * Any other status shows the server message in an error alert with a close button.
         */
        public boolean handleResponse(JSONObject response, final SweetAlertDialog progress, boolean isClose) {
            try {
                if (!TwoStepFragment.this.isAdded() || TwoStepFragment.this.getActivity() == null) {
                    return false;
                }
                if (TwoStepFragment.this.checkLogin(response, 1003)) {
                    int status = response.optInt("status");
                    String message = response.optString("message");
                    if (status == 1) {
                        // Type 2 is SweetAlertDialog's success alert, titled with the top-level
                        // message.
                        progress.setTitleText(message).changeAlertType(2);
                        if (isClose) {
                            // With isClose true the success alert stays for two seconds, then
                            // closes and reloads the list, the same timing as the error path.
                            new CountDownTimer(2000, 500) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    progress.dismiss();
                                    // Clears the adapter before loadData, which clears it again
                                    // when its result arrives. The list stays empty while the
                                    // request runs.
                                    TwoStepFragment.this.adapter.removeAllSections();
                                    TwoStepFragment.this.loadData(false);
                                }
                            }.start();
                        } else {
                            progress.dismiss();
                            try {
                                // In this branch the dialog shows data.message instead. If data is
                                // missing, the top-level message read above is kept.
                                message = response.getJSONObject("data").optString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The list is reloaded only when the user presses close on this
                            // dialog.
                            new MaterialDialog.Builder(TwoStepFragment.this.getActivity()).title(R.string.title_notify).content(message).positiveText(R.string.close).onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    TwoStepFragment.this.adapter.removeAllSections();
                                    TwoStepFragment.this.loadData(false);
                                }
                            }).build().show();
                        }
                    } else {
                        progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(message).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                    }
                } else {
                    TwoStepFragment.this.activity.finish();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                // Any exception ends in the generic error alert with a close button. The alert
                // stays open until the user closes it.
                progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
            }
            return false;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderViewHolder(View view) {
            return new HeaderViewHolder(view);
        }

        /**
         * Picks the title by method type. GUIDE and any unknown type get an empty title. The
         * default method gets a second line added after its name.
         */
        @Override
        public void bindHeaderViewHolder(RecyclerView.ViewHolder holder) {
            final HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            String content = "";
            if (this.method.getType().equals("TOTP")) {
                content = "XÁC THỰC TOTP";
            } else if (this.method.getType().equals("EMAIL")) {
                content = "XÁC THỰC QUA EMAIL";
            } else if (this.method.getType().equals("NOTIFY")) {
                content = "XÁC THỰC QUA THÔNG BÁO";
            } else if (this.method.getType().equals("SMS")) {
                content = "XÁC THỰC QUA TIN NHẮN)";
            }
            if (this.method.isDefault) {
                content = content + "\n(Mặc định)";
            }
            headerHolder.titleText.setText(content);
            // Only the guide header shows the guide layout or the on/off switch, chosen by
            // twoStepEnabled from the last load. Method headers show their own section header
            // layout instead.
            if (this.method.getType().equals("GUIDE")) {
                if (TwoStepFragment.this.twoStepEnabled) {
                    headerHolder.guideLayout.setVisibility(View.GONE);
                    headerHolder.switchLayout.setVisibility(View.VISIBLE);
                } else {
                    headerHolder.guideLayout.setVisibility(View.VISIBLE);
                    headerHolder.switchLayout.setVisibility(View.GONE);
                }
                headerHolder.sectionHeaderLayout.setVisibility(View.GONE);
            } else {
                headerHolder.guideLayout.setVisibility(View.GONE);
                headerHolder.switchLayout.setVisibility(View.GONE);
                headerHolder.sectionHeaderLayout.setVisibility(View.VISIBLE);
            }
            // Both click listeners are set on every header, method headers included. Turning off
            // asks for confirmation first, but turning on sends the request at once.
            headerHolder.turnOffView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MaterialDialog.Builder(TwoStepFragment.this.getActivity()).title(R.string.title_notify).iconRes(R.mipmap.ic_help).content("Bạn có chắc chắn muốn TẮT xác thực 2 lớp không?").positiveText("TẮT").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            TwoStepSection.this.toggleTwoStep(0);
                        }
                    }).negativeText("QUAY LẠI").build().show();
                }
            });
            headerHolder.startView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwoStepSection.this.toggleTwoStep(1);
                }
            });
        }

        /**
         * Turns two-step on (1) or off (0) with enableTwoStepVerify. On success the list reloads
         * after two seconds, so the guide header switches layouts according to the new
         * twoStepEnabled value. On failure the error alert closes by itself after two seconds.
         */
        private void toggleTwoStep(int on) {
            final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
            progress.show();
            progress.setCancelable(false);
            PeltelixApi.enableTwoStepVerify(on, new ResponseHandler() {
                @Override
                public void onFinish() {
                    progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).changeAlertType(1);
                    new CountDownTimer(2000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            progress.dismiss();
                        }
                    }.start();
                }

                @Override
                public boolean onResult(JSONObject response) {
                    try {
                        if (!TwoStepFragment.this.isAdded() || TwoStepFragment.this.getActivity() == null) {
                            return false;
                        }
                        if (TwoStepFragment.this.checkLogin(response, 1003)) {
                            int status = response.optInt("status");
                            String message = response.optString("message");
                            if (status == 1) {
                                // The success title here is a fixed string, not the server's
                                // message.
                                progress.setTitleText("Thành Công!").changeAlertType(2);
                                new CountDownTimer(2000, 500) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        progress.dismiss();
                                        TwoStepFragment.this.adapter.removeAllSections();
                                        TwoStepFragment.this.loadData(true);
                                    }
                                }.start();
                                // The cancel listener reloads the list the same way if the alert
                                // is cancelled.
                                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        TwoStepFragment.this.adapter.removeAllSections();
                                        TwoStepFragment.this.loadData(true);
                                    }
                                });
                            } else {
                                progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(message).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                            }
                        } else {
                            TwoStepFragment.this.activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                    }
                    return false;
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder createFooterViewHolder(View view) {
            return new FooterViewHolder(view);
        }

        /**
         * Sets the footer's description, the add button's text, and which buttons show. A TOTP
         * section with one default option hides the add button (a key exists), the set-default
         * button (already default) and the separator. An SMS section with options that is not the
         * default shows all three.
         */
        @Override
        public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The guide section shows no footer content: the whole footer root is hidden.
            if (this.method.getType().equals("GUIDE")) {
                footerHolder.rootView.setVisibility(View.GONE);
                footerHolder.guideText.setVisibility(View.GONE);
            } else {
                footerHolder.rootView.setVisibility(View.VISIBLE);
                footerHolder.guideText.setVisibility(View.VISIBLE);
            }
            // A holder may have been bound to another section before: its buttons show again first.
            footerHolder.addText.setVisibility(View.VISIBLE);
            footerHolder.setDefaultText.setVisibility(View.VISIBLE);
            footerHolder.separatorView.setVisibility(View.VISIBLE);
            String content = "";
            if (this.method.getType().equals("TOTP")) {
                content = TwoStepFragment.this.getResources().getString(R.string.totp_2step_des);
                footerHolder.addText.setText("THÊM KHÓA");
                // Only one TOTP key is offered: once the section has an option, the add button and
                // its separator are hidden.
                if (this.method.getOptions().size() > 0) {
                    footerHolder.addText.setVisibility(View.GONE);
                    footerHolder.separatorView.setVisibility(View.GONE);
                }
            } else if (this.method.getType().equals("EMAIL")) {
                content = TwoStepFragment.this.getResources().getString(R.string.email_2step_des);
                footerHolder.addText.setText("THÊM EMAIL");
            } else if (this.method.getType().equals("NOTIFY")) {
                content = TwoStepFragment.this.getResources().getString(R.string.notify_2step_des);
                footerHolder.addText.setText("THÊM ĐIỆN THOẠI");
                // For NOTIFY the add button is always hidden, though its text is still set.
                footerHolder.addText.setVisibility(View.GONE);
            } else if (this.method.getType().equals("SMS")) {
                content = TwoStepFragment.this.getResources().getString(R.string.sms_2step_des);
                footerHolder.addText.setText("THÊM ĐIỆN THOẠI");
            }
            // Set-default is offered only for a method that is not the default and has at least
            // one option. The separator is hidden along with it.
            if (this.method.isDefault || this.method.getOptions().size() == 0) {
                footerHolder.setDefaultText.setVisibility(View.GONE);
                footerHolder.separatorView.setVisibility(View.GONE);
            }
            footerHolder.guideText.setText(content);
            footerHolder.setDefaultText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
                    progress.show();
                    progress.setCancelable(false);
                    // Sends the section's type, so this makes the whole method the default.
                    // setDefaultOption sends a single option id instead.
                    PeltelixApi.setDefaultSecurityType(TwoStepSection.this.method.getType(), new ResponseHandler() {
                        @Override
                        public void onFinish() {
                            progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).changeAlertType(1);
                            new CountDownTimer(2000, 500) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {
                                    progress.dismiss();
                                }
                            }.start();
                        }

                        @Override
                        public boolean onResult(JSONObject response) {
                            try {
                                if (!TwoStepFragment.this.isAdded() || TwoStepFragment.this.getActivity() == null) {
                                    return false;
                                }
                                if (TwoStepFragment.this.checkLogin(response, 1003)) {
                                    int status = response.optInt("status");
                                    String message = response.optString("message");
                                    if (status == 1) {
                                        progress.setTitleText("Thành Công!").changeAlertType(2);
                                        new CountDownTimer(2000, 500) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                            }

                                            @Override
                                            public void onFinish() {
                                                progress.dismiss();
                                                TwoStepFragment.this.adapter.removeAllSections();
                                                TwoStepFragment.this.loadData(true);
                                            }
                                        }.start();
                                    } else {
                                        progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(message).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                                    }
                                } else {
                                    TwoStepFragment.this.activity.finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                            }
                            return false;
                        }
                    });
                }
            });
            // For TOTP, a new key is fetched from the server and confirmed right away with a code
            // generated from it. Other types open the add dialog for an email or phone number.
            footerHolder.addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TwoStepSection.this.method.getType().equals("TOTP")) {
                        final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
                        progress.show();
                        progress.setCancelable(false);
                        PeltelixApi.getTotpKey(new ResponseHandler() {
                            @Override
                            public void onFinish() {
                                // Here onFinish only closes the spinner, without showing an error
                                // alert.
                                progress.dismiss();
                            }

                            @Override
                            public boolean onResult(JSONObject response) {
                                try {
                                    if (!TwoStepFragment.this.isAdded() || TwoStepFragment.this.getActivity() == null) {
                                        return false;
                                    }
                                    if (TwoStepFragment.this.checkLogin(response, 1003)) {
                                        int status = response.optInt("status");
                                        String message = response.optString("message");
                                        if (status == 1) {
                                            progress.dismiss();
                                            // The data object is parsed into a TwoStepOption to
                                            // get the new key's id and key.
                                            TwoStepOption option = new TwoStepOption(response.getJSONObject("data"));
                                            TwoStepSection.this.confirmCode(option.getId(), TwoStepSection.this.generateOtp(option.getKey()));
                                            // The key is saved right after confirmCode starts its
                                            // request, without waiting for that request's result.
                                            AppPreferences.saveTotpKey(TwoStepFragment.this.getActivity(), option.getKey());
                                        } else {
                                            progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(message).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                                        }
                                    } else {
                                        TwoStepFragment.this.activity.finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_e_601_not_define)).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                                }
                                return false;
                            }
                        });
                        return;
                    }
                    TwoStepSection.this.showAddMethodDialog(TwoStepSection.this.method);
                }
            });
        }

        /**
         * Asks for an email or phone number and adds it with addTwoStepVerification. position is
         * the method's index in sections plus one: the first method sends 1 and the third sends 3.
         * A method not in the list gives indexOf -1 and sends 0. Title and hint are set only for
         * EMAIL and SMS and stay empty for other types.
         */
        private void showAddMethodDialog(TwoStepMethod method) {
            final TwoStepMethod twoStepMethod = method;
            final int position = TwoStepFragment.this.sections.indexOf(method) + 1;
            String title = "";
            String placeholder = "";
            if (method.getType().equals("EMAIL")) {
                title = "THÊM EMAIL";
                placeholder = "Nhập email";
            } else if (method.getType().equals("SMS")) {
                title = "THÊM SỐ ĐIỆN THOẠI";
                placeholder = "Nhập số điện thoại";
            }
            final MaterialDialog dialog = new MaterialDialog.Builder(TwoStepFragment.this.getActivity()).title(title).customView(R.layout.dialog_email_and_number_input, true).positiveText(R.string.continue_btn).canceledOnTouchOutside(false).negativeText(R.string.close).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The text is read from emailInput when the button is pressed. A blank entry,
                    // after trimming, sends no request.
                    if (TwoStepFragment.this.emailInput.getText().toString().trim().length() > 0) {
                        final SweetAlertDialog progress = new SweetAlertDialog(TwoStepFragment.this.getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_requesting)).setContentText(TwoStepFragment.this.getCachedResources().getString(R.string.msg_waiting));
                        progress.show();
                        progress.setCancelable(false);
                        PeltelixApi.addTwoStepVerification(twoStepMethod.getType(), TwoStepFragment.this.emailInput.getText().toString().trim(), position, new ResponseHandler() {
                            @Override
                            public void onFinish() {
                                TwoStepSection.this.showErrorDialog(progress);
                            }

                            @Override
                            public boolean onResult(JSONObject response) {
                                try {
                                    if (!TwoStepFragment.this.isAdded() || TwoStepFragment.this.getActivity() == null) {
                                        return false;
                                    }
                                    if (TwoStepFragment.this.checkLogin(response, 1003)) {
                                        int status = response.optInt("status");
                                        String message = response.optString("message");
                                        if (status == 1) {
                                            progress.dismiss();
                                            // The response's data becomes the new option and goes
                                            // straight to verifyOption. SMS then asks for the
                                            // texted code, and other types get the server's
                                            // message followed by a reload.
                                            TwoStepOption option = new TwoStepOption(response.getJSONObject("data"));
                                            TwoStepSection.this.verifyOption(option);
                                        } else {
                                            progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText(message).setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                                        }
                                    } else {
                                        TwoStepFragment.this.activity.finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Unlike the other handlers, the exception message here is
                                    // fixed text rather than a string resource.
                                    progress.setTitleText(TwoStepFragment.this.getCachedResources().getString(R.string.title_notify)).setContentText("Lỗi! Vui lòng thử lại sau").setConfirmText(TwoStepFragment.this.getCachedResources().getString(R.string.close)).changeAlertType(1);
                                }
                                return false;
                            }
                        });
                    }
                }
            }).build();
            // The custom view exists only after build, so emailInput is looked up here. It has to
            // be set before show because the continue button reads it.
            TwoStepFragment.this.emailInput = (EditText) dialog.getCustomView().findViewById(R.id.edt_phone_number);
            TwoStepFragment.this.emailInput.setHint(placeholder);
            TwoStepFragment.this.emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Mode 5 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, which asks for the keyboard
                        // to open once the field has focus.
                        dialog.getWindow().setSoftInputMode(5);
                    }
                }
            });
            TwoStepFragment.this.emailInput.requestFocus();
            dialog.show();
        }
    }

    /**
     * Holds the footer views. bindFooterViewHolder resets their visibility on every bind because
     * footer holders are reused across sections.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final TextView addText;
        private final TextView guideText;
        private final View rootView;
        private final TextView setDefaultText;
        private final View separatorView;

        FooterViewHolder(View itemView) {
            super(itemView);
            this.separatorView = itemView.findViewById(R.id.v_sparator);
            this.rootView = itemView.findViewById(R.id.rootView);
            this.guideText = (TextView) itemView.findViewById(R.id.tvGuide);
            this.setDefaultText = (TextView) itemView.findViewById(R.id.txt_set_defaul);
            this.addText = (TextView) itemView.findViewById(R.id.txt_add);
        }
    }

    /**
     * Holds the views of one option row. Its own itemView field hides the inherited one, and the
     * constructor assigns it the same view.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView confirmText;
        private final TextView dateText;
        private final TextView headerText;
        private final View itemView;
        private final ImageView imageView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.imageView = (ImageView) itemView.findViewById(R.id.imgItem);
            this.headerText = (TextView) itemView.findViewById(R.id.tvHeader);
            this.dateText = (TextView) itemView.findViewById(R.id.tvDate);
            this.confirmText = (TextView) itemView.findViewById(R.id.txt_confirm);
        }
    }
}
