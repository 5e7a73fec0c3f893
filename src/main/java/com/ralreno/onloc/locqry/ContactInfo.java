/*
 * A contact entry for the indexable list, indexed by name, with the library writing the name and
 * pinyin back through the setters. Equality and hash code use only mobile, so two entries with the
 * same mobile count as one in sets and maps.
 */
package com.ralreno.onloc.locqry;

import android.text.TextUtils;

import java.io.Serializable;

import me.yokeyword.indexablerv.IndexableEntity;

public class ContactInfo implements IndexableEntity,Serializable {
    public String mobile;
    public String name;
    public String pinyin;
    public String empId;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ContactInfo that = (ContactInfo) o;

        // mobile is used here without a null check, so it must be set before the entry is compared
        // or hashed.
        return mobile.equals(that.mobile);

    }

    @Override
    public int hashCode() {
        return mobile.hashCode();
    }

    /**
     * Cuts the name to at most two characters. "Li" stays as it is, "ABCD" gives "CD", and a
     * five-character name keeps its first two. A null or empty name gives "".
     */
    public String getShowName() {
        if (!TextUtils.isEmpty(name)) {
            if (name.length() <= 2) {
                return name;
            } else if (name.length() <= 4) {
                return name.substring(name.length() - 2);
            } else {
                return name.substring(0, 2);
            }
        } else {
            return "";
        }
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String fieldAddr) {
        this.name = fieldAddr;
    }

    @Override
    public void setFieldPinyinIndexBy(String fieldPinyin) {
        this.pinyin = fieldPinyin;
    }
}
