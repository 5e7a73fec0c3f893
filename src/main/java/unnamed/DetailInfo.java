package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A contact's detail rows from the server; status 0 = the contact is the user himself (no chat or invite). */
public class DetailInfo {
    public int status;
    public List<DetailItem> items = new ArrayList<DetailItem>();
}
