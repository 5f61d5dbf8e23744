/*
 * ListView adapter for the BlogLovin demo. getView inflates a row layout only when no recycled
 * view is given and stores the row's child views in a ViewHolder set as the view's tag. On every
 * call, the holder is bound to the item at the position. Images go through the shared ImageLoader,
 * while texts go straight into their TextViews.
 */
package com.qualetia.android.demos.bloglovin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualetia.android.demos.R;
import com.qualetia.android.demos.common.ImageLoader;

import java.util.List;

/**
 * Adapter over a fixed list of blog posts. Row ids are simply positions.
 */
class BlogLovinAdapter extends BaseAdapter {

    private final Context context;
    private final List<BlogLovinItem> items;
    private final ImageLoader imageLoader;

    public BlogLovinAdapter(Context context, List<BlogLovinItem> items, ImageLoader imageLoader) {
        this.context = context;
        // The list is kept as given, not copied, so changes to it show only after the list view
        // refreshes.
        this.items = items;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BlogLovinItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids equal positions, so a row's id changes whenever items before it are added or
        // removed.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder as a tag from an earlier call, so only
        // a new view pays for inflating and findViewById.
        View v = convertView;
        if (v == null) {
            // The parent supplies layout params, but the view is not attached, since the ListView
            // adds rows itself.
            v = LayoutInflater.from(context).inflate(R.layout.bl_list_item, parent, false);
            v.setTag(new ViewHolder(v));
        }

        ((ViewHolder) v.getTag()).bindItem(items.get(pos));
        return v;
    }

    /**
     * Holds one row's views for as long as the row view lives.
     */
    private class ViewHolder {

        final ImageView image;
        final TextView blogName;
        final TextView time;
        final TextView title;
        final TextView content;
        final TextView likeCount;

        ViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.image);
            blogName = (TextView) v.findViewById(R.id.blog_name);
            time = (TextView) v.findViewById(R.id.time);
            title = (TextView) v.findViewById(R.id.title);
            content = (TextView) v.findViewById(R.id.content);
            likeCount = (TextView) v.findViewById(R.id.likeCount);
        }

        void bindItem(BlogLovinItem item) {
            // Every bind sets the image again, and an unknown name clears it, so a recycled row
            // never keeps the previous post's picture.
            imageLoader.load(item.image, image);
            blogName.setText(item.blogName);
            time.setText(item.time);
            title.setText(item.title);
            content.setText(item.content);
            likeCount.setText(item.likeCount);
        }

    }

}
