/*
 * Binds category rows in one of two modes, chosen by whether a CategoryDao is passed. Without one,
 * a row shows the title, the count as AppData formats it, and a favorite marker. With one, a row
 * shows favorite and hidden checkboxes. A change to either box sets the status on the
 * CategoryModel the adapter holds and writes both marks through CategoryDao.saveMarks at once, so
 * the list and the table agree without a reload.
 */
package com.caltador.latestnewsms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.caltador.latestnewsms.AppData;
import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.dao.CategoryDao;
import com.caltador.latestnewsms.models.CategoryModel;

import java.util.List;

/**
 * The category rows. Without a store (the main list) a row shows the title, the count and the
 * favorite mark; with one (the preferences) it shows the favorite and hidden boxes, whose changes
 * are kept in the store at once.
 */
public class CategoryAdapter extends ArrayAdapter<CategoryModel> {

    /**
     * Null selects the read-only row layout; non-null selects the editable preference layout and
     * is where checkbox changes are written.
     */
    private final CategoryDao store;

    public CategoryAdapter(Context context, List<CategoryModel> items, CategoryDao store) {
        super(context, store == null ? R.layout.item_category : R.layout.item_category_pref, items);
        this.store = store;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // The layout is chosen by the same test as in the constructor, so a recycled
            // convertView always has the views this mode looks up.
            row = LayoutInflater.from(getContext()).inflate(
                    store == null ? R.layout.item_category : R.layout.item_category_pref, parent, false);
        }

        final CategoryModel item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_title)).setText(item.getItemTitle());

        if (store == null) {
            AppData appData = (AppData) getContext().getApplicationContext();
            ((TextView) row.findViewById(R.id.tv_count)).setText(appData.formatCount(item.getItemCount()));
            // INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or
            // not a category is a favorite.
            row.findViewById(R.id.tv_favorite).setVisibility(item.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        } else {
            CheckBox favorite = (CheckBox) row.findViewById(R.id.cb_favorite);
            CheckBox hidden = (CheckBox) row.findViewById(R.id.cb_hidden);
            // a reused row must not report the old item's state as a change
            favorite.setOnCheckedChangeListener(null);
            hidden.setOnCheckedChangeListener(null);
            // These run while no listener is attached, so binding a row never triggers a write to
            // the store.
            favorite.setChecked(item.isFavorite());
            hidden.setChecked(item.isHidden());
            // Each listener captures this position's item, and the listener is replaced on every
            // bind, so a click always updates the category the row currently shows.
            favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The model keeps statuses as 1 or 0, the same integers saveMarks puts in the
                    // is_favorite and is_hidden columns.
                    item.setFavoriteStatus(checked ? 1 : 0);
                    store.saveMarks(item);
                }
            });
            hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    item.setHiddenStatus(checked ? 1 : 0);
                    store.saveMarks(item);
                }
            });
        }

        return row;
    }
}
