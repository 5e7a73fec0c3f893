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

/** Drive, transit and walking routes between two points, planned by the onloc server; answers come on the main thread. */
public class RoutePlanSearch {
    private static RoutePlanSearch instance;
    private RoutePlanListener listener;

    public interface RoutePlanListener {
        void onGetDrivingRouteResult(DriveRoute result);

        void onGetTransitRouteResult(TransitRoute result);

        void onGetWalkingRouteResult(WalkingRoute result);
    }

    public static synchronized RoutePlanSearch getInstance() {
        if (instance == null) {
            instance = new RoutePlanSearch();
        }
        return instance;
    }

    public void setListener(RoutePlanListener listener) {
        this.listener = listener;
    }

    public void driveSearch(double sLng, double sLat, double eLng, double eLat) {
        plan("drive", sLng, sLat, eLng, eLat);
    }

    public void transitSearch(double sLng, double sLat, double eLng, double eLat) {
        plan("transit", sLng, sLat, eLng, eLat);
    }

    public void walkingSearch(double sLng, double sLat, double eLng, double eLat) {
        plan("walk", sLng, sLat, eLng, eLat);
    }

    private void plan(final String mode, final double sLng, final double sLat, final double eLng, final double eLat) {
        new Thread(new Runnable() {
            public void run() {
                SearchError.ErrorCode error = SearchError.ErrorCode.RESULT_NOT_FOUND;
                List<MapLatLng> points = new ArrayList<MapLatLng>();
                int distance = 0, duration = 0;
                try {
                    JSONObject p = new JSONObject().put("mode", mode).put("startLng", sLng).put("startLat", sLat)
                            .put("endLng", eLng).put("endLat", eLat);
                    NetInterfaceStatusDataStruct r = new NetInterface(MyApplication.getInstance()).request("routePlan", p);
                    if ("1".equals(r.getStatus())) {
                        JSONObject json = (JSONObject) r.getObj();
                        JSONArray list = json.optJSONArray("points");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            MapLatLng l = new MapLatLng();
                            l.setLatitude(list.getJSONObject(i).optDouble("latitude"));
                            l.setLongitude(list.getJSONObject(i).optDouble("longitude"));
                            points.add(l);
                        }
                        distance = json.optInt("distance");
                        duration = json.optInt("duration");
                        error = SearchError.ErrorCode.NO_ERROR;
                    }
                } catch (Exception e) {
                    Logger.error(AppConstants.LOG_TAG, e.getMessage(), e);
                }
                deliver(mode, error, points, distance, duration);
            }
        }).start();
    }

    private void deliver(final String mode, final SearchError.ErrorCode error, final List<MapLatLng> points,
            final int distance, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener == null) {
                    return;
                }
                if ("drive".equals(mode)) {
                    DriveRoute r = new DriveRoute();
                    r.error = error;
                    r.points = points;
                    r.distance = distance;
                    r.duration = duration;
                    listener.onGetDrivingRouteResult(r);
                } else if ("transit".equals(mode)) {
                    TransitRoute r = new TransitRoute();
                    r.error = error;
                    r.points = points;
                    r.distance = distance;
                    r.duration = duration;
                    listener.onGetTransitRouteResult(r);
                } else {
                    WalkingRoute r = new WalkingRoute();
                    r.error = error;
                    r.points = points;
                    r.distance = distance;
                    r.duration = duration;
                    listener.onGetWalkingRouteResult(r);
                }
            }
        });
    }
}
