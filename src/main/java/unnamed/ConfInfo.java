/*
 * Conference state shared by the conference screens: ConfApi fills the status fields and members,
 * and source takes ApiEndpoints.source when each object is created.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfInfo implements Serializable {
    public String confId;
    public String serialNum;
    public String confStatus;
    public String confPass;

    public String source = ApiEndpoints.source;
    public ArrayList<ConfMember> members= new ArrayList<ConfMember>();
    public ArrayList<ConfContact> invitees= new ArrayList<ConfContact>();
    public ArrayList<ConfContact> selected= new ArrayList<ConfContact>();
}
