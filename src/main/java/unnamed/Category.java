/*
 * Category parsed from one server JSON object: its id and name, plus its first page of articles
 * once that page has been set.
 */
package unnamed;

import org.json.JSONObject;

import java.util.ArrayList;

public class Category {

    private final String id, name;
    /**
     * The first page of the category's articles, once loaded; null until then.
     */
    private ArrayList<Article> articles;

    public Category(JSONObject json) {
        // A missing key gives an empty string through optString, so id and name are never null.
        id = json.optString("id");
        name = json.optString("name");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }
}
