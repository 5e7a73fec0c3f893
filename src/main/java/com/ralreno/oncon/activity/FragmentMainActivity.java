package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionHandler;
import unnamed.AppCenterFragment;
import unnamed.AppLifecycleManager;
import unnamed.CacheStore;
import unnamed.CategoryFragment;
import unnamed.MoreFragment;
import unnamed.ResourceLookup;
import unnamed.SkinButtonBean;
import unnamed.SkinConfig;
import unnamed.SkinFileManager;
import unnamed.SkinTab;
import unnamed.SkinTabFragment;
import unnamed.TabTypes;

/**
 * The main screen after login: a tab bar and the tab fragments. The tabs are the menu buttons of
 * the downloaded skin (SkinConfig.tabs), or else messages, contacts, apps and "me". A button is
 * shown as SkinTabFragment.launchButton opens it: a link, built-in or download button is a
 * SkinTabFragment with the button as its argument; otherwise its function picks the message list,
 * CategoryFragment, AppCenterFragment or MoreFragment. A tap switches tabs; the "menu_tag" extra
 * (a tab id or function) picks the first one. An "encryptInfo" extra (scanned contact QR code)
 * is handled on arrival, a "video_conf_roomid" extra (a video-conference link) joins that live
 * conference; the "com.exit.app" broadcast closes it.
 */
public class FragmentMainActivity extends FragmentBaseActivity {
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private final List<SkinButtonBean> menus = new ArrayList<SkinButtonBean>();
    private final List<TextView> tabViews = new ArrayList<TextView>();
    private Fragment[] fragments;
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_main);
        loadMenus();
        fragments = new Fragment[menus.size()];
        if (savedInstanceState != null) {
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (fragments[i] != null) {
                    restored.hide(fragments[i]);
                }
            }
            restored.commitNow();
        }
        LinearLayout bar = (LinearLayout) findViewById(R.id.main_tab_bar);
        int first = 0;
        String menuTag = getIntent().getStringExtra("menu_tag");
        for (int i = 0; i < menus.size(); i++) {
            SkinButtonBean menu = menus.get(i);
            TextView tab = new TextView(this);
            tab.setGravity(Gravity.CENTER);
            tab.setText(titleOf(menu));
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showTab(index);
                }
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            tabViews.add(tab);
            if (menuTag != null && (menuTag.equals(menu.tabId) || menuTag.equals(menu.function))) {
                first = i;
            }
        }
        showTab(first);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(exitReceiver, new IntentFilter("com.exit.app"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, new IntentFilter("com.exit.app"));
        }
        String qr = getIntent().getStringExtra("encryptInfo");
        if (!TextUtils.isEmpty(qr)) {
            AppLifecycleManager.handleQrCode(qr);
        }
        String roomId = getIntent().getStringExtra("video_conf_roomid");
        if (!TextUtils.isEmpty(roomId)) {
            new ActionHandler(this).joinVideoConf(roomId, roomId);
        }
    }

    /** The skin's tab menus in order, or the built-in tabs when the skin has none. */
    private void loadMenus() {
        SkinConfig skin = (SkinConfig) CacheStore.get(SkinFileManager.CONFIG_KEY, MyApplication.getInstance());
        if (skin != null && skin.tabs != null) {
            for (String id : skin.tabs.keySet()) {
                SkinTab tab = skin.tabs.get(id);
                if (tab != null && tab.menu != null) {
                    if (tab.menu.tabId == null) {
                        tab.menu.tabId = id;
                    }
                    menus.add(tab.menu);
                }
            }
        }
        if (menus.isEmpty()) {
            menus.add(builtin(TabTypes.FUNC_MESSAGES, "tab_messages"));
            menus.add(builtin(TabTypes.FUNC_FRIENDS, "tab_contacts"));
            menus.add(builtin(TabTypes.FUNC_APPS, "tab_apps"));
            menus.add(builtin(TabTypes.FUNC_SETTINGS, "tab_me"));
        }
    }

    private static SkinButtonBean builtin(String function, String titleKey) {
        SkinButtonBean bean = new SkinButtonBean();
        bean.function = function;
        bean.titleKey = titleKey;
        return bean;
    }

    private String titleOf(SkinButtonBean menu) {
        try {
            return getString(new ResourceLookup(this, "string").getResourceId(menu.titleKey));
        } catch (Exception e) {
            return menu.titleKey;
        }
    }

    private Fragment createFragment(SkinButtonBean menu) {
        if (TabTypes.TYPE_LINK.equals(menu.type) || TabTypes.TYPE_BUILTIN.equals(menu.type)
                || TabTypes.TYPE_DOWNLOAD.equals(menu.type)) {
            Fragment fragment = new SkinTabFragment();
            Bundle args = new Bundle();
            args.putSerializable("skinparserbuttonbean", menu);
            fragment.setArguments(args);
            return fragment;
        } else if (TabTypes.FUNC_FRIENDS.equals(menu.function)) {
            return new CategoryFragment();
        } else if (TabTypes.FUNC_APPS.equals(menu.function)) {
            return new AppCenterFragment();
        } else if (TabTypes.FUNC_SETTINGS.equals(menu.function)) {
            return new MoreFragment();
        }
        return new IMListFragment();
    }

    /** Shows tab index, adding its fragment the first time and hiding the one shown before. */
    public void showTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
            tabViews.get(current).setSelected(false);
            tabViews.get(current).setTextColor(0xFF666666);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(menus.get(index));
            ft.add(R.id.main_content, fragments[index], "tab" + index);
        } else {
            ft.show(fragments[index]);
        }
        ft.commitNow();
        tabViews.get(index).setSelected(true);
        tabViews.get(index).setTextColor(0xFF1E88E5);
        current = index;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }
}
