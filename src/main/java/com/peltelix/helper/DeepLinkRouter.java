/*
 * Turns links into screen launches: a link with the peltelix scheme is routed by its host, and any
 * other link is handed to ActivityLauncher as a plain URL. resolveFragment maps a host to a class
 * name, either from a fixed table or by loading a class under com.peltelix that extends the
 * support Fragment. openUri launches that target at once, while buildIntent builds the same target
 * as an Intent for the caller to start later. Both send a user with no token to login when the
 * route is listed in ServiceRoutes. Screens hosted in SingleFragmentActivity get the class name in
 * the "fragment" extra and every query parameter as a string extra.
 */
package com.peltelix.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.CarrierLoginFragment;
import com.peltelix.CouponFragment;
import com.peltelix.HomeCostFragment;
import com.peltelix.MainActivity2;
import com.peltelix.OptimizeCostFragment;
import com.peltelix.PackageDetailFragment;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.base.BaseActivity;
import com.peltelix.card.BalanceManagerFragment;
import com.peltelix.card.BuyCardFragmentV2;
import com.peltelix.card.DepositFragment;
import com.peltelix.card.PostpaidTopUpFragment;
import com.peltelix.card.TopupRequestFragment;
import com.peltelix.card.TransferMoneyFragment;
import com.peltelix.promotion.PromotionFragment;
import com.peltelix.screen.bill.BillRemindFragment;
import com.peltelix.screen.bill.BillServiceFragment;
import com.peltelix.screen.bill.BillSubServiceFragment;
import com.peltelix.screen.contact.ConvertContactFragment;
import com.peltelix.screen.exchange.ExchangeBuyCardFragment;
import com.peltelix.screen.exchange.ExchangeSellCardFragment;
import com.peltelix.screen.gotadi.GoTadiActivity;
import com.peltelix.screen.intermediary.IntermediaryMainFragment;
import com.peltelix.screen.lixi.LixiMainFragment;
import com.peltelix.screen.login.LoginActivity;
import com.peltelix.screen.ticket.TicketActivity;
import com.peltelix.screen.transfer.MainFragment;
import com.peltelix.screen.webview.WebViewActivity;
import com.peltelix.simconfig.VasMenuFragment;

import java.util.Set;

public class DeepLinkRouter {

	private static final String tag = "c";
	
	private static DeepLinkRouter instance;
	
	private DeepLinkRouter(){
		
	}
	
	/**
	 * Creates the one shared instance on first use; synchronized so that two threads cannot each
	 * create one. The router has no instance fields, so the shared instance carries no state.
	 */
	public static synchronized DeepLinkRouter getInstance(){
		if(instance == null){
			instance = new DeepLinkRouter();
		}
		return instance;
	}

	/**
	 * Entry point for a raw link string; it decides between deep-link routing and opening a plain
	 * URL.
	 */
	public void openLink(Context context, String link) {
        Log.i(tag, "openSchemaLink Link: " + link);
        // A null context or an empty link stops here, and the error toast is shown only when there
        // is a context to show it from.
        if(context == null || TextUtils.isEmpty(link)){
            if (context != null) {
                Toast.makeText(context, context.getResources().getString(R.string.msg_e_601_not_define), Toast.LENGTH_LONG).show();
            }
            return;
        }

        Uri uri = Uri.parse(link);
        //deep link
        if (uri != null && "peltelix".equals(uri.getScheme())) {
            openUri(context, uri);
        }
        //normal link
        else {
            ActivityLauncher.openUrlWithTaskFlag(context, link);
        }
    }

    /**
     * Expects a uri whose scheme was already checked. The host is the route, and its query
     * parameters become the screen's arguments.
     */
    public void openUri(Context context, Uri uri) {
        Log.i(tag, "openSchemaLink uri: " + uri);

        Intent intent;
        Resources resources = context.getResources();
        ApplicationController appController = (ApplicationController)context.getApplicationContext();

        String route = uri.getHost();
        String fragment = resolveFragment(route);

        // A route that maps to no screen, including a null host, sends the user to the app's store
        // page instead.
        if (TextUtils.isEmpty(fragment)) {
            ActivityLauncher.openInPlayStore(context, "com.peltelix");
            return;
        }

        //not login and launch service route
        boolean launchOtherRoute = TextUtils.isEmpty(appController.getCurrentUser().getToken()) && ServiceRoutes.isServiceRoute(route);
        // Login is required only when the token is null or empty and the route is listed in
        // ServiceRoutes. Routes such as com.peltelix.promotion, and every route resolved by class
        // name, open without a token.
        if(launchOtherRoute){
            showLoginRequired(context, resources, fragment);
            return;
        }

        // These three targets are activities rather than fragments, so each gets its own launch
        // path; every other name is hosted in SingleFragmentActivity.
        if (fragment.equals(TicketActivity.class.getName())) {
            ActivityLauncher.openTicket(context);
        } else if (fragment.equals(WebViewActivity.class.getName())) {
            intent = buildWebViewIntent(context, uri);
            ActivityLauncher.startIntent(context, intent);
        } else if (fragment.equals(GoTadiActivity.class.getName())) {
            intent = buildGoTadiIntent(context, uri);
            ActivityLauncher.startIntent(context, intent);
        } else{
            openFragment(context, fragment, uri);
        }
    }

    /**
     * Same as buildIntent with the new-task flag always set.
     */
    public Intent createLinkIntent(Context context, String link) {
        return buildIntent(context, link, true);
    }

    /**
     * Builds, but does not start, the intent that openLink would launch. It differs on two cases:
     * a route with no screen falls back to the home screen rather than the store page, and a route
     * that needs login yields a bare LoginActivity intent.
     */
    public Intent buildIntent(Context context, String link, boolean isNewTask){
        Intent intent;
        // An empty link means the home screen: MainActivity2 showing HomeCostFragment.
        if(TextUtils.isEmpty(link)){
            intent = new Intent(context, MainActivity2.class);
            intent.putExtra("fragment", HomeCostFragment.class.getName());
        } else {
            Uri uri = Uri.parse(link);
            //deep link
            if (uri != null && "peltelix".equals(uri.getScheme())) {
                ApplicationController appController = (ApplicationController)context.getApplicationContext();
                String route = uri.getHost();
                String fragment = resolveFragment(route);
                if (TextUtils.isEmpty(fragment)) {
                    intent = new Intent(context, MainActivity2.class);
                    intent.putExtra("fragment", HomeCostFragment.class.getName());
                } else {
                    //not login and launch service route
                    boolean launchOtherRoute = TextUtils.isEmpty(appController.getCurrentUser().getToken()) && ServiceRoutes.isServiceRoute(route);
                    // The requested route is not put on the login intent, so the user lands on
                    // login only.
                    if(launchOtherRoute){
                        intent = new Intent(context, LoginActivity.class);
                    } else{
                        if (fragment.equals(TicketActivity.class.getName())) {
                            intent = new Intent(context, TicketActivity.class);
                        } else if (fragment.equals(WebViewActivity.class.getName())) {
                            intent = buildWebViewIntent(context, uri);
                        } else if (fragment.equals(GoTadiActivity.class.getName())) {
                            intent = buildGoTadiIntent(context, uri);
                        } else {
                            // Packs the fragment name and the query parameters the same way
                            // openFragment does.
                            intent = new Intent(context, SingleFragmentActivity.class);
                            intent.putExtra("fragment", fragment);
                            final Set<String> args = uri.getQueryParameterNames();
                            for (String argName : args) {
                                String argValue = uri.getQueryParameter(argName);
                                intent.putExtra(argName, argValue);
                            }
                        }
                    }
                }
            }
            //normal link
            else {
                // A link with any other scheme becomes a plain ACTION_VIEW intent on the parsed
                // Uri.
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
        }

        // setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NEW_TASK alone.
        if(isNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Matches the route exactly against the table, so "com.peltelix.card" and
     * "com.peltelix.card.game" never shadow each other. Any route not in the table falls through
     * to a class-name lookup, and the result is null when nothing resolves.
     */
    public String resolveFragment(String route){
        String fragment;
        if ("com.peltelix.card".equals(route)) {
                fragment = TopupRequestFragment.class.getName();
        } else if( "com.peltelix.optimize".equals(route)){
            fragment = OptimizeCostFragment.class.getName();
        } else if( "com.peltelix.vas".equals(route)){
            fragment = VasMenuFragment.class.getName();
        } else if( "com.peltelix.package".equals(route)){
            fragment = PackageDetailFragment.class.getName();
        } else if( "com.peltelix.card.postpaid".equals(route)){
            fragment = PostpaidTopUpFragment.class.getName();
        } else if( "com.peltelix.card.game".equals(route)){
            fragment = BuyCardFragmentV2.class.getName();
        } else if( "com.peltelix.card.wallet".equals(route)){
            fragment = BalanceManagerFragment.class.getName();
        } else if( "com.peltelix.card.deposit".equals(route)){
            fragment = DepositFragment.class.getName();
        } else if( "com.peltelix.card.transferMoney".equals(route)){
            fragment = TransferMoneyFragment.class.getName();
        } else if( "com.peltelix.coupon".equals(route)){
            fragment = CouponFragment.class.getName();
        } else if( "com.peltelix.promotion".equals(route)){
            fragment = PromotionFragment.class.getName();
        } else if( "com.peltelix.bill".equals(route)){
            fragment = BillServiceFragment.class.getName();
        } else if( "com.peltelix.bill.subservice".equals(route)){
            fragment = BillSubServiceFragment.class.getName();
        } else if( "com.peltelix.compare".equals(route)){
            fragment = CarrierLoginFragment.class.getName();
        } else if( "com.peltelix.bill.remind".equals(route)){
            fragment = BillRemindFragment.class.getName();
        } else if( "com.peltelix.transfer.main".equals(route)){
            fragment = MainFragment.class.getName();
        } else if( "com.peltelix.contact.convert".equals(route)){
            fragment = ConvertContactFragment.class.getName();
        } else if( "com.peltelix.ticket.car".equals(route)){
            fragment = TicketActivity.class.getName();
        } else if( "com.peltelix.webView".equals(route)){
            fragment = WebViewActivity.class.getName();
        } else if( "com.peltelix.gotadi".equals(route)){
            fragment = GoTadiActivity.class.getName();
        } else if( "com.peltelix.intermediary".equals(route)){
            fragment = IntermediaryMainFragment.class.getName();
        } else if( "com.peltelix.exchange.buyCard".equals(route)){
            fragment = ExchangeBuyCardFragment.class.getName();
        } else if( "com.peltelix.exchange.sellCard".equals(route)){
            fragment = ExchangeSellCardFragment.class.getName();
        } else if( "com.peltelix.lixi".equals(route)){
            fragment = LixiMainFragment.class.getName();
        }
        else {
            // Not in the table, so the route itself is tried as a fully qualified class name.
            fragment = loadFragmentClass(route);
        }
        return fragment;
    }

    /**
     * Returns the class name only when the route starts with "com.peltelix." and names a class
     * that extends the support Fragment. Otherwise it returns null. A class that does not exist
     * throws ClassNotFoundException, and a null route throws when startsWith is called on it; both
     * exceptions are caught and give null.
     */
    public String loadFragmentClass(String route) {
        try {
            // Only the app's own screens open by class name.
            if (!route.startsWith("com.peltelix.")) return null;
            Class fragmentClass = Class.forName(route);
            // A class that exists but is not a Fragment, for example an Activity, is rejected, so
            // callers treat the route as unknown.
            if (!Fragment.class.isAssignableFrom(fragmentClass)) return null;
            JLog.d(tag, "otherFragment: " + fragmentClass.getName());
            return fragmentClass.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Routes that require a logged-in user.
     */
    public static final class ServiceRoutes{
        /**
         * Exact host matches for 17 routes. The 7 table routes left out (optimize, vas, package,
         * promotion, compare, contact.convert, webView) never require a token.
         */
        private static boolean isServiceRoute(final String route){
            return  "com.peltelix.card".equals(route)
                    || "com.peltelix.card.postpaid".equals(route)
                    || "com.peltelix.card.game".equals(route)
                    || "com.peltelix.card.wallet".equals(route)
                    || "com.peltelix.card.transferMoney".equals(route)
                    || "com.peltelix.card.deposit".equals(route)
                    || "com.peltelix.coupon".equals(route)
                    || "com.peltelix.bill".equals(route)
                    || "com.peltelix.bill.subservice".equals(route)
                    || "com.peltelix.bill.remind".equals(route)
                    || "com.peltelix.transfer.main".equals(route)
                    || "com.peltelix.ticket.car".equals(route)
                    || "com.peltelix.gotadi".equals(route)
                    || "com.peltelix.intermediary".equals(route)
                    || "com.peltelix.exchange.buyCard".equals(route)
                    || "com.peltelix.exchange.sellCard".equals(route)
                    || "com.peltelix.lixi".equals(route)
                    ;
        }
    }

    /**
     * A BaseActivity handles the redirect itself with request code 1003. Any other context starts
     * LoginActivity in a new task, because Android requires FLAG_ACTIVITY_NEW_TASK when an
     * activity is started from a non-Activity context.
     */
    private void showLoginRequired(Context context, Resources resources,  String fragment){
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).navigateToLogin(1003);
        } else {
            Intent i = new Intent(context, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Hosts the named fragment in SingleFragmentActivity and starts it at once; an empty name
     * falls back to the home screen.
     */
    private void openFragment(Context context, String fragment, Uri uri){
        Intent intent;
        if (TextUtils.isEmpty(fragment)) {
            intent = new Intent(context, MainActivity2.class);
            intent.putExtra("fragment", HomeCostFragment.class.getName());
        } else {
            intent = new Intent(context, SingleFragmentActivity.class);
            intent.putExtra("fragment", fragment);
            // Each parameter is copied as a String extra. For a repeated name, getQueryParameter
            // returns the first value, so "?a=1&a=2" gives a = "1".
            final Set<String> args = uri.getQueryParameterNames();
            for (String argName : args) {
                String argValue = uri.getQueryParameter(argName);
                intent.putExtra(argName, argValue);
            }
        }
        // An Activity context starts the screen in its own task; any other context needs the
        // new-task flag or the start fails.
        if (context instanceof Activity) {
            Log.d(tag, "open from activity");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reads url, type, title and header from the deep link's query string.
     */
    public static Intent buildWebViewIntent(Context context, Uri uri) {
        Intent intent;
        final String url = uri.getQueryParameter("url");
        final String target = uri.getQueryParameter("type");
        final String title = uri.getQueryParameter("title");
        // header is false when absent, and also when its value is "false" or "0" in any case; any
        // other value, such as "1", gives true.
        final boolean header = uri.getBooleanQueryParameter("header", false);

        // Only type=browser together with a non-empty url leaves the app. Otherwise the in-app
        // WebViewActivity opens, even when url is null.
        if ("browser".equals(target) && !TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
        } else {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("header", header);
        }
        return intent;
    }

    /**
     * Passes the type query parameter through unchanged; it is null when the link has none.
     */
    public static Intent buildGoTadiIntent(Context context, Uri uri) {
        Intent intent;
        final String type = uri.getQueryParameter("type");

        intent = new Intent(context, GoTadiActivity.class);
        intent.putExtra("type", type);
        return intent;
    }
}
