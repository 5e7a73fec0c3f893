package unnamed;

import java.util.ArrayList;

/** One page of get_user_blog: AppNotice items, or BlogGroup items for the grouped list. */
public class BlogPage {
    public ArrayList<?> items;

    public void setItems(ArrayList<?> items) {
        this.items = items;
    }
}
