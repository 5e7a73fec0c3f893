package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The public accounts of one industry: setData keeps those of the industry code. */
public class PublicAccountAdapter extends PublicAccountSearchAdapter {

    public PublicAccountAdapter(Context context) {
        super(context, new ArrayList<PublicAccount>());
    }

    public void setData(List<PublicAccount> accounts, String industryCode) {
        setNotifyOnChange(false);
        clear();
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            if (industryCode.equals(accounts.get(i).categoryId)) {
                add(accounts.get(i));
            }
        }
        notifyDataSetChanged();
    }
}
