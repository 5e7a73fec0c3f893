/*
 * Shows the current positions of a chosen set of mobiles on a map, and lets the user change that
 * set, pick one entry and move the map to it. The set lives in the static toMobiles list. It is
 * restored from a per-user cache in initViews and refilled when ContactListActivity or
 * TraceQryActivity returns. Once the map reports ready, positionInfoQuery fetches positions on a
 * worker thread and posts messages to UIHandler. UIHandler splits the mobiles into located and
 * unlocated ones, fills the cluster manager and the menu, and restores the previously selected
 * mobile. isMapReady and isLoading gate queries, so a query runs only after the map exists and
 * only one runs at a time.
 */
package com.ralreno.onloc.locqry;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppConstants;
import unnamed.CacheStore;
import unnamed.ClusterItemSet;
import unnamed.ClusterManager;
import unnamed.AccountManager;
import unnamed.DensityUtils;
import unnamed.Logger;
import unnamed.MapLatLng;
import unnamed.TourGuide;
import unnamed.TourGuideListener;
import unnamed.TourGuideOverlay;
import unnamed.TourGuideSequence;
import unnamed.TourGuideText;

public class LocQryActivity extends BaseActivity implements
        CustomMapView.MapReadyListener {

    /**
     * Message codes posted from the query thread to UIHandler, numbered 1 to 4 in declaration
     * order; each case in handleMessage matches one of them.
     */
    private static final int MESSAGE_END_LOADING_ANIM = 1;
    private static final int MESSAGE_QRY_FAIL = MESSAGE_END_LOADING_ANIM + 1;
    private static final int MESSAGE_QRY_NO_DATA = MESSAGE_QRY_FAIL + 1;
    private static final int MESSAGE_QRY_INFO = MESSAGE_QRY_NO_DATA + 1;
    /**
     * Built during field initialization with the no-argument Handler constructor, so it is tied to
     * the looper of the thread creating the activity; this is how the worker thread hands results
     * to the UI thread.
     */
    UIHandler mUIHandler = new UIHandler(this);
    CustomMapView mMapView;
    /**
     * Set when a query starts and cleared in the worker's finally block; while true, new queries
     * and opening the contact list are refused with a wait toast.
     */
    private boolean isLoading = false;
    /**
     * Raw query result, filled on the worker thread and read by UIHandler once MESSAGE_QRY_INFO
     * arrives.
     */
    private List<LocInfo> positionInfo = new ArrayList<>();
    /**
     * Selected mobiles with no result or with a zero latitude or longitude; noLocListAdapter holds
     * this same list instance, so it is cleared and refilled in place.
     */
    private List<String> noLocMobiles = new ArrayList<>();
    /**
     * Results that have coordinates, in toMobiles order; the cluster manager's selected index and
     * the menu's positions index into this list.
     */
    private List<LocInfo> positionInfoHaveLoc = new ArrayList<>();
    /**
     * Set only when returning from TraceQryActivity; it makes the next result center on the
     * restored selection instead of fitting all markers, and it is reset after that result or on
     * failure.
     */
    private boolean keepZoom = false;
    private boolean isMapReady = false;
    /**
     * Each key is prefixed with the current user id before use, so each account keeps its own
     * data: cacheKey holds the mobile list, cacheKey2 the last selected mobile, contactsCacheKey
     * the organization.
     */
    public static String cacheKey = "locqry_selected_contacts_2";
    public static String cacheKey2 = "locqry_selected_contact_2";
    public static String contactsCacheKey = "locqry_contacts_2";
    /**
     * Static, so the selection outlives this activity instance and is shared with any code that
     * reads these fields.
     */
    public static ArrayList<String> toMobiles = new ArrayList<>();
    public static ArrayList<String> toDepts = new ArrayList<>();
    public static Orgnization org;
    /**
     * Reset to null each time initViews runs.
     */
    public static Date contactsQryDate;
    /**
     * Currently selected located entry; written through setToLocInfo, which also caches its
     * mobile.
     */
    private LocInfo toLocInfo;
    LinearLayout timeLL;
    LinearLayout noLocLL;
    RecyclerView noLocV;
    View closeV;
    NoLocListAdapter noLocListAdapter;
    LocInfoMenu locMenu;
    TitleView titleView;
    private AnimationDrawable animationDrawable;
    private ClusterManager<LocInfo> mClusterManager;
    public TourGuide mTourGuideHandler;

    @Override
    public void initAbility() {

    }

    @Override
    public void initContentView() {
        setContentView(R.layout.w_locqry_activity);
    }

    @Override
    public void initViews() {

        contactsQryDate = null;
        // org is loaded here so it is ready before the contact list can be opened.
        readContactsCache();
        mMapView = (CustomMapView) findViewById(R.id.bmapView);
        locMenu = (LocInfoMenu) findViewById(R.id.loc_menu);
        locMenu.setType(0);
        titleView = (TitleView) findViewById(R.id.title);
        initNoLocLL();
        timeLL = (LinearLayout) findViewById(R.id.time_ll);
        // Restores toMobiles from the cache so onMapReady can query it as soon as the map is up.
        readCacheKey();
        // Registered after the views and the selection are in place, because onMapReady uses both.
        mMapView.setOnMapReadyListener(this);
        initGuide();

    }

    @Override
    public void onMapReady() {
        // initMap must come first: the query path and UIHandler both use mClusterManager, and
        // positionInfoQuery refuses to run until isMapReady is true.
        initMap();
        isMapReady = true;
        if (toMobiles.size() > 0) {
            positionInfoQuery();
        } else {
            // With nothing selected, the menu is shown with no entry.
            locMenu.setLocInfo(null, mClusterManager.getSelectedIndex());
        }
    }

    @Override
    public void setValues() {

    }

    @Override
    public void setListeners() {
        locMenu.editPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a query is running the contact list is not opened; the user gets a wait
                // toast instead.
                if (isLoading) {
                    toastToMessage(R.string.loading_wait);
                } else {
                    Intent intent = new Intent(LocQryActivity.this,
                            ContactListActivity.class);
                    // Just before launch, org is reloaded from the cache and the chooser's members
                    // are emptied.
                    readContactsCache();
                    ContactChooserData.getInstance().removeAllMembers();
                    // The reply is handled in onActivityResult as request ContactListActivity.REQ with result ContactListActivity.RES.
                    startActivityForResult(intent, ContactListActivity.REQ);
                }
            }

        });
        locMenu.setLocInfosItemClickListener(new LocInfosAdapter.LocInfosItemClickListener() {
            @Override
            public void onItemClick(View itemV, int position) {

                // Order matters: unselect the old entry, set the new index, cache and show the new
                // selection, select it, then fit the map to it. position indexes
                // positionInfoHaveLoc.
                mClusterManager.unselect(toLocInfo);
                mClusterManager.setSelectedIndex(position);
                setToLocInfo(positionInfoHaveLoc.get(position));
                locMenu.setLocInfo(toLocInfo, position);
                mClusterManager.select(toLocInfo);
                // Fitting to a one-item list brings the tapped entry into view; includeAll also
                // refreshes the clusters so the selection change is drawn.
                List list = new ArrayList();
                list.add(toLocInfo);
                includeAll(list);

            }
        });
    }

    @Override
    public void setKeyCodeBackAnim() {

    }

    /**
     * Sets up the horizontal strip of mobiles without a position; it starts hidden and is shown by
     * UIHandler, and the close button only hides it without clearing the list.
     */
    private void initNoLocLL() {
        noLocLL = (LinearLayout) findViewById(R.id.no_loc_ll);
        noLocLL.setVisibility(View.GONE);
        noLocV = (RecyclerView) findViewById(R.id.no_loc);
        closeV = findViewById(R.id.close);
        closeV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noLocLL.setVisibility(View.GONE);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        noLocV.setLayoutManager(mLayoutManager);
        noLocListAdapter = new NoLocListAdapter(this, noLocMobiles);
        noLocV.setAdapter(noLocListAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.select_ll || v.getId() == R.id.last_day || v.getId() == R.id.next_day) {
        } else if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            // TraceQryActivity is opened only when at least one mobile is selected.
            if (toMobiles.isEmpty()) {
                toastToMessage(R.string.no_mobile_selected);
            } else {
                // The reply is handled as request TraceQryActivity.REQ with result TraceQryActivity.RES.
                startActivityForResult(new Intent(LocQryActivity.this, TraceQryActivity.class),
                        TraceQryActivity.REQ);
            }
        }
    }

    @Override
    protected void onPause() {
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
        // A failure while tearing down the map is printed and swallowed so that super.onDestroy
        // still runs.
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
        // Contacts result: the index resets to 0 and the returned list and org are written to the
        // per-user cache even when the list is null or empty; a query runs only if some mobile
        // remains, otherwise the map routes and menu are cleared. mClusterManager must already
        // exist here, which onMapReady provides.
        if (requestCode == ContactListActivity.REQ
                && resultCode == ContactListActivity.RES) {
            if (data != null) {
                mClusterManager.setSelectedIndex(0);
                toMobiles.clear();
                noLocLL.setVisibility(View.GONE);
                List<String> list = (List<String>) data.getSerializableExtra("contacts");
                if (list != null && list.size() > 0) {
                    toMobiles.addAll(list);
                }
                // This stored list is what readCacheKey restores later, for example after the
                // trace screen returns.
                CacheStore.put((Serializable) list, AccountManager.getInstance().getUserId() + cacheKey, MyApplication.getInstance());
                CacheStore.put(org, AccountManager.getInstance().getUserId() + contactsCacheKey, MyApplication.getInstance());
                if (toMobiles.size() > 0) {
                    positionInfoQuery();
                } else {
                    positionInfoHaveLoc.clear();
                    locMenu.setLocInfos(positionInfoHaveLoc);
                    locMenu.setLocInfo(null, mClusterManager.getSelectedIndex());
                    mMapView.clearRoutes();
                    toastToMessage(R.string.no_mobile_selected);
                }
            }

        } else if (requestCode == TraceQryActivity.REQ
                && resultCode == TraceQryActivity.RES) {
            // Trace result: the selection comes back only through the cache, so readCacheKey
            // reloads toMobiles before a query that runs with keepZoom on.
            mClusterManager.setSelectedIndex(0);
            readCacheKey();
            noLocLL.setVisibility(View.GONE);
            if (toMobiles.size() > 0) {
                keepZoom = true;
                positionInfoQuery();
            } else {
                positionInfoHaveLoc.clear();
                locMenu.setLocInfos(positionInfoHaveLoc);
                locMenu.setLocInfo(null, mClusterManager.getSelectedIndex());
                mMapView.clearRoutes();
                toastToMessage(R.string.no_mobile_selected);
            }
        }
    }

    /**
     * Both methods fetch the drawable from titleView.loadingView on each call; start makes it
     * visible, end hides it and then stops it.
     */
    public void startLoadingAnim() {
        animationDrawable = (AnimationDrawable) titleView.loadingView.getDrawable();
        animationDrawable.start();
        titleView.loadingView.setVisibility(View.VISIBLE);
    }

    public void endLoadingAnim() {
        titleView.loadingView.setVisibility(View.INVISIBLE);
        animationDrawable = (AnimationDrawable) titleView.loadingView.getDrawable();
        animationDrawable.stop();
    }

    /**
     * Refused with a wait toast if the map is not ready or a query is in flight. Otherwise it
     * clears the markers, the unlocated strip and the located list on the UI thread before the
     * worker starts, so UIHandler always fills them from empty.
     */
    private void positionInfoQuery() {
        if (!isMapReady) {
            toastToMessage(R.string.loading_wait);
        } else if (isLoading) {
            toastToMessage(R.string.loading_wait);
        } else {
            isLoading = true;
            startLoadingAnim();
            resetMap();
            noLocLL.setVisibility(View.GONE);
            noLocMobiles.clear();
            positionInfoHaveLoc.clear();
            locMenu.setLocInfos(positionInfoHaveLoc);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        String[] mobiles = null;
                        // mobiles stays null if toMobiles is empty; every caller starts a query
                        // only with a non-empty list.
                        if (toMobiles.size() > 0) {
                            mobiles = new String[toMobiles.size()];
                            int i = 0;
                            for (String mobile : toMobiles) {
                                mobiles[i] = mobile;
                                i++;
                            }
                        }

                        NetInterface netInterface = new NetInterface(
                                LocQryActivity.this);
                        NetInterfaceStatusDataStruct result = netInterface
                                .positionInfoQuery(
                                        AccountManager.getInstance().getUserId(),
                                        MyApplication.getInstance().preferences.getEnterCode(),
                                        mobiles);
                        // Only status "1" is processed and only then is positionInfo cleared; any
                        // other status clears keepZoom and posts MESSAGE_QRY_FAIL, which UIHandler
                        // ignores.
                        if ("1".equals(result.getStatus())) {
                            positionInfo.clear();
                            List<LocInfo> lis = (List<LocInfo>) result.getObj();
                            if (lis != null && lis.size() > 0) {
                                for (LocInfo info : lis) {
                                    positionInfo.add(info);
                                }
                                mUIHandler.sendEmptyMessage(MESSAGE_QRY_INFO);
                            }else{
                                mUIHandler.sendEmptyMessage(MESSAGE_QRY_INFO);
                                mUIHandler.sendEmptyMessage(MESSAGE_QRY_NO_DATA);
                            }
                        } else {
                            keepZoom = false;
                            mUIHandler.sendEmptyMessage(MESSAGE_QRY_FAIL);
                        }
                    } catch (Throwable e) {
                        // An exception is logged and no result message is posted, but the finally
                        // block still ends loading.
                        keepZoom = false;
                        Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                    } finally {
                        // Always releases isLoading and posts the end-of-animation message after
                        // any result message, so the animation stops after the data is shown.
                        isLoading = false;
                        mUIHandler.sendEmptyMessage(MESSAGE_END_LOADING_ANIM);
                    }

                }
            };
            thread.start();
        }
    }

    /**
     * Wraps the coordinates in a MapLatLng and hands them to the map view.
     */
    private void setTarget(double latitude, double longitude) {
        MapLatLng variableGeoPoint = new MapLatLng();
        variableGeoPoint.setLongitude(longitude);
        variableGeoPoint.setLatitude(latitude);
        mMapView.setTarget(variableGeoPoint);
    }

    /**
     * Fits the map's zoom to the given entries through MapUtil, then refreshes the clusters.
     */
    private void includeAll(List<LocInfo> list) {
        MapUtil.fitZoom(mMapView, list);
        mClusterManager.refresh();
    }

    /**
     * Linear search over the raw result; returns the first entry whose mobile matches, or null.
     */
    private LocInfo getLocInfoByMobile(String mobile) {
        for (LocInfo info : positionInfo) {
            if (mobile.equals(info.empMobileNo)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Creates the cluster manager bound to the map. A cluster tap selects the manager's current
     * selected item and fits the map to every item in that cluster; an item tap selects that item
     * and shows it with the manager's current index.
     */
    private void initMap() {
        mClusterManager = new ClusterManager<LocInfo>(
                LocQryActivity.this, mMapView);

        mClusterManager.setOnClusterClickListener(new ClusterManager.ClusterClickListener<LocInfo>() {
            @Override
            public boolean onClusterClick(ClusterItemSet<LocInfo> cluster) {
                setToLocInfo(mClusterManager.getSelectedItem());
                locMenu.setLocInfo(toLocInfo, mClusterManager.getSelectedIndex());
                List locList = new ArrayList();
                for (LocInfo location : cluster.getItems()) {
                    locList.add(location);
                }
                includeAll(locList);
                return false;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.ClusterItemClickListener<LocInfo>() {
            @Override
            public boolean onClusterItemClick(LocInfo locInfo) {
                setToLocInfo(locInfo);
                locMenu.setLocInfo(locInfo, mClusterManager.getSelectedIndex());
                return false;
            }
        });
    }

    private void resetMap() {
        // mClusterManager is null until the map is ready.
        if (mClusterManager != null) {
            mClusterManager.clearItems();
        }
    }

    /**
     * Always writes cacheKey2, even for null, where the empty MemberData's mobile is written;
     * UIHandler reads this key to restore the selection after the next query.
     */
    private void setToLocInfo(LocInfo locinfo) {
        toLocInfo = locinfo;
        MemberData memberData = new MemberData();
        if (toLocInfo != null) {
            memberData.empid = toLocInfo.empId;
            memberData.mobile = toLocInfo.empMobileNo;
            memberData.name = toLocInfo.empName;
        }
        // Remember the selected mobile so the selection survives a new query
        CacheStore.put(memberData.mobile, AccountManager.getInstance().getUserId() + cacheKey2, MyApplication.getInstance());
    }

    private void initGuide() {
        // The guide appears until the step whose overlay sets the guide-shown flag is tapped.
        if (!MyApplication.getInstance().preferences.isGuideShown()) {
            runOverlayListener_ContinueMethod();
        }
    }

    private void runOverlayListener_ContinueMethod() {
        // Builds a five-step guide over the menu, its head, loctype_q, editPerson and the title's
        // right view. Tips placed above their anchor use the rotated background, step 4 uses the
        // mirrored one, and the last tip, below the title view, uses the plain drawable.
        Drawable d = getResources().getDrawable(R.drawable.w_bg_locqry_guide);
        Drawable dMirror = DensityUtils.mirror(d);
        Drawable dRotate = DensityUtils.rotate(d, -180);
        int width = getResources().getDimensionPixelSize(R.dimen.dp200);
        // Used by steps 3 and 4: tapping it only closes the guide, so the guide shows again next
        // time.
        TourGuideOverlay tourGuideOverlay1 = new TourGuideOverlay().setBackgroundColor(
                Color.parseColor("#44000000")).setShape(TourGuideOverlay.OverlayShape.ROUNDED_RECTANGLE).setCornerRadius(
                8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTourGuideHandler.cleanUp();
            }
        });
        // The last step marks the guide as shown
        TourGuideOverlay tourGuideOverlay2 = new TourGuideOverlay().setBackgroundColor(
                Color.parseColor("#44000000")).setShape(TourGuideOverlay.OverlayShape.ROUNDED_RECTANGLE).setCornerRadius(
                8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTourGuideHandler.cleanUp();
                MyApplication.getInstance().preferences.setGuideShown(true);
            }
        });
        // The translucent dark overlays all use the same color string, and each tip uses the same
        // dp200 width.
        TourGuide tourGuide1 = TourGuide.from(this).setToolTip(
                new TourGuideText().setText(
                        getString(R.string.loc_qry_guide_1)).setGravity(
                        Gravity.TOP).setTextColor(Color.BLACK).setBold(false).setWidth(
                        width).setBackground(dRotate)).playOn(locMenu);
        TourGuide tourGuide2 = TourGuide.from(this).setToolTip(
                new TourGuideText().setText(
                        getString(R.string.loc_qry_guide_2)).setGravity(
                        Gravity.TOP).setTextColor(Color.BLACK).setBold(false).setWidth(
                        width).setBackground(dRotate)).playOn(locMenu.headLL);
        TourGuide tourGuide3 = TourGuide.from(this).setToolTip(
                new TourGuideText().setText(
                        getString(R.string.loc_qry_guide_3)).setGravity(
                        Gravity.TOP).setTextColor(Color.BLACK).setBold(false).setWidth(
                        width).setBackground(dRotate)).setOverlay(
                tourGuideOverlay1).playOn(
                locMenu.loctype_q);
        TourGuide tourGuide4 = TourGuide.from(this).setToolTip(
                new TourGuideText().setText(
                        getString(R.string.loc_qry_guide_4)).setGravity(
                        Gravity.TOP).setTextColor(Color.BLACK).setBold(false).setWidth(
                        width).setBackground(dMirror)).setOverlay(
                tourGuideOverlay1).playOn(
                locMenu.editPerson);
        TourGuide tourGuide5 = TourGuide.from(this).setToolTip(
                new TourGuideText().setText(
                        getString(R.string.loc_qry_guide_5)).setGravity(
                        Gravity.BOTTOM).setTextColor(Color.BLACK).setBold(false).setWidth(
                        width).setBackground(d)).setOverlay(tourGuideOverlay2).playOn(
                titleView.getRightView());

        TourGuideSequence sequence =
                new TourGuideSequence.TourGuideSequenceBuilder()
                        .addTourGuides(tourGuide1, tourGuide2, tourGuide3, tourGuide4, tourGuide5)
                        .setOverlay(new TourGuideOverlay()
                                .setShape(TourGuideOverlay.OverlayShape.RECTANGLE)
                                .setPadding(0)
                                .setBackgroundColor(Color.parseColor("#44000000"))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            mTourGuideHandler.cleanUp();
                                        } catch (Throwable e) {
                                            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                                        }
                                    }
                                }))
                        .setListener((TourGuideListener) null)
                        .setMode(TourGuideSequence.SequenceMode.OVERLAY_LISTENER)
                        .build();

        // The overlay listeners above call cleanUp on this handler, so they depend on this
        // assignment.
        mTourGuideHandler = TourGuide.from(this).playSequence(sequence);
    }

    private void readCacheKey() {
        // Replaces the contents of toMobiles rather than the list object, so other holders of the
        // static list see the change; a null or empty cache entry leaves it empty.
        List<String> list = (List<String>) CacheStore.get(AccountManager.getInstance().getUserId() + cacheKey, MyApplication.getInstance());
        toMobiles.clear();
        if (list != null && list.size() > 0) {
            toMobiles.addAll(list);
        }
    }

    private void readContactsCache() {
        // Falls back to a new Orgnization carrying the enter code from preferences when nothing is
        // cached for this user.
        org = (Orgnization) CacheStore.get(AccountManager.getInstance().getUserId() + contactsCacheKey, MyApplication.getInstance());
        if (org == null) {
            org = new Orgnization();
            org.enter_code = MyApplication.getInstance().preferences.getEnterCode();
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; all
     * message handling runs on the thread of the handler's looper.
     */
    static class UIHandler extends Handler {

        WeakReference<LocQryActivity> mActivity;

        UIHandler(LocQryActivity activity) {

            mActivity = new WeakReference<LocQryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            LocQryActivity theActivity = mActivity.get();
            switch (msg.what) {
                case MESSAGE_END_LOADING_ANIM:
                    theActivity.endLoadingAnim();
                    break;
                case MESSAGE_QRY_FAIL:
                    break;
                case MESSAGE_QRY_NO_DATA:
                    theActivity.locMenu.setLocInfo(null, theActivity.mClusterManager.getSelectedIndex());
                    break;
                case MESSAGE_QRY_INFO:
                    if (theActivity.positionInfo.size() > 0) {
                        theActivity.mClusterManager.setClusterEnabled(true);
                    }
                    // Example: toMobiles [A, B, C], result has A with coordinates, B with latitude
                    // 0, no C, and the cached selection is A. A goes to positionInfoHaveLoc at
                    // index 0 and the selection is restored; B and C go to the unlocated strip.
                    boolean isSelectAdded = false;
                    int index = 0;
                    // Mobile cached by setToLocInfo before this query ran.
                    String oldSelected = (String) CacheStore.get(AccountManager.getInstance().getUserId() + cacheKey2, MyApplication.getInstance());
                    // Split the selected mobiles into those with a position and those without one
                    for (int i = 0; i < toMobiles.size(); i++) {
                        String mobile = toMobiles.get(i);
                        boolean isMatch = false;
                        for (int j = 0; j < theActivity.positionInfo.size(); j++) {
                            LocInfo info = theActivity.positionInfo.get(j);
                            if (mobile.equals(info.empMobileNo)) {
                                isMatch = true;
                                // A zero in either coordinate counts as having no position.
                                if (info.latitude == 0 || info.longitude == 0) {
                                    theActivity.noLocMobiles.add(mobile);
                                } else {
                                    theActivity.positionInfoHaveLoc.add(info);
                                    theActivity.mClusterManager.addItem(info);
                                    if (!(oldSelected == null || TextUtils.isEmpty(oldSelected))) {
                                        if (oldSelected.equals(info.empMobileNo)) {
                                            // index counts only located entries, so it matches
                                            // positions in positionInfoHaveLoc and in the cluster
                                            // manager.
                                            theActivity.mClusterManager.setSelectedIndex(index);
                                            isSelectAdded = true;
                                        }
                                    }
                                    index++;
                                }
                                // Only the first result for each mobile is used.
                                break;
                            }
                        }
                        if (!isMatch) {
                            theActivity.noLocMobiles.add(mobile);
                        }
                    }
                    // The selected item is the restored one if it matched, otherwise whatever
                    // index the callers set, which is 0. The map centers on it only when it was
                    // restored and keepZoom is on; otherwise it fits all located entries.
                    if (theActivity.positionInfoHaveLoc.size() > 0) {
                        LocInfo locInfo = theActivity.mClusterManager.getSelectedItem();
                        if (isSelectAdded && theActivity.keepZoom) {
                            theActivity.setTarget(locInfo.latitude, locInfo.longitude);
                            theActivity.mClusterManager.refresh();
                        } else {
                            theActivity.includeAll(theActivity.positionInfoHaveLoc);
                        }
                        // Caches the selection again so it carries over to the next query.
                        theActivity.setToLocInfo(locInfo);
                    } else {
                        theActivity.setToLocInfo(null);
                    }
                    if (theActivity.noLocMobiles.size() > 0) {
                        theActivity.noLocLL.setVisibility(View.VISIBLE);
                        theActivity.noLocListAdapter.notifyDataSetChanged();
                    } else {
                        theActivity.noLocLL.setVisibility(View.GONE);
                    }
                    theActivity.locMenu.setLocInfos(theActivity.positionInfoHaveLoc);
                    theActivity.locMenu.setLocInfo(theActivity.toLocInfo, theActivity.mClusterManager.getSelectedIndex());
                    // keepZoom affects only one result.
                    theActivity.keepZoom = false;
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
