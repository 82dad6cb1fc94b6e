/*
 * Shows one building's detail on tablets as three pages, and each page is its own instance of this
 * activity. The page index arrives in the ARGUMENT_SWIPE_POSITION extra and the matching fragment
 * is placed in R.id.container. Moving to another page starts a fresh instance and finishes the
 * current one. Vertical swipes and setViewPagerCurrentPage change the page and carry both walk
 * flags along. Horizontal swipes call goNextBatiment and goPreviousbatiment, which move through
 * the building list or the running walk held by the DataManager singleton. The flags decide where
 * back and next lead: the live walk step screen, the virtual walk step screen, or the neighbouring
 * building.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.fragments.FragmentDetailBatimentTabletPage1;
import com.vallezo.cityscape.fragments.FragmentDetailBatimentTabletPage2;
import com.vallezo.cityscape.fragments.FragmentDetailBatimentTabletPage3;
import com.vallezo.cityscape.utils.OnSwipeTouchListener;
import com.vallezo.cityscape.widget.FontTextView;

public class ActivityDetailBatimentTablet extends SherlockFragmentActivity {

	/**
	 * Extra keys read in onCreate and written again on each relaunch of this activity. An absent
	 * key leaves its flag false or the page at 0.
	 */
	public static final String ARGUMENT_IS_BALADE_RUNNING = "argument_balade_running";
	public static final String ARGUMENT_IS_VIRTUAL_BALADE_RUNNING = "argument_virtual_balade_running";
	public static final String ARGUMENT_SWIPE_POSITION = "is_swipe_navigation";

	private boolean isBaladeRunning, isVirtualBaladeRunning;
	/**
	 * Set once a plain next or previous relaunch has started, so further horizontal swipes on this
	 * finishing instance do nothing.
	 */
	private boolean isNextPreviousClicking;
	private Context mContext;
	private LinearLayout mLinearLayoutMain;
	/**
	 * Page index 0, 1 or 2. Any other value shows no fragment, and vertical swipes then do
	 * nothing.
	 */
	private int mSwipePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey(ARGUMENT_IS_BALADE_RUNNING))
				isBaladeRunning = extras.getBoolean(ARGUMENT_IS_BALADE_RUNNING);
			if (extras.containsKey(ARGUMENT_IS_VIRTUAL_BALADE_RUNNING))
				isVirtualBaladeRunning = extras
						.getBoolean(ARGUMENT_IS_VIRTUAL_BALADE_RUNNING);
			if (extras.containsKey(ARGUMENT_SWIPE_POSITION))
				mSwipePosition = extras.getInt(ARGUMENT_SWIPE_POSITION);

		}

		// Screen views are only sent for plain browsing, using the building title as the screen
		// name. During either walk nothing is tracked here.
		if (!isBaladeRunning && !isVirtualBaladeRunning) {
			if (DataManager.getInstance(mContext).getCurrentBatiment() != null) {
				EasyTracker.getInstance().setContext(mContext);
				EasyTracker.getTracker().sendView(
						DataManager.getInstance(mContext).getCurrentBatiment()
								.getTitle());
			}

		}

		RelativeLayout customView = (RelativeLayout) ((LayoutInflater) mContext
				.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_action_bar, null);

		ImageView buttonMenu = (ImageView) customView
				.findViewById(R.id.imageViewButtonMenu);
		buttonMenu.setImageResource(R.drawable.icon_back);

		FontTextView backText = (FontTextView) customView
				.findViewById(R.id.textViewBack);

		FontTextView cityText = (FontTextView) customView
				.findViewById(R.id.textViewCity);
		if (DataManager.getInstance(mContext).getVilleDetect() != null)
			cityText.setText(DataManager.getInstance(mContext).getVilleDetect()
					.getTitle());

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

		// Back depends on the mode. During a live walk it reopens the walk step screen. During a
		// virtual walk it steps the walk position back by one and opens the virtual step screen,
		// but only when the position is above 0. In every case this activity then finishes, so at
		// position 0 of a virtual walk back simply closes it.
		View.OnClickListener backOnclickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (isBaladeRunning) {
					Intent i = new Intent(mContext,
							ActivityEtapeBaladeTablet.class);
					startActivity(i);
				} else if (isVirtualBaladeRunning) {

					if (DataManager.getInstance(mContext)
							.getCurrentBatimentPositionInBalade() > 0) {

						DataManager
								.getInstance(mContext)
								.setCurrentBatimentPositionInBalade(
										DataManager
												.getInstance(mContext)
												.getCurrentBatimentPositionInBalade() - 1);

						Intent i = new Intent(mContext,
								ActivityEtapeBaladeVirtuelleTablet.class);
						startActivity(i);
					}

				}

				finish();

			}
		};

		buttonMenu.setOnClickListener(backOnclickListener);
		backText.setOnClickListener(backOnclickListener);


		// Home only finishes this activity and sets no result.
		ImageView buttonHome = (ImageView) customView
				.findViewById(R.id.imageViewButtonHome);

		buttonHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);

		setContentView(R.layout.activity_viewpager_batiment);
		mLinearLayoutMain = (LinearLayout) findViewById(R.id.linearLayoutDetailBatimentMain);
		// Swipe gestures are read from the main layout; only vertical swipes change the page,
		// while horizontal ones change the building.
		mLinearLayoutMain
				.setOnTouchListener(new OnSwipeTouchListener(mContext) {

					@Override
					public void onSwipeTop() {
						// Swiping up goes one page further: 0 opens page 1, 1 opens page 2, and
						// page 2 ignores it. The new instance gets both walk flags, so the mode
						// survives the relaunch.
						switch (mSwipePosition) {
						case 0:
							Intent i = new Intent(mContext,
									ActivityDetailBatimentTablet.class);
							i.putExtra(ARGUMENT_SWIPE_POSITION, 1);
							i.putExtra(ARGUMENT_IS_BALADE_RUNNING,
									isBaladeRunning);
							i.putExtra(ARGUMENT_IS_VIRTUAL_BALADE_RUNNING,
									isVirtualBaladeRunning);
							startActivity(i);
							// Called right after startActivity, so the switch slides upward
							// instead of using the default transition.
							overridePendingTransition(R.anim.slide_in_bottom,
									R.anim.slide_out_top);
							finish();
							break;
						case 1:
							Intent j = new Intent(mContext,
									ActivityDetailBatimentTablet.class);
							j.putExtra(ARGUMENT_SWIPE_POSITION, 2);
							j.putExtra(ARGUMENT_IS_BALADE_RUNNING,
									isBaladeRunning);
							j.putExtra(ARGUMENT_IS_VIRTUAL_BALADE_RUNNING,
									isVirtualBaladeRunning);
							startActivity(j);
							overridePendingTransition(R.anim.slide_in_bottom,
									R.anim.slide_out_top);
							finish();
							break;

						}

					}

					// Right leads to the previous building and left to the next one.
					@Override
					public void onSwipeRight() {
						goPreviousbatiment();
					}

					@Override
					public void onSwipeLeft() {
						goNextBatiment();
					}

					@Override
					public void onSwipeBottom() {
						// Swiping down mirrors swiping up: 1 opens 0, 2 opens 1, and page 0
						// ignores it.
						switch (mSwipePosition) {
						case 1:
							Intent i = new Intent(mContext,
									ActivityDetailBatimentTablet.class);
							i.putExtra(ARGUMENT_SWIPE_POSITION, 0);
							i.putExtra(ARGUMENT_IS_BALADE_RUNNING,
									isBaladeRunning);
							i.putExtra(ARGUMENT_IS_VIRTUAL_BALADE_RUNNING,
									isVirtualBaladeRunning);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_top,
									R.anim.slide_out_bottom);
							finish();
							break;
						case 2:
							Intent j = new Intent(mContext,
									ActivityDetailBatimentTablet.class);
							j.putExtra(ARGUMENT_SWIPE_POSITION, 1);
							j.putExtra(ARGUMENT_IS_BALADE_RUNNING,
									isBaladeRunning);
							j.putExtra(ARGUMENT_IS_VIRTUAL_BALADE_RUNNING,
									isVirtualBaladeRunning);
							startActivity(j);
							overridePendingTransition(R.anim.slide_in_top,
									R.anim.slide_out_bottom);
							finish();
							break;
						}

					}

					// Each touch is passed to the listener's gesture detector. Its return value
					// tells the view whether the event was consumed.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return getGestureDetector().onTouchEvent(event);
					}

				});

		Log.d("SWIPE POSITION", "==========>" + mSwipePosition);

		// commitAllowingStateLoss lets the page be placed even after state has been saved. No back
		// stack entry is added, so back leaves the activity instead of removing the page.
		switch (mSwipePosition) {
		case 0:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
							new FragmentDetailBatimentTabletPage1())
					.commitAllowingStateLoss();
			break;
		case 1:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
							new FragmentDetailBatimentTabletPage2())
					.commitAllowingStateLoss();
			break;
		case 2:
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container,
							new FragmentDetailBatimentTabletPage3())
					.commitAllowingStateLoss();
			break;
		}

	}

	/**
	 * The fragments use this to jump to a page. The slide direction comes from comparing indexes:
	 * going from 0 to 2 makes the new page enter from the bottom, while a lower or equal index
	 * makes it enter from the top.
	 */
	public void setViewPagerCurrentPage(int page) {
		Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
		i.putExtra(ARGUMENT_SWIPE_POSITION, page);
		i.putExtra(ARGUMENT_IS_BALADE_RUNNING, isBaladeRunning);
		i.putExtra(ARGUMENT_IS_VIRTUAL_BALADE_RUNNING, isVirtualBaladeRunning);
		startActivity(i);
		if(mSwipePosition < page)
			overridePendingTransition(R.anim.slide_in_bottom,
					R.anim.slide_out_top);
		else
			overridePendingTransition(R.anim.slide_in_top,
					R.anim.slide_out_bottom);
		mSwipePosition = page;
		finish();

	}

	public boolean isBaladeRunning() {
		return isBaladeRunning;
	}

	public boolean isVirtualBaladeRunning() {
		return isVirtualBaladeRunning;
	}

	/**
	 * During a live walk it moves the walk position forward, then opens the next step, or the
	 * finish screen once past the last building. For example, with 3 buildings at position 2, the
	 * position becomes 3, the check 2 >= 3 fails, and the finish screen opens. During a virtual
	 * walk it opens the virtual step screen and leaves the position unchanged here.
	 */
	public void goNextBatiment() {
		if (isBaladeRunning) {
			DataManager
					.getInstance(mContext)
					.setCurrentBatimentPositionInBalade(
							DataManager
									.getInstance(mContext)
									.getCurrentBatimentPositionInBalade() + 1);

			Log.d("CURRENT POSITION BALADE","===========>"+ 	DataManager
					.getInstance(mContext).getCurrentBatimentPositionInBalade());
			Log.d("BALADE SIZE","===========>"+ 	
							DataManager
									.getInstance(mContext)
									.getCurrentBalade().getBatimentsId()
									.size());

			if (DataManager.getInstance(mContext).getCurrentBalade()
					.getBatimentsId().size() - 1 >= DataManager.getInstance(
					mContext).getCurrentBatimentPositionInBalade()) {
				Intent i = new Intent(mContext, ActivityEtapeBaladeTablet.class);
				startActivity(i);
			} else {
				// balade finish , show popup
				Intent i = new Intent(mContext,
						ActivityBaladeFinishTablet.class);
				startActivity(i);
			}

			finish();

		} else if (isVirtualBaladeRunning) {
			Intent i = new Intent(mContext,
					ActivityEtapeBaladeVirtuelleTablet.class);
			startActivity(i);
			finish();
		} else {

			// In plain mode the position is an index into getCurrentBatimentsId. The building is
			// looked up in getBatiments by the id at that index, which keeps both DataManager
			// values in step. At the last index nothing happens.
			if (!isNextPreviousClicking) {
				int currentBatimentPosition = DataManager.getInstance(mContext)
						.getCurrentBatimentPosition();

				if (currentBatimentPosition < DataManager.getInstance(mContext)
						.getCurrentBatimentsId().size() - 1) {

					currentBatimentPosition++;
					DataManager.getInstance(mContext)
							.setCurrentBatimentPosition(
									currentBatimentPosition);
					DataManager
							.getInstance(mContext)
							.setCurrentBatiment(
									DataManager
											.getInstance(mContext)
											.getBatiments()
											.get(DataManager
													.getInstance(mContext)
													.getCurrentBatimentsId()
													.get(currentBatimentPosition)));

					// The relaunch keeps the current page but passes no walk flags. This branch
					// only runs with both flags false, so the defaults match.
					Intent i = new Intent(mContext,
							ActivityDetailBatimentTablet.class);
					i.putExtra(ARGUMENT_SWIPE_POSITION, mSwipePosition);
					startActivity(i);
					isNextPreviousClicking = true;
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
					finish();

				}

			}

		}
	}

	/**
	 * Mirrors the plain branch of goNextBatiment. At index 0 nothing happens; otherwise the
	 * previous id's building becomes current and the activity relaunches on the same page, sliding
	 * in from the left. During either walk it does nothing.
	 */
	public void goPreviousbatiment() {
		if (!isBaladeRunning && !isVirtualBaladeRunning) {
			if (!isNextPreviousClicking) {
				int currentBatimentPosition = DataManager.getInstance(mContext)
						.getCurrentBatimentPosition();

				if (currentBatimentPosition > 0) {

					currentBatimentPosition--;

					DataManager.getInstance(mContext)
							.setCurrentBatimentPosition(
									currentBatimentPosition);
					DataManager
							.getInstance(mContext)
							.setCurrentBatiment(
									DataManager
											.getInstance(mContext)
											.getBatiments()
											.get(DataManager
													.getInstance(mContext)
													.getCurrentBatimentsId()
													.get(currentBatimentPosition)));

					Intent i = new Intent(mContext,
							ActivityDetailBatimentTablet.class);
					i.putExtra(ARGUMENT_SWIPE_POSITION, mSwipePosition);
					startActivity(i);
					isNextPreviousClicking = true;
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
					finish();

				}

			}

		}
	}

}
