/*
 * Lets the user accept or refuse phone location and syncs that choice with the server. The chosen
 * value is held as an int: 1 for accept, 2 for refuse and 0 before anything is known. It is first
 * read from PreferencesMan and reflected in the radio buttons. The title's left image fetches the
 * server's stored value, and the submit button uploads the current one. Both requests report back
 * through one Handler, with the request type in arg1. An uploaded choice is written back to
 * PreferencesMan only after the server confirms it.
 */
package com.ralreno.onloc.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.ralreno.oncon.R;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.preferences.PreferencesMan;
import com.ralreno.onloc.widget.RefreshTitleView;

//Activity：设置定位权限
public class LocationPermissionsActivity extends BaseActivity {

    /**
     * The request-type codes travel in Message.arg1 so the shared handler can tell a fetch reply
     * from an upload reply.
     */
    private static final int REQUEST_TYPE_CODE_1 = 0x1; //接口获取是否同意定位
    private static final int REQUEST_TYPE_CODE_2 = 0x2; //接口上传是否同意定位

    //标题
    private RefreshTitleView title;

    /**
     * Fields are filled in initViews, so setValues and onClick depend on that having run first.
     */
    RadioButton w_location_permissions_radio_accept; //单选框：同意
    RadioButton w_location_permissions_radio_refuse; //单选框：拒绝

    //变量：是否同意定位
    private int locationPermissions = 0;


    @Override
    public void initAbility() {}

    @Override
    public void initContentView() {
        setContentView(R.layout.w_location_permissions);
    }

    @Override
    public void initViews() {
        //获取布局
        title = findViewById(R.id.w_location_permissions_title_titlev);
        w_location_permissions_radio_accept = findViewById(R.id.w_location_permissions_radio_accept);
        w_location_permissions_radio_refuse = findViewById(R.id.w_location_permissions_radio_refuse);

        //获取重要值
        locationPermissions = PreferencesMan.getInstance(this).getLocationPermissions();
    }

    @Override
    public void setValues() {
        //标题
        title.setTitle(getResources().getString(R.string.w_title_location_permissions));
        //是否同意定位
        switch (locationPermissions) {
            // Only 1 and 2 check a button; 0 or any other value leaves both buttons as they were,
            // and a previously checked button is not cleared.
            case 1:
                w_location_permissions_radio_accept.setChecked(true);
                break;
            case 2:
                w_location_permissions_radio_refuse.setChecked(true);
                break;
        }
    }

    @Override
    public void setListeners() {
        //标题
        title.setLeftImageOnClickListener(new View.OnClickListener() {
            // Tapping the title's left image reloads the choice held by the server, overwriting
            // any unsaved radio selection once the reply arrives.
            @Override
            public void onClick(View v) {
                //请求网络：获取服务器是否同意定位
                requestFromInterface(REQUEST_TYPE_CODE_1);
            }
        });

    }

    @Override
    public void setKeyCodeBackAnim() {}

    @Override
    public void onClick(View view) {
        //判断用户点击了哪个可点击元素
        int id = view.getId();
        // The radio branches only record the choice when the tapped button ends up checked;
        // nothing is sent or saved until the submit button is pressed.
        if (id == R.id.w_location_permissions_radio_accept) {
            //单选框：同意
            if (((RadioButton)view).isChecked()) {
                locationPermissions = 1;
            }
        } else if (id == R.id.w_location_permissions_radio_refuse) {
            //单选框：拒绝
            if (((RadioButton)view).isChecked()) {
                locationPermissions = 2;
            }

        } else if (id == R.id.w_location_permissions_button) {
            //按钮：我已阅读，点击提交
            //请求网络：上传是否同意定位
            requestFromInterface(REQUEST_TYPE_CODE_2);

        }

    }


    /**
     * 请求网络消息标志
     */
    private final static int MESSAGE_NETWORK_OVER = 0x1; //汇总所有接口共用的
    private final static int MESSAGE_SUCCESS = 0x0; //汇总所有接口共用的
    private final static int MESSAGE_IF_AUTHENSUC = 0x2;
    private final static int MESSAGE_WONLOC_DESPONSE = 0x3;

    /**
     * The no-argument Handler runs handleMessage on the looper of the creating thread, so the
     * network listener's replies touch views there. The refresh animation is ended for every
     * message, including upload replies that never started it.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            title.endRefreshAnimation();
            switch (msg.what) {
                // 成功
                case MESSAGE_SUCCESS: {
                    // arg1 is the request type copied in requestFromInterface and tells the two
                    // reply kinds apart.
                    int requestType = msg.arg1;
                    //请求类型：获取是否同意定位
                    if (requestType == REQUEST_TYPE_CODE_1) {
                        // For a fetch, the server message is the choice itself as a decimal
                        // string, e.g. "2" selects refuse. A non-numeric message makes
                        // Integer.parseInt throw NumberFormatException.
                        locationPermissions = Integer.parseInt((String) msg.obj);
                        setValues();
                        // The numeric payload is replaced with a fixed success text before
                        // publicDilog shows it; an upload reply keeps the server's own text.
                        msg.obj = "手机定位权限获取成功";
                    }
                    //请求类型：上传是否同意定位
                    else if (requestType == REQUEST_TYPE_CODE_2) {
                        // 保存到本地
                        PreferencesMan
                                .getInstance(LocationPermissionsActivity.this)
                                .setLocationPermissions(locationPermissions);
                    }
                    //信息提示
                    publicDilog(msg);
                }
                break;

                // A failure shows a short toast with the server message, or the generic
                // network-error text when StringUtil.isNull flags that message.
                case MESSAGE_NETWORK_OVER: {
                    Toast t = Toast.makeText(
                            context,
                            StringUtil.isNull((String) msg.obj) == true ? getString(R.string.tip_network_error) : (String) msg.obj,
                            Toast.LENGTH_SHORT);
                    t.show();
                }
                break;
            }
        }

    };

    /**
     * 启动访问数据
     */
    public void requestFromInterface(final int requestType) {

        //请求类型：获取是否同意定位
        if (requestType == REQUEST_TYPE_CODE_1) {
            // The fetch path starts the title refresh animation, which the handler stops; the
            // upload path below starts none. A requestType matching neither code does nothing.
            new NetInterfaceWithUI(LocationPermissionsActivity.this,
                    new NetInterfaceWithUI.NetInterfaceListener() {
                        @Override
                        public void finish(
                                NetInterfaceStatusDataStruct statusData) {
                            if ("1".equals(statusData.getStatus())) {
                                Message msg = new Message();
                                msg.what = MESSAGE_SUCCESS;
                                msg.obj = statusData.getMessage();
                                // requestType is final so the anonymous listener can capture it
                                // and echo it back in arg1.
                                msg.arg1 = requestType;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = MESSAGE_NETWORK_OVER;
                                msg.obj = statusData.getMessage();
                                msg.arg1 = requestType;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }).mobileLocAuthGet();
            title.startRefreshAnimation();
        }
        //请求类型：上传是否同意定位
        else if (requestType == REQUEST_TYPE_CODE_2) {
            // The upload sends the current choice as a decimal string, e.g. 1 becomes "1"; the
            // local preference changes only when the success message arrives.
            new NetInterfaceWithUI(LocationPermissionsActivity.this,
                    new NetInterfaceWithUI.NetInterfaceListener() {
                        @Override
                        public void finish(
                                NetInterfaceStatusDataStruct statusData) {
                            if ("1".equals(statusData.getStatus())) {
                                Message msg = new Message();
                                msg.what = MESSAGE_SUCCESS;
                                msg.obj = statusData.getMessage();
                                msg.arg1 = requestType;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = MESSAGE_NETWORK_OVER;
                                msg.obj = statusData.getMessage();
                                msg.arg1 = requestType;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }).mobileLocAuthUpload(locationPermissions+"");
        }

    }



}
