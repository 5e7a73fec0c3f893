/*
 * Feeds a grid of locally stored images. A cell whose path equals exampleFlag shows a built-in
 * example picture, one equal to addFlag shows an add icon, and any other cell shows the bitmap
 * loaded from its local path. Rows are recycled through a ViewHolder kept as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    public ArrayList<GridImage> items;
    public Context context;
    /**
     * Marker path values. A GridImage carrying one of these shows a built-in drawable instead of a
     * file.
     */
    public String addFlag="plus";
    public String exampleFlag="example";

    public ImageGridAdapter(Context context, ArrayList<GridImage> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return this.items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.friendcircle_txtimg_gridview_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.friendcircle_item_gridview_item_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The example marker is checked before the add marker, and both checks need a non-null
        // path.
        if (items.get(position).path != null
                && items.get(position).path.equals(this.exampleFlag)) {
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.m_school_example));
        }else if (items.get(position).path != null
                && items.get(position).path.equals(addFlag)) {
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_add));
        } else {
            // A null path or a failed load leaves the cell empty. A failed load is printed.
            holder.image.setImageBitmap(null);
            try {
                // The image is cleared just before this, so a recycled cell never keeps the
                // previous bitmap when loading fails.
                if (items.get(position).path != null) {
                    holder.image.setImageBitmap(BitmapLoader.loadLocal(items.get(
                            position).path));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView image;
    }

}
