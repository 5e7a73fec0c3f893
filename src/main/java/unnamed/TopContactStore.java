package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The user's top contacts (their mobiles), kept per account. */
public class TopContactStore {
    private final SharedPreferences sp;
    private final String key;

    public TopContactStore(String account) {
        sp = MyApplication.getInstance().getSharedPreferences("top_contacts", Context.MODE_PRIVATE);
        key = account;
    }

    public Set<String> getTopContacts() {
        return new HashSet<String>(sp.getStringSet(key, new HashSet<String>()));
    }

    public void saveTopContacts(List<MemberInfo> members) {
        Set<String> set = getTopContacts();
        for (MemberInfo m : members) {
            set.add(m.mobile);
        }
        sp.edit().putStringSet(key, set).apply();
    }

    public void deleteTopContact(String mobile) {
        Set<String> set = getTopContacts();
        set.remove(mobile);
        sp.edit().putStringSet(key, set).apply();
    }
}
