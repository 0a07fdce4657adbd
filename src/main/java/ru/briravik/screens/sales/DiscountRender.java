/*
 * Draws clustered map markers. Each single item shares one icon made from the marker layout, and
 * each cluster gets an icon from the cluster layout with its item count as text. Cluster icons are
 * built on first use and cached by size, so clusters of equal size reuse the same bitmap. Both
 * icons are built with their generator background removed, so only the inflated layouts show.
 */
package ru.briravik.screens.sales;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import ru.briravik.R;

public class DiscountRender<T extends ClusterItem> extends DefaultClusterRenderer<T>
{
	/**
	 * Keyed by the cluster's item count; each count gets one descriptor.
	 */
	private SparseArray<BitmapDescriptor> mClusterIcons = new SparseArray<>();
	private IconGenerator mClusterIconGenerator;
	private BitmapDescriptor mMarkerDescriptor;

	public DiscountRender(Context context, GoogleMap map, ClusterManager clusterManager)
	{
		super(context, map, clusterManager);

		// This generator stays local because the single-item icon is rendered once, right here.
		IconGenerator markerIconGenerator = new IconGenerator(context);
		mClusterIconGenerator = new IconGenerator(context);

		LayoutInflater inflater = LayoutInflater.from(context);

		View clusterIconLayout = inflater.inflate(R.layout.cluster_view, null);
		mClusterIconGenerator.setContentView(clusterIconLayout);
		// Removes the generator's default background so only the inflated view is drawn.
		mClusterIconGenerator.setBackground(null);

		View markerIconLayout = inflater.inflate(R.layout.marker_view, null);
		markerIconGenerator.setContentView(markerIconLayout);
		markerIconGenerator.setBackground(null);

		Bitmap bitmap = markerIconGenerator.makeIcon();
		// Every single-item marker reuses this one descriptor.
		mMarkerDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
	}

	@Override
	protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions)
	{
		markerOptions.icon(mMarkerDescriptor);
	}

	@Override
	protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions)
	{
		int markerCount = cluster.getSize();
		// For example, two clusters of 12 items share one icon, while the first cluster of 13
		// renders "13" and stores it.
		BitmapDescriptor markerDescriptor = mClusterIcons.get(markerCount);
		if(markerDescriptor == null)
		{
			Bitmap bitmap = mClusterIconGenerator.makeIcon(String.valueOf(markerCount));
			markerDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

			mClusterIcons.put(markerCount, markerDescriptor);
		}

		markerOptions.icon(markerDescriptor);
	}
}
