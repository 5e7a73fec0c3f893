package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The number that calls to a contact's mobile are transferred to, kept per account. */
public class TransferNumberStore {
    private final SharedPreferences sp;
    private final String prefix;

    public TransferNumberStore(Context context, String account) {
        sp = context.getSharedPreferences("transfer_numbers", Context.MODE_PRIVATE);
        prefix = account + "|";
    }

    public boolean exists(String mobile) {
        return sp.contains(prefix + mobile);
    }

    public void insert(String mobile, String number, String extra) {
        sp.edit().putString(prefix + mobile, number).apply();
    }

    public void update(String mobile, String number) {
        sp.edit().putString(prefix + mobile, number).apply();
    }
}
