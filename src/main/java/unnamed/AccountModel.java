package unnamed;

/** An account record submitted to the server (DialogRequestHandler.runAccountRequest). */
public class AccountModel implements java.io.Serializable {
}
