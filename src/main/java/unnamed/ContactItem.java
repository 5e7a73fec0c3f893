package unnamed;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

/** A group member in the pickers: id is the member's mobile, indexed by name. */
public class ContactItem implements IndexableEntity, Serializable {
    private String id;
    private String name;
    private String pinyin = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The lower-case pinyin of the name, set when the member index is built. */
    public String getSearchKey() {
        return pinyin;
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin == null ? "" : pinyin;
    }
}
