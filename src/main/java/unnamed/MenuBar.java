/*
 * Looks up a screen's top-bar views once, in bind, and then configures them. setLeftButton,
 * setRightButton and setTitle all go through setButtons. setButtons touches only the parts whose
 * arguments are non-empty, so separate calls do not undo each other. Views missing from the layout
 * leave their fields null; setButtons checks the two layouts and the title for null, while hideBar
 * and showBar check barLayout.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ralreno.oncon.R;

/**
 * 对Activity中的顶部栏按钮和标题进行管理。
 * 基本的格式：（从左到右）
 * [返回KEY或其它文字按钮] [标题]  [设置菜单，其它按钮]
 * 
 * 使用方式：
 * MenuBar.bind(activity) // 绑定顶部栏中的控件
 * 
 * setLeftButton() // 设置左边的按钮
 * setRightButton() // 设置右边的按钮
 * setTitle() // 设置标题
 * 
 */
public class MenuBar{
	
	public Button	leftButton;// 左边的文字按钮
	public View		leftLayout;// 左边按钮的触发区域
	public Button	backButton;// 回退按钮。
	public Button rightButton;// 右边的文字按钮
	public View		rightLayout;// 右边按钮的触发区域
	public Button	moreButton;// 更多按钮，一般位于最右边。
	public TextView	titleView;// 显示标题
	public TextView rightTextView;
	public View		barLayout;// 顶部栏的整体布局
	
	/**
	 * Call after the activity's content view is set; any id not in that layout leaves its field
	 * null.
	 */
	public static MenuBar bind(Activity act){
		MenuBar bar = new MenuBar();
		bar.barLayout= act.findViewById(R.id.menu_bar_whole_layout);
		bar.leftLayout = act.findViewById(R.id.menu_bar_left_btn_layout);
		bar.backButton = (Button) act.findViewById(R.id.menu_bar_back_btn);
		bar.leftButton = (Button) act.findViewById(R.id.menu_bar_left_btn);
		bar.rightLayout = act.findViewById(R.id.menu_bar_right_btn_layout);
		bar.rightTextView = (TextView) act.findViewById(R.id.right_textview);
		bar.moreButton = (Button) act.findViewById(R.id.menu_bar_more_btn);
		bar.rightButton = (Button) act.findViewById(R.id.menu_bar_right_btn);
		bar.titleView = (TextView) act.findViewById(R.id.menu_bar_title);
		return bar;
	}
	public void setLeftButton(String title, int drawRes, OnClickListener l){
		setButtons(title, drawRes, l, null, null, 0 , null);
	}
	
	public void setRightButton(String title, int drawRes, OnClickListener l){
		setButtons(null, 0, null, null, title, drawRes, l);
	}
	
	public void setTitle(CharSequence title){
		setButtons(null, 0, null, title, null, 0 , null);
	}
	
	/**
	 * 设置按钮，如果某个参数不想显示，置null或0。
	 *
	 * @param l 左边按钮的点击监听
	 */
	public void setButtons(
			String textToBack, int drawRes, OnClickListener l,
			CharSequence title, // 标题选项
			String textToMore, int drawResMore, OnClickListener rl){
		// Left side: text takes precedence over a drawable. Text shows leftButton and hides
		// backButton; otherwise drawRes becomes backButton's background. Nothing changes if the
		// listener is null or leftLayout is missing. The listener goes on both the layout and the
		// visible button, so tapping either one triggers it.
		if(!TextUtils.isEmpty(textToBack)||drawRes!=0){
			if(l!=null&&leftLayout!=null){
				leftLayout.setOnClickListener(l);
				if(!TextUtils.isEmpty(textToBack)){
					leftButton.setText(textToBack);
					leftButton.setVisibility(View.VISIBLE);
					leftButton.setOnClickListener(l);
					backButton.setVisibility(View.GONE);
				}else{
					backButton.setBackgroundResource(drawRes);
					backButton.setVisibility(View.VISIBLE);
					backButton.setOnClickListener(l);
					leftButton.setVisibility(View.GONE);
				}
			}
		}
		// Right side mirrors the left: text shows rightButton and hides moreButton, and a drawable
		// alone shows moreButton and hides rightButton.
		if(!TextUtils.isEmpty(textToMore)||drawResMore!=0){
			if(rl!=null&&rightLayout!=null){
				rightLayout.setOnClickListener(rl);
				if(!TextUtils.isEmpty(textToMore)){
					rightButton.setText(textToMore);
					rightButton.setVisibility(View.VISIBLE);
					rightButton.setOnClickListener(rl);
					moreButton.setVisibility(View.GONE);
				}else{
					if(drawResMore!=0){
						moreButton.setBackgroundResource(drawResMore);
						moreButton.setVisibility(View.VISIBLE);
						moreButton.setOnClickListener(rl);
						rightButton.setVisibility(View.GONE);
					}				
				}
			}
		}
		// An empty or null title leaves the current title in place, so this cannot clear it.
		if(titleView!=null&&!TextUtils.isEmpty(title)){
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏菜单条所在的布局。
	 */
	public void hideBar(){
		if(barLayout!=null){
			// Only a VISIBLE bar is hidden; a bar that is INVISIBLE stays as it is.
			if(barLayout.getVisibility()==View.VISIBLE){
				barLayout.setVisibility(View.GONE);
			}
		}	
	}
	
	/**
	 * 显示菜单条
	 */
	public void showBar(){
		if(barLayout!=null){
			// Only a GONE bar is shown; an INVISIBLE bar stays hidden.
			if(barLayout.getVisibility()==View.GONE){
				barLayout.setVisibility(View.VISIBLE);
			}
		}
	
	}
	
}
