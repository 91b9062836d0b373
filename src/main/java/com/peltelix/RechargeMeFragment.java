/*
 * Lets the user ask another subscriber to transfer credit to them by sending a prebuilt SMS.
 * onCreate fills a one-entry list of carrier offers, and onCreateView picks the offer matching the
 * stored app state and shows its guide text. The action button copies the number, amount and
 * password fields into that offer and passes it to AppUtils.openSmsOrDial. The contact icon checks
 * permissions and then opens the system contact picker, and the chosen contact's numbers come back
 * through onActivityResult and handleContactUri into the number field. Request code 103 serves
 * both the runtime permission prompt and the return from the app settings screen, and 1002 serves
 * the picker.
 */
package com.peltelix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.Carrier;
import com.peltelix.database.model.KeyValue;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.screen.contact.ConvertContactManager;
import com.peltelix.utils.AppUtils;
import com.peltelix.utils.AppConstants;

import java.util.ArrayList;

public class RechargeMeFragment extends BaseFragment {

    private static final String TAG = "v";
    /**
     * Set in onAttach by casting the host, so a host that is not a BaseActivity throws
     * ClassCastException there; it is used later to build dialogs and show toasts.
     */
    private BaseActivity activity;
    /**
     * Built in onCreate and read in onCreateView, so onCreate must have run before the view is
     * created.
     */
    private ArrayList<Carrier> packages = null;
    /**
     * Stays null when nothing matches; the action button is then disabled and its click handler
     * does nothing.
     */
    private Carrier selectedPackage = null;
    /**
     * Kept as fields because the click handler and the contact callbacks read or fill them after
     * onCreateView has returned.
     */
    private TextView numberText = null;
    private TextView moneyText = null;
    private TextView passwordText = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        packages = new ArrayList<>();

        // This is the only offer in the list: an SMS action to the short code for any subscriber
        // type, with guide text shown above the form.
        packages.add(new Carrier()
                .setNetwork("VIETTEL")
                .setSubscriberType(Carrier.SUBSCRIBER_ANY)
                .setActionType(Carrier.ACTION_SMS)
                .setSmsContent("CT {1} {2}")
                .setShortCode("5858")
                .setGuide("Điều kiện: thuê bao chuyển tiền hoạt động trên 180 ngày\n" +
                        "+ Qua USSD: Bấm gọi *585# và làm theo hướng dẫn (Miễn phí).\n" +
                        "+ Qua SMS: Để gửi yêu cầu cho thuê bao khác chuyển tiền cho TB của mình, soạn CT  SĐTđượcyêucầu Sốtiền gửi 5858"));

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recharge_me, container, false);

        TextView guide = (TextView) v.findViewById(R.id.guide);
        RoundRelativeLayout action = (RoundRelativeLayout) v.findViewById(R.id.action);
        numberText = (TextView) v.findViewById(R.id.number);
        moneyText = (TextView) v.findViewById(R.id.money);
        passwordText = (TextView) v.findViewById(R.id.password);

        ImageView contactImage = (ImageView) v.findViewById(R.id.contact);
        contactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestContact();
            }
        });

        // With a null network name no matching runs and selectedPackage stays null, so the
        // not-supported text is shown.
        String telecomName = getApp().getAppState().getNetwork();

        if (telecomName != null) {
            // selectedPackage ends up as whatever Carrier.findMatching returns for the whole list
            // and the current app state; with an empty list the body never runs and it stays null.
            for(Carrier carrier : packages){
                selectedPackage = Carrier.findMatching(packages, getApp().getAppState(), getActivity());
            }

            // For this network the password field is hidden and the amount field's keyboard shows
            // a Done key, because amount becomes the last visible input.
            if (telecomName.equals("VIETTEL")){
                passwordText.setVisibility(View.GONE);
                moneyText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }
        }

        // Null here means there was no network name or no matching offer.
        if (selectedPackage == null) {
            guide.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            action.setEnabled(false);

        } else {
            guide.setText(selectedPackage.getGuide());
        }

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selectedPackage != null){
                    // An empty or whitespace-only number stops the send and moves focus to the
                    // field; the amount is not checked.
                    if(numberText.getText().toString().trim().isEmpty()){
                        numberText.requestFocus();
                        return;
                    }

                    // Parameters go in the order number, amount, password; the password field is
                    // read even when hidden and gives its current text.
                    ArrayList<String> params = new ArrayList<>();
                    params.add(numberText.getText().toString());
                    params.add(moneyText.getText().toString());
                    params.add(passwordText.getText().toString());
                    selectedPackage.setParameters(params);

                    AppUtils.openSmsOrDial(selectedPackage, getActivity());

                    // The analytics event is recorded after openSmsOrDial returns and is tagged
                    // with the offer's network.
                    getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.TYPE_TOPUP_FOR_OTHERS, selectedPackage.getNetwork());
                }
            }
        });

        return v;
    }

    @Override
    public String getPageName() {
        return getString(R.string.title_utility_recharge_me);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 103 is handled; the picker opens only when every requested permission
        // was granted, otherwise nothing happens.
        switch (requestCode) {
            // contacts permission request
            case 103:
                if (PermissionHelper.isAllGranted(grantResults)) {
                    pickContact();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // contact picker
            case 1002: {
                // A cancelled pick, or a result without a data URI, is ignored.
                if (resultCode == Activity.RESULT_OK
                        && data.getData() != null) {

                    Uri uriContacts = data.getData();
                    handleContactUri(uriContacts);
                }
                break;
            }
            // back from the app settings screen
            case 103:
                // Returning from the settings screen carries no permission result, so both contact
                // permissions are checked directly before opening the picker.
                if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                    pickContact();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One phone entry fills the field directly; several open a list dialog titled with the first
     * entry's key, and the tapped number fills the field. A null or empty result is only logged.
     */
    private void handleContactUri(Uri uriContact){

        ArrayList<KeyValue> phones = ConvertContactManager.readPhoneContacts(getApp(), uriContact);
        if (phones != null && !phones.isEmpty()) {
            if (phones.size() == 1) {
                KeyValue model = phones.get(0);
                numberText.setText(model.getValue());
                return;
            }

            String title = phones.get(0).getKey();
            final ArrayList<String> convertPhones = new ArrayList<>();
            for (KeyValue model : phones) {
                convertPhones.add(model.getValue());
            }
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .items(convertPhones)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                            numberText.setText(convertPhones.get(i));
                        }
                    }).show();

            return;
        }

        Log.d(TAG, "error getContacts from intent data");
    }

    private void requestContact() {

        // Both WRITE_CONTACTS and READ_CONTACTS are needed; if either is missing, an explanation
        // dialog is shown instead of the picker.
        if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            new MaterialDialog.Builder(activity)
                    .content(R.string.msg_permission_contact)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            if (DeviceHelper.isMarshmallowOrAbove()) {
                                // The stored flag marks the first request, where the system prompt
                                // is shown even though the rationale check returns false before
                                // any request. Later, a false rationale for both permissions means
                                // the user asked not to be prompted again, so the settings screen
                                // opens instead.
                                boolean first = AppPreferences.getInstance(getApp()).getBoolean("permission_contact_1", true);
                                if (first || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) || shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                    if (first) {
                                        AppPreferences.getInstance(getApp()).putBoolean("permission_contact_1", false);
                                    }

                                    // The answer arrives in onRequestPermissionsResult with code
                                    // 103.
                                    requestPermissions(PermissionHelper.contactsPermissions(), 103);

                                } else {
                                    // permission was denied for good: open the app settings
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", "com.peltelix", null);
                                        intent.setData(uri);
                                        // The return from settings reaches onActivityResult with
                                        // code 103, where the permissions are checked again.
                                        startActivityForResult(intent, 103);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        activity.showToastById(R.string.msg_e_601_not_define);
                                    }
                                }
                            } else {
                                // Before Android 6.0 there is no runtime prompt, so only an error
                                // toast is shown.
                                activity.showToastById(R.string.msg_e_601_not_define);
                            }
                        }
                    })
                    .build().show();

            return;
        }

        pickContact();
    }

    /**
     * The picker's result returns to onActivityResult with code 1002; if no app can handle the
     * pick intent, the exception is caught and a not-supported toast is shown.
     */
    private void pickContact() {
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, 1002);

        } catch (Exception e) {
            e.printStackTrace();
            activity.showToastById(R.string.msg_e_600_not_support);
        }
    }
}
