package unnamed;

import org.json.JSONArray;

/**
 * The attachment list of a cached web form (AppFormBg.attachment): a JSON array of
 * {"filepath": file name, "filetype": "1" photo | "2" video | "3" voice}.
 */
public class FileListParser {
	private JSONArray array;

	public FileListParser(String text) {
		try {
			array = new JSONArray(text);
		} catch (Exception e) {
			array = null;
		}
	}

	/** The list, or null when the text is empty or no JSON array. */
	public JSONArray getArray() {
		return array;
	}
}
