/*
 * Shows a two-page pager under a fixed tab strip, with a WhatsAppTextFragment on page 0 and an
 * OtherTextFragment on page 1. The inner adapter creates both pages through the child fragment
 * manager. setupWithViewPager links the tabs and the pager, so a swipe moves the tab indicator and
 * a tab tap changes the page. When this fragment is shown it returns to the first page, and when
 * it is hidden it closes an open static action mode on a text page.
 */
package app.files.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import xcoders.whatsdelete.bussiness.R;

public class MediaPagerFragment extends Fragment {


    /**
     * The pager of this fragment's view.
     */
    public ViewPager viewPager;
    TabLayout tabLayout;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser){
            // The hint can arrive before onCreateView, while viewPager is still null, so the reset
            // to page 0 waits until a view exists.
            if(getView()!=null)
                viewPager.setCurrentItem(0);
        }else{
            // The action modes are static fields on the page classes, and else-if finishes only
            // the first non-null one, with page 0's mode checked first.
            if(WhatsAppTextFragment.actionMode!=null)
                WhatsAppTextFragment.actionMode.finish();
            else if(OtherTextFragment.actionMode!=null)
                OtherTextFragment.actionMode.finish();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text,container,false);
        viewPager = v.findViewById(R.id.vp_pages);
        tabLayout = v.findViewById(R.id.tbl_pages);
        // The child fragment manager makes both pages nested fragments of this one, so they are
        // saved and destroyed along with it.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // With two pages, a limit of one keeps the neighbour of the current page alive, so both
        // pages stay created.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The first child of TabLayout is its internal strip of tab views, and the dividers are
        // drawn on that strip between the tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        // The white divider is 3 px wide, and the strip draws it across its height less 10 px of
        // padding at each end.
        gradientDrawable.setSize(3, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(gradientDrawable);
        // The base listener moves the pager to the tapped tab, and each override below only calls
        // through to it.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return v;
    }

    /**
     * FragmentPagerAdapter keeps the fragments it has made in the child manager, so getItem runs
     * only for a position that has none yet.
     */
    class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter{

        TabPagerAdapter(FragmentManager fm){
            super(fm);
        }

        /**
         * Any position other than 0 or 1 yields null, and getCount keeps the pager from asking for
         * one.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment = new WhatsAppTextFragment();
                    break;
                case 1:
                    fragment = new OtherTextFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
           return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position){
                case 0:
                    return "WhatsApp";
                case 1:
                    return "Others";

            }
            return null;
        }
    }
}
