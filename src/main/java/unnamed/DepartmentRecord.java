package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A row of table department, with its sub-departments once the tree is built. */
public class DepartmentRecord {
    public String deptid;
    public String deptname;
    public String deptab;
    public String enterCode;
    public String parentid;
    public String deptseq;
    /** Stored member count (column mem_num) as a number, for personal departments. */
    public long memNum;
    /** Stored member count (column mem_num) as read. */
    public String memNumText;
    /** Members directly in this department. */
    public int memberCount;
    public List<DepartmentRecord> children = new ArrayList<DepartmentRecord>();
}
