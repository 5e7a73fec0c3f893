package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A group's member rows {id, name, pinyin, section}: each row shows its section label when it
 * starts the section, then the name and the id.
 */
public class GroupMemberAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String[]> rows;
    private GroupInfo group;

    public GroupMemberAdapter(Context context, ArrayList<String[]> rows, GroupInfo group) {
        this.context = context;
        this.rows = rows;
        this.group = group;
    }

    /** The first position of each section label. */
    public HashMap<String, Integer> getLetterPositions() {
        HashMap<String, Integer> positions = new HashMap<String, Integer>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            positions.put(rows.get(i)[3], i);
        }
        return positions;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_im_group_mem_item, parent, false);
        }
        String[] row = rows.get(position);
        TextView section = (TextView) convertView.findViewById(R.id.group_mem_section);
        section.setText(row[3]);
        section.setVisibility(position == 0 || !row[3].equals(rows.get(position - 1)[3]) ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.group_mem_name)).setText(row[1]);
        ((TextView) convertView.findViewById(R.id.group_mem_id)).setText(row[0]);
        return convertView;
    }
}
