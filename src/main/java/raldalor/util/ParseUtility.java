/*
 * Turns a JSON response into a list of RssData. It strips any leading text, reads the Timeline
 * array, and copies six string fields from each item, so title lands in description and url in
 * link.
 */
package raldalor.util;

import raldalor.skedaizukan.RssData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtility {

    /**
     * A missing key or non-JSON input throws JSONException to the caller. getString returns the
     * Timeline value as JSON text, which is then reparsed as an array.
     */
    public static List<RssData> parseServerDbDataJson(String src, String tblName)
            throws JSONException {
        List<RssData> rssDataList = new ArrayList<RssData>();

        JSONObject json = new JSONObject(chkJson(src));
        JSONArray j = new JSONArray(json.getString("Timeline"));
        for (int i = 0; i < j.length(); i++) {
            RssData data = new RssData();
            JSONObject item = j.getJSONObject(i);
            data.setDescription(item.getString("title"));
            data.setSnsId(item.getString("sns_id"));
            data.setNameTitle(item.getString("name_title"));
            data.setImageUrl(item.getString("image"));
            data.setLink(item.getString("url"));
            data.setDate(item.getString("news_date"));
            rssDataList.add(data);
        }
        return rssDataList;
    }

    // 先頭の '[' または '{' より前の文字を取り除く
    private static String chkJson(String json) {
        String rtn = json;
        // Drops one character per pass, with the loop bounded by the length, so "ab{...}" loses
        // two characters. Input without '[' or '{' becomes empty, and text that starts with '[' is
        // not an object; in both cases the JSONObject constructor throws.
        for (int i = 0; i < json.length(); i++) {
            if (!(rtn.startsWith("[") || rtn.startsWith("{"))) {
                rtn = rtn.substring(1);
            } else {
                break;
            }
        }
        return rtn;
    }

}
