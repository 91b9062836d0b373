/*
 * Drives a phone top-up order form: the user enters or picks a number, chooses an amount and a
 * top-up type, and sees a price before moving on to a confirmation screen. A single TopupOrder
 * held in request is the shared state. The number watcher, the price and type grids and the config
 * loader all write to it, and each of those paths ends in updatePrice. updatePrice reads request
 * against priceMap and telcoRegexes to pick a telco and show either a price or a message. No price
 * can appear until loadTopupConfig has filled both lookups. Recent numbers are kept in the app
 * state and persisted through AppPreferences when an order is started or a contact is deleted.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.AppPreferences;
import com.peltelix.AppState;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.User;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.CallRecord;
import com.peltelix.database.model.KeyValue;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.screen.contact.ContactInfo;
import com.peltelix.screen.contact.ConvertContactManager;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupRequestFragment extends BaseFragment {
    private static final String logTag = "t";
    private BaseActivity activity;
    /**
     * The order being built. It is created in the constructor, so it exists before onCreateView
     * sets its default value and copies the fragment arguments into it.
     */
    private TopupOrder request;
    private View messagePanel;
    private View rootView;
    private RecyclerView priceList;
    private PriceAdapter priceAdapter;
    private RecyclerView topupTypeList;
    private TextView typeDescText;
    private TopupTypeAdapter topupTypeAdapter;
    private RecyclerView recentList;
    private ContactAdapter contactAdapter;
    private EditText numberInput;
    /**
     * Set when the number comes from a picked contact, a call log entry or a recent contact. The
     * number watcher resets it to null on any text change, so code that fills the field must
     * assign it after setting the text. When non-null, its name and number are what the action
     * button saves as a recent contact.
     */
    ContactInfo selectedContact = null;
    private List<ContactInfo> recentContacts;
    private RadioGroup subsTypeGroup;
    private RoundRelativeLayout actionButton;
    private TextView subsTypeAlert;
    private TextView telcoText;
    private TextView priceText;
    private TextView discountText;
    private TextView messageText;
    /**
     * The config type flagged default, used as the fallback when the user taps the already
     * selected type. It stays null if no type carries the flag.
     */
    private TopupType selectedType;

    /**
     * One row of the config's prices array. Its type string is the priceMap key at three levels:
     * the bare top-up type, type-telco, and type-value or type-value-telco. Status 0 makes the
     * entry block the purchase and show its message; updatePrice treats status 1 as a valid price.
     */
    public class PriceInfo {
        int price;
        int status;
        String type;
        String discount;
        String message;

        /**
         * optString and optInt do not throw on a missing field, so an absent key yields an empty
         * string or zero instead of aborting the config parse.
         */
        PriceInfo(JSONObject jsonObject) {
            type = jsonObject.optString("type");
            price = jsonObject.optInt("price");
            status = jsonObject.optInt("status");
            discount = jsonObject.optString("discount");
            message = jsonObject.optString("message");
        }
    }

    /**
     * Cleared and refilled on each config load, so an entry missing from a newer response stops
     * applying.
     */
    private HashMap<String, PriceInfo> priceMap = new HashMap<>();

    /**
     * A selectable top-up type from the config. key is compared with request.type to mark the
     * selected cell, and description fills typeDescText when the type is chosen.
     */
    private class TopupType {
        String key;
        String name;
        boolean isDefault = false;
        String description;

        public TopupType(String key, String name, boolean isDefault, String description) {
            this.key = key;
            this.name = name;
            this.isDefault = isDefault;
            this.description = description;
        }
    }

    /**
     * Maps a phone-number pattern to a telco code, which is stored in request.provider, and to a
     * name shown in telcoText. The pattern is compiled in the constructor, so a malformed pattern
     * from the config throws while the config is being parsed.
     */
    private class TelcoRegex {
        Pattern pattern;
        String telco;
        String displayName;

        public TelcoRegex(String regex, String telcoName, String displayName) {
            this.pattern = Pattern.compile(regex);
            this.telco = telcoName;
            this.displayName = displayName;
        }
    }

    /**
     * Null until the first config load. Until then findTelcoByNumber returns null, so a typed
     * number shows no telco yet.
     */
    List<TelcoRegex> telcoRegexes;

    public TopupRequestFragment() {
        this.request = new TopupOrder();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast fails. The stored reference is used for
        // dialogs, toasts and deep links.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onCreateOptionsMenu adds the help menu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 103 is the runtime contact permission request issued from requestContactPermission.
        // The picker opens only when every permission was granted; otherwise nothing happens.
        if (requestCode == 103) {
            if (PermissionHelper.isAllGranted(grantResults)) {
                pickContact();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1002 is the contact picker started by pickContact. A cancelled pick, or one with no data
        // URI, is ignored.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    handlePickedContact(data.getData());
                }
            }

        } else if (requestCode == 103) {
            // Here 103 is the return from the app settings screen that is opened once runtime
            // requests are no longer shown. That screen returns no grant result, so both contact
            // permissions are checked again.
            if (ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            }
        } else if (requestCode == 1003) {
            // 1003 is the code loadTopupConfig passes to checkLogin, and an OK result for it loads
            // the config again.
            if (resultCode == Activity.RESULT_OK) {
                loadTopupConfig();
            }
        }
    }

    private void handlePickedContact(Uri contactUri) {
        // Reads the picked contact's phone entries as key-value pairs. The code below uses the
        // first entry's key as the contact name and each value as a number.
        ArrayList<KeyValue> contacts = ConvertContactManager.readPhoneContacts(getApp(), contactUri);
        if (contacts == null || contacts.isEmpty()) {
            Log.d(logTag, "error getContacts from intent data");
        } else if (contacts.size() == 1) {
            KeyValue contactInfo = contacts.get(0);
            numberInput.setText(contactInfo.getValue());
            selectedContact = new ContactInfo(contactInfo.getKey(), contactInfo.getValue(), true);
            if (subsTypeGroup != null)
                subsTypeGroup.clearCheck();
        } else {
            // With several numbers, the first entry's key titles a list dialog of all the values,
            // and the chosen index maps back into names.
            final String title = contacts.get(0).getKey();
            final ArrayList<String> names = new ArrayList<>();
            for (KeyValue keyValue: contacts) {
                names.add(keyValue.getValue());
            }
            new MaterialDialog.Builder(activity).title(title)
                    .items(names).itemsCallback(new MaterialDialog.ListCallback() {

                @Override
                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                    // Same order as the single-number case: the text is set first, then
                    // selectedContact, so the watcher's reset does not undo the choice.
                    numberInput.setText(names.get(which));
                    selectedContact = new ContactInfo(title, names.get(which), true);
                    if (subsTypeGroup != null)
                        subsTypeGroup.clearCheck();
                }
            }).show();
        }
    }

    private void requestContactPermission() {
        // Opens the picker at once when both read and write contact permissions are held.
        // Otherwise a dialog explains the need first, and its OK button drives the request.
        if (ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApp(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        } else {
            new MaterialDialog.Builder(activity)
                    .content(R.string.msg_permission_contact)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Below Marshmallow there are no runtime permission requests, so a
                            // missing permission only produces an error toast.
                            if (DeviceHelper.isMarshmallowOrAbove()) {
                                // The preference defaults to true, so the first attempt always
                                // reaches the system request, even though
                                // shouldShowRequestPermissionRationale returns false before any
                                // request has been made. After that, a false rationale for both
                                // permissions means the system will not show the request again, so
                                // the app settings screen is opened instead.
                                boolean isFisrtPermissionRequest = AppPreferences.getInstance(getApp()).getBoolean("permission_contact_1", true);
                                if (isFisrtPermissionRequest || shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_CONTACTS) ||
                                        shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                                    if (isFisrtPermissionRequest) {
                                        AppPreferences.getInstance(getApp()).putBoolean("permission_contact_1", false);
                                    }
                                    requestPermissions(PermissionHelper.contactsPermissions(), 103);
                                } else {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", "com.peltelix", null);
                                        intent.setData(uri);
                                        // Started with 103 so that onActivityResult checks the
                                        // permissions again on return. If no activity handles this
                                        // settings intent, the start throws and the catch shows a
                                        // toast.
                                        startActivityForResult(intent, 103);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.showToastById(R.string.msg_e_601_not_define);
                                    }
                                }
                            } else {
                                activity.showToastById(R.string.msg_e_601_not_define);
                            }
                        }
                    }).build().show();
        }
    }

    /**
     * The result arrives in onActivityResult with code 1002. If no activity can handle the pick
     * intent, the exception becomes a toast.
     */
    private void pickContact() {
        Intent in;
        try {
            in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(in, 1002);
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToastById(R.string.msg_e_600_not_support);
        }
    }

    /**
     * Animates a view from collapsed to its natural height. It measures the view at the parent's
     * exact width with unbounded height to find the target, starts it one pixel tall and visible,
     * then grows the layout height linearly with interpolated time. On the last frame the height
     * becomes WRAP_CONTENT, so later content changes can resize the view. The parent must already
     * be laid out, since its width is read.
     */
    public static void expandView(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // The duration set above equals the target height in dp. For example, a 300 px panel at
        // density 3.0 animates for 100 ms, and a zero target height gives a zero duration.
        v.startAnimation(a);
    }

    /**
     * Fetches the top-up config and rebuilds prices, types and telco patterns from it, then
     * reprices. The parse runs in one try block in a fixed order, and getJSONObject and
     * getJSONArray throw on a missing key. So a response without types, for example, leaves
     * priceMap and the price grid updated, keeps the old types and telco list, and skips
     * updatePrice.
     */
    private void loadTopupConfig() {
        PeltelixApi.getTopupConfig(new ResponseHandler() {
            @Override
            public void onFinish() {
                // Shows a snackbar with msg_e_601_not_define. The activity check keeps it from
                // touching resources after the fragment is detached.
                if (getActivity() != null) {
                    Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean onResult(JSONObject response) {
                // A detached fragment skips the whole parse, so a late response changes nothing.
                if (getActivity() == null)
                    return false;
                if (checkLogin(response, 1003)) {
                    try {
                        priceMap.clear();
                        JSONObject data = response.getJSONObject("data");
                        JSONArray priceData = data.getJSONArray("prices");
                        for (int i = 0; i < priceData.length(); i++) {
                            PriceInfo priceInfo = new PriceInfo(priceData.getJSONObject(i));
                            priceMap.put(priceInfo.type, priceInfo);
                        }

                        // values lists the amounts offered in the price grid. Each must be an int,
                        // or getInt throws and ends the parse.
                        JSONArray values = data.getJSONArray("values");
                        ArrayList<Integer> prices = new ArrayList<>();
                        for (int i = 0; i < values.length(); i++) {
                            prices.add(values.getInt(i));
                        }
                        priceAdapter.setPrices(prices);
                        priceAdapter.notifyDataSetChanged();
                        JSONArray topups = data.getJSONArray("types");
                        ArrayList<TopupType> typeArrayList = new ArrayList<>();
                        for (int i = 0; i < topups.length(); i++) {
                            JSONObject typeObj = topups.getJSONObject(i);
                            TopupType topupType = new TopupType(typeObj.optString("key"),
                                    typeObj.optString("name"), typeObj.optBoolean("default"),
                                    typeObj.optString("desc"));
                            // A type given by the opening screen (a repeated order) is kept. If several
                            // types are flagged default, the last one wins the fallback in selectedType.
                            if (topupType.isDefault) {
                                if (request.type == null) request.type = topupType.key;
                                selectedType = topupType;
                            }
                            typeArrayList.add(topupType);
                        }
                        topupTypeAdapter.setTypes(typeArrayList);
                        topupTypeAdapter.notifyDataSetChanged();

                        JSONArray telcoArray = data.getJSONArray("telco_regex");
                        // The list is replaced rather than appended to, so patterns from an
                        // earlier load do not linger. The order of the list decides which pattern
                        // wins in findTelcoByNumber.
                        telcoRegexes = new ArrayList<>();
                        for (int i=0; i<telcoArray.length(); i++) {
                            JSONObject obj = telcoArray.getJSONObject(i);
                            TelcoRegex telcoRegex = new TelcoRegex(obj.optString("regex"),
                                    obj.optString("telco"),
                                    obj.optString("name"));
                            telcoRegexes.add(telcoRegex);
                        }
                        // A number set before the config arrived is priced now.
                        updatePrice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of wiring matters. Both adapters exist before loadTopupConfig, so its result
        // has grids to fill. The number watcher is registered before the arguments are applied, so
        // a number passed in the arguments goes through formatting and updatePrice like typed
        // text.
        rootView = inflater.inflate(R.layout.topup_request_price_v4, container, false);

        priceList = rootView.findViewById(R.id.rv_price);
        recentList = rootView.findViewById(R.id.rv_recent);
        actionButton = rootView.findViewById(R.id.action);
        priceText = rootView.findViewById(R.id.price);
        discountText = rootView.findViewById(R.id.discount);
        messageText = rootView.findViewById(R.id.message);
        telcoText = rootView.findViewById(R.id.telco);
        subsTypeAlert = rootView.findViewById(R.id.subs_type_alert);
        typeDescText = rootView.findViewById(R.id.topup_type_desc);
        View editSaveContact = rootView.findViewById(R.id.edit_save_contact);

        messagePanel = rootView.findViewById(R.id.message_panel);

        // The default amount preselected in the price grid. A value argument below replaces it.
        request.value = 100000;
        // A three-column grid for amounts; auto-measure lets the list size itself to its rows
        // inside the scrolling layout.
        GridLayoutManager recentContactLayoutManager = new GridLayoutManager(getActivity(), 3);
        recentContactLayoutManager.setAutoMeasureEnabled(true);
        priceList.setLayoutManager(recentContactLayoutManager);
        priceAdapter = new PriceAdapter(getActivity());
        priceList.setAdapter(priceAdapter);

        topupTypeList = rootView.findViewById(R.id.rv_topup_type);
        GridLayoutManager topupTypeLayoutManager = new GridLayoutManager(getActivity(), 3);
        topupTypeLayoutManager.setAutoMeasureEnabled(true);
        topupTypeList.setLayoutManager(topupTypeLayoutManager);
        topupTypeAdapter = new TopupTypeAdapter(getActivity());
        topupTypeList.setAdapter(topupTypeAdapter);
        loadTopupConfig();


        numberInput = rootView.findViewById(R.id.number);
        View pickContactBtn = rootView.findViewById(R.id.pick_contact);

        // Fills the number from the call log. selectedContact is set after setText so that the
        // watcher's reset does not wipe it.
        rootView.findViewById(R.id.recent_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CallLogAdapter callLogAdapter = new CallLogAdapter(getActivity());
                final MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                        .title("Cuộc gọi gần đây").titleColor(getResources().getColor(R.color.colorPrimary)).adapter(callLogAdapter, null).show();
                callLogAdapter.setListener(new CallLogAdapter.OnCallLogClickListener() {
                    @Override
                    public void onCallLogClick(CallRecord callRecord) {
                        numberInput.setText(PhoneNumberFormatter.format(callRecord.getNumber()));
                        selectedContact = new ContactInfo(callRecord.getName(), callRecord.getNumber());
                        materialDialog.dismiss();
                    }
                });
            }
        });

        subsTypeGroup = rootView.findViewById(R.id.subs_type);
        // Any choice hides the missing-choice alert and records prepaid on a contact picked from a
        // list. clearCheck also fires this listener with no button checked, which records postpaid
        // until the next choice.
        subsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                subsTypeAlert.setVisibility(View.GONE);
                if (selectedContact != null) {
                    selectedContact.setPrepaid(subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid);
                }
            }
        });

        pickContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestContactPermission();
            }
        });

        // Reformats the field on every edit and derives the stripped number that pricing uses.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including text set by code, drops the picked contact.
                selectedContact = null;
                try {
                    // The watcher removes itself around setText; otherwise the formatted text
                    // would re-enter afterTextChanged and loop. The cursor is then moved to the
                    // end, because replacing the text resets it.
                    numberInput.removeTextChangedListener(this);
                    numberInput.setText(PhoneNumberFormatter.format(numberInput.getText().toString()));
                    numberInput.setSelection(numberInput.getText().length());
                    numberInput.addTextChangedListener(this);

                    String note = numberInput.getText().toString();
                    // Keeps only digits and plus signs, so "090 123 4567" becomes "0901234567".
                    // This stripped form is what the telco patterns must match in full.
                    request.number = note.replaceAll("[^\\d+]", "");
                    updatePrice();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The list is null when there is no app state or user, or when nothing is saved and the
        // user has no phone. In that case contactAdapter stays null, the edit toggle does nothing
        // and saveRecentContact skips the refresh.
        recentContacts = getRecentContacts();
        if (recentContacts != null) {
            contactAdapter = new ContactAdapter(recentContacts, getActivity());
            recentList.setHasFixedSize(true);
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            recentList.setLayoutManager(layoutManager);
            recentList.setAdapter(contactAdapter);
        }

        // Arguments prefill a repeat order. A type set here survives the default type from
        // loadTopupConfig, which only fills request.type while it is still null.
        if (getArguments() != null && getArguments().containsKey("type")) {
            request.setType(getArguments().getString("type"));
        }
        if (getArguments() != null && getArguments().containsKey("value")) {
            request.setValue(getArguments().getInt("value", request.value));
        }
        if (getArguments() != null && getArguments().containsKey("telco")) {
            request.setProvider(getArguments().getString("telco"));
        }
        if (getArguments() != null && getArguments().containsKey("number")) {
            // Going through setText runs the watcher, which sets request.number and prices it.
            numberInput.setText(getArguments().getString("number"));
        }
        if (getArguments() != null && getArguments().containsKey("isPrepaid")) {
            if (getArguments().getBoolean("isPrepaid")) {
                subsTypeGroup.check(R.id.prepaid);
            } else {
                subsTypeGroup.check(R.id.postpaid);
            }
        }

        // Toggles the delete buttons on recent contacts. Their visibility is decided on bind, so
        // the whole list is rebound.
        editSaveContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactAdapter != null) {
                    contactAdapter.toggleDeleteMode();
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });

        // Continues only once prepaid or postpaid is chosen. The number is first saved to the
        // recent list, under the picked contact's name or an empty name, then stripped to digits
        // and plus. TYPE_DEPOSIT_LATE orders go through submitRequest, which checks with the
        // server first. Other types open the confirmation screen directly with the request, the
        // stripped number and paidType 1 for prepaid or 0 for postpaid.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subsTypeGroup.getCheckedRadioButtonId() == -1) {
                    subsTypeAlert.setVisibility(View.VISIBLE);
                    return;
                }
                String note = numberInput.getText().toString();
                if (selectedContact != null) {
                    // Read from the radio group again at this point, so a choice changed after
                    // picking the contact is the one that gets saved.
                    selectedContact.setPrepaid(subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid);
                    saveRecentContact(selectedContact.getName(), selectedContact.getNumber(), selectedContact.getPrepaid());
                } else {
                    saveRecentContact("", note, subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid);
                }

                note = note.replaceAll("[^\\d+]", "");
                int isPrepaid = 0;
                if (subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid)
                    isPrepaid = 1;
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", RequestConfirmFragment.class.getName());
                intent.putExtra("request", request);
                intent.putExtra("phoneNumber", note);
                intent.putExtra("paidType", isPrepaid);
                if (TopupOrder.TYPE_DEPOSIT_LATE.equalsIgnoreCase(request.type)) {
                    submitRequest();
                } else {
                    startActivity(intent);
                }
            }
        });

        KeyboardUtils.bindHideKeyboardOnTouch(activity, rootView);
        return rootView;
    }

    /**
     * Asks the server for the configured price of the current type and value, and shows a blocking
     * progress dialog until it answers. Status 1 opens the confirmation screen with the same
     * extras as the action button, plus a time string built from data.time in seconds, or from 0
     * when that field is absent. Any other status shows the server message, and if data carries a
     * link, OK routes it through DeepLinkRouter and finishes the activity.
     */
    private void submitRequest() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                .title("Đang kiểm tra").content("Vui lòng đợi").progress(true, 0).show();
        PeltelixApi.getConfigPrice(request.type, request.value, 0, new ResponseHandler() {
            @Override
            public void onFinish() {
                // onFinish also dismisses the progress dialog and shows the msg_e_601_not_define
                // snackbar.
                materialDialog.dismiss();
                Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean onResult(JSONObject response) {
                materialDialog.dismiss();
                // The dialog is dismissed before this check, so it does not stay up for a detached
                // fragment.
                if (!isAdded() || getActivity() == null)
                    return false;
                try {
                    if (checkLogin(response)) {
                        int status = response.optInt("status");
                        String m = response.optString("message");
                        // getJSONObject throws when data is missing, which lands in the catch and
                        // shows the error toast, whatever the status.
                        JSONObject data = response.getJSONObject("data");
                        if (status == 1) {
                            long time = data.has("time") ? data.getLong("time") : 0;
                            String t = "Trước " + DateFormatter.formatShortDateTimeFromSeconds(time);
                            String note = numberInput.getText().toString();
                            note = note.replaceAll("[^\\d+]", "");
                            int isPrepaid = 0;
                            if (subsTypeGroup.getCheckedRadioButtonId() == R.id.prepaid)
                                isPrepaid = 1;
                            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                            intent.putExtra("fragment", RequestConfirmFragment.class.getName());
                            intent.putExtra("request", request);
                            intent.putExtra("phoneNumber", note);
                            intent.putExtra("paidType", isPrepaid);
                            intent.putExtra("time", t);
                            startActivity(intent);
                        } else {
                            String appAction = data.optString("link");
                            if (!TextUtils.isEmpty(appAction)) {
                                final String finalAppAction = appAction;
                                new MaterialDialog.Builder(activity)
                                        .title(R.string.title_notify)
                                        .content(m)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.skip)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                DeepLinkRouter.getInstance().openLink(activity, finalAppAction);
                                                activity.finish();
                                            }
                                        })
                                        .show();

                            } else {
                                new MaterialDialog.Builder(activity)
                                        .title(R.string.title_notify)
                                        .content(m)
                                        .negativeText(R.string.close)
                                        .show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

    }

    /**
     * Returns the saved top-up contacts. When none are saved, it returns a one-entry list holding
     * the user's own formatted number, marked prepaid when the app state's prepaid flag is 1. It
     * returns null when the app state or user is missing, or when nothing is saved and the user
     * has no phone.
     */
    private List<ContactInfo> getRecentContacts() {
        AppState pkStatus = getApp().getAppState();
        User subscriberInfo = getApp().getCurrentUser();
        if (pkStatus == null || subscriberInfo == null)
            return null;
        if (pkStatus.getTopupContacts() == null || pkStatus.getTopupContacts().size() == 0) {
            if (!TextUtils.isEmpty(subscriberInfo.getPhone())) {
                List<ContactInfo> result = new ArrayList<>();
                result.add(new ContactInfo("", PhoneNumberFormatter.format(subscriberInfo.getPhone()), pkStatus.getPrepaidFlag() == 1));
                return result;
            }
        } else {
            if (pkStatus.getTopupContacts().size() > 0) {
                return pkStatus.getTopupContacts();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Moves a number to the front of the saved list. The number is formatted first, so the
     * duplicate check compares it in the same form as the stored entries. Only the first match is
     * removed, and the break is required because removing and then continuing a for-each loop
     * throws ConcurrentModificationException. The list is then persisted and the adapter
     * refreshed.
     */
    private void saveRecentContact(String name, String number, boolean isPrepaid) {
        List<ContactInfo> contacts = getApp().getAppState().getTopupContacts();
        number = PhoneNumberFormatter.format(number);
        for (ContactInfo contactInfo : contacts) {
            if (contactInfo.getNumber().equals(number)) {
                contacts.remove(contactInfo);
                break;
            }
        }
        if (contacts.size() > 20) {
            // Trims from the end before the new entry is added at index 0. With 23 entries,
            // indexes 22, 21 and 20 are removed, leaving 20.
            for (int i = contacts.size(); i > 20; i--) {
                contacts.remove(i - 1);
            }
        }
        contacts.add(0, new ContactInfo(name, number, isPrepaid));

        AppPreferences.saveTopupContacts(getActivity(), contacts);
        recentContacts = getRecentContacts();
        if (contactAdapter != null)
            contactAdapter.notifyDataSetChanged();
    }

    /**
     * A grid of the amounts from the config's values. A cell is highlighted when it equals the
     * request value, so a tap that changes the value must rebind every cell to move the highlight.
     */
    private class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.PriceViewHolder> {

        Context context;
        ArrayList<Integer> prices = new ArrayList<>();

        public PriceAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the list reference. The caller must notify afterwards, as loadTopupConfig does.
         */
        public void setPrices(ArrayList<Integer> prices) {
            this.prices = prices;
        }

        @Override
        public PriceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createPriceHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PriceViewHolder holder, int position) {
            bindPriceHolder(holder, position);
        }

        public PriceViewHolder createPriceHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.buy_card_price_item, parent, false);
            PriceViewHolder contactViewHolder = new PriceViewHolder(v);
            return contactViewHolder;
        }

        public void bindPriceHolder(final PriceViewHolder holder, int position) {
            final int price = prices.get(position);
            holder.amountText.setText(String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatInt(price)));
            if (request.getValue() == price) {
                holder.rootLayout.setBackground(getResources().getDrawable(R.drawable.regtange_solid_blue_boder));
                holder.amountText.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                holder.rootLayout.setBackground(getResources().getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
                holder.amountText.setTextColor(getResources().getColor(R.color.material_grey_500));
            }
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the amount, reprices, and rebinds every cell so that only the new value
                    // is highlighted.
                    request.value = price;
                    updatePrice();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return prices.size();
        }

        public class PriceViewHolder extends RecyclerView.ViewHolder {
            protected TextView amountText;
            protected TextView priceText;
            private RelativeLayout rootLayout;

            public PriceViewHolder(View v) {
                super(v);
                amountText = (TextView) v.findViewById(R.id.txt_name);
                priceText = v.findViewById(R.id.txt_price);
                rootLayout = (RelativeLayout) v.findViewById(R.id.ll_root);
            }
        }
    }

    /**
     * A grid of top-up types. A cell is drawn filled when its key equals the request type and
     * outlined otherwise.
     */
    private class TopupTypeAdapter extends RecyclerView.Adapter<TopupTypeAdapter.TopupTypeViewHolder> {

        Context context;
        ArrayList<TopupType> types = new ArrayList<>();

        public TopupTypeAdapter(Context context) {
            this.context = context;
        }

        public void setTypes(ArrayList<TopupType> types) {
            this.types = types;
        }

        @Override
        public TopupTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TopupTypeViewHolder holder, int position) {
            bindTypeHolder(holder, position);
        }

        public TopupTypeViewHolder createTypeHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.topup_type_item, parent, false);
            TopupTypeViewHolder contactViewHolder = new TopupTypeViewHolder(v);
            return contactViewHolder;
        }

        public void bindTypeHolder(final TopupTypeViewHolder holder, int position) {
            final TopupType type = types.get(position);
            holder.nameText.setText(type.name);
            // A null request type marks no cell. That happens when no type was passed in and no
            // default has arrived.
            if (request.getType() != null && type.key.equals(request.getType())) {
                holder.backgroundLayout.setBackground(getResources().getDrawable(R.drawable.regtange_circle_solid));
                holder.nameText.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.backgroundLayout.setBackground(getResources().getDrawable(R.drawable.regtange_circle_stroke));
                holder.nameText.setTextColor(getResources().getColor(R.color.colorPrimary400));
            }
            holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected type again falls back to the default type
                    if (request.type == null || !request.type.equals(type.key)) {
                        request.type = type.key;
                        typeDescText.setText(type.description);
                    } else if (selectedType != null) {
                        request.type = selectedType.key;
                        typeDescText.setText(selectedType.description);
                    }
                    updatePrice();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return types.size();
        }

        public class TopupTypeViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private LinearLayout backgroundLayout;

            public TopupTypeViewHolder(View v) {
                super(v);
                nameText = v.findViewById(R.id.txt_name);
                backgroundLayout = v.findViewById(R.id.rl_bg);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Nạp tiền điện thoại";
    }

    /**
     * A grid of recent numbers. Tapping a row fills the number, checks prepaid or postpaid from
     * the saved flag and makes the row the selected contact. In delete mode each row also shows a
     * delete button that removes and persists the entry.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
        private List<ContactInfo> contacts = new ArrayList<>();
        private Context context;
        private boolean deleteMode = false;
        /**
         * Avatar colours. The index comes from the code point sum of the number, so the same
         * number always gets the same colour.
         */
        int[] colors = new int[]{R.color.colorPrimary, R.color.colorPrimary400, R.color.colorPrimary300, R.color.colorPrimary200, R.color.colorPrimaryDark};

        public ContactAdapter(List<ContactInfo> contacts, Context context) {
            this.contacts = contacts;
            this.context = context;
        }

        public void toggleDeleteMode() {
            deleteMode = !deleteMode;
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createContactHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            bindContactHolder(holder, position);
        }

        public ContactViewHolder createContactHolder(ViewGroup parent, int position) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.phone_number_layout_v2, parent, false);
            ContactViewHolder contactViewHolder = new ContactViewHolder(v);
            return contactViewHolder;
        }

        /**
         * Adds the code point at each index. For example, "012" gives 48 + 49 + 50 = 147.
         */
        private int sumCodePoints(String input) {
            int sum = 0;
            for (int i=0; i<input.length(); i++) {
                sum+=input.codePointAt(i);
            }
            return sum;
        }

        /**
         * Wraps the sum into the five colours: 147 % 5 = 2 selects colorPrimary300.
         */
        private int pickColor(int number) {
            return colors[number % colors.length];
        }

        public void bindContactHolder(ContactViewHolder holder, final int position) {
            final ContactInfo contact = contacts.get(position);
            String contactName;
            if (contact.getName() == null || contact.getName().length() <= 0) {
                contactName = contact.getNumber();
            } else {
                contactName = contact.getNumber();
            }
            String iconContent;
            // The avatar shows the name, or the number when the name is null or empty.
            iconContent = contact.getName();
            if (iconContent == null || iconContent.isEmpty()) {
                iconContent = contact.getNumber();
            }
            holder.iconText.setText(iconContent);
            ((GradientDrawable) holder.iconView.getDrawable()).setColor(getResources().getColor(pickColor(sumCodePoints(contact.getNumber()))));
            holder.contentText.setText(contactName);
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setText clears selectedContact through the watcher, so the radio check runs
                    // while selectedContact is null and leaves the saved flag alone. The contact
                    // is assigned last.
                    if (recentContacts != null) {
                        numberInput.setText(contact.getNumber());
                        if (contact.getPrepaid()) {
                            subsTypeGroup.check(R.id.prepaid);
                        } else {
                            subsTypeGroup.check(R.id.postpaid);
                        }
                        selectedContact = contact;
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the bound entry, persists the shorter list and rebinds the grid.
                    contacts.remove(position);
                    Log.d("aaa", "onClick: " + contacts.size());
                    AppPreferences.saveTopupContacts(getActivity(), contacts);
                    contactAdapter.notifyDataSetChanged();
                }
            });
            // Visibility follows deleteMode on every bind, which is why toggling the mode needs a
            // full rebind.
            if (deleteMode) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        public class ContactViewHolder extends RecyclerView.ViewHolder {
            View rowView;
            ImageView iconView;
            TextView iconText;
            protected TextView contentText;
            protected View deleteButton;
            public ContactViewHolder(View v) {
                super(v);
                contentText =  v.findViewById(R.id.txt_content);
                deleteButton = v.findViewById(R.id.delete_contact);
                iconView = v.findViewById(R.id.icon);
                iconText = v.findViewById(R.id.icon_text);
                rowView = v;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the help menu, whose items are handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_topup_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The scheduler item opens HistoryTabFragment in a SingleFragmentActivity, and the chat
        // item opens chat. The superclass result is returned in every case.
        switch (item.getItemId()) {
            case R.id.topup_scheduler:
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", HistoryTabFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the first pattern that matches the whole number, so the config order decides ties.
     * It returns null when the config is not loaded yet, when there is no number, or when nothing
     * matches.
     */
    private TelcoRegex findTelcoByNumber(String number) {
        if (telcoRegexes == null || number == null) {
            return null;
        }

        for (TelcoRegex telcoRegex : telcoRegexes) {
            if (telcoRegex.pattern.matcher(number).matches()) {
                return telcoRegex;
            }
        }
        return null;
    }

    /**
     * Shows a blocking message in place of a price. Price and discount are hidden and the action
     * button is disabled in every case. An empty message hides the panel and it stays hidden. A
     * non-empty one is styled as an alert, rendered as HTML with clickable links, and expanded if
     * the panel was hidden.
     */
    private void showPriceMessage(String message) {
        if (message.isEmpty()) {
            messagePanel.setVisibility(View.GONE);
        }
        priceText.setVisibility(View.GONE);
        discountText.setVisibility(View.GONE);
        messageText.setText(AppUtils.fromHtml(message));
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        actionButton.setEnabled(false);
        actionButton.getDelegate().a(ContextCompat.getColor(getApp(), R.color.material_grey_500));
        messagePanel.setBackground(getResources().getDrawable(R.drawable.alert));
        messageText.setTextColor(getResources().getColor(R.color.white));
        if (messagePanel.getVisibility() == View.GONE && !message.isEmpty()) {
            expandView(messagePanel);
        }
    }

    /**
     * Shows a valid price and enables the action button again. It also writes the price into
     * request.amount, so the order carries the amount of the last price shown. The discount is the
     * raw config string followed by a percent sign.
     */
    private void showPrice(String telco, PriceInfo price) {
        messagePanel.setBackgroundColor(getResources().getColor(R.color.white));
        messageText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        messageText.setText("Giá:");
        priceText.setVisibility(View.VISIBLE);
        priceText.setText(String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatInt(price.price)));
        discountText.setVisibility(View.VISIBLE);
        discountText.setText("Giảm " + price.discount + "%");
        actionButton.setEnabled(true);
        actionButton.getDelegate().a(ContextCompat.getColor(getApp(), R.color.colorPrimary));
        telcoText.setText(telco);
        request.amount = price.price;

        if (messagePanel.getVisibility() == View.GONE) {
            expandView(messagePanel);
        }
    }

    /**
     * Decides what the price panel shows from the request's type, number and value, in this order.
     * First, a type-level entry with status 0 blocks everything. Next, the number must match a
     * telco pattern. Then a type-telco entry with status 0 blocks. Last comes the price lookup.
     * For type k, value 100000 and telco t, the keys tried are k, k-t, k-100000-t and then
     * k-100000.
     */
    private void updatePrice() {
        Log.d("AAA", "updatePrice: ");
        PriceInfo typeInfo = priceMap.get(request.type);
        if (typeInfo != null)
            if (typeInfo.status == 0) {
                showPriceMessage(typeInfo.message);
                return;
            }
        TelcoRegex telcoRegex = findTelcoByNumber(request.number);
        if (telcoRegex == null) {
            // With no matching telco, a number longer than four characters gets the invalid-number
            // message. A shorter or empty one hides the panel and shows a placeholder telco. In
            // both cases the provider is cleared.
            if (request.number != null && request.number.length() > 4) {
                showPriceMessage("Số điện thoại không hợp lệ");
            } else {
                telcoText.setText("...");
                showPriceMessage("");
            }
            request.provider = null;
        } else {
            Log.d("AAA", "updatePrice: " + request.number);
            priceText.setVisibility(View.VISIBLE);
            discountText.setVisibility(View.VISIBLE);
            request.provider = telcoRegex.telco;
            PriceInfo typeTelcoInfo = priceMap.get(request.type + "-" + request.provider);
            if (typeTelcoInfo != null)
                if (typeTelcoInfo.status == 0) {
                    showPriceMessage(typeTelcoInfo.message);
                    return;
                }
            // Prices are keyed "type-value-telco", falling back to "type-value"
            String key = request.type + "-" + request.value + "-" + request.provider;
            Log.d("AAA", "key: " + key);
            PriceInfo price = priceMap.get(key);
            if (price == null) {
                Log.d("AAA", "key: " + request.type + "-" + request.value);
                price = priceMap.get(request.type + "-" + request.value);
            }
            // With no price entry for this combination, the panel is hidden and the action
            // disabled, but the telco name is still shown. An entry with status 1 is shown as a
            // price; any other status shows its message.
            if (price == null) {
                showPriceMessage("");
                telcoText.setText(telcoRegex.displayName);
                return;
            } else if (price.status == 1){
                showPrice(telcoRegex.displayName, price);
            } else {
                showPriceMessage(price.message);
            }
        }
    }
}
