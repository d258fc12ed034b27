/*
 * Suggestions appear only after initPlaceListAdapter has set the adapter. Typing runs the
 * adapter's filter. performFiltering, on the filter's worker thread, asks the geocoder for places
 * matching the text and turns each into a display string. publishResults, on the UI thread, then
 * replaces the adapter's list with them.
 */
package com.lormeno.mobileapp.views.placeAutoComplete;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field for a city or zip code that suggests matching places found by the geocoder.
 */
public class PlaceAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MAX_RESULTS = 5;

    public PlaceAutoCompleteTextView(Context context) {
        super(context);
    }

    public PlaceAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initPlaceListAdapter(Context context) {
        setAdapter(new PlaceAdapter(context));
    }

    public String getInputText() {
        return getText().toString().trim();
    }

    /** Place names like "City, State 12345". */
    private static String describe(Address address) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getLocality(), address.getAdminArea()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        if (!TextUtils.isEmpty(address.getPostalCode())) {
            text.append(text.length() > 0 ? " " : "").append(address.getPostalCode());
        }
        return text.toString();
    }

    private static class PlaceAdapter extends ArrayAdapter<String> {
        private final Geocoder mGeocoder;
        /**
         * getCount and getItem read this list instead of the ArrayAdapter's own list, which
         * nothing here fills; only publishResults changes it.
         */
        private final List<String> mPlaces = new ArrayList<String>();

        PlaceAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
            mGeocoder = new Geocoder(context);
        }

        @Override
        public int getCount() {
            return mPlaces.size();
        }

        @Override
        public String getItem(int position) {
            return mPlaces.get(position);
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<String> places = new ArrayList<String>();
                    // Null text or a device without a geocoder backend yields an empty list, which
                    // clears the suggestions.
                    if (constraint != null && Geocoder.isPresent()) {
                        try {
                            // The lookup can block, so it stays on the filtering thread. Any
                            // exception is logged and leaves whatever places were already added,
                            // which is none if the lookup itself fails.
                            List<Address> addresses = mGeocoder.getFromLocationName(constraint.toString(), MAX_RESULTS);
                            for (Address address : addresses) {
                                String place = describe(address);
                                // Different addresses can read the same, so duplicates are
                                // dropped; at most MAX_RESULTS entries remain.
                                if (place.length() > 0 && !places.contains(place)) {
                                    places.add(place);
                                }
                            }
                        } catch (Exception e) {
                            DebugLog.ex(e);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = places;
                    results.count = places.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mPlaces.clear();
                    // values is always the list built in performFiltering, possibly empty, never
                    // null.
                    mPlaces.addAll((List<String>) results.values);
                    // An empty result invalidates the data rather than changing it, telling the
                    // list's observers that the old rows are gone.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }
}
