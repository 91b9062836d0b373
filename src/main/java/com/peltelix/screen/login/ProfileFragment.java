/*
 * Shows the signed-in user's profile and opens the screens that change it. onCreateView reads the
 * argument flags and binds the views. The private resolvePageName fills in the user id, the
 * Facebook avatar with its blurred background, the password labels and the click handlers.
 * onResume runs it again together with loadUserInfo, so the screen reflects the current User from
 * getApp each time it returns. Each linked screen opens inside SingleFragmentActivity, whose class
 * name goes in the "fragment" extra; the options menu logs out through PeltelixApi. The host must
 * be a BaseActivity.
 */
package com.peltelix.screen.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Picasso;
import jp.wasabeef.picasso.transformations.BlurTransformation;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.User;
import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.card.UpdateProfileFragment;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.listener.HomeListenerManager;
import com.peltelix.twostep.TwoStepFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment {

    private TextView txtEmail, txtMobile, txtName, txtUserId, txtChangePass, txtTwoStep, txtForgetPass, txtUpdateInfo;
    private CircleImageView imgAvatar;
    private ImageView imgBackground;
    View rootView;
    private BaseActivity activity;

    /**
     * Read from the fragment arguments in onCreateView; without arguments they keep these
     * defaults.
     */
    boolean nextStep = false;
    boolean fromDeposit = false;
    boolean resetPass = false;
    String fragmentName = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseActivity.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // menu_edit supplies the action_logout item checked in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Only once the logout reply arrives does the app clear the session, log out of
            // Facebook, ask the home screen to refresh and finish the host; onFinish does nothing.
            PeltelixApi.logout(new ResponseHandler() {
                @Override
                public boolean onResult(JSONObject response) {
                    getApp().clearSession();
                    LoginManager.getInstance().logOut();
                    HomeListenerManager.getInstance().notifyHomeRefresh();
                    activity.finish();
                    return false;
                }

                @Override
                public void onFinish() {
                }
            });
            return true;
        }
        // Any item other than action_logout opens UpdateProfileFragment and then also goes to the
        // default handling.
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", UpdateProfileFragment.class.getName());
        startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on every resume picks up changes made in the screens opened from here.
        resolvePageName();

        loadUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_layout_v2, container, false);
        FacebookSdk.sdkInitialize(activity);

        // Each flag is read with a false default; fragment is kept only when the key is present.
        if(getArguments() != null){
            nextStep = getArguments().getBoolean("next_step", false);
            fromDeposit = getArguments().getBoolean("from_deposit", false);
            resetPass = getArguments().getBoolean("reset_pass", false);
            if(getArguments().containsKey("fragment")){
                fragmentName = getArguments().getString("fragment");
            }
        }
        imgBackground = (ImageView) rootView.findViewById(R.id.img_bg);
        imgAvatar = (CircleImageView) rootView.findViewById(R.id.img_avatar);
        txtEmail = (TextView) rootView.findViewById(R.id.txt_email);

        txtTwoStep = (TextView) rootView.findViewById(R.id.txt_2step);
        txtMobile = (TextView) rootView.findViewById(R.id.txt_mobile);
        txtName = (TextView) rootView.findViewById(R.id.name);
        txtUserId = (TextView) rootView.findViewById(R.id.id);
        txtChangePass = (TextView) rootView.findViewById(R.id.txt_change_pass);
        txtForgetPass = (TextView) rootView.findViewById(R.id.txt_forget_pass);
        txtUpdateInfo = (TextView) rootView.findViewById(R.id.txt_update_info);

        // Runs once here for first display and again in every onResume.
        resolvePageName();

        return rootView;
    }

    @Override
    public String getPageName() {
        return "Cá Nhân";
    }

    private void resolvePageName() {
        // Needs txtUserId bound, so it can run only after the view is inflated.
        String id = "Mã người dùng: " + getApp().getCurrentUser().getId();
        txtUserId.setText(id);
        // A non-empty Facebook id selects the Graph picture for that id at 200 by 200 pixels.
        if(getApp().getCurrentUser().getFacebookId() != null && getApp().getCurrentUser().getFacebookId().length() > 0){
            String url = "https://graph.facebook.com/" + getApp().getCurrentUser().getFacebookId() + "/picture?width=200&height=200";
            // The same picture is loaded twice: blurred with radius 30 into the background, and
            // unblurred into the avatar over the default placeholder.
            Picasso.get().load(url).transform(new BlurTransformation(activity, 30)).noFade().into(imgBackground);
            Picasso.get().load(url).placeholder(getCachedResources().getDrawable(R.drawable.img_user_defaul)).noFade().into(imgAvatar);
        }else{
            // Without a Facebook id the avatar gets the default drawable and the background is
            // left as it is.
            imgAvatar.setImageDrawable(getCachedResources().getDrawable(R.drawable.img_user_defaul));
        }

        // When opened from the deposit flow, focus moves to the mobile field.
        if (fromDeposit) {
            txtMobile.requestFocus();
        }

        // if user had set password, it's time to change it
        if (getApp().hasPassword()) {
            // The forgot-password link is shown only when a password exists.
            txtChangePass.setText("Đổi mật khẩu");
            txtForgetPass.setVisibility(View.VISIBLE);
        } else {
            txtChangePass.setText("Đặt mật khẩu");
            txtForgetPass.setVisibility(View.GONE);
        }

        txtTwoStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                intent.putExtra("fragment", TwoStepFragment.class.getName());
                startActivity(intent);
            }
        });



        txtUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                intent.putExtra("fragment", UpdateProfileFragment.class.getName());
                startActivity(intent);
            }
        });

        txtChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SingleFragmentActivity.class);
                intent.putExtra("fragment", ChangePasswordFragment.class.getName());
                startActivity(intent);
            }
        });

        txtForgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to UpdateProfileFragment's static dialog, passing this fragment and
                // its root view.
                UpdateProfileFragment.showForgotPasswordDialog(activity, rootView, ProfileFragment.this);
            }
        });

        // Touches on the root view hide the keyboard.
        KeyboardUtils.bindHideKeyboardOnTouch(activity, rootView);
    }

    private void loadUserInfo() {

        User u = getApp().getCurrentUser();
        // A null user leaves every field as it is.
        if (u != null) {
            // A null email or phone keeps the previous text, while the name is always overwritten.
            if (u.getEmail() != null)
                txtEmail.setText(u.getEmail());
            if (u.getPhone() != null)
                txtMobile.setText(u.getPhone());
            txtName.setText(u.getAccountName());
        }

    }
}
