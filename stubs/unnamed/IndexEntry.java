// Stand-in for indexablerv's EntityWrapper (renamed IndexEntry in the code; library not available): one row of an indexed list, a letter title or an item.
package unnamed;

public class IndexEntry<T> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONTENT = 1;

    private final String index;
    private final T data;
    private final int originalPosition;

    IndexEntry(String index, T data, int originalPosition) {
        this.index = index;
        this.data = data;
        this.originalPosition = originalPosition;
    }

    /** The index letter ("A".."Z" or "#"). */
    public String getIndex() {
        return index;
    }

    /** The item; null on a title row. */
    public T getData() {
        return data;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public int getItemType() {
        return data == null ? TYPE_TITLE : TYPE_CONTENT;
    }
}
