package com.ralreno.onloc.net.http;

import android.content.Context;
import android.util.Log;

import com.ralreno.onloc.net.NetConnectMan;

import com.ralreno.onloc.locqry.LocInfo;
import com.ralreno.onloc.locqry.data.DepartmentData;
import com.ralreno.onloc.locqry.data.MemberData;
import com.ralreno.onloc.locqry.data.Orgnization;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConstants;
import unnamed.StringUtils2;

/**
 * Synchronous calls to the onloc HTTP server (NetConnectMan.HTTP_ADDRESS, set from the server
 * config). A request is the JSON {"type": type, "mobile": the user's mobile, ...params} sent as GBK; the
 * reply is {"status": "1" for success, "message": text, ...}, which becomes the struct's obj.
 */
public class NetInterface {
    public NetInterface(Context context) {
    }

    public NetInterfaceStatusDataStruct request(String type, JSONObject params) {
        NetInterfaceStatusDataStruct result = new NetInterfaceStatusDataStruct();
        result.setStatus("0");
        try {
            JSONObject body = params == null ? new JSONObject() : params;
            body.put("type", type);
            body.put("mobile", StringUtils2.normalizeMobile(AccountManager.getInstance().getMobile()));
            String reply = new HttpPostCoreJava().sendPost(NetConnectMan.HTTP_ADDRESS,
                    body.toString().getBytes("GBK"));
            JSONObject json = new JSONObject(reply.trim());
            result.setStatus(json.optString("status", "0"));
            result.setMessage(json.optString("message", null));
            result.setObj(json);
        } catch (Exception e) {
            Log.e(AppConstants.LOG_TAG, "onloc request " + type + " failed", e);
        }
        return result;
    }

    /** Opens this phone's location account (status "1"; "4" when the IMEI does not match). */
    public NetInterfaceStatusDataStruct mobileOpenAccount(String imei, String mobile) {
        return request("mobileOpenAccount", params("imei", imei, "account", mobile));
    }

    /** The last known position of each colleague of the mobiles; obj is a List<LocInfo>. */
    public NetInterfaceStatusDataStruct positionInfoQuery(String userId, String enterCode, String[] mobiles) {
        JSONObject p = params("userid", userId, "enterCode", enterCode);
        JSONArray list = new JSONArray();
        for (int i = 0; mobiles != null && i < mobiles.length; i++) {
            list.put(mobiles[i]);
        }
        try {
            p.put("mobiles", list);
        } catch (Exception e) {
            // a JSONArray value can't fail
        }
        return locInfos(request("positionInfoQuery", p));
    }

    /** One colleague's positions on a day ("yyyyMMdd"), oldest first; obj is a List<LocInfo>. */
    public NetInterfaceStatusDataStruct positionLogQuery(String userId, String enterCode, String mobile, String date) {
        return locInfos(request("positionLogQuery", params("userid", userId, "enterCode", enterCode, "toMobile", mobile, "date", date)));
    }

    /**
     * The company's departments and members into org: the tree by parent department, and every
     * member in allMembers. The caller marks the selected ones (toMobiles).
     */
    public NetInterfaceStatusDataStruct getDepTreeBySimid(String accountId, Orgnization org, List<String> toMobiles) {
        NetInterfaceStatusDataStruct result = request("getDepTreeBySimid", params("accountId", accountId));
        if (!"1".equals(result.getStatus())) {
            return result;
        }
        JSONObject json = (JSONObject) result.getObj();
        HashMap<String, DepartmentData> depts = new HashMap<String, DepartmentData>();
        org.depts.clear();
        org.members.clear();
        org.allMembers.clear();
        JSONArray ds = json.optJSONArray("depts");
        for (int i = 0; ds != null && i < ds.length(); i++) {
            JSONObject o = ds.optJSONObject(i);
            DepartmentData d = new DepartmentData();
            d.deptid = o.optString("deptid");
            d.parentid = o.optString("parentid");
            d.deptname = o.optString("deptname");
            d.deptab = o.optString("deptab");
            d.deptseq = o.optString("deptseq");
            depts.put(d.deptid, d);
        }
        for (DepartmentData d : depts.values()) {
            DepartmentData parent = depts.get(d.parentid);
            if (parent == null) {
                org.depts.add(d);
            } else {
                d.parentDept = parent;
                parent.depts.add(d);
            }
        }
        JSONArray ms = json.optJSONArray("members");
        for (int i = 0; ms != null && i < ms.length(); i++) {
            JSONObject o = ms.optJSONObject(i);
            MemberData m = new MemberData();
            m.empid = o.optString("empid");
            m.name = o.optString("name");
            m.mobile = o.optString("mobile");
            m.sex = o.optString("sex");
            m.email = o.optString("email");
            m.position = o.optString("position");
            m.deptid = o.optString("deptid");
            DepartmentData d = depts.get(m.deptid);
            if (d == null) {
                org.members.add(m);
            } else {
                m.parentDept = d;
                d.members.add(m);
            }
            org.allMembers.add(m);
        }
        return result;
    }

    private static NetInterfaceStatusDataStruct locInfos(NetInterfaceStatusDataStruct result) {
        if ("1".equals(result.getStatus())) {
            List<LocInfo> list = new ArrayList<LocInfo>();
            JSONArray arr = ((JSONObject) result.getObj()).optJSONArray("list");
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                LocInfo info = new LocInfo();
                info.latitude = o.optDouble("latitude");
                info.longitude = o.optDouble("longitude");
                info.empId = o.optString("empId");
                info.empName = o.optString("empName");
                info.empMobileNo = o.optString("empMobileNo");
                info.locationTime = o.optString("locationTime");
                info.locationType = o.optString("locationType");
                info.positionType = o.optString("positionType");
                info.poiName = o.optString("poiName");
                info.formattedAddress = o.optString("formattedAddress");
                list.add(info);
            }
            result.setObj(list);
        }
        return result;
    }

    private static JSONObject params(String... kv) {
        JSONObject p = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) {
                p.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            }
        } catch (Exception e) {
            // String values can't fail
        }
        return p;
    }
}
