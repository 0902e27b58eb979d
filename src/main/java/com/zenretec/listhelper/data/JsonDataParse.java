/*
 * Base for JSON parsers, giving int and double readers that return 0 instead of throwing when a
 * key is absent, JSON null or not convertible, so a real 0 cannot be told apart from those cases.
 */
package com.zenretec.listhelper.data;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonDataParse implements DataParser {

    public int getInt(JSONObject item, String key) {
        if (item.isNull(key)) {
            return 0;
        }
        try {
            return item.getInt(key);
        } catch (JSONException e) {
        }
        return 0;
    }

    public double getDouble(JSONObject item, String key) {
        if (item.isNull(key)) {
            return 0;
        }
        try {
            return item.getDouble(key);
        } catch (JSONException e) {
        }
        return 0;
    }
}
