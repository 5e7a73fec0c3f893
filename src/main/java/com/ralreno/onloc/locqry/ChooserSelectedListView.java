/*
 * Shows how many contacts are selected, plus an OK button, while the selection itself lives in the
 * shared ContactChooserData singleton. Adds and removes go to that store first. The count label is
 * then redrawn from the store's size, and after that the optional change listener fires. A tap on
 * OK is only passed on to the registered OnOKButtonClickListener, so the host decides what happens
 * next.
 */
package com.ralreno.onloc.locqry;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import unnamed.AppConstants;
import unnamed.DataRefresher;

/**
 * 已选项显示控件
 *
 */
public class ChooserSelectedListView extends LinearLayout implements
		View.OnClickListener {
	private Button mOKButton;
	private Context mContext;
	private TextView mTextV;
	private OnOKButtonClickListener mOkButtonClickListener;
    private OnChangeListener mChangeListener;
	/**
	 * mOnClickListener ignores any clicked view whose id equals this value, so no removal happens
	 * for it.
	 */
	static int initId = 3008;

	public Button getmOKButton() {
		return mOKButton;
	}

	public void setmOKButton(Button mOKButton) {
		this.mOKButton = mOKButton;
	}

	public ChooserSelectedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		initView();
	}

	public ChooserSelectedListView(Context context) {
		super(context);
		this.mContext = context;

		initView();
	}

    public ChooserSelectedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView();
    }

	/**
	 * Each constructor runs this, so the inflated layout must contain selected_Button_ok and
	 * selected, or the calls on them fail. The count label is filled at once from whatever the
	 * shared store already holds.
	 */
	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater.inflate(
				R.layout.w_locqry_contactlist_selectedv, this);
		mOKButton = (Button) findViewById(R.id.selected_Button_ok);
		mOKButton.setBackgroundResource(R.drawable.ic_but_send_bg);
		mOKButton.setOnClickListener(this);

		mTextV = (TextView) findViewById(R.id.selected);
		updSelectedMembersCount();
	}

	/**
	 * Null, empty or already selected mobiles are ignored, so duplicates move neither the count
	 * nor the change listener. The view argument is not read.
	 */
	public void addMember(final String mobile,Object info, Object view) {
		if (mobile != null && !mobile.equals("")
				&& !ContactChooserData.getInstance().isSelected(mobile)) {
            iconCount++;
			ContactChooserData.getInstance().addMember(mobile,info);
			updSelectedMembersCount();
			if (mChangeListener != null) {
			    mChangeListener.onChange();
			}
		}

	}

	/**
	 * The count label is refreshed only when the store reports a removal. The change listener
	 * fires on every call, even for a null or unknown mobile. Any exception, such as from a null
	 * adapter, is logged and swallowed, and the listener is then skipped.
	 */
	public void removeMember(final String mobile, BaseAdapter adapter) {
	    try {
    		if (mobile != null
    				&& ContactChooserData.getInstance().isSelected(mobile)) {
                int index = ContactChooserData.getInstance().removeMember(mobile);
                if (index >= 0) {
                    updSelectedMembersCount();
                }
                adapter.notifyDataSetChanged();
                iconCount--;
            }
		    if (mChangeListener != null) {
		        mChangeListener.onChange();
		    }
	    } catch (Exception e) {
	        Log.e(AppConstants.LOG_TAG,e.getMessage(),e);
	    }
	}
	
	/**
	 * Same flow as the adapter variant, but it asks the DataRefresher to redraw instead of
	 * notifying an adapter.
	 */
	public void removeMember(final String mobile, DataRefresher refresher) {
        try {
            if (mobile != null
                    && ContactChooserData.getInstance().isSelected(mobile)) {
                int index = ContactChooserData.getInstance().removeMember(mobile);
                if (index >= 0) {
                    updSelectedMembersCount();
                }
                refresher.refresh();
                iconCount--;
            }
            if (mChangeListener != null) {
                mChangeListener.onChange();
            }
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG,e.getMessage(),e);
        }
    }

	/**
	 * The store notifies its own listeners, but the change listener is not called here. iconCount
	 * goes back to its starting value of 1.
	 */
	public void removeAllMembers() {
		ContactChooserData.getInstance().removeAllMembers();
		updSelectedMembersCount();
		iconCount = 1;
	}

	/**
	 * invalidate only schedules a redraw and reloads no data.
	 */
	public void update() {
		invalidate();
	}
	
	/**
	 * Expects the clicked view to carry the member's mobile under tag_empid and its BaseAdapter
	 * under tag_adapter, which the adapter variant of removeMember then uses.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    String mobile = (String) v.getTag(R.id.tag_empid);
			BaseAdapter adapter = (BaseAdapter) v.getTag(R.id.tag_adapter);
			if(v.getId()!=initId)
			{
				removeMember(mobile,adapter);
			    update();
			}
		}
	};

	/**
	 * Registered only on the OK button, in initView.
	 */
	@Override
	public void onClick(View view) {
			if (mOkButtonClickListener != null) {
				mOkButtonClickListener.onOKButtonClickListener();
			}
	}

	public interface OnOKButtonClickListener {
		void onOKButtonClickListener();
	}

	public interface OnChangeListener {
	    void onChange();
	}
	
	public void setOnOKButtonClickListener(
			OnOKButtonClickListener okButtonClickListener) {
		mOkButtonClickListener = okButtonClickListener;
	}
	
	public void setOnChangeListener(OnChangeListener listener) {
	    mChangeListener = listener;
	}

	/**
	 * selected_count is a format pattern that takes the count; for example, three selected members
	 * fill it with 3.
	 */
	public void updSelectedMembersCount() {
		mTextV.setText(String.format(getContext().getString(R.string.selected_count), ContactChooserData.getInstance().getMemberCount()));
	}
	
	/**
	 * Starts at 1, goes up on each add and down on each removal, and is reset to 1 by
	 * removeAllMembers.
	 */
	int iconCount = 1;
}
