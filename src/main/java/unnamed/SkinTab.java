package unnamed;

import java.io.Serializable;
import java.util.LinkedHashMap;

/** A tab of the skin: its entry in the main tab bar (menu) and its title-bar buttons, in order. */
public class SkinTab implements Serializable {
    public SkinButtonBean menu;
    public LinkedHashMap<String, SkinButtonBean> buttons = new LinkedHashMap<String, SkinButtonBean>();
}
