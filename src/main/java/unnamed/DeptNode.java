/*
 * Department entry; CustomerTreeAdapter draws it as a name with an arrow.
 */
package unnamed;

import java.io.Serializable;

public class DeptNode implements Serializable{
    public String id;
    public String parentId;
    public String name;

}
