package unnamed;

import java.io.Serializable;

/** A contact's card: name, position and numbers ("mobileHidden" "0" shows the mobile). */
public class MemberInfo implements Serializable {
    public String name;
    public String sex;
    public String position;
    public String mobile;
    public String mobileHidden;
    public String officePhone;
    public String homePhone;
    public String email;
    public String fax;
    public String empId;

    public String getHomePhone() {
        return homePhone;
    }
}
