/*
 * Shows the signed-in user's name, email and phone, lets the user edit them and sends the changes
 * to the server, then optionally moves on to a follow-up screen. onCreateView reads the flags
 * first, binds the views, starts a server fetch of the user's fields and fills the inputs from the
 * cached User. The fetch later decides which inputs are editable and fills them again. Submitting
 * validates the name, asks for confirmation, posts the values, and on success updates and saves
 * the cached User before finishing or routing onward. The static forgot-password dialog takes its
 * context, view and fragment as arguments, so other screens can call it too.
 */
package com.peltelix.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.HomeCostFragment;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.User;
import com.peltelix.api.ResponseHandler;
import com.peltelix.api.PeltelixApi;
import com.peltelix.base.BaseActivity;
import com.peltelix.base.BaseFragment;
import com.peltelix.helper.KeyboardUtils;
import com.peltelix.listener.HomeListenerManager;
import com.peltelix.screen.gotadi.GoTadiActivity;
import com.peltelix.screen.ticket.TicketActivity;
import com.peltelix.screen.webview.WebViewActivity;
import com.peltelix.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdateProfileFragment extends BaseFragment implements View.OnClickListener {

	private static final String TAG = "y";

	/**
	 * Inflated once in onCreateView; the response callbacks use it as the Snackbar anchor after
	 * checking that it and the activity still exist.
	 */
	private View rootView;
	/**
	 * Set in onAttach by a cast, so a host that is not a BaseActivity throws ClassCastException
	 * there.
	 */
	private BaseActivity activity;
	/**
	 * nextStep shows the cancel button and makes openNextScreen route anywhere; fromDeposit
	 * focuses the phone input and finishes the host after a successful update; resetPass opens the
	 * forgot-password dialog on every view creation.
	 */
	private boolean nextStep = false;
	private boolean fromDeposit = false;
	private boolean resetPass = false;
	private View cancelButton;
	private TextView oldPassword;
	private View oldPasswordLayout;
	private EditText emailInput;
	private EditText phoneInput;
	private EditText nameInput;
	private View resetPasswordButton;
	private View submitButton;

	/**
	 * Class name of the screen openNextScreen opens; null, WebViewActivity or GoTadiActivity fall
	 * back to HomeCostFragment.
	 */
	private String fragment = null;

	@Override
	public String getPageName() {
		return getCachedResources().getString(R.string.title_update_info);
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu runs and the menu_blank menu replaces any host items.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_blank, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.update_profile, container, false);
		// Must run before setupViews, which reads the flags restored here.
		restoreState(savedInstanceState);

		findViews();
		// Needs the views bound above, because its callback enables or disables the inputs and
		// then calls fillUserInfo again with the server's values.
		loadUserInfo();
		setListeners();
		setupViews();
		// Fills from the cached User right away; the server data may overwrite it later.
		fillUserInfo();

		KeyboardUtils.bindHideKeyboardOnTouch(activity, rootView);
		return rootView;
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match restoreState, where saved state takes priority over fragment arguments.
		outState.putBoolean("next_step", nextStep);
		outState.putBoolean("from_deposit", fromDeposit);
		outState.putBoolean("reset_pass", resetPass);
		outState.putString("fragment", fragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel:
				openNextScreen();
				break;
			case R.id.reset_password:
				showForgotPasswordDialog(activity, rootView, this);
				break;
			case R.id.submit:
				submitUpdate();
				break;
		}
	}

	/**
	 * Without saved state or arguments the flags stay false and fragment stays null; fragment
	 * changes from arguments only when the key is present.
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			nextStep = savedInstanceState.getBoolean("next_step");
			fromDeposit = savedInstanceState.getBoolean("from_deposit");
			resetPass = savedInstanceState.getBoolean("reset_pass");
			fragment = savedInstanceState.getString("fragment");
		} else if (getArguments() != null) {
			nextStep = getArguments().getBoolean("next_step", false);
			fromDeposit = getArguments().getBoolean("from_deposit", false);
			resetPass = getArguments().getBoolean("reset_pass", false);
			if (getArguments().containsKey("fragment")) {
				fragment = getArguments().getString("fragment");
			}
		}
	}

	private void findViews() {
		cancelButton = rootView.findViewById(R.id.cancel);
		oldPassword = (TextView) rootView.findViewById(R.id.old_password);
		oldPasswordLayout = rootView.findViewById(R.id.old_password_layout);
		emailInput = (EditText) rootView.findViewById(R.id.email);
		phoneInput = (EditText) rootView.findViewById(R.id.phone);
		nameInput = (EditText) rootView.findViewById(R.id.name);
		resetPasswordButton = rootView.findViewById(R.id.reset_password);
		submitButton = rootView.findViewById(R.id.submit);
	}

	private void setupViews() {
		if (nextStep) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
		if (resetPass) {
			showForgotPasswordDialog(activity, rootView, this);
		}
		if (fromDeposit) {
			phoneInput.requestFocus();
		}

		// The old-password row appears only for accounts the app reports as having a password.
		if (getApp().hasPassword()) {
			oldPasswordLayout.setVisibility(View.VISIBLE);
		} else {
			oldPasswordLayout.setVisibility(View.GONE);
		}

		// The title is set only when the host is not a SingleFragmentActivity.
		if (!(getActivity() instanceof SingleFragmentActivity)) {
			activity.setActionBarTitle(getCachedResources().getString(R.string.title_update_info));
		}
	}

	private void setListeners() {
		resetPasswordButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Email and phone are written only when non-null, but the name is always written. The cursor
	 * moves to the end only for enabled inputs, for example a 5-character email gives selection 5,
	 * and a null name gives 0.
	 */
	private void fillUserInfo() {
		User subscriberInfo = getApp().getCurrentUser();
		if (subscriberInfo != null) {
			if (subscriberInfo.getEmail() != null) {
				emailInput.setText(subscriberInfo.getEmail());
				if (emailInput.isEnabled()) {
					emailInput.setSelection(subscriberInfo.getEmail().length());
				}
			}
			if (subscriberInfo.getPhone() != null) {
				phoneInput.setText(subscriberInfo.getPhone());
				if (phoneInput.isEnabled()) {
					phoneInput.setSelection(subscriberInfo.getPhone().length());
				}
			}
			nameInput.setText(subscriberInfo.getAccountName());
			if (nameInput.isEnabled()) {
				nameInput.setSelection(subscriberInfo.getAccountName() != null ? subscriberInfo.getAccountName().length() : 0);
			}
		}
	}

	/**
	 * Does nothing unless nextStep is set. With fragment null it becomes HomeCostFragment's name
	 * and a SingleFragmentActivity is started with that name as the "fragment" extra. With
	 * TicketActivity's name, TicketActivity itself is started. The field is overwritten, so later
	 * saved state keeps the replacement.
	 */
	private void openNextScreen() {
		if (nextStep) {
			// to home cost
			if (fragment == null || fragment.equals(WebViewActivity.class.getName()) || fragment.equals(GoTadiActivity.class.getName())) {
				fragment = HomeCostFragment.class.getName();
			}
			Intent intent;
			if (fragment.equals(TicketActivity.class.getName())) {
				intent = new Intent(getApp(), TicketActivity.class);
			} else {
				intent = new Intent(getApp(), SingleFragmentActivity.class);
			}
			intent.putExtra("fragment", fragment);
			startActivity(intent);
		}
	}

	public static void showForgotPasswordDialog(final Context context, final View view, final Fragment fragment) {
		// The context's application must be an ApplicationController with a current user, because
		// getCurrentUser() is dereferenced without a check.
		final ApplicationController app = (ApplicationController) context.getApplicationContext();
		// A null or empty email shows an information dialog and sends no request.
		if (app.getCurrentUser().getEmail() == null || app.getCurrentUser().getEmail().equals("")) {
			new MaterialDialog.Builder(context)
					.title("Opps")
					.content("Bạn không có email. Vui lòng liên hệ với chúng tôi để được hỗ trợ!")
					.positiveText(R.string.close)
					.show();
			return;
		}
		// The msg_forgot_password string is formatted with the user's email as its argument.
		final String content = String.format(context.getResources().getString(R.string.msg_forgot_password), app.getCurrentUser().getEmail());
		new MaterialDialog.Builder(context)
				.title(context.getString(R.string.forget_pass))
				.content(content)
				.negativeText("KHÔNG")
				.positiveText("GỬI MAIL")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						final MaterialDialog progressDialog = new MaterialDialog.Builder(context)
								.title(R.string.title_requesting)
								.content(R.string.msg_waiting)
								.progress(true, 0)
								.canceledOnTouchOutside(false)
								.show();
						// The progress dialog shown above is dismissed by the onFinish callback
						// and by onResult once the fragment check passes.
						PeltelixApi.resetPassword(new ResponseHandler() {
							@Override
							public void onFinish() {
								progressDialog.dismiss();
								Snackbar.make(view, context.getResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
							}

							@Override
							public boolean onResult(JSONObject response) {
								// Skips all dialogs when the fragment is null or detached, or the
								// context is null.
								if (fragment == null || !fragment.isAdded() || context == null) {
									return false;
								}
								progressDialog.dismiss();
								JSONObject data = response.optJSONObject("data");
								// Success requires data.success to equal 1; a missing data object
								// or a missing key (read as -1) shows the failure dialog.
								if (data != null && data.optInt("success", -1) == 1) {
									new MaterialDialog.Builder(context)
											.title(R.string.title_notify)
											.content("Mật khẩu mới đã được gửi vào email " +app.getCurrentUser().getEmail()+". Hãy dùng mật khẩu được cung cấp để đổi lại mật khẩu của bạn")
											.positiveText(R.string.close)
											.show();
								} else {
									new MaterialDialog.Builder(context)
											.title(R.string.title_notify)
											.content("Không thể đổi mật khẩu. Vui lòng thử lại hoặc liên hệ với chúng tôi để được hỗ trợ")
											.positiveText(R.string.close)
											.show();
								}
								return false;
							}
						});
					}
				})
				.show();
	}

	private void submitUpdate() {
		// Only the name is trimmed; the other values are sent as typed.
		final String password = oldPassword.getText().toString();
		final String email = emailInput.getText().toString();
		final String phone = phoneInput.getText().toString();
		final String userName = nameInput.getText().toString().trim();

		// The name is checked only when its input is enabled, so a disabled empty name passes.
		if (nameInput.isEnabled() && TextUtils.isEmpty(userName)) {
			nameInput.setError(getCachedResources().getString(R.string.input_empty));
			nameInput.requestFocus();
			return;
		}

		new MaterialDialog.Builder(activity)
				.title("Xác nhận")
				.content("Xác nhận cập nhật thông tin")
				.positiveText("TIẾP TỤC")
				.negativeText("HỦY")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						HashMap<String, String> params = new HashMap<>();
						params.put("user_name", userName);
						params.put("email", email);
						params.put("phone", phone);
						// The password text is sent as its AppUtils.md5 hash.
						params.put("old_password", AppUtils.md5(password));
						params.put("new_password", AppUtils.md5(password));

						PeltelixApi.getApiWithParams("user/update-info", params, new ResponseHandler() {
							@Override
							public void onFinish() {
								// Guards against the callback arriving after the view or activity
								// is gone.
								if (rootView == null || getActivity() == null) {
									return;
								}
								Snackbar.make(rootView, getCachedResources().getString(R.string.msg_e_601_not_define), Snackbar.LENGTH_LONG).show();
							}

							@Override
							public boolean onResult(JSONObject response) {
								// Ignores responses that arrive after the fragment is detached.
								if (!isAdded() || getActivity() == null) {
									return false;
								}
								try {
									JLog.d(TAG, "updateInfo: " + response);
									// If checkLogin rejects the response (with 1003 passed), the
									// host activity is finished instead of showing a message.
									if (checkLogin(response, 1003)) {
										int status = response.optInt("status");
										String msg = response.optString("message");

										// Success needs status 1 and data.success true; any other
										// status shows the server message alone.
										if (status == 1) {
											// getJSONObject and getBoolean throw when a key is
											// missing; the catch below turns that into a Snackbar.
											JSONObject data = response.getJSONObject("data");
											if (data.getBoolean("success")) {
												Snackbar.make(rootView, "Cập nhật thành công!", Snackbar.LENGTH_LONG).show();
												String userName = data.optString("user_name");
												String email = data.optString("email");
												String phone = data.optString("phone");
												// The response's "password" flag is stored as
												// hasPassword, which decides the old-password row's
												// visibility the next time setupViews runs.
												boolean isEnableEmail = data.getBoolean("password");
												User subscriberInfo = getApp().getCurrentUser();
												subscriberInfo.setAccountName(userName);
												subscriberInfo.setEmail(email);
												subscriberInfo.setPhone(phone);
												subscriberInfo.setHasPassword(isEnableEmail);
												// The updated User is saved before routing, so the
												// next screen reads the new values.
												AppPreferences.saveUser(activity, subscriberInfo);
												HomeListenerManager.getInstance().notifyHomeHide();
												// A deposit flow just closes the host; otherwise
												// openNextScreen runs, and it does nothing when
												// nextStep is false.
												if (fromDeposit) {
													activity.finish();
												} else {
													openNextScreen();
												}
											} else {
												Snackbar.make(rootView, msg + ". Vui lòng thử lại", Snackbar.LENGTH_LONG).show();
											}
										} else {
											Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
										}
									} else {
										activity.finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Snackbar.make(rootView, "Lỗi trong quá trình đăng nhập", Snackbar.LENGTH_LONG).show();
								}
								return false;
							}
						});
					}
				})
				.show();
	}

	private void loadUserInfo() {
		// Both callbacks below dismiss this progress dialog.
		activity.showProcessing();
		PeltelixApi.getApiWithParams("user/get-user-info", null, new ResponseHandler() {
			@Override
			public void onFinish() {
				JLog.d(TAG, "getUserInfo: fail");
				activity.dismissProgressDialog();
				activity.showToastById(R.string.msg_e_601_not_define);
			}

			@Override
			public boolean onResult(JSONObject response) {
				JLog.d(TAG, "getUserInfo: " + response);
				activity.dismissProgressDialog();
				if (checkLogin(response)) {
					JSONObject data = response.optJSONObject("data");
					User subscriberInfo = getApp().getCurrentUser();
					if (data != null && subscriberInfo != null) {
						// Each field is an object with "value" and "editable". If the object is
						// missing, the input is disabled, and "editable" defaults to false. For
						// example {"mobile":{"value":"0123","editable":true}} stores phone "0123"
						// and enables the phone input.
						JSONObject userName = data.optJSONObject("user_name");
						JSONObject mobile = data.optJSONObject("mobile");
						JSONObject email = data.optJSONObject("email");
						if (userName != null) {
							subscriberInfo.setAccountName(userName.optString("value"));
							nameInput.setEnabled(userName.optBoolean("editable", false));
						} else {
							nameInput.setEnabled(false);
						}
						if (mobile != null) {
							subscriberInfo.setPhone(mobile.optString("value"));
							phoneInput.setEnabled(mobile.optBoolean("editable", false));
						} else {
							phoneInput.setEnabled(false);
						}
						if (email != null) {
							subscriberInfo.setEmail(email.optString("value"));
							emailInput.setEnabled(email.optBoolean("editable", false));
						} else {
							emailInput.setEnabled(false);
						}

						// The merged values are saved and redrawn, so the inputs show the server
						// copy and its editable state.
						AppPreferences.saveUser(activity, subscriberInfo);
						fillUserInfo();
					}
				}
				return false;
			}
		});
	}

}
