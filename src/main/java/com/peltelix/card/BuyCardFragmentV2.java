/*
 * Drives a card purchase screen: it fetches card categories from the server, lets the user pick a
 * category, a provider and a face value, sets a quantity, and shows the resulting total before
 * handing the order on. The server reply is parsed into CardCategory, CardProvider and
 * CardDenomination2 objects. selectCategory copies one category's providers, and the first
 * provider's denominations, into two lists that ProviderAdapter and PriceAdapter read by
 * reference. Each user choice writes into the shared TopupOrder and then calls resolvePageName,
 * which recomputes the quantity label, the total, the stored amount and the description. The
 * continue button passes that order in an Intent to RequestConfirmFragment.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.toankh.roundview.RoundTextView;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.helper.NumberFormatter;
import com.peltelix.helper.NumberParser;
import com.peltelix.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for both swipe-to-refresh and clicks. onClick dispatches on view id for the controls
 * registered in bindListeners.
 */
public class BuyCardFragmentV2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.rv_carrier)
    RecyclerView rvProvider;

    @BindView(R.id.rv_price)
    RecyclerView rvPrice;

    @BindView(R.id.sv_root)
    ScrollView scrollview;

    @BindView(R.id.txt_des)
    TextView txtDes;

    @BindView(R.id.rg_card_type)
    RadioGroup cardTypeRadioGroup;

    @BindView(R.id.topup_card)
    RadioButton topupCardType;

    @BindView(R.id.game_card)
    RadioButton gameCardType;

    @BindView(R.id.data_card)
    RadioButton dataCardType;

    @BindView(R.id.btn_add)
    Button btnAdd;

    @BindView(R.id.btn_minus)
    Button btnMinus;

    @BindView(R.id.txt_total)
    TextView txtTotal;

    @BindView(R.id.txt_quatity)
    TextView txtQuantity;


    @BindView(R.id.cv_root)
    CardView cvRoot;

    @BindView(R.id.rl_topup)
    RelativeLayout rlTopup;

    @BindView(R.id.rl_card_store)
    RelativeLayout rlCardStore;

    /**
     * Filled by loadCategories from the server's data array in reply order. selectCategory indexes
     * into it, with 0, 1 and 2 used by the topup, game and data radio buttons.
     */
    private ArrayList<CardCategory> categories = new ArrayList<>();
    View rootView;
    /**
     * The one order edited by the controls on this screen. Provider, value, description, quantity
     * and amount are written here, and both adapters read it back to decide which tile is
     * highlighted.
     */
    TopupOrder order = new TopupOrder();
    /**
     * Set in onAttach, which runs before onCreateView, so the grids, adapters and dialogs built
     * from it have a context.
     */
    private BaseActivity baseActivity;
    int defaultAmount = 100000;
    @BindView(R.id.buy_card_continue)
    RoundTextView btnNext;

    /**
     * Both lists are handed to the adapters by reference. The code clears and refills them in
     * place and then calls notifyDataSetChanged; assigning new lists would leave the adapters
     * showing the old ones.
     */
    ArrayList<CardProvider.CardDenomination2> denominations = new ArrayList<>();
    ArrayList<CardProvider> providers = new ArrayList<>();

    PriceAdapter priceAdapter;
    ProviderAdapter providerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.buy_card_v2, container, false);
        ButterKnife.bind(this, rootView);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Posting defers loadCategories until the view has been attached, so its
        // setRefreshing(true) call acts on a laid-out refresh layout.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadCategories();
            }
        });
        KeyboardUtils.bindHideKeyboardOnTouch(baseActivity, rootView);

        // Both grids use three columns, and auto-measure lets each RecyclerView size itself to its
        // items.
        GridLayoutManager _gridManager = new GridLayoutManager(baseActivity, 3);
        _gridManager.setAutoMeasureEnabled(true);
        rvPrice.setLayoutManager(_gridManager);

        GridLayoutManager _gridManager_provider = new GridLayoutManager(baseActivity, 3);
        _gridManager_provider.setAutoMeasureEnabled(true);
        rvProvider.setLayoutManager(_gridManager_provider);

        providerAdapter = new ProviderAdapter(baseActivity, providers);
        priceAdapter = new PriceAdapter(baseActivity, denominations);

        rvProvider.setAdapter(providerAdapter);
        rvPrice.setAdapter(priceAdapter);

        // The topup and game choices stay disabled until selectCategory has run on loaded data, so
        // no category can be picked before it exists.
        gameCardType.setEnabled(false);
        topupCardType.setEnabled(false);

        // Starts as a single topup card; the face value is set later by selectCategory.
        order.setType(TopupOrder.TYPE_CARD_TOPUP);
        order.setQuantity(1);
        topupCardType.setChecked(true);

        bindListeners();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_root: {
                // Each step calls resolvePageName so the quantity label and the total follow the
                // new quantity.
                if (order.getQuantity() < 100) {
                    order.setQuantity(order.getQuantity() + 1);
                    resolvePageName();
                }
                break;
            }

            case R.id.btn_add: {
                // The add button stops at 99: from 98 it goes to 99, and from 99 nothing changes.
                // The card area above allows one more, up to 100.
                if (order.getQuantity() < 99) {
                    order.setQuantity(order.getQuantity() + 1);
                    resolvePageName();
                }
                break;
            }

            case R.id.btn_minus: {
                // The quantity never goes below 1 through this button.
                if (order.getQuantity() > 1) {
                    order.setQuantity(order.getQuantity() - 1);
                    resolvePageName();
                }
                break;
            }

            case R.id.topup_card: {
                showTopupCards();
                break;
            }

            case R.id.game_card: {
                showGameCards();
                break;
            }
            case R.id.data_card: {
                showDataCards();
                break;
            }

            // The order goes out as the request extra, with provider, value, quantity and amount
            // already filled in by resolvePageName. The fragment extra names
            // RequestConfirmFragment by class name.
            case R.id.buy_card_continue: {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("request", order);
                intent.putExtra("fragment", RequestConfirmFragment.class.getName());
                startActivity(intent);
                break;
            }

            // These two entries open other screens with no order data attached.
            case R.id.rl_topup: {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", TopupRequestFragment.class.getName());
                startActivity(intent);
                break;
            }

            case R.id.rl_card_store: {
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", CardRequestHistoryFragment.class.getName());
                startActivity(intent);
                break;
            }

            case R.id.txt_quatity: {
                showQuantityDialog();
                break;
            }

        }
    }

    private void bindListeners() {
        topupCardType.setOnClickListener(this);
        dataCardType.setOnClickListener(this);
        gameCardType.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        cvRoot.setOnClickListener(this);

        rlCardStore.setOnClickListener(this);
        rlTopup.setOnClickListener(this);
        txtQuantity.setOnClickListener(this);
    }

    /**
     * Asks for a quantity in a dialog. Either the positive button or the keyboard's editor action
     * applies it.
     */
    private void showQuantityDialog() {
        final MaterialDialog dialog = new MaterialDialog.Builder(baseActivity)
                .title("NHẬP SỐ LƯỢNG")
                .customView(R.layout.dialog_input_number, true)
                .positiveText(getCachedResources().getString(R.string.done))
                .canceledOnTouchOutside(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        EditText input = dialog.getCustomView().findViewById(R.id.edt_number);
                        // Only a positive parsed value replaces the quantity. Empty or
                        // unparsable text parses to 0 and leaves the order unchanged.
                        if (NumberParser.parseIntOrDefault(input.getText().toString(), 0) > 0) {
                            order.setQuantity(NumberParser.parseIntOrDefault(input.getText().toString(), 0));
                            // resolvePageName rewrites this label from the quantity, so typed
                            // "007" ends up shown as "7".
                            txtQuantity.setText(input.getText().toString());
                            resolvePageName();
                        }
                    }
                })
                .build();
        // Requests the soft keyboard as soon as the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final EditText input = dialog.getCustomView().findViewById(R.id.edt_number);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For this action id a positive number is applied and the dialog is closed; with
                // zero or empty input the dialog stays open. Returning false leaves the event
                // unconsumed in every case.
                if (actionId == 6) {
                    if (NumberParser.parseIntOrDefault(input.getText().toString(), 0) > 0) {
                        order.setQuantity(NumberParser.parseIntOrDefault(input.getText().toString(), 0));
                        txtQuantity.setText(input.getText().toString());
                        resolvePageName();
                        dialog.dismiss();
                    }
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Recomputes everything that depends on the order after a change: the quantity label, the unit
     * price found by matching the order's value against the current denominations, the total, and
     * the stored amount. With no matching denomination the price stays 0, so the total and amount
     * are 0. If two entries share an amount, the last one's price wins.
     */
    void resolvePageName() {
        txtQuantity.setText(order.getQuantity() + "");

        int amount = 0;
        for (CardProvider.CardDenomination2 item : denominations) {
            if (item.getAmount() == this.order.getValue()) {
                amount = item.getPrice();
            }
        }
        // Total = price × quantity. For example, price 98000 and quantity 3 gives 294000.
        txtTotal.setText(String.format(getCachedResources().getString(R.string.format_amount_full), NumberFormatter.getInstance().formatInt(order.getQuantity() * amount)));
        // The same product is stored on the order, so the amount RequestConfirmFragment receives
        // matches the total shown.
        order.setAmount(amount * order.getQuantity());

        // The order's description is the chosen denomination's, rendered as HTML and hidden when
        // null or empty.
        if (order.getDescription() != null && order.getDescription().length() > 0) {
            txtDes.setVisibility(View.VISIBLE);
            txtDes.setText(AppUtils.fromHtml(order.getDescription()));
        } else {
            txtDes.setVisibility(View.GONE);
        }
    }

    /**
     * Index 1 is used for game cards and index 0 for topup cards, following the order of the
     * server's data array.
     */
    private void showGameCards() {
        selectCategory(1);
    }

    private void showTopupCards() {
        selectCategory(0);
    }

    /**
     * The data category exists only when the server returned more than two categories. Otherwise
     * the tap does nothing, matching the radio button that loadCategories hides.
     */
    private void showDataCards() {
        if (categories.size() > 2)
            selectCategory(2);
    }

    private void loadCategories() {
        swipeRefreshLayout.setRefreshing(true);

        PeltelixApi.getCardProviderList(new ResponseHandler() {
            @Override
            public void onFinish() {
                // Both callbacks return early once the fragment is detached, because the views and
                // baseActivity they touch belong to the attached fragment.
                if (!isAdded() || getActivity() == null)
                    return;

                // onFinish stops the spinner and shows the msg_e_601_not_define snackbar.
                swipeRefreshLayout.setRefreshing(false);
                Snackbar snackbar = Snackbar.make(
                        rootView,
                        getCachedResources().getString(R.string.msg_e_601_not_define),
                        Snackbar.LENGTH_LONG);
                snackbar.show();
            }

            @Override
            public boolean onResult(JSONObject response) {
                if (!isAdded() || getActivity() == null)
                    return false;

                JLog.json(response.toString());
                swipeRefreshLayout.setRefreshing(false);

                try {
                    // The reply is handled only when checkLogin returns true. Status 1 is success;
                    // any other status shows the server's message in a dialog.
                    if (checkLogin(response)) {
                        int status = response.optInt("status");
                        String message = response.optString("message");
                        if (status == 1) {
                            JSONArray array = response.getJSONArray("data");
                            // The list is cleared first, so a reload from onActivityResult
                            // replaces the categories rather than appending to them.
                            categories.clear();
                            for (int i = 0; i < array.length(); i++) {
                                categories.add(new CardCategory(array.getJSONObject(i)));
                            }

                            if (categories.size() > 2) {
                                dataCardType.setVisibility(View.VISIBLE);
                            } else {
                                dataCardType.setVisibility(View.GONE);
                            }

                            // After a successful load the first category is selected, which also
                            // enables the radio buttons and fills both grids.
                            selectCategory(0);
                        } else
                            new MaterialDialog.Builder(baseActivity)
                                    .title(R.string.title_notify)
                                    .content(message)
                                    .negativeText(R.string.close)
                                    .show();
                    }
                } catch (Exception ex) {
                    // Any parse failure, including a missing data array, is reported with a toast
                    // instead of escaping the callback.
                    ex.printStackTrace();
                    Toast.makeText(baseActivity, R.string.msg_e_601_not_define, Toast.LENGTH_LONG).show();
                }

                return false;
            }
        });
    }

    /**
     * Shows one category: copies its providers into the provider grid, makes the first provider
     * the order's provider, and loads that provider's denominations into the price grid. It
     * expects index to exist in categories and the category to hold a first provider with at least
     * one denomination. A value kept from an earlier choice survives only if that first provider
     * also offers it.
     */
    void selectCategory(int index) {
        gameCardType.setEnabled(true);
        topupCardType.setEnabled(true);
        providers.clear();
        providers.addAll(categories.get(index).getProviders());
        order.provider = providers.get(0).getCode();
        order.telcoName = providers.get(0).getName();
        providerAdapter.notifyDataSetChanged();

        boolean needReset = true;
        for (CardProvider.CardDenomination2 item : providers.get(0).getDenominations()) {
            if (item.getAmount() == order.getValue()) {
                needReset = false;
            }
        }

        // The current value is not offered by this provider: pick the fourth denomination, or the last one
        if (needReset) {
            // For example, amounts 10000, 20000, 50000, 100000 and 200000 give 100000 (index 3),
            // while a provider offering only 10000 and 20000 gives 20000.
            if (providers.get(0).getDenominations().size() >= 4) {
                this.order.setValue(providers.get(0).getDenominations().get(3).getAmount());
                this.order.setDescription(providers.get(0).getDenominations().get(3).getDescription());
            } else {
                this.order.setValue(providers.get(0).getDenominations().get(providers.get(0).getDenominations().size() - 1).getAmount());
                this.order.setDescription(providers.get(0).getDenominations().get(providers.get(0).getDenominations().size() - 1).getDescription());

            }

        }

        // Refilled after the value is settled, so the price tiles draw with the right highlight.
        denominations.clear();
        denominations.addAll(providers.get(0).getDenominations());
        priceAdapter.notifyDataSetChanged();

        // Runs last so the price is looked up in the new denominations list; run earlier, it would
        // search the previous provider's list.
        resolvePageName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_topup_help, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.chat) {
            AppUtils.openChat(getActivity());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // A pull only stops the spinner and fetches nothing. Loads come from onCreateView and
        // onActivityResult.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public String getPageName() {
        return "Mua thẻ cào";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reload rebuilds the categories and calls selectCategory(0), so the provider resets to
        // the first one of the first category.
        if (requestCode == 1003 && resultCode == Activity.RESULT_OK)
            loadCategories();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be attached to a BaseActivity; any other host
        // throws ClassCastException.
        baseActivity = (BaseActivity) activity;
    }

    /**
     * One entry of the server's data array: a name and the providers parsed from its list array.
     */
    public class CardCategory {
        String name;
        ArrayList<CardProvider> providers;

        public ArrayList<CardProvider> getProviders() {
            return providers;
        }

        CardCategory(JSONObject object) {
            try {
                // providers is created before parsing. A missing or bad list therefore leaves an
                // empty list holding the entries parsed so far, not null.
                providers = new ArrayList<>();
                this.name = object.optString("name");
                JSONArray childArray = object.getJSONArray("list");
                for (int i = 0; i < childArray.length(); i++) {
                    providers.add(new CardProvider(childArray.getJSONObject(i)));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * One provider from a category's list: a display name, the code stored on the order, the image
     * URL for the logo, and its face values.
     */
    public class CardProvider {
        String name;
        String code;
        String img;
        ArrayList<CardDenomination2> denominations = new ArrayList<>();

        public ArrayList<CardDenomination2> getDenominations() {
            return denominations;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getImage() {
            return img;
        }

        CardProvider(JSONObject object) {
            name = object.optString("name");
            code = object.optString("code");
            img = object.optString("img");

            // A missing value array leaves no denominations. Each entry is parsed on its own, so
            // an entry that is not an object is skipped and the rest are kept. The face amount is
            // read from the name key and defaults to 0, as does price.
            JSONArray array = object.optJSONArray("value");
            if (array != null) {
                for (int i = 0, count = array.length(); i < count; i++) {
                    try {
                        CardDenomination2 denomination = new CardDenomination2();
                        JSONObject json_denomination = array.getJSONObject(i);
                        denomination.amount = json_denomination.optInt("name", 0);
                        denomination.price = json_denomination.optInt("price", 0);
                        denomination.description = json_denomination.optString("description", "");
                        denominations.add(denomination);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * One face value. amount is compared against the order's value, price is paid per card and
         * feeds the total, and description is shown under the grid as HTML.
         */
        public class CardDenomination2 {
            int amount;
            String description;
            int price;

            public String getDescription() {
                return description;
            }

            public int getPrice() {
                return price;
            }

            public int getAmount() {
                return amount;
            }
        }
    }

    /**
     * Grid of provider logos over the fragment's providers list. Tapping one makes it the order's
     * provider and swaps the price grid to its denominations.
     */
    private class ProviderAdapter extends RecyclerView.Adapter {
        ArrayList<CardProvider> providers;
        Context context;

        public ProviderAdapter(Context context, ArrayList<CardProvider> providers) {
            this.providers = providers;
            this.context = context;
        }

        @Override
        public ProviderAdapter.ProviderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindProvider((ProviderViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return providers.size();
        }

        public ProviderAdapter.ProviderViewHolder createHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_card_provider_item, parent, false);
            ProviderAdapter.ProviderViewHolder viewHolder = new ProviderAdapter.ProviderViewHolder(layoutView);
            return viewHolder;
        }

        public void bindProvider(final ProviderAdapter.ProviderViewHolder holder, final int position) {
            final CardProvider provider = providers.get(position);
            holder.placeholderText.setText(provider.getName());
            // Picasso loads the logo asynchronously. The provider name is hidden once the image
            // arrives and stays visible as a placeholder when loading fails.
            Picasso.get().load(provider.getImage()).into(holder.logo, new Callback() {
                @Override
                public void onSuccess() {
                    holder.placeholderText.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    holder.placeholderText.setVisibility(View.VISIBLE);
                }
            });

            // The tile whose code matches the order's provider is checked and drawn with the blue
            // background; all others get the grey one.
            if (order.getProvider() != null && provider.getCode().equals(order.getProvider())) {
                holder.checkBox.setChecked(true);
                holder.container.setBackground(getCachedResources().getDrawable(R.drawable.regtange_solid_white_blue_5dp_corner));
            } else {
                holder.checkBox.setChecked(false);
                holder.container.setBackground(getCachedResources().getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    order.provider = provider.getCode();
                    order.telcoName = provider.getName();
                    // Redraws the whole grid, so the old selection loses its highlight and the new
                    // one gains it.
                    notifyDataSetChanged();
                    denominations.clear();
                    denominations.addAll(provider.denominations);
                    // Uses the same rule as selectCategory for keeping or replacing the value, but
                    // also guards for a provider with no denominations.
                    boolean needReset = true;
                    for (CardProvider.CardDenomination2 item : provider.getDenominations()) {
                        if (item.getAmount() == order.getValue()) {
                            needReset = false;
                        }
                    }
                    if (needReset) {
                        if (provider.getDenominations() != null && !provider.getDenominations().isEmpty()) {
                            if (provider.getDenominations().size() >= 4) {
                                order.setValue(provider.getDenominations().get(3).getAmount());
                                order.setDescription(provider.getDenominations().get(3).getDescription());
                            } else {
                                order.setValue(provider.getDenominations().get(provider.getDenominations().size() - 1).getAmount());
                                order.setDescription(provider.getDenominations().get(provider.getDenominations().size() - 1).getDescription());
                            }
                        } else {
                            // With no denominations the order gets value 0 and description "", so
                            // resolvePageName shows a total of 0 and hides the description.
                            order.setValue(0);
                            order.setDescription("");
                        }
                    }
                    // The price adapter reads the refilled denominations list. It is notified
                    // before resolvePageName looks the price up in that same list.
                    priceAdapter.notifyDataSetChanged();
                    resolvePageName();
                }
            });
        }


        public class ProviderViewHolder extends RecyclerView.ViewHolder {
            private ImageView logo;
            private RadioButton checkBox;
            private LinearLayout container;
            private TextView placeholderText;

            public ProviderViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                logo = itemLayoutView.findViewById(R.id.img_carrier);
                checkBox = itemLayoutView.findViewById(R.id.cb_carrier);
                container = itemLayoutView.findViewById(R.id.ll_root);
                placeholderText = itemLayoutView.findViewById(R.id.txt_place_holder);
            }
        }
    }

    /**
     * Grid of face values over the fragment's denominations list. The tile whose amount equals the
     * order's value is highlighted with the blue border.
     */
    private class PriceAdapter extends RecyclerView.Adapter {
        ArrayList<CardProvider.CardDenomination2> denominations;
        Context context;

        public PriceAdapter(Context context, ArrayList<CardProvider.CardDenomination2> denominations) {
            this.denominations = denominations;
            this.context = context;
        }

        @Override
        public PriceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindPrice((PriceViewHolder) viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return denominations.size();
        }

        public PriceViewHolder createHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buy_card_price_item, parent, false);
            PriceViewHolder viewHolder = new PriceViewHolder(layoutView);
            return viewHolder;
        }

        public void bindPrice(final PriceViewHolder holder, int position) {
            final CardProvider.CardDenomination2 denomination = denominations.get(position);

            // The amount is shown in thousands using integer division: 50000 becomes "50K" and
            // 15500 becomes "15K".
            holder.nameText.setText(NumberFormatter.getInstance().formatInt(denomination.getAmount() / 1000) + "K");
            holder.priceText.setText("Giá: " + String.format(getCachedResources().getString(R.string.format_amount), NumberFormatter.getInstance().formatInt(denomination.getPrice())));

            if (order.getValue() == denomination.getAmount()) {
                holder.container.setBackground(getCachedResources().getDrawable(R.drawable.regtange_solid_blue_boder));
            } else {
                holder.container.setBackground(getCachedResources().getDrawable(R.drawable.regtange_solid_white_grey_5dp_corner));
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fields are set directly, the same values that setValue and setDescription set
                    // elsewhere.
                    order.value = denomination.getAmount();
                    order.description = denomination.description;
                    notifyDataSetChanged();
                    resolvePageName();
                    // The scroll is posted so it runs after the grid and the description are laid
                    // out again, then moves to the bottom of the page.
                    scrollview.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollview.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });

        }


        public class PriceViewHolder extends RecyclerView.ViewHolder {
            protected TextView nameText;
            protected TextView priceText;
            private RelativeLayout container;

            public PriceViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                nameText = itemLayoutView.findViewById(R.id.txt_name);
                priceText = itemLayoutView.findViewById(R.id.txt_price);
                container = itemLayoutView.findViewById(R.id.ll_root);
            }
        }
    }
}
