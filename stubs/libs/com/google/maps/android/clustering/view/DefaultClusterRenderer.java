// Stand-in for android-maps-utils' DefaultClusterRenderer: puts one marker on the map per single
// item and one per group of items, letting subclasses fill in each marker's options first. It
// knows which item each of its single-item markers stands for.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DefaultClusterRenderer<T extends ClusterItem> {

    private final GoogleMap mMap;
    private final Map<Marker, T> mMarkerItems = new HashMap<>();
    private final Map<Marker, Cluster<T>> mMarkerClusters = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mMap = map;
    }

    /** Replaces this renderer's markers with markers for the given clusters. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        for (Marker marker : mMarkerItems.keySet()) marker.remove();
        for (Marker marker : mMarkerClusters.keySet()) marker.remove();
        mMarkerItems.clear();
        mMarkerClusters.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                mMarkerClusters.put(mMap.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    mMarkerItems.put(mMap.addMarker(options), item);
                }
            }
        }
    }

    /** A group of more than one item gets one cluster marker. */
    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > 1;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    /** The item a marker of this renderer stands for, or null. */
    public T getClusterItem(Marker marker) {
        return mMarkerItems.get(marker);
    }
}
