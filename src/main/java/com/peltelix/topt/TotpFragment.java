/*
 * Each second while the screen is resumed, the code reads the stored key, strips its spaces, turns
 * it from base32 into bytes and then into hex with TotpCrypto, and builds the code for the current
 * period with TotpGenerator. It then shows that code together with the seconds left in the period.
 * The copy button copies whichever code the last tick produced, and the close button finishes the
 * hosting activity.
 */
package com.peltelix.topt;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.base.BaseFragment;
import com.peltelix.utils.AppUtils;

import java.io.IOException;

/**
 * Shows the one-time code that this device makes from the TOTP key stored when the key was added
 * (TwoStepFragment), renewed every period, to type into the sign-in's two-step dialog.
 */
public class TotpFragment extends BaseFragment {

    /**
     * Used both for the generator's period and for the countdown, so the shown seconds and the
     * code change at the same moment.
     */
    private static final int PERIOD = 30;
    private static final int DIGITS = 6;

    /**
     * new Handler() binds to the looper of the thread that builds the fragment, so tick runs on
     * that thread and may touch views.
     */
    private final Handler handler = new Handler();
    private TextView codeText;
    /**
     * The empty string means no valid code, and the copy click returns early on it.
     */
    private String code = "";

    /**
     * Reposts itself every 1000 ms, so the countdown updates each second and a new code appears
     * once a period boundary passes.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showCode();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public String getPageName() {
        return "Mã xác thực TOTP";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_totp, container, false);
        codeText = (TextView) view.findViewById(R.id.txt_content);
        view.findViewById(R.id.txt_coppy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code.length() == 0) return;
                AppUtils.copyToClipboard(getActivity(), code);
                Toast.makeText(getActivity(), "Đã sao chép mã " + code, Toast.LENGTH_SHORT).show();
            }
        });
        view.findViewById(R.id.txt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: ticks only run while the fragment is resumed, so codeText is never
        // updated once the view is hidden.
        handler.post(tick);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(tick);
        super.onPause();
    }

    private void showCode() {
        String key = AppPreferences.getTotpKey(getActivity()).replaceAll(" ", "");
        if (key.length() == 0) {
            code = "";
            codeText.setText("Chưa có khóa TOTP trên thiết bị này. Hãy thêm khóa trong mục Xác thực 2 lớp.");
            return;
        }
        try {
            // An IOException comes only from TotpCrypto on a character outside base32; a bad hex
            // key would make generate return "" instead.
            code = new TotpGenerator("", "", TotpCrypto.transform(TotpCrypto.transform(key, 1), 0), PERIOD, DIGITS).generate();
        } catch (IOException e) {
            e.printStackTrace();
            code = "";
            codeText.setText("Khóa TOTP không hợp lệ");
            return;
        }
        // Seconds left in the period, from 1 to 30. For example, at 1000 s, 1000 % 30 = 10, so 20
        // seconds remain.
        long left = PERIOD - System.currentTimeMillis() / 1000 % PERIOD;
        codeText.setText(code + "\nCòn " + left + " giây");
    }
}
