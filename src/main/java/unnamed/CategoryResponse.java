/*
 * Parses the categories answer: the base success and message fields, plus one Category for each
 * entry of the categories array, kept in array order.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class CategoryResponse extends BaseResponse {

    private final ArrayList<Category> categories = new ArrayList<>();

    public CategoryResponse(JSONObject json) {
        super(json);
        JSONArray array = json.optJSONArray("categories");
        // A missing categories array leaves the list empty instead of throwing.
        for (int i = 0; array != null && i < array.length(); i++) {
            categories.add(new Category(array.optJSONObject(i)));
        }
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}
