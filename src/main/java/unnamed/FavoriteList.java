package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A list of articles: an answer of the content server, and the saved favorites in the same form.
 */
public class FavoriteList extends BaseResponse {

    private final ArrayList<Article> articles = new ArrayList<>();

    public FavoriteList(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("articles");
        for (int i = 0; array != null && i < array.length(); i++) {
            articles.add(new Article(array.optJSONObject(i)));
        }
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }
}
