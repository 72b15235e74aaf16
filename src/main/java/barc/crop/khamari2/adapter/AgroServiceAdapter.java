/*
 * Binds a list of agro-service models to grid items, each showing a title and a preview image that
 * Picasso fetches from the model's preview URL. Tapping an item passes its web URL and title to
 * the hosting AgroServiceListActivity. The list is held by reference, so changes the caller makes
 * show up on the next bind or count, once the caller notifies the adapter.
 */
package barc.crop.khamari2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.AgroServiceListActivity;
import barc.crop.khamari2.R;
import barc.crop.khamari2.model.AgroServiceModel;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AgroServiceAdapter extends RecyclerView.Adapter<AgroServiceAdapter.ViewHolder> {

    private ArrayList<AgroServiceModel> agroServiceModelArrayList;
    private Context context;
    // constructor
    public AgroServiceAdapter(ArrayList<AgroServiceModel> agroServiceModelArrayList, Context context) {
        this.agroServiceModelArrayList = agroServiceModelArrayList;
        this.context = context;
    }
    @NonNull
    @Override
    public AgroServiceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.agroservice_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AgroServiceAdapter.ViewHolder holder, int position) {
        AgroServiceModel model = agroServiceModelArrayList.get(position);
        holder.title.setText(model.getTitle());

        // Picasso loads asynchronously and cancels any earlier request aimed at the same recycled
        // ImageView, so a reused row does not show a stale image.
        Picasso.get().load(model.getPreviewUrl()).into(holder.preview);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it must match what the caller last notified.
        return agroServiceModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // creating variables for our views.
        private TextView title;
        private ImageView preview;
        private GridLayout gridLayout;

        public ViewHolder(@NonNull final View itemView) {
            super(itemView);
            // initializing our variables.
            title = itemView.findViewById(R.id.text_view_crop_menu_comment);
            preview = itemView.findViewById(R.id.image_view_logo_comment);
            gridLayout = itemView.findViewById(R.id.GridLayoutComment);
            // The listener is attached once per holder at creation. The position is looked up at
            // click time, so a recycled holder opens the item it currently shows.
            gridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // The cast requires the item views to be inflated with that activity as their
                    // context; any other context throws ClassCastException here.
                    AgroServiceListActivity agroServiceListActivity = (AgroServiceListActivity) itemView.getContext();
                    agroServiceListActivity.loadUrl(agroServiceModelArrayList.get(position).getWebUrl(), agroServiceModelArrayList.get(position).getTitle());
                }
            });
        }
    }
}
