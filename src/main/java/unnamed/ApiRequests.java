/*
 * Builds article list queries from an offset, a limit and an optional filter, and parses the
 * answers into FavoriteList objects; categories come back as a CategoryResponse. Every call goes
 * through get, which reads the whole body and turns it into a JSONObject.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The content server's API. Each call blocks, so it runs off the main thread, and answers null
 * when the server can't be reached or its answer can't be read.
 */
public class ApiRequests {

    public static final String BASE_URL = "http://content.example/lernen/nazm/zafar/";

    public static FavoriteList fetchLatestArticles(Context context, int offset, int limit) {
        // With an empty filter the query holds only paging: offset 20 and limit 10 ask for
        // api/articles?offset=20&limit=10.
        return fetchArticles(offset, limit, "");
    }

    public static FavoriteList fetchArticlesByCategory(Context context, int offset, int limit, String categoryId) {
        // Encoded so that spaces and symbols stay inside the parameter: the keyword "a b" becomes
        // "&q=a+b".
        return fetchArticles(offset, limit, "&category=" + encode(categoryId));
    }

    public static FavoriteList searchArticles(Context context, int offset, int limit, String keyword) {
        return fetchArticles(offset, limit, "&q=" + encode(keyword));
    }

    public static CategoryResponse fetchCategories(Context context) {
        JSONObject json = get("api/categories");
        return json == null ? null : new CategoryResponse(json);
    }

    private static FavoriteList fetchArticles(int offset, int limit, String filter) {
        JSONObject json = get("api/articles?offset=" + offset + "&limit=" + limit + filter);
        return json == null ? null : new FavoriteList(json);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    private static JSONObject get(String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // 15-second limits for connecting and reading, so a silent server ends in null instead
            // of a block with no end.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A failure answer comes with an error status and still carries its message.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            // A body that is not a JSON object throws here and also ends in null.
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            AppLog.log("ApiRequests", "request failed: " + e);
            return null;
        } finally {
            // Runs on every path, success or failure.
            if (connection != null) connection.disconnect();
        }
    }
}
