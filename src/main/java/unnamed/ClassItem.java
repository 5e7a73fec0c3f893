package unnamed;

/** An app-store class (category): its code and name. */
public class ClassItem {
    public String code;
    public String name;
}
