/*
 * Implements a search screen with two modes, buildings and walks, over filters and a free-text
 * field. onCreate copies the filter catalogues from DataManager into label lists and wires the
 * views. It then starts in building mode. The launch button sends the chosen filter ids to
 * CityScapeClient; when it finishes, the callback reads the results back from DataManager, binds
 * them to the list and opens the drawer. Tapping a result opens its detail screen if it belongs to
 * the detected city. Otherwise the user is asked to switch, and changeCity loads that location's
 * data before opening the detail. The filter strings, isBatimentSearch and mCurrentFilterTag are
 * shared state read by every listener.
 */
package com.vallezo.cityscape.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.adapter.ListSearchBaladesAdapter;
import com.vallezo.cityscape.adapter.ListSearchBatimentsAdapter;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Architect;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.Filter;
import com.vallezo.cityscape.model.Ville;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import com.vallezo.cityscape.utils.MultiDirectionSlidingDrawer.OnDrawerOpenListener;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.webservices.CityScapeClient.OnFinishClientListener;
import com.vallezo.cityscape.widget.FontTextView;
import com.elletor.utils.FormUtils;
import com.elletor.utils.QuickAlert;

import java.util.ArrayList;

/**
 * All search state lives in instance fields, so each listener created in onCreate reads the values
 * current at the time it fires, not at the time it was registered.
 */
public class ActivityRechercheSmartphone extends SherlockActivity {

	private ListView mListView;
	private Context mContext;
	private ListSearchBatimentsAdapter mBatimentsAdapter;
	private ListSearchBaladesAdapter mBaladesAdapter;
	private ListFilterAdapter mFilterAdapter;
	/**
	 * The two middle filter labels change meaning with the mode: mTextViewDistanceAnnee shows the
	 * year (buildings) or distance (walks), and mTextViewDureeType shows the type (buildings) or
	 * duration (walks).
	 */
	private FontTextView mTextViewField1, mTextViewField2, mTextViewVille,
			mTextViewArchi, mTextViewDistanceAnnee, mTextViewDureeType,
			mTextViewFilterPopupTitle;
	private RelativeLayout mRelativeLayoutType, mRelativeLayoutFilterPopup;
	private ImageView mImageViewType, mImageViewBack;
	private LinearLayout mLinearLayoutTop, mLinearLayoutTongue,
			mLinearLayoutLaunch;
	private ProgressDialog mProgress;
	private ListView mListViewFilter;
	private EditText mEditTextRecherche;
	private ImageView mImageViewTongue;
	/**
	 * Selects which filters, adapter, client call and result list every listener uses; only
	 * setTypeBatiments and setTypeBalades change it.
	 */
	private boolean isBatimentSearch = true;
	/**
	 * Each filter holds the selected entry's id as a string, and an empty string means "no
	 * filter". The launch button needs at least one of the mode's filters, or the search text, to
	 * be non-empty.
	 */
	private String mVille = "", mArchitecte = "", mDistance = "", mDuree = "",
			mAnneeConstruction = "", mTypeConstruction = "";
	/**
	 * Popup label lists whose index 0 is the "--" no-filter entry, so label i (for i > 0)
	 * corresponds to entry i - 1 of the matching DataManager filter list.
	 */
	private ArrayList<String> mVillesList;
	private ArrayList<String> mArchitectsList;
	private ArrayList<String> mDistanceList;
	private ArrayList<String> mDureeList;
	private ArrayList<String> mTypeBatimentList;
	private ArrayList<String> mAnneeConstructionList;
	/**
	 * Which filter view opened the popup (1 to 4); -1 before any was tapped, in which case a popup
	 * item click changes nothing but still closes the popup.
	 */
	private int mCurrentFilterTag = -1;
	MultiDirectionSlidingDrawer mMultiDirectionSlidingDrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Not cancelable, so the user waits until a network callback dismisses it; it is shown
		// before each client call and dismissed in onFinishClient().
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle(getResources().getString(
				R.string.chargement_en_cours));
		mProgress.setMessage(getResources().getString(
				R.string.veuillez_patienter));
		mProgress.setCancelable(false);
		// Both adapters start empty; the building adapter holds result ids, while the walk adapter
		// holds Balade objects.
		mBatimentsAdapter = new ListSearchBatimentsAdapter(mContext,
				new ArrayList<Integer>());
		mBaladesAdapter = new ListSearchBaladesAdapter(mContext,
				new ArrayList<Balade>());
		// The "--" entry is added first so that popup position 0 always means "clear this filter".
		mVillesList = new ArrayList<String>();
		mVillesList.add("--");
		mArchitectsList = new ArrayList<String>();
		mArchitectsList.add("--");
		mTypeBatimentList = new ArrayList<String>();
		mTypeBatimentList.add("--");
		mAnneeConstructionList = new ArrayList<String>();
		mAnneeConstructionList.add("--");
		mDureeList = new ArrayList<String>();
		mDureeList.add("--");
		mDistanceList = new ArrayList<String>();
		mDistanceList.add("--");
		// These loops must keep DataManager's order, because the popup item click maps a position
		// back with get(position - 1) on the same filter list. For example, label 3 in mVillesList
		// is entry 2 of getVillesBatimentFilter().
		for (int i = 0; i < DataManager.getInstance(mContext)
				.getVillesBatimentFilter().size(); i++) {
			mVillesList.add(DataManager.getInstance(mContext)
					.getVillesBatimentFilter().get(i).getTitle());
		}
		for (int i = 0; i < DataManager.getInstance(mContext)
				.getArchitectsFilter().size(); i++) {
			mArchitectsList.add(DataManager.getInstance(mContext)
					.getArchitectsFilter().get(i).getTitle());
		}
		for (int i = 0; i < DataManager.getInstance(mContext)
				.getTypeBatimentFilter().size(); i++) {
			mTypeBatimentList.add(DataManager.getInstance(mContext)
					.getTypeBatimentFilter().get(i).getName());
		}
		for (int i = 0; i < DataManager.getInstance(mContext)
				.getAnneeConstructionFilter().size(); i++) {
			mAnneeConstructionList.add(DataManager.getInstance(mContext)
					.getAnneeConstructionFilter().get(i).getName());
		}
		for (int i = 0; i < DataManager.getInstance(mContext).getDureesFilter()
				.size(); i++) {
			mDureeList.add(DataManager.getInstance(mContext).getDureesFilter()
					.get(i).getName());
		}
		for (int i = 0; i < DataManager.getInstance(mContext)
				.getDistanceFilter().size(); i++) {
			mDistanceList.add(DataManager.getInstance(mContext)
					.getDistanceFilter().get(i).getName());
		}
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_recherche);
		mListView = (ListView) findViewById(R.id.listViewRecherche);
		mTextViewField1 = (FontTextView) findViewById(R.id.textViewRechercheField1);
		mTextViewField2 = (FontTextView) findViewById(R.id.textViewRechercheField2);
		mRelativeLayoutType = (RelativeLayout) findViewById(R.id.relativeLayoutRechercheType);
		mImageViewType = (ImageView) findViewById(R.id.imageViewRechercheType);
		mLinearLayoutTop = (LinearLayout) findViewById(R.id.linearLayoutRechercheTop);
		mLinearLayoutTongue = (LinearLayout) findViewById(R.id.tongue);
		mTextViewVille = (FontTextView) findViewById(R.id.textViewRechercheVille);
		mTextViewArchi = (FontTextView) findViewById(R.id.textViewRechercheArchi);
		mTextViewDistanceAnnee = (FontTextView) findViewById(R.id.textViewRechercheDistanceAnnee);
		mTextViewDureeType = (FontTextView) findViewById(R.id.textViewRechercheDureeType);
		mLinearLayoutLaunch = (LinearLayout) findViewById(R.id.linearLayoutRecherchelaunch);
		mEditTextRecherche = (EditText) findViewById(R.id.editTextRechercheTop);
		mListViewFilter = (ListView) findViewById(R.id.listViewListPopup);
		mTextViewFilterPopupTitle = (FontTextView) findViewById(R.id.textViewListPopupTitle);
		mRelativeLayoutFilterPopup = (RelativeLayout) findViewById(R.id.relativeLayoutMainListPopup);
		// The filter popup is an in-layout overlay rather than a dialog; it starts hidden and is
		// toggled through its visibility.
		mRelativeLayoutFilterPopup.setVisibility(View.GONE);
		mImageViewBack = (ImageView) findViewById(R.id.imageViewRecherhceBack);
		mImageViewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A tap on the overlay outside its list closes it without changing any filter.
		mRelativeLayoutFilterPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRelativeLayoutFilterPopup.getVisibility() == View.VISIBLE) {
					mRelativeLayoutFilterPopup.setVisibility(View.GONE);
				}
			}
		});
		mEditTextRecherche.setTypeface(Typeface.createFromAsset(
				mContext.getAssets(), "fonts/din_medium.ttf"));
		// The tongue icon follows the drawer state: down when open, up when closed.
		mMultiDirectionSlidingDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.multiDirectionDrawer);
		mImageViewTongue = (ImageView) findViewById(R.id.imageViewTongue);
		mMultiDirectionSlidingDrawer
				.setOnDrawerOpenListener(new OnDrawerOpenListener() {

					@Override
					public void onDrawerOpened() {
						mImageViewTongue.setImageResource(R.drawable.icon_down);
					}
				});
		mMultiDirectionSlidingDrawer
				.setOnDrawerCloseListener(new OnDrawerCloseListener() {

					@Override
					public void onDrawerClosed() {
						mImageViewTongue.setImageResource(R.drawable.icon_up);
					}
				});
		// Building mode is the default, so its adapter is bound first; setTypeBatiments at the end
		// of onCreate rebinds it anyway.
		mListView.setAdapter(mBatimentsAdapter);
		mLinearLayoutLaunch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBatimentSearch) {
					// In building mode only city, architect, year, type and text count; distance
					// and duration are ignored. If all are empty, the tap does nothing and shows
					// no message.
					if (!FormUtils.isNullOrEmpty(mVille)
							|| !FormUtils.isNullOrEmpty(mArchitecte)
							|| !FormUtils.isNullOrEmpty(mAnneeConstruction)
							|| !FormUtils.isNullOrEmpty(mTypeConstruction)
							|| !FormUtils.isNullOrEmpty(mEditTextRecherche
									.getText().toString())) {
						mProgress.show();
						// Results are not passed to the callback; the client is expected to store
						// them in DataManager, where getAllBatimentsIdSearch is read below.
						CityScapeClient.getInstance().getSearchBatiment(
								mContext,
								mVille,
								mArchitecte,
								mAnneeConstruction,
								mTypeConstruction,
								mEditTextRecherche.getText().toString(),
								new OnFinishClientListener() {

									@Override
									public void onFinishClient() {
										mProgress.dismiss();
										mBatimentsAdapter
												.setData(DataManager
														.getInstance(mContext)
														.getAllBatimentsIdSearch());
										mBatimentsAdapter.notifyDataSetChanged();
										// Rebinding makes the list show building results even if
										// the walk adapter was bound last.
										mListView.setAdapter(mBatimentsAdapter);
										// The drawer opens even on zero results, and the toast
										// then explains the empty list.
										mMultiDirectionSlidingDrawer.open();
										if (DataManager
												.getInstance(mContext)
												.getAllBatimentsIdSearch()
												.size() == 0) {
											Toast.makeText(
													mContext,
													getResources()
															.getString(
																	R.string.recherche_no_result_batiment),
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFinishClient(String reponse) {

									}
								});
					}
				} else {
					// Walk mode counts city, architect, duration, distance and text instead of
					// year and type.
					if (!FormUtils.isNullOrEmpty(mVille)
							|| !FormUtils.isNullOrEmpty(mArchitecte)
							|| !FormUtils.isNullOrEmpty(mDuree)
							|| !FormUtils.isNullOrEmpty(mDistance)
							|| !FormUtils.isNullOrEmpty(mEditTextRecherche
									.getText().toString())) {
						mProgress.show();
						// Argument order here is distance then duration, unlike the filter slots,
						// where distance is 3 and duration is 4.
						CityScapeClient.getInstance().getSearchBalade(mContext,
								mVille, mArchitecte, mDistance, mDuree,
								mEditTextRecherche.getText().toString(),
								new OnFinishClientListener() {

									@Override
									public void onFinishClient() {
										mProgress.dismiss();
										mBaladesAdapter
												.setData(DataManager
														.getInstance(mContext)
														.getBaladesSearchResult());
										mBaladesAdapter.notifyDataSetChanged();
										mListView.setAdapter(mBaladesAdapter);
										mMultiDirectionSlidingDrawer.open();
										if (DataManager
												.getInstance(mContext)
												.getBaladesSearchResult().size() == 0) {
											Toast.makeText(
													mContext,
													getResources()
															.getString(
																	R.string.recherche_no_result_balade),
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onFinishClient(String reponse) {

									}
								});
					}
				}
			}
		});
		// The type button switches to the other mode; each switch clears the mode-specific filters
		// and empties the result list.
		mRelativeLayoutType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBatimentSearch) {
					setTypeBalades();
				} else {
					setTypeBatiments();
				}
			}
		});
		// A result opens its detail only if it belongs to the detected city; any other case goes
		// through the change-city prompt.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isBatimentSearch) {
					// The list position indexes getAllBatimentsIdSearch, and that value is passed
					// to getBatimentsSearchResult().get to fetch the tapped result.
					final Batiment resultbatiment = DataManager
							.getInstance(mContext).getBatimentsSearchResult()
							.get(DataManager.getInstance(mContext).getAllBatimentsIdSearch().get(position));
					// A result from the detected city opens directly from local data; any other
					// city, or no detected city yet, first asks the user to switch.
					if (DataManager.getInstance(mContext).getVilleDetect() != null
							&& resultbatiment.getVilleId() == DataManager.getInstance(mContext).getVilleDetect().getNid()) {
						// The detail screen needs the locally loaded building, looked up by the
						// result's nid; if it is not loaded, the tap does nothing.
						Batiment selectedbatiment = DataManager
								.getInstance(mContext).getBatiments()
								.get(resultbatiment.getNid());
						if (selectedbatiment != null) {
							// Only the results of the loaded city, in result order. If the nid is
							// not found the index stays 0. The loop does not stop early, so the
							// last matching index wins.
							ArrayList<Integer> batimentsId = DataManager.getInstance(mContext).getBatimentsIdLoaded(DataManager.getInstance(mContext).getAllBatimentsIdSearch());
							int positionInAllBatiments = 0;
							for (int i = 0; i < batimentsId.size(); i++) {
								if (selectedbatiment.getNid() == batimentsId.get(i)) {
									positionInAllBatiments = i;
								}
							}
							DataManager.getInstance(mContext)
									.setCurrentBatiment(selectedbatiment);
							// The detail screen receives the loaded city's result ids plus the
							// index of the chosen building, not only the building.
							DataManager.getInstance(mContext).setCurrentBatimentsId(batimentsId);
							DataManager.getInstance(mContext).setCurrentBatimentPosition(positionInAllBatiments);
							Intent i = new Intent(mContext,
									ActivityDetailBatimentSmartphone.class);
							startActivity(i);
						}
					} else {
						// Yes calls changeCity with the result's coordinates so its city's data is
						// loaded; No just closes the dialog.
						QuickAlert alert = new QuickAlert(mContext);
						alert.setMessage(getResources().getString(
								R.string.recherche_change_city));
						alert.setPositiveButton(
								getResources().getString(R.string.oui),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// false selects the building branch of changeCity.
										changeCity(false,
												resultbatiment.getNid(),
												resultbatiment
														.getLocalisation()
														.getLatitude(),
												resultbatiment
														.getLocalisation()
														.getLongitude());
									}
								});
						alert.setNegativeButton(
								getResources().getString(R.string.non), null);
						alert.show();
					}
				} else {
					// Walk results are indexed by list position directly, since the walk adapter
					// holds getBaladesSearchResult itself.
					final Balade resultbalade = DataManager.getInstance(mContext)
							.getBaladesSearchResult().get(position);
					if (DataManager.getInstance(mContext).getVilleDetect() != null
							&& resultbalade.getVilleId() == DataManager.getInstance(
							mContext).getVilleDetect().getNid()) {
						// Linear scan of the loaded walks by nid; it does not break, so the last
						// match wins, and with no match the tap does nothing.
						Balade selectedBalade = null;
						for (int i = 0; i < DataManager.getInstance(mContext)
								.getBalades().size(); i++) {
							if (resultbalade.getNid() == DataManager
									.getInstance(mContext).getBalades().get(i)
									.getNid()) {
								selectedBalade = DataManager.getInstance(mContext).getBalades()
										.get(i);
							}
						}
						if (selectedBalade != null) {
							DataManager.getInstance(mContext).setCurrentBalade(
									selectedBalade);
							Intent j = new Intent(mContext,
									ActivityDetailBaladeSmarphone.class);
							startActivity(j);
						}
					} else {
						QuickAlert alert = new QuickAlert(mContext);
						alert.setMessage(getResources().getString(
								R.string.recherche_change_city));
						alert.setPositiveButton(
								getResources().getString(R.string.oui),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// true selects the walk branch of changeCity.
										changeCity(true,
												resultbalade.getNid(),
												resultbalade.getLocalisation()
														.getLatitude(),
												resultbalade.getLocalisation()
														.getLongitude());
									}
								});
						alert.setNegativeButton(
								getResources().getString(R.string.non), null);
						alert.show();
					}
				}
			}
		});
		// One listener serves all four filter views; each view's tag must be a numeric string from
		// "1" to "4". Any other value throws NumberFormatException from Integer.valueOf.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored so the popup item click knows which filter the chosen position belongs
				// to.
				mCurrentFilterTag = Integer.valueOf((String) v.getTag());
				switch (mCurrentFilterTag) {
				case 1:
					mFilterAdapter = new ListFilterAdapter(mContext,
							mVillesList);
					mListViewFilter.setAdapter(mFilterAdapter);
					mTextViewFilterPopupTitle.setText(getResources().getString(
							R.string.recherche_popup_villes));
					break;
				case 2:
					mFilterAdapter = new ListFilterAdapter(mContext,
							mArchitectsList);
					mListViewFilter.setAdapter(mFilterAdapter);
					mTextViewFilterPopupTitle
							.setText(getResources().getString(
									R.string.recherche_popup_architectes));
					break;
				case 3:
					// Slot 3 lists construction years for buildings and distances for walks,
					// matching the label set by setTypeBatiments or setTypeBalades.
					if (isBatimentSearch) {
						mFilterAdapter = new ListFilterAdapter(mContext,
								mAnneeConstructionList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle.setText(getResources()
								.getString(R.string.recherche_popup_annee));
					} else {
						mFilterAdapter = new ListFilterAdapter(mContext,
								mDistanceList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle
								.setText(getResources()
										.getString(
												R.string.recherche_popup_distance));
					}
					break;
				case 4:
					// Slot 4 lists building types for buildings and durations for walks.
					if (isBatimentSearch) {
						mFilterAdapter = new ListFilterAdapter(mContext,
								mTypeBatimentList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle
								.setText(getResources()
										.getString(R.string.recherche_popup_types));
					} else {
						mFilterAdapter = new ListFilterAdapter(mContext,
								mDureeList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle
								.setText(getResources()
										.getString(R.string.recherche_popup_duree));
					}
					break;
				default:
					break;
				}
				// The popup is shown for every tag, even an unknown one, which then keeps whatever
				// adapter the list had before.
				mRelativeLayoutFilterPopup.setVisibility(View.VISIBLE);
			}
		};
		mTextViewVille.setOnClickListener(onClickListener);
		mTextViewArchi.setOnClickListener(onClickListener);
		mTextViewDistanceAnnee.setOnClickListener(onClickListener);
		mTextViewDureeType.setOnClickListener(onClickListener);

		// Sets both the visible label and the stored id for the filter in mCurrentFilterTag, then
		// closes the popup.
		mListViewFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (mCurrentFilterTag) {
				case 1:
					// Example: position 2 shows mVillesList.get(2) and stores the nid of
					// getVillesBatimentFilter().get(1). Position 0 shows "--" and clears mVille.
					mTextViewVille.setText(mVillesList.get(position));
					if (position > 0) {
						mVille = String.valueOf(DataManager
								.getInstance(mContext).getVillesBatimentFilter()
								.get(position - 1).getNid());
					} else {
						mVille = "";
					}
					break;
				case 2:
					mTextViewArchi.setText(mArchitectsList.get(position));
					if (position > 0) {
						// Architects expose their id through getNId, while the year, distance,
						// type and duration entries use getTId.
						mArchitecte = String.valueOf(DataManager
								.getInstance(mContext).getArchitectsFilter()
								.get(position - 1).getNId());
					} else {
						mArchitecte = "";
					}
					break;
				case 3:
					// The same slot writes mAnneeConstruction or mDistance depending on the mode
					// at the moment of the click.
					if (isBatimentSearch) {
						mTextViewDistanceAnnee.setText(mAnneeConstructionList
								.get(position));
						if (position > 0) {
							mAnneeConstruction = String.valueOf(DataManager
									.getInstance(mContext)
									.getAnneeConstructionFilter()
									.get(position - 1).getTId());
						} else {
							mAnneeConstruction = "";
						}
					} else {
						mTextViewDistanceAnnee.setText(mDistanceList
								.get(position));
						if (position > 0) {
							mDistance = String.valueOf(DataManager.getInstance(
									mContext).getDistanceFilter()
									.get(position - 1).getTId());
						} else {
							mDistance = "";
						}
					}
					break;
				case 4:
					// Likewise slot 4 writes mTypeConstruction or mDuree depending on the current
					// mode.
					if (isBatimentSearch) {
						mTextViewDureeType
								.setText(mTypeBatimentList.get(position));
						if (position > 0) {
							mTypeConstruction = String.valueOf(DataManager
									.getInstance(mContext)
									.getTypeBatimentFilter().get(position - 1)
									.getTId());
						} else {
							mTypeConstruction = "";
						}
					} else {
						mTextViewDureeType.setText(mDureeList.get(position));
						if (position > 0) {
							mDuree = String.valueOf(DataManager.getInstance(
									mContext).getDureesFilter()
									.get(position - 1).getTId());
						} else {
							mDuree = "";
						}
					}
					break;
				default:
					break;
				}
				// The popup closes after any choice, including the "--" entry.
				mRelativeLayoutFilterPopup.setVisibility(View.GONE);
			}
		});
		// Puts the screen in building mode and applies its labels and colors.
		setTypeBatiments();
	}

	/**
	 * Loads the data for the given coordinates, then opens the detail of the item with nid id;
	 * isBalade chooses between the walk and building lookups.
	 */
	private void changeCity(final boolean isBalade, final int id,
			double latitude, double longitude) {
		mProgress.show();
		// The callback searches getBalades and getBatiments, so it relies on the client having
		// replaced them with the new location's data before calling onFinishClient().
		CityScapeClient.getInstance().getDataFromLocation(mContext, latitude,
				longitude, new OnFinishClientListener() {

					@Override
					public void onFinishClient() {
						mProgress.dismiss();
						if (isBalade) {
							// Same last-match scan as the result click; if the walk is still not
							// found after loading, no screen opens.
							Balade selectedBalade = null;
							for (int i = 0; i < DataManager
									.getInstance(mContext).getBalades().size(); i++) {
								if (id == DataManager.getInstance(mContext)
										.getBalades().get(i).getNid()) {
									selectedBalade = DataManager.getInstance(
											mContext).getBalades().get(i);
								}
							}
							if (selectedBalade != null) {
								DataManager.getInstance(mContext)
										.setCurrentBalade(selectedBalade);
								Intent j = new Intent(mContext,
										ActivityDetailBaladeSmarphone.class);
								startActivity(j);
							}
						} else {
							// If the building is absent from the newly loaded data, nothing
							// happens beyond dismissing the progress dialog.
							Batiment selectedbatiment = DataManager
									.getInstance(mContext).getBatiments()
									.get(id);
							if (selectedbatiment != null) {
								// Same id list and position as the result click path. If the nid
								// is not among the loaded ids, position 0 is passed to the detail
								// screen.
								ArrayList<Integer> batimentsId = DataManager.getInstance(mContext).getBatimentsIdLoaded(DataManager.getInstance(mContext).getAllBatimentsIdSearch());
								int positionInAllBatiments = 0;
								for (int i = 0; i < batimentsId.size(); i++) {
									if (selectedbatiment.getNid() == batimentsId.get(i)) {
										positionInAllBatiments = i;
									}
								}
								DataManager.getInstance(mContext)
										.setCurrentBatiment(selectedbatiment);
								DataManager.getInstance(mContext).setCurrentBatimentsId(batimentsId);
								DataManager.getInstance(mContext).setCurrentBatimentPosition(positionInAllBatiments);
								Intent i = new Intent(mContext,
										ActivityDetailBatimentSmartphone.class);
								startActivity(i);
							}
						}
					}

					@Override
					public void onFinishClient(String reponse) {

					}
				});
	}

	/**
	 * The type button is painted in the walk color with the walk icon, showing what a tap switches
	 * to, while the header, tongue and text field take the building color.
	 */
	private void setTypeBatiments() {
		mTextViewField1.setText(getResources().getString(
				R.string.recherche_annee));
		mTextViewField2.setText(getResources()
				.getString(R.string.recherche_type));
		mRelativeLayoutType.setBackgroundColor(getResources().getColor(
				R.color.green_balade));
		mImageViewType.setImageResource(R.drawable.icon_balades);
		mLinearLayoutTop.setBackgroundColor(getResources().getColor(
				R.color.blue_batiment));
		mLinearLayoutTongue.setBackgroundColor(getResources().getColor(
				R.color.blue_batiment));
		mEditTextRecherche.setBackgroundColor(getResources().getColor(
				R.color.blue_batiment));
		// Only the mode-specific filters and their labels are cleared; city, architect and the
		// search text carry over between modes.
		mTextViewDistanceAnnee.setText("");
		mTextViewDureeType.setText("");
		mDistance = "";
		mDuree = "";
		mAnneeConstruction = "";
		mTypeConstruction = "";
		isBatimentSearch = true;
		// Emptying the adapter keeps results from the other mode from staying on screen under
		// building-mode filters.
		mBatimentsAdapter.setData(new ArrayList<Integer>());
		mBatimentsAdapter.notifyDataSetChanged();
		mListView.setAdapter(mBatimentsAdapter);
	}

	/**
	 * Mirror of setTypeBatiments: colors swap, slot labels become distance and duration, and the
	 * walk adapter is bound empty.
	 */
	private void setTypeBalades() {
		mTextViewField1.setText(getResources().getString(
				R.string.recherche_distance));
		mTextViewField2.setText(getResources()
				.getString(R.string.recherche_duree));
		mRelativeLayoutType.setBackgroundColor(getResources().getColor(
				R.color.blue_batiment));
		mImageViewType.setImageResource(R.drawable.icon_batiments);
		mLinearLayoutTop.setBackgroundColor(getResources().getColor(
				R.color.green_balade));
		mLinearLayoutTongue.setBackgroundColor(getResources().getColor(
				R.color.green_balade));
		mEditTextRecherche.setBackgroundColor(getResources().getColor(
				R.color.green_balade));
		mTextViewDistanceAnnee.setText("");
		mTextViewDureeType.setText("");
		mDistance = "";
		mDuree = "";
		mAnneeConstruction = "";
		mTypeConstruction = "";
		// Set after clearing, so later listeners read walk-mode filters and call getSearchBalade.
		isBatimentSearch = false;
		mBaladesAdapter.setData(new ArrayList<Balade>());
		mBaladesAdapter.notifyDataSetChanged();
		mListView.setAdapter(mBaladesAdapter);
	}

	/**
	 * Back first closes the filter popup, then the open drawer, and only after both leaves the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (mRelativeLayoutFilterPopup.getVisibility() == View.VISIBLE) {
			mRelativeLayoutFilterPopup.setVisibility(View.GONE);
		} else if (mMultiDirectionSlidingDrawer.isOpened()) {
			mMultiDirectionSlidingDrawer.close();
		} else {
			super.onBackPressed();
		}
	}
}
