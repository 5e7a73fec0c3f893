package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralreno.oncon.R;

import java.util.ArrayList;

/**
 * Pop-up list of the demo accounts ("experience" on the login screen), read from the string array
 * demo_accounts ("account|password" entries).
 */
public class AccountDialog {
    public interface OnSelectListener {
        void onSelect(int position);
    }

    private final ArrayList<AccountItem> items = new ArrayList<AccountItem>();
    private final PopupWindow popup;
    private OnSelectListener listener;

    public AccountDialog(Activity activity) {
        ArrayList<String> names = new ArrayList<String>();
        for (String entry : activity.getResources().getStringArray(R.array.demo_accounts)) {
            String[] parts = entry.split("\\|", 2);
            items.add(new AccountItem(parts[0], parts.length > 1 ? parts[1] : ""));
            names.add(parts[0]);
        }
        ListView list = new ListView(activity);
        list.setBackgroundColor(0xffffffff);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public ArrayList<AccountItem> getItems() {
        return items;
    }

    public void showAt(View anchor) {
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
