/*
 * Binds each MenuEntry in the given list to a recycled or newly inflated row. The list is kept by
 * reference, not copied, so later changes to it are what getCount and getView read.
 */
package library.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.br.urbamobi.R;

import java.util.ArrayList;

import library.model.MenuEntry;

/** Rows of the drawer menu: the entry's icon (from its URL, none when empty) and title. */
public class MenuAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final ArrayList<MenuEntry> items;
    /**
     * A single AQuery built on the adapter's context loads every row's icon.
     */
    private final AQuery imageLoader;

    public MenuAdapter(Context context, ArrayList<MenuEntry> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        imageLoader = new AQuery(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its previous contents, so every field is set again below.
        if (view == null) view = inflater.inflate(R.layout.menu_list_item, parent, false);
        MenuEntry entry = items.get(position);
        ((TextView) view.findViewById(R.id.tvMenuItemTitle)).setText(entry.getTitle());
        ImageView icon = (ImageView) view.findViewById(R.id.ivMenuItemIcon);
        // Visibility is set on every bind: when an empty-icon entry reuses a row that showed an
        // icon, no load runs, and hiding the view keeps the old image from showing.
        icon.setVisibility(TextUtils.isEmpty(entry.getIcon()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(entry.getIcon())) imageLoader.id(icon).image(entry.getIcon());
        return view;
    }
}
