package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;

/** The phone's address book (the system contacts provider), read by phone number. */
public class LocalContactDb {
    private static LocalContactDb instance;
    private final Context context;

    private LocalContactDb(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalContactDb getInstance(Context context) {
        if (instance == null) {
            instance = new LocalContactDb(context);
        }
        return instance;
    }

    /** The contacts whose name or number holds filter ("" = all), by normalized number; never null. */
    public LinkedHashMap<String, LocalContact> loadAllContacts(String filter) {
        LinkedHashMap<String, LocalContact> contacts = new LinkedHashMap<String, LocalContact>();
        Cursor c = null;
        try {
            String like = "%" + (filter == null ? "" : filter) + "%";
            c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ? or " + ContactsContract.CommonDataKinds.Phone.NUMBER + " like ?",
                    new String[]{like, like}, null);
            while (c != null && c.moveToNext()) {
                LocalContact contact = new LocalContact();
                contact.name = c.getString(0);
                contact.mobile = StringUtils2.normalizeMobile(c.getString(1));
                contacts.put(contact.mobile, contact);
            }
        } catch (Exception e) {
            Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
        } finally {
            if (c != null) c.close();
        }
        return contacts;
    }
}
