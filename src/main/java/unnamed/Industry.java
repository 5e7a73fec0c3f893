package unnamed;

/** An industry tab of the public-account directory (table industry). */
public class Industry {
    public String code;
    public String name;
    public String updateTime;
}
