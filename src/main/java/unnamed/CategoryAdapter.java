/*
 * Backs a list of categories. Each row is a single TextView inflated from item_category. It shows
 * the category name in the given typeface, with each word capitalized by StringUtils.formatTitle.
 * A tap on a row goes to the listener set through setOnCategoryClickListener, and while none is
 * set, taps do nothing. The adapter keeps the list it was given rather than a copy of it, and
 * getCount and getItem read that list on every call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvanor.nazmringtones.R;

import java.util.ArrayList;

/**
 * Category rows, each showing the category's name.
 */
public class CategoryAdapter extends BaseAdapter {

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    private final Context context;
    private final ArrayList<Category> categories;
    private final Typeface typeface;
    /**
     * Null until it is set. The tap handler reads this field at tap time, so a listener set later
     * also applies to rows already on screen.
     */
    private OnCategoryClickListener categoryClickListener;

    public CategoryAdapter(Context context, ArrayList<Category> categories, Typeface typeface) {
        this.context = context;
        this.categories = categories;
        this.typeface = typeface;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused when one is given; otherwise a new one is inflated. In both
        // cases the row's root must be a TextView, or the cast fails.
        TextView name = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
        final Category category = getItem(position);
        name.setTypeface(typeface);
        name.setText(StringUtils.formatTitle(category.getName()));
        // A new listener is attached on every bind and replaces the one for the row's previous
        // category, so a recycled row reports the category it shows now.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryClickListener != null) categoryClickListener.onCategoryClick(category);
            }
        });
        return name;
    }
}
