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

    /** The card of a member of the local contacts, its mobile shown (ContactDetailActivity's "memberToDetail"). */
    public static MemberInfo from(AppRequestParams member) {
        MemberInfo m = new MemberInfo();
        m.name = member.name;
        m.sex = member.sex;
        m.position = member.position;
        m.mobile = member.mobile;
        m.mobileHidden = "0";
        m.officePhone = member.office;
        m.email = member.email;
        m.fax = member.fax;
        m.empId = member.empid;
        return m;
    }

    public String getHomePhone() {
        return homePhone;
    }
}
