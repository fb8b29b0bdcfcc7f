/*
 * Binds the drawer menu list to a RecyclerView. Ordinary entries are drawn as icon-and-label rows,
 * and the entry whose name is -1 is drawn as a footer with two links. getItemViewType picks the
 * row kind from the entry, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills ordinary rows. Every tap on a row or footer link goes to one
 * OnNavigationItemClickListener. It must be set through the setter before the user can tap,
 * because the click handlers call it without a null check.
 */
package com.lanlenia.thehub.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;

import java.util.ArrayList;

public class DrawerItemCustomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the same list reference the caller passed. Its order defines the positions reported
     * to the listener.
     */
    private ArrayList<NavigationMenuNames> menuList = null;
    private Context mContext;
    OnNavigationItemClickListener onNavigationItemClickListener;

    public DrawerItemCustomAdapter(
            Context context,
            ArrayList<NavigationMenuNames> navigationNames) {
        this.mContext = context;
        this.menuList = navigationNames;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Type 1 is what getItemViewType returns for ordinary entries; any other type, in practice
        // 2, gets the footer layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_view_item_row, parent, false);
            vh = new NavigationNamesViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_footer_home, parent, false);
            ((TextView) v.findViewById(R.id.disclaimer)).setTypeface(TheHubApplication.regularfont);
            ((TextView) v.findViewById(R.id.terms_and_cond_tv)).setTypeface(TheHubApplication.regularfont);
            ((TextView) v.findViewById(R.id.disclaimer)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationItemClickListener.onPrivacyPolicyClick();
                }
            });
            ((TextView) v.findViewById(R.id.terms_and_cond_tv)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationItemClickListener.onTermsAndConditionClick();
                }
            });
            // The footer needs no fields of its own, so a bare anonymous ViewHolder just wraps the
            // inflated view.
            vh = new RecyclerView.ViewHolder(v) {
            };
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Footer rows are skipped here because their typefaces and click handlers were set once
        // when they were inflated.
        if (getItemViewType(position) == 1) {
            final NavigationMenuNames navigationName = menuList.get(position);
            final int navIcon = navigationName.getIcon();
            final int navName = navigationName.getName();
            NavigationNamesViewHolder navigationNamesViewHolder = (NavigationNamesViewHolder) holder;
            // getIcon and getName hold string resource ids, so setText(int) looks them up; the
            // icon text shows as a glyph because the holder applied the icon font.
            navigationNamesViewHolder.navigationIcon.setText(navIcon);
            navigationNamesViewHolder.navigationNameTextView.setTypeface(TheHubApplication.semiBoldfont);
            navigationNamesViewHolder.navigationNameTextView.setText(navName);

            View.OnClickListener onNavClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the adapter position at bind time, and MainActivity passes it
                    // straight to selectItem, so a tap on position 5 opens downloads.
                    onNavigationItemClickListener.onNavigationItemClick(navigationName, position);
                }
            };

            holder.itemView.setOnClickListener(onNavClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry named -1 is the footer row
        if (menuList.get(position).getName() == -1) {
            return 2;
        } else return 1;
    }

    public OnNavigationItemClickListener getOnNavigationItemClickListener() {
        return onNavigationItemClickListener;
    }

    public void setOnNavigationItemClickListener(OnNavigationItemClickListener onNavigationItemClickListener) {
        this.onNavigationItemClickListener = onNavigationItemClickListener;
    }
}
