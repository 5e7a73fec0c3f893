package unnamed;

import java.io.Serializable;

/**
 * One button of the downloaded skin: a main tab or a title-bar button. type says what it shows
 * (TabTypes.TYPE_*), function which built-in screen it stands for (TabTypes.FUNC_*); tabId names
 * the SkinTab whose buttons fill its title bar.
 */
public class SkinButtonBean implements Serializable {
    public String link;
    public String titleKey;
    public String type;
    public String entryUrl;
    public String params;
    public String appUrl;
    public String tabId;
    public String function;
    public String position;
    public String rightSlot;
}
