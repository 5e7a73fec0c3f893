package unnamed;

/** Something that redraws itself after its data changed. */
public interface DataRefresher {
    void refresh();
}
