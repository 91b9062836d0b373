/*
 * Shows a non-cancellable confirmation for refunding one booking, collecting a refund reason and,
 * when the application requires it, a wallet password. The constructor stores the booking,
 * message, listener and password rule. onCreate then builds the views and runs setupDialog, which
 * wires the buttons and text watchers. Each edit re-runs updateConfirmButton, so confirming is
 * possible only while the trimmed reason, and the password when required, are non-blank. Either
 * button closes the dialog, but only the positive one reports the inputs.
 */
package com.peltelix.screen.ticket;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.database.model.Booking;

public class ConfirmRefundDialog extends Dialog implements View.OnClickListener {
	private BaseActivity activity;
	private ApplicationController app;
	private TextView descriptionView;
	private EditText passwordEdit;
	private EditText reasonEdit;
	private Button negativeButton;
	private Button positiveButton;
	private RefundConfirmListener listener;
	private Booking ticket;
	private String message;
	private boolean passwordRequired;

	public ConfirmRefundDialog(BaseActivity activity, Booking ticket, String desc, RefundConfirmListener listener) {
		super(activity, R.style.DialogFullscreen);
		this.app = (ApplicationController) activity.getApplicationContext();
		this.activity = activity;
		this.listener = listener;
		this.ticket = ticket;

		this.message = desc;
		// Read once here, so a change to the setting while the dialog is open is not seen;
		// setupDialog and updateConfirmButton both rely on this cached value.
		this.passwordRequired = app.isPasswordRequired();
		// Back presses and outside taps do not close it; only the two buttons do.
		this.setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, since window features cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm_refund_ticket);
		descriptionView = (TextView) findViewById(R.id.dialog_desc);
		passwordEdit = (EditText) findViewById(R.id.dialog_wallet_password);
		reasonEdit = (EditText) findViewById(R.id.dialog_refund_reason);
		negativeButton = (Button) findViewById(R.id.dialog_button_negative);
		positiveButton = (Button) findViewById(R.id.dialog_button_positive);
		// Runs last because it dereferences every view looked up above.
		setupDialog();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any other clicked view, here the negative button, skips the listener and only dismisses.
		if (id == R.id.dialog_button_positive) {
			// The password field is read even when hidden, so the listener must not expect a
			// non-empty password unless one is required.
			String password = passwordEdit.getText().toString().trim();
			String reason = reasonEdit.getText().toString().trim();
			listener.onConfirm(ticket, password, reason);
		}
		// Dismissed after onConfirm returns, so the listener runs while the dialog is still
		// showing.
		dismiss();
	}

	private void setupDialog() {
		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
		descriptionView.setText(message);
		if (passwordRequired) {
			passwordEdit.setVisibility(View.VISIBLE);
		} else {
			passwordEdit.setVisibility(View.GONE);
		}
		// Sets the starting state before any typing; empty fields leave the button disabled.
		updateConfirmButton();
		watchInputs();
	}

	private void updateConfirmButton() {
		String password = passwordEdit.getText().toString().trim();
		String reason = reasonEdit.getText().toString().trim();

		// Example: password required, password "  " and reason "late" trims to an empty password,
		// so disabled; with no password required, reason "late" alone enables it.
		if ((passwordRequired && TextUtils.isEmpty(password))
				|| TextUtils.isEmpty(reason)) {
			positiveButton.setEnabled(false);
			// The text colour is set by hand next to the enabled flag, so both branches must keep
			// them paired.
			positiveButton.setTextColor(ContextCompat.getColor(app, R.color.colorPrimary100));
		} else {
			positiveButton.setEnabled(true);
			positiveButton.setTextColor(ContextCompat.getColor(app, R.color.colorPrimary));
		}
	}

	private void watchInputs() {
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-checks both fields on every edit, not only the one that changed.
				updateConfirmButton();
			}
		});

		reasonEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateConfirmButton();
			}
		});
	}

	/**
	 * Receives the constructor's booking with the trimmed password and reason; only the positive
	 * button triggers it.
	 */
	public interface RefundConfirmListener {
		void onConfirm(Booking booking, String password, String reason);
	}
}
