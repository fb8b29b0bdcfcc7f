/*
 * Builds the drawer's menu entries from two parallel arrays of string resource ids and appends a
 * footer marker entry.
 */
package com.lanlenia.thehub.home;

import com.lanlenia.thehub.R;

import java.util.ArrayList;

public class NavigationList {


    /**
     * Glyph strings for the icon font. It must have at least as many entries as navNameS, since
     * the loop indexes both arrays up to navNameS.length.
     */
    private static int[] navIconS = {R.string.fa_home, R.string.fa_video, R.string.fa_textFile, R.string.fa_textFile,
            R.string.fa_list, R.string.fa_download, R.string.fa_pencil, R.string.fa_info, R.string.fa_logout};

    private static int[] navNameS = {R.string.nav_Home, R.string.nav_med_videos, R.string.nav_med_shorts,  R.string.nav_scientific_resource,
            R.string.nav_my_playlist, R.string.nav_downloads, R.string.nav_reach_us, R.string.nav_about_us, R.string.nav_logout};

    /**
     * Returns a new list on each call: nine menu entries at positions 0 to 8, plus the footer at
     * 9, whose icon is never set.
     */
    public static ArrayList<NavigationMenuNames> getNavigationList() {

        ArrayList<NavigationMenuNames> navigationNames = new ArrayList<NavigationMenuNames>();

        for (int i = 0; i < navNameS.length; i++) {
            NavigationMenuNames navigationName = new NavigationMenuNames();
            navigationName.setName(navNameS[i]);
            navigationName.setIcon(navIconS[i]);
            navigationNames.add(navigationName);
        }
        // Trailing entry named -1 stands for the footer row
        NavigationMenuNames navigationMenuNames = new NavigationMenuNames();
        navigationMenuNames.setName(-1);
        navigationNames.add(navigationMenuNames);
        return navigationNames;

    }


}
