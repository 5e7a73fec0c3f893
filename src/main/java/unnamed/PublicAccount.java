package unnamed;

import java.io.Serializable;

/** A public (official) account, as stored in table all_public_account. */
public class PublicAccount implements Serializable {
    public String id;
    public String name;
    public String desc;
    public String isAuth;
    public String isAttend;
    public String updTime;
    public String categoryId;
}
