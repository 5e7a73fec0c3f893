// Stand-in for the music search of the app's version 1.0 interface (the chat's "send music"): CHAT's part of the backend stand-in.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action "search" with searchtype "song": the seeded songs whose name or singer holds the keyword (case
 * ignored), page by page (page from 1, pagesize), answered as the 1.0 interface answers:
 * {response: {result: "0", object: [{songid, songname, singer}]}}.
 */
public class ChatArea implements BackendServer.Area {
    private final JSONArray songs;

    ChatArea(BackendServer server) throws Exception {
        songs = new JSONObject(new String(BackendServer.readData("chat.json"), "UTF-8")).getJSONArray("songs");
    }

    @Override
    public JSONObject handle(String action, JSONObject req) throws Exception {
        if (!action.equals("search") || !"song".equals(req.optString("searchtype"))) {
            return null;
        }
        String keyword = req.optString("keyword").toLowerCase();
        int page = Integer.parseInt(req.optString("page", "1"));
        int size = Integer.parseInt(req.optString("pagesize", "20"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < songs.length(); i++) {
            JSONObject song = songs.getJSONObject(i);
            if (song.getString("songname").toLowerCase().contains(keyword) || song.getString("singer").toLowerCase().contains(keyword)) {
                found.put(song);
            }
        }
        JSONArray pageOf = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.length(), page * size); i++) {
            pageOf.put(found.get(i));
        }
        return new JSONObject().put("response", new JSONObject().put("result", "0").put("object", pageOf));
    }
}
