/*
 * Objects that render themselves as a JSONObject through toJson.
 */
package app.login;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson();
}
