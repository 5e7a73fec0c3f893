// Stand-in for the app server's app centre and "me" tab (main tabs area): the company's apps, banners, the app store's classes and pages, permissions, buying and deleting apps, check_apps, the share template and reports, and the mini-app packages it serves under /apps/.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers the app centre's actions from tabs.json ("{url}" filled in): get_my_apps, get_companies,
 * get_banners, get_app_classes, query_permission, delete_app, query_apps_by_class,
 * query_apps_by_code, app_operate (buy), app_download_report, check_apps, get_share_template,
 * report_share, report_content (acknowledged); the "me" menu (get_me_menu) comes from here when seed.json has
 * none. A deleted app is gone for the next sync; a bought app's status is kept per user.
 */
public class TabsArea implements BackendServer.Area {
    private final BackendServer server;
    private final JSONObject data;
    /** company -> its apps (deletes take them out). */
    private final Map<String, JSONArray> myApps = new ConcurrentHashMap<String, JSONArray>();
    /** userid + "/" + appid -> the app's status for that user ("1" bought). */
    private final Map<String, String> bought = new ConcurrentHashMap<String, String>();
    private final Map<String, Integer> downloads = new ConcurrentHashMap<String, Integer>();

    TabsArea(BackendServer server) throws Exception {
        this.server = server;
        data = new JSONObject(new String(BackendServer.readData("tabs.json"), "UTF-8").replace("{url}", server.url()));
        JSONObject apps = data.getJSONObject("my_apps");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String company = it.next();
            myApps.put(company, apps.getJSONArray(company));
        }
        JSONObject seeded = data.getJSONObject("bought");
        for (Iterator<String> it = seeded.keys(); it.hasNext(); ) {
            String userId = it.next();
            for (int i = 0; i < seeded.getJSONArray(userId).length(); i++) {
                bought.put(userId + "/" + seeded.getJSONArray(userId).getString(i), "1");
            }
        }
        if (server.seed.optJSONArray("me_menu") == null || server.seed.optJSONArray("me_menu").length() == 0) {
            server.seed.put("me_menu", data.getJSONArray("me_menu"));
        }
        server.context("/apps/", this::serveFile);
    }

    @Override
    public JSONObject handle(String action, JSONObject req) throws Exception {
        switch (action) {
            case "get_my_apps": {
                JSONObject user = server.userById(req.optString("userid"));
                if (user == null) {
                    return BackendServer.fail("2", "Account does not exist");
                }
                String company = req.optString("company_id");
                company = myApps.containsKey(company) ? company : user.optString("enter_code");
                JSONObject c = server.company(company);
                JSONArray list = myApps.containsKey(company) ? myApps.get(company) : new JSONArray();
                return BackendServer.ok().put("company_id", company).put("company_name", c == null ? "" : c.optString("enter_name"))
                        .put("list", list);
            }
            case "get_companies": {
                JSONArray list = new JSONArray();
                JSONArray codes = data.getJSONObject("companies").optJSONArray(req.optString("userid"));
                for (int i = 0; codes != null && i < codes.length(); i++) {
                    JSONObject c = server.company(codes.getString(i));
                    list.put(new JSONObject().put("id", c.optString("enter_code")).put("fullName", c.optString("real_name"))
                            .put("shortName", c.optString("enter_name")));
                }
                return BackendServer.ok().put("list", list);
            }
            case "get_banners":
                return BackendServer.ok().put("list", data.getJSONObject("banners").optJSONArray(req.optString("company_id")) == null
                        ? new JSONArray() : data.getJSONObject("banners").getJSONArray(req.optString("company_id")));
            case "get_app_classes":
                return BackendServer.ok().put("list", data.getJSONArray("classes"));
            case "query_permission":
                return BackendServer.ok().put("permissioned", String.valueOf(myApps.containsKey(req.optString("company_id"))));
            case "delete_app": {
                String userId = server.userOfToken(req.optString("token"));
                if (userId == null || !data.getJSONArray("admins").toString().contains("\"" + userId + "\"")) {
                    return BackendServer.fail("1", "Not allowed");
                }
                JSONArray apps = myApps.get(req.optString("enter_code"));
                for (int i = 0; apps != null && i < apps.length(); i++) {
                    if (apps.getJSONObject(i).optString("appId").equals(req.optString("appid"))) {
                        apps.remove(i);
                        return BackendServer.ok();
                    }
                }
                return BackendServer.fail("1", "No such app");
            }
            case "query_apps_by_class":
            {
                JSONObject user = server.findUser("0", req.optString("account"));
                return page(storeApps(req.optString("class_code"), user == null ? "" : user.optString("userid")), req);
            }
            case "query_apps_by_code":
                return page(storeApps(req.optString("code"), ""), req);
            case "app_operate": {
                String key = req.optString("userid") + "/" + req.optString("appid");
                bought.put(key, "1");
                return BackendServer.ok().put("app_status", "1");
            }
            case "app_download_report":
                downloads.merge(req.optString("appid"), 1, Integer::sum);
                return BackendServer.ok();
            case "check_apps": {
                JSONArray keys = req.optJSONArray("app_keys"), list = new JSONArray(), meApps = data.getJSONArray("me_apps");
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    for (int j = 0; j < meApps.length(); j++) {
                        if (meApps.getJSONObject(j).optString("appKey").equals(keys.getString(i))) {
                            list.put(meApps.getJSONObject(j));
                        }
                    }
                }
                return BackendServer.ok().put("list", list);
            }
            case "get_share_template":
                return BackendServer.ok().put("template", data.getJSONObject("share_template"));
            case "report_share":
            case "report_content":
                return BackendServer.ok();
            default:
                return null;
        }
    }

    /** The store's apps of a class, made from the class's entry (name prefix, count, type); each opens its page under /web/. */
    private JSONArray storeApps(String classCode, String userId) throws Exception {
        JSONArray list = new JSONArray();
        JSONObject c = data.getJSONObject("store").optJSONObject(classCode);
        for (int i = 1; c != null && i <= c.getInt("count"); i++) {
            String appId = classCode + "_" + i;
            String status = bought.containsKey(userId + "/" + appId) ? "1" : "0";
            Integer n = downloads.get(appId);
            list.put(new JSONObject().put("appId", appId).put("name", c.getString("prefix") + i).put("appName", c.getString("prefix") + i)
                    .put("appType", c.getString("appType")).put("description", "").put("rating", "4").put("status", status)
                    .put("downloadCount", String.valueOf(n == null ? 0 : n)).put("iconUrl", server.url() + "/apps/icon/" + appId + ".png")
                    .put("url", server.url() + "/web/" + appId + ".html"));
        }
        return list;
    }

    /** Page "page" (from 0) of "size" rows. */
    private static JSONObject page(JSONArray all, JSONObject req) throws Exception {
        int size = req.optInt("size", 10), from = req.optInt("page") * size;
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(all.length(), from + size); i++) {
            list.put(all.get(i));
        }
        return BackendServer.ok().put("list", list);
    }

    /** The company app (with a package name) downloaded from /apps/<name>, or null. */
    private JSONObject appOfFile(String name) throws Exception {
        for (JSONArray apps : myApps.values()) {
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                if (app.has("packageName") && app.optString("downloadUrl").endsWith("/apps/" + name)) {
                    return app;
                }
            }
        }
        return null;
    }

    /** A package that the platform can read: the manifest of the package at the version (?version= else the app's), with one activity, packed by aapt. */
    private static byte[] apk(String packageName, String version) throws Exception {
        Path dir = Files.createTempDirectory("apk");
        Path manifest = dir.resolve("AndroidManifest.xml"), apk = dir.resolve("app.apk");
        Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + packageName
                + "\" android:versionName=\"" + version + "\"><application><activity android:name=\".MainActivity\" /></application></manifest>")
                .getBytes("UTF-8"));
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.toString()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IOException("aapt failed");
        }
        byte[] body = Files.readAllBytes(apk);
        Files.delete(apk);
        Files.delete(manifest);
        Files.delete(dir);
        return body;
    }

    /** /apps/<name>.zip: a web app (webprofile.json and index.html); .apk: a company app's package (as at ?version=); icon/*: a picture. */
    private void serveFile(HttpExchange ex) {
        try {
            String name = ex.getRequestURI().getPath().substring("/apps/".length());
            byte[] body;
            if (name.endsWith(".zip")) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bos);
                zip.putNextEntry(new ZipEntry(name.replace(".zip", "") + "/webprofile.json"));
                zip.write("{\"version\":\"1.0\"}".getBytes("UTF-8"));
                zip.putNextEntry(new ZipEntry(name.replace(".zip", "") + "/index.html"));
                zip.write(("<html><body>" + name + "</body></html>").getBytes("UTF-8"));
                zip.close();
                body = bos.toByteArray();
            } else if (name.endsWith(".apk")) {
                JSONObject app = appOfFile(name);
                body = app == null ? ("package " + name).getBytes("UTF-8")
                        : apk(app.getString("packageName"), ex.getRequestURI().getQuery() == null ? app.optString("version")
                                : ex.getRequestURI().getQuery().replace("version=", ""));
            } else if (name.startsWith("icon/")) {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(0x1E88E5));
                g.fillRect(0, 0, 48, 48);
                g.dispose();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(image, "png", bos);
                body = bos.toByteArray();
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.sendResponseHeaders(200, body.length);
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
