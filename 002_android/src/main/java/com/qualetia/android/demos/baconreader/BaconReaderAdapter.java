/*
 * Binds BaconReaderItem rows to recycled list item views, and each view can be swiped sideways to
 * flip to a second panel. A ViewHolder cached in the row's tag keeps the looked-up child views, a
 * ViewSwitcher and a SwipeDetector. A horizontal swipe flips the switcher, and a tap on the hide
 * layout flips it again and clears the swipe state. Binding an item resets both, so a recycled row
 * does not carry another item's swiped state.
 */
package com.qualetia.android.demos.baconreader;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.qualetia.android.demos.R;

import java.util.List;

class BaconReaderAdapter extends BaseAdapter {

    private final List<BaconReaderItem> items;
    private final Context context;

    public BaconReaderAdapter(Context context, List<BaconReaderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaconReaderItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Row ids are just positions, so an id follows the position rather than the item.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.br_list_item, null);
            // The holder is created once per inflated view and reused for every later item bound
            // to that view.
            v.setTag(new ViewHolder(v));
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        holder.bindItem(items.get(pos));

        return v;
    }

    private class ViewHolder {

        final TextView points;
        final TextView title;
        final TextView subText;
        final ImageView thumbnail;
        final ViewSwitcher switcher;
        final SwipeDetector swipeDetector;

        ViewHolder(View v) {

            points = (TextView) v.findViewById(R.id.points);
            title = (TextView) v.findViewById(R.id.title);
            subText = (TextView) v.findViewById(R.id.subtext);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);

            switcher = (ViewSwitcher) v.findViewById(R.id.switcher);
            View hideLayout = v.findViewById(R.id.hide_layout);
            hideLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // swipeDetector is read when the click happens, after the constructor has
                    // assigned it, so using it here ahead of its assignment line works.
                    switcher.showNext();
                    swipeDetector.cancelSwipe();
                }

            });

            swipeDetector = new SwipeDetector(v);
            swipeDetector.setSwipeListener(new SwipeDetector.SwipeListener() {

                @Override
                public void onSwipe() {
                    switcher.showNext();
                }
            });

        }

        void bindItem(BaconReaderItem item) {
            // A recycled view may still show the second child from an earlier swipe, so it is put
            // back on the first.
            if (switcher.getDisplayedChild() != 0) {
                switcher.setDisplayedChild(0);
            }
            swipeDetector.cancelSwipe();
            points.setText(item.points);
            title.setText(item.title);
            subText.setText(item.subText);

            Resources res = context.getResources();
            // getIdentifier resolves the drawable by the name stored in the item and returns 0
            // when no such drawable exists.
            int resourceId = res.getIdentifier(item.thumbnail, "drawable", context.getPackageName());
            thumbnail.setImageResource(resourceId);
        }

    }

}
