package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.application.MyApplication;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Places near a point that match a keyword, asked of the onloc server; the answer comes on the main thread. */
public class PoiSearch {
    private static PoiSearch instance;
    private PoiSearchListener listener;

    public interface PoiSearchListener {
        void onGetPoiResult(MapPoi result);

        void onGetPoiDetailResult(PoiDetailResult result);
    }

    public static synchronized PoiSearch getInstance() {
        if (instance == null) {
            instance = new PoiSearch();
        }
        return instance;
    }

    public void setListener(PoiSearchListener listener) {
        this.listener = listener;
    }

    /** Places within radius metres of the point, nearest first, a page of ten. */
    public void nearbySearch(final MapLatLng center, final String keyword, final int radius, final int page) {
        new Thread(new Runnable() {
            public void run() {
                JSONObject p = new JSONObject();
                final List<MapPoiInfo> pois = new ArrayList<MapPoiInfo>();
                try {
                    p.put("latitude", center.latitude).put("longitude", center.longitude).put("keyword", keyword)
                            .put("radius", radius).put("page", page);
                    NetInterfaceStatusDataStruct r = new NetInterface(MyApplication.getInstance()).request("poiSearch", p);
                    JSONArray list = "1".equals(r.getStatus()) ? ((JSONObject) r.getObj()).optJSONArray("list") : null;
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject o = list.getJSONObject(i);
                        MapPoiInfo info = new MapPoiInfo();
                        info.name = o.optString("name");
                        info.address = o.optString("address");
                        info.latLng = new MapLatLng();
                        info.latLng.setLatitude(o.optDouble("latitude"));
                        info.latLng.setLongitude(o.optDouble("longitude"));
                        pois.add(info);
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onGetPoiResult(new MapPoi(pois.isEmpty() ? SearchError.ErrorCode.RESULT_NOT_FOUND
                                    : SearchError.ErrorCode.NO_ERROR, pois));
                        }
                    }
                });
            }
        }).start();
    }

    public void destroy() {
        listener = null;
    }
}
