/*
 * Lets the user drill down an area hierarchy and returns the chosen area to the caller. The list
 * starts with AreaManager's root areas. Each tap appends the area name to areaInfo and loads the
 * next level according to the item's type. When that level has items, the adapter shows them.
 * Otherwise the screen finishes with result 10001, carrying areaInfo and the tapped code.
 */
package com.ralreno.oncon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

import unnamed.AreaAdapter;
import unnamed.AreaManager;
import unnamed.AreaItem;

public class SettingAreaActivity extends BaseActivity{

	private ListView listView;
	
	private ArrayList<AreaItem> areaItems;
	private AreaAdapter areaAdapter;
	/**
	 * The tapped names joined by spaces, built by appendAreaName. For example, tapping "A" and
	 * then "B" gives "A B".
	 */
	private String areaInfo;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout();
		initViews();
		initAdapter();
		setListeners();
	}
	
	// 布局
    public void setLayout() {
        setContentView(R.layout.activity_setting_area);
    } 
    
    private void initViews() {
		listView = (ListView) this.findViewById(R.id.list);
	}
    
    private void initAdapter() {
    	// Fetched once in onCreate. Later levels replace the adapter's contents through update.
    	areaItems = AreaManager.getInstance(this).getRootAreas();
	    	
    	areaAdapter = new AreaAdapter(this, areaItems);
	    listView.setAdapter(areaAdapter);
	}
    
    private void setListeners() {
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					AreaItem item = (AreaItem) areaAdapter.getItem(position);
					String type = item.type;
					String code = item.code;
					// Types "-1", "0", "1" and "2" choose child, city, county and county lookups.
					// A tap on any other type does nothing.
					if ("-1".equals(type)) {
						appendAreaName(item.name);
						
						// A null or empty child list means this item has no deeper level, so the
						// tap selects it.
						ArrayList<AreaItem> areas = AreaManager.getInstance(SettingAreaActivity.this).getChildAreas(code);
						if (areas != null && areas.size() > 0) {
							areaAdapter.update(areas);
						} else {
							finishWithArea(code);
						}
					} else if ("0".equals(type)) {
						appendAreaName(item.name);
						
						ArrayList<AreaItem> areas = AreaManager.getInstance(SettingAreaActivity.this).getCityAreas(code);
						if (areas != null && areas.size() > 0) {
							areaAdapter.update(areas);
						} else {
							finishWithArea(code);
						}
					} else if ("1".equals(type)) {
						appendAreaName(item.name);
						
						ArrayList<AreaItem> areas = AreaManager.getInstance(SettingAreaActivity.this).getCountyAreas(code);
						if (areas != null && areas.size() > 0) {
							areaAdapter.update(areas);
						} else {
							finishWithArea(code);
						}
					} else if ("2".equals(type)) {
						// Type "2" always finishes after the tap, even when county areas were
						// found and shown.
						appendAreaName(item.name);
						
						ArrayList<AreaItem> areas = AreaManager.getInstance(SettingAreaActivity.this).getCountyAreas(code);
						if (areas != null) {
							areaAdapter.update(areas);
						}
						
						finishWithArea(code);
					} 
				} catch (Exception e) {
					// Any exception is printed, and the screen stays open on its current level.
					e.printStackTrace();
				}
			}
		});
	}
    
    public void appendAreaName(String name) {
    	// isEmpty also covers null, which is areaInfo's value before the first tap.
    	if (TextUtils.isEmpty(areaInfo)) {
    		areaInfo = name;
		} else {
			areaInfo = areaInfo + " " + name;
		}
    }
    
    private void finishWithArea(String areaCode) {
		Intent intent=new Intent();
      	intent.putExtra("areaInfo", areaInfo);
      	intent.putExtra("areaCode", areaCode);
      	// The caller identifies this result by code 10001 and reads the "areaInfo" and "areaCode"
      	// extras.
      	setResult(10001,intent);
      	finish();    	
	}
    
	// 监听事件
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.common_title_TV_left) {
			finish();
		}
	}  
}
