package unnamed;

/**
 * A company member as stored in the contact database (member table), also carrying the user and
 * channel values passed to an app when it is opened.
 */
public class AppRequestParams {
    // member record
    public String mobile;
    public String office;
    public String otherPhone;
    public String name;
    public String sex;
    public String position;
    public String email;
    public String fax;
    public String empid;
    public String empseq;
    public String enterCode;
    public String enterName;
    public String enterid;
    public String deptid;
    public String deptab;
    public String deptname;
    public String parentid;
    public String deptseq;
    public String op;
    public String visible;

    // app launch values
    public String accountId;
    public String userId;
    public String userToken;
    public String sessionId;
    public String sessionToken;
    public String token;
    public String deviceId;
    public String channelId;
    public String channelType;
    public String requestId;
    public String params;
    public String extraParams;
}
