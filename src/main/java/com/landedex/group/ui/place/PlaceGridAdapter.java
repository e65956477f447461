/*
 * Supplies grid cells for a list of places, each cell showing the place name, with at most one
 * cell drawn as selected. The selected index is held here and changing it redraws the grid; cells
 * are reused through a view holder stored in the cell's tag.
 */
package com.landedex.group.ui.place;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landedex.group.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceGridAdapter extends BaseAdapter {
    private Context context;
    private List<SearchComPlace> places;
    /**
     * -1 matches no position, so nothing is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public PlaceGridAdapter(Context context, List<SearchComPlace> places) {
        setPlaces(places);
        this.context = context;
    }

    /**
     * Keeps a reference to the caller's list rather than copying it, so later changes to that list
     * show on the next redraw; null becomes an empty list so getCount returns 0.
     */
    public void setPlaces(List<SearchComPlace> places) {
        if (places != null) {
            this.places = places;
        } else {
            this.places = new ArrayList<>();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the place object's hashCode, so two equal places share an id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PlaceViewHolder holder = null;
        if (convertView == null) {
            // The context is cast to Activity to get its inflater, so this adapter must be given
            // an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.search_place_gridview_item, null);
            holder = new PlaceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlaceViewHolder) convertView.getTag();
        }

        // Colors are set on every bind, not just on inflation, because a reused cell may have been
        // drawn in the other state.
        if (selectedPosition == position) {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.baseGreenNor));
            holder.nameView.setTextColor(Color.WHITE);
        } else {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.com_bg_ui));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.ctv_black_3));
        }

        SearchComPlace searchComPlace = (SearchComPlace) getItem(position);
        holder.nameView.setText(searchComPlace.getName());
        return convertView;
    }

    class PlaceViewHolder {
        TextView nameView;

        public PlaceViewHolder(View view) {
            nameView = view.findViewById(R.id.tv_place_item);
        }
    }
}
