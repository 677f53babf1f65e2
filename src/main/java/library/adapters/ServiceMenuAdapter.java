/*
 * Binds a list of RateInfo service options to menu rows, each showing a name, an icon loaded from
 * a URL through AQuery, and a marker that is visible only when the item is selected. setItems
 * swaps in a new list and rebinds. The marker is colored from the item's color string, with dark
 * grey used when the color is missing or cannot be parsed.
 */
package library.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.urbamobi.R;

import java.util.ArrayList;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import library.models.RateInfo;

/**
 * ServiceMenuAdapter - Adapter class for ServiceMenu
 */
public class ServiceMenuAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RateInfo> items;
    private ServiceViewHolder holder;
    /**
     * Replaced in getView with an AQuery bound to the row being drawn.
     */
    AQuery imageLoader;
    private ImageOptions imageOptions = new ImageOptions();

    /**
     * Constructor
     *
     * @param context - Context object
     * @param items   - Objects of RateInfo objects List
     */
    public ServiceMenuAdapter(Context context, ArrayList<RateInfo> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageOptions.fileCache = true;
        imageOptions.memCache = true;
        imageOptions.fallback = R.drawable.app_icon;
        this.context = context;
        this.items = items;
        imageLoader = new AQuery(context);
    }


    /**
     * Refresh the Service list
     *
     * @param items - Objects of RateInfo objects List
     */
    public void setItems(ArrayList<RateInfo> items) {
        // Keeps the caller's list reference and rebinds every row from it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.service_menu, viewGroup, false);
            holder = new ServiceViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.imageProviderService1);
            holder.title = (TextView) view.findViewById(R.id.textViewService1);
            holder.selectedIcon=(ImageView)view.findViewById(R.id.ivSelectService);
            view.setTag(holder);
        } else {
            holder = (ServiceViewHolder) view.getTag();
        }

        // A row layout without the title view is returned without being bound.
        if (holder.title == null)
            return view;

        imageLoader = new AQuery(view);

        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        holder.title.setText(items.get(position).getName() + "");
        holder.icon.setTag(position);


      // An empty or missing URL clears the icon a recycled row had.
      if (!TextUtils.isEmpty(items.get(position).getIconUrl())) {
                // The two flags turn on AQuery's memory cache and file cache for this icon.
                imageLoader.id(holder.icon).image(items.get(position).getIconUrl(), true, true);
        } else
                holder.icon.setImageDrawable(null);

        if(items.get(position).selected)
        {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            // The color is used only when it is non-null, non-empty and not the literal string
            // "null".
            if(items.get(position).getColor()!=null && !items.get(position).getColor().equalsIgnoreCase("null") && items.get(position).getColor().length()!=0) {
                try {
                    // Color.parseColor throws IllegalArgumentException on input such as "#12",
                    // which falls back to "#333333".
                    holder.selectedIcon.setBackgroundColor(Color.parseColor(items.get(position).getColor()));
                } catch (Exception e) {
                    holder.selectedIcon.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
            else
            {
                holder.selectedIcon.setBackgroundColor(Color.parseColor("#333333"));
            }
        }
        else
        {
            // INVISIBLE keeps the marker's space, so selected and unselected rows stay the same
            // size.
            holder.selectedIcon.setVisibility(View.INVISIBLE);
        }


        return view;
    }


    /**
     * Caches the three views of one row; it is stored in the row's tag and read back when the row
     * is recycled.
     */
    private static class ServiceViewHolder {
        TextView title;
        ImageView icon;
        ImageView selectedIcon;
    }


}
