/*
 * Supplies ViewPager pages, each an inflated card showing one title and description from
 * mContentList. instantiateItem adds the card to the pager and returns the view itself as the page
 * key. isViewFromObject compares that key by identity, and destroyItem removes the same view.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class WhatsNewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<WhatsNewContent> mContentList;

    /**
     * This is an inner class, not a static one, because it reads mContext to resolve the two
     * string resources when constructed.
     */
    private class WhatsNewContent {
        private String title;
        private String description;

        public WhatsNewContent(int titleResId, int descriptionResId) {
            title = mContext.getResources().getString(titleResId);
            description = mContext.getResources().getString(descriptionResId);

        }
    }

    public WhatsNewPagerAdapter(Context context) {
        mContext = context;
        // The list starts empty, so getCount is 0 and no page is created until entries are in it.
        mContentList = new ArrayList<>();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        WhatsNewContent content = mContentList.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_card, collection, false);

        TextView textTitle = layout.findViewById(R.id.whats_new_title);
        textTitle.setText(content.title);

        TextView textDescription = layout.findViewById(R.id.whats_new_caption);
        textDescription.setText(content.description);

        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);

    }

    @Override
    public int getCount() {
        return mContentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
