package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/** The Me-tab menu as cached on disk (CacheStore key "oncon_me_data"). */
public class MenuCache implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<MenuSection> sections;
}
