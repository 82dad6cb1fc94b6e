/*
 * Builds a single list screen whose header colour, icon, title and adapter depend on the list type
 * stored in the DataManager singleton. onCreateView inflates the layout and looks up the views,
 * then calls initListView, which needs those views to be set first.
 */
package com.vallezo.cityscape.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListAllBaladesAdapter;
import com.vallezo.cityscape.adapter.ListAllBatimentsAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.widget.FontTextView;

public class FragmentListAll extends Fragment{

    private Context mContext;
    private ListView mListView;
    private ListAllBatimentsAdapter batimentsAdapter;
    private ListAllBaladesAdapter baladesAdapter;
    private ImageView mImageViewType;
    private FontTextView mTextViewTitle;
    private LinearLayout mLinearLayoutTop;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so layout parameters on the root element of activity_list_all
        // are not resolved against a parent.
        View mainView = inflater.inflate(R.layout.activity_list_all,null);
        mContext = getActivity();
        mListView = (ListView)mainView.findViewById(R.id.listViewListAll);
        mImageViewType = (ImageView)mainView.findViewById(R.id.imageViewListAllType);
        mTextViewTitle = (FontTextView)mainView.findViewById(R.id.textViewListAllTitle);
        mLinearLayoutTop = (LinearLayout)mainView.findViewById(R.id.linearLayoutListAllTop);
        initListView();
        return mainView;
    }

    private void initListView(){
        // The list type is read on each view creation; a value that matches no case leaves the
        // header and the list as the layout defines them.
        switch (DataManager.getInstance(mContext).getCurrentListType()) {
            case Consts.LIST_TYPE_BATIMENTS:
                mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
                mImageViewType.setImageResource(R.drawable.icon_batiments);
                mTextViewTitle.setText("LES BATIMENTS");
                // Buildings are handed to their adapter as the ids from getAllBatimentsId, while
                // balades are handed over as whatever getBalades returns.
                batimentsAdapter = new ListAllBatimentsAdapter(mContext, DataManager.getInstance(mContext).getAllBatimentsId());
                mListView.setAdapter(batimentsAdapter);
                break;
            case Consts.LIST_TYPE_BALADES:
                mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.green_balade));
                mImageViewType.setImageResource(R.drawable.icon_balades);
                mTextViewTitle.setText("LES BALADES");
                baladesAdapter = new ListAllBaladesAdapter(mContext,  DataManager.getInstance(mContext).getBalades());
                mListView.setAdapter(baladesAdapter);
                break;

            // This case sets only the purple header, icon and title, and gives the list no
            // adapter.
            case Consts.LIST_TYPE_NEWS:
                mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.purple_news));
                mImageViewType.setImageResource(R.drawable.icon_news);
                mTextViewTitle.setText("LES NEWS");
                break;
        }

    }
}
