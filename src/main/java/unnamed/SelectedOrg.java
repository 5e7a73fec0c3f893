package unnamed;

/** A picked item kept in SelectedOrgs.selectedMap: DrawActivity keeps a saved drawing here under its file path. */
public class SelectedOrg extends Company {
    public String path;
}
