package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ralreno.oncon.R;

/** Bottom popup holding the grid of share channels; a tap outside or on cancel closes it. */
public class SharePopupWindow extends PopupWindow {
	private final GridView gridView;

	public SharePopupWindow(Activity activity) {
		super(activity.getLayoutInflater().inflate(R.layout.share_popup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		gridView = (GridView) getContentView().findViewById(R.id.share_grid);
		getContentView().findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottom);
	}

	public GridView getGridView() {
		return gridView;
	}
}
