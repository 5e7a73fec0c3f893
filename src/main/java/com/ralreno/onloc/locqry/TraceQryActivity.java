/*
 * Shows one chosen member's position log for one day on a map. Members come from a cached list of
 * mobile numbers, each resolved through LocQryActivity.org into a LocInfo. The last traced member
 * is restored from another cache entry. The day lives as "yyyy-MM-dd" text in selectDay and is
 * changed by the calendar or the previous/next arrows. Each change of day or member calls
 * positionLogQuery. Once the map is ready, that method runs the request on a worker thread and
 * posts the result to UIHandler, which fills the cluster manager, fits the zoom, draws the trace
 * and updates the menu. isLoading blocks new user actions while a query runs.
 */
package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsistemas.calendarview.widget.CalendarView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.map.CustomMapView;
import com.ralreno.oncon.widget.TitleView;
import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AppConstants;
import unnamed.DensityUtils;
import unnamed.CacheStore;
import unnamed.ClusterItemSet;
import unnamed.ClusterManager;
import unnamed.AccountManager;
import unnamed.Logger;
import unnamed.TourGuide;
import unnamed.TourGuideOverlay;
import unnamed.TourGuideSequence;
import unnamed.TourGuideText;

public class TraceQryActivity extends BaseActivity implements
        CustomMapView.MapReadyListener {
    private static final double DISTANCE = 2e-05;
    /**
     * Message codes the query thread posts to UIHandler; MESSAGE_END_LOADING_ANIM is posted after
     * every query, whatever the outcome.
     */
    private static final int MESSAGE_END_LOADING_ANIM = 1;
    private static final int MESSAGE_QRY_FAIL = 2;
    private static final int MESSAGE_QRY_NO_DATA = 3;
    private static final int MESSAGE_QRY_LOG = 5;
    /**
     * RES is the result code this screen returns when closed by the back key or the left title
     * button.
     */
    public static final int REQ = 30000;
    public static final int RES = 30001;
    /**
     * Static, so it is shared by every instance of this activity; initViews empties it each time
     * the screen is built.
     */
    public static List<MemberData> contacts = new ArrayList<MemberData>();
    public ArrayList<String> keys;
    CalendarView calendarView;
    /**
     * Duration in milliseconds of the calendar slide animations and the arrow rotation.
     */
    private static final int TIME_INTERVAL = 500;
    View calendarId;
    TextView selectDay;
    TextView lastDay;
    TextView nextDay;
    LinearLayout timeLL;
    LocInfoMenu locMenu;
    CustomMapView mMapView;
    TitleView titleView;
    /**
     * Created during construction on the main thread, so its messages are handled on the UI
     * thread.
     */
    UIHandler mUIHandler = new UIHandler(this);
    /**
     * True from the start of a query until its worker thread finishes; the day, member, contact
     * and query entry points all check it first.
     */
    private boolean isLoading = false;
    /**
     * Index into locInfos of the member being traced; it is passed to the menu together with each
     * LocInfo shown.
     */
    private int selectedInfoIdx = 0;
    /**
     * One entry per mobile in toMobiles, in the same order, so list positions match menu
     * positions.
     */
    private List<LocInfo> locInfos = new ArrayList<LocInfo>();
    private List<String> toMobiles = new ArrayList<String>();
    /**
     * Result of the last query, replaced on the UI thread; the trace button, the list screen and
     * the list's returned index all read it.
     */
    private List<LocInfo> positionLog = new ArrayList<LocInfo>();
    /**
     * Member whose log is queried; while null, positionLogQuery does nothing.
     */
    private LocInfo toLocInfo;
    /**
     * Null until onMapReady calls initMap.
     */
    private ClusterManager<LocInfo> mClusterManager;
    private boolean isMapReady = false;
    private AnimationDrawable animationDrawable;

    @Override
    public void initAbility() {

    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_locqry_traceqry_activity);
    }

    @Override
    public void initViews() {
        // Clears the static list so members left over from an earlier instance do not carry over.
        contacts.clear();
        mMapView = (CustomMapView) findViewById(R.id.bmapView);
        locMenu = (LocInfoMenu) findViewById(R.id.loc_menu);
        locMenu.setType(1);
        titleView = (TitleView) findViewById(R.id.title);
        timeLL = (LinearLayout) findViewById(R.id.time_ll);
        initCalendarView();

        // Mobile number of the last traced member, written by setToLocInfo; it is used to restore
        // the selection below.
        String toName = (String) CacheStore.get(AccountManager.getInstance().getUserId()+LocQryActivity.cacheKey2, MyApplication.getInstance());
        // Must run before the loop, which builds locInfos from toMobiles.
        readCacheKey();
        // idx tracks the list position so that selectedInfoIdx equals the matching index in
        // locInfos. For example, with three cached mobiles and toName equal to the second,
        // selectedInfoIdx becomes 1. With no match, toLocInfo stays null and no query runs until a
        // member is picked.
        int idx = 0;
        if (toMobiles != null) {

            for (String m : toMobiles) {
                MemberData member = LocQryActivity.org.getMemberFromAllMembers(m);
                LocInfo locInfo = new LocInfo();
                locInfo.empId = member.empid;
                locInfo.empName = member.name;
                locInfo.empMobileNo = member.mobile;
                locInfos.add(locInfo);
                if (toName != null && toName.equals(member.mobile)) {
                    selectedInfoIdx = idx;
                    toLocInfo = locInfo;
                }
                idx++;
            }
        }

        locMenu.setLocInfos(locInfos);
        locMenu.setLocInfo(toLocInfo, selectedInfoIdx);
        // The first query waits for onMapReady, because positionLogQuery refuses to run before the
        // map is ready.
        mMapView.setOnMapReadyListener(this);
        // Shows the two-step guide unless the preference says it was already shown.
        initGuide();
    }

    @Override
    public void setValues() {

    }

    @Override
    public void setListeners() {

        // Reloads the organization from cache and empties the chooser's selection before opening
        // the contact list; the result is handled in onActivityResult.
        locMenu.editPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                Intent intent = new Intent(TraceQryActivity.this, ContactListActivity.class);
                readContactsCache();
                ContactChooserData.getInstance().removeAllMembers();
                startActivityForResult(intent, ContactListActivity.REQ);
            }
        });

        // Tapping a member switches the traced member, stores it in the cache, updates the menu
        // and queries that member's log for the selected day.
        locMenu.setLocInfosItemClickListener(new LocInfosAdapter.LocInfosItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                selectedInfoIdx = position;
                setToLocInfo(locInfos.get(position));
                locMenu.setLocInfo(toLocInfo, selectedInfoIdx);
                positionLogQuery();

            }
        });

        locMenu.tracePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double la = 0.0;
                double lo = 0.0;
                // Reads the positionLog entry at the map's current move index, but only when that
                // index lies inside the list; any exception is only logged.
                try {
                    if (mMapView.getMoveIdx() >= 0
                            && mMapView.getMoveIdx() < positionLog.size()) {
                        LocInfo locInfo = positionLog.get(mMapView
                                .getMoveIdx());
                        la = locInfo.latitude;
                        lo = locInfo.longitude;
                    }
                } catch (Throwable e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                if (la != 0.0 && la != lo) {
                }
                // Toggles the map's move mode; turning it on also clears the map's markers.
                if (mMapView.isCanMove()) {
                    mMapView.setCanMove(false);
                } else {
                    mMapView.setCanMove(true);
                    mMapView.clearMarkers();
                }


            }
        });

        // Does nothing until a member is selected.
        locMenu.go2list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toLocInfo == null)return;
                Intent intent = new Intent(TraceQryActivity.this,TraceListActivity.class);
                List<String[]> list = new ArrayList<>();
                // One [locationTime, short description] pair per log entry, in positionLog order,
                // so the index the list screen returns points back into positionLog.
                for (LocInfo i : positionLog){
                    list.add(new String[]{i.locationTime,i.getLocSDesc()});
                }
                intent.putExtra("name",toLocInfo.empName);
                intent.putExtra("time",selectDay.getText().toString());
                // The list is an ArrayList, so it can travel as a Serializable extra.
                intent.putExtra("data", (Serializable) list);
                startActivityForResult(intent, TraceListActivity.REQ);
            }
        });

        // Repeats the listener set above; a view keeps only the last click listener set on it.
        locMenu.editPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                Intent intent = new Intent(TraceQryActivity.this, ContactListActivity.class);
                readContactsCache();
                ContactChooserData.getInstance().removeAllMembers();
                startActivityForResult(intent, ContactListActivity.REQ);
            }
        });



    }

    @Override
    public void setKeyCodeBackAnim() {

    }

    private void initCalendarView() {
        calendarId = findViewById(R.id.calendar_id);
        selectDay = (TextView) findViewById(R.id.select_day);
        lastDay = (TextView) findViewById(R.id.last_day);
        nextDay = (TextView) findViewById(R.id.next_day);
        calendarView = (CalendarView) findViewById(R.id.calendar_view);
        // Weeks start on Sunday, overflow dates are shown and the current day is today.
        calendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        calendarView.setIsOverflowDateVisible(true);
        calendarView.setCurrentDay(new Date(System.currentTimeMillis()));
        calendarView.setBackButtonColor(R.color.colorAccent);
        calendarView.setNextButtonColor(R.color.colorAccent);
        calendarView.a(Calendar.getInstance(Locale.getDefault()));
        // Picking a date sets the day label, queries that day and closes the calendar; while
        // loading, the pick is refused with a toast.
        calendarView.setOnDateClickListener(new CalendarView.b() {
            @Override
            public void onDateClick(Date date) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                // The same pattern is used by the arrow handlers to parse the label back, so both
                // must stay in step.
                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                selectDay.setText(sdf.format(date));
                positionLogQuery();
                closeCalendarView();
            }
        });
        // Steps the label back one day and queries. Calendar.add rolls over month and year, so
        // stepping back from the first of a month gives the last day of the month before. If the
        // label cannot be parsed, the trace is only printed and nothing changes.
        lastDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                try {
                    if (calendarView.getVisibility() == View.VISIBLE) {
                        closeCalendarView();
                    }
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(selectDay.getText().toString()));
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                    selectDay.setText(sdf.format(calendar.getTime()));
                    positionLogQuery();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        // Same as the previous-day handler but one day forward; the last day of a month steps into
        // the first of the next.
        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                    return;
                }
                try {
                    if (calendarView.getVisibility() == View.VISIBLE) {
                        closeCalendarView();
                    }
                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(sdf.parse(selectDay.getText().toString()));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    selectDay.setText(sdf.format(calendar.getTime()));
                    positionLogQuery();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // When this call on today's date returns non-null, the label starts at today's date in the
        // yyyy-MM-dd form that queries and day stepping parse.
        if (null != calendarView.a(new Date(System.currentTimeMillis()))) {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            selectDay.setText(sdf.format(Calendar.getInstance().getTime()));
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The day header toggles the calendar: it opens when the calendar is GONE and otherwise
        // closes through closeCalendarView.
        if (view.getId() == R.id.select_ll) {
            if (calendarView.getVisibility() == View.GONE) {
                // Slides the calendar down from one of its own heights above into place.
                TranslateAnimation animation0 =
                        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, -1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f);
                RotateAnimation animation1 =
                        new RotateAnimation(0.0f, 180.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                // FillAfter keeps the arrow turned 180 degrees after the animation;
                // closeCalendarView turns it back from 180 to 0.
                animation1.setFillAfter(true);
                animation1.setDuration(TIME_INTERVAL);
                animation0.setDuration(TIME_INTERVAL);
                calendarId.startAnimation(animation1);
                calendarView.startAnimation(animation0);
                // The view is made visible right after the slide starts, so it is drawn while it
                // moves in.
                calendarView.setVisibility(View.VISIBLE);
            } else {
                closeCalendarView();
            }
        } else if (view.getId() == R.id.last_day
                || view.getId() == R.id.next_day) {
        } else if (view.getId() == R.id.common_title_TV_left) {
            // Returns RES to the caller, the same as the back key.
            setResult(RES);
            this.finish();
        } else if (view.getId() == R.id.common_title_TV_right) {
        }
    }

    @Override
    protected void onPause() {
        // Forwards the lifecycle to the map view before the base class handles it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Map teardown errors are caught, so super.onDestroy always runs.
        try {
            mMapView.onDestroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A contact chooser result replaces the member lists with the chosen mobiles in order and
        // selects the first. Without a data intent nothing changes.
        if (requestCode == ContactListActivity.REQ && resultCode == ContactListActivity.RES
                && data != null) {
            mClusterManager.setMinClusterSize(0);
            toMobiles.clear();
            locInfos.clear();
            List<String> contacts = (List<String>) data
                    .getSerializableExtra("contacts");
            // Stores the chosen mobiles under the user id plus cacheKey, which readCacheKey reads
            // in the next initViews, and the organization under contactsCacheKey, which
            // readContactsCache reads.
            CacheStore.put((Serializable) contacts, AccountManager.getInstance().getUserId() + LocQryActivity.cacheKey,
                    MyApplication.getInstance());
            CacheStore.put(LocQryActivity.org, AccountManager.getInstance().getUserId() + LocQryActivity.contactsCacheKey,
                    MyApplication.getInstance());
            if (contacts != null && contacts.size() > 0) {
                for (String c : contacts) {
                    toMobiles.add(c);
                    MemberData member = LocQryActivity.org.getMemberFromAllMembers(c);
                    LocInfo locInfo = new LocInfo();
                    locInfo.empId = member.empid;
                    locInfo.empMobileNo = member.mobile;
                    locInfo.empName = member.name;
                    locInfos.add(locInfo);
                }
                // This selection is not written to the cacheKey2 entry; only an item tap does
                // that, through setToLocInfo.
                toLocInfo = locInfos.get(0);
            } else {
                toLocInfo = null;
            }
            selectedInfoIdx = 0;
            locMenu.setLocInfo(toLocInfo, selectedInfoIdx);
            locMenu.setLocInfos(locInfos);
            // With no contacts chosen, toLocInfo is null and the query returns before it clears
            // the map or starts a thread.
            positionLogQuery();
        }

        // The list screen returns the index of a tapped row, defaulting to 0, and the map zooms to
        // that single positionLog entry.
        if (requestCode == TraceListActivity.REQ && resultCode == TraceListActivity.RES
                && data != null) {
            int idx = data.getIntExtra("index", 0);
            LocInfo locInfo = positionLog.get(idx);
            List<LocInfo> list = new ArrayList<>();
            list.add(locInfo);
            includeAll(list);
        }
    }

    public void startLoadingAnim() {
        // The loading view's drawable is cast to AnimationDrawable, so the layout must give it a
        // frame animation.
        animationDrawable = (AnimationDrawable) titleView.loadingView
                .getDrawable();
        animationDrawable.start();
        titleView.loadingView.setVisibility(View.VISIBLE);
    }

    public void endLoadingAnim() {
        // Hides the view before stopping the frames; the drawable is fetched again, so this works
        // even if startLoadingAnim never ran.
        titleView.loadingView.setVisibility(View.INVISIBLE);
        animationDrawable = (AnimationDrawable) titleView.loadingView
                .getDrawable();

        animationDrawable.stop();
    }

    /**
     * Slides the calendar up by its own height and turns the arrow back.
     */
    private void closeCalendarView() {
        TranslateAnimation animationView =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -1.0f);
        animationView.setDuration(TIME_INTERVAL);
        animationView.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only when the slide ends, so the calendar stays drawn while it moves
                // out.
                calendarView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        RotateAnimation animation1 =
                new RotateAnimation(180.0f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        animation1.setFillAfter(true);
        animation1.setDuration(TIME_INTERVAL);
        calendarId.startAnimation(animation1);
        calendarView.startAnimation(animationView);
    }

    /**
     * The guards run in order: map not ready gives a toast, no member returns silently, and a
     * running query gives a toast. Only after all three pass does it mark loading, start the
     * spinner and clear the previous result from the map.
     */
    private void positionLogQuery() {
        if (!isMapReady) {
            toastToMessage(R.string.loading_wait);
            return;
        }
        if (toLocInfo == null)
            return;
        if (isLoading) {
            toastToMessage(R.string.loading_wait);
            return;
        }
        isLoading = true;
        startLoadingAnim();
        resetMap();
        new Thread() {

            @Override
            public void run() {
                try {
                    // Runs off the UI thread but reads toLocInfo and the selectDay text directly.
                    // The day is sent without dashes, so "yyyy-MM-dd" becomes "yyyyMMdd".
                    NetInterface face = new NetInterface(TraceQryActivity.this);
                    NetInterfaceStatusDataStruct status = face.positionLogQuery(
                            AccountManager.getInstance().getUserId(),
                            MyApplication.getInstance().preferences.getEnterCode(),
                            toLocInfo.empMobileNo,
                            selectDay.getText().toString().replaceAll("-",""));

                    // Only status "1" replaces positionLog. An empty result still sends
                    // MESSAGE_QRY_LOG so the menu shows the member with no position. Any other
                    // status (a failed request comes back as status "0") sends
                    // MESSAGE_QRY_NO_DATA, so the menu shows the no-data texts.
                    if ("1".equals(status
                            .getStatus())) {
                        // The copy becomes positionLog in the handler; for a null or empty result
                        // it stays empty, and the handler shows a member-only entry.
                        List<LocInfo> log = new ArrayList<LocInfo>();
                        List<LocInfo> list = (List<LocInfo>) status
                                .getObj();
                        if (list != null && list.size() > 0) {
                            for (LocInfo LocInfo : list) {
                                log.add(LocInfo);
                            }
                            mUIHandler.obtainMessage(MESSAGE_QRY_LOG, log).sendToTarget();
                        } else {
                            mUIHandler.obtainMessage(MESSAGE_QRY_LOG, log).sendToTarget();
                        }
                    } else {
                        mUIHandler.sendEmptyMessage(MESSAGE_QRY_NO_DATA);
                    }

                } catch (Throwable e) {
                    // Any throwable during the request also ends as no-data in the menu.
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    mUIHandler.sendEmptyMessage(MESSAGE_QRY_NO_DATA);
                } finally {
                    // isLoading is cleared here on the worker thread in every outcome, while
                    // hiding the spinner is posted to the UI thread.
                    isLoading = false;
                    mUIHandler.sendEmptyMessage(MESSAGE_END_LOADING_ANIM);
                }
            }

        }.start();
    }

    /**
     * Fits the zoom to the given points and then redraws the cluster items.
     */
    private void includeAll(List<LocInfo> list) {
        MapUtil.fitZoom(mMapView, list);
        mClusterManager.refresh();
    }

    @Override
    public void onMapReady() {
        initMap();
        isMapReady = true;
        positionLogQuery();
    }

    private void initMap() {
        mClusterManager = new ClusterManager<>(this, mMapView);
        // A cluster tap shows the manager's selected item in the menu and zooms to all items in
        // the tapped cluster.
        mClusterManager.setOnClusterClickListener(new ClusterManager.ClusterClickListener<LocInfo>() {

            @Override
            public boolean onClusterClick(ClusterItemSet<LocInfo> cluster) {
                LocInfo selectedItem = mClusterManager.getSelectedItem();
                locMenu.setLocInfo(selectedItem, selectedInfoIdx);

                List<LocInfo> list = new ArrayList<LocInfo>();
                for (LocInfo locInfo : cluster.getItems()) {
                    list.add(locInfo);
                }
                includeAll(list);

                return false;
            }
        });

        // A single marker tap shows that log entry in the menu, keeping the current member index.
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.ClusterItemClickListener<LocInfo>() {

            @Override
            public boolean onClusterItemClick(LocInfo item) {
                LocInfo selectedItem = item;
                locMenu.setLocInfo(selectedItem, selectedInfoIdx);
                return false;
            }
        });
    }

    private void resetMap() {
        // Clears markers from the previous day or member; the null check covers calls made before
        // initMap.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
        mMapView.clearSearch();
    }

    /**
     * Only the mobile number is cached, under the user id plus cacheKey2; initViews reads it back
     * as toName to restore this selection.
     */
    private void setToLocInfo(LocInfo toLocInfo) {
        this.toLocInfo = toLocInfo;
        MemberData memberData = new MemberData();
        memberData.empid = this.toLocInfo.empId;
        memberData.mobile = this.toLocInfo.empMobileNo;
        memberData.name = this.toLocInfo.empName;
        CacheStore.put(memberData.mobile, AccountManager.getInstance().getUserId() + LocQryActivity.cacheKey2,
                MyApplication.getInstance());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RES; any other key returns false without passing to the base class.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RES);
            finish();
            ret = true;
        }
        return ret;
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a finished activity in memory.
     */
    static class UIHandler extends Handler {
        WeakReference<TraceQryActivity> mActivity;

        UIHandler(TraceQryActivity activity) {
            mActivity = new WeakReference<TraceQryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TraceQryActivity activity = mActivity.get();
            switch (msg.what) {
                case TraceQryActivity.MESSAGE_QRY_FAIL:
                    break;
                case TraceQryActivity.MESSAGE_END_LOADING_ANIM:
                    activity.endLoadingAnim();
                    break;
                case TraceQryActivity.MESSAGE_QRY_NO_DATA:
                    // No data or a failure: the menu is given null for the current index.
                    activity.locMenu.setLocInfo(null, activity.selectedInfoIdx);
                    break;

                case TraceQryActivity.MESSAGE_QRY_LOG:
                    // Installs the posted list as positionLog. Clustering is turned off when there
                    // is at least one point.
                    activity.positionLog = (List<LocInfo>) msg.obj;
                    if (activity.positionLog.size() > 0) {
                        activity.mClusterManager.setClusterEnabled(false);
                    }
                    for (int i = 0; i < activity.positionLog.size(); i++) {
                        LocInfo mapItem = activity.positionLog.get(i);
                        // Entries with a latitude or longitude of exactly 0 get no marker but stay
                        // in positionLog, so list indexes still line up. For example, with three
                        // entries where the middle one is at 0, two markers are added, while
                        // showTrace still gets all three.
                        if (mapItem.latitude != 0
                                && mapItem.longitude != 0) {
                            activity.mClusterManager.addItem(mapItem);
                        }
                    }
                    LocInfo locInfo = null;

                    // The last entry is shown in the menu, and the view fits all points and draws
                    // the trace for the member.
                    if (activity.positionLog.size() > 0) {
                        locInfo = activity.positionLog.get(activity.positionLog
                                .size() - 1);
                        activity.includeAll(activity.positionLog);
                        activity.mMapView.showTrace(activity.positionLog, activity.toLocInfo);
                    } else {
                        // With an empty log, the menu gets an entry that carries only the member's
                        // id, name and mobile.
                        locInfo = new LocInfo();
                        locInfo.empId = activity.toLocInfo.empId;
                        locInfo.empName = activity.toLocInfo.empName;
                        locInfo.empMobileNo = activity.toLocInfo
                                .empMobileNo;
                    }
                    activity.locMenu.setLocInfo(locInfo, activity.selectedInfoIdx);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Set by playSequence; the overlay click listeners call cleanUp on it, so they rely on this
     * field being assigned.
     */
    public TourGuide mTourGuideHandler;
    private void initGuide(){
        // The guide runs at most until its flag is saved; that happens only when the second step's
        // overlay is clicked.
        if (MyApplication.getInstance().preferences.isGuideShown()) return;
        runOverlayListener_ContinueMethod();
    }

    /**
     * Builds a two-step guide. Step one points at the day row with its tooltip below, and step two
     * points at the menu's trace row with its tooltip above, using the drawable returned by
     * DensityUtils.mirror. Both tooltips are one dp200 dimension wide. The step-one and sequence
     * overlays only call cleanUp, while the step-two overlay also saves the guide-shown flag.
     */
    private void runOverlayListener_ContinueMethod() {
        Drawable drawable1 = getResources().getDrawable(R.drawable.w_bg_locqry_guide);
        Drawable drawable2 = DensityUtils.mirror(drawable1);
        int fontSize = getResources().getDimensionPixelSize(R.dimen.dp200);
        TourGuideOverlay overlay = new TourGuideOverlay()
                .setBackgroundColor(Color.parseColor("#44000000"))
                .setShape(TourGuideOverlay.OverlayShape.ROUNDED_RECTANGLE)
                .setCornerRadius(8)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTourGuideHandler.cleanUp();
                        MyApplication.getInstance().preferences.setGuideShown(true);
                    }
                });
        TourGuideOverlay overlay2 = new TourGuideOverlay()
                .setBackgroundColor(Color.parseColor("#44000000"))
                .setShape(TourGuideOverlay.OverlayShape.RECTANGLE)
                .setPadding(0)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mTourGuideHandler.cleanUp();
                    }
                });
        TourGuide mTourGuide1 = TourGuide.from(this)
                .setToolTip(new TourGuideText().setText(getString(R.string.trace_qry_guide_1))
                        .setGravity(Gravity.BOTTOM)
                        .setTextColor(Color.BLACK)
                        .setShadow(false)
                        .setWidth(fontSize)
                        .setBackground(drawable1))
                .setOverlay(overlay2)
                .playOn(timeLL);
        TourGuide mTourGuide2 = TourGuide.from(this)
                .setToolTip(new TourGuideText().setText(getString(R.string.trace_qry_guide_2))
                        .setGravity(Gravity.TOP)
                        .setTextColor(Color.BLACK)
                        .setShadow(false)
                        .setWidth(fontSize)
                        .setBackground(drawable2))
                .setOverlay(overlay)
                .playOn(locMenu.traceLL);

        TourGuideSequence mTourGuideSequence = new TourGuideSequence.TourGuideSequenceBuilder()
                .addTourGuides(mTourGuide1, mTourGuide2)
                .setOverlay(new TourGuideOverlay()
                        .setShape(TourGuideOverlay.OverlayShape.RECTANGLE)
                        .setBackgroundColor(Color.parseColor("#44000000"))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    mTourGuideHandler.cleanUp();
                                } catch (Throwable e) {
                                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                                }
                            }
                        }))
                .setListener(null)
                .setMode(TourGuideSequence.SequenceMode.OVERLAY_LISTENER)
                .build();

        // Starts the sequence in OVERLAY_LISTENER mode and keeps the handle that the overlay
        // listeners use.
        mTourGuideHandler = TourGuide.from(this).playSequence(mTourGuideSequence);
    }

    private void readCacheKey() {
        // Reads the cached mobiles saved by onActivityResult; when none are cached, toMobiles ends
        // up empty, so no members are listed.
        List<String> list = (List<String>) CacheStore.get(AccountManager.getInstance().getUserId()+LocQryActivity.cacheKey, MyApplication.getInstance());

        toMobiles.clear();
        if (list != null) {
            toMobiles.addAll(list);
        }
    }

    private void readContactsCache(){
        // Reloads the organization the contact list resolves members against. When nothing is
        // cached, a new one carrying only the enter code is used, so LocQryActivity.org is not
        // null after this.
        LocQryActivity.org = (Orgnization)CacheStore.get(AccountManager.getInstance().getUserId() + LocQryActivity.contactsCacheKey, MyApplication.getInstance());

        if (LocQryActivity.org == null) {
            LocQryActivity.org = new Orgnization();
            LocQryActivity.org.enter_code = MyApplication.getInstance().preferences.getEnterCode();
        }
    }
}
