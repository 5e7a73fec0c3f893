package unnamed;

import com.ralreno.oncon.application.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference server client; its address comes from the server config (common_https). Each
 * call posts the JSON envelope to buildUrl(urlTemplate, action, "1.0"), updates the account or
 * the meeting from the answer and returns SUCCESS (ordinal 0) when the server said status "0".
 */
public class ConferenceApi extends ApiClient {
    public static String urlTemplate = "";

    public enum Result {
        SUCCESS, FAILED
    }

    public ConferenceApi() {
        super(MyApplication.getInstance());
    }

    /** The user's current meetings into account.conferences. */
    public Result listConferences(UserAccount account) throws Exception {
        JSONObject answer = call("conference_list", request("conference_list", account));
        if (answer == null) {
            return Result.FAILED;
        }
        List<Conference> list = new ArrayList<Conference>();
        JSONArray items = answer.optJSONArray("conferences");
        for (int i = 0; items != null && i < items.length(); i++) {
            Conference conference = new Conference();
            readConference(items.getJSONObject(i), conference);
            list.add(conference);
        }
        account.conferences.clear();
        account.conferences.addAll(list);
        return Result.SUCCESS;
    }

    /** The remaining minutes into account.balance. */
    public Result queryBalance(UserAccount account) throws Exception {
        JSONObject answer = call("conference_balance", request("conference_balance", account));
        if (answer == null) {
            return Result.FAILED;
        }
        account.balance = answer.optString("balance");
        return Result.SUCCESS;
    }

    /** The members' call states and the elapsed time into the meeting. */
    public Result getCallStatus(Conference conference, UserAccount account) throws Exception {
        JSONObject answer = call("conference_call_status",
                request("conference_call_status", account).put("conferencename", conference.conferenceName));
        if (answer == null) {
            return Result.FAILED;
        }
        readConference(answer, conference);
        return Result.SUCCESS;
    }

    /** Starts a meeting of the account's number with the given members; it is added to account.conferences. */
    public Result createConference(String subject, List<ConferenceMember> members, UserAccount account) throws Exception {
        JSONObject answer = call("conference_create", request("conference_create", account)
                .put("subject", subject).put("members", numbers(members)));
        if (answer == null) {
            return Result.FAILED;
        }
        Conference conference = new Conference();
        readConference(answer, conference);
        account.conferences.add(conference);
        return Result.SUCCESS;
    }

    /** Has the server call the members into the meeting. */
    public Result inviteMembers(List<ConferenceMember> members, Conference conference, UserAccount account) throws Exception {
        JSONObject answer = call("conference_invite", request("conference_invite", account)
                .put("conferencename", conference.conferenceName).put("members", numbers(members)));
        return answer == null ? Result.FAILED : Result.SUCCESS;
    }

    /** Hangs one member up. */
    public Result kickMember(String member, String conferenceName, UserAccount account) throws Exception {
        JSONObject answer = call("conference_kick", request("conference_kick", account)
                .put("conferencename", conferenceName).put("member", member));
        return answer == null ? Result.FAILED : Result.SUCCESS;
    }

    /** Ends the meeting; it leaves account.conferences. */
    public Result destroyConference(String conferenceName, UserAccount account) throws Exception {
        JSONObject answer = call("conference_destroy",
                request("conference_destroy", account).put("conferencename", conferenceName));
        if (answer == null) {
            return Result.FAILED;
        }
        account.conferences.remove(account.findConference(conferenceName));
        return Result.SUCCESS;
    }

    private JSONObject request(String action, UserAccount account) throws Exception {
        return buildRequest("1.0", action).put("username", account.userName);
    }

    /** The answer when its status is "0", else null. */
    private JSONObject call(String action, JSONObject body) {
        ApiResult result = parseResult(sendRequest(ApiEndpoints.buildUrl(urlTemplate, action, "1.0"), body.toString()));
        return "0".equals(result.getStatus()) ? (JSONObject) result.getValue() : null;
    }

    private static JSONArray numbers(List<ConferenceMember> members) {
        JSONArray array = new JSONArray();
        for (ConferenceMember member : members) {
            array.put(member.userName);
        }
        return array;
    }

    private static void readConference(JSONObject json, Conference conference) throws Exception {
        conference.conferenceName = json.optString("conferencename", conference.conferenceName);
        conference.subject = json.optString("subject", conference.subject);
        conference.startTime = json.optString("starttime", conference.startTime);
        conference.spanTime = json.optString("spantime", conference.spanTime);
        JSONArray items = json.optJSONArray("members");
        if (items != null) {
            List<ConferenceMember> members = new ArrayList<ConferenceMember>();
            for (int i = 0; i < items.length(); i++) {
                ConferenceMember member = new ConferenceMember();
                member.userName = items.getJSONObject(i).optString("username");
                member.status = items.getJSONObject(i).optString("status");
                members.add(member);
            }
            conference.members.clear();
            conference.members.addAll(members);
        }
    }
}
