/*
 * Lists the members of one department and opens a chat with a member when tapped. initData reads
 * the enterprise code, department id, parent code and name from the extras and loads the members
 * from ContactDao. With circles enabled, the title's right button opens either a management web
 * page (parent code 0) or the department's circle chat. The room id comes from CircleRoomDao or,
 * if none is stored, from a circle query whose outcome reaches ResultHandler, which opens the
 * group chat or shows a CircleDialog.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AccountManager;
import unnamed.ApiResult;
import unnamed.AppConstants;
import unnamed.AppRequestParams;
import unnamed.ChatOpener;
import unnamed.CircleDialog;
import unnamed.CircleRoom;
import unnamed.CircleRoomDao;
import unnamed.ConnectionManager2;
import unnamed.ContactDao;
import unnamed.DepartmentVisitDao;
import unnamed.DialogRequestHandler;
import unnamed.MemberListAdapter;
import unnamed.StringUtils2;

public class MemberActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private TitleView titleView;
	private ListView listView;
	private ContactDao departmentStore;
	private ArrayList<AppRequestParams> members;
	/**
	 * A parentCode of "0" selects the management page instead of the circle chat in onClick.
	 */
	private String parentCode = "0", enterCode = "", depName = "";
	/**
	 * Receives what 0 (room id in obj) and what 1 (failure) from circle queries; it is
	 * package-visible so MemberActivity$1 can post to it.
	 */
	ResultHandler resultHandler = new ResultHandler();
	private CircleRoomDao roomStore;
	DepartmentVisitDao departmentTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs before initData because initData writes to titleView and listView, and
		// both DAOs are created before initData queries them.
		setMemberLayout();
		initViews();
		departmentStore = new ContactDao(AccountManager.getInstance().getUserId());
		departmentTracker = new DepartmentVisitDao(this);
		initData();
	}

	public void setMemberLayout() {
		setContentView(R.layout.activity_member);
	}

	public void initViews() {
		listView = (ListView) findViewById(R.id.mem_listview);
		listView.setOnItemClickListener(this);
		titleView = (TitleView) findViewById(R.id.member_title);
		titleView.setRightImgVisible(false);
        roomStore = new CircleRoomDao(AccountManager.getInstance().getUserId());
	}
    
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		// 单位 id
		enterCode = bundle.getString("dep_enter_code");
		// dep
		String depId = bundle.getString("dep_dep_id");
        parentCode = bundle.getString("parent");
        depName = bundle.getString("dep_name");
        if(!StringUtils2.isEmpty(depName)){
        	titleView.setTitle(depName);
        }
		// With a null result no adapter is set and the list stays empty; onItemClick indexes this
		// same list.
		members = departmentStore.findMembersByDepartment(enterCode, depId);
		if (members != null) {
			listView.setAdapter(new  MemberListAdapter(this, members));
		}
		// The right image is shown in both branches and only the icon differs: a close-team icon
		// for parent code 0 and an add-circle icon otherwise. Without circles it stays hidden from
		// initViews.
		if (AppConstants.CIRCLE_ENABLED) {
			if(!"0".equals(parentCode)){
				titleView.setRightImgVisible(true);
				titleView.setRightImg(R.drawable.ic_add_circle_space);
			}else{
				titleView.setRightImgVisible(true);
				titleView.setRightImg(R.drawable.ic_close_team);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.common_title_TV_left:
			finish();
			break;
		case R.id.common_title_TV_right:
			// Top level opens the management URL with the enterprise code. Otherwise the stored
			// room id for this parent and enterprise is tried first, and a server query runs only
			// when none is stored.
			if("0".equals(parentCode)){
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("url", AppConstants.MANAGE_URL);
				intent.putExtra("manageentercode",enterCode);
				startActivity(intent);
			}else{
				String chatId= roomStore.getRoomId(parentCode,enterCode);
				if(StringUtils2.isEmpty(chatId)){
					queryCircle(enterCode,"0",parentCode);
				}else{
					// A stored room is opened only when the connection reports the group;
					// otherwise a mode 0 dialog is shown for that room.
					if(ConnectionManager2.getInstance().hasGroup(chatId)){
						Intent messageListIntent = new Intent(this,
								IMGroupMessageListActivity.class);
						messageListIntent.putExtra("data", chatId);
						startActivity(messageListIntent);	
					}else{
						CircleDialog dialog = new CircleDialog(MemberActivity.this,
								getResources().getString(R.string.no_exit_room),0,R.style.CircleSpaceDialog,chatId,AccountManager.getInstance().getAccount());
						dialog.show();
					}
				}
			}
			break;
		}
	}

	/**
	 * onClick passes "0" as depID and the parent code as pID. The callback saves any returned
	 * rooms and posts to resultHandler, so the chat or dialog is shown on the handler's thread.
	 */
	public void queryCircle(final String entercode,String depID,String pID){
		try{
		DialogRequestHandler handler = new DialogRequestHandler(this,
                new DialogRequestHandler.ResultCallback2() {

                    @Override
                    public void onResult(ApiResult result) {
                        final String resultCode = result.getStatus();
                        final ArrayList<CircleRoom> roomList = (ArrayList<CircleRoom>) result
                                .getValue();
                        // Success needs status 0 and a non-empty list; the rooms are stored under
                        // the enterprise code and the first room's id is forwarded. Any other
                        // outcome posts what 1, which shows a toast.
                        if ("0".equals(resultCode) && roomList != null && roomList.size() > 0) {
                                roomStore.saveRooms(roomList,entercode, false);
                                String roomID = "";
                                if (roomList.size() > 0) {
                                	roomID = roomList.get(0).roomId;
                                }
                                resultHandler.obtainMessage(0,roomID).sendToTarget();
                        }else{
                            	resultHandler.obtainMessage(1).sendToTarget();
                        }
                    }
                });
		handler.queryCircles(entercode,AccountManager.getInstance().getAccount(),depID,pID);
		} catch (Exception e) {
			e.getStackTrace();
		}
	}
	
	  class ResultHandler extends Handler {
	        public void handleMessage(android.os.Message msg) {
	            switch (msg.what) {
	            case 0:
	            	String chatId= (String)msg.obj;
	                // An empty id leads to a mode 1 dialog offering to create a circle; a
	                // non-empty id follows the same group check as onClick.
	                if(StringUtils2.isEmpty(chatId)){
	    				CircleDialog dialog = new CircleDialog(MemberActivity.this,
	    						getResources().getString(R.string.no_circle_or_create),1,R.style.CircleSpaceDialog,chatId,AccountManager.getInstance().getAccount());
	    				dialog.show();
	    			}else{
	    				if(ConnectionManager2.getInstance().hasGroup(chatId)){
	    					Intent messageListIntent = new Intent(MemberActivity.this,
	    							IMGroupMessageListActivity.class);
	    					messageListIntent.putExtra("data", chatId);
	    					startActivity(messageListIntent);	
	    				}else{
	    					CircleDialog dialog = new CircleDialog(MemberActivity.this,
	    							getResources().getString(R.string.no_exit_room),0,R.style.CircleSpaceDialog,chatId,AccountManager.getInstance().getAccount());
	    					dialog.show();
	    				}
	    			}
	                break;
	            case 1:
	            	toastToMessage(R.string.dep_circle);
	                break;
	            }
	        };
	    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Records the visit by enterprise code and department id before opening a chat with the
		// member's mobile number.
		AppRequestParams dep = members.get(position);
		departmentTracker.recordVisit(dep.enterCode, dep.deptid);
		ChatOpener.open(this, dep.mobile);
	}

}
