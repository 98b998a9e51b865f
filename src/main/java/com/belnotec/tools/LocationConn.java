/*
 * Mirrors Datalib.call on the same pool: it posts form data to the lbs base URL, then adjusts the
 * tip before delivering it. Callers read flag for success, code for the POI id and msg for search
 * results.
 */
package com.belnotec.tools;

import android.os.Handler;

import org.json.JSONObject;

/**
 * The app's client of the map service's point store (POIs in geotables such as "104246"
 * messengers and "106667" suppliers). Same envelope as Datalib, but flag 0 is success, code
 * carries the POI id after a create or update, and a search's msg is a JSON array of points, or
 * "" when none matches. No usable reply gives flag -1, so it is never taken for success. The base
 * URL is the system property "belnotec.lbs".
 */
public class LocationConn {
    private static final LocationConn INSTANCE = new LocationConn();

    public static LocationConn getInstance() {
        return INSTANCE;
    }

    private void call(final String method, final Handler handler, final String... kv) {
        // The default is Datalib's host with "lbs/" appended, so a create goes to HOST +
        // "lbs/PoiCreate".
        final String url = System.getProperty("belnotec.lbs", Datalib.HOST + "lbs/") + method;
        Datalib.POOL.execute(() -> {
            JSONObject reply = Datalib.post(url, "application/x-www-form-urlencoded; charset=UTF-8",
                    Datalib.form(kv));
            MsgTip t = Datalib.tip(reply);
            // tip leaves code at 0 when no flagged reply came. This test must run before code is
            // reused for the id below.
            if (t.code == 0) t.flag = -1;
            // An id that is not a number gives 0.
            if (reply != null && reply.has("id")) t.code = reply.optInt("id");
            Datalib.deliver(handler, t);
        });
    }

    public void PoiCreate(String title, String address, String username, double latitude, double longitude,
            String geotableId, String ownerId, String tags, Handler handler) {
        // Coordinates go as Java's decimal text for a double, so 39.9 is sent as "39.9".
        call("PoiCreate", handler, "title", title, "address", address, "username", username,
                "latitude", latitude + "", "longitude", longitude + "", "geotable_id", geotableId,
                "ownerid", ownerId, "tags", tags);
    }

    public void PoiUpdate(String id, String title, String address, String username, double latitude,
            double longitude, String geotableId, String ownerId, String tags, Handler handler) {
        call("PoiUpdate", handler, "id", id, "title", title, "address", address, "username", username,
                "latitude", latitude + "", "longitude", longitude + "", "geotable_id", geotableId,
                "ownerid", ownerId, "tags", tags);
    }

    /** Points of a geotable whose title, tags or owner contain q. */
    public void PoiSearchList(String geotableId, String q, Handler handler) {
        call("PoiSearchList", handler, "geotable_id", geotableId, "q", q);
    }
}
