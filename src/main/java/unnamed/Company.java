package unnamed;

/** A company (organisation) the user belongs to. */
public class Company {
    public String id;
    public String fullName;
    public String shortName;
    public boolean selected;
}
