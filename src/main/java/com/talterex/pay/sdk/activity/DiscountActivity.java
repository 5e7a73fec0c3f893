/*
 * Screen where the user enters a number of points to turn into a discount. The point balance and
 * the largest payable amount arrive as string extras, and a previous choice may be prefilled. As
 * the text changes, PointWatcher converts points to money and clears any entry that exceeds the
 * balance or the payable amount. The checkbox and the input stay in step: typing or tapping ticks
 * it, and unticking clears both fields. Either back path goes through submitResult, which returns
 * result code 2 with isChoose and, when points were entered, pointNumber and discountMoney as
 * strings.
 */
package com.talterex.pay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

import unnamed.ResourceUtil;

public class DiscountActivity extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleText;
	private TextView pointText;
	private EditText pointInput;
	private TextView discountText;
	private CheckBox checkBox;

	/**
	 * Set only in submitResult, from the input text.
	 */
	private int pointNumber;
	private Boolean isChosen;

	private String initialPointNumber;
	private String moneyDiscount;
	/**
	 * Null until an entry is accepted or a prefilled amount is parsed.
	 */
	private Double discountMoney;
	// 积分余额
	private int maxPoint;
	// 最大可支付金额
	private double maxMoney;
	// 判断是否为第一次点击输入框，若是，则清空已有输入
	private Boolean firstTouch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_point"));
		// Must run before initViews, which shows maxPoint and fills the prefilled values.
		readIntentExtras();
		initViews();
	}

	private void initViews() {
		RelativeLayout rlTitle = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "mRl_title"));
		backButton = (ImageButton) rlTitle.findViewById(ResourceUtil.getViewId(this, "mBtn_title_goback"));
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(ResourceUtil.getViewId(this, "mTV_title"));
		titleText.setText(getString(ResourceUtil.getStringId(this, "title_discount")));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitResult();
			}
		});
		pointText = (TextView) findViewById(ResourceUtil.getViewId(this, "tvPointnumber"));
		pointText.setText("积分:" + maxPoint);
		pointInput = (EditText) findViewById(ResourceUtil.getViewId(this, "inputnumber"));
		discountText = (TextView) findViewById(ResourceUtil.getViewId(this, "discountnumber"));
		pointInput.setOnClickListener(this);
		// 积分输入框的监听事件
		firstTouch = true;

		pointInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clears a prefilled value on the first touch only, so the user types a fresh
				// number.
				if (firstTouch) {
					firstTouch = false;
					pointInput.setText("");
					discountText.setText("");
				}
				// Returning false leaves the touch unconsumed, so the EditText still takes focus
				// and places the cursor.
				return false;
			}
		});
		pointInput.addTextChangedListener(new PointWatcher());

		checkBox = (CheckBox) findViewById(ResourceUtil.getViewId(this, "isChoose"));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
				isChosen = isCheck;
				// Unticking empties the input. The watcher then sees empty text as well.
				if (!isChosen) {
					pointInput.setText("");
					discountText.setText("");
				}
			}
		});
		if (!TextUtils.isEmpty(initialPointNumber)) {
			// setText fires PointWatcher first. The two lines after it then overwrite the computed
			// text and amount with the passed-in values, so moneyDiscount must be a plain number.
			pointInput.setText(initialPointNumber);
			discountText.setText(moneyDiscount);
			checkBox.setChecked(true);
			discountMoney = Double.parseDouble(moneyDiscount);
		}

	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// Both extras must be numeric strings.
		maxPoint = Integer.parseInt(intent.getStringExtra("maxPoint"));
		maxMoney = Double.parseDouble(intent.getStringExtra("maxMoney"));
		initialPointNumber = intent.getStringExtra("pointNumber");
		moneyDiscount = intent.getStringExtra("moneyDiscount");
	}

	class PointWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			if (!TextUtils.isEmpty(pointInput.getText())) {
				double pointNumber = Double.parseDouble(pointInput.getText().toString());
				// Clearing the input re-enters this watcher with empty text, which also clears the
				// discount.
				if (pointNumber > maxPoint) {
					Toast.makeText(DiscountActivity.this, "积分余额不足", Toast.LENGTH_LONG).show();
					pointInput.setText("");
				} else {
					// Example: 101 points gives 101 * 12 / 10 = 121.2, ceil gives 122, and
					// dividing by 100 gives 1.22. So the amount is rounded up to the next
					// hundredth before it becomes money.
					discountMoney = Math.ceil(pointNumber * 12 / 10);
					// 将金额转换成0.00的格式
					DecimalFormat formatter = new DecimalFormat("#,##0.00");
					discountMoney = discountMoney / 100;
					if (maxMoney < discountMoney) {
						Toast.makeText(DiscountActivity.this, "积分支付金额大于订单金额", Toast.LENGTH_LONG).show();
						pointInput.setText("");
						discountText.setText("");
					} else {
						String discountTextString = formatter.format(discountMoney);
						discountText.setText(discountTextString);
						// Any accepted entry ticks the checkbox, as tapping the field does in
						// onClick.
						checkBox.setChecked(true);
					}
				}
			} else {
				discountText.setText("");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int st, int c, int d) {
		}

		@Override
		public void onTextChanged(CharSequence s, int st, int b, int c) {
		}
	}

	private void submitResult() {
		Intent data = new Intent();
		// The choice counts as true only when the box is ticked, the input is non-empty and the
		// points are non-zero.
		isChosen = checkBox.isChecked();
		if (isChosen) {
			if (!TextUtils.isEmpty(pointInput.getText())) {
				isChosen = true;
				pointNumber = Integer.parseInt(pointInput.getText().toString());
				if (pointNumber == 0) {
					isChosen = false;
				}
				// A zero entry still sends pointNumber "0", but isChoose is false.
				data.putExtra("pointNumber", "" + pointNumber);
				data.putExtra("discountMoney", "" + discountMoney);
			} else {
				isChosen = false;
			}
		}
		data.putExtra("isChoose", isChosen);
		// Both back paths end here, so the caller always gets result code 2.
		setResult(2, data);
		finish();
	}

	@Override
	public void onBackPressed() {
		submitResult();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceUtil.getViewId(this, "inputnumber")) {
			checkBox.setChecked(true);
		}
	}
}
