/*
 * Shows the device's contacts as selectable rows and rewrites the chosen ones in one of two modes
 * picked in a confirmation dialog. After the contacts permissions are granted, loadContacts
 * fetches a TimedToken list once and caches it in rawContacts. showContacts then runs
 * ContactsLoadTask to build OptionGroup rows into allContacts. The search watcher narrows
 * allContacts into displayedContacts, and the select-all toggle, selection sync and conversion act
 * only on the required rows of displayedContacts. ContactUpdateTask performs the conversion and
 * reports back through a position code, where 0 leads to the success dialog.
 */
package com.peltelix.screen.contact;

import android.Manifest;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.toankh.roundview.RoundTextView;
import com.toankh.ui.regular.recyclerview.DividerItemDecoration;
import com.peltelix.R;
import com.peltelix.adapter.ConvertContactAdapter;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.model.OptionGroup;
import com.peltelix.database.model.TimedToken;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.listener.ItemClickListener;
import com.peltelix.listener.PositionCallback;
import com.peltelix.listener.ResponseCallback;
import com.peltelix.ui.CusSearchView;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

/**
 * Screen that lets the user select phone-book contacts and convert their numbers.
 *
 * <p>Contacts are loaded from the device via {@link ContactsLoadTask} once the
 * contacts permission is available. Selected contacts are written by
 * {@link ContactUpdateTask}; the number of converted contacts is then displayed
 * in a success dialog.</p>
 *
 * <p>A real-time search field ({@link CusSearchView}) filters the contact list.</p>
 */
public class ConvertContactFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Used only as the log tag for the selection and conversion-timing messages.
     */
    private static final String TAG = ConvertContactFragment.class.getSimpleName();

    @BindView(R.id.ab_back) ImageView mAbBack;
    @BindView(R.id.ab_search) CusSearchView mAbSearch;
    @BindView(R.id.ab_checkbox) ImageView mAbCheckBox;
    @BindView(R.id.ab_reload) ImageView mAbReload;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.convert_contact_btn) RoundTextView mBtnConvert;

    // variables
    private BaseActivity activity;
    /** Adapter driving the {@link #mRecyclerView}. */
    private ConvertContactAdapter contactAdapter;
    /** Data fetched once and passed to {@link ContactsLoadTask}. */
    private ArrayList<TimedToken> rawContacts;
    /** Full contact list loaded from the device; never modified by search. */
    private ArrayList<OptionGroup> allContacts;
    /** Currently displayed subset of {@link #allContacts} after search filtering. */
    private ArrayList<OptionGroup> displayedContacts;
    private ContactsLoadTask contactLoadTask;
    private ContactUpdateTask convertTask;
    /** Controls the "select / deselect all" checkbox state. */
    private boolean selectAllChecked = true;

    public ConvertContactFragment() {
    }

    @Override
    public String getPageName() {
        return getCachedResources().getString(R.string.title_convert_contact);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_convert_contact, container, false);
        // Binding must happen before setupToolbar and the other calls below, because they all use
        // the injected views.
        ButterKnife.bind(this, rootView);

        setupToolbar();
        updateSelectAllIcon();
        bindListeners();
        // Loads contacts straight away when both permissions are held; otherwise asks the user
        // first.
        checkPermission();

        // Lets touches outside the search field hide the soft keyboard.
        KeyboardUtils.bindHideKeyboardOnTouch((Activity)activity, mAbSearch);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ab_back:
                activity.onBackPressed();
                break;
            case R.id.ab_reload:
                // Reload goes through the permission check again, so it also works after the user
                // denied access earlier.
                checkPermission();
                break;
            case R.id.ab_checkbox:
                // Toggling affects only the required rows in the current displayed list; rows
                // hidden by the search filter keep their state.
                selectAllChecked = !selectAllChecked;
                updateSelectAllIcon();
                applySelectionToList();
                break;
            case R.id.convert_contact_btn:
                convertSelected();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both background tasks and clears the references, so the next load or conversion
        // starts a fresh task.
        if (contactLoadTask != null) {
            contactLoadTask.cancel(true);
            contactLoadTask = null;
        }
        if (convertTask != null) {
            convertTask.cancel(true);
            convertTask = null;
        }
    }

    /**
     * Triggered when the contacts permission dialog resolves.
     * Loads contacts automatically when permission was granted; otherwise
     * leaves the screen in a blank state without showing an error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied result simply leaves the list as it was.
        if (PermissionHelper.isAllGranted(grantResults)) {
            loadContacts();
        }
    }

    private void checkPermission(){
        // Both read and write contacts access must be held, since the screen both lists and
        // rewrites contacts.
        if (!PermissionHelper.getInstance(getApp()).lacksPermission(Manifest.permission.READ_CONTACTS)
                && !PermissionHelper.getInstance(getApp()).lacksPermission(Manifest.permission.WRITE_CONTACTS)) {
            loadContacts();
        } else {
            // grant
            new MaterialDialog.Builder(activity)
                    .content(R.string.msg_request_permission_contacts)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Asks for the permissions only after the user accepts the explanation
                            // dialog; cancelling leaves the screen without contacts.
                            requestPermissions(PermissionHelper.contactsPermissions(), 100);
                        }
                    })
                    .build().show();
        }
    }

    private void setupToolbar(){
        if (activity.getSupportActionBar() != null) {
            // The screen uses its own bar views (back, search, checkbox, reload), so the
            // activity's action bar is hidden.
            activity.getSupportActionBar().hide();
        }
    }

    /**
     * Wires click listeners and attaches a real-time search text watcher
     * that filters the contact list and then re-synchronises the select-all state.
     */
    private void bindListeners(){
        mAbBack.setOnClickListener(this);
        mAbCheckBox.setOnClickListener(this);
        mBtnConvert.setOnClickListener(this);
        mAbReload.setOnClickListener(this);
        mAbSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit re-filters from the full list, so deleting characters widens the
                // results again.
                String text = editable.toString().trim();
                // filter contact list
                showList(filterContacts(text));

                // sync status select all
                syncSelectAllState();
            }
        });
    }

    /**
     * Fetches the data needed for loading contacts (first time only — cached in
     * {@link #rawContacts}) and delegates to {@link #showContacts()} to
     * render the list into the RecyclerView.
     */
    private void loadContacts(){
        // Once the TimedToken list has been fetched and is non-empty, later loads skip the network
        // call and only rebuild the rows. An empty response is fetched again next time.
        if (rawContacts != null && !rawContacts.isEmpty())
            showContacts();
        else {
            activity.showProcessing();
            ConvertContactManager.getInstance(getApp()).fetchConvertConfig(new ResponseCallback<ArrayList<TimedToken>>() {
                @Override
                public void onSuccess(ArrayList<TimedToken> response) {
                    // Cached even if the fragment has been detached, so a later load can reuse it;
                    // the UI is only touched while attached.
                    rawContacts = response;
                    if(isAdded()){
                        activity.dismissProgressDialog();
                        showContacts();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    if(isAdded()){
                        activity.dismissProgressDialog();
                        activity.showToast(message);
                    }
                }
            });
        }
    }

    private void showContacts(){
        activity.showProcessing();
        // A load still in progress is cancelled so that only the most recent task delivers rows.
        if (contactLoadTask != null)
            contactLoadTask.cancel(true);
        contactLoadTask = new ContactsLoadTask(PhoneNumberUtil.getInstance(),
                activity.getContentResolver(), rawContacts, new ContactsLoadTask.ContactsCallback() {
            @Override
            public void onContactsLoaded(ArrayList<OptionGroup> contacts) {
                activity.dismissProgressDialog();
                if (contacts != null && !contacts.isEmpty()) {
                    allContacts = contacts;
                    updateSelectAllIcon();
                    for (OptionGroup optionGroup : allContacts) {
                        // Only required rows take the current select-all state; other rows keep
                        // whatever the load task gave them.
                        if (optionGroup.isRequired()) optionGroup.setChecked(selectAllChecked);
                    }
                    showList(allContacts);
                    // reset search
                    mAbSearch.setText("");
                } else {
                    // An empty or null result leaves the previous allContacts and displayed list
                    // unchanged and only shows a notice.
                    new MaterialDialog.Builder(activity)
                            .title(R.string.title_notify)
                            .content(R.string.msg_contact_empty)
                            .positiveText(R.string.close)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                }
                            })
                            .build()
                            .show();
                }
            }
        });
        contactLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateSelectAllIcon() {
        mAbCheckBox.setImageResource(selectAllChecked ? R.drawable.ic_checkbox_selected : R.drawable.ic_checkbox);
    }

    private void applySelectionToList() {
        // Nothing is shown yet before the first load, so there is nothing to update.
        if (displayedContacts == null)
            return;
        for (OptionGroup optionGroup : displayedContacts) {
            if (optionGroup.isRequired()) {
                optionGroup.setChecked(selectAllChecked);
            }
        }
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    private void syncSelectAllState() {
        if (displayedContacts == null)
            return;
        // Stops at the first unchecked required row, because the answer is already false. Example:
        // three required rows with the second unchecked give requiredCount 2 and selectedCount 1,
        // so false. A list without required rows gives 0 == 0, so true.
        int requiredCount = 0;
        int selectedCount = 0;
        for (OptionGroup optionGroup : displayedContacts) {
            if (optionGroup.isRequired()) {
                requiredCount++;
                if (optionGroup.isChecked()) {
                    selectedCount++;
                } else {
                    break;
                }
            }
        }
        selectAllChecked = selectedCount == requiredCount;
        updateSelectAllIcon();
    }

    private void showList(ArrayList<OptionGroup> contacts){
        displayedContacts = contacts;
        // The first call, or any call before the RecyclerView has an adapter, builds the adapter
        // and configures the RecyclerView. Later calls only swap the list, so the divider
        // decoration is not added again.
        if (contactAdapter != null && mRecyclerView.getAdapter() != null){
            contactAdapter.setContacts(contacts);
            contactAdapter.notifyDataSetChanged();
        } else {
            contactAdapter = new ConvertContactAdapter(getApp(), contacts,
                    new ItemClickListener() {
                        @Override
                        public void onItemClick(View view, int pos, Object data) {
                            onContactIgnored(view, pos, (OptionGroup) data);
                        }

                        @Override
                        public void onItemLongClick(View view, int pos, Object data) {
                            onContactSelected(view, pos, (OptionGroup) data);
                        }

                        // Reached through a long click; only required rows trigger a resync of the
                        // toolbar checkbox.
                        public void onContactSelected(View view, int pos, OptionGroup opt) {
                            if (opt.isRequired()) {
                                syncSelectAllState();
                            } else {
                                Log.d(TAG, "click item inVisible");
                            }
                        }

                        public void onContactIgnored(View view, int pos, OptionGroup opt) {

                        }
                    });
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getApp(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(activity, R.drawable.recycler_divider)));
            mRecyclerView.setAdapter(contactAdapter);
        }
    }

    /**
     * Collects all contacts where {@link OptionGroup#isChecked()} is {@code true}
     * from the currently displayed list and shows a conversion-mode dialog.
     */
    private void convertSelected() {
        // Only required and checked rows in the current, possibly filtered, list are converted, so
        // an active search narrows what gets converted.
        ArrayList<OptionGroup> selectedUsers = new ArrayList<>();
        if (displayedContacts != null) {
            for (OptionGroup optionGroup : displayedContacts) {
                if (optionGroup.isRequired() && optionGroup.isChecked()) {
                    selectedUsers.add(optionGroup);
                }
            }
        }
        // check
        if (selectedUsers.isEmpty()) {
            activity.showToastById(R.string.msg_contact_not_selected);
            return;
        }

        // build dialog
        ArrayList<OptionGroup> finalUsers = new ArrayList<>(selectedUsers);
        // The radio group in this layout chooses the conversion mode; the chosen mode is passed to
        // startConvert.
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_confirm_cv_contacts, null, false);
        RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.confirm_cv_contact_radio);

        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(v, true)
                .negativeText(R.string.cancel)
                .positiveText(R.string.convert_number)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The duplicate option passes true as isLastRow and any other choice
                        // passes false.
                        if (radioGroup != null
                                && radioGroup.getCheckedRadioButtonId() == R.id.confirm_cv_contact_duplicate)
                            startConvert(finalUsers, true);
                        else
                            startConvert(finalUsers, false);
                    }
                })
                .build();

        // dialog init
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);
        // The positive button stays disabled until the user picks an option in the radio group, so
        // a mode is always chosen before converting.
        dialog.show();
        // listener
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
            }
        });
    }

    private void startConvert(ArrayList<OptionGroup> selectedUsers, boolean isLastRow) {
        // A conversion already running is cancelled before the new one starts.
        if (convertTask != null)
            convertTask.cancel(true);

        // The count is taken before the task runs, so the success dialog reports how many contacts
        // were submitted.
        final int count = selectedUsers.size();
        final long t1 = System.currentTimeMillis();

        activity.showProcessing();
        convertTask = new ContactUpdateTask(activity.getContentResolver(), selectedUsers, isLastRow, new PositionCallback() {
            @Override
            public void onPosition(int pos) {
                Log.d(TAG, "[] convert contacts take: " + (System.currentTimeMillis() - t1));
                activity.dismissProgressDialog();
                // A position of 0 means success and shows the count; any other value shows the
                // generic error toast.
                if (pos == 0) showConvertSuccess(count); else activity.showToastById(R.string.msg_e_601_not_define);
            }
        });
        convertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showConvertSuccess(int num) {
        // Fills the format string with the number of converted contacts, for example 5 for five
        // submitted rows.
        String msg = String.format(getCachedResources().getString(R.string.convert_contact_success), num);
        // build dialog
        View v = activity.getLayoutInflater().inflate(R.layout.dialog_success_convert_contact, null, false);
        TextView messageText = (TextView) v.findViewById(R.id.dialog_content);
        RoundTextView shareBtn = (RoundTextView) v.findViewById(R.id.dialog_share);
        messageText.setText(msg);

        // dialog
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .customView(v, true)
                .build();

        // show
        dialog.show();

        // listener
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // After sharing, the contacts are reloaded from the cached rawContacts without
                // another network fetch.
                AppUtils.shareAutoConvertApp(activity);
                // reload contacts
                showContacts();
            }
        });
    }

    private ArrayList<OptionGroup> filterContacts(String key) {
        // An empty key, or no loaded contacts, returns allContacts itself, which can be null
        // before the first load.
        if (!TextUtils.isEmpty(key) && allContacts != null && !allContacts.isEmpty()) {
            // split key
            String[] keys = AppUtils.getInstance().removeDiacritics(key).split("\\s+");
            // get all contacts
            ArrayList<OptionGroup> results = new ArrayList<>(allContacts);

            // Each word narrows the previous result, so a row must contain every word in its hint.
            // Example: the key "an ng" keeps only rows whose hint contains both "an" and "ng".
            for (String k : keys) {
                if (k.trim().length() <= 0)
                    continue;
                ArrayList<OptionGroup> tmp = new ArrayList<>();
                for (OptionGroup optionGroup : results) {
                    // Uses String.contains, so each word must appear as an exact substring of the
                    // hint.
                    if (optionGroup.getHint().contains(k)) {
                        tmp.add(optionGroup);
                    }
                }
                // Filtering works on copies, so allContacts itself is never modified.
                results = tmp;
            }
            // filter
            return results;
        }
        return allContacts;
    }
}
