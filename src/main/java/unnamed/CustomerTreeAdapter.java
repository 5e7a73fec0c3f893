/*
 * Lists one level of the customer tree. items mixes DeptNode rows, drawn with a name and an arrow,
 * and CustomerInfo rows, drawn with a head image and, when operateFlag is M, an edit button.
 * Tapping edit starts CustomerEditActivity for result with request code 100, passing the customer
 * plus the deptId, deptName and enterCode values the caller set on this adapter. Rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.contact.customer.CustomerEditActivity;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class CustomerTreeAdapter extends BaseAdapter {
    Context context;
    /**
     * Raw list holding DeptNode and CustomerInfo objects; a null list reads as empty in getCount
     * and getItem.
     */
    ArrayList items;
    public String deptName;
    public String deptId;
    public String enterCode;

    public CustomerTreeAdapter(Context context, ArrayList items){
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items!=null?items.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are inflated without a parent; later calls reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate( R.layout.app_contact_customer_org_tree_item,null);
            holder = new ViewHolder();
            holder.head  = (HeadImageView) convertView.findViewById(R.id.head);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.rightArrow = (ImageView) convertView.findViewById(R.id.right);
            holder.editButton = (ImageView) convertView.findViewById(R.id.edit);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Object item=items.get(position);
        // Each branch sets the visibility of every view it uses, because a recycled row may last
        // have shown the other type.
        if(item instanceof DeptNode){
            holder.name.setText(((DeptNode)item).name);
            holder.head.setVisibility(View.GONE);
            holder.rightArrow.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.GONE);
        }else if(item instanceof CustomerInfo) {
            holder.name.setText(((CustomerInfo)item).name);
            holder.head.setImageResource(R.drawable.qmen);
            holder.head.setVisibility(View.VISIBLE);
            holder.head.setMobile(((CustomerInfo)item).mobile);
            holder.rightArrow.setVisibility(View.GONE);
            // The match ignores case, so "m" also enables editing. The listener is set again on
            // each bind so that it captures this row's item.
            if("M".equalsIgnoreCase(((CustomerInfo)item).operateFlag)) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast below requires the adapter's context to be an Activity.
                        Intent intent = new Intent(context, CustomerEditActivity.class);
                        intent.putExtra("employee_key", (CustomerInfo) item);
                        // These fields are read at click time, so values set after binding are the
                        // ones sent.
                        intent.putExtra("enter_code", StringUtils2.nullToEmpty(enterCode));
                        intent.putExtra("dept_id", StringUtils2.nullToEmpty(deptId));
                        intent.putExtra("dept_name", StringUtils2.nullToEmpty(deptName));
                        ((Activity) context).startActivityForResult(intent, 100);
                    }
                });
            }else{
                holder.editButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        HeadImageView head;
        TextView name;
        ImageView rightArrow;
        ImageView editButton;
    }
}
