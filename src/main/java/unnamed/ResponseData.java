package unnamed;

import java.io.Serializable;
import java.util.HashMap;

/** A saved server response: named text items (e.g. the login response's cloud name). */
public class ResponseData implements Serializable {
    public Data data;

    public static class Data implements Serializable {
        public HashMap<String, Item> items = new HashMap<String, Item>();
    }

    public static class Item implements Serializable {
        public String text;
    }
}
