/*
 * Binds navigation drawer rows, each an icon and a label from a MenuItemModel. The row at
 * selectedPosition gets the drawer_selected background, and the others are transparent.
 */
package com.caltador.latestnewsms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltador.latestnewsms.R;
import com.caltador.latestnewsms.models.MenuItemModel;

/**
 * The navigation drawer's rows: an icon and a label, the selected row highlighted.
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItemModel> {

    private final int layoutResourceId;
    /**
     * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = 0;

    public MenuItemAdapter(Context context, int layoutResourceId, MenuItemModel[] items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Redraws the visible rows so the highlight moves to the new row immediately.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }

        MenuItemModel item = getItem(position);
        ((ImageView) row.findViewById(R.id.iv_icon)).setImageResource(item.icon);
        ((TextView) row.findViewById(R.id.tv_label)).setText(item.label);
        // The background is set on every bind, including the transparent case, because a recycled
        // row may still carry the highlight from the row it showed before.
        row.setBackgroundResource(position == selectedPosition ? R.color.drawer_selected : android.R.color.transparent);

        return row;
    }
}
