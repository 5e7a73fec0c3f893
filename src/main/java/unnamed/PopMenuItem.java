/*
 * Immutable popup entry with a label and a click listener; iconRes is always 0, so PopMenuAdapter
 * centers its text and shows no icon.
 */
package unnamed;

import android.view.View;

public class PopMenuItem{
	public final int iconRes;
	public final String label;
	public final View.OnClickListener listener;
	public PopMenuItem(String label,View.OnClickListener listener){
		this.iconRes=0;
		this.label=label;
		this.listener=listener;
	}
}
