package unnamed;

import android.net.Uri;

/** A contact's photo, by the contact's uri (content://com.android.contacts/contacts/<id>). */
public class ContactImageModel {
    public final Uri uri;

    public ContactImageModel(Uri uri) {
        this.uri = uri;
    }
}
