package unnamed;

import java.util.HashMap;
import java.util.Map;

/** The organisations picked in a choice list (company id -> company); OrgListAdapter ticks the rows found here. */
public class SelectedOrgs {
    public static final Map<String, Company> selectedMap = new HashMap<String, Company>();
}
