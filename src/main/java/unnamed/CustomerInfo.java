package unnamed;

import java.io.Serializable;

/** A customer of the customer directory (CustomerApi); operateFlag "M" = the operator may edit it. */
public class CustomerInfo implements Serializable {
    public String id;
    public String name;
    public String nickname;
    public String sex;
    public String mobile;
    public String email;
    public String deptId;
    public String operateFlag;
}
