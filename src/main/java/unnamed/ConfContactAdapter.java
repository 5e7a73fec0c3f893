/*
 * Title rows inflate item_tv_title_contact and contact rows inflate app_conf_live_list_item, and
 * each holder finds its views once. A contact row shows the head image for the contact's mobile
 * and uses the contact's index field as its name text.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.widget.HeadImageView;

/**
 * Shows sectioned contacts. Section titles come through onBindTitleViewHolder and contact rows through
 * onBindContentViewHolder.
 */
public class ConfContactAdapter extends IndexContract<ConfContact>{
    private LayoutInflater inflater;
    ContactNameCache headLoader;

    public ConfContactAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        headLoader = new ContactNameCache(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        View view2 = inflater.inflate(R.layout.item_tv_title_contact,
                parent, false);
        return new TitleViewHolder(view2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        View view2 = inflater.inflate(R.layout.app_conf_live_list_item,
                parent, false);
        return new MemberViewHolder(view2);
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String item) {
        // The casts rely on IndexContract handing each bind method a holder made by the matching
        // create method.
        TitleViewHolder titleViewHolder= (TitleViewHolder) holder;
        titleViewHolder.title.setText(item);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ConfContact item) {
        MemberViewHolder memberViewHolder=(MemberViewHolder)holder;
        memberViewHolder.head.setMobile(item.mobile);
        // The row text is the index value, not name, so it shows whatever the indexing code stored
        // through setFieldIndexBy.
        memberViewHolder.name.setText(item.index);
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public TitleViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView
                    .findViewById(R.id.tv_title);
        }
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        HeadImageView head;
        TextView name;

        public MemberViewHolder(View itemView) {
            super(itemView);
            head = (HeadImageView) itemView
                    .findViewById(R.id.member_head);
            name = (TextView) itemView
                    .findViewById(R.id.member_name);

        }
    }
}
