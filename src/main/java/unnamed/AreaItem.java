package unnamed;

/** One area of the picker: type "-1" region, "0" province, "1" city, "2" county. */
public class AreaItem {
    public String type;
    public String code;
    public String name;
}
