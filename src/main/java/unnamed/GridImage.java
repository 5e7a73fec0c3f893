package unnamed;

/** A cell of the image-picking grid: a local file path, or the "plus"/"example" markers. */
public class GridImage {
    public String path;
}
