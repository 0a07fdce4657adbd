// Stand-in for android-maps-utils' ClusterManager. cluster() groups the items by a grid of about
// 100 screen pixels at the camera's zoom (in degrees: 360 * 100 / (256 * 2^zoom)) and has the
// renderer put the markers on the map; camera idle at a new zoom groups them again. Marker clicks
// find the item behind the marker and call the item click listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    private static final double GRID_SIZE_PX = 100;
    private static final double TILE_SIZE_PX = 256;

    private final GoogleMap mMap;
    private final List<T> mItems = new ArrayList<>();
    private DefaultClusterRenderer<T> mRenderer;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;
    private float mClusteredZoom = Float.NaN;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        mRenderer = new DefaultClusterRenderer<>(context, map, this);
    }

    /** The new renderer takes over: the old one's markers go and the items are drawn again. */
    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer.onClustersChanged(Collections.<Cluster<T>>emptySet());
        mRenderer = renderer;
        cluster();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    /** Groups the items for the current zoom and redraws the markers. */
    public void cluster() {
        mClusteredZoom = mMap.getCameraPosition().zoom;
        double cell = 360.0 * GRID_SIZE_PX / (TILE_SIZE_PX * Math.pow(2, mClusteredZoom));
        Map<String, GridCluster<T>> cells = new LinkedHashMap<>();
        for (T item : mItems) {
            LatLng position = item.getPosition();
            String key = (long) Math.floor(position.latitude / cell) + ":"
                    + (long) Math.floor(position.longitude / cell);
            GridCluster<T> cluster = cells.get(key);
            if (cluster == null) {
                cluster = new GridCluster<>();
                cells.put(key, cluster);
            }
            cluster.mItems.add(item);
        }
        mRenderer.onClustersChanged(new LinkedHashSet<Cluster<T>>(cells.values()));
    }

    @Override
    public void onCameraIdle() {
        if (mMap.getCameraPosition().zoom != mClusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        return item != null && mOnClusterItemClickListener != null
                && mOnClusterItemClickListener.onClusterItemClick(item);
    }

    /** The items of one grid cell; its position is their mean. */
    private static final class GridCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> mItems = new ArrayList<>();

        @Override
        public LatLng getPosition() {
            double latitude = 0;
            double longitude = 0;
            for (T item : mItems) {
                latitude += item.getPosition().latitude;
                longitude += item.getPosition().longitude;
            }
            return new LatLng(latitude / mItems.size(), longitude / mItems.size());
        }

        @Override
        public Collection<T> getItems() {
            return Collections.unmodifiableList(mItems);
        }

        @Override
        public int getSize() {
            return mItems.size();
        }
    }
}
