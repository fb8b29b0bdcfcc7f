package com.lanlenia.thehub.general;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.thehub.R;

/**
 * Shows the network state on a loading text: the please-wait message while a network is
 * connected, the no-internet message in red otherwise. A view that is not a TextView is left as
 * it is.
 */
public class NetworkHealthHandler {

    public static void checkNetworkHealth(View view, Context context, DeprecateHandler deprecateHandler) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Unlike TheHubApplication.isNetworkAvailable, a network that is still connecting counts
        // as no network here.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            textView.setText(context.getString(R.string.please_wait));
            textView.setTextColor(deprecateHandler.getColor(R.color.Black));
        } else {
            textView.setText(context.getString(R.string.no_internet_txt));
            textView.setTextColor(deprecateHandler.getColor(android.R.color.holo_red_dark));
        }
    }
}
