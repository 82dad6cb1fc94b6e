/*
 * Home screen that adapts to the device type. Tablets get landscape, a custom action bar with info
 * and share buttons, and a DrawerLayout menu. Phones get portrait, no action bar, and a sliding
 * drawer whose tongue icon flips on open and close. Six menu entries share one click listener that
 * reads each entry's numeric tag, may set the list type on the DataManager singleton, and starts
 * the tablet or phone variant of the target screen. The body is a FragmentAccueil placed in the
 * container at creation.
 */
package com.vallezo.cityscape.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gcm.GCMRegistrar;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.fragments.FragmentAccueil;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.vallezo.cityscape.widget.FontTextView;
import com.elletor.utils.Utils;

public class Accueil extends SherlockFragmentActivity {

	/**
	 * The activity itself, kept so listeners and DataManager lookups can use it.
	 */
	private Context mContext;
	private LinearLayout mLinearLayoutMenuFavoris;
	private LinearLayout mLinearLayoutMenuBalades;
	private LinearLayout mLinearLayoutMenuBatiments;
	private LinearLayout mLinearLayoutMenuRecherche;
	private LinearLayout mLinearLayoutMenuNews;
	private LinearLayout mLinearLayoutMenuPartenaires;
	/**
	 * City label in the custom action bar; it is only assigned on tablets, so it stays null on
	 * phones.
	 */
	private FontTextView mTextViewActionBarCity;
	/**
	 * mDrawerLayout, mDrawerRelative and mDrawerToggle are only set on tablets; openCloseMenu and
	 * the lifecycle hooks rely on that to do nothing on phones.
	 */
	private DrawerLayout mDrawerLayout;
	private RelativeLayout mDrawerRelative ;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Phone-only sliding drawer and its tongue image; both stay null on tablets.
	 */
	private MultiDirectionSlidingDrawer mMultiDirectionSlidingDrawer ;
	private ImageView mImageViewTongue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView below, or the request throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		mContext = this;
		Log.d("IS TABLET", "=========>" + DataManager.getInstance(mContext).isTablet());
		// Orientation is locked per device class: landscape on tablets, portrait on phones.
		if(DataManager.getInstance(mContext).isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if(DataManager.getInstance(mContext).isTablet()) {
			LayoutInflater inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			RelativeLayout customView = (RelativeLayout) inflator.inflate(R.layout.custom_action_bar, null);
			ImageView buttonMenu = (ImageView) customView.findViewById(R.id.imageViewButtonMenu);
			ImageView buttonInfos = (ImageView) customView.findViewById(R.id.imageViewButtonInfos);
			ImageView buttoHome = (ImageView) customView.findViewById(R.id.imageViewButtonHome);
			
			FontTextView buttonBack = (FontTextView) customView.findViewById(R.id.textViewBack);
			buttonBack.setVisibility(View.GONE);
			
			mTextViewActionBarCity = (FontTextView) customView.findViewById(R.id.textViewCity);
			
			// The detected city may be absent, in which case the label keeps the text from its
			// layout.
			if(DataManager.getInstance(mContext).getVilleDetect() != null) {
				mTextViewActionBarCity.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
			}
			
			// The menu button is hidden but keeps its space, since INVISIBLE still takes part in
			// layout while GONE would not.
			buttonMenu.setVisibility(View.INVISIBLE);
			
			buttonInfos.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(mContext , ActivityInfosTablet.class);
					startActivity(i);
				}
			});
	
			// The home button is reused as a share button that offers the store link through the
			// system chooser.
			buttoHome.setImageResource(R.drawable.icon_share);
			buttoHome.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.vallezo.cityscape");
					startActivity(Intent.createChooser(shareIntent, null));
				}
			});
	
			// MATCH_PARENT in both directions lets the custom view fill the whole action bar once
			// the home and title parts are switched off.
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
	
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			
			getSupportActionBar().setCustomView(customView, params);
		} else {
			// Phones show no action bar at all, so none of the custom bar views are created.
			getSupportActionBar().hide();
		}
		
		setContentView(R.layout.activity_accueil);

		mLinearLayoutMenuFavoris = (LinearLayout) findViewById(R.id.linearLayoutMenuFavoris);
		mLinearLayoutMenuBalades = (LinearLayout) findViewById(R.id.linearLayoutMenuBalade);
		mLinearLayoutMenuBatiments = (LinearLayout) findViewById(R.id.linearLayoutMenuBatiment);
		mLinearLayoutMenuRecherche = (LinearLayout) findViewById(R.id.linearLayoutMenuRecherche);
		mLinearLayoutMenuNews = (LinearLayout) findViewById(R.id.linearLayoutMenuNews);
		mLinearLayoutMenuPartenaires = (LinearLayout) findViewById(R.id.linearLayoutMenuPartenaires);

		// Each menu entry carries its target screen as a numeric tag
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {
				// On tablets the drawer closes before navigating; mDrawerLayout is assigned later
				// in onCreate, but clicks only arrive after onCreate returns.
				if(DataManager.getInstance(mContext).isTablet()) {
					mDrawerLayout.closeDrawer(mDrawerRelative);
				}
				Intent intent = null;
				// The tag must be a numeric string. A missing tag throws NullPointerException and
				// non-numeric text throws NumberFormatException. Cases 2, 3 and 5 open the same
				// list screen, differing only in the list type set first (balades, batiments, news).
				// Any other number starts nothing.
				switch (Integer.parseInt(v.getTag().toString())) {
				case 1:
					if(DataManager.getInstance(mContext).isTablet()) {
						intent = new Intent(Accueil.this, ActivityFavorisTablet.class);
					} else {
						intent = new Intent(Accueil.this, ActivityFavorisSmartPhone.class);
					}
					break;
				case 2:
					DataManager.getInstance(mContext).setCurrentListType(Consts.LIST_TYPE_BALADES);
					if(DataManager.getInstance(mContext).isTablet()) {
						intent = new Intent(Accueil.this, ActivityListAllTablet.class);
					} else {
						intent = new Intent(Accueil.this, ActivityListAllSmartphone.class);
					}
					break;
				case 3:
					DataManager.getInstance(mContext).setCurrentListType(Consts.LIST_TYPE_BATIMENTS);
					if(DataManager.getInstance(mContext).isTablet()) {
						intent = new Intent(Accueil.this, ActivityListAllTablet.class);
					} else {
						intent = new Intent(Accueil.this, ActivityListAllSmartphone.class);
					}
					break;
				case 4:
					if(DataManager.getInstance(mContext).isTablet()) {
						intent = new Intent(Accueil.this, ActivityRechercheTablet.class);
					} else {
						intent = new Intent(Accueil.this, ActivityRechercheSmartphone.class);
					}
					break;
				case 5:
					DataManager.getInstance(mContext).setCurrentListType(Consts.LIST_TYPE_NEWS);
					if(DataManager.getInstance(mContext).isTablet()) {
						intent = new Intent(Accueil.this, ActivityListAllTablet.class);
					} else {
						intent = new Intent(Accueil.this, ActivityListAllSmartphone.class);
					}
					break;
				case 6:
					if(DataManager.getInstance(mContext).isTablet()) {
						intent = new Intent(Accueil.this, ActivityPartenairesTablet.class);
					} else {
						intent = new Intent(Accueil.this, ActivityPartenairesSmartPhone.class);
					}
					break;
				default:
					break;
				}
				// Example: a tag of "3" on a phone sets LIST_TYPE_BATIMENTS and opens
				// ActivityListAllSmartphone.
				if (intent != null) {
					startActivity(intent);
				}
			};
		};
		// All six entries share one listener, so each layout must carry a tag for the switch to
		// route it.
		mLinearLayoutMenuFavoris.setOnClickListener(onClickListener);
		mLinearLayoutMenuBalades.setOnClickListener(onClickListener);
		mLinearLayoutMenuBatiments.setOnClickListener(onClickListener);
		mLinearLayoutMenuRecherche.setOnClickListener(onClickListener);
		mLinearLayoutMenuNews.setOnClickListener(onClickListener);
		mLinearLayoutMenuPartenaires.setOnClickListener(onClickListener);
		
		if(DataManager.getInstance(mContext).isTablet()) {
			mDrawerRelative = (RelativeLayout) findViewById(R.id.layoutMenuAcceuil);
			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			
			// The toggle invalidates the options menu whenever the drawer settles open or closed,
			// so the menu is rebuilt for the new state.
			mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
	
	            public void onDrawerClosed(View view) {
	                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            }
	
	            public void onDrawerOpened(View drawerView) {
	                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
	            }
	        };
	        
			mDrawerLayout.setDrawerListener(mDrawerToggle);
			// The drawer starts closed each time the activity is created.
			mDrawerLayout.closeDrawer(mDrawerRelative);
		} else {
			mMultiDirectionSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.multiDirectionDrawer);
			mImageViewTongue = (ImageView) findViewById(R.id.imageViewTongue);
			// The tongue shows icon_right while open and icon_left while closed; these listeners
			// only swap the image.
			mMultiDirectionSlidingDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				
				@Override
				public void onDrawerOpened() {
					mImageViewTongue.setImageResource(R.drawable.icon_right);
				}
			});
			
			mMultiDirectionSlidingDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				
				@Override
				public void onDrawerClosed() {
					mImageViewTongue.setImageResource(R.drawable.icon_left);
				}
			});
		}
		
		// Replacing rather than adding keeps a single home fragment in the container. Allowing
		// state loss means the commit does not throw if state was already saved.
		getSupportFragmentManager().beginTransaction()
		.replace(R.id.container, new FragmentAccueil())
		.commitAllowingStateLoss();
	}

	/**
	 * Toggles the tablet drawer; on phones both drawer fields are null, so the call does nothing.
	 */
	public void openCloseMenu() {
		if(mDrawerLayout != null && mDrawerRelative != null) {
			if(mDrawerLayout.isDrawerOpen(mDrawerRelative)) {
				mDrawerLayout.closeDrawer(mDrawerRelative);
			} else {
				mDrawerLayout.openDrawer(mDrawerRelative);
			}
		}
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Syncs the drawer indicator with the open or closed state after onCreate has finished;
        // only tablets have a toggle.
        if(DataManager.getInstance(mContext).isTablet()) {
        	mDrawerToggle.syncState();
        }
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Passes the new configuration to the toggle so it can refresh its indicator; this is
    	// skipped on phones, where no toggle exists.
    	if(DataManager.getInstance(mContext).isTablet()) {
    		mDrawerToggle.onConfigurationChanged(newConfig);
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void registerGCM() {
		// GCMRegistrar.checkDevice and checkManifest throw if the device or the manifest cannot
		// support GCM, so registration never starts in that case.
		GCMRegistrar.checkDevice(mContext);
        GCMRegistrar.checkManifest(mContext);
        final String regId = GCMRegistrar.getRegistrationId(mContext);
        // Logs the stored registration id, using the device's unique id as the tag.
        Log.i(Utils.getUniqueId(mContext), regId);
        // Registration is requested only when the stored id is empty; otherwise the existing
        // registration is kept.
        if (regId.equals("")) {
          GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
          Log.v("Accueil", "Already registered !");
        }
	}
	
	/**
	 * Writes into the tablet action bar label, so it needs the tablet branch of onCreate to have
	 * run; on phones the label is null.
	 */
	public void setActionBarCityText(String cityText) {
		mTextViewActionBarCity.setText(cityText);
	}
}
