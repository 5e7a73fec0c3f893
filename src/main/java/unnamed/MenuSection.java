package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/** One section of the server-defined Me-tab menu. */
public class MenuSection implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<AppInfo> apps;
}
