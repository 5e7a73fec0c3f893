package unnamed;

/** Templates of the parameters added to web app urls; ${mobileno} is filled by the caller. */
public class UrlTemplates {

	public static String getParamTemplate() {
		return "{\"mobileno\":\"${mobileno}\"}";
	}
}
