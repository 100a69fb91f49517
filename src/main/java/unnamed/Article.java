/*
 * Holds one poem's five string fields from JSON. toJson writes back the same keys the constructor
 * reads, so an article saved to the favorites file reads back the same.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One poem: read from the API's JSON and written to the favorites file in the same form.
 */
public class Article {

    private final String id, title, volume, image, audio;

    /**
     * optString gives no exception for a missing key, so a partial record still builds.
     */
    public Article(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        volume = json.optString("volume");
        image = json.optString("image");
        audio = json.optString("audio");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("volume", volume).put("image", image).put("audio", audio);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVolume() {
        return volume;
    }

    public String getImage() {
        return image;
    }

    public String getAudio() {
        return audio;
    }
}
