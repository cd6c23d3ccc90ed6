/*
 * Static helpers over org.json data. parse wraps a map as a JSONObject. The other methods walk a
 * JSONArray and either build a new array or list, or join values into a string. None of them
 * changes the array it is given. All of them treat a null array as empty.
 */
package com.app.huibo.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Conversions of the JSON data of cards and code lists. */
public class CardInfoParser {

    /** A card's map (as a message extension holds it) as JSON; null when there is none. */
    public static JSONObject parse(Map<?, ?> cardInfo) {
        return cardInfo == null ? null : new JSONObject(cardInfo);
    }

    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A null array yields an empty list. Each element is read with optString, so non-string
        // entries become text.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** A new array with item put at index (a null array counts as empty). */
    public static JSONArray insert(int index, JSONArray array, JSONObject item) {
        JSONArray result = new JSONArray();
        int length = array == null ? 0 : array.length();
        // The loop runs one step past the last element, so an index equal to the length appends
        // the item at the end. For [a,b], index 1 gives [a,item,b]. A negative index, or one
        // greater than the length, never matches, and the item is left out.
        for (int i = 0; i <= length; i++) {
            if (i == index) {
                result.put(item);
            }
            if (i < length) {
                result.put(array.opt(i));
            }
        }
        return result;
    }

    /** The key's values of the array's objects joined with separator. */
    public static String join(JSONArray array, String separator, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // The separator goes only between appended values. For objects with names "x" and
                // "y" and separator ",", the result is "x,y". Entries that are not objects are
                // skipped, and an object missing the key contributes "".
                sb.append(sb.length() > 0 ? separator : "").append(item.optString(key));
            }
        }
        return sb.toString();
    }

    /** A new array without the objects whose key has value. */
    public static JSONArray removeByValue(JSONArray array, String key, String value) {
        JSONArray result = new JSONArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are always kept. The value must not be null, or equals
            // throws. An object missing the key reads as "", so a value of "" also removes such
            // objects.
            if (item == null || !value.equals(item.optString(key))) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}
