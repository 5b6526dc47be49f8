/*
 * Backs a list view from two parallel arrays: the name and the icon at the same index make one
 * row, and the row count comes from the names array alone.
 */
package adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorradex.tiemposajonline.R;

/**
 * Rows of the backup screen (rdba): an icon and a name per option. Icon 0 shows no image.
 */
public class OptionsAdapter extends BaseAdapter {
    Activity activity;
    String[] names;
    /**
     * This array must have at least as many entries as names, because getView reads
     * icons[position] for every position that getCount allows.
     */
    int[] icons;

    public OptionsAdapter(Activity activity, String[] names, int[] icons) {
        this.activity = activity;
        this.names = names;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is given; otherwise it inflates item_opciones without
        // attaching it to the parent.
        View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(R.layout.item_opciones, parent, false);
        ((ImageView) row.findViewById(R.id.img_opcion)).setImageResource(icons[position]);
        ((TextView) row.findViewById(R.id.lbl_opcion)).setText(names[position]);
        return row;
    }
}
