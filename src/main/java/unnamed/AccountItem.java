package unnamed;

/** A demo account offered by AccountDialog. */
public class AccountItem {
    public String account;
    public String password;

    public AccountItem(String account, String password) {
        this.account = account;
        this.password = password;
    }
}
