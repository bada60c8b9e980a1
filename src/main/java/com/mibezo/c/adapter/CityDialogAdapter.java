/*
 * Shows a list of AreaCities in a dialog, one TextView per row holding each entry's city_name.
 */
package com.mibezo.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.c.R;
import com.mibezo.c.model.AreaCities;

import java.util.List;

public class CityDialogAdapter extends BaseAdapter{

    private List<AreaCities> areaCitiesList;
    private Context context;
    public CityDialogAdapter(Context context,List<AreaCities> areaCitiesList){
        this.context = context;
        this.areaCitiesList = areaCitiesList;
    }
    @Override
    public int getCount() {
        return areaCitiesList.size();
    }
    @Override
    public Object getItem(int i) {
        return areaCitiesList.get(i);
    }
    @Override
    public long getItemId(int i) {
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so rows are never
        // reused.
        view = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_city, null);
        TextView tv = (TextView) view.findViewById(R.id.city_name);
        // city_name is read directly from the model, and a null name shows an empty row.
        tv.setText(areaCitiesList.get(i).city_name);
        return view;
    }
}
