// Stand-in for indexablerv's me.yokeyword.indexablerv.IndexableEntity (library not available): an item of an indexed list.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    /** The text the item is indexed by (e.g. a name). */
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Receives the pinyin of the index text once the index is built. */
    void setFieldPinyinIndexBy(String pinyin);
}
