/*
 * Holds one instance, created when the class loads. init must run before any storage or file call,
 * since getStorageDirectory uses the stored context. loadSavedData reads the favorites file into a
 * FavoriteList; updateFavorite changes that list in place and writes the whole file again.
 * loadOnlineData waits on the network through ApiRequests, so it belongs off the main thread.
 * clear drops the session data but keeps the favorites.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The app's state for the process: the cached categories, the saved favorites (kept in a file in
 * the storage directory) and the article list that the player shows.
 */
public class AppSettings {

    private static final AppSettings INSTANCE = new AppSettings();
    private static final String FAVORITE_FILE = "favorites.json";

    private Context context;
    /**
     * Set at creation and only ever replaced by a new FavoriteList, so favoriteList is never null,
     * even before loadSavedData.
     */
    private FavoriteList favoriteList = new FavoriteList(new JSONObject());
    private ArrayList<Category> categories;
    private ArrayList<Article> articles;
    private TaskStatus status;
    /**
     * -1 means no article is selected, which clear restores.
     */
    private int currentIndex = -1;
    private boolean active;

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context keeps the singleton from holding an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The app's external files directory, or null when no storage is mounted.
     */
    public File getStorageDirectory() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return null;
        return context.getExternalFilesDir(null);
    }

    public void loadOnlineData(Context context) {
        CategoryResponse response = ApiRequests.fetchCategories(context);
        // A failed or unsuccessful answer leaves the cached categories as they were.
        if (response != null && response.isSuccess()) setCategories(response.getCategories());
    }

    /**
     * Reads the saved favorites from the file in the storage directory; no file means none.
     */
    public void loadSavedData(Context context) {
        JSONObject json = new JSONObject();
        File file = new File(getStorageDirectory(), FAVORITE_FILE);
        if (file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                // Reads the whole file at once, its length cast to an int.
                byte[] data = new byte[(int) file.length()];
                in.readFully(data);
                json = new JSONObject(new String(data, "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no file, or on a read or parse failure, the list is built from an empty JSON
        // object.
        favoriteList = new FavoriteList(json);
    }

    public FavoriteList getFavoriteList() {
        return favoriteList;
    }

    public boolean isFavorite(String id) {
        return indexOfFavorite(id) >= 0;
    }

    private int indexOfFavorite(String id) {
        ArrayList<Article> favorites = favoriteList.getArticles();
        for (int i = 0; i < favorites.size(); i++) {
            if (favorites.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    /**
     * Code 11 removes the article from the favorites and 12 adds it. The file is written before
     * the listener is called.
     */
    public void updateFavorite(int code, Article article, OnFavoriteChangedListener listener) throws Exception {
        int index = indexOfFavorite(article.getId());
        // Duplicates are skipped: adding an article already saved, or removing one not saved,
        // leaves the list as it was, and so does any other code.
        if (code == 11 && index >= 0) favoriteList.getArticles().remove(index);
        else if (code == 12 && index < 0) favoriteList.getArticles().add(article);
        JSONArray array = new JSONArray();
        for (Article a : favoriteList.getArticles()) array.put(a.toJson());
        // The file is written again in full on every call, even when the list did not change, in
        // the shape that loadSavedData reads back.
        String json = new JSONObject().put("success", true).put("articles", array).toString();
        try (FileOutputStream out = new FileOutputStream(new File(getStorageDirectory(), FAVORITE_FILE))) {
            out.write(json.getBytes("UTF-8"));
        }
        // A failed write throws out of the method first, so the listener is called only after the
        // file is saved.
        if (listener != null) listener.onFavoriteChanged();
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }

    public void setArticles(ArrayList<Article> articles) {
        this.articles = articles;
    }

    public TaskStatus getStatus() {
        return status;
    }

    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public Category getCategory(String id) {
        if (categories != null) {
            // A linear search by id that gives null when no categories are cached or none matches.
            for (Category category : categories) {
                if (category.getId().equals(id)) return category;
            }
        }
        return null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Drops the session's cached categories and the player's list.
     */
    public void clear() {
        // The favorites are left as they are.
        categories = null;
        articles = null;
        status = null;
        currentIndex = -1;
    }
}
