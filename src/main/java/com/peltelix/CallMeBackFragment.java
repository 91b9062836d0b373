/*
 * Lets the user ask someone to call them back, either by sending a short-code SMS or by dialing a
 * code that carries the target number and an optional name. onCreate builds the list of carrier
 * templates. onCreateView picks the template that matches the current app state and wires the send
 * button, which fills the template parameters from the two text fields and hands the carrier to
 * AppUtils.openSmsOrDial. The contact button runs a permission flow (resolvePageName) that ends in
 * pickContact, and the picker's result comes back through onActivityResult to readContact, which
 * writes the chosen number into numberView. Request code 103 is shared by the runtime permission
 * request and the app settings screen; 1002 belongs to the contact picker.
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
import com.peltelix.utils.AppConstants;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

public class CallMeBackFragment extends BaseFragment {
    private static final String TAG = "d";

    /**
     * Set in onAttach and used as the context for the dialogs and toasts built later.
     */
    private BaseActivity activity;
    private TextView guideView = null;
    private RoundRelativeLayout rippleView = null;
    /**
     * Templates built in onCreate, each holding a network, whether to send an SMS or dial, the
     * text with {1}/{2} placeholders, and the guide text shown to the user.
     */
    private ArrayList<Carrier> shortcodes = null;
    /**
     * Null when no template matches the current state; the send click and the icon choice both
     * check for null before using it.
     */
    private Carrier selectedShortcode = null;

    private TextView numberView = null;
    private TextView nameView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Rebuilt on every onCreate, so the list always holds exactly these three entries.
        shortcodes = new ArrayList<>();
        shortcodes.add(new Carrier().setNetwork("VIETTEL").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_SMS).
                setSmsContent("{1} {2}").setShortCode("9119")
                .setGuide("Cách 1: sốđiện thoại tên khách gửi 9119 (tên khách < 8 ký tự)\nCách 2: số điện thoại gửi 9119 "));

        shortcodes.add(new Carrier().setNetwork("MOBI").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_CALL).
                setDialCode("*105*{1}#")
                .setGuide("Quay số *105*Số Điện Thoaị# (Miễn phí)"));

        shortcodes.add(new Carrier().setNetwork("VINA").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_CALL).
                setDialCode("*110*{1}#")
                .setGuide("Quay số *110*số điện thoại# (Miễn phí)"));

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_me_back, container, false);

        guideView = (TextView) view.findViewById(R.id.guide);
        rippleView = (RoundRelativeLayout) view.findViewById(R.id.ripple_view);
        numberView = (TextView) view.findViewById(R.id.number);
        nameView = (TextView) view.findViewById(R.id.name);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        ImageView contact = (ImageView) view.findViewById(R.id.contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolvePageName();
            }
        });
        // Matching runs once per view creation; a null result shows the unsupported-plan message
        // and disables the send button instead of the guide.
        selectedShortcode = Carrier.findMatching(shortcodes, getApp().getAppState(), getActivity());
        if (selectedShortcode == null) {
            guideView.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            rippleView.setEnabled(false);
        } else {
            guideView.setText(selectedShortcode.getGuide());
        }

        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedShortcode != null) {
                    // A blank or whitespace-only number sends nothing and only moves focus to the
                    // number field; the name may stay empty.
                    if (numberView.getText().toString().trim().isEmpty()) {
                        numberView.requestFocus();
                        return;
                    }

                    // Number first, name second, matching the order of {1} and {2} in the
                    // templates built in onCreate.
                    ArrayList<String> inputs = new ArrayList<>();
                    inputs.add(numberView.getText().toString());
                    inputs.add(nameView.getText().toString());
                    selectedShortcode.setParameters(inputs);
                    AppUtils.openSmsOrDial(selectedShortcode, getActivity());

                    // The analytics event is tagged with the matched network, so it records which
                    // template was used.
                    getApp().trackEvent(AppConstants.TYPE_APP, AppConstants.TYPE_CALL_ME_BACK, selectedShortcode.getNetwork());
                }
            }
        });

        // Only call-type templates swap in the call icon; SMS templates keep whatever icon the
        // layout sets.
        if (selectedShortcode != null &&
                selectedShortcode.getActionType() == Carrier.ACTION_CALL) {
            iconView.setImageResource(R.mipmap.ic_call);
        }
        return view;
    }

    @Override
    public String getPageName() {
        return getString(R.string.title_utility_call_me_back);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reached after requestPermissions in resolvePageName; the picker opens only if every
        // requested permission was granted.
        if (requestCode == 103 && PermissionHelper.isAllGranted(grantResults)) {
            pickContact();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the contact picker's result. 103 is the return from the app settings screen,
        // which carries no permission result, so both permissions are checked again before the
        // picker is opened.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                readContact(data.getData());
            }
        } else if (requestCode == 103) {
            if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS)
                            == PackageManager.PERMISSION_GRANTED) {
                pickContact();
            }
        }
    }

    private void readContact(Uri contactUri) {
        // A null or empty result means no phone number could be read from the picked contact, and
        // the field is left unchanged.
        ArrayList<KeyValue> keyValues = ConvertContactManager.readPhoneContacts(getApp(), contactUri);
        if (keyValues == null || keyValues.isEmpty()) {
            Log.d(TAG, "error getContacts from intent data");
            return;
        }

        // A single number fills the field directly. Several numbers open a list so the user can
        // choose one; the dialog index maps straight into names because both follow keyValues'
        // order.
        if (keyValues.size() == 1) {
            KeyValue keyValue = keyValues.get(0);
            numberView.setText(keyValue.getValue());
        } else {
            // The dialog title comes from the first entry's key, and the entry values are what get
            // listed and written.
            String title = keyValues.get(0).getKey();
            final ArrayList<String> names = new ArrayList<>();
            for (KeyValue value : keyValues) {
                names.add(value.getValue());
            }
            new MaterialDialog.Builder(activity)
                    .title(title)
                    .items(names)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            numberView.setText(names.get(which));
                        }
                    }).show();
        }
    }

    private void resolvePageName() {
        // Both read and write contacts permission are required; if either is missing, an
        // explanation dialog is shown first.
        if (ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.WRITE_CONTACTS)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getApp(), Manifest.permission.READ_CONTACTS)
                        == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        } else {
            new MaterialDialog.Builder(activity)
                    .content(R.string.msg_permission_contact)
                    .positiveText(R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (DeviceHelper.isMarshmallowOrAbove()) {
                                // true until the permission has been requested once
                                boolean permissionBefore = AppPreferences.getInstance(getApp()).getBoolean("permission_contact_1", true);
                                // The flag is false only after an earlier request. If neither
                                // permission still wants a rationale, the system will not show its
                                // prompt again, so the app settings screen is opened instead, and
                                // onActivityResult re-checks on return.
                                if (!permissionBefore &&
                                        !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) &&
                                        !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                    try {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", "com.peltelix", null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, 103);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        activity.showToastById(R.string.msg_e_601_not_define);
                                    }
                                } else {
                                    // Marks that the runtime prompt has been shown once, so the
                                    // next denial can be told apart from a first request.
                                    if (permissionBefore){
                                        AppPreferences.getInstance(getApp()).putBoolean("permission_contact_1", false);
                                    }
                                    // The result arrives in onRequestPermissionsResult with the
                                    // same code 103.
                                    requestPermissions(PermissionHelper.contactsPermissions(), 103);
                                }
                            } else {
                                activity.showToastById(R.string.msg_e_601_not_define);
                            }
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Opens the system contact picker for code 1002. If no activity can handle the intent, the
     * exception is caught and a not-supported toast is shown instead.
     */
    private void pickContact() {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 1002);
        } catch (Exception e) {
            e.printStackTrace();
            activity.showToastById(R.string.msg_e_600_not_support);
        }

    }
}
