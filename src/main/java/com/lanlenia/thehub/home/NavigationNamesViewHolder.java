/*
 * Holds the icon and label views of one drawer row and applies the icon font once at creation, so
 * bound glyph strings render as icons.
 */
package com.lanlenia.thehub.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;

public class NavigationNamesViewHolder extends RecyclerView.ViewHolder {

    public TextView navigationIcon;
    public TextView navigationNameTextView;

    public NavigationNamesViewHolder(View itemView) {
        super(itemView);

        // Both ids must exist in list_view_item_row, the layout the adapter inflates for type 1
        // rows.
        navigationIcon = (TextView) itemView.findViewById(R.id.imageViewIcon);
        navigationNameTextView = (TextView) itemView.findViewById(R.id.textViewName);
        navigationIcon.setTypeface(TheHubApplication.fontawesome);
    }
}
