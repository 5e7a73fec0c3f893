/*
 * Contact entry for the indexable list: the index getter and setter share the index field, which
 * ConfContactAdapter also shows as the row name.
 */
package unnamed;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

public class ConfContact implements IndexableEntity, Serializable {
    public String mobile;
    public String name;

    public String pinyinIndex="";
    public String index="";

    @Override
    public String getFieldIndexBy() {
        return index;
    }

    @Override
    public void setFieldIndexBy(String index) {
        this.index = index;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyinIndex) {
        this.pinyinIndex = pinyinIndex;
    }
}
