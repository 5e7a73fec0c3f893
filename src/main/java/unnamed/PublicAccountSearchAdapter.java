package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** Public accounts as rows of name and description. */
public class PublicAccountSearchAdapter extends ArrayAdapter<PublicAccount> {

    public PublicAccountSearchAdapter(Context context, List<PublicAccount> accounts) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, accounts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        PublicAccount account = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(account.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(account.desc);
        return view;
    }
}
