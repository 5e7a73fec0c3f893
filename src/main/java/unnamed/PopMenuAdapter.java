/*
 * Renders PopMenuItem rows for a popup window and reuses convertView. A row with an icon shows it
 * and left-aligns its text; a row without one hides the icon and centers the text. Tapping a row
 * first dismisses the popup and then runs that item's listener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.List;

public class PopMenuAdapter extends ArrayAdapter<PopMenuItem> {

	int layoutRes=R.layout.connections_pop_menu_item;
	PopupWindow popupWindow;

	public PopMenuAdapter(Context context, List<PopMenuItem> objects, PopupWindow popupWindow) {
		// The row layout passed to super is the same one getView inflates through layoutRes.
		super(context, R.layout.connections_pop_menu_item, objects);
		this.popupWindow=popupWindow;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		if(convertView==null){
			convertView = View.inflate(context,layoutRes, null);
		}
		final PopMenuItem item = getItem(position);
		
		TextView tv = (TextView) convertView.findViewById(R.id.pop_menu_item_txt);
		ImageView iv = (ImageView) convertView.findViewById(R.id.pop_menu_item_icon);
		// 配置布局
		if(item.iconRes!=0){
			iv.setImageResource(item.iconRes);
			iv.setVisibility(View.VISIBLE);
			tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			
		}else{
			iv.setVisibility(View.GONE);
			tv.setGravity(Gravity.CENTER);
		}
		tv.setText(item.label);
	
		// A new listener is attached on each bind, capturing this row's item, so a recycled view
		// runs the listener of the item it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// The popup closes before the item's listener runs, and the listener receives the
				// tapped row view.
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				if(item!=null&&item.listener != null)
					item.listener.onClick(view);
			}
		});

		return convertView;
	}
	
	
}
