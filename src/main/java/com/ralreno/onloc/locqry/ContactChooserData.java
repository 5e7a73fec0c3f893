/*
 * Holds the current contact selection in one process-wide singleton, keyed by mobile number and
 * kept in insertion order. addMember, removeMember and removeAllMembers notify the
 * OnContactChooserDataChangedListener list synchronously. Those changes do not fire the separate
 * AfterSelectMemberChangeListener list. Callers trigger that list themselves through
 * afterSelectedMembersChange or clear, so screens can refresh after a change.
 */
package com.ralreno.onloc.locqry;

import com.ralreno.onloc.locqry.data.MemberData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ContactChooserData {
    /**
     * Public, and edited directly by listeners, which add themselves and must remove themselves,
     * as ContactListActivity does in setListener and onDestroy.
     */
    public ArrayList<AfterSelectMemberChangeListener> afterSelectMemberChangeListeners = new ArrayList();;
    private static ContactChooserData instance = null;
    /**
     * 选择的对象
     */
    private LinkedHashMap<String, Object> mSelectedMembers;
    private ArrayList<OnContactChooserDataChangedListener> mListeners;

    /**
     * Created lazily on the first call and never reset, so the selection lasts across screens
     * until it is removed.
     */
    public static ContactChooserData getInstance() {
        if (instance == null) {
            instance = new ContactChooserData();
        }

        return instance;
    }

    private ContactChooserData() {
        mSelectedMembers = new LinkedHashMap<String, Object>();
        mListeners = new ArrayList<OnContactChooserDataChangedListener>();
    }


    /**
     * A null or already present mobile is ignored, so an existing value is never replaced and
     * listeners fire only on a real insert.
     */
    public void addMember(String mobile, Object obj) {
        if (mobile != null && !mSelectedMembers.containsKey(mobile)) {
            this.mSelectedMembers.put(mobile, obj);
            for (OnContactChooserDataChangedListener listener : mListeners) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Returns the removed key's position in insertion order, or -1 when the mobile is null or
     * absent. For keys A, B and C, removing C returns 2. The loop breaks right after the removal,
     * so the key set is not walked again once the map has changed.
     */
    public int removeMember(String mobile) {
        int index = 0;
        if (mobile != null && mSelectedMembers.containsKey(mobile)) {
            for (Object keys : this.mSelectedMembers.keySet()) {
                if (keys.equals(mobile)) {
                    this.mSelectedMembers.remove(mobile);
                    break;
                }
                index++;
            }
            for (OnContactChooserDataChangedListener listener : mListeners) {
                listener.onDataChanged();
            }
            return index;
        }
        return -1;
    }

    public void removeAllMembers() {
        mSelectedMembers.clear();
        for (OnContactChooserDataChangedListener listener : mListeners) {
            listener.onDataChanged();
        }
    }

    public int getMemberCount() {
        return mSelectedMembers.size();
    }

    /**
     * Returns the internal map itself, so changes made through it skip the change listeners.
     */
    public HashMap<String, Object> getMembers() {
        return mSelectedMembers;
    }
    
    /**
     * Collects mobiles only from MemberData values, in insertion order, and skips values of any
     * other type.
     */
    public ArrayList<String> getMemberNumber() {
        ArrayList<String> listtomobile1 = new  ArrayList<String>    ();
        for (Object contact : mSelectedMembers.values() ) {
            if (contact instanceof MemberData) {
                listtomobile1.add(((MemberData) contact).mobile);
            }
        }
        return listtomobile1;
    }

    public boolean isSelected(String mobile) {
        if (mobile != null && mSelectedMembers.containsKey(mobile)) {
            return true;
        } else {
            return false;
        }
    }

    public void addOnContactChooserDataChangedListener(
            OnContactChooserDataChangedListener listener) {
        mListeners.add(listener);
    }

    public void removeOnContactChooserDataChangedListener(
            OnContactChooserDataChangedListener listener) {
        mListeners.remove(listener);
    }

    public void clearOnContactChooserDataChangedListener() {
        mListeners.clear();
    }

    /**
     * If a listener throws, the loop stops and the error is swallowed, so the listeners after it
     * are not called.
     */
    public void afterSelectedMembersChange() {
        try {
            for (AfterSelectMemberChangeListener afterSelectMemberChangeListener : afterSelectMemberChangeListeners) {
                afterSelectMemberChangeListener.afterSelectMemberChange();
            }
        } catch (Throwable e) {
        }
    }
    
    public void afterSelectedMembersChange(MemberData memberData) {
        try {
            for (AfterSelectMemberChangeListener listener : afterSelectMemberChangeListeners) {
                listener.afterSelectMemberChange(memberData);
            }
        } catch (Throwable e) {
        }
    }

    
    public interface OnContactChooserDataChangedListener {
        public void onDataChanged();
    }
    
   public  interface  AfterSelectMemberChangeListener    {
        void  afterSelectMemberChange   ();
        void  afterSelectMemberChange(MemberData memberData);
        void  clearSelectMember();
    }

    /**
     * Leaves the selection map untouched. It only asks each listener to clear its own selection,
     * and a throwing listener stops the rest.
     */
    public void clear() {
        try {
            for (AfterSelectMemberChangeListener afterSelectMemberChangeListener : afterSelectMemberChangeListeners) {
                afterSelectMemberChangeListener.clearSelectMember();
            }
        } catch (Throwable e) {
        }
    }
}
