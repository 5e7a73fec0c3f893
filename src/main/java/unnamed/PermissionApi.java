package unnamed;

import android.content.Context;

/** Asks the server what the user may do in the app centre. */
public class PermissionApi {
    private final ApiEndpoints endpoints;

    public PermissionApi(Context context) {
        endpoints = new ApiEndpoints(context);
    }

    /** Status "0" with value {permissioned: "true"} when the user may manage the company's apps. */
    public ApiResult queryPermission(String packageName, String companyId) {
        return endpoints.queryPermission(packageName, companyId);
    }
}
