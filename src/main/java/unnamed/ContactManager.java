package unnamed;

/** Holds the contacts picked in the contact chooser until the screen that opened it reads them. */
public class ContactManager {
    private static final ContactManager instance = new ContactManager();

    private final SelectedContacts selectedContacts = new SelectedContacts();

    public static ContactManager getInstance() {
        return instance;
    }

    public SelectedContacts getSelectedContacts() {
        return selectedContacts;
    }

    public void clearSelectedContacts() {
        selectedContacts.clear();
    }
}
