/*
 * Shows a walk's detail on tablets as a vertical pager of three fragment pages under a custom
 * action bar. onCreate builds the bar from custom_action_bar and wires its back icon, back label,
 * home and info buttons. It then sets the content view and attaches a ViewPagerBaladeAdapter to
 * the vertical pager. The pages call back into the activity through setFavorisToAll, which pushes
 * one favourite state to every page the adapter holds, and setViewPagerCurrentPage, which scrolls
 * the pager. Both depend on mAdapter or mViewPager, so they only work after onCreate has run.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ViewPagerBaladeAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.fragments.FragmentDetailBaladeTabletPage1;
import com.vallezo.cityscape.fragments.FragmentDetailBaladeTabletPage2;
import com.vallezo.cityscape.fragments.FragmentDetailBaladeTabletPage3;
import com.vallezo.cityscape.widget.FontTextView;
import com.vallezo.cityscape.widget.VerticalViewPager;

public class ActivityDetailBaladeTablet extends SherlockFragmentActivity {


    /**
     * Created in onCreate; setFavorisToAll reads its first three fragment slots.
     */
    private ViewPagerBaladeAdapter mAdapter;
    private VerticalViewPager mViewPager;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Inflated with no parent, so its size comes from the MATCH_PARENT params given to
        // setCustomView below.
        RelativeLayout customView = (RelativeLayout) ((LayoutInflater) mContext
                .getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.custom_action_bar, null);

        ImageView buttonMenu = (ImageView) customView
                .findViewById(R.id.imageViewButtonMenu);
        buttonMenu.setImageResource(R.drawable.icon_back);

        FontTextView backText = (FontTextView) customView.findViewById(R.id.textViewBack);

        FontTextView cityText = (FontTextView) customView
                .findViewById(R.id.textViewCity);
        // When no city has been detected, the city label keeps the text from its layout.
        if (DataManager.getInstance(mContext).getVilleDetect() != null)
            cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());

        ImageView buttonInfos = (ImageView) customView
                .findViewById(R.id.imageViewButtonInfos);

        buttonInfos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // aller sur la page a propos
                Intent i = new Intent(mContext, ActivityInfosTablet.class);
                startActivity(i);
            }
        });



        // Shared by the back icon and the back label. Finishing without setResult leaves the
        // caller with the default cancelled result, unlike the home button.
        View.OnClickListener backOnclickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        };

        buttonMenu.setOnClickListener(backOnclickListener);
        backText.setOnClickListener(backOnclickListener);

        ImageView buttonHome = (ImageView) customView
                .findViewById(R.id.imageViewButtonHome);

        buttonHome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // home button: report result 33 to the caller
                setResult(Consts.RESULT_CLOSE);
                finish();
            }
        });


        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);


        // Hiding the home icon and the title and enabling custom display makes the inflated bar
        // the only content of the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customView, params);


        setContentView(R.layout.activity_detail_balade);

        mViewPager = (VerticalViewPager) findViewById(R.id.viewpagerDetailBalade);
        mAdapter = new ViewPagerBaladeAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);







    }

    /**
     * Casts slots 0, 1 and 2 to the three page types, so getFragments must return at least three
     * entries in that order. A null slot is skipped rather than updated.
     */
    public void setFavorisToAll(boolean isFavoris) {
        FragmentDetailBaladeTabletPage1 fragment1 = (FragmentDetailBaladeTabletPage1) mAdapter
                .getFragments()[0];
        FragmentDetailBaladeTabletPage2 fragment2 = (FragmentDetailBaladeTabletPage2) mAdapter
                .getFragments()[1];
        FragmentDetailBaladeTabletPage3 fragment3 = (FragmentDetailBaladeTabletPage3) mAdapter
                .getFragments()[2];

        if (fragment1 != null)
            fragment1.setFavoris(isFavoris);
         if (fragment2 != null)
            fragment2.setFavoris(isFavoris);
         if (fragment3 != null)
            fragment3.setFavoris(isFavoris);

    }

    /**
     * Delegates to the vertical pager, so page is an index into the adapter's pages.
     */
    public void setViewPagerCurrentPage(int page) {
        mViewPager.setCurrentItem(page);
    }



    /**
     * Only forwards to the support activity, which dispatches results to the fragments that
     * started the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



    }

}
