// Stand-in for indexablerv's IndexableAdapter (renamed IndexContract in the code; library not available): groups items under A-Z title rows by the pinyin of their index text.
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;
import me.yokeyword.indexablerv.IndexableLayout;

public abstract class IndexContract<T extends IndexableEntity> {

    public interface ItemClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T item);
    }

    public interface DataCallback<T> {
        void onDataLoaded(List<IndexEntry<T>> result);
    }

    private final List<IndexEntry<T>> entries = new ArrayList<>();
    private ItemClickListener<T> itemClickListener;
    private IndexableLayout layout;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> recyclerAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            return entries.get(position).getItemType();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == IndexEntry.TYPE_TITLE) return onCreateTitleViewHolder(parent);
            final RecyclerView.ViewHolder holder = onCreateContentViewHolder(parent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (itemClickListener != null && pos >= 0) {
                        IndexEntry<T> e = entries.get(pos);
                        itemClickListener.onItemClick(v, e.getOriginalPosition(), pos, e.getData());
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IndexEntry<T> e = entries.get(position);
            if (e.getData() == null) {
                onBindTitleViewHolder(holder, e.getIndex());
            } else {
                onBindContentViewHolder(holder, e.getData());
            }
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }
    };

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /** Indexes the items (each gets its pinyin), shows them and reports the rows. */
    public void loadData(List<T> items, DataCallback<T> callback) {
        final boolean allLetters = layout == null || layout.getCompareMode() == 1;
        final List<String[]> keys = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            String pinyin = pinyin(items.get(i).getFieldIndexBy());
            items.get(i).setFieldPinyinIndexBy(pinyin);
            String letter = pinyin.length() > 0 && pinyin.charAt(0) >= 'a' && pinyin.charAt(0) <= 'z'
                    ? pinyin.substring(0, 1).toUpperCase() : "#";
            keys.add(new String[]{letter, pinyin});
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                String la = keys.get(a)[0], lb = keys.get(b)[0];
                if (!la.equals(lb)) return "#".equals(la) ? 1 : "#".equals(lb) ? -1 : la.compareTo(lb);
                return allLetters ? keys.get(a)[1].compareTo(keys.get(b)[1]) : 0;
            }
        });
        entries.clear();
        List<String> letters = new ArrayList<>();
        for (int i : order) {
            String letter = keys.get(i)[0];
            if (!letters.contains(letter)) {
                letters.add(letter);
                entries.add(new IndexEntry<T>(letter, null, -1));
            }
            entries.add(new IndexEntry<T>(letter, items.get(i), i));
        }
        if (layout != null) layout.showLetters(letters);
        recyclerAdapter.notifyDataSetChanged();
        if (callback != null) callback.onDataLoaded(new ArrayList<>(entries));
    }

    public void notifyDataSetChanged() {
        recyclerAdapter.notifyDataSetChanged();
    }

    public void attach(IndexableLayout layout) {
        this.layout = layout;
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getRecyclerAdapter() {
        return recyclerAdapter;
    }

    /** The row of the title of letter, or -1. */
    public int getTitlePosition(String letter) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getData() == null && entries.get(i).getIndex().equals(letter)) return i;
        }
        return -1;
    }

    /** Lower-case pinyin without spaces (Latin text stays as it is). */
    static String pinyin(String text) {
        if (text == null) return "";
        String s = text;
        try {
            s = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
        } catch (Throwable e) {
            // no ICU transliterator on this system: index by the text itself
        }
        return s.replace(" ", "").toLowerCase();
    }
}
