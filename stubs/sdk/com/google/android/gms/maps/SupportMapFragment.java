// Stand-in for Google Play services Maps' SupportMapFragment: a plain view that hands out its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Support fragment showing an empty map area; its {@link GoogleMap} exists while the view does.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new FrameLayout(inflater.getContext());
        mMap = new GoogleMap(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the shown map reports its camera position, as a rendered map does
        if (mMap != null) {
            mMap.notifyCameraChange();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mMap = null;
    }

    /**
     * @return the map of the current view, or null while there is no view
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
