/*
 * Builds one viewer page: the ImageItem travels in the fragment's arguments and the view loads its
 * urlDetail into a zoomable PhotoView.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.newdevelopers.hotgirlwallpapersphoto.R;

import uk.co.senab.photoview.PhotoView;

/**
 * One page of the photo viewer: a zoomable view of the item's medium-size image.
 */
public class ImageDetailFragment extends Fragment {
    private static final String EXTRA_IMAGE = "image_item";

    /**
     * The item goes into the arguments rather than a field so the framework restores it when it
     * recreates the fragment.
     */
    public static ImageDetailFragment newInstance(ImageItem item) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_IMAGE, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_detail, container, false);
        PhotoView photoView = view.findViewById(R.id.imageView);
        ImageItem item = (ImageItem) getArguments().getSerializable(EXTRA_IMAGE);
        // Glide.with(this) ties the load to the fragment's lifecycle, so it stops when the
        // fragment is destroyed.
        Glide.with(this).load(item.getUrlDetail()).into(photoView);
        return view;
    }
}
