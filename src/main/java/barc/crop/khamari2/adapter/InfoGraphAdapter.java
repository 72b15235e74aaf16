/*
 * Binds infographic models to grid items that each show a title and a Picasso-loaded preview.
 * Tapping an item opens PdfViewActivity with the extras "pdfTitle" and "pdfUrl". The preview comes
 * from the model's preview URL, but the opened document comes from its file URL. The viewer is
 * started through the context passed to the constructor, not the item view's context.
 */
package barc.crop.khamari2.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.PdfViewActivity;
import barc.crop.khamari2.R;
import barc.crop.khamari2.model.InfoGraphModel;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class InfoGraphAdapter extends RecyclerView.Adapter<InfoGraphAdapter.ViewHolder> {

    private ArrayList<InfoGraphModel> infoGraphModelArrayList;
    private Context context;

    // constructor
    public InfoGraphAdapter(ArrayList<InfoGraphModel> infoGraphModelArrayList, Context context) {
        this.infoGraphModelArrayList = infoGraphModelArrayList;
        // This context starts the PDF viewer. It should be an Activity, since starting an activity
        // from other contexts needs FLAG_ACTIVITY_NEW_TASK, which this intent does not set.
        this.context = context;
    }

    @NonNull
    @Override
    public InfoGraphAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.infograp_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoGraphAdapter.ViewHolder holder, int position) {
        InfoGraphModel model = infoGraphModelArrayList.get(position);
        holder.title.setText(model.getTitle());
        // Picasso loads asynchronously into the recycled ImageView, replacing any pending load for
        // that view.
        Picasso.get().load(model.getPreviewUrl()).into(holder.preview);
    }

    @Override
    public int getItemCount() {
        return infoGraphModelArrayList.size();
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
            gridLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens, so recycled holders resolve to
                    // the item currently bound.
                    int position = getAdapterPosition();
                    Intent intent = new Intent(itemView.getContext(), PdfViewActivity.class);
                    // These extra key names link this adapter to PdfViewActivity. Renaming one
                    // here means the receiving side must use the same key.
                    intent.putExtra("pdfTitle", infoGraphModelArrayList.get(position).getTitle());
                    intent.putExtra("pdfUrl", infoGraphModelArrayList.get(position).getFileUrl());
                    context.startActivity(intent);
                }
            });
        }
    }
}
