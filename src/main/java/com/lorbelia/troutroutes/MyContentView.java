/*
 * Runs a bottom content panel with a five-tab pager for offline maps, favorite streams, markers,
 * lines and shapes, and animates the main ConstraintLayout between a normal, a small and an
 * expanded layout. The constructor builds parallel tab lists and prebuilt fragments, attaches them
 * to the ViewPager and then to the TabLayout, and swaps tab icons on page selection. Fragment
 * callbacks become map actions on one MyContentViewListener, mostly a new focus point taken from
 * an item's bounds or first coordinate. A SwipeHandler on the panel forwards swipe hides to the
 * same listener.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.graphics.Color;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.lorbelia.troutroutes.annotations.AnnotationModel;
import com.lorbelia.troutroutes.annotations.AreaAnnotationModel;
import com.lorbelia.troutroutes.annotations.LineAnnotationModel;
import com.lorbelia.troutroutes.annotations.OfflineMapItem;
import com.lorbelia.troutroutes.contentfragments.AreaFragment;
import com.lorbelia.troutroutes.contentfragments.FavoriteStreamListViewFragment;
import com.lorbelia.troutroutes.contentfragments.LineFragment;
import com.lorbelia.troutroutes.contentfragments.MarkerFragment;
import com.lorbelia.troutroutes.contentfragments.OfflineMapFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContentView {
    private Context mContext;

    private ConstraintLayout mContentMain;
    private LinearLayout mContentView;

    /**
     * Three layouts for mContentMain: the two panel sizes come from layout resources, while the
     * normal set is a snapshot of mContentMain as it stands when the constructor runs.
     */
    private ConstraintSet mConstraintMyContent;
    private ConstraintSet mConstraintLittleMyContent;
    private ConstraintSet mConstraintSetNormal;

    /**
     * Receives the map-side actions; set it through setListener before any fragment callback can
     * fire, because the fragment callbacks call it without a null check.
     */
    public interface MyContentViewListener {
        void onChangeFocus(LatLng latLng);
        void onNewOfflineRegion();
        void onFavoriteStreamTap(FeatureModel item);
        void onFavoriteStreamToggle(FeatureModel item);
        void onSwipeHide();
    }

    private TabLayout tl;
    private ViewPager vp;
    /**
     * tabs, tablabels, tabimages, tabimagesblue and fragments are parallel lists indexed by tab
     * position 0 to 4, so adding a tab means adding an entry to each list at the same index.
     */
    private List<Integer> tabimages;
    private List<Integer> tabimagesblue;
    private List<String> tabs;
    private List<String> tablabels;
    private FragmentManager mFragmentManager;
    private List<Fragment> fragments;

    private MyContentViewListener mContentViewListener;

    private OfflineMapFragment offlineFragment;

    /**
     * Kept in a field so the swipe callback can reach the handler after the constructor has
     * assigned it.
     */
    private SwipeHandler swipeHandler_ = null;

    public MyContentView(ConstraintLayout mMain, Context mContext, FragmentManager fm){
        mContentMain = mMain;
        this.mContext = mContext;

        mFragmentManager = fm;

        mContentView = mMain.findViewById(R.id.mycontent);

        mConstraintLittleMyContent = new ConstraintSet();
        mConstraintLittleMyContent.clone(this.mContext, R.layout.content_main_mycontent_little);
        mConstraintMyContent = new ConstraintSet();
        mConstraintMyContent.clone(this.mContext, R.layout.content_main_mycontent);
        // Must be cloned before any set is applied, since it captures whatever constraints
        // mContentMain has at this moment and hidePopup later restores exactly that.
        mConstraintSetNormal = new ConstraintSet();
        mConstraintSetNormal.clone(mContentMain);

        tl = mContentView.findViewById(R.id.tl);
        vp = mContentView.findViewById(R.id.vp);

        // Order matters: initDatas fills fragments for the adapter that initViewPager installs,
        // and initTabLayout builds one tab per adapter page, so getTabAt returns a tab for every
        // index below tabs.size().
        initDatas();
        initViewPager();
        initTabLayout();

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every tab gets its grey icon back, then the newly selected tab is rebuilt with
                // its blue icon.
                for (int i = 0; i < tabs.size(); i++) {
                    // getCustomView is non-null here because initTabLayout, and any earlier
                    // selection, set a custom view on every tab.
                    tl.getTabAt(i).getCustomView().findViewById(R.id.imgIcon).setBackgroundResource(tabimages.get(i));
                }
                // The selected tab gets a freshly inflated view rather than a recoloured icon;
                // selecting page 3 rebuilds tab 3 with page_lines_blue, while tabs 0 to 2 and 4
                // keep grey icons from the loop above.
                final TabLayout.Tab tabAt = tl.getTabAt(position);
                LinearLayout tabView = (LinearLayout)LayoutInflater.from(mContext)
                        .inflate(R.layout.tabview_main, tl, false);
                ImageView imgIcon = tabView.findViewById(R.id.imgIcon);
                imgIcon.setBackgroundResource(tabimagesblue.get(position));
                TextView textTitle = tabView.findViewById(R.id.imglabel);
                textTitle.setText(tabs.get(position));
                tabAt.setCustomView(tabView);
            }

        });

        swipeHandler_ = new SwipeHandler(mContext, mContentView , new SwipeHandler.SwipeHandlerListener() {
            @Override
            public void onSwipeHide() {
                // reset is called before the hide is forwarded; this is the only listener call
                // that checks for null, so a swipe before setListener is harmless.
                swipeHandler_.reset();
                if(null != mContentViewListener) mContentViewListener.onSwipeHide();
            }
        });

        swipeHandler_.setIgnoreSwipeTop(true);
        mContentView.setOnTouchListener(swipeHandler_);
    }

    /**
     * Every tab starts with its grey icon, tab 0 included, so no tab shows blue until a page
     * change reaches onPageSelected.
     */
    private void initTabLayout() {
        tl.setTabMode(TabLayout.MODE_SCROLLABLE);
        tl.setSelectedTabIndicatorColor(Color.parseColor("#0868E6"));
        tl.setSelectedTabIndicatorHeight(5);

        // setupWithViewPager recreates the tabs from the adapter, so the custom views can only be
        // attached after this call.
        tl.setupWithViewPager(vp);
        for (int i  = 0; i < tabs.size(); i++) {
            final TabLayout.Tab tabAt = tl.getTabAt(i);
            LinearLayout tabView = (LinearLayout)LayoutInflater.from(mContext)
                    .inflate(R.layout.tabview_main, tl, false);
            ImageView imgIcon = tabView.findViewById(R.id.imgIcon);
            imgIcon.setBackgroundResource(tabimages.get(i) );
            TextView textTitle = tabView.findViewById(R.id.imglabel);
            textTitle.setText(tabs.get(i));
            tabAt.setCustomView(tabView);
        }
    }

    public void onRefreshOfflineMap() {
        offlineFragment.onRefresh();
    }

    public void onRefreshFavoriteStreams() {
        // Index 1 is the favorites fragment only because of the add order at the end of initDatas;
        // reordering that list breaks this cast.
        FavoriteStreamListViewFragment f = (FavoriteStreamListViewFragment) this.fragments.get(1);
        f.refreshList();
    }

    private void initDatas() {
        //标题
        tabs = new ArrayList<>();
        tabs.add("Offline\nMaps");
        tabs.add("Favorite\nStreams");
        tabs.add("Markers");
        tabs.add("Lines");
        tabs.add("Shapes");
        tablabels = new ArrayList<>();
        tablabels.add("Offline Maps");
        tablabels.add("Favorite Streams");
        tablabels.add("Markers");
        tablabels.add("Lines");
        tablabels.add("Shapes");
        //图标
        tabimages = new ArrayList<>();
        tabimages.add(R.drawable.page_offline);
        tabimages.add(R.drawable.page_favor);
        tabimages.add(R.drawable.page_markers);
        tabimages.add(R.drawable.page_lines);
        tabimages.add(R.drawable.page_shape);
        //选中图标
        tabimagesblue = new ArrayList<>();
        tabimagesblue.add(R.drawable.page_offline_blue);
        tabimagesblue.add(R.drawable.page_favor_blue);
        tabimagesblue.add(R.drawable.page_markers_blue);
        tabimagesblue.add(R.drawable.page_lines_blue);
        tabimagesblue.add(R.drawable.page_shape_blue);

        // Each fragment receives its tab title, line break included.
        FavoriteStreamListViewFragment favStreamsFragment = FavoriteStreamListViewFragment.newInstance(tabs.get(1));
        favStreamsFragment.setListener(new FavoriteStreamListViewFragment.FavoriteStreamListener() {
            @Override
            public void onFavoriteStreamTap(FeatureModel item) {
                mContentViewListener.onFavoriteStreamTap(item);
            }

            @Override
            public void onFavoriteStreamToggle(FeatureModel item) {
                mContentViewListener.onFavoriteStreamToggle(item);
            }
        });

        offlineFragment = OfflineMapFragment.newInstance(tabs.get(0));
        offlineFragment.setListener(new OfflineMapFragment.OfflineMapFragmentListener() {
            @Override
            public void onOfflineMapTap(OfflineMapItem item) {
                // Only the center of the item's two corners is sent as focus; corners (10, 20) and
                // (30, 40) give a center of about (20, 30).
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                builder.include(new LatLng(item.getxmin(), item.getymin()));
                builder.include(new LatLng(item.getxmax(), item.getymax()));

                LatLngBounds bounds = builder.build();

                // Move focus to the region's center
                mContentViewListener.onChangeFocus(bounds.getCenter());
            }

            @Override
            public void onNewOfflineMap() {
                mContentViewListener.onNewOfflineRegion();
            }

            @Override
            public void onOfflineMapDelete(OfflineMapItem sendItem) {
                // Query the DB asynchronously

                OfflineManager.getInstance(mContext).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
                    @Override
                    public void onList(OfflineRegion[] offlineRegions) {
                        for (int i = 0; i < offlineRegions.length; i++){
                            byte[] metadata = offlineRegions[i].getMetadata();

                            String metaString = new String(metadata, StandardCharsets.UTF_8);

                            // Get the name of the offline region and delete the matching one
                            try {
                                // Metadata is read as a UTF-8 JSON object holding a
                                // FIELD_REGION_NAME string; a region whose metadata fails to parse
                                // or lacks that key is logged and skipped, and the loop goes on.
                                JSONObject jsonObj = new JSONObject(metaString);
                                String regionName = jsonObj.getString("FIELD_REGION_NAME");

                                // Every region whose name matches is deleted, so duplicate names
                                // remove all copies; a null item name matches none.
                                if(regionName.equals(sendItem.getName())) {
                                    offlineRegions[i].delete(new OfflineRegion.OfflineRegionDeleteCallback() {
                                        @Override
                                        public void onDelete() {

                                        }

                                        @Override
                                        public void onError(String error) {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });

        MarkerFragment markerFragment = MarkerFragment.newInstance(tabs.get(2));
        markerFragment.setListener(new MarkerFragment.MarkerFragmentListener() {
            @Override
            public void onSelectedAnnotation(AnnotationModel item) {
                mContentViewListener.onChangeFocus(item.getLatLng());
            }
        });

        LineFragment lineTrackerFragment = LineFragment.newInstance(tabs.get(3));
        lineTrackerFragment.setListener(new LineFragment.LineFragmentListener() {
            @Override
            public void onSelectedAnnotation(LineAnnotationModel item) {
                // locations is a JSON array of [longitude, latitude] pairs; the focus is the first
                // pair with its order swapped for LatLng, so [[-105.2, 40.1], ...] gives
                // LatLng(40.1, -105.2).
                List<Point> list = new ArrayList<Point>();
                try {
                    JSONArray locations = new JSONArray(item.getLocations());
                    for(int i = 0;i<locations.length();i++){
                        JSONArray coordinates = new JSONArray(locations.get(i).toString());
                        // getDouble also takes a coordinate without a fraction, such as 40.
                        list.add( Point.fromLngLat(coordinates.getDouble(0), coordinates.getDouble(1)));
                    }
                } catch (JSONException e) {
                    // A parse error keeps only the points read so far; with none, the focus
                    // stays where it is.
                    e.printStackTrace();
                }
                // Without this guard list.get(0) would throw for an empty or unreadable locations
                // string.
                if (list.isEmpty()) return;

                LatLng firstPoint = new LatLng(list.get(0).coordinates().get(1),list.get(0).coordinates().get(0));

                mContentViewListener.onChangeFocus( firstPoint);
            }
        });

        AreaFragment areaFragment = AreaFragment.newInstance(tabs.get(4));
        areaFragment.setListener(new AreaFragment.AreaFragmentListener() {
            @Override
            public void onSelectedAnnotation(AreaAnnotationModel item) {
                // Parsed the same way as in the line handler: the shape's first [longitude,
                // latitude] pair becomes the focus, and a parse error keeps the points read before
                // it.
                List<Point> list = new ArrayList<Point>();
                try {
                    JSONArray locations = new JSONArray(item.getLocations());
                    for(int i = 0;i<locations.length();i++){
                        JSONArray coordinates = new JSONArray(locations.get(i).toString());
                        list.add( Point.fromLngLat(coordinates.getDouble(0), coordinates.getDouble(1)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (list.isEmpty()) return;

                LatLng firstPoint = new LatLng(list.get(0).coordinates().get(1),list.get(0).coordinates().get(0));
                mContentViewListener.onChangeFocus( firstPoint);
            }
        });

        fragments = new ArrayList<>();
        fragments.add(offlineFragment);
        fragments.add(favStreamsFragment);
        fragments.add(markerFragment);
        fragments.add(lineTrackerFragment);
        fragments.add(areaFragment);
    }

    /**
     * hidePopup first starts a transition back to the normal layout, then a second transition
     * applies the expanded set; each animates bounds over 200 ms on an accelerate-decelerate
     * curve.
     */
    public void showContentExtendView() {
        hidePopup();

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new AccelerateDecelerateInterpolator());
        changeBounds.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, changeBounds);

        mConstraintMyContent.applyTo(mContentMain);
    }

    /**
     * Same sequence as showContentExtendView, ending on the small panel layout.
     */
    public void showContentView() {
        hidePopup();

        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new AccelerateDecelerateInterpolator());
        changeBounds.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, changeBounds);

        mConstraintLittleMyContent.applyTo(mContentMain);
    }

    /**
     * Restores the layout captured in the constructor with the same 200 ms bounds animation.
     */
    public void hidePopup() {
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new AccelerateDecelerateInterpolator());
        changeBounds.setDuration(200);
        TransitionManager.beginDelayedTransition(mContentMain, changeBounds);

        mConstraintSetNormal.applyTo(mContentMain);
    }

    /**
     * Returns the prebuilt fragment instances by position instead of creating new ones, so the
     * order of the fragments list defines the page order.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private void initViewPager() {
        vp.setAdapter(new MyPagerAdapter(mFragmentManager));
    }

    /**
     * Replaces any earlier listener.
     */
    public void setListener(MyContentViewListener listener) { this.mContentViewListener = listener; }
}
