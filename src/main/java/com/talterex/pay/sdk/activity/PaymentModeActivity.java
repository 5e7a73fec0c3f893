/*
 * Payment-method screen that takes a prepared order and lets the user choose how to pay it, with
 * an optional points discount confirmed by an SMS code. initData parses the order XML and a JSON
 * extra from the launching intent, and keeps only the pay types both of them allow. initViews then
 * builds one selectable row per type. Pressing pay runs PayDispatcher.pay on a worker thread. The
 * returned string is sorted into a message code, and the main-thread handler acts on that code: it
 * launches a channel SDK, shows a toast or dialog, or forwards a result. Results also arrive
 * through a broadcast receiver, the wallet callback and onActivityResult, and each of these ends
 * in goToNotifyActivity.
 */
package com.talterex.pay.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.UnionPayLauncher;
import unnamed.PayCallback;
import unnamed.WalletSdkLauncher;
import unnamed.PayConfig;
import unnamed.PayServerException;
import unnamed.PayException;
import unnamed.OrderInfo;
import unnamed.SmsRequest;
import unnamed.UnifiedPayRequest;
import unnamed.SmsCodeRequest;
import unnamed.PayDispatcher;
import unnamed.PrefStore;
import unnamed.LogUtil;
import unnamed.LoadingDialog;
import unnamed.ResourceUtil;
import unnamed.WechatDownloadDialog;
import unnamed.ToastHelper;
import unnamed.ResultBuilder;
import unnamed.PayResultParser;

/**
 * The click handler and the radio handler compare view ids that ResourceUtil looks up by name at
 * runtime. The ids are not compile-time R constants, so the comparisons are done with if/else
 * chains rather than a switch.
 */
public class PaymentModeActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private TextView titleView;		//标题
	private TextView goodsNameView;	//商品名称
	private TextView totalFeeView;	//总金额
	private Button payButton;		//确认支付按钮
	private ImageButton backButton;	//返回按钮
	private LinearLayout payTypeLayout;//支付方式的视图
	private LoadingDialog progressDialog;
	private LinearLayout pointDiscountLayout;//积分抵用的整体布局
	private TextView discountView;			//积分抵用金额
	private LinearLayout couponLayout;		//优惠券布局
	private LinearLayout integralLayout;	//积分支付（开关）视图
	private LinearLayout payAmountLayout;	//积分支付金额布局
	private LinearLayout greyCutoffLayout;	//积分支付顶部灰色区域
	private TextView totalPayView;			//积分支付金额（动态显示）
	private TextView getCodeView;			//获取验证码
	private EditText phoneCodeEdit;			//填写验证码
	
	/**
	 * Created at the end of initViews. Used only from the worker thread in startPay.
	 */
	private PayDispatcher payProcessor; 
	private OrderInfo orderInfo;				//下单返回
	/**
	 * The raw order XML from the intent. It is parsed once in initData, and submitPay sends it
	 * again when pay returns an empty or timed-out response.
	 */
	private String advPayXml;
	private String advPayResp;				//包含可用支付方式，积分账户余额
	private OrderInfo.PayType selectedPayType;	//实际用户选择的支付方式
	/**
	 * Defaults to 0, so the first row built in addPayTypeViews starts checked. Must stay a valid
	 * index into payTypes and into the children of payTypeLayout.
	 */
	private int selectedIndex;						//实际用户选择的支付方式，支付方式列表的索引值
	private List<OrderInfo.PayType> payTypes;	//所有支持的支付方式列表

	private String moneyDiscount;				//显示的积分抵用的金额
	/**
	 * An empty string means no points were chosen. startPay and its worker thread use this test to
	 * decide whether discount fields go into the order.
	 */
	private String pointNumber="";				//用户选择的积分数量
	/**
	 * Stays -1 unless the JSON extra carries IntegralPayAccount. It is passed to DiscountActivity
	 * as a string, so an unknown balance arrives there as "-1".
	 */
	private int maxPoint=-1;
	private String userId;
	private String totalFee;					//订单总金额
	/**
	 * Set only in onActivityResult when a discount is chosen, as totalFee minus the discount.
	 * Until then it is 0.0.
	 */
	private Double payMoney=0.0;				//积分抵用后要支付的金额
	private Boolean isIntegralChosen=false;		//用户是否选择了优惠积分支付
	
	private ToastHelper messageHelper;
	/**
	 * Assigned in onCreate before initData runs. addPayTypeViews, the wallet-callback toasts and
	 * the union-pay launch all rely on it being set.
	 */
	private Context activityContext=null;
	
	/**
	 * Passed unchanged as the last argument of UnionPayLauncher.startPay.
	 */
	private final String defaultPayCode = "00";
	
	/**
	 * 解析下单返回的XML信息
	 * @param responseXml
	 * @return
	 */
	private OrderInfo parseOrder(String responseXml) {
		// Any XmlPullParserException or IOException leaves this null. initData treats a null order
		// as fatal and finishes the activity.
		OrderInfo order = null;
		try {
			PayResultParser parser = new PayResultParser(responseXml);
			order = parser.parse();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * 初始化下单返回的数据
	 */
	private void initData() {
		// The order is parsed before anything else. On failure the method returns before the
		// receiver is registered, and onDestroy depends on that ordering when it decides whether
		// to unregister.
		Intent i = getIntent();
		advPayXml = i.getStringExtra("advPayXml");
		//积分账号余额
		advPayResp = i.getStringExtra("advPayResp");
		orderInfo = parseOrder(advPayXml);
		if (orderInfo == null) {
			finish();
			return;
		}
		try {
			// If the JSON is malformed, the JSONException is only printed. payTypes then stays
			// null, and addPayTypeViews adds no rows.
			JSONObject jsStr = new JSONObject(advPayResp);
			if(jsStr.has("payTypes"))
			{
				String payType = jsStr.getString("payTypes");		
				parsePayTypes(payType,orderInfo);  //解析获取可用支付方式
			}
			if(jsStr.has("IntegralPayAccount"))
			{
				 String sMaxPoint = jsStr.getString("IntegralPayAccount");
				maxPoint=Integer.parseInt(sMaxPoint);	
			}
			if(jsStr.has("userid"))
			{
				userId=jsStr.getString("userid");
			}
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The static currentOrder is what the result builders in notifyUnionPayResult, startPay
		// and payCallback read the merchant id, order id, amount and trade number from.
		PayConfig.currentOrder = orderInfo;
		PrefStore.saveOrderId(this, orderInfo.getOrderId());
		PrefStore.saveOriginalId(this, orderInfo.getOriginalId());

		messageHelper = new ToastHelper(this);
		
		// Only the custom action is accepted. On API 33 and later the receiver is registered as
		// not exported. On earlier versions a sender must hold a permission whose name is built
		// from this package name.
		IntentFilter myIntentFilter = new IntentFilter(); 
        myIntentFilter.addAction("android.intent.action.MY_BROADCAST"); 
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(resultReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(resultReceiver, myIntentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        
        // 设置和包支付结果回调函数
        WalletSdkLauncher.getInstance().setCallback(payCallback);
	}
	
	/**
	 * Stores the index and type, then walks every row and checks only the radio at the given
	 * index. This works because addPayTypeViews adds exactly one row per payTypes entry, in list
	 * order.
	 */
	private void selectPayType(int index) {
		selectedIndex = index;
		selectedPayType = this.payTypes.get(selectedIndex);
		for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
			if (selectedIndex != i) {
				((RadioButton) payTypeLayout.getChildAt(i).findViewById(
						ResourceUtil.getViewId(this, "mRB_check")))
						.setChecked(false);
			}
			else {
				((RadioButton) payTypeLayout.getChildAt(i).findViewById(
						ResourceUtil.getViewId(this, "mRB_check")))
						.setChecked(true);
			}
		}
	}
	
	/**
	 * 解析支付方式，取出可用的支付方式
	 * @param payType
	 * @param order
	 */
	private void parsePayTypes(String payType,OrderInfo order)
	{
		// Builds the intersection of the two lists, in the order given by order.getPayTypes(). For
		// example, an order list of "alipay|cmpay|unionpay" with a response of "cmpay | alipay"
		// yields [alipay, cmpay]. A name that is repeated in the order string is added once per
		// repetition.
		if(payType==null)//参数不合法，退出函数调用
			return;
		// Spaces are removed only from the response list. The order's own list is split exactly as
		// it is stored.
		payType=payType.replace(" ", "");
		payTypes = new ArrayList<OrderInfo.PayType>();
		ArrayList<String> payTypeList = new ArrayList<String>(Arrays.asList(payType.split("\\|")));
		for (String desc : order.getPayTypes().split("\\|")) {
			for (OrderInfo.PayType p : OrderInfo.PayType.values()) {
				if (p.name().equals(desc) && payTypeList.contains(desc)) {
					payTypes.add(p);
				}
			}
		}
		
	}
	
	private void initViews() {
		RelativeLayout titleLayout = (RelativeLayout) findViewById(ResourceUtil.getViewId(this, "mRl_title"));
		backButton=(ImageButton) titleLayout.findViewById(ResourceUtil.getViewId(this, "mBtn_title_goback"));
		goodsNameView=(TextView) findViewById(ResourceUtil.getViewId(this, "mTV_goodsName"));
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		//积分抵用的布局
		pointDiscountLayout=(LinearLayout) findViewById(ResourceUtil.getViewId(this, "LLpointdiscount"));
		//优惠券布局
		couponLayout=(LinearLayout) findViewById(ResourceUtil.getViewId(this, "LLcoupon"));
		//积分支付（开关）布局
		integralLayout=(LinearLayout) findViewById(ResourceUtil.getViewId(this, "mLLPayIntegral"));
		//积分支付金额布局
		payAmountLayout=(LinearLayout) findViewById(ResourceUtil.getViewId(this, "mLLpayAmount"));
		//积分支付顶部灰条
		greyCutoffLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "mLLgreycutoff"));
		//获取验证码按钮
		getCodeView=(TextView) findViewById(ResourceUtil.getViewId(this, "tvGetPhoneCode"));
		//积分抵用金额
		discountView=(TextView) findViewById(ResourceUtil.getViewId(this, "tvDiscount"));
		//积分支付金额
		totalPayView=(TextView) findViewById(ResourceUtil.getViewId(this, "totalpaymoney"));
		//验证码
		phoneCodeEdit=(EditText) findViewById(ResourceUtil.getViewId(this, "etPhonecode"));
		
		pointDiscountLayout.setOnClickListener(this);
		couponLayout.setOnClickListener(this);
		getCodeView.setOnClickListener(this);

		titleView = (TextView) findViewById(ResourceUtil.getViewId(this, "mTV_title"));

		titleView.setText(getString(ResourceUtil.getStringId(this, "activity_payment_mode_title")));

		 totalFeeView = (TextView) findViewById(
		 		ResourceUtil.getViewId(this, "mTV_totalfee"));
		// Displays the amount with thousands grouping and two decimals, for example "1234.5"
		// becomes "1,234.50". The unformatted string is kept in totalFee for arithmetic.
		DecimalFormat df=new DecimalFormat("#,##0.00");
		String df_money=df.format(Double.parseDouble(orderInfo.getPayAmount()));
		
		// The raw amount string is later fed to BigDecimal in onActivityResult and handed to
		// DiscountActivity, so it must remain unformatted.
		totalFee=orderInfo.getPayAmount();
		totalFeeView.setText(df_money+"元");
		totalPayView.setText(df_money+"元");
		// When no goods name is given, the label falls back to one of two fixed texts, depending
		// on whether cart items exist.
		if (TextUtils.isEmpty(orderInfo.getGoodsName())) {
			// 如果没有传给商品名称
			if (TextUtils.isEmpty(orderInfo.getCartItems())) {
				goodsNameView.setText("默认商品");
			}
			else {
				goodsNameView.setText("购物车订单");
			}
		}
		else {
			Log.d("商品名称", orderInfo.getGoodsName());
			goodsNameView.setText(orderInfo.getGoodsName());
		}
		payTypeLayout = (LinearLayout) findViewById(ResourceUtil.getViewId(this, "mLL_paytype"));
		// Must run after the integral layouts and payTypeLayout are looked up, because it toggles
		// their visibility and adds rows to them.
		addPayTypeViews();

		payButton = (Button) findViewById(ResourceUtil.getViewId(this, "mBtn_bottom_pay"));
		payButton.setOnClickListener(this);
		
		// Created last. The pay button that leads to startPay only becomes usable once initViews
		// has finished.
		payProcessor = new PayDispatcher(this);
	}
	
	@SuppressLint("NewApi")
	private void addPayTypeViews() {
		int densityDpi = (int) getResources().getDisplayMetrics().density;
		if (payTypes != null) {
			for (int i = 0; i < payTypes.size(); i++) {
				// IntegralPay never gets its own row; it only reveals the points layouts. The i--
				// keeps the next element from being skipped after a removal. For example,
				// [IntegralPay, alipay] removes index 0, i becomes -1 and then 0, and alipay is
				// examined next.
				if(payTypes.get(i).toString().equals("IntegralPay"))
				{
					payTypes.remove(i--);
					integralLayout.setVisibility(View.VISIBLE);
					payAmountLayout.setVisibility(View.VISIBLE);	
					greyCutoffLayout.setVisibility(View.VISIBLE);//顶部有灰条
				}
			}
			//积分支付一种支付方式
			if(payTypes.size()<=0)
			{
				selectedPayType = OrderInfo.PayType.IntegralPay;
				greyCutoffLayout.setVisibility(View.GONE);//去掉顶部灰条
			}
			for (int i = 0; i < payTypes.size(); i++) {
				View itemView = LayoutInflater.from(PaymentModeActivity.this).inflate(
						ResourceUtil.getLayoutId(activityContext, "activity_payment_mode_item"), null);
				final RelativeLayout itemLinearLayout = (RelativeLayout) itemView
						.findViewById(ResourceUtil.getViewId(PaymentModeActivity.this, "mRL_item"));
				ImageView iconImageView = (ImageView) itemView
						.findViewById(ResourceUtil.getViewId(PaymentModeActivity.this, "mIV_icon"));
				TextView titleTextView = (TextView) itemView.findViewById(ResourceUtil
						.getViewId(PaymentModeActivity.this, "mTV_title"));
				ImageView recomandTextView = (ImageView) itemView.findViewById(ResourceUtil
						.getViewId(PaymentModeActivity.this, "mIV_recomand"));
				TextView descTextView = (TextView) itemView
						.findViewById(ResourceUtil.getViewId(PaymentModeActivity.this, "mTV_desc"));
				final RadioButton radioButton = (RadioButton) itemView
						.findViewById(ResourceUtil.getViewId(PaymentModeActivity.this, "mRB_check"));
				View lineView = itemView.findViewById(ResourceUtil.getViewId(PaymentModeActivity.this, "mV_line"));
				
				// Compares against selectedIndex, which is 0 on the first build, so only the first
				// row starts checked.
				if(selectedIndex==i)
					radioButton.setChecked(true);
				else
					radioButton.setChecked(false);
				
				// Reassigned on every pass, so after the loop the selection is the first entry.
				// That matches the row checked by default.
				selectedPayType = payTypes.get(0);
				
				// Each case sets the icon and title by resource name and captures its own final
				// copy of i. That copy lets the row's click listener select its own index. Enum
				// values with no case still get a row, but that row has no click listener.
				switch (payTypes.get(i)) {
				case cmpay:
					iconImageView.setImageResource(ResourceUtil.getDrawableId(
							PaymentModeActivity.this, "ic_cmpay"));
					titleTextView.setText(ResourceUtil.getStringId(PaymentModeActivity.this, "paymode_cmpay"));
					recomandTextView.setVisibility(View.GONE);
					descTextView.setVisibility(View.GONE);
					final int index1 = i;
					itemLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPayType(index1);
						}
					});
					break;
				case alipay:
					iconImageView.setImageResource(ResourceUtil.getDrawableId(
							PaymentModeActivity.this, "ic_alipay"));
					titleTextView.setText(ResourceUtil.getStringId(PaymentModeActivity.this, "paymode_alipay"));
					recomandTextView.setVisibility(View.GONE);
					descTextView.setVisibility(View.GONE);
					final int index2 = i;
					itemLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPayType(index2);
						}
					});
					break;
				case tenpay:
					iconImageView.setImageResource(ResourceUtil.getDrawableId(
							PaymentModeActivity.this, "ic_tenpay"));
					titleTextView.setText(ResourceUtil.getStringId(PaymentModeActivity.this, "paymode_tenpay"));
					recomandTextView.setVisibility(View.GONE);
					
					descTextView.setVisibility(View.GONE);
					final int index3 = i;
					itemLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPayType(index3);
						}
					});
					break;
				// Only the wechatpay row shows the recommend badge and a description text.
				case wechatpay:
					iconImageView.setImageResource(ResourceUtil.getDrawableId(
							PaymentModeActivity.this, "ic_wechatpay"));
					titleTextView.setText(ResourceUtil.getStringId(PaymentModeActivity.this, "paymode_wechatpay"));
					recomandTextView.setVisibility(View.VISIBLE);
					descTextView.setVisibility(View.VISIBLE);
					descTextView.setText("亿万用户的选择,更快更安全");
					final int index4 = i;
					itemLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPayType(index4);
						}
					});
					break;
				case unionpay:
					iconImageView.setImageResource(ResourceUtil.getDrawableId(
							PaymentModeActivity.this, "ic_union"));
					titleTextView.setText(ResourceUtil.getStringId(PaymentModeActivity.this, "paymode_unionpay"));
					recomandTextView.setVisibility(View.GONE);
					descTextView.setVisibility(View.GONE);
					final int index5 = i;
					itemLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPayType(index5);
						}
					});
					break;
				case huafei:
					iconImageView.setImageResource(ResourceUtil.getDrawableId(
							PaymentModeActivity.this, "ic_chargepay"));
					titleTextView.setText(ResourceUtil.getStringId(PaymentModeActivity.this, "paymode_chargepay"));
					recomandTextView.setVisibility(View.GONE);
					descTextView.setVisibility(View.GONE);
					final int index6 = i;
					itemLinearLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPayType(index6);
						}
					});
					break;
				
				default:
					break;
				}
				// Rows are appended in list order, so child index equals list index. selectPayType
				// relies on this.
				payTypeLayout.addView(itemView);
			}
			//最后一个支付方式的分割线不显示
			if(payTypes.size()>0)
			payTypeLayout.getChildAt(payTypes.size()-1).findViewById(ResourceUtil
					.getViewId(PaymentModeActivity.this, "mV_line")).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Only "success" (in any letter case) produces status "0". Anything else, including "fail",
	 * produces status "1". The timestamp has the form yyyyMMddHHmmss, for example 20240101093000.
	 */
	private void notifyUnionPayResult(String resultData) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		String status = "1";
		String statusDesc = "支付失败";
		if("success".equalsIgnoreCase(resultData)) {
			status = "0";
			statusDesc = "支付成功";
		}
		
		String notifyResult = ResultBuilder.buildResult(status, statusDesc, PayConfig.currentOrder.getMerchantId(),
				PayConfig.currentOrder.getOrderId(), null, PayConfig.currentOrder.getPayAmount(), timeStamp,
				PayConfig.currentOrder.getTradeNo(), OrderInfo.PayType.unionpay.name());
		goToNotifyActivity(notifyResult);//跳到通知信息页面
	}
	
	 //获取验证码的倒计时
	  public class CodeCountDownTimer extends CountDownTimer {    
	      
	        /** 
	         *  
	         * @param millisInFuture 
	         *            表示以毫秒为单位 倒计时的总数 
	         *  
	         *            例如 millisInFuture=1000 表示1秒 
	         *  
	         * @param countDownInterval 
	         *            表示 间隔 多少毫秒 调用一次 onTick 方法 
	         *  
	         *            例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick() 
	         *  
	         */    
	    	
	        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {    
	            super(millisInFuture, countDownInterval);    
	        }    
	  
	        /**
	         * Restores the label and re-enables the view that sendVerifyCode disabled when it
	         * started the countdown.
	         */
	        @SuppressLint("NewApi")
			@Override    
	        public void onFinish() {   
	        	getCodeView.setText("获取验证码");    	
	        	getCodeView.setClickable(true);
	        }    
	  
	        @SuppressLint("NewApi")
			@Override    
	        public void onTick(long millisUntilFinished) {    
	        	
	        	// Integer division truncates, so 59500 ms remaining shows "59s".
	        	getCodeView.setText(millisUntilFinished / 1000+"s");    
	        }    
	    }    

	  /**
	   * 发送验证码
	   */
	private void sendVerifyCode()
	{
		 // A code can only be requested after a points discount has been chosen in
		 // DiscountActivity. isIntegralChosen is set only in onActivityResult.
		 if(isIntegralChosen==false)
		 {
			 Toast.makeText(this, "未选择积分", Toast.LENGTH_LONG).show();
			 return;
		 }
		//倒计时
		new CodeCountDownTimer(60000, 1000).start();
		// The view stays unclickable for the 60-second countdown, which ticks every 1000 ms until
		// onFinish re-enables it.
		getCodeView.setClickable(false);	
		// The request is built on the main thread from the current discount, channel code, user id
		// and points. A later change to the discount does not affect a request that is already in
		// flight.
		final SmsRequest smsRequest=new SmsRequest(moneyDiscount, PayConfig.channelCode,userId,pointNumber);
		// The network call runs on a new thread, and the result toast is posted back to the UI
		// thread with runOnUiThread.
		new Thread(new Runnable(){//由于可能会访问网络，必须在子线程主题执行
            @Override  
            public void run() {  
                SmsCodeRequest smsCodeRequest=new SmsCodeRequest(PaymentModeActivity.this);
                // Starts as the success text and is replaced by a failure text only when
                // requestSmsCode throws JSONException or PayException.
                String tip = "验证码已发送到"+userId;
				try {
					smsCodeRequest.requestSmsCode(smsRequest);
				} catch (JSONException e) {
					tip = "验证码发送失败";
					e.printStackTrace();
				} catch (PayException e) {
					tip = "验证码发送失败";
					e.printStackTrace();
				}
                final String toastText = tip;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PaymentModeActivity.this, toastText, Toast.LENGTH_LONG).show();  
                    }
                });
            }  
        }).start();  
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String msg = "";
		//银联支付结果
		if (data != null) {
			// Union-pay results come back through the "pay_result" extra. "success" or "fail" ends
			// the flow at once, and any other non-empty value is only logged before the
			// request-code checks run.
			msg = data.getExtras().getString("pay_result");
			if (!TextUtils.isEmpty(msg)) {
				if("success".equalsIgnoreCase(msg) || "fail".equalsIgnoreCase(msg)) {
					notifyUnionPayResult(msg);
					return;
				}
				Log.e(PaymentModeActivity.class.getSimpleName(), msg);
			}
			
			// These checks run only when data is non-null. Request 0 finishes on any result code,
			// while request 1 finishes only on RESULT_OK.
			if (requestCode == 0) {
				finish();
			}
			
			if (requestCode == 1 && resultCode == RESULT_OK) {
				finish();
			}
			//积分抵用
			if(requestCode==2)
			{
				    // Request 2 is DiscountActivity, started from the points row in onClick. The
				    // isChoose extra decides between applying and clearing the discount.
				    isIntegralChosen=data.getBooleanExtra("isChoose", false);
				    if(isIntegralChosen==true)
				    {
					    pointNumber=data.getStringExtra("pointNumber");
					    int point=Integer.parseInt(pointNumber);
					    moneyDiscount=data.getStringExtra("discountMoney");
					    double discountMoney = Double.parseDouble(moneyDiscount); 
					    DecimalFormat df=new DecimalFormat("#,##0.00"); //保留两位显示
						String df_money=df.format(discountMoney);
						// Subtracts with BigDecimal on the string values. For example, "10.00"
						// minus "2.50" gives 7.5, which is displayed as "7.50".
						payMoney=new BigDecimal(totalFee.toString()).subtract(new BigDecimal(moneyDiscount.toString())).doubleValue();
						String df_paymoney=df.format(payMoney);
						//积分抵用金额显示
						if(point>0)
						{
							discountView.setText("-"+df_money+"元"); 
					 		totalPayView.setText(df_paymoney+"元");
						}
				 		totalPayView.setTextColor(0xffe40077);
				 		discountView.setTextColor(0xffe40077);
				 		 orderInfo.setIntegralPayType("IntegralPay");
				    }
				    else
				    {
				    	// Clears the discount: labels reset, pointNumber and moneyDiscount become
				    	// empty, and the order's integral type is emptied.
				    	discountView.setText("支持中国移动积分"); 
				    	discountView.setTextColor(0xff646464);
				    	 pointNumber="";
				    	 moneyDiscount="";
				    	DecimalFormat df=new DecimalFormat("#,##0.00"); //保留两位显示
				    	String df_money=df.format(Double.parseDouble(totalFee));
				    	totalPayView.setText(df_money+"元");
				    	orderInfo.setIntegralPayType("");
				    }
				    
			}
			
		}
	}
	
	/**
	 * Any result containing the cancel text is dropped, and the screen stays open. Every other
	 * result starts the notification activity by its action name with CLEAR_TOP and SINGLE_TOP
	 * flags, then finishes this one.
	 */
	private void goToNotifyActivity(String notifyResult){
		Log.e("goToNotifaActivity:",notifyResult);
		if(!notifyResult.contains("支付取消")){
			Intent intent = new Intent("com.talterex.pay.NotificationActivity");
			intent.putExtra("result_response", notifyResult);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
			this.finish();
		}
	}
	
	/**
	 * Status "6001" only clears the verify-code input and keeps the user here. Any other message,
	 * or text that is not JSON, is forwarded to goToNotifyActivity.
	 */
	BroadcastReceiver resultReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            String message = intent.getStringExtra("result_response");
            try {
            	JSONObject json = new JSONObject(message);
            	
            	if (json != null  && "6001".equals(json.optString("status"))) {
            		phoneCodeEdit.setText("");
            		return;
            	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            goToNotifyActivity(message);
 
        } 
    }; 
	
	//支付开始
	private void startPay() {
		// Checks the input on the main thread first. Only then does it show the loading dialog and
		// start the worker thread.
		if (selectedPayType == null) {
			messageHelper.showToast(ResourceUtil.getStringId(this,
					"app_choose_payment_method"));
			return;
		}
		// The points rules apply when a discount with a non-empty point count was chosen, or when
		// points are the only payment type. In both cases a verify code is required.
		if((isIntegralChosen==true && !("".equals(pointNumber)))||(selectedPayType.equals(OrderInfo.PayType.IntegralPay)))//选择了积分支付
		{
			if(TextUtils.isEmpty(phoneCodeEdit.getText()))//验证码不能为空
			{
				 Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				 return;
			}
			// For points-only payment, a positive remaining amount is rejected. With a discount of
			// 2.50 on 10.00, payMoney is 7.5 and payment stops here.
			if(selectedPayType.equals(OrderInfo.PayType.IntegralPay) && payMoney>0)//积分支付金额小于订单金额
			{
				Toast.makeText(this, "积分支付金额小于订单金额", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Created once and reused. It is dismissed by the handler and in onPause.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(PaymentModeActivity.this);
		}
		progressDialog.showLoading(getString(ResourceUtil.getStringId(this,
				"app_progress_msg")));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Message codes for the handler: 1 shows the wechat download dialog, 2 forwards a
				// built result, 3 carries the pre-order error text, 4 hands off to the selected
				// channel, and 5 shows a toast. The handler has no case for 3, so that code only
				// dismisses the dialog.
				int what = 4;
				String msg = null;
				try {							
					// Copies the discount into the order before calling pay. Without points, the
					// full totalFee is written back, which undoes any earlier discounted amount
					// left on orderInfo.
					if(!TextUtils.isEmpty(pointNumber))
					{
						orderInfo.setPointNumber(pointNumber);	//积分数量
						orderInfo.setMoneyDiscount(moneyDiscount);	//积分抵用金额
						orderInfo.setVerifyCode(phoneCodeEdit.getText().toString());//验证码
						orderInfo.setPayAmount(payMoney.toString());	//实际支付金额
					}
					else
					{
						orderInfo.setPointNumber("");	// 积分数量
						orderInfo.setMoneyDiscount("");	// 积分抵用金额
						orderInfo.setVerifyCode(phoneCodeEdit.getText().toString());//验证码
						orderInfo.setPayAmount(totalFee);	//实际支付金额
					}
					Log.e("去支付参数","mpointNumber:"+pointNumber+"mmoneyDiscount:"+moneyDiscount+"mpayMoney:"+payMoney.toString());			
					msg = payProcessor.pay(selectedPayType, orderInfo);
					if (msg == null) msg = "";
					Log.e("msg", msg);
					// An empty or timeout response makes the worker resend the original XML
					// through submitPay, which also posts its own handler message. Only a failed
					// resend becomes code 3. If the resend succeeds, an empty msg falls through to
					// code 4.
					if((msg==null || msg.length()==0 || msg.contains("timeout")) && submitPay(advPayXml)==false)//预下单失败
					{
						what = 3;
						msg = "预订单错误";
					}
	            	else if(msg.startsWith("toast:"))
	            	{
	            		msg = msg.substring("toast:".length());
	            		what = 5;
	            	}
	            	else if(msg.startsWith("dialog:"))
	            	{
	            		msg = msg.substring("dialog:".length());
	            		what = 1;
	            	}
	            	else if(msg.startsWith("积分"))
	            	{
	            		what=2;
	                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	                    String timeStamp = df.format(new Date());
	                    msg=ResultBuilder.buildResult("0", "积分支付成功", PayConfig.currentOrder.getMerchantId(),
	        				    PayConfig.currentOrder.getOrderId(), null, PayConfig.currentOrder.getPayAmount(), timeStamp,
	        				    PayConfig.currentOrder.getTradeNo(), OrderInfo.PayType.IntegralPay.name());
	            	}
	            	else
	            	{
					    //非积分支付
						what = 4;
					}
				}    catch (JSONException e) {
					msg="JSON转换错误";
					what = 5;
					e.printStackTrace();
				} catch (PayException e) {
					what = 5;
					msg=e.toString();
					e.printStackTrace();
				} finally {
					Message message = handler.obtainMessage();
					message.what = what;
					message.obj = msg;
					message.sendToTarget();
				}
			}
		}).start();
	}
	
	// 给服务器发送支付请求(调用SDK的客户端和服务器交互的方式来提交支付)
    private boolean submitPay(String orderXml) {  	 
    	int what = 0;    
        String msg = null;
        UnifiedPayRequest unifiedPayRequest=new UnifiedPayRequest(this);
        try {
        	unifiedPayRequest.postXml(orderXml);//提交下单
        }
        catch (PayServerException e) {
            what = 2;
            msg = e.getMessage();
            e.printStackTrace();
            return false;
        }
        catch (PayException e) {
            what = -1;
            msg = "网络异常";
            e.printStackTrace();
            return false;
        }
        catch (JSONException e) {
            what = -1;
			msg = "JSON转换错误";
			e.printStackTrace();
			return false;
		} finally {
            Message message = handler.obtainMessage();
            message.what = what;
            message.obj = msg;
            message.sendToTarget();
        }
        return true;
    }
	
	/**
	 * 支付结果回调函数实现
	 */
	private PayCallback payCallback = new PayCallback() {
		@Override
		public void onPayResult(int resultCode, String resultInfo, String response) {
			String infoStr;
			String msg;
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeStamp = df.format(new Date());
			switch (resultCode) {
				case 0:
					msg = ResultBuilder.buildResult("0", "支付成功", PayConfig.currentOrder.getMerchantId(),
	        				    PayConfig.currentOrder.getOrderId(), null, PayConfig.currentOrder.getPayAmount(), timeStamp,
	        				    PayConfig.currentOrder.getTradeNo(), OrderInfo.PayType.cmpay.name());
					goToNotifyActivity(msg);//跳到通知信息页面
					break;
				case -1:
					phoneCodeEdit.setText("");
					msg = ResultBuilder.buildResult("3", "支付取消", PayConfig.currentOrder.getMerchantId(),
        				    PayConfig.currentOrder.getOrderId(), null, PayConfig.currentOrder.getPayAmount(), timeStamp,
        				    PayConfig.currentOrder.getTradeNo(), OrderInfo.PayType.cmpay.name());
					goToNotifyActivity(msg);//跳到通知信息页面
					break;
				case -2:
					Toast.makeText(activityContext, "和包未安装或者版本过低，需要升级:"+response, Toast.LENGTH_LONG).show();
					break;
				case -3:
					Toast.makeText(activityContext, "和包未安装或者版本过低，需要升级:"+response, Toast.LENGTH_LONG).show();
					break;
				default:
					infoStr = "支付失败：" + resultInfo + "data==" + response;
					msg = ResultBuilder.buildResult("1", infoStr, PayConfig.currentOrder.getMerchantId(),
	        				    PayConfig.currentOrder.getOrderId(), null, PayConfig.currentOrder.getPayAmount(), timeStamp,
	        				    PayConfig.currentOrder.getTradeNo(), OrderInfo.PayType.cmpay.name());
					goToNotifyActivity(msg);
					break;
			}
		}
	};
	
	/**
	 * Created during field initialisation on the main thread, so messages posted from the worker
	 * threads are handled there. The dialog is dismissed before any case runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismissDialog();
			}
			
			switch (msg.what) {
			case 1:
				WechatDownloadDialog dialog = new WechatDownloadDialog(PaymentModeActivity.this);
				dialog.showDialog(ResourceUtil.getStringId(PaymentModeActivity.this, "app_tip"), ResourceUtil.getStringId(
						PaymentModeActivity.this, "please_download_wechat_app"),
						getString(ResourceUtil.getStringId(PaymentModeActivity.this, "download_wechat_app_positive")),
						getString(ResourceUtil.getStringId(PaymentModeActivity.this, "download_wechat_app_negative")));
				break;
			case 2:
				String notifyResult = (String) msg.obj;
				goToNotifyActivity(notifyResult);//跳到通知信息页面
				break;
			case 4:
				// For cmpay, backslashes are stripped from the response before it is parsed. MERID
				// and sessionId then start the wallet SDK, and a missing key becomes an empty
				// string. Any exception results in a toast.
				if (OrderInfo.PayType.cmpay.equals(selectedPayType)) {
					// 这里解析中移和包支付所需要的结构数据
					String ss = (String) msg.obj;
					try {
						//去掉所有‘\’
						ss = ss.replace("\\", "");
						JSONObject json = new JSONObject(ss);
						String merId = "";
						String sessionId = "";
						merId = json.optString("MERID", "");
						sessionId = json.optString("sessionId", "");
						WalletSdkLauncher.getInstance().startPay(PaymentModeActivity.this, sessionId, merId);
					}
					catch (Exception e) {
						e.printStackTrace();
						LogUtil.debug(PaymentModeActivity.class.getSimpleName(), e.getMessage());
						messageHelper.showToast("JSON转换错误");
					}
				}
				else if(OrderInfo.PayType.alipay.equals(selectedPayType) || OrderInfo.PayType.huafei.equals(selectedPayType)) {
					//支付宝支付和话费支付回调
					try {
						String ali_pay_notify = (String) msg.obj;
						JSONObject backInfo = new JSONObject((String) msg.obj);
						if(backInfo != null && "6001".equals(backInfo.optString("status"))) {
							phoneCodeEdit.setText("");
						} else {
							goToNotifyActivity(ali_pay_notify);//跳到通知信息页面
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.debug(PaymentModeActivity.class.getSimpleName(), e.getMessage());	
					}
				} else if (OrderInfo.PayType.unionpay.equals(selectedPayType)) {
					//银联支付回调
					UnionPayLauncher.startPay((Activity) activityContext, null, null, (String) msg.obj, defaultPayCode);
				}
				break;
			case 5:
				messageHelper.showToast((String) msg.obj);
				break;
			case -1:
				messageHelper.showToast((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Left empty without calling super, so an intent delivered to the running instance is ignored
	 * and getIntent keeps returning the original one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

	}
	
	/**
	 * Sets activityContext before initData and initViews, because both use it. When the order
	 * fails to parse, initData has already called finish, so views are not built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "activity_payment_mode"));
		activityContext=this;
		initData();
		if (orderInfo == null) {
			return;
		}
		initViews();
	}
	
	/**
	 * The receiver is registered only when orderInfo parsed, so the same test decides whether to
	 * unregister it.
	 */
	@Override
	protected void onDestroy() {
	    if (orderInfo != null) {
	        unregisterReceiver(resultReceiver); 
	    }
	    super.onDestroy();
	}
	
	/**
	 * Hides the loading dialog when the screen loses focus, for example when a channel SDK opens
	 * on top of it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (progressDialog != null) {
			progressDialog.dismissDialog();
		}
	}
	
	/**
	 * Cancels any toast still pending from messageHelper.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		messageHelper.cancelToast();
	}
	
	/**
	 * Maps fixed radio ids to pay types, and an unknown id leaves the selection unchanged. Unlike
	 * selectPayType, it does not update selectedIndex or the row radios.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == ResourceUtil.getViewId(this, "mRB_alipay")) {
			selectedPayType = OrderInfo.PayType.alipay;
		}
		else if (checkedId == ResourceUtil.getViewId(this, "mRB_cmpay")) {
			selectedPayType = OrderInfo.PayType.cmpay;
		}
		else if (checkedId == ResourceUtil.getViewId(this, "mRB_unionpay")) {
			selectedPayType = OrderInfo.PayType.unionpay;
		}
		else if (checkedId == ResourceUtil.getViewId(this, "mRB_tenpay")) {
			selectedPayType = OrderInfo.PayType.tenpay;
		}
		else if (checkedId == ResourceUtil.getViewId(this, "mRB_wechatpay")) {
			selectedPayType = OrderInfo.PayType.wechatpay;
		}
		else if (checkedId == ResourceUtil.getViewId(this, "mRB_chargepay")) {
			selectedPayType = OrderInfo.PayType.huafei;
		}

	}

	/**
	 * Each branch compares against an id looked up by name, so the layout names used here must
	 * match those passed to setOnClickListener in initViews.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.getViewId(this, "mBtn_title_goback")) {
			finish();
		}
	
		else if (id == ResourceUtil.getViewId(this, "mBtn_bottom_pay")) {
			startPay();//订单支付
		} 
		else if (id == ResourceUtil.getViewId(this, "tvGetPhoneCode")) {
			sendVerifyCode();
		} 
		
		//当前是积分抵用金额显示
		else if (id == ResourceUtil.getViewId(this, "LLpointdiscount")) {
			
			Intent intent = new Intent();
			// All values go out as strings. Concatenating with "" turns a null moneyDiscount into
			// the text "null".
			intent.putExtra("maxPoint", ""+maxPoint);
			intent.putExtra("maxMoney", totalFee);
			intent.putExtra("pointNumber", pointNumber);
			intent.putExtra("moneyDiscount", ""+moneyDiscount);
			intent.setClass(PaymentModeActivity.this, DiscountActivity.class);
			Log.e("传递参数", "maxPoint:"+maxPoint+"maxMoney:"+orderInfo.getPayAmount()+"mpointNumber:"+pointNumber+"mmoneyDiscount:"+moneyDiscount);
			// Request code 2 is the value onActivityResult matches to apply or clear the discount.
			this.startActivityForResult(intent, 2);	
			
		}
		//当前是优惠券金额显示
		else if (id == ResourceUtil.getViewId(this, "LLcoupon")) {
			
			
		}
	}
	
}
