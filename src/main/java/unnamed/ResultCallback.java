package unnamed;

import org.json.JSONObject;

/** Receives the entry that an editor dialog saves. */
public interface ResultCallback {
    void onResult(JSONObject result);
}
