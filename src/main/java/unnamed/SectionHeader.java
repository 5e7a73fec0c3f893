package unnamed;

/** The list item that stands for a section title in SectionedAdapter. */
public class SectionHeader {
	public final String caption;

	public SectionHeader(String caption) {
		this.caption = caption;
	}
}
