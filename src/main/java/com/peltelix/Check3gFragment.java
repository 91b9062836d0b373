/*
 * Shows two carrier actions, each chosen from its own fixed table by Carrier.findMatching: a
 * data-usage check and a balance check. When a data action matches, a background task loads stored
 * history records for that action's short code and the stored data packages for the current
 * network. It keeps the first package whose name appears in a record with direction 0. On the UI
 * thread, that package is saved to preferences and app state and shown with its price and volume.
 * For three named packages, the second action is replaced with a dial-code entry.
 */
package com.peltelix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.toankh.roundview.RoundRelativeLayout;
import com.peltelix.base.BaseFragment;
import com.peltelix.database.Carrier;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.Package3g;
import com.peltelix.database.Package3gDao;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Check3gFragment extends BaseFragment {

    private TextView guideText = null;
    private RoundRelativeLayout guideLayout = null;
    private TextView secondGuideText = null;
    private RoundRelativeLayout secondGuideLayout = null;

    public ArrayList<Carrier> dataPackages = null;
    private ArrayList<Carrier> callPackages = null;

    private Carrier dataPackage = null;
    private Carrier callPackage = null;

    private List<Package3g> subscribedPackages = null;
    private Package3g currentPackage = null;
    private TextView packageText = null;
    private ImageView packageIcon = null;

    /**
     * Fills both option tables. onCreate calls it before any view exists, so findMatching in
     * onCreateView always sees populated lists.
     */
    public void resolvePageName(){
        dataPackages = new ArrayList<>();
        dataPackages.add(new Carrier()
                .setNetwork("VIETTEL").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("KTMI").setShortCode("191").setFee("Miễn phí"));
        dataPackages.add(new Carrier()
                .setNetwork("MOBI").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("KT DATA").setShortCode("999").setFee("200 đ/SMS"));
        dataPackages.add(new Carrier()
                .setNetwork("VINA").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("DATA").setShortCode("888").setFee("Miễn phí"));

        // VIETTEL has separate prepaid and postpaid balance entries with different SMS content.
        // The VIETNAM_MOBILE entry sets no fee.
        callPackages = new ArrayList<>();
        callPackages.add(new Carrier()
                .setNetwork("VIETTEL").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("KTTK").setShortCode("191").setFee("100 đ/SMS"));
        callPackages.add(new Carrier()
                .setNetwork("VIETTEL").setSubscriberType(Carrier.SUBSCRIBER_POSTPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("tra cuoc").setShortCode("191").setFee("Miễn phí"));
        callPackages.add(new Carrier()
                .setNetwork("MOBI").setSubscriberType(Carrier.SUBSCRIBER_ANY).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("KT DATA").setShortCode("999").setFee("200 đ/SMS"));
        callPackages.add(new Carrier()
                .setNetwork("VINA").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("DATA").setShortCode("888").setFee("Miễn phí"));
        callPackages.add(new Carrier()
                .setNetwork("VIETNAM_MOBILE").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_SMS)
                .setSmsContent("TKGT").setShortCode("123"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolvePageName();

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_check_3g, viewGroup, false);

        guideText = (TextView) rootView.findViewById(R.id.guide);
        guideLayout = (RoundRelativeLayout) rootView.findViewById(R.id.ripple_view);

        secondGuideText = (TextView) rootView.findViewById(R.id.guide2);
        secondGuideLayout = (RoundRelativeLayout) rootView.findViewById(R.id.ripple_view2);

        packageIcon = rootView.findViewById(R.id.icon2);
        packageText = rootView.findViewById(R.id.package3G);

        dataPackage = Carrier.findMatching(dataPackages, getApp().getAppState(), getActivity());
        callPackage = Carrier.findMatching(callPackages, getApp().getAppState(), getActivity());

        if (dataPackage == null) {
            guideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            guideLayout.setEnabled(false);
        } else {
            guideText.setText(dataPackage.getGuide());
            // Both branches can start a task, so up to two run. Each writes the shared fields
            // subscribedPackages and currentPackage.
            new PackageLoadTask().execute("");
        }
        guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataPackage != null) {
                    AppUtils.openSmsOrDial(dataPackage, getActivity());
                }
            }
        });

        if (callPackage == null) {
            secondGuideText.setText("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng");
            secondGuideLayout.setEnabled(false);
        } else {
            secondGuideText.setText(callPackage.getGuide());
            // This task also starts when only the balance action matched; doInBackground then
            // returns null at its dataPackage check, and showPackage does nothing.
            new PackageLoadTask().execute("");

        }
        secondGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callPackage != null) {
                    AppUtils.openSmsOrDial(callPackage, getActivity());
                }
            }
        });
        return rootView;
    }

    @Override
    public String getPageName() {
        return getString(R.string.title_check_3G);
    }


    private class PackageLoadTask extends AsyncTask<String, Void, List<CallRecord>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<CallRecord> doInBackground(String... voids) {
            String network = getApp().getAppState().getNetwork();
            // With an unknown network there is nothing to look up. The null result still reaches
            // onPostExecute, where currentPackage stays null.
            if (network == null) return null;

            if (dataPackage == null) return null;

            HistoryDatabase historyDatabase = new HistoryDatabase(getActivity());
            historyDatabase.open();

            String[] shortcodes = {dataPackage.getShortCode()};
            // The lookup is limited to records for the data action's short code; each database is
            // opened, queried and closed within this method.
            List<CallRecord> records = historyDatabase.getRecords(0, 0, Arrays.asList(shortcodes), false);
            historyDatabase.close();

            Package3gDao package3gDao = new Package3gDao(getActivity());
            package3gDao.open();
            subscribedPackages = package3gDao.findByNetwork(network);
            package3gDao.close();

            // find the first subscribed package whose code appears in a matching record
            if (records != null && subscribedPackages != null) {
                for (CallRecord record : records) {
                    // Only records with direction 0 are scanned for package names.
                    if (record.getDirection() == 0) {
                        // Both sides are lowercased, so the match is a case-insensitive substring
                        // test. Example: content "... MI10 ..." matches a package named "mi10".
                        // The first package in list order that matches wins, so a shorter name
                        // contained in a longer one can be picked first.
                        String title = record.getContent().toLowerCase();
                        for (Package3g pack3g : subscribedPackages) {
                            if (title.contains(pack3g.getName().toLowerCase())) {
                                currentPackage = pack3g;
                                break;
                            }
                        }
                    }
                    // The inner break leaves only the package loop; this check stops the record
                    // loop once a package is found.
                    if (currentPackage != null) break;
                }
            }

            return records;
        }

        /**
         * Runs on the UI thread via onPostExecute, so it can safely touch the views and app state
         * that the worker thread filled in.
         */
        protected void showPackage(final List<CallRecord> result) {
            if (currentPackage != null) {
                if(getActivity() != null) {
                    AppPreferences.saveDataPackage(getActivity(), currentPackage.getId(), currentPackage.getName());
                    getApp().getAppState().setDataPackageId(currentPackage.getId());
                    getApp().getAppState().setDataPackageName(currentPackage.getName());
                }
                packageText.setText("Bạn đang sử dụng gói " + currentPackage.getName()
                        + ". Giá cước hàng tháng " + NumberFormatter.getInstance().formatDouble(currentPackage.getPrice()) + " VND"
                        + ", dung lượng " + currentPackage.getVolumeText());

                // The name test is exact and case-sensitive. For these three packages, callPackage
                // is replaced with a VIETTEL dial entry. The second action's click handler reads
                // the field when tapped, so it then dials *102# instead of sending SMS.
                if (currentPackage.getName().equals("MI10") || currentPackage.getName().equals("MI30") || currentPackage.getName().equals("MI50")) {
                    callPackage = new Carrier()
                            .setNetwork("VIETTEL").setSubscriberType(Carrier.SUBSCRIBER_PREPAID).setActionType(Carrier.ACTION_CALL)
                            .setDialCode("*102#");
                    packageIcon.setImageResource(R.mipmap.ic_call);
                }
            }
        }

        protected void updateProgress(Void... progress) {
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPostExecute(List<CallRecord> result) {
            showPackage(result);
        }
    }
}
