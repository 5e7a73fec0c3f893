package unnamed;

/** One row of a contact's detail: a label and its content. */
public class DetailItem {
    public String name;
    public String content;
}
