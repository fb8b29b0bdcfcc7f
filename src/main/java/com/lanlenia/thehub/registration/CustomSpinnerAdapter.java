/*
 * Supplies rows for a Spinner from a list of plain objects. A CityDto is shown by its name, and
 * any other item is shown by its toString. Each row is inflated once from row_spinner, and its two
 * child views are cached in a ViewHolder on the view's tag, so recycled rows skip the lookups. The
 * row background is cream or white depending on the flag given at construction, and the text
 * always uses the application's regular font in grey.
 */
package com.lanlenia.thehub.registration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.thehub.R;
import com.lanlenia.thehub.TheHubApplication;
import com.lanlenia.thehub.general.DeprecateHandler;

import java.util.List;

public class CustomSpinnerAdapter extends BaseAdapter {
    Context context;
    List<Object> spinnerList;
    boolean backgroundFlag, IsDisabled = false;

    public CustomSpinnerAdapter(Context context, int resource, List<Object> spinnerList, boolean backgroundFlag) {
        this.context = context;
        this.spinnerList = spinnerList;
        this.backgroundFlag = backgroundFlag;
    }

    public CustomSpinnerAdapter(Context context, int resource, List<Object> spinnerList, boolean backgroundFlag, boolean IsDisabled) {
        this.context = context;
        this.spinnerList = spinnerList;
        this.backgroundFlag = backgroundFlag;
        this.IsDisabled = IsDisabled;
    }

    public CustomSpinnerAdapter(Context context, List<Object> spinnerList, boolean backgroundFlag) {
        this.context = context;
        this.spinnerList = spinnerList;
        this.backgroundFlag = backgroundFlag;
    }

    @Override
    public int getCount() {
        //getCount method is very important. whatever value you return here, that amount of item will be created in spinner
        return spinnerList.size();
    }

    @Override
    public Object getItem(int i) {
        return spinnerList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id stays tied to an item only while the list is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        //Builds the spinner row, reusing the recycled view and its holder when available
        Object object = getItem (i);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A null view means there is nothing to recycle, so a row is inflated and given a holder.
        // Otherwise the holder stored in the tag on first inflation is reused.
        if (view == null) {
            view = inflater.inflate (R.layout.row_spinner, null);
            holder = new ViewHolder ();
            holder.linearLayoutSpinner = (LinearLayout) view.findViewById (R.id.linearLayoutSpinner);
            holder.optionValue = (TextView) view.findViewById (R.id.textViewSpinnerValue);
            view.setTag (holder);
        } else {
            holder = (ViewHolder) view.getTag ();
        }
        // Styling is applied on every call, recycled or not, so every row gets the same
        // background, font and color.
        if (backgroundFlag) {
            holder.linearLayoutSpinner.setBackgroundColor (new DeprecateHandler (context).getColor (R.color.colorCream));
        } else {
            holder.linearLayoutSpinner.setBackgroundColor (new DeprecateHandler (context).getColor (R.color.White));
        }
        holder.optionValue.setTypeface (TheHubApplication.regularfont);
        holder.optionValue.setTextColor (new DeprecateHandler(context).getColor (R.color.iGrey));
        // City rows show the DTO's name, while strings such as the specialization entries show
        // themselves through toString.
        if(object instanceof CityDto){
            holder.optionValue.setText(((CityDto)object).getName());
        }else{
            holder.optionValue.setText(object.toString());
        }

        return view;
    }

    /**
     * Caches the row's container and label so findViewById runs only once per inflated view.
     */
    private class ViewHolder {
        LinearLayout linearLayoutSpinner;
        TextView optionValue;
    }


}
