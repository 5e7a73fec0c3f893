/*
 * Parses the payment result handed over in the intent, reports success or failure to the
 * SXTalteRex singleton, clears it, and then fills the result views. initializeData must run before
 * initializeView, because the views read the fields that parsing sets.
 */
package com.ralreno.core.util.js.webchatpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.core.util.js.cmcc.SXTalteRex;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import org.json.JSONObject;

import unnamed.AppConstants;

/**
 * Shows the payment outcome from the "result_response" extra (payAmount, status, statusInfo) and
 * reports it back through the SXTalteRex singleton.
 */
public class NotificationActivity extends BaseActivity {
    private TextView mtvTitle;
    private ImageButton mBtnTitleGoback;
    private TextView mtvNotification;
    private LinearLayout mLLAnswer;
    private TextView mtvAmount;

    private String answer, resultResponse, payStatus, payInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        // Order matters: initializeView reads payInfo, payStatus and answer, which initializeData
        // sets.
        initializeData();
        initializeView();
    }

    private void initializeData() {
        Intent intent = getIntent();
        resultResponse = intent.getStringExtra("result_response");
        JSONObject json;
        try {
            // Fields are read in order, and the first missing key throws. If "payAmount" is
            // absent, status and info stay null, so the code below takes the failure path. A
            // missing extra makes this constructor throw, with the same result.
            json = new JSONObject(resultResponse);
            answer = json.getString("payAmount");
            payStatus = json.getString("status");
            payInfo = json.getString("statusInfo");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Log.d(AppConstants.LOG_TAG, resultResponse);
        SXTalteRex rex = SXTalteRex.getInstance();
        // "0" from the server means success. It is passed on as code 0, which SXTalteRex reports
        // as status "1".
        if ("0".equals(payStatus)) {
            // getInstance() returns null if SXTalteRex was not initialised before this activity
            // started; nothing is reported then.
            if (rex != null) {
                rex.returnResult(0, payInfo);
            }
        } else {
            toastToMessage("支付失败");
            if (rex != null) {
                rex.returnResult(1, "");
            }
        }
        // Cleared after reporting, so the next payment creates a fresh instance with its own
        // listener rather than reusing this one.
        SXTalteRex.clear();
    }

    private void initializeView() {

        // 结果提示
        mtvNotification = (TextView) findViewById(R.id.mTV_notification);
        mtvNotification.setText(payInfo);

        // 金额
        mLLAnswer = (LinearLayout) findViewById(R.id.mLLAnswer);

        mtvAmount = (TextView) findViewById(R.id.mPayAmount);
        if (!TextUtils.isEmpty(payStatus) && "0".equals(payStatus)) { // 支付成功
            mtvAmount.setText(answer);
        } else {
            // INVISIBLE hides the amount row but keeps its space in the layout. This happens for
            // every status other than "0", including a null one.
            mLLAnswer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        }
    }
}
