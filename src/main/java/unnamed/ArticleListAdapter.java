/*
 * Binds each row in getView: it reuses a recycled view, fills the texts and image, and sets the
 * heart from the favorite state in AppSettings. That state is read again on every bind, so after
 * updateFavorite, notifyDataSetChanged refreshes the hearts. Clicks from a row go through one
 * listener, which picks the callback by the clicked view's id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvanor.nazmringtones.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Article rows: image, title, volume, a heart with the stored favorite state and an action button.
 */
public class ArticleListAdapter extends BaseAdapter {

    public interface ArticleActionListener {
        void onItemClick(Article article);

        void onActionClick(Article article);

        void onFavoriteClick(Article article);
    }

    private final Context context;
    private final ArrayList<Article> articles;
    private final Typeface boldTypeface, regularTypeface;
    private final DisplayImageOptions imageOptions;
    private ArticleActionListener actionListener;

    public ArticleListAdapter(Context context, ArrayList<Article> articles, Typeface boldTypeface, Typeface regularTypeface, DisplayImageOptions imageOptions) {
        this.context = context;
        // The list is stored as given, so a caller that adds to it and calls notifyDataSetChanged
        // shows the new rows.
        this.articles = articles;
        this.boldTypeface = boldTypeface;
        this.regularTypeface = regularTypeface;
        this.imageOptions = imageOptions;
    }

    public void setActionListener(ArticleActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Article getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
        }
        final Article article = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.tv_title);
        title.setTypeface(boldTypeface);
        title.setText(StringUtils.formatTitle(article.getTitle()));
        TextView volume = (TextView) convertView.findViewById(R.id.tv_volume);
        volume.setTypeface(regularTypeface);
        volume.setText(article.getVolume());
        // The image address is the server base, then "artikel/", then the article's image name.
        ImageLoader.getInstance().displayImage(ApiRequests.BASE_URL + "artikel/" + article.getImage(), (ImageView) convertView.findViewById(R.id.img_article), imageOptions);
        boolean favorite = AppSettings.getInstance().isFavorite(article.getId());
        TextView heart = (TextView) convertView.findViewById(R.id.btn_heart);
        // The heart is an icon glyph in a string resource, read as HTML so that the character is
        // decoded.
        heart.setText(Html.fromHtml(context.getString(favorite ? R.string.icon_heart : R.string.icon_heart_outline)));
        heart.setTextColor(context.getResources().getColor(favorite ? R.color.colorAccent : R.color.white));
        // A new listener is created on each bind and holds this row's article, so a recycled row
        // passes on the article it now shows, not an earlier one.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until setActionListener is called.
                if (actionListener == null) return;
                // The heart leads to onFavoriteClick and the action button to onActionClick; a
                // click anywhere else in the row leads to onItemClick.
                if (v.getId() == R.id.btn_heart) actionListener.onFavoriteClick(article);
                else if (v.getId() == R.id.btn_action) actionListener.onActionClick(article);
                else actionListener.onItemClick(article);
            }
        };
        convertView.setOnClickListener(clickListener);
        heart.setOnClickListener(clickListener);
        convertView.findViewById(R.id.btn_action).setOnClickListener(clickListener);
        return convertView;
    }
}
