package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** A department's members: name and position, then the mobile. */
public class MemberListAdapter extends ArrayAdapter<AppRequestParams> {

    public MemberListAdapter(Context context, List<AppRequestParams> members) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, members);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        AppRequestParams member = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(member.name
                + (StringUtils2.isEmpty(member.position) ? "" : "  " + member.position));
        ((TextView) view.findViewById(android.R.id.text2)).setText(member.mobile);
        return view;
    }
}
