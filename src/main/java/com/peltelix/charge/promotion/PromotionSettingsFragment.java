/*
 * Builds one custom promotion for a SIM from up to seven criteria, edited one at a time, and saves
 * it into the app's promotion list. onCreateView binds five panels and a tag strip. Choosing a
 * criterion from the add dialog or from a tag calls selectCriteria, which shows one panel and
 * refills it from config through a bind or refresh method. While addingCriteria is true, the
 * floating button checks that panel through a save method, writes the working object into config
 * and rebuilds the tags. The save button needs a call or SMS criterion plus a period, then
 * persists the list and finishes the activity.
 */
package com.peltelix.charge.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.ns.developer.tagview.widget.TagCloudLinkView;
import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.NumberParser;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.database.model.KeyValue;
import com.peltelix.screen.contact.ConvertContactManager;
import com.peltelix.simconfig.SimChangeListener;

import java.util.ArrayList;

/**
 * Implements SimChangeListener so it can receive the hour and minute chosen in TimePickerFragment.
 * onChanged turns them into the period's start time.
 */
public class PromotionSettingsFragment extends BaseFragment implements SimChangeListener {

    /**
     * Used only by the log line in handleContactPicked.
     */
    private final static String TAG = "f";

    private BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so the permission dialogs and toasts can use BaseActivity. The cast throws
        // ClassCastException if the hosting activity is not a BaseActivity.
        baseActivity = (BaseActivity) activity;
    }

    /**
     * The promotion being assembled: Promotion.current in edit mode, otherwise a new instance.
     * Criteria reach it only through the floating button's save path or the main tags' delete
     * listener, and the save button reads it.
     */
    private Promotion config = null;

    /**
     * Tag strip for the criteria already set in config. It is filled once in onCreateView and
     * rebuilt by resolvePageName after each accepted criterion.
     */
    private TagCloudLinkView tagsView;

    //CALL
    private TextView callTypeLabel;
    /**
     * Offers four call promotion kinds. Its checked id decides which single input
     * saveCallPromotion reads and which type it stores.
     */
    private RadioGroup freeCallGroup;
    private EditText freeAmountInput;
    private TextInputLayout freeAmountLayout;
    private EditText startFreeInput;
    private EditText endFreeInput;
    private EditText discountPercentInput, discountPriceInput;
    private TextInputLayout startFreeLayout;
    private TextInputLayout endFreeLayout;
    private TextInputLayout discountPercentLayout, discountPriceLayout;

    private RadioButton freeRadio;
    /**
     * Billing block choice. block6 maps to 6 seconds, and any other checked state maps to 60, both
     * when saving and when refilling.
     */
    private RadioGroup blockGroup;
    private RadioButton block6Radio;

    private Button saveButton;


    //SMS
    private EditText smsAmountInput;
    private TextView intraLabel;
    /**
     * SMS kind selector. free, discount and discount_exact_price map to SmsCriteria types 0, 1 and
     * 2 in bindSmsPromotion and saveSmsPromotion.
     */
    private RadioGroup smsTypeGroup;
    private TextInputLayout smsAmountLayout;
    private TextInputLayout smsPercentLayout;
    private TextInputLayout smsPriceLayout;

    private EditText smsPercentInput;
    private EditText smsPriceInput;


    //SO DIEN THOAI
    private ImageButton addContactButton;

    //KHUNG GIO
    private EditText intervalStartInput, intervalEndInput;
    private TextInputLayout intervalStartLayout;
    private TextInputLayout intervalEndLayout;
    /**
     * Shows one tag per hour range in timeSlots. A deleted tag's position is used as the range
     * index, so tag order is expected to follow range order.
     */
    private TagCloudLinkView intervalTags;
    private ImageView addIntervalButton;

    private FloatingActionButton addCriteriaFab;
    private View callLayout;

    private TagCloudLinkView contactTags;
    private View contactLayout;
    private View smsLayout;
    private View timeLayout;
    private View periodLayout;
    private View guideView;
    private View clearView;
    private View addCriteriaView;

    //GIA + NGAY BAT DAU + N + TG
    private TextInputLayout dayCountLayout;
    /**
     * Period kind selector. day1, p24, day30 and month map to PeriodCriteria types 0, 1, 2 and 3
     * in savePeriod and refreshPeriod.
     */
    private RadioGroup periodTypeGroup;
    private EditText startDayInput;
    private TextInputLayout startDayLayout;
    private EditText dayCountInput;
    private EditText priceInput;
    private TextInputLayout priceLayout;
    /**
     * Shows the start time as hour:minute, written by onChanged after a pick or by refreshPeriod
     * for a stored type 1 period.
     */
    private TextView startHourView;
    private ImageButton pickTimeButton;

    /**
     * Labels for positions 0 to 6. The order must match criteriaViews, the index checks in
     * selectCriteria and the tag delete listener, and the exact strings compared against
     * selectedCriteria in the floating button handler.
     */
    private String[] criteriaNames;

    /**
     * Time picker dialog that reports the chosen time to a SimChangeListener. The host passes in
     * the context and listener before showing it.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        /**
         * Set by the caller before show. A fragment recreated by the system starts with this null,
         * so onCreateDialog falls back to getActivity.
         */
        private Context context;

        @Override
        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * Set through setListener. If it is null when the dialog is created, the target fragment
         * is used instead, and that fragment must implement SimChangeListener or the cast fails.
         */
        private SimChangeListener listener;

        public void setListener(SimChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // These fallbacks keep the dialog working when the fields set by setters are lost on
            // recreation; setTargetFragment is stored by the fragment manager.
            if (context == null) context = getActivity();
            if (listener == null) listener = (SimChangeListener) getTargetFragment();
            ApplicationController app = (ApplicationController) context.getApplicationContext();
            // The initial time comes from the app's balance check time, treated as a minute count.
            // For example, 450 gives hour 7 and minute 30.
            int hour = app.getAppState().getBalanceCheckTime() / 60;
            int minute = app.getAppState().getBalanceCheckTime() - (hour * 60);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getContext(), this, hour, minute,
                    true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            JLog.i("SSSS", "onTimeSet");
            // The dialog is opened in 24-hour mode, so hourOfDay runs 0 to 23 and reaches
            // onChanged unchanged.
            listener.onChanged(hourOfDay, minute);
        }
    }

    /**
     * Auto-extend flag copied into the period by savePeriod and restored by refreshPeriod.
     */
    private CheckBox autoExtendBox;

    /**
     * Mode of the floating button. When false it opens the criterion list; when true it shows the
     * save icon and validates and stores the open panel.
     */
    private boolean addingCriteria = false;
    /**
     * Shared by the call and SMS paths. selectCriteria sets it for positions 0 to 3, and
     * saveCallPromotion and saveSmsPromotion read it to choose the internal or external working
     * object.
     */
    private boolean isIntra = true;

    /**
     * Working objects for the open panel. bind or refresh methods fill them from config, the
     * panels edit them, and the floating button assigns them back to config only after validation.
     */
    private PromotionItem internalCallPromo = null;
    private PromotionItem externalCallPromo = null;
    private SmsCriteria internalSms = null;
    private SmsCriteria externalSms = null;
    private TimeCriteria timeSlots = null;
    private PeriodCriteria periodOffer = null;
    private TagCollection contacts = null;
    /**
     * Label of the open criterion. The floating button compares it by exact string to decide which
     * save method runs, and the delete listener compares it to know whether the deleted
     * criterion's panel is open.
     */
    private String selectedCriteria = "";
    protected String title = null;
    /**
     * Panels indexed by criterion position 0 to 6, parallel to criteriaNames. The call and SMS
     * panels each occupy two slots.
     */
    private ArrayList<View> criteriaViews = new ArrayList<>();
    /**
     * 1 means edit the existing Promotion.current; any other value builds a new promotion.
     */
    private int editMode = 0;

    /**
     * Expects arguments "name", "isEdit" and "periodChange". getArguments() must not be null here.
     * "sim" 2 keeps the promotion in SIM 2's list, any other value in SIM 1's.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.package_custom, container, false);
        // The "name" argument becomes the new promotion's name. In edit mode the existing
        // promotion keeps its own.
        String title = getArguments().getString("name");

        editMode = getArguments().getInt("isEdit", 0);
        // Edit mode works on Promotion.current directly, so accepted criteria change that object
        // in place.
        if (editMode == 1) {
            config = Promotion.current;
        } else {
            config = new Promotion();
            config.setName(title);
        }

        tagsView = (TagCloudLinkView) view.findViewById(R.id.tags);
        saveButton = (Button) view.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs at least one of the four call or SMS criteria. A contact list or
                // time range on its own is not enough.
                if (config.getIntraCallCriteria() == null
                        && config.getIntraSmsCriteria() == null
                        && config.getExtraCallCriteria() == null
                        && config.getExtraSmsCriteria() == null) {
                    showToast("Bạn chưa thêm đủ điều kiện khuyến mại");
                    return;
                }
                if (config.getPeriodCriteria() == null) {
                    showToast("Bạn chưa nhập Giá tiền & Thời hạn sử dụng");
                    return;
                }

                // Only a new promotion is appended. "sim" equal to 2 selects the second list, and
                // any other value, including a missing one read as 0, selects the first.
                if (editMode != 1) (getArguments().getInt("sim") == 2 ? getApp().getAppState().getPromotions2() : getApp().getAppState().getPromotions()).add(config);
                // Persists the same list that was chosen above, so an edited promotion is written
                // out even though it is not appended.
                if (getArguments().getInt("sim") == 2) AppPreferences.savePromotions2(getActivity()); else AppPreferences.savePromotions(getActivity());

                Intent data = new Intent();
                // When the activity is nested in a parent activity, the result goes to the parent
                // so the caller that started it receives RESULT_OK.
                if (getActivity().getParent() == null) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                } else {
                    getActivity().getParent().setResult(Activity.RESULT_OK, data);
                }

                getActivity().finish();
            }
        });

        addCriteriaFab = (FloatingActionButton) view.findViewById(R.id.add_criteria);
        smsLayout = view.findViewById(R.id.free_sms_layout);
        callLayout = view.findViewById(R.id.free_call_layout);

        contactLayout = view.findViewById(R.id.add_contact_layout);

        timeLayout = view.findViewById(R.id.time_layout);
        periodLayout = view.findViewById(R.id.period_layout);
        guideView = view.findViewById(R.id.guide);
        clearView = view.findViewById(R.id.clear);
        addCriteriaView = view.findViewById(R.id.addCriteriaView);

        // Cancels the open panel. All panels are hidden and the button returns to add mode, while
        // criteria already stored in config are left as they are.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < criteriaViews.size(); i++) {
                    criteriaViews.get(i).setVisibility(View.GONE);
                }
                addCriteriaFab.setImageResource(R.mipmap.ic_add_white);
                addingCriteria = false;
                addCriteriaView.setVisibility(View.GONE);
            }
        });

        // callLayout and smsLayout are added twice so each criterion position maps to its panel.
        // Positions 0 and 1 both use the call panel, and 2 and 3 both use the SMS panel.
        criteriaViews.add(callLayout);
        criteriaViews.add(callLayout);
        criteriaViews.add(smsLayout);
        criteriaViews.add(smsLayout);
        criteriaViews.add(contactLayout);
        criteriaViews.add(timeLayout);
        criteriaViews.add(periodLayout);

        // The bind methods look up widgets inside each panel and attach listeners. They must run
        // before any selectCriteria call, which relies on those fields.
        bindCallPanel(callLayout);
        bindSmsPanel(smsLayout);
        bindContactsPanel(contactLayout);
        bindIntervalPanel(timeLayout);
        bindPeriodPanel(periodLayout);

        criteriaNames = new String[]{
                "Khuyến mại gọi nội mạng",
                "Khuyến mại gọi ngoại mạng",
                "Khuyến mại tin nhắn nội mạng",
                "Khuyến mại tin nhắn ngoại mạng",
                "Danh sách Số điện thoại",
                "Khung giờ khuyến mại",
                "Giá tiền & Thời hạn sử dụng"
        };

        // All panels start hidden until a criterion is chosen.
        for (int i = 0; i < criteriaViews.size(); i++) {
            criteriaViews.get(i).setVisibility(View.GONE);
        }

        // Toggles between choosing a criterion and saving it. In save mode a failed check returns
        // early, so the panel stays open and addingCriteria stays true.
        addCriteriaFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //add criteria
                if (addingCriteria) {
                    // Contacts need no field check, only a non-null collection. It comes from
                    // refreshContacts or is created on the first picked contact.
                    if(selectedCriteria.equals("Danh sách Số điện thoại")) {
                        if (contacts == null) {
                            showToast("Bạn chưa thêm số điện thoại");
                            return;
                        }
                        config.setContactCriteria(contacts);
                    } else if(selectedCriteria.equals("Khuyến mại gọi nội mạng")) {
                        //save call promotion
                        if (!saveCallPromotion()) return;
                        config.setIntraCallCriteria(internalCallPromo);
                    } else if(selectedCriteria.equals("Khuyến mại gọi ngoại mạng")) {
                        // Both call branches share saveCallPromotion. It writes into
                        // internalCallPromo or externalCallPromo depending on isIntra, which
                        // selectCriteria set when the panel opened.
                        if (!saveCallPromotion()) return;
                        config.setExtraCallCriteria(externalCallPromo);
                    } else if(selectedCriteria.equals("Khuyến mại tin nhắn nội mạng")) {
                        //save sms promotion
                        if (!saveSmsPromotion()) return;
                        config.setIntraSmsCriteria(internalSms);
                    } else if(selectedCriteria.equals("Khuyến mại tin nhắn ngoại mạng")) {
                        // Both SMS branches share saveSmsPromotion, which likewise uses isIntra to
                        // pick internalSms or externalSms.
                        if (!saveSmsPromotion()) return;
                        config.setExtraSmsCriteria(externalSms);
                    } else if(selectedCriteria.equals("Khung giờ khuyến mại")) {
                        // Every added range is checked on its own when added, so here the only
                        // requirement is at least one range.
                        if (timeSlots == null || timeSlots.getRanges().size() == 0) {
                            showToast("Bạn chưa thêm khoảng thời gian");
                            return;
                        }
                        config.setTimeCriteria(timeSlots);
                    } else if(selectedCriteria.equals("Giá tiền & Thời hạn sử dụng")) {
                        //save period
                        if (!savePeriod()) return;
                        config.setPeriodCriteria(periodOffer);
                    }

                    // Reached only after a successful save. The panel stays visible, but the
                    // button goes back to add mode and the tag strip is rebuilt from config.
                    addCriteriaFab.setImageResource(R.mipmap.ic_add_white);
                    addingCriteria = false;
                    addCriteriaView.setVisibility(View.GONE);
                    resolvePageName();
                } else {
                    // The item position in this dialog is used directly as the criterion position,
                    // which is why criteriaNames order matters.
                    new MaterialDialog.Builder(getActivity())
                            .title("Thêm điều kiện")
                            .items(criteriaNames)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                    selectCriteria(position);
                                }
                            })
                            .show();
                }
            }
        });

        tagsView = (TagCloudLinkView) view.findViewById(R.id.tags);
        // Initial tags come from config, which is non-empty in edit mode. The same build is
        // repeated in resolvePageName.
        ArrayList<com.ns.developer.tagview.a.a_2> pageNames = config.toTagItems();
        final ArrayList<com.ns.developer.tagview.a.a_2> items = pageNames;
        for (com.ns.developer.tagview.a.a_2 tag : items) {
            tagsView.a(tag);
        }
        tagsView.b();

        // Tapping a tag reopens its criterion. The int from the tag's a() is used as the position
        // into criteriaNames.
        tagsView.setOnTagSelectListener(new TagCloudLinkView.b_2() {
            @Override
            public void a(com.ns.developer.tagview.a.a_2 tagView, int position) {
                selectCriteria(tagView.a());
            }
        });

        // With "periodChange" equal to 1, the last tag's criterion opens at once. If there are no
        // tags, only an error is logged.
        int changePeriod = getArguments().getInt("periodChange", 0);
        if (changePeriod == 1) {
            if(items.isEmpty()) {
                Log.e("CUSTOM", "Error");
            } else {
                selectCriteria(items.get(items.size() - 1).a());
            }
        }

        // Deleting a tag clears the matching criterion in config at once, with no confirmation.
        // Positions follow the same 0 to 6 order as criteriaNames.
        tagsView.setOnTagDeleteListener(new TagCloudLinkView.a_2() {

            @Override
            public void a(com.ns.developer.tagview.a.a_2 tagView, int position) {
                if(tagView.a() == 0) {
                    config.setIntraCallCriteria(null);
                } else if(tagView.a() == 1) {
                    config.setExtraCallCriteria(null);
                } else if(tagView.a() == 2) {
                    config.setIntraSmsCriteria(null);
                } else if(tagView.a() == 3) {
                    config.setExtraSmsCriteria(null);
                } else if(tagView.a() == 4) {
                    config.setContactCriteria(null);
                } else if(tagView.a() == 5) {
                    config.setTimeCriteria(null);
                } else if(tagView.a() == 6) {
                    config.setPeriodCriteria(null);
                }

                // The panel is closed only if it is open and showing the deleted criterion.
                // Because call and SMS panels are shared, the label check keeps, for example, an
                // open external-call panel open when the internal-call tag is deleted.
                View lView = criteriaViews.get(tagView.a());
                if(lView.getVisibility() == View.VISIBLE && selectedCriteria.equals(criteriaNames[tagView.a()])) {
                    lView.setVisibility(View.GONE);

                    if(addingCriteria) {
                        addingCriteria = false;
                        addCriteriaFab.setImageResource(R.mipmap.ic_add_white);
                        addCriteriaView.setVisibility(View.GONE);
                    }
                }
            }

        });

        return view;
    }

    /**
     * Opens the panel for position 0 to 6 and switches the button to save mode. A position outside
     * 0 to 6 throws on the criteriaNames lookup.
     */
    private void selectCriteria(int position) {
        selectedCriteria = criteriaNames[position];
        guideView.setVisibility(View.GONE);
        addCriteriaFab.setImageResource(R.mipmap.ic_save_white);
        addingCriteria = true;
        addCriteriaView.setVisibility(View.VISIBLE);

        View selectedView = null;
        // Hides every other slot. For position 0, slot 1 is the same callLayout and gets hidden in
        // this loop, so visibility has to be restored afterwards.
        for (int i = 0; i < criteriaViews.size(); i++) {
            if (i == position) {
                selectedView = criteriaViews.get(i);
            } else {
                criteriaViews.get(i).setVisibility(View.GONE);
            }
        }
        // Done after the loop, so a shared panel hidden through its twin slot is shown again.
        selectedView.setVisibility(View.VISIBLE);

        // Refills the panel from config. It also sets isIntra, which the later save call reads;
        // positions 4 to 6 leave isIntra unchanged.
        if (position == 0) {
            isIntra = true;
            bindCallPromotion(true);
        } else if (position == 1) {
            isIntra = false;
            bindCallPromotion(false);
        } else if (position == 2) {
            isIntra = true;
            bindSmsPromotion(true);
        } else if (position == 3) {
            isIntra = false;
            bindSmsPromotion(false);
        } else if (position == 4) {
            refreshContacts();
        } else if (position == 5) {
            refreshIntervals();
        } else if (position == 6) {
            refreshPeriod();
        }
    }

    /**
     * Rebuilds the main tag strip from config's current criteria, so it stays in step with config
     * after each save.
     */
    private void resolvePageName() {
        tagsView.a();
        ArrayList<com.ns.developer.tagview.a.a_2> pageNames = config.toTagItems();
        final ArrayList<com.ns.developer.tagview.a.a_2> items = pageNames;
        for (com.ns.developer.tagview.a.a_2 tag : items) {
            tagsView.a(tag);
        }
        tagsView.b();
    }

    /**
     * Binds the contact panel. Its tags mirror the working contacts collection, not config, until
     * the criterion is saved.
     */
    private void bindContactsPanel(View view) {
        contactTags = (TagCloudLinkView) view.findViewById(R.id.contacts);
        refreshContacts();

        addContactButton = (ImageButton) view.findViewById(R.id.add_contact);
        addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContactPermission();
            }
        });
        // Removes by tag position, which assumes tag order matches the order of entries in
        // contacts.
        contactTags.setOnTagDeleteListener(new TagCloudLinkView.a_2() {
            @Override
            public void a(com.ns.developer.tagview.a.a_2 tagView, int position) {
                contacts.removeTag(position);
            }
        });
    }

    /**
     * Reloads the working contacts from config each time the panel opens, so unsaved picks from an
     * earlier visit are dropped.
     */
    private void refreshContacts() {
        contactTags.a();
        // The result may be null when config has no contact criterion. The check below then leaves
        // the tag view without any added tags.
        contacts = TagCollection.copy(config.getContactCriteria());
        if(contacts != null) {
            final ArrayList<com.ns.developer.tagview.a.a_2> items = contacts.toTagViews();
            for (com.ns.developer.tagview.a.a_2 tag : items) {
                contactTags.a(tag);
            }
            contactTags.b();
        }
    }

    /**
     * Looks up the call panel's widgets inside the panel view and wires the kind selector.
     */
    private void bindCallPanel(View view) {
        callTypeLabel = (TextView) view.findViewById(R.id.isIntra);
        freeCallGroup = (RadioGroup) view.findViewById(R.id.free_call);
        freeAmountInput = (EditText) view.findViewById(R.id.free_amount);
        freeAmountLayout = (TextInputLayout) view.findViewById(R.id.free_title);
        startFreeInput = (EditText) view.findViewById(R.id.start_free);
        startFreeLayout = (TextInputLayout) view.findViewById(R.id.start_free_title);
        endFreeInput = (EditText) view.findViewById(R.id.end_free);
        endFreeLayout = (TextInputLayout) view.findViewById(R.id.end_free_title);
        discountPercentInput = (EditText) view.findViewById(R.id.discount_percent);
        discountPercentLayout = (TextInputLayout) view.findViewById(R.id.discount_layout);
        discountPriceInput = (EditText) view.findViewById(R.id.discount_price);
        discountPriceLayout = (TextInputLayout) view.findViewById(R.id.discount_price_layout);

        freeRadio = (RadioButton) view.findViewById(R.id.free);
        blockGroup = (RadioGroup) view.findViewById(R.id.block);
        block6Radio = (RadioButton) view.findViewById(R.id.block6);

        // Shows only the input matching the checked kind and focuses it. A hidden input keeps its
        // text but is not read by saveCallPromotion.
        freeCallGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.free) {
                    startFreeInput.setVisibility(View.GONE);
                    endFreeInput.setVisibility(View.GONE);
                    discountPercentInput.setVisibility(View.GONE);
                    freeAmountInput.setVisibility(View.VISIBLE);
                    freeAmountInput.requestFocus();
                    discountPriceInput.setVisibility(View.GONE);
                } else if (i == R.id.free_interval) {
                    startFreeInput.setVisibility(View.VISIBLE);
                    startFreeInput.requestFocus();
                    endFreeInput.setVisibility(View.VISIBLE);
                    discountPercentInput.setVisibility(View.GONE);
                    freeAmountInput.setVisibility(View.GONE);
                    discountPriceInput.setVisibility(View.GONE);
                } else if (i == R.id.discount) {
                    startFreeInput.setVisibility(View.GONE);
                    endFreeInput.setVisibility(View.GONE);
                    discountPercentInput.setVisibility(View.VISIBLE);
                    discountPercentInput.requestFocus();
                    freeAmountInput.setVisibility(View.GONE);
                    discountPriceInput.setVisibility(View.GONE);
                } else if (i == R.id.discount_exact_price) {
                    startFreeInput.setVisibility(View.GONE);
                    endFreeInput.setVisibility(View.GONE);
                    discountPercentInput.setVisibility(View.GONE);
                    freeAmountInput.setVisibility(View.GONE);
                    discountPriceInput.setVisibility(View.VISIBLE);
                    discountPriceInput.requestFocus();
                }
            }
        });
    }

    /**
     * Fills the call panel for internal (true) or external (false) calls. The working object is
     * replaced from config each time, which drops unsaved edits from a previous visit.
     */
    private void bindCallPromotion(boolean isIntra) {
        PromotionItem item;
        if (isIntra) {
            internalCallPromo = PromotionItem.copy(config.getIntraCallCriteria());
            item = internalCallPromo;
        } else {
            externalCallPromo = PromotionItem.copy(config.getExtraCallCriteria());
            item = externalCallPromo;
        }

        if (isIntra) {
            // The same panel serves both call kinds, so this label is the only on-screen
            // difference.
            callTypeLabel.setText("Gọi nội mạng");
        } else {
            callTypeLabel.setText("Gọi ngoại mạng");
        }

        // Each stored type checks its radio button and shows its one input with the stored value.
        // TYPE_FREE_CALL shows minutes, TYPE_FREE_TIME shows from and to minutes, and both
        // discount types show the discount value.
        if (item != null) {
            if (item.getType() == PromotionItem.TYPE_FREE_CALL) {
                freeCallGroup.check(R.id.free);
                startFreeInput.setVisibility(View.GONE);
                endFreeInput.setVisibility(View.GONE);
                discountPercentInput.setVisibility(View.GONE);
                freeAmountInput.setVisibility(View.VISIBLE);
                freeAmountInput.requestFocus();
                freeAmountInput.setText("" + item.getMinutes());
                discountPriceInput.setVisibility(View.GONE);
            } else if (item.getType() == PromotionItem.TYPE_FREE_TIME) {
                freeCallGroup.check(R.id.free_interval);
                startFreeInput.setVisibility(View.VISIBLE);
                startFreeInput.requestFocus();
                endFreeInput.setVisibility(View.VISIBLE);
                startFreeInput.setText("" + item.getFromMinute());
                endFreeInput.setText("" + item.getToMinute());
                discountPercentInput.setVisibility(View.GONE);
                freeAmountInput.setVisibility(View.GONE);
                discountPriceInput.setVisibility(View.GONE);
            } else if (item.getType() == PromotionItem.TYPE_DISCOUNT_PERCENT) {
                freeCallGroup.check(R.id.discount);
                startFreeInput.setVisibility(View.GONE);
                endFreeInput.setVisibility(View.GONE);
                discountPercentInput.setVisibility(View.VISIBLE);
                discountPercentInput.requestFocus();
                discountPercentInput.setText("" + item.getDiscount());
                freeAmountInput.setVisibility(View.GONE);
                discountPriceInput.setVisibility(View.GONE);
            } else if (item.getType() == PromotionItem.TYPE_DISCOUNT_AMOUNT) {
                freeCallGroup.check(R.id.discount_exact_price);
                startFreeInput.setVisibility(View.GONE);
                endFreeInput.setVisibility(View.GONE);
                discountPercentInput.setVisibility(View.GONE);
                discountPriceInput.requestFocus();
                discountPriceInput.setText("" + item.getDiscount());
                discountPriceInput.setVisibility(View.VISIBLE);
                freeAmountInput.setVisibility(View.GONE);
            }

            if (item.getBlockSeconds() == 6) {
                blockGroup.check(R.id.block6);
            } else {
                blockGroup.check(R.id.block60);
            }

        } else {
            // With no stored criterion the panel falls back to the free-minutes kind with a
            // 6-second block and cleared inputs.
            freeRadio.setChecked(true);
            freeAmountInput.setVisibility(View.VISIBLE);
            freeAmountInput.requestFocus();
            freeAmountInput.setText("");
            discountPercentInput.setText("");
            startFreeInput.setText("");
            endFreeInput.setText("");

            block6Radio.setChecked(true);
        }
    }

    /**
     * Validates the call panel into internalCallPromo or externalCallPromo and returns true on
     * success. On failure it sets an error on the relevant layout and returns false, which keeps
     * the floating button in save mode.
     */
    private boolean saveCallPromotion() {
        int type = freeCallGroup.getCheckedRadioButtonId();

        PromotionItem item;
        // A working object is created only when the panel had no stored criterion. The intra flag
        // is 1 for internal and 0 for external.
        if (isIntra) {
            if (internalCallPromo == null) {
                internalCallPromo = new PromotionItem();
                internalCallPromo.setIntra(1);
            }
            item = internalCallPromo;
        } else {
            if (externalCallPromo == null) {
                externalCallPromo = new PromotionItem();
                externalCallPromo.setIntra(0);
            }
            item = externalCallPromo;
        }

        // The block length is written before the kind is validated, so a failed check can still
        // leave a changed block on the working object. Config is unchanged until the caller
        // assigns it.
        if (blockGroup.getCheckedRadioButtonId() == R.id.block6) {
            item.setBlockSeconds(6);
        } else {
            item.setBlockSeconds(60);
        }

        // Free minutes: empty text and a parsed 0 are both rejected. 0 is the fallback passed to
        // parseIntOrDefault, so text that parses to that fallback also fails.
        if (type == R.id.free) {
            item.setType(PromotionItem.TYPE_FREE_CALL);
            if (freeAmountInput.getText().toString().trim().equals("")) {
                freeAmountLayout.setError("Bạn chưa nhập N");
                freeAmountLayout.setErrorEnabled(true);
                return false;
            }
            int value = NumberParser.parseIntOrDefault(freeAmountInput.getText().toString(), 0);
            if (value == 0) {
                freeAmountLayout.setError("N phải > 0");
                freeAmountLayout.setErrorEnabled(true);
                return false;
            } else {
                freeAmountLayout.setErrorEnabled(false);
            }
            // The input is cleared after storing. Reopening the panel refills it from config
            // through bindCallPromotion.
            item.setMinutes(value);

            freeAmountInput.setText("");
            return true;
        } else if (type == R.id.free_interval) {
            // Free time window X to Y, where X must parse to a non-zero value and Y must be
            // greater. For example, 5 and 3 fails with the Y error, while 5 and 10 stores from 5
            // to 10.
            item.setType(PromotionItem.TYPE_FREE_TIME);
            if (startFreeInput.getText().toString().trim().equals("")) {
                startFreeLayout.setError("Bạn chưa nhập ");
                startFreeLayout.setErrorEnabled(true);
                return false;
            }
            int start = NumberParser.parseIntOrDefault(startFreeInput.getText().toString(), 0);
            if (start == 0) {
                startFreeLayout.setError("X phải > 0 ");
                startFreeLayout.setErrorEnabled(true);
                return false;
            } else {
                startFreeLayout.setErrorEnabled(false);
            }

            if (endFreeInput.getText().toString().trim().equals("")) {
                endFreeLayout.setError("Bạn chưa nhập ");
                endFreeLayout.setErrorEnabled(true);
                return false;
            }
            int end = NumberParser.parseIntOrDefault(endFreeInput.getText().toString(), 0);
            if (end <= start) {
                endFreeLayout.setError("Y phải > X");
                endFreeLayout.setErrorEnabled(true);
                return false;
            } else {
                endFreeLayout.setErrorEnabled(false);
            }
            item.setFromMinute(start);
            item.setToMinute(end);

            startFreeInput.setText("");
            endFreeInput.setText("");
            return true;
        } else if (type == R.id.discount) {
            // Percent discount. Only an empty field or 0 is rejected here, with no upper limit,
            // unlike the SMS percent check.
            item.setType(PromotionItem.TYPE_DISCOUNT_PERCENT);
            if (discountPercentInput.getText().toString().trim().equals("")) {
                discountPercentLayout.setError("Bạn chưa nhập X ");
                discountPercentLayout.setErrorEnabled(true);
                return false;
            }
            int value = NumberParser.parseIntOrDefault(discountPercentInput.getText().toString(), 0);
            if (value == 0) {
                discountPercentLayout.setError("X phải > 0 ");
                discountPercentLayout.setErrorEnabled(true);
                return false;
            } else {
                discountPercentLayout.setErrorEnabled(false);
            }
            item.setDiscount(value);

            discountPercentInput.setText("");
            return true;
        } else if (type == R.id.discount_exact_price) {
            // Fixed-price discount, stored in the same discount field as the percent kind, with
            // the type telling them apart.
            item.setType(PromotionItem.TYPE_DISCOUNT_AMOUNT);
            if (discountPriceInput.getText().toString().trim().equals("")) {
                discountPriceLayout.setError("Bạn chưa nhập X ");
                discountPriceLayout.setErrorEnabled(true);
                return false;
            }
            int value = NumberParser.parseIntOrDefault(discountPriceInput.getText().toString(), 0);
            if (value == 0) {
                discountPriceLayout.setError("X phải > 0 ");
                discountPriceLayout.setErrorEnabled(true);
                return false;
            } else {
                discountPriceLayout.setErrorEnabled(false);
            }
            item.setDiscount(value);

            discountPriceInput.setText("");
            return true;
        }

        // Reached when no kind radio is checked. The save is refused without showing any field
        // error.
        return false;
    }

    @Override
    public String getPageName() {
        // Fixed screen title returned to BaseFragment.
        return "Cài đặt chương trình khuyến mại";
    }

    private void showToast(String msg) {
        // Short toast on the hosting activity, used for the save button's checks and the floating
        // button's checks.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the time-range panel. Because lookups run inside this panel's view, the shared ids
     * tags, start_free and end_free resolve to this panel's widgets, not the call panel's.
     */
    private void bindIntervalPanel(View view) {
        intervalTags = (TagCloudLinkView) view.findViewById(R.id.tags);
        intervalStartInput = (EditText) view.findViewById(R.id.start_free);
        intervalStartInput.requestFocus();
        intervalEndInput = (EditText) view.findViewById(R.id.end_free);
        intervalStartLayout = (TextInputLayout) view.findViewById(R.id.start_free_title);
        intervalEndLayout = (TextInputLayout) view.findViewById(R.id.end_free_title);
        refreshIntervals();

        addIntervalButton = (ImageView) view.findViewById(R.id.add_interval);
        addIntervalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Created lazily so a range can be added even when config had no time criterion.
                if (timeSlots == null) {
                    timeSlots = new TimeCriteria();
                }
                String strStart = intervalStartInput.getText().toString().trim();
                if (TextUtils.isEmpty(strStart)) {
                    intervalStartLayout.setError("Bạn chưa nhập giá trị");
                    intervalStartLayout.setErrorEnabled(true);
                    return;
                }
                int start = NumberParser.parseIntOrDefault(intervalStartInput.getText().toString(), 0);
                // Hours run 0 to 24 inclusive, so 24 is accepted and 25 is rejected.
                if(start > 24) {
                    intervalStartLayout.setError("Thời gian phải trong khoảng 0-24h");
                    intervalStartLayout.setErrorEnabled(true);
                    return;
                } else {
                    intervalStartLayout.setErrorEnabled(false);
                }

                String strEnd = intervalEndInput.getText().toString().trim();
                if (TextUtils.isEmpty(strEnd)) {
                    intervalEndLayout.setError("Bạn chưa nhập giá trị");
                    intervalEndLayout.setErrorEnabled(true);
                    return;
                }
                int end = NumberParser.parseIntOrDefault(intervalEndInput.getText().toString(), 0);
                if(end > 24) {
                    intervalEndLayout.setError("Thời gian phải trong khoảng 0-24h");
                    intervalEndLayout.setErrorEnabled(true);
                    return;
                }

                // Equal or reversed hours are rejected. For example, 8 to 8 and 22 to 2 both fail,
                // so a range cannot wrap past midnight.
                if(start >= end) {
                    intervalEndLayout.setError("Y phải lớn hơn X");
                    intervalEndLayout.setErrorEnabled(true);
                    return;
                } else {
                    intervalEndLayout.setErrorEnabled(false);
                }
                // The range goes into the working timeSlots and a tag is appended. Config gets it
                // only when the floating button saves this criterion.
                timeSlots.addRange(start, end);
                intervalTags.a(new com.ns.developer.tagview.a.a_2(1, start + "h - " + end + "h"));
                intervalTags.b();

                // Clears both inputs and refocuses the start field so the next range can be typed
                // right away.
                intervalStartInput.setText("");
                intervalEndInput.setText("");
                intervalStartInput.requestFocus();
            }
        });
        intervalTags.setOnTagDeleteListener(new TagCloudLinkView.a_2() {
            @Override
            public void a(com.ns.developer.tagview.a.a_2 tagView, int position) {
                // Guarded because the delete can fire before any timeSlots exists.
                if (timeSlots != null) {
                    timeSlots.removeRange(position);
                }
            }
        });
    }

    /**
     * Reloads working ranges from config when the panel opens. Unsaved additions from an earlier
     * visit are dropped.
     */
    private void refreshIntervals() {
        intervalTags.a();
        timeSlots = TimeCriteria.copyOf(config.getTimeCriteria());
        if(timeSlots != null) {
            final ArrayList<com.ns.developer.tagview.a.a_2> items = timeSlots.toTagItems();
            for (com.ns.developer.tagview.a.a_2 tag : items) {
                intervalTags.a(tag);
            }
            intervalTags.b();
        }
    }

    /**
     * Binds the SMS panel. The shared ids free_amount, discount_percent and discount_price resolve
     * inside this panel, separate from the call panel's fields.
     */
    private void bindSmsPanel(View view) {
        smsAmountInput = (EditText) view.findViewById(R.id.free_amount);
        intraLabel = (TextView) view.findViewById(R.id.intra);
        smsAmountLayout = (TextInputLayout) view.findViewById(R.id.free_title);
        smsTypeGroup = (RadioGroup) view.findViewById(R.id.type);
        smsPercentInput = (EditText) view.findViewById(R.id.discount_percent);
        smsPercentLayout = (TextInputLayout) view.findViewById(R.id.discount_layout);
        smsPriceInput = (EditText) view.findViewById(R.id.discount_price);
        smsPriceLayout = (TextInputLayout) view.findViewById(R.id.discount_price_layout);

        // Shows only the input for the checked SMS kind and focuses it.
        smsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.free) {
                    smsAmountInput.setVisibility(View.VISIBLE);
                    smsAmountInput.requestFocus();
                    smsPercentInput.setVisibility(View.GONE);
                    smsPriceInput.setVisibility(View.GONE);
                } else if (i == R.id.discount) {
                    smsPercentInput.setVisibility(View.VISIBLE);
                    smsPercentInput.requestFocus();
                    smsAmountInput.setVisibility(View.GONE);
                    smsPriceInput.setVisibility(View.GONE);
                } else if (i == R.id.discount_exact_price) {
                    smsPriceInput.setVisibility(View.VISIBLE);
                    smsPriceInput.requestFocus();
                    smsPercentInput.setVisibility(View.GONE);
                    smsAmountInput.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fills the SMS panel for internal (true) or external (false) messages, replacing the working
     * object from config.
     */
    private void bindSmsPromotion(boolean isIntra) {
        // All three inputs are cleared first, so values from the other SMS kind do not remain in
        // hidden fields.
        smsAmountInput.setText("");
        smsPercentInput.setText("");
        smsPriceInput.setText("");

        SmsCriteria item;
        if (isIntra) {
            internalSms = SmsCriteria.copyOf(config.getIntraSmsCriteria());
            item = internalSms;
        } else {
            externalSms = SmsCriteria.copyOf(config.getExtraSmsCriteria());
            item = externalSms;
        }

        if (isIntra) {
            intraLabel.setText("Tin nhắn nội mạng");
        } else {
            intraLabel.setText("Tin nhắn ngoại mạng");
        }

        // All three types share the amount field. Type 0 shows it as a count, type 1 as a percent
        // and type 2 as a price.
        if (item != null) {
            if (item.getType() == 0) {
                smsAmountInput.setText("" + item.getAmount());
                smsAmountInput.setVisibility(View.VISIBLE);
                smsAmountInput.requestFocus();
                smsTypeGroup.check(R.id.free);
                smsPercentInput.setVisibility(View.GONE);
                smsPriceInput.setVisibility(View.GONE);
            } else if (item.getType() == 1) {
                smsTypeGroup.check(R.id.discount);
                smsPercentInput.setText("" + item.getAmount());
                smsPercentInput.setVisibility(View.VISIBLE);
                smsPercentInput.requestFocus();
                smsAmountInput.setVisibility(View.GONE);
                smsPriceInput.setVisibility(View.GONE);
            } else if (item.getType() == 2) {
                smsTypeGroup.check(R.id.discount_exact_price);
                smsPriceInput.setText("" + item.getAmount());
                smsPriceInput.setVisibility(View.VISIBLE);
                smsPriceInput.requestFocus();
                smsPercentInput.setVisibility(View.GONE);
                smsAmountInput.setVisibility(View.GONE);
            }
        } else {
            // With no stored criterion the panel defaults to the free-count kind.
            smsAmountInput.setText("");
            smsAmountInput.setVisibility(View.VISIBLE);
            smsPercentInput.setVisibility(View.GONE);
            smsPriceInput.setVisibility(View.GONE);
            smsTypeGroup.check(R.id.free);
            smsAmountInput.requestFocus();
        }
    }

    /**
     * Validates the SMS panel into internalSms or externalSms by isIntra and returns true on
     * success. A false return keeps the panel open with a field error.
     */
    private boolean saveSmsPromotion() {
        int type = smsTypeGroup.getCheckedRadioButtonId();

        SmsCriteria item;
        // Created lazily with the internal flag set to 1 for internal and 0 for external.
        if (isIntra) {
            if (internalSms == null) {
                internalSms = new SmsCriteria();
                internalSms.setInternal(1);
            }
            item = internalSms;
        } else {
            if (externalSms == null) {
                externalSms = new SmsCriteria();
                externalSms.setInternal(0);
            }
            item = externalSms;
        }

        if (type == R.id.free) {
            item.setType(0);
            if (smsAmountInput.getText().toString().trim().equals("")) {
                smsAmountLayout.setError("Bạn chưa nhập N ");
                smsAmountLayout.setErrorEnabled(true);
                return false;
            }
            int value = NumberParser.parseIntOrDefault(smsAmountInput.getText().toString(), 0);
            if (value == 0) {
                smsAmountLayout.setError("N phải > 0 ");
                smsAmountLayout.setErrorEnabled(true);
                return false;
            } else {
                smsAmountLayout.setErrorEnabled(false);
            }
            item.setAmount(value);
        } else if (type == R.id.discount) {
            item.setType(1);
            if (smsPercentInput.getText().toString().trim().equals("")) {
                smsPercentLayout.setError("Bạn chưa nhập X ");
                smsPercentLayout.setErrorEnabled(true);
                return false;
            }
            int value = NumberParser.parseIntOrDefault(smsPercentInput.getText().toString(), 0);
            // Percent must be strictly between 0 and 100. For example, 100 and 0 fail, while 99 is
            // stored.
            if (value <= 0 || value >= 100) {
                smsPercentLayout.setError("X phải > 0 và <100 ");
                smsPercentLayout.setErrorEnabled(true);
                return false;
            } else {
                smsPercentLayout.setErrorEnabled(false);
            }
            item.setAmount(value);
        } else if (type == R.id.discount_exact_price) {
            item.setType(2);
            if (smsPriceInput.getText().toString().trim().equals("")) {
                smsPriceLayout.setError("Bạn chưa nhập X ");
                smsPriceLayout.setErrorEnabled(true);
                return false;
            }
            int value = NumberParser.parseIntOrDefault(smsPriceInput.getText().toString(), 0);
            if (value == 0) {
                smsPriceLayout.setError("X phải > 0");
                smsPriceLayout.setErrorEnabled(true);
                return false;
            } else {
                smsPriceLayout.setErrorEnabled(false);
            }
            item.setAmount(value);
        }

        // Inputs are cleared only after a valid save. bindSmsPromotion refills them from config
        // when the panel reopens.
        smsAmountInput.setText("");
        smsPercentInput.setText("");
        smsPriceInput.setText("");

        return true;
    }

    /**
     * Binds the price and period panel and the button that opens the time picker.
     */
    private void bindPeriodPanel(View view) {
        periodTypeGroup = (RadioGroup) view.findViewById(R.id.period_type);
        startDayInput = (EditText) view.findViewById(R.id.start_time);
        startDayLayout = (TextInputLayout) view.findViewById(R.id.start_time_title);
        dayCountInput = (EditText) view.findViewById(R.id.n);
        dayCountLayout = (TextInputLayout) view.findViewById(R.id.n_title);
        priceInput = (EditText) view.findViewById(R.id.price);
        priceLayout = (TextInputLayout) view.findViewById(R.id.price_title);
        startHourView = (TextView) view.findViewById(R.id.start_hour);
        pickTimeButton = (ImageButton) view.findViewById(R.id.pick_time);
        autoExtendBox = (CheckBox) view.findViewById(R.id.auto_extend);

        // Only the day30 choice acts here. It reveals and focuses the start-day field, and other
        // choices leave its visibility unchanged.
        periodTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.day30) {
                    startDayInput.setVisibility(View.VISIBLE);
                    startDayInput.requestFocus();
                }
            }
        });

        pickTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment();
                TimePickerFragment f = (TimePickerFragment) newFragment;
                f.setContext(getActivity());
                // Both the direct listener and the target fragment are set. The target is what
                // TimePickerFragment falls back to if it is recreated without the direct fields.
                f.setListener(PromotionSettingsFragment.this);
                f.setTargetFragment(PromotionSettingsFragment.this, 0);

                // Show the time picker dialog fragment
                newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        });
    }

    /**
     * Reloads the working period from config. When config has none, the fields keep whatever they
     * showed before.
     */
    private void refreshPeriod() {
        periodOffer = PeriodCriteria.copyOf(config.getPeriodCriteria());

        if(periodOffer != null) {
            priceInput.setText(String.valueOf(periodOffer.getPrice()));
            autoExtendBox.setChecked(periodOffer.isAutoExtend());

            if (periodOffer.getType() == 0) {
                periodTypeGroup.check(R.id.day1);
            } else if (periodOffer.getType() == 3) {
                periodTypeGroup.check(R.id.month);
            } else if (periodOffer.getType() == 1) {
                // Type 1 stores a start time in minutes. For example, 485 splits into hour 8 and
                // minute 5 and shows "8:5", since there is no zero padding.
                periodTypeGroup.check(R.id.p24);
                int start = periodOffer.getStartTime();
                int sH = start / 60;
                int sM = start - (sH * 60);
                startHourView.setText(sH + ":" + sM);
            } else if (periodOffer.getType() == 2) {
                // Type 2 reuses startTime as a day of the month, together with the day count N.
                periodTypeGroup.check(R.id.day30);

                dayCountInput.setText(String.valueOf(periodOffer.getDayCount()));
                startDayInput.setText(String.valueOf(periodOffer.getStartTime()));
                dayCountInput.requestFocus();
            } else {
                autoExtendBox.setChecked(periodOffer.isAutoExtend());
            }
        }
    }

    /**
     * Validates the period panel into periodOffer and returns true on success. Price is required
     * for every kind, and the day30 kind also needs N and a start day.
     */
    private boolean savePeriod() {
        int type = periodTypeGroup.getCheckedRadioButtonId();

        PeriodCriteria item;
        // Kept when it already exists so a start time set by onChanged survives. Only the fields
        // written below change.
        if (periodOffer == null) {
            periodOffer = new PeriodCriteria();
        }
        item = periodOffer;

        if (priceInput.getText().toString().trim().equals("")) {
            priceLayout.setError("Bạn chưa nhập Giá ");
            priceLayout.setErrorEnabled(true);
            return false;
        }
        priceLayout.setErrorEnabled(false);

        // Only emptiness is checked for the price. The parsed value, with 0 as the fallback, is
        // stored as is.
        item.setPrice(NumberParser.parseIntOrDefault(priceInput.getText().toString(), 0));
        item.setAutoExtend(autoExtendBox.isChecked());

        // The p24 kind sets no start time here. It comes only from onChanged after a time is
        // picked in the dialog.
        if (type == R.id.day1) {
            item.setType(0);
        } else if (type == R.id.p24) {
            item.setType(1);
        } else if (type == R.id.month) {
            item.setType(3);
        } else if (type == R.id.day30) {
            item.setType(2);

            if (dayCountInput.getText().toString().trim().equals("")) {
                dayCountLayout.setError("Bạn chưa nhập N ");
                dayCountLayout.setErrorEnabled(true);
                return false;
            }
            int value = NumberParser.parseIntOrDefault(dayCountInput.getText().toString(), 0);
            if (value == 0) {
                dayCountInput.setError("N phải > 0");
                dayCountLayout.setErrorEnabled(true);
                dayCountLayout.setErrorEnabled(true);
                return false;
            } else {
                dayCountLayout.setErrorEnabled(false);
            }
            item.setDayCount(value);

            if (startDayInput.getText().toString().trim().equals("")) {
                startDayLayout.setError("Bạn chưa nhập ngày bắt đầu ");
                startDayLayout.setErrorEnabled(true);
                return false;
            }
            int startDay = NumberParser.parseIntOrDefault(startDayInput.getText().toString(), 0);
            // The start day must be 1 to 31. For example, 31 is accepted and 32 or 0 is rejected.
            if (startDay == 0 || startDay > 31) {
                startDayLayout.setError("X phải > 0 và <31 ");
                startDayLayout.setErrorEnabled(true);
                return false;
            } else {
                startDayLayout.setErrorEnabled(false);
            }
            item.setStartTime(startDay);
        }

        return true;
    }

    /**
     * Called by TimePickerFragment. It writes the start time straight into the working
     * periodOffer, creating one if needed, so the time is kept when savePeriod later runs.
     */
    @Override
    public void onChanged(int hour, int minute) {
        if (periodOffer == null) {
            periodOffer = new PeriodCriteria();
        }
        // Stored as minutes since midnight. For example, 8:05 gives 485, which refreshPeriod
        // splits back the same way.
        periodOffer.setStartTime(hour * 60 + minute);
        startHourView.setText(hour + ":" + minute);
    }

    /**
     * Opens the contact picker when both contact permissions are granted. Otherwise an explanation
     * dialog leads to a runtime request or the app settings screen.
     */
    private void requestContactPermission() {
        // Both WRITE_CONTACTS and READ_CONTACTS must be granted. One alone is treated as not
        // granted.
        if (ActivityCompat.checkSelfPermission(this.getApp(), android.Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this.getApp(), android.Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            openContactPicker();
        } else {
            new MaterialDialog.Builder(baseActivity)
                    .content(R.string.msg_permission_contact)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (DeviceHelper.isMarshmallowOrAbove()) {
                                // The preference starts true and is set to false at the first
                                // request. This tells a first request apart from a permission that
                                // was refused before.
                                boolean firstRequest = AppPreferences.getInstance(PromotionSettingsFragment.this.getApp()).getBoolean("permission_contact_1", true);
                                // permanently denied: only the app settings screen can grant it
                                if (!firstRequest && !PromotionSettingsFragment.this.shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CONTACTS)
                                        && !PromotionSettingsFragment.this.shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                                    // Opens this app's system settings with request code 103.
                                    // onActivityResult rechecks both permissions on return and
                                    // opens the picker if they are now granted.
                                    try {
                                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts("package", "com.peltelix", null));
                                        PromotionSettingsFragment.this.startActivityForResult(i, 103);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        baseActivity.showToastById(R.string.msg_e_601_not_define);
                                    }
                                } else {
                                    // Marked before requesting, so the next denial without a
                                    // rationale is treated as permanent and leads to the settings
                                    // screen.
                                    if (firstRequest) {
                                        AppPreferences.getInstance(PromotionSettingsFragment.this.getApp()).putBoolean("permission_contact_1", false);
                                    }
                                    PromotionSettingsFragment.this.requestPermissions(PermissionHelper.contactsPermissions(), 103);
                                }
                            } else {
                                // Runtime permission requests need Marshmallow or later, so older
                                // versions only get the toast.
                                baseActivity.showToastById(R.string.msg_e_601_not_define);
                            }
                        }
                    }).build().show();
        }
    }

    /**
     * Request code 103 is the contact permission request from requestContactPermission. The picker
     * opens only when every result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103 && PermissionHelper.isAllGranted(grantResults)) {
            openContactPicker();
        }
    }

    /**
     * Handles two request codes: 1002 is the contact picker result, and 103 is the return from the
     * app settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            // A cancelled pick or a result without a URI adds nothing.
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                handleContactPicked(data.getData());
            }
        } else if (requestCode == 103) {
            // The settings screen sends back no permission result, so the permissions are read
            // again here.
            if (ActivityCompat.checkSelfPermission(getApp(),
                    android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                openContactPicker();
            }
        }
    }

    /**
     * Starts the system contact picker with request code 1002. If no activity can handle it, a
     * toast is shown instead.
     */
    private void openContactPicker() {
        try {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1002);
        } catch (Exception e) {
            e.printStackTrace();
            baseActivity.showToastById(R.string.msg_e_600_not_support);
        }
    }

    /**
     * Adds numbers from the picked contact to the working contacts and their tag view. They reach
     * config only when the contact criterion is saved with the floating button.
     */
    private void handleContactPicked(Uri uri) {
        // Created here when the panel had no stored contacts, so the first pick works without a
        // prior refresh.
        if(contacts == null) contacts = new TagCollection();
        ArrayList<KeyValue> values = ConvertContactManager.readPhoneContacts(getApp(), uri);
        if (values != null && !values.isEmpty()) {
            // A contact with one entry is added directly. With several, the user chooses one from
            // a dialog titled with the first entry's key.
            if (values.size() == 1) {
                KeyValue entity = values.get(0);
                contacts.addTag(entity.getValue());
                contactTags.a(new com.ns.developer.tagview.a.a_2(0, entity.getValue()));
                contactTags.b();
            } else {
                String title = values.get(0).getKey();
                final ArrayList<String> names = new ArrayList<>();
                for (KeyValue name : values) {
                    names.add(name.getValue());
                }
                new MaterialDialog.Builder(baseActivity)
                        .title(title)
                        .items(names)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                // Only the chosen value is added. The dialog runs after this
                                // method returns, so contacts is the field's value at selection
                                // time.
                                contacts.addTag(names.get(position));
                                contactTags.a(new com.ns.developer.tagview.a.a_2(0, names.get(position)));
                                contactTags.b();
                            }
                        })
                        .show();
            }
        } else {
            // An empty or null result adds nothing and is only logged.
            Log.d(TAG, "error getContacts from intent data");
        }
    }
}
