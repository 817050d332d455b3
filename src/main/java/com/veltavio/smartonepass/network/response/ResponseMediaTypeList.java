/*
 * Turns a server JSON reply into a list of Media sorted by priority. doParse rebuilds the list on
 * each call, and getArrayMedia returns that same list.
 */
package com.veltavio.smartonepass.network.response;

import com.veltavio.smartonepass.network.model.Media;
import com.veltavio.smartonepass.network.response.base.BaseResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The media the server offers for a site, as "mediaList":[{"mediaCd","mediaNm","priority"},...],
 * kept in priority order (lowest first).
 */
public class ResponseMediaTypeList extends BaseResponse {

    public ArrayList<Media> arrayMedia;

    @Override
    public void doParse(JSONObject jsonObject) throws JSONException {
        // The list is made empty first, so a reply without mediaList gives an empty list, not null
        // or the previous result.
        arrayMedia = new ArrayList<Media>();
        JSONArray list = jsonObject.optJSONArray("mediaList");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // mediaCd is required, and getString throws JSONException when it is missing. A
            // missing priority becomes 0 and a missing mediaNm an empty string.
            arrayMedia.add(new Media(item.optInt("priority"), item.getString("mediaCd"), item.optString("mediaNm")));
        }
        Collections.sort(arrayMedia, new Comparator<Media>() {
            @Override
            public int compare(Media a, Media b) {
                // Subtraction sorts ascending: priorities 1 and 3 give -2, so 1 comes first. Equal
                // priorities keep server order, since Collections.sort is stable.
                return a.getPriority() - b.getPriority();
            }
        });
    }

    public ArrayList<Media> getArrayMedia() {
        return arrayMedia;
    }
}
