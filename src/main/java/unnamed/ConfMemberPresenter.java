/*
 * Drives the conference member screen. Menu items and public methods each start one AsyncTask per
 * server call; the task does the ConfApi or VideoConferenceRequest call in the background and
 * shows a success or fail toast on the UI thread, counting status "0" as success. Tasks receive
 * their arguments as positional strings, so each execute call must match the order its request
 * method reads. RefreshTask rewrites the shared ConfInfo through getConfInfo and then tells the
 * listeners registered under LISTENER_IM_CONF_LIVE. The refreshing flag stops a new refresh from
 * starting while one is pending, and removing a member triggers a refresh.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfMemberPresenter {
    BaseActivity activity;
    ConfApi confApi;
    ConfInfo conf;
    /**
     * The most recently built popup; showMemberMenu replaces it on each call, and the item
     * listeners dismiss it through this field.
     */
    ImageMenuDialog menu;

    /**
     * Set while a RefreshTask is pending and cleared in its handleResult, whatever the outcome.
     */
    AtomicBoolean refreshing = new AtomicBoolean(false);

    public ConfMemberPresenter(BaseActivity activity, ConfInfo conf) {
        this.activity = activity;
        this.confApi = new ConfApi(activity);
        this.conf = conf;
    }

    /**
     * Opens no menu for a null member or for the signed-in user's own row, matched by mobile. A
     * member whose callStatus is "2" gets mute or unmute (mute when speak is "1") plus kick, all
     * addressed by memberId. Any other member gets notify, call and remove, addressed by mobile.
     */
    public void showMemberMenu(final ConfMember member) {
        if (member == null)
            return;
        if(!AccountManager.getInstance().getMobile().equals(member.mobile)) {
            if ("2".equals(member.callStatus)) {
                menu = new ImageMenuDialog(activity);
                if ("1".equals(member.speak)) {
                    menu.addItem(R.string.conf_speak_not_allowed, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showProgressDialog(R.string.wait, true);
                            new MemberOpTask().execute("mute", conf.confId, member.memberId);
                            menu.dismiss();
                        }
                    }, false);
                } else {
                    menu.addItem(R.string.conf_speak_allowed, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showProgressDialog(R.string.wait, true);
                            new MemberOpTask().execute("unmute", conf.confId, member.memberId);
                            menu.dismiss();
                        }
                    }, false);
                }
                menu.addItem(R.string.conf_kick_out, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgressDialog(R.string.wait, true);
                        new MemberOpTask().execute("kick", conf.confId, member.memberId);
                        menu.dismiss();
                    }
                }, false);
                // The popup is anchored to topLayout, so the hosting activity's layout must
                // contain that id.
                menu.showAtLocation((View) activity.findViewById(R.id.topLayout),
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            } else {
                menu = new ImageMenuDialog(activity);
                menu.addItem(R.string.conf_noti, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgressDialog(R.string.wait, true);
                        new NotifyTask().execute(conf.confId, member.mobile);
                        menu.dismiss();
                    }
                }, false);
                menu.addItem(R.string.conf_call, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgressDialog(R.string.wait, true);
                        new CallTask().execute(conf.confId, member.mobile);
                        menu.dismiss();
                    }
                }, false);
                menu.addItem(R.string.conf_remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showProgressDialog(R.string.wait, true);
                        // Removal sends conf.serialNum, which getConfInfo fills, so a refresh
                        // should have completed before this item is used.
                        new RemoveMemberTask().execute(conf.confId, conf.serialNum, member.mobile);
                        menu.dismiss();
                    }
                }, false);
                menu.showAtLocation((View) activity.findViewById(R.id.topLayout),
                        Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
            }
        }

    }

    /**
     * Runs without a progress dialog; the task reports the outcome only by toast.
     */
    public void changeLiveUser(String from, String to) {
        new ChangeLiveUserTask().execute(conf.confId, from, to);
    }

    public void close() {
        activity.finish();
    }

    public void openMsgCenter() {
        Intent intent=new Intent(activity, ContactMsgCenterActivity.class);
        intent.putExtra("launch", 24);
        activity.startActivity(intent);
    }

    /**
     * Joins the map's keys with commas and calls them all in one request, ignoring the values. For
     * keys a and b the list is "a,b" or "b,a", because HashMap order is unspecified; an empty map
     * sends an empty list.
     */
    public void callMembers(HashMap<String,Object> mHeartSel) {
        StringBuffer sb = new StringBuffer();
        int size = mHeartSel.size();
        Iterator<String> iter = mHeartSel.keySet().iterator();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(iter.next());
        }
        new CallTask().execute(conf.confId, sb.toString());
    }

    /**
     * Returns silently if a refresh is already pending. The test and the set are separate steps,
     * so calls are expected on the UI thread, where handleResult also clears the flag.
     */
    public void refreshConfInfo() {
        if(!refreshing.get()) {
            refreshing.set(true);
            new RefreshTask().execute();
        }
    }

    /**
     * Fetches conference info into the shared conf in the background; its params are not read.
     */
    class RefreshTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String action) {
            handleResult(action);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publish(values);
        }

        /**
         * getConfInfo catches its own errors, so a failed call usually yields a non-"0" status
         * rather than an exception; either way, only "0" counts as success.
         */
        protected String request(String... params) {
            String result="";
            try {
                ApiResult apiResult = confApi.getConfInfo(conf);
                result = apiResult.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
            }
            return result;
        }

        protected void publish(Integer... values) {
        }

        /**
         * Clears the flag first, so a failed refresh doesn't block the next one. Listeners are
         * told only on status "0", and a listener that throws is logged while the rest still run.
         */
        protected void handleResult(String result) {
            refreshing.set(false);
            if ("0".equals(result)) {
                try {
                    // Listeners are gathered into a local list first, so the loop does not iterate
                    // the application's own collection.
                    List<ConfListener> listeners = new ArrayList<>();
                    listeners.addAll(MyApplication.getInstance().getListeners("LISTENER_IM_CONF_LIVE"));
                    for (ConfListener listener : listeners) {
                        if(listener!=null) {
                            try {
                                listener.onConfRefresh();
                            } catch (Exception e) {
                                Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Expects params (confId, fromUser, toUser) and always sends operate "up".
     */
    class ChangeLiveUserTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String action) {
            handleResult(action);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publish(values);
        }

        protected String request(String... params) {
            String result="";
            try {
                String confId = params[0];
                String fromLiveUser = params[1];
                String toLiveUser = params[2];

                ApiResult apiResult = confApi.changeLiveUser(confId, "up", fromLiveUser, toLiveUser);
                result = apiResult.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);

            }
            return result;
        }

        protected void publish(Integer... values) {
        }

        /**
         * No progress dialog is hidden here because changeLiveUser shows none.
         */
        protected void handleResult(String result) {
            if ("0".equals(result)) {
                activity.toastToMessage(R.string.success);
            } else {
                activity.toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Expects params (confId, serialNum, mobile) and deletes that user through manageMember.
     */
    class RemoveMemberTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String action) {
            handleResult(action);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publish(values);
        }

        protected String request(String... params) {
            String result="";
            try {
                String confId = params[0];
                String serialNum = params[1];
                String toUser = params[2];

                ApiResult apiResult = confApi.manageMember("delete", confId, serialNum, toUser);
                result = apiResult.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);

            }
            return result;
        }

        protected void publish(Integer... values) {
        }

        /**
         * Hides the dialog opened by the menu click; on success it calls refreshConfInfo, so
         * listeners get the updated member list.
         */
        protected void handleResult(String result) {
            activity.hideProgressDialog();
            if ("0".equals(result)) {
                activity.toastToMessage(R.string.success);
                refreshConfInfo();
            } else {
                activity.toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Expects params (confId, users), where users is one mobile from the member menu or a
     * comma-joined list from callMembers.
     */
    class CallTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String action) {
            handleResult(action);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publish(values);
        }

        protected String request(String... params) {
            String result="";
            try {
                String confId = params[0];
                String toUser = params[1];

                VideoConferenceRequest request = new VideoConferenceRequest(activity);
                // Unlike the other tasks, this one goes through VideoConferenceRequest and passes
                // the stored enter code.
                ApiResult apiResult = request.createVideoMeeting(toUser, confId, MyApplication.getInstance().preferences.getEnterCode());
                result = apiResult.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
            }
            return result;
        }

        protected void publish(Integer... values) {
        }

        protected void handleResult(String result) {
            activity.hideProgressDialog();
            if ("0".equals(result)) {
                activity.toastToMessage(R.string.success);
            } else {
                activity.toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Expects params (confId, mobile) and sends an im invite notification to that user.
     */
    class NotifyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String action) {
            handleResult(action);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publish(values);
        }

        protected String request(String... params) {
            String result="";
            try {
                String confId = params[0];
                String toUser = params[1];

                ApiResult apiResult = confApi.inviteNotify(confId, toUser);
                result = apiResult.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);
            }
            return result;
        }

        protected void publish(Integer... values) {
        }

        protected void handleResult(String result) {
            activity.hideProgressDialog();
            if ("0".equals(result)) {
                activity.toastToMessage(R.string.success);
            } else {
                activity.toastToMessage(R.string.fail);
            }
        }
    }

    /**
     * Expects params (operate, confId, memberId); operate comes first here, unlike the other
     * tasks.
     */
    class MemberOpTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return request(params);
        }

        @Override
        protected void onPostExecute(String action) {
            handleResult(action);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publish(values);
        }

        protected String request(String... params) {
            String result="";
            try {
                String operate = params[0];
                String confId = params[1];
                String memberId = params[2];

                ApiResult apiResult = confApi.operateMember(operate, confId, memberId);
                result = apiResult.getStatus();
            } catch (Exception e) {
                Logger.error(AppConstants.LOG_TAG,e.getMessage(), e);

            }
            return result;
        }

        protected void publish(Integer... values) {
        }

        protected void handleResult(String result) {
            activity.hideProgressDialog();
            if ("0".equals(result)) {
                activity.toastToMessage(R.string.success);
            } else {
                activity.toastToMessage(R.string.fail);
            }
        }
    }
}
