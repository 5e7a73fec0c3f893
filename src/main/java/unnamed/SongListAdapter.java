package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The rows of a song search: the song's name over its singer. */
public class SongListAdapter extends BaseAdapter {
    private Context context;
    private List<SongItem> songs;

    public SongListAdapter(Context context, List<SongItem> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(songs.get(position).getSongName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(songs.get(position).getSinger());
        return convertView;
    }
}
