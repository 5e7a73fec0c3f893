/*
 * Hides the given input bar's more and face panels on every touch of the view it is attached to,
 * after telling the bar about the outside touch, and returns false so the touch is not consumed
 * and the view still handles it.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.ralreno.oncon.app.im.ui.common.IMMessageInputBar;
import com.ralreno.oncon.widget.TitleView;

public class InputBarTouchListener implements View.OnTouchListener {

    IMMessageInputBar inputBar;
    TitleView titleView;

    public InputBarTouchListener(IMMessageInputBar inputBar) {
        this.inputBar = inputBar;
    }

    public InputBarTouchListener(IMMessageInputBar inputBar, TitleView titleView) {
        this.inputBar = inputBar;
        this.titleView = titleView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        inputBar.onOutsideTouch();
        inputBar.morePanel.setVisibility(View.GONE);
        inputBar.facePanel.setVisibility(View.GONE);
        return false;
    }
}
