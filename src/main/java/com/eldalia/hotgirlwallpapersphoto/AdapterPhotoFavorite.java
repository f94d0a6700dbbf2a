/*
 * Feeds a grid of ImageItems, inflating item_photo cells and loading each photo with Glide, either
 * from the item's urlDetail or, once setIsDownloadManager() has been called, from the local file
 * whose path is in url. It also keeps a set of selected positions: toggleSelection() flips one and
 * redraws the grid, and each cell shows its selected marker when its position is in the set.
 * getView() picks the image source on every call, so setIsDownloadManager() should run before the
 * grid first draws.
 */
package com.eldalia.hotgirlwallpapersphoto;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.newdevelopers.hotgirlwallpapersphoto.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Photo grid for favourites and, after setIsDownloadManager(), for downloaded files picked for
 * an auto-change album.
 */
public class AdapterPhotoFavorite extends BaseAdapter {
    private Context mContext;
    private ArrayList<ImageItem> mData;
    private boolean mIsDownloadManager = false;
    // Holds only selected positions, so keyAt(i) walks the selection.
    private SparseBooleanArray mSelectedItemsIds = new SparseBooleanArray();

    /**
     * The list is kept by reference, not copied, so items a caller appends to it appear after
     * notifyDataSetChanged(), which MainActivity relies on.
     */
    public AdapterPhotoFavorite(Context context, ArrayList<ImageItem> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Items are local files: their url is a path and they have no urlDetail.
     */
    public void setIsDownloadManager() {
        mIsDownloadManager = true;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Cells are recycled: a new one is inflated only when the grid has none to reuse, and the
        // holder stored in its tag spares the findViewById lookups on later calls.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_photo, parent, false);
            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.item_photo_image);
            holder.selected = view.findViewById(R.id.item_photo_selected);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageItem item = getItem(position);
        if (mIsDownloadManager) {
            Glide.with(mContext).load(new File(item.getUrl())).into(holder.image);
        } else {
            Glide.with(mContext).load(item.getUrlDetail()).into(holder.image);
        }
        // The marker must be set both ways on every call, or a cell reused from a selected
        // position would keep showing it.
        holder.selected.setVisibility(mSelectedItemsIds.get(position) ? View.VISIBLE : View.GONE);
        return view;
    }

    public void toggleSelection(int position) {
        // A position is either absent or stored as true, never as false, so size() in
        // getSelectedCount() equals the number of selected cells. Keys are positions, not items,
        // so they do not move if the list changes.
        if (mSelectedItemsIds.get(position)) {
            mSelectedItemsIds.delete(position);
        } else {
            mSelectedItemsIds.put(position, true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Callers get the adapter's own array, not a copy, so it keeps changing as toggleSelection()
     * runs.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    static class ViewHolder {
        ImageView image;
        View selected;
    }
}
