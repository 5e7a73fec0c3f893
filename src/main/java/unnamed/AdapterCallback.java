package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** An adapter whose items fall into sections: the section of an item and the header view shown above it. */
public interface AdapterCallback {
    long getGroupIndex(int position);

    View getSectionView(int position, View convertView, ViewGroup parent);
}
