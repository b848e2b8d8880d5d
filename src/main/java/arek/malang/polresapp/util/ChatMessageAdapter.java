package arek.malang.polresapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import arek.malang.polresapp.R;

import java.util.ArrayList;

public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {

    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1.
     */
    private final int MY_MESSAGE = 0, OTHER_MESSAGE = 1, MY_IMAGE = 2, OTHER_IMAGE = 3;

    public ChatMessageAdapter(Context context, ArrayList<ChatMessage> data) {
        // This layout is not used for drawing rows, because getView inflates its own layout for
        // each view type.
        super(context, R.layout.item_mine_message, data);



    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct view types returned by getItemViewType (four).
        return 4;
    }

    // Return a view type for the provided position
    @Override
    public int getItemViewType(int position) {

        // Get the current item
        ChatMessage item = getItem(position);

        // Return the corresponding view type
        return item.isMine() && !item.isImage() ? MY_MESSAGE :
                !item.isMine() && !item.isImage() ? OTHER_MESSAGE :
                        item.isMine() && item.isImage() ? MY_IMAGE :
                                OTHER_IMAGE;
    }

    // Provide a view for the specified position
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is never reused, so every call inflates a fresh row.
        View view;
        int viewType = getItemViewType(position);
        // OTHER_IMAGE falls through to the last branch, which inflates its layout but binds no
        // content.
        if (viewType == MY_MESSAGE) {

            // Inflate our item for the send message
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_message, parent, false);

            // Set the item text view
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(getItem(position).getContent());

        } else if (viewType == OTHER_MESSAGE) {

            // Inflate our item for the recieved message
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_other_message, parent, false);

            // Set the item text view
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(getItem(position).getContent());

        } else if (viewType == MY_IMAGE) {



            // Inflate our item for the sent image
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_image, parent, false);

            // The content holds the local path of the image
            ImageView gambar = (ImageView) view.findViewById(R.id.sendImage);
            String dataPath = getItem(position).getContent();
            // decodeFile returns null when the path cannot be decoded, and the image view then
            // shows nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(dataPath);
            gambar.setImageBitmap(bitmap);

        } else {

            // Inflate our item for the received image
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_other_image, parent, false);

        }

        return view;
    }


}
