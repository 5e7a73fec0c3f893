package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** When the user last opened someone from a department (time in ms by company and department). */
public class DepartmentVisitDao {
    private final SharedPreferences sp;

    public DepartmentVisitDao(Context context) {
        sp = context.getSharedPreferences("department_visits", Context.MODE_PRIVATE);
    }

    public void recordVisit(String enterCode, String deptId) {
        sp.edit().putLong(enterCode + "|" + deptId, System.currentTimeMillis()).apply();
    }
}
