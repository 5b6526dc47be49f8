/*
 * Feeds a RecyclerView from a list of WebService rows. Each bound row shows the id and the
 * description text of one entry, and the row count follows the size of the list. The holder looks
 * up its two labels once, when its view is inflated, so binding only sets their text.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.WebService;

import com.lorradex.tiemposajonline.R;

import java.util.List;

/**
 * Rows of the WebServices screen: the id and the address of each server.
 */
public class WebServicesAdapter extends RecyclerView.Adapter<WebServicesAdapter.WebServiceHolder> {
    /**
     * This is the same list object the caller passed in, not a copy, so edits to it appear only
     * after the adapter is notified.
     */
    List<WebService> webServices;


    public WebServicesAdapter(Context context, List<WebService> dbList) {
        this.webServices = dbList;   }

    @Override
    public WebServiceHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        final View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_recycler_webservices, null);
        return new WebServiceHolder(itemLayoutView);}

    @Override
    public void onBindViewHolder(final WebServiceHolder holder, final int position) {

        // getId returns a String, so this calls the CharSequence overload of setText and not the
        // one that takes a resource id.
        holder.labelId.setText(webServices.get(position).getId());
        holder.labelDescription.setText(webServices.get(position).getDescription());
    }

    @Override
    public int getItemCount() {
        return this.webServices.size();
    }


    public class WebServiceHolder extends RecyclerView.ViewHolder {

        public TextView labelId;
        public TextView labelDescription;

        public WebServiceHolder(View itemLayoutView) {
            super(itemLayoutView);

            labelId = itemLayoutView.findViewById(R.id.lbl_idwebservices);
            labelDescription = itemLayoutView.findViewById(R.id.lbl_descripcion);
        }
    }
}
