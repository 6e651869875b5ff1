/*
 * Adapts a mixed list for a ListView, where each Phone entry becomes an image row and any other
 * object becomes a plain text heading. getItemViewType sorts entries into the two row kinds.
 * getView inflates a layout only when nothing can be recycled, then fills it by kind. Heading rows
 * show the object's toString(). Phone rows show the name, tint the background with a colour picked
 * by that name, and load a picture through Glide from URLS, indexed by the Phone's position.
 */
package com.fenvonex.teardown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CustomListView extends BaseAdapter {
    /**
     * Holds headings and Phone objects in display order; the adapter reads it but never changes
     * it.
     */
    ArrayList<Object> list;
    Context context;
    private LayoutInflater inflater;
    /**
     * Indexed by Phone.getPosition(), so every Phone in the list needs a position inside this
     * array's bounds.
     */
    private String[] URLS;
    /**
     * The view-type ids must stay between 0 and getViewTypeCount() - 1, because ListView uses them
     * to pick the pool of recycled rows.
     */
    private static final int TITLE = 0;
    private static final int PHONE = 1;

    public CustomListView(Context context, ArrayList<Object> list, String[] URLS) {
        this.list = list;
        this.context = context;
        this.URLS = URLS;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two pools, one per row kind. Because of this, a recycled convertView always has the
        // layout that matches its position's type, and the second switch can search it for that
        // layout's ids.
        return 2;
    }

    @Override public int getItemViewType(int position) {
        if (list.get(position) instanceof Phone) {
            return PHONE;
        } else {
            return TITLE;
        }
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // Inflates only when no view is recycled. A null parent means the layout's root layout
        // params are not applied against the ListView.
        if (vi == null) {
            switch (getItemViewType(position)){
                case TITLE:
                    vi = inflater.inflate(R.layout.title, null);
                    break;
                case PHONE:
                    vi = inflater.inflate(R.layout.phoneview, null);
                    break;
            }
        }
        // Runs for fresh and recycled rows alike, so every bound field is overwritten for the
        // current position.
        switch (getItemViewType(position)){
            case TITLE:
                TextView title = vi.findViewById(R.id.title);
                title.setText(list.get(position).toString());
                break;
            case PHONE:
                TextView name = vi.findViewById(R.id.phoneName);
                name.setText(((Phone)list.get(position)).getName());

                LinearLayout bg1 = vi.findViewById(R.id.linearLayoutBG);

                // Only the names listed below get a colour filter. A row with any other name
                // applies none, so its background keeps whatever filter it already had.
                switch (((Phone)list.get(position)).getName()){
                    case "Galaxy s10e":    bg1.getBackground().setColorFilter(Color.parseColor("#95BCC0"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Pixel 4a":   bg1.getBackground().setColorFilter(Color.parseColor("#343434"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Galaxy Note20 Ultra":  bg1.getBackground().setColorFilter(Color.parseColor("#DDC2BC"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Galaxy S20 Ultra": bg1.getBackground().setColorFilter(Color.parseColor("#A9A9A9"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Galaxy S20 Plus":    bg1.getBackground().setColorFilter(Color.parseColor("#4b4c4b"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Galaxy S20":    bg1.getBackground().setColorFilter(Color.parseColor("#7b9cb8"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Galaxy Note 10 Plus":    bg1.getBackground().setColorFilter(Color.parseColor("#c1b6cc"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Galaxy S10 Plus":   bg1.getBackground().setColorFilter(Color.parseColor("#538c90"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Galaxy S10":    bg1.getBackground().setColorFilter(Color.parseColor("#141414"), PorterDuff.Mode.SRC_ATOP); break;
                    case "OnePlus 8 Pro":    bg1.getBackground().setColorFilter(Color.parseColor("#4449c5"), PorterDuff.Mode.SRC_ATOP); break;
                    case "OnePlus 8":   bg1.getBackground().setColorFilter(Color.parseColor("#A3B0B6"), PorterDuff.Mode.SRC_ATOP); break;
                    case "OnePlus Nord":  bg1.getBackground().setColorFilter(Color.parseColor("#9bf1eb"), PorterDuff.Mode.SRC_ATOP); break;
                    case "OnePlus 7t":  bg1.getBackground().setColorFilter(Color.parseColor("#08577b"), PorterDuff.Mode.SRC_ATOP); break;
                    case "OnePlus 7t Pro": bg1.getBackground().setColorFilter(Color.parseColor("#7585c6"), PorterDuff.Mode.SRC_ATOP); break;
                    case "OnePlus 7 Pro":    bg1.getBackground().setColorFilter(Color.parseColor("#3a5d7e"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Pixel 4":   bg1.getBackground().setColorFilter(Color.parseColor("#ebecf2"), PorterDuff.Mode.SRC_ATOP); break;
                    case "Pixel 4 XL":  bg1.getBackground().setColorFilter(Color.parseColor("#fb7b64"), PorterDuff.Mode.SRC_ATOP); break;
                }
                // The Integer position is auto-unboxed here; for example, a Phone with position 2
                // loads URLS[2].
                int phonePosition = ((Phone)list.get(position)).getPosition();
                ImageView picture = vi.findViewById(R.id.phoneImage);
                // Glide shows the placeholder drawable until the image arrives, then scales it to
                // fit inside the ImageView without cropping.
                Glide.with(context)
                        .load(URLS[phonePosition])
                        .placeholder(R.drawable.ic_defaultphone)
                        .centerInside()
                        .into(picture);

                break;
        }
      return vi;
    }

}
