/*
 * Callbacks the drawer adapter fires for row taps and the two footer links.
 */
package com.lanlenia.thehub.home;

public interface OnNavigationItemClickListener {
    void onNavigationItemClick(NavigationMenuNames navigationNameObject, int position);

    void onPrivacyPolicyClick();

    void onTermsAndConditionClick();
}
