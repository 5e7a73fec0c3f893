/*
 * Shows CheckItem rows, each with a label and a selected or unselected icon. It wires a click
 * handler only when a listener is given. In single-select mode (selectMode 1), a click checks the
 * tapped item, clears every other item, tells the listener the position and redraws the list. In
 * any other mode the click handler does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

public class CheckListAdapter extends ArrayAdapter<CheckItem>{
	
	private int layoutRes;
	private AdapterView.OnItemSelectedListener listener;
	
	//1:单选
	private int selectMode = 0;
	
	public CheckListAdapter(Context context, int textViewResourceId,List<CheckItem> objects, AdapterView.OnItemSelectedListener listener) {
		this(context, textViewResourceId, objects, listener, 0);
	}
	
	public CheckListAdapter(Context context, int textViewResourceId,List<CheckItem> objects, AdapterView.OnItemSelectedListener listener, int selectMode) {
		super(context, textViewResourceId, objects);
		this.layoutRes=textViewResourceId;
		this.listener = listener;
		this.selectMode = selectMode;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new LinearLayout is built on every call and convertView is ignored, so each row is
		// inflated anew. layoutRes must contain check_list_item_label and check_list_item_status,
		// or the casts and calls below fail.
		LinearLayout view = new LinearLayout(super.getContext());
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutRes, view,true);

		final CheckItem checkItem = super.getItem(position);
		
		TextView label = (TextView)view.findViewById(R.id.check_list_item_label);
		label.setText(checkItem.label);
		
		ImageView checked = (ImageView)view.findViewById(R.id.check_list_item_status);
		if (checkItem.checked){
			checked.setImageResource(R.drawable.purpose_select_icon);
		}else{
			checked.setImageResource(R.drawable.purpose_un_select_icon);
		}
		
		if(listener!=null){
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 单选模式
					if (selectMode == 1) {
						
						// Tapping an already checked item does nothing, so the listener fires only
						// when the selection moves. Example: A is checked and B is tapped at
						// position 1, so the listener gets 1, B is checked and A is cleared.
						if (!checkItem.checked) {
							//选择操作
							if(listener!=null){
								// parent and view are passed as null and the id as 0, so listeners
								// can rely only on position. The listener runs before the flags
								// change.
								listener.onItemSelected(null, null, position, 0);
							}
							//刷新界面
							checkItem.checked = true;
							for (int i = 0; i < getCount(); i++) {
								CheckItem tempItem = getItem(i);
								// Items are compared by reference, so two items with equal labels
								// are still told apart.
								if (tempItem != checkItem) {
									tempItem.checked = false;
								}
							}
							
							// Redraws all rows, because the icons of other rows changed as well.
							notifyDataSetChanged();
						}
						
					}					
				}
			});
		}
 

		return view;
	}
}
