/*
 * Shows a location-management menu whose two rows open the device-status and location-rule
 * screens, while tapping the title's left image sends a location-rule request. The request's
 * listener turns the server status into a Handler message. The handler stops the title's refresh
 * animation, then calls onRefresh on success or passes the failure message to publicDilog. Views
 * are looked up in initContentView, so setListeners only works after that has run.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.RefreshTitleView;

public class LocationManActivity extends BaseActivity {

    private RelativeLayout deviceStatusRl;
    private RelativeLayout locationRuleRl;
    private RefreshTitleView mTitleView;

    private final static int MESSAGE_WONLOC_DESPONSE = 0x3;
    private final static int MESSAGE_NETWORK_OVER = 0x1;// 网络访问结果消息标志
    public final static int MESSAGE_SUCCESS = 0x0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inherited context is assigned before super.onCreate, so it is already set if the
        // base onCreate reads it.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initAbility() {

    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_loc_man);

        deviceStatusRl = (RelativeLayout)findViewById(R.id.lm_device_status_rl);
        locationRuleRl = (RelativeLayout)findViewById(R.id.lm_location_rule_rl);
        mTitleView = (RefreshTitleView) findViewById(R.id.att_titlev);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void setValues() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void setListeners() {

        // Each tap of the title's left image issues a fresh location-rule request; taps are not
        // merged or blocked while one is in flight.
        mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRequestData();
            }
        });


        deviceStatusRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationManActivity.this, DeviceStatusActivity.class);
                startActivity(intent);
                // The next screen slides in from the bottom while this one holds still;
                // setKeyCodeBackAnim supplies the animations for leaving this screen.
                overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
            }
        });

        locationRuleRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LocationManActivity.this, LocationRuleActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.w_activity_bottom_in, R.anim.w_hold);
            }
        });

    }

    @Override
    public void setKeyCodeBackAnim() {
        // On the back key this screen scales out while the one beneath holds.
        keyCodeBackInAnim = R.anim.w_hold;
        keyCodeBackOutAnim = R.anim.w_activity_scale_out;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * listener posts here and the view work in handleMessage runs on that thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // The animation ends before the switch, for every message code including unknown ones,
            // so any reply stops the spinner started in startRequestData.
            mTitleView.endRefreshAnimation();
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    onRefresh();
                    break;
                case MESSAGE_NETWORK_OVER:
                    publicDilog(msg);
                    break;
                case MESSAGE_WONLOC_DESPONSE:
                    startRequestData();
                    break;

                default:
                    break;
            }
        }
    };


    /**************************************以下是接口访问调用****************************************************/
    /**
     * 启动访问数据
     */
    private void startRequestData() {
        new NetInterfaceWithUI(LocationManActivity.this,
                new NetInterfaceWithUI.NetInterfaceListener() {
                    @Override
                    public void finish(
                            NetInterfaceStatusDataStruct statusData) {

                        // Only the status string "1" counts as success; any other value, null
                        // included, takes the failure branch with the server message as msg.obj.
                        if ("1".equals(statusData.getStatus())) {// 成功

                            mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
                        } else {// 失败
                            Message msg = new Message();
                            msg.what = MESSAGE_NETWORK_OVER;
                            msg.obj = statusData.getMessage();
                            mHandler.sendMessage(msg);
                        }
                    }

                })
                .dealLocRule();
        // The animation starts once the request is issued and keeps running until the handler
        // processes the reply.
        mTitleView.startRefreshAnimation();
    }
    /**************************************以上是接口访问调用****************************************************/
}
