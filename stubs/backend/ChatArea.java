// Stand-in for the music search of the app's version 1.0 interface (the chat's "send music") and the songs it plays: CHAT's part of the backend stand-in.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Action "search" with searchtype "song": the seeded songs whose name or singer holds the keyword (case
 * ignored), page by page (page from 1, pagesize), answered as the 1.0 interface answers:
 * {response: {result: "0", object: [{songid, songname, singer}]}}. A seeded song plays from
 * /music/<songid> (what a music message's url names): a second of a tone of its own, as WAV.
 */
public class ChatArea implements BackendServer.Area {
    private final JSONArray songs;

    ChatArea(BackendServer server) throws Exception {
        songs = new JSONObject(new String(BackendServer.readData("chat.json"), "UTF-8")).getJSONArray("songs");
        server.context("/music/", this::song);
    }

    private void song(HttpExchange ex) throws java.io.IOException {
        String id = ex.getRequestURI().getPath().substring("/music/".length());
        for (int i = 0; i < songs.length(); i++) {
            if (songs.optJSONObject(i).optString("songid").equals(id)) {
                int n = 8000; // 8 kHz, 8-bit mono
                ByteBuffer wav = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
                wav.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                        .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                        .put("data".getBytes()).putInt(n);
                for (int t = 0; t < n; t++) {
                    wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * (220 + 55 * i) * t / 8000)));
                }
                ex.getResponseHeaders().set("Content-Type", "audio/wav");
                ex.sendResponseHeaders(200, wav.capacity());
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(wav.array());
                }
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
        ex.close();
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
