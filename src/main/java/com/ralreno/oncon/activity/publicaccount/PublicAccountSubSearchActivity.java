/*
 * Collects a search keyword, returns it to the activity that started this screen, then closes.
 * Submitting from the keyboard, the search button or the search icon all run the typed text
 * through StringUtils2.cleanKeyword. Each returns that text under "keywords" with result code
 * 1001, which the search page reads as a request to run the search.
 */
package com.ralreno.oncon.activity.publicaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.PublicAccSearchBar;

import unnamed.StringUtils2;

/**
 * 功能：公众号子搜索页
 */
public class PublicAccountSubSearchActivity extends BaseActivity {
	private PublicAccSearchBar searchBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		setListeners();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Result 1002 tells the caller to restore its title bar without
		// searching.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(1002);
			finish();
			return true;
		}
		return false;
	}
	
	private void initViews(){
		setContentView(R.layout.activity_public_acc_sub_search);
		searchBar = (PublicAccSearchBar)findViewById(R.id.searchBar);
	}
	
	private void setListeners() {
		searchBar.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String searchValue = StringUtils2.cleanKeyword(searchBar.editText.getText().toString());
				
				Intent intent = new Intent();
				intent.putExtra("keywords", searchValue);
				setResult(1001, intent);
				
				finish();
				return true;
			}
		});
		
		searchBar.searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchValue = StringUtils2.cleanKeyword(searchBar.editText.getText().toString());
				
				Intent intent = new Intent();
				intent.putExtra("keywords", searchValue);
				setResult(1001, intent);
				
				finish();
			}
		});

		
		searchBar.searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchValue = StringUtils2.cleanKeyword(searchBar.editText.getText().toString());
				
				Intent intent = new Intent();
				intent.putExtra("keywords", searchValue);
				setResult(1001, intent);
				
				finish();
			}
		});
		
	}	

}
