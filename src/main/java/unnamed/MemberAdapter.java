package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.HashMap;

/** Indexed member rows with a check box; the checked ones are the keys (ids) of selectedMap. */
public class MemberAdapter extends IndexContract<ContactItem> {
    public HashMap<String, ContactItem> selectedMap = new HashMap<>();
    private final Context context;

    public MemberAdapter(Context context) {
        this.context = context;
    }

    /** Redraws the rows, e.g. after selectedMap changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        TextView tv = new TextView(context);
        tv.setPadding(24, 6, 24, 6);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(tv) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.app_luckypacket_member_list_item, parent, false));
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((TextView) holder.itemView).setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ContactItem entity) {
        ItemHolder h = (ItemHolder) holder;
        h.nameView.setText(entity.getName());
        h.headView.setMobile(entity.getId());
        // the user can't pick himself
        h.checkBox.setVisibility(AccountManager.getInstance().getMobile().equals(entity.getId()) ? View.INVISIBLE : View.VISIBLE);
        h.checkBox.setChecked(selectedMap.containsKey(entity.getId()));
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final HeadImageView headView;
        final CheckBox checkBox;

        ItemHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.member_name);
            headView = (HeadImageView) itemView.findViewById(R.id.member_head);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        }
    }
}
