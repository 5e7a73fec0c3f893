package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** An organisation (table org), as a row and as an entry of the category list. */
public class OrgRecord {
    /** Value of column additional for organisations the user joined (not customers/services). */
    public static final String DEFAULT_ADDITIONAL = "";
    public long id;
    public String enterCode;
    public String enterName;
    public String realName;
    public String additional;
    public String memberCount;
    /** Display name and type ("3" my team) in the category list, and its place there. */
    public String name;
    public String type;
    public int sortOrder;
    /** Top-level departments, each holding its children. */
    public List<DepartmentRecord> departments = new ArrayList<DepartmentRecord>();

    /** Writes each department's member count, sub-departments included, to department.mem_num. */
    public void attachDepartments(SQLiteDatabase database) {
        for (DepartmentRecord dept : departments) {
            store(database, dept);
        }
    }

    private int store(SQLiteDatabase database, DepartmentRecord dept) {
        int total = dept.memberCount;
        for (DepartmentRecord child : dept.children) {
            total += store(database, child);
        }
        database.execSQL("update department set mem_num = ? where deptid = ? and enter_code = ?",
                new Object[]{total, dept.deptid, enterCode});
        return total;
    }
}
