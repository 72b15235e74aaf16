/*
 * Drives one row of the saved-data list. It finds the row's id and name labels, a tappable content
 * area and three action icons, and keeps the icon row hidden until the content area is tapped,
 * which fades it in or out over 300 ms. Each icon reads the row's current adapter position on
 * click and passes it to the hosting SavedDataListActivity, which carries out deleting, viewing or
 * sharing. The item view's context must be that activity, or the casts in the click handlers
 * throw.
 */
package barc.crop.khamari2.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import barc.crop.khamari2.R;
import barc.crop.khamari2.SavedDataListActivity;
import barc.crop.khamari2.utility.DatabaseHandler;

public class SavedDataViewHolder extends RecyclerView.ViewHolder {

    public TextView tvItemId,tvName;
    public ImageView deleteItem,viewItem,shareItem;
    public LinearLayout llButtonContainer;
    private LinearLayout llItemContent;
    private DatabaseHandler mDatabase;

    public SavedDataViewHolder(final View itemView) {
        super(itemView);

        tvItemId = itemView.findViewById(R.id.savedItemId);
        tvName = itemView.findViewById(R.id.itemSavedName);
        llItemContent = itemView.findViewById(R.id.llItemContent);
        deleteItem = itemView.findViewById(R.id.deleteSavedItem);
        viewItem = itemView.findViewById(R.id.viewSavedItem);
        shareItem = itemView.findViewById(R.id.shareSavedItem);
        mDatabase =  new DatabaseHandler(itemView.getContext());
        llButtonContainer = itemView.findViewById(R.id.buttonContainer);
        // Starting hidden means the first tap on the content area always takes the fade-in branch
        // below.
        llButtonContainer.setVisibility(View.GONE);

        //handle user click on card
        llItemContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Chk current visibility
                if (llButtonContainer.getVisibility() == View.VISIBLE) {
                    //Animate collapse to nothing
                    llButtonContainer.animate()
                            .alpha(0f)
                            .setDuration(300)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // Setting GONE only after the fade ends lets the animation
                                    // play out, and GONE also gives up the space the buttons took
                                    // in the row.
                                    llButtonContainer.setVisibility(View.GONE);
                                    llButtonContainer.setAlpha(1f);//reset alpha for next time
                                }
                            })
                            .start();

                } else {
                    //Start fading in
                    llButtonContainer.setAlpha(0f);
                    // Alpha is zeroed before the view becomes visible so it cannot show at full
                    // opacity for a frame before the fade-in starts.
                    llButtonContainer.setVisibility(View.VISIBLE);

                    llButtonContainer.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .start();
                }
            }
        });


        // The position is read at click time rather than when the row was bound, so it follows
        // moves and removals. While the adapter has pending changes it can be
        // RecyclerView.NO_POSITION (-1), and that value reaches the activity as is.
        deleteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // get the position of the object in the list
                int pos = getAdapterPosition();
                // delete the item
                ((SavedDataListActivity)itemView.getContext()).deleteItem(pos);

            }
        });

        // Same position lookup as delete, handed to the activity's detail view.
        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                // Item Details view
                ((SavedDataListActivity)itemView.getContext()).viewItemDetails(pos);
            }
        });

        // Same position lookup, handed to the activity to prepare the item for export.
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = getAdapterPosition();
                // Prepare to Export Details view
                ((SavedDataListActivity)itemView.getContext()).prepareSharingItemView(pos);
            }
        });
    }
}
