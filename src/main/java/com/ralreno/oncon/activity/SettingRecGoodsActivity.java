/*
 * Lists the user's addresses from the server and lets the user open, add or delete them. The list
 * is requested again on every onResume. Tapping a row opens AddAddressActivity with that item as
 * "addressData", and the title's right button opens it empty. A long press shows a menu whose
 * first option deletes the address. Each server call runs on a new thread with its own
 * ServerConfig and posts its result to AddressHandler as codes 1 to 4, where status "0" counts as
 * success.
 */
package com.ralreno.oncon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.AddressAdapter;
import unnamed.AddressItem;
import unnamed.ApiResult;
import unnamed.ServerConfig;

public class SettingRecGoodsActivity extends BaseActivity{
	
	private ListView listView;
	
    private ArrayList<AddressItem> addressItems;
	private AddressAdapter addressAdapter;
	
	/**
	 * Created during construction on the main thread, so it handles its messages on the main
	 * looper.
	 */
	private AddressHandler handler = new AddressHandler(this);
	
	private AlertDialog.Builder menuDialogBuilder;
	private String[] menuItems;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		initViews();
		setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows changes made in AddAddressActivity when the user
		// returns.
		reload();
	}
	
	private void setLayout() {
        setContentView(R.layout.activity_setting_recgoods);
    } 
	
	private void initViews() {
		listView = (ListView) this.findViewById(R.id.All_Rec_List);
		
		menuDialogBuilder = new AlertDialog.Builder(this);
        // Labels for the long-press menu. Only index 0 has an action, which is delete.
        menuItems = this.getResources().getStringArray(R.array.address_menu);
    }
	
	private void reload() {
		requestAddressList();
	}
	
	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long arg) {
	            Intent intent = new Intent(SettingRecGoodsActivity.this,
	                    AddAddressActivity.class);
	            AddressItem data = (AddressItem) addressAdapter.getItem(position);
	            intent.putExtra("addressData", data);
	            startActivity(intent);
	        }
	    });
		
		// The menu builder is reused, and each long press replaces its item listener so that it
		// captures the current position.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent,
	                View view, final int position, long id) {
	        	menuDialogBuilder.setItems(menuItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
	                    switch (which) {
	                        case 0:
	                        	// The item is looked up again when the option is chosen, using the
	                        	// position captured from the long press.
	                        	AddressItem data = (AddressItem) addressAdapter.getItem(position);
	                			deleteAddress(position, data.addressId);
	                            break;
	                        default:
	                            break;
	                    }
	                }
	            });
	        	menuDialogBuilder.show();
	        	
	        	// Returning true consumes the long press, so the item click listener does not also
	        	// open the address.
	        	return true;
	        }
		});
	}
	
	private void requestAddressList() {
        // Shown on the main thread before the request. Every handler code hides it again.
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerConfig settingManager = new ServerConfig(
                		SettingRecGoodsActivity.this);
                ApiResult event = settingManager.getAddressList();
                // Any status other than "0" posts code 2 with the whole result, so the handler can
                // show its description.
                if ("0".equals(event.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = event;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = event;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
	
	private void deleteAddress(final int position, final String addressId) {
        showProgressDialog(R.string.wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerConfig settingManager = new ServerConfig(
                		SettingRecGoodsActivity.this);
                ApiResult event = settingManager.deleteAddress(addressId);
                // On success, code 3 carries the deleted id in the message data. On failure, code
                // 4 carries the result.
                if ("0".equals(event.getStatus())) {
                    Message msg = Message.obtain();
                    msg.obj = event;
                    // The deleted address id, used by code 3 to remove the item without
                    // fetching the list again.
                    Bundle data = new Bundle();
                    data.putString("addressId", addressId);
                    msg.setData(data);
                    msg.what = 3;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.obj = event;
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
	
	// 监听事件
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.common_title_TV_right) {
            Intent addAddressActivity = new Intent(
                    SettingRecGoodsActivity.this,
                    AddAddressActivity.class);
            startActivity(addAddressActivity);
        }
    }
	
	static class AddressHandler extends Handler {
        WeakReference<SettingRecGoodsActivity> activityRef;

        AddressHandler(SettingRecGoodsActivity activity) {
            activityRef = new WeakReference<SettingRecGoodsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SettingRecGoodsActivity activity = activityRef.get();
            // Once the activity has been collected, the message is dropped without touching any
            // view.
            if (activity == null) {
                return;
            }
            ApiResult event = (ApiResult) msg.obj;
            switch (msg.what) {
                case 1:
                    activity.hideProgressDialog();
                    // The result value is cast to the address list. A null or empty list shows the
                    // no-data toast instead of building a new adapter.
                    activity.addressItems = (ArrayList<AddressItem>)event.getValue();
                    if (activity.addressItems != null && activity.addressItems.size() > 0) {
                        activity.addressAdapter = new AddressAdapter(activity, activity.addressItems);
                        activity.listView.setAdapter(activity.addressAdapter);
                    } else {
                        activity.toastToMessage(activity.getResources().getString(R.string.no_data));
                    }
                    activity.hideProgressDialog();
                    break;
                // onResume 请求失败
                case 2:
                    activity.hideProgressDialog();
                    // When the server gave no description, the generic no-response message is
                    // shown instead.
                    if (TextUtils.isEmpty(event.getDesc())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(event.getDesc());
                    }
                    break;
                // 删除成功
                case 3:
                	if (activity.addressItems != null && activity.addressItems.size() >= 0) {
                        // Removes the row whose id was sent with the delete, then refreshes the
                        // adapter with the same list.
                        String deletedId = msg.getData().getString("addressId");
                        // Removes only the first row whose id matches. For example, ids [a, b, c]
                        // with b deleted leave [a, c].
                        for (int i = 0; i < activity.addressItems.size(); i++) {
                            if (TextUtils.equals(activity.addressItems.get(i).addressId, deletedId)) {
                                activity.addressItems.remove(i);
                                break;
                            }
                        }
                        // The same list object goes back to the adapter, which refreshes the view
                        // without a new request.
                        activity.addressAdapter.update(activity.addressItems);
                    } else {
                        activity.toastToMessage(activity.getResources().getString(R.string.no_data));
                    }
                    // The progress dialog is hidden after the list is updated or the no-data toast
                    // is shown.
                    activity.hideProgressDialog();
                    break;
                // 删除失败
                case 4:
                    activity.hideProgressDialog();
                    if (TextUtils.isEmpty(event.getDesc())) {
                        activity.toastToMessage(activity.getResources().getString(R.string.enter_error_servernoresponse));
                    } else {
                        activity.toastToMessage(event.getDesc());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
}
