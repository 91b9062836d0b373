/*
 * Shows the action menu for one card and carries out the chosen action: deleting or marking unread
 * through PeltelixApi.updateCard, copying the code or serial, sharing, mailing, starting a top-up
 * by dial or SMS, opening a top-up dialog for another phone number, and printing through
 * BluetoothPrinterManager. The top-up dialog keeps its input views and the prepaid choice in
 * fields, and the contact picker and the recent-call list write the chosen number back into that
 * input. Permission requests and the contact pick are started from the fragment with codes 103 and
 * 1002, so the host must forward its onRequestPermissionsResult and onActivityResult calls here
 * for a picked number to arrive. Changes to a card are reported to the caller through
 * RequestActionListener.
 */
package com.peltelix.card;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.CallRecord;
import com.peltelix.database.model.KeyValue;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.PermissionHelper;
import com.peltelix.helper.printer.BluetoothPrinterManager;
import com.peltelix.screen.contact.ConvertContactManager;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardPopupMenu extends PopupMenu {
    private static final String TAG = CardPopupMenu.class.getSimpleName();

    /**
     * Assigned in checkContactsPermission and read later inside that method's dialog callback to
     * reach the preferences.
     */
    private ApplicationController appController;
    private BaseFragment fragment;
    private BaseActivity activity;

    /**
     * Stays null until the top-up-with-number dialog is built; onActivityResult and the
     * recent-call list write into it, so they rely on that dialog having been opened first.
     */
    private EditText phoneNumberInput = null;
    private RadioGroup paidRadioGroup = null;
    /**
     * Starts as prepaid and follows the radio group; it is passed to getTopupContent only when
     * Continue is pressed.
     */
    private boolean prepaid = true;
    private TextView txtGuide;

    /**
     * activity is used directly here, so it must not be null; fragment is the target of permission
     * requests and activity results, and the contact methods return early when it is null.
     */
    public CardPopupMenu(final BaseFragment fragment, final BaseActivity activity, View anchor, final CardInfo2 cardInfo, final TopupOrder order, final boolean confirmBeforePrint, final RequestActionListener listener) {
        super(activity, anchor);
        this.fragment = fragment;
        this.activity = activity;

        // Both menu layouts share the one click handler below, so an action absent from the
        // inflated menu simply never reaches its case.
        if (((ApplicationController) activity.getApplicationContext()).isAgencyMode())
            getMenuInflater().inflate(R.menu.popup_card_menu_agency, getMenu());
        else getMenuInflater().inflate(R.menu.popup_card_menu, getMenu());

        setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        // Deletion asks for confirmation first; only the positive button sends
                        // updateCard with the arguments 1, 1.
                        new MaterialDialog.Builder(activity)
                            .title(R.string.title_notify)
                            .iconRes(R.mipmap.ic_help)
                            .content("B\u1ea1n c\u00f3 ch\u1eafc ch\u1eafn mu\u1ed1n x\u00f3a th\u1ebb n\u00e0y kh\u00f4ng?")
                            .positiveText("X\u00d3A")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    final MaterialDialog waitDialog = new MaterialDialog.Builder(activity)
                                            .title(R.string.title_requesting)
                                            .content(R.string.msg_waiting)
                                            .progress(true, 0)
                                            .canceledOnTouchOutside(false)
                                            .show();

                                    // The wait dialog is dismissed in both onResult and onFinish,
                                    // so it closes whichever of them runs; after a result the
                                    // caller reloads through onReload.
                                    PeltelixApi.updateCard(cardInfo.getId(), 1, 1, new ResponseHandler() {

                                        @Override
                                        public boolean onResult(JSONObject jsonData) {
                                            waitDialog.dismiss();

                                            listener.onReload();

                                            return false;
                                        }

                                        @Override
                                        public void onFinish() {
                                            waitDialog.dismiss();
                                        }
                                    });
                                }
                            })
                            .negativeText("QUAY L\u1ea0I")
                            .build()
                            .show();
                        break;

                    case R.id.action_copy_code:
                        AppUtils.copyToClipboard(activity, cardInfo.getCardCode());
                        break;

                    case R.id.action_copy_seri:
                        AppUtils.copyToClipboard(activity, cardInfo.getCardSerial());
                        break;

                    case R.id.action_mark_unread:
                        // Unlike deletion, marking unread has no confirmation and sends updateCard
                        // with the arguments 0, 0 right away.
                        final MaterialDialog waitDialog = new MaterialDialog.Builder(activity)
                                .title(R.string.title_requesting)
                                .content(R.string.msg_waiting)
                                .progress(true, 0)
                                .canceledOnTouchOutside(false)
                                .show();

                        PeltelixApi.updateCard(cardInfo.getId(), 0, 0, new ResponseHandler() {

                            @Override
                            public boolean onResult(JSONObject jsonData) {
                                waitDialog.dismiss();

                                // The local card and order are updated to match the server, and
                                // onDataChanged is called instead of onReload so the list can
                                // refresh without fetching again.
                                cardInfo.setIsRead(0);
                                // The order is disabled only when its quantity is exactly 1.
                                // Other quantities leave it enabled.
                                if (order.getQuantity() == 1)
                                    order.setRead(false);
                                listener.onDataChanged();

                                return false;
                            }

                            @Override
                            public void onFinish() {
                                waitDialog.dismiss();
                            }
                        });
                        break;

                    case R.id.action_share:
                        shareCardCode(activity, cardInfo.toString());
                        break;

                    case R.id.action_sent_to_mail:
                        // A null email or one that is blank after trimming stops here with a
                        // toast, so no request is sent without an address to show in the
                        // confirmation.
                        if (ApplicationController.getInstance().getCurrentUser().getEmail() == null || ApplicationController.getInstance().getCurrentUser().getEmail().trim().length() == 0) {
                            Toast.makeText(activity, "Vui l\u00f2ng \u0111i\u1ec1n email trong ph\u1ea7n C\u00e1 nh\u00e2n -> C\u1eadp nh\u1eadt th\u00f4ng tin ", Toast.LENGTH_LONG).show();
                        } else
                            new MaterialDialog.Builder(activity)
                                .title(R.string.title_notify)
                                .iconRes(R.mipmap.ic_help)
                                .content("M\u00e3 th\u1ebb s\u1ebd \u0111\u01b0\u1ee3c g\u1eedi v\u00e0o email: " + ApplicationController.getInstance().getCurrentUser().getEmail())
                                .positiveText("G\u1eecI")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        final MaterialDialog waitDialog = new MaterialDialog.Builder(activity)
                                                .title(R.string.title_requesting)
                                                .content(R.string.msg_waiting)
                                                .progress(true, 0)
                                                .canceledOnTouchOutside(false)
                                                .show();

                                        // The mail request is keyed by the card's scheduler id,
                                        // not by its card id.
                                        PeltelixApi.sendCardMail(cardInfo.getSchedulerId(), new ResponseHandler() {

                                            @Override
                                            public boolean onResult(JSONObject jsonData) {
                                                JLog.json(jsonData.toString());
                                                // optString gives an empty string when the response
                                                // has no message field, so the toast may then be
                                                // empty.
                                                Toast.makeText(activity, jsonData.optString("message"), Toast.LENGTH_LONG).show();
                                                waitDialog.dismiss();
                                                return false;
                                            }

                                            @Override
                                            public void onFinish() {
                                                waitDialog.dismiss();
                                            }
                                        });
                                    }
                                })
                                .negativeText("QUAY L\u1ea0I")
                                .build()
                                .show();
                        break;

                    case R.id.action_topup:
                        // The shared static helper picks dial or SMS for this card; see
                        // callOrSendSms.
                        callOrSendSms(activity, cardInfo);
                        break;
                    case R.id.action_topup_with_number:
                        // The dialog is offered only when the top-up content for this card, built
                        // with an empty number and prepaid, is non-blank; otherwise a toast is
                        // shown and no dialog is built.
                        if (AppPreferences.getTopupContent(cardInfo, CardInfo2.defaultFlag, "", true, activity).trim().length() > 0) {
                            MaterialDialog dialog = new MaterialDialog.Builder(activity)
                                    .title("X\u00c1C NH\u1eacN THANH TO\u00c1N")
                                    .customView(R.layout.dialog_topup_with_number, true)
                                    .positiveText(R.string.continue_btn)
                                    .canceledOnTouchOutside(false)
                                    .negativeText(R.string.close)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // The content is built when Continue is pressed, so it
                                            // uses the number typed or picked and the prepaid
                                            // choice as they stand then; ACTION_DIAL only opens
                                            // the dialer with the text filled in and does not
                                            // place the call.
                                            String content = AppPreferences.getTopupContent(cardInfo, CardInfo2.defaultFlag, phoneNumberInput.getText().toString(), prepaid, activity);
                                            activity.startActivity(new Intent(Intent.ACTION_DIAL, AppUtils.buildTelUri(content)));
                                        }
                                    }).build();

                            View contactPicker = dialog.findViewById(R.id.pick_contact);
                            View recentCall = dialog.findViewById(R.id.recent_call);

                            // These fields are replaced each time the dialog is built, so later
                            // contact results always go to the most recently opened dialog.
                            phoneNumberInput = (EditText) dialog.getCustomView().findViewById(R.id.edt_phone_number);
                            paidRadioGroup = (RadioGroup) dialog.getCustomView().findViewById(R.id.rg_paid);
                            txtGuide = (TextView) dialog.getCustomView().findViewById(R.id.txt_guide);

                            // The guide text comes from preferences for this card and is set once
                            // per dialog.
                            txtGuide.setText(AppPreferences.getTopupGuide(cardInfo, activity));

                            paidRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    prepaid = checkedId == R.id.rb_prepaid;
                                }
                            });

                            contactPicker.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Goes through the permission check rather than straight to
                                    // the picker, because reading the picked contact needs the
                                    // contacts permissions.
                                    checkContactsPermission();
                                }
                            });

                            recentCall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new adapter is made on each tap, so the call log is read
                                    // again every time the recent-call list opens.
                                    CallLogAdapter adapterCallLog = new CallLogAdapter(activity);

                                    final MaterialDialog recentDialog = new MaterialDialog.Builder(activity)
                                            .title("Cu\u1ed9c g\u1ecdi g\u1ea7n \u0111\u00e2y")
                                            .adapter(adapterCallLog, null)
                                            .show();

                                    // The listener is set after the list is shown; this holds
                                    // because CallLogAdapter reads it only on a tap, and a tap
                                    // formats the number into the input and closes the list.
                                    adapterCallLog.setListener(new CallLogAdapter.OnCallLogClickListener() {
                                        @Override
                                        public void onCallLogClick(CallRecord callLog) {
                                            phoneNumberInput.setText(PhoneNumberFormatter.format(callLog.getNumber()));
                                            recentDialog.dismiss();
                                        }
                                    });
                                }
                            });

                            dialog.show();
                        } else
                            activity.showToast("Nh\u00e0 m\u1ea1ng ch\u01b0a h\u1ed7 tr\u1ee3 ch\u1ee9c n\u0103ng n\u00e0y");
                        break;
                    case R.id.action_print:
                        // -2 when the card is not found in the order
                        int index = -2;
                        if (order != null && order.getCards() != null) {
                            int numMenus = order.getCards().size();
                            for (int j = 0; j < numMenus; j++) {
                                CardInfo2 m = order.getCards().get(j);
                                if (cardInfo.getSchedulerId() == m.getSchedulerId() && cardInfo.getId() == m.getId()) {
                                    index = j;
                                    break;
                                }
                            }
                        }
                        if (confirmBeforePrint) {
                            // The index is copied into a final local so the anonymous callback
                            // below can capture it.
                            final int position = index;
                            new MaterialDialog.Builder(activity)
                                .title(R.string.title_notify)
                                .content(R.string.msg_confirm_print_read)
                                .negativeText(R.string.cancel)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        handlePrint(order, position);
                                    }
                                })
                                .build()
                                .show();
                        } else handlePrint(order, index);
                        break;
                }
                // Returning false for every item, handled or not, is the value given back to
                // PopupMenu.
                return false;
            }
        });
    }

    /**
     * Only code 103 with every permission granted opens the picker; a denial, or any other code,
     * does nothing here.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103 && PermissionHelper.isAllGranted(grantResults))
            pickContact();
    }

    /**
     * Code 1002 is the contact pick started in pickContact; code 103 is the return from the app
     * settings screen opened in checkContactsPermission.
     */
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);

        ApplicationController appController = (ApplicationController) activity.getApplicationContext();

        // data is dereferenced before its Uri is checked, so this branch expects a result intent
        // whenever the pick returns RESULT_OK.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data.getData() != null) {
            ArrayList<KeyValue> numbers = ConvertContactManager.readPhoneContacts(appController, data.getData());

            // readPhoneContacts gives key-value pairs; no pairs only logs, one pair fills the
            // input directly, and several open a choice list.
            if(numbers == null || numbers.isEmpty()) {
                Log.d(TAG, "error getContacts from intent data");
            } else if(numbers.size() == 1) {
                KeyValue number = numbers.get(0);
                phoneNumberInput.setText(number.getValue());
            } else {
                // The list dialog takes its title from the first pair's key and its items from
                // every pair's value; with two pairs, choosing the second item writes names.get(1)
                // into the input.
                String title = numbers.get(0).getKey();
                final ArrayList<String> names = new ArrayList<>();

                for(KeyValue number : numbers)
                    names.add(number.getValue());

                new MaterialDialog.Builder(activity)
                    .title(title)
                    .items(names)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            phoneNumberInput.setText(names.get(which));
                        }
                    })
                    .show();
            }
        } else if (requestCode == 103 && ActivityCompat.checkSelfPermission(appController, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appController, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        }
    }

    /**
     * Both WRITE_CONTACTS and READ_CONTACTS must be granted to go straight to the picker;
     * otherwise an explanation dialog comes first and its OK button decides how to ask.
     */
    private void checkContactsPermission() {
        if (fragment == null || activity == null)
            return;
        appController = (ApplicationController) activity.getApplicationContext();

        if (ActivityCompat.checkSelfPermission(appController, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(appController, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            pickContact();
        else
            new MaterialDialog.Builder(activity)
                .content(R.string.msg_permission_contact)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction action) {
                        // Runtime permission requests exist only from Marshmallow on, so on older
                        // devices the missing permission cannot be asked for here and an error
                        // toast is shown.
                        if (DeviceHelper.isMarshmallowOrAbove()) {
                            // shouldShowRequestPermissionRationale is false both before the first
                            // request and after the user chose not to be asked again; the stored
                            // first-time flag, true by default, tells these two cases apart.
                            boolean isFirstTime = AppPreferences.getInstance(appController).getBoolean("permission_contact_1", true);
                            {
                                // Ask again on the first request or when a rationale may be shown, else send the user to the app settings
                                if (isFirstTime || fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS) || fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                    // The flag is cleared before the first request, so later
                                    // refusals are judged by the rationale check alone.
                                    if (isFirstTime)
                                        AppPreferences.getInstance(appController).putBoolean("permission_contact_1", false);
                                    fragment.requestPermissions(PermissionHelper.contactsPermissions(), 103);
                                } else {
                                    try {
                                        // When the system will no longer show the request, the app
                                        // details settings page is opened with code 103, and
                                        // onActivityResult checks the permissions again on return.
                                        Intent startIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        startIntent.setData(Uri.fromParts("package", "com.peltelix", null));
                                        fragment.startActivityForResult(startIntent, 103);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                        activity.showToastById(R.string.msg_e_601_not_define);
                                    }
                                }
                            }
                        } else
                            activity.showToastById(R.string.msg_e_601_not_define);
                    }
                })
                .build()
                .show();
    }

    /**
     * The pick is started from the fragment with code 1002, so the result arrives through the
     * host's onActivityResult and must be forwarded to this class.
     */
    private void pickContact() {
        if(fragment == null || activity == null)
            return;
        try {
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            fragment.startActivityForResult(pickContactIntent, 1002);
        }
        catch(Exception exception) {
            exception.printStackTrace();
            activity.showToastById(R.string.msg_e_600_not_support);
        }
    }

    /**
     * Dial content takes priority: when it is non-blank the dialer opens with it; otherwise a
     * non-blank SMS head starts an SMS, and with neither a toast is shown. Both lookups use
     * CardInfo2.count, while the number dialog uses CardInfo2.defaultFlag.
     */
    public static void callOrSendSms(Context context, CardInfo2 key) {
        if (AppPreferences.getTopupContent(key, CardInfo2.count, "", true, context).trim().length() > 0) {
            String content = AppPreferences.getTopupContent(key, CardInfo2.count, "", true, context);
            context.startActivity(new Intent(Intent.ACTION_DIAL, AppUtils.buildTelUri(content)));

        } else if (AppPreferences.getTopupSmsHead(key, CardInfo2.count, "", true, context).trim().length() > 0) {
            // The head becomes the message body and the tail the recipient in the sms: Uri, passed
            // in the sms_body extra read by messaging apps.
            String sms = AppPreferences.getTopupSmsHead(key, CardInfo2.count, "", true, context);
            String destination = AppPreferences.getTopupSmsTail(key, CardInfo2.count, "", true, context);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("sms:" + destination));
                intent.putExtra("sms_body", sms);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getResources().getString(R.string.msg_e_600_not_support), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Nh\u00e0 m\u1ea1ng ch\u01b0a h\u1ed7 tr\u1ee3 ch\u1ee9c n\u0103ng n\u00e0y", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A chooser is built around an email-type intent, and apps that accept plain-text ACTION_SEND
     * are added to it as extra entries according to their package names.
     */
    public static void shareCardCode(Context context, String content) {
        if (context == null)
            return;

        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, content);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Chia s\u1ebb M\u00e3 th\u1ebb c\u00e0o");
        emailIntent.setType("message/rfc822");

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, "Chia s\u1ebb M\u00e3 th\u1ebb c\u00e0o");
        // The installed apps are found with a plain-text ACTION_SEND query, not with the
        // email-type intent the chooser wraps.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList();

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // All tests are substring matches, so any package whose name contains one of these
            // texts is matched; a package containing "android.email" becomes the target of the
            // email intent instead of getting its own entry.
            if (packageName.contains("android.email")) {
                emailIntent.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms") || packageName.contains("android.gm") || packageName.contains("zalo") || packageName.contains("skype") || packageName.contains("mocha") || packageName.contains("skype") || packageName.contains("viber") || packageName.contains("line")) {
                Intent intent = new Intent();
                // Each listed app gets an explicit component intent, so choosing its entry opens
                // that activity directly.
                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, content);

                // Gmail gets a subject and the mail type
                if (!packageName.contains("twitter") && !packageName.contains("facebook") && !packageName.contains("mms") && packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "M\u00e3 th\u1ebb c\u00e0o");
                    intent.setType("message/rfc822");
                }
                // The LabeledIntent keeps the app's own label and icon so the entry looks like a
                // normal chooser item.
                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
        // EXTRA_INITIAL_INTENTS puts the collected entries ahead of the chooser's own targets.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        context.startActivity(openInChooser);
    }

    /**
     * The order and the index found in the menu handler, possibly -2, are handed to the printer
     * manager, which owns the connection and the printing.
     */
    private void handlePrint(TopupOrder order, int index) {
        Log.d(TAG, "handlePrint: " + (order != null ? order.getDescription() : null) + " -- " + index);

        // Each callback posts its UI work through runOnUiThread, so it works whichever thread
        // BluetoothPrinterManager calls it on.
        BluetoothPrinterManager.getInstance((ApplicationController) activity.getApplicationContext()).requestPrint(activity, fragment, order, index, new BluetoothPrinterManager.ConnectionCallback() {
            @Override
            public void onWaitingForConnection() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { activity.showProcessing(); }
                });
            }

            @Override
            public void onRequestCleared() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { activity.dismissProgressDialog(); }
                });
            }

            @Override
            public void onPrintFailed() {
                // A failed print closes the progress dialog and then opens the printer device list
                // so another printer can be chosen.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissProgressDialog();
                        BluetoothPrinterManager.getInstance((ApplicationController) activity.getApplicationContext()).openDeviceList(activity, fragment);
                    }
                });
            }
        });
    }
}
