/*
 * Shows the subscriber's current data package and remaining data, lists add-on data packages, and
 * buys the one the user confirms. onCreateView sets up a horizontal RecyclerView whose adapter
 * shares the fragment's packages list, then calls resolvePageName. That method chains two API
 * calls under one progress dialog: get3gInfo fills the header, and only when its data object has
 * dataRemain does getDataList refill packages. Tapping a package opens a confirmation dialog;
 * confirming calls buyData, and an errorCode of 0 calls resolvePageName again to reload the header
 * and list. The progressDialog field is shared by all three requests, so each callback dismisses
 * it and the next request shows it again.
 */
package com.peltelix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPackageFragment extends BaseFragment {
    private BaseActivity activity;
    private PackageAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The same list instance is passed to PackageAdapter, so clearing and refilling it here
     * changes what the adapter shows once it is notified.
     */
    private ArrayList<DataPackage> packages = new ArrayList();
    private TextView packageNameView, packageDesView;
    /**
     * Replaced with a new dialog on every resolvePageName call; the later list and buy requests
     * reuse whichever instance was built last.
     */
    private MaterialDialog progressDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.buy_data_viettel, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rc_data_pakage);
        packageNameView = (TextView) view.findViewById(R.id.txt_package_name);
        packageDesView = (TextView) view.findViewById(R.id.txt_package_des);
        this.recyclerView.setHasFixedSize(false);
        // A horizontal list with auto-measure enabled lets the RecyclerView size itself to its
        // items rather than filling the parent.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.adapter = new PackageAdapter(this.activity, this.packages);
        this.recyclerView.setAdapter(this.adapter);
        // Starts the first load each time the view is created.
        resolvePageName();
        return view;
    }


    public void resolvePageName() {
        // Not cancelable by back press or outside touch, so the user waits until a callback
        // dismisses it.
        progressDialog = new MaterialDialog.Builder(activity)
                .title(getCachedResources().getString(R.string.title_processing))
                .content(getCachedResources().getString(R.string.msg_waiting))
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
        PeltelixApi.get3gInfo(getActivity(), new ResponseHandler() {
            @Override
            public void onFinish() {
                // Dismisses the dialog and shows the connection-check toast.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Vui lòng kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean onResult(JSONObject rootObject) {
                progressDialog.dismiss();
                JLog.json(rootObject.toString());
                try {
                    // A missing errorCode reads as 0. Codes 0 and 3 go on to read data; any other
                    // code, for example 5, returns with the header and list untouched.
                    int errorCode = rootObject.optInt("errorCode");
                    if (errorCode != 0) {
                        if (errorCode != 3) {
                            return false;
                        }
                    }
                    // Throws if data is absent, and the catch below then leaves the views
                    // unchanged.
                    JSONObject dataObject = rootObject.getJSONObject("data");
                    if (dataObject.has("dataRemain")) {
                        // Missing keys give empty text rather than an exception.
                        packageNameView.setText(dataObject.optString("package", ""));
                        packageDesView.setText(dataObject.optString("dataRemain2", ""));
                        // The same dialog is shown again for the list request, since onResult
                        // above has already dismissed it.
                        progressDialog.show();
                        PeltelixApi.getDataList(activity, new ResponseHandler() {

                            @Override
                            public void onFinish() {
                                progressDialog.dismiss();
                                Toast.makeText(activity, "Vui lòng kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public boolean onResult(JSONObject rootObject) {
                                progressDialog.dismiss();
                                try {
                                    // The list is cleared only on success, so an error response
                                    // keeps the old packages and shows the server message instead.
                                    if (rootObject.optInt("errorCode", 0) == 0) {
                                        packages.clear();
                                        JSONArray jsonArray = rootObject.getJSONArray("data");
                                        // If an entry fails to parse, the entries before it stay
                                        // in the already cleared list and the rest are skipped.
                                        for (int index = 0; index < jsonArray.length(); index++) {
                                            DataPackage dataPackage =
                                                    new DataPackage(jsonArray.getJSONObject(index));
                                            packages.add(dataPackage);
                                        }
                                    } else {
                                        Toast.makeText(activity, rootObject.optString("message", ""), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Runs after the try block, so the adapter is refreshed even when
                                // parsing stopped partway.
                                adapter.notifyDataSetChanged();
                                return false;
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getPageName() {
        return "TÀI KHOẢN DATA";
    }

    /**
     * One package parsed from a list entry. A missing string key becomes empty text, and a missing
     * package_data becomes 0.
     */
    private class DataPackage {
        private String name;
        private String description;
        private String price;
        private int data;


        public DataPackage(JSONObject jsonObject) {
            name = jsonObject.optString("package_name");
            description = jsonObject.optString("package_des");
            price = jsonObject.optString("package_price");
            data = jsonObject.optInt("package_data");
        }


        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }

        public int getData() {
            return data;
        }
    }

    /**
     * Binds the shared packages list. Each item shows the package's HTML description, data size
     * and price, and opens a confirmation dialog that starts the purchase.
     */
    private class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {
        private ArrayList<DataPackage> packages;
        private Context context;

        public PackageAdapter(Context context, ArrayList<DataPackage> packages) {
            this.packages = packages;
            this.context = context;
        }

        @Override
        public PackageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.data_package_item, viewGroup, false);

            return new PackageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PackageViewHolder holder, int position) {
            final DataPackage pakage = packages.get(position);
            // One fixed paragraph is removed from the description HTML before it is rendered.
            holder.contentText.setText(AppUtils.fromHtml(pakage.getDescription().replace("<p>- Ứng dụng: My Viettel</p>","")));
            holder.dataText.setText("Data: " + pakage.getData() + " MB");
            holder.packageNameText.setText(String.valueOf(pakage.getName()));
            // A price that does not parse as an int shows as 0. For example, "15000" is formatted
            // through format_amount_full, while "abc" shows the formatted 0.
            int lprice = NumberParser.parseIntOrDefault(pakage.getPrice(),0);
            holder.priceText.setText("Giá: " + String.format(getCachedResources().getString(R.string.format_amount_full),
                    NumberFormatter.getInstance().formatInt(lprice)));
            // The listener is set on each bind, so it always captures the package currently at
            // this position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(activity)
                            .title("Xác nhận")
                            .content("Mua thêm gói data: " + pakage.getName() + "\n" +
                                    "Data: " + pakage.getData() + "MB\n" +
                                    "Giá: " + String.format(getCachedResources().getString(R.string.format_amount_full),
                                    NumberFormatter.getInstance().formatInt(lprice))+"\n\nLưu ý: Thanh toán bằng tài khoản gốc trên SIM(Không qua ví PelteLix).")
                            .positiveText("MUA NGAY")
                            .negativeText("HỦY")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Reuses the fragment's dialog, which the earlier list request
                                    // left dismissed.
                                    progressDialog.show();
                                    PeltelixApi.buyData(activity, pakage.getName(), new ResponseHandler() {
                                        @Override
                                        public void onFinish() {
                                            progressDialog.dismiss();
                                            Toast.makeText(activity, "Vui lòng kiểm tra kết nối internet", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public boolean onResult(JSONObject rootObject) {
                                            progressDialog.dismiss();
                                            Toast.makeText(activity, rootObject.optString("message"), Toast.LENGTH_SHORT).show();
                                            // A missing errorCode counts as success, and success
                                            // reloads the header and list through resolvePageName.
                                            int errorCode = rootObject.optInt("errorCode", 0);
                                            if (errorCode == 0) {
                                                resolvePageName();
                                            }
                                            return false;
                                        }
                                    });
                                }
                            })
                            .show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }


        /**
         * Caches the four text views and the clickable root of one item layout.
         */
        public class PackageViewHolder extends RecyclerView.ViewHolder {
            private TextView contentText;
            private TextView packageNameText;
            private TextView priceText;
            private TextView dataText;

            protected LinearLayout rootView;
            public PackageViewHolder(View v) {
                super(v);
                contentText = (TextView) v.findViewById(R.id.txt_content);
                packageNameText = (TextView) v.findViewById(R.id.txt_package_name);
                priceText = (TextView) v.findViewById(R.id.txt_price);
                dataText = (TextView) v.findViewById(R.id.txt_data);

                rootView = (LinearLayout) v.findViewById(R.id.rootview);
            }
        }
    }
}
