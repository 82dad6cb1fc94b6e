/*
 * Drives a tablet search screen that switches between two modes, buildings and walks, which share
 * one grid, one filter popup and four filter slots. onCreate copies the filter choices from
 * DataManager into string lists, wires the custom action bar, the filter views, the launch button
 * and the grid, then calls setTypeBatiments so the screen starts in building mode. Picking a
 * filter entry stores an id string in one of the m* criteria fields. The launch button sends those
 * fields and the typed text to CityScapeClient, and its completion callback reloads the grid from
 * DataManager's search results. Tapping a result opens a detail screen straight away when it
 * belongs to the detected city; otherwise it offers changeCity, which reloads data from the
 * result's coordinates before opening the detail screen.
 */
package com.vallezo.cityscape.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.vallezo.cityscape.R;
import com.vallezo.cityscape.adapter.GridSearchBaladesAdapter;
import com.vallezo.cityscape.adapter.GridSearchBatimentsAdapter;
import com.vallezo.cityscape.adapter.ListFilterAdapter;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.vallezo.cityscape.webservices.CityScapeClient.OnFinishClientListener;
import com.vallezo.cityscape.widget.FontTextView;
import com.elletor.utils.FormUtils;
import com.elletor.utils.QuickAlert;

import java.util.ArrayList;

/**
 * Extends SherlockActivity so getSupportActionBar returns the ActionBarSherlock bar that receives
 * the custom header view.
 */
public class ActivityRechercheTablet extends SherlockActivity {

	private GridView mGridView;
	/**
	 * Both adapters are reused for the whole activity: their data is replaced through setData, and
	 * the grid is re-pointed at whichever one matches the current mode.
	 */
	private GridSearchBatimentsAdapter mBatimentAdapter;
	private GridSearchBaladesAdapter mBaladeAdapter;

	private EditText mEditTextRecherche;
	private RelativeLayout mRelativeLayoutChangeType;
	private ImageView mImageViewChangeType;
	private FontTextView mTextViewChangeType;
	private LinearLayout mLinearLayoutTop;

	// filtres
	private FontTextView mTextViewVilleTitle;
	/**
	 * Value views show the chosen label. Slots 3 and 4 mean year and type in building mode, and
	 * distance and duration in walk mode; setTypeBatiments and setTypeBalades relabel their title
	 * views.
	 */
	private FontTextView mTextViewVille;
	private FontTextView mTextViewArchitecteTitle;
	private FontTextView mTextViewArchitecte;
	private FontTextView mTextViewAnneeDistanceTitle;
	private FontTextView mTextViewAnneeDistance;
	private FontTextView mTextViewTypeDureeTitle;
	private FontTextView mTextViewTypeDuree;
	/**
	 * Tapping this layout starts the search for the current mode.
	 */
	private LinearLayout mLinearLayoutLaunch;

	private ListView mListViewFilter;
	/**
	 * Overlay holding mListViewFilter. It is hidden at start and shown by any filter view tap.
	 * Choosing an entry, tapping the overlay or pressing back hides it again.
	 */
	private RelativeLayout mRelativeLayoutFilterPopup;
	private FontTextView mTextViewFilterPopupTitle;

	// filtres list content
	private ArrayList<String> mVillesList;
	/**
	 * Each list starts with a "--" entry at index 0 meaning no filter, followed by one label per
	 * DataManager filter item in the same order. List position p therefore matches filter item p -
	 * 1.
	 */
	private ArrayList<String> mArchitectsList;
	private ArrayList<String> mTypeBatimentList;
	private ArrayList<String> mAnneeConstructionList;
	private ArrayList<String> mDureeList;
	private ArrayList<String> mDistanceList;

	/**
	 * A new adapter is built each time a filter slot is opened.
	 */
	private ListFilterAdapter mFilterAdapter;

	/**
	 * Mode flag, true for buildings and false for walks. The mode toggle, the launch button, the
	 * grid click handler and slots 3 and 4 of the filter popup all read it.
	 */
	boolean isBatiments = true;

	private ProgressDialog mProgress;

	/**
	 * Kept as a field so changeCity can refresh the city name after loading another city's data.
	 */
	private FontTextView cityText;

	/**
	 * Criteria sent to the search, where an empty string means unset. Each holds the id of a
	 * picked filter item turned into text with String.valueOf, not its label. mVille and
	 * mArchitecte survive a mode switch, while both setType methods clear the other four.
	 */
	private String mVille = "";
	private String mArchitecte = "";
	private String mDistance = "";
	private String mDuree = "";
	private String mAnneeConstruction = "";
	private String mTypeConstruction = "";

	/**
	 * Number (1 to 4) of the filter slot whose popup is open. The list click handler reads it to
	 * know which field to update; it is -1 until the first filter view is tapped.
	 */
	private int mCurrentFilterTag = -1;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set first because the progress dialog, the adapters and every DataManager call below
		// take this context.
		mContext = this;

		// Not cancelable, so the back key does not dismiss it while a search or city load runs;
		// only the completion callbacks dismiss it.
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle(getResources().getString(R.string.chargement_en_cours));
		mProgress.setMessage(getResources().getString(R.string.veuillez_patienter));
		mProgress.setCancelable(false);

		// Building results are held as ids (Integer) while walk results are Balade objects; both
		// adapters start empty.
		mBatimentAdapter = new GridSearchBatimentsAdapter(mContext, new ArrayList<Integer>());
		mBaladeAdapter = new GridSearchBaladesAdapter(mContext, new ArrayList<Balade>());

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

		// charger les listes
		for (int i = 0; i < DataManager.getInstance(mContext).getVillesBatimentFilter().size(); i++) {
			// The DataManager getter is called again for each bound check and each item. The lists
			// are copied only here in onCreate, so later changes to the filter data do not reach
			// the popup while this activity lives.
			mVillesList.add(DataManager.getInstance(mContext).getVillesBatimentFilter().get(i).getTitle());
		}

		for (int i = 0; i < DataManager.getInstance(mContext).getArchitectsFilter().size(); i++) {
			mArchitectsList.add(DataManager.getInstance(mContext).getArchitectsFilter().get(i).getTitle());
		}

		for (int i = 0; i < DataManager.getInstance(mContext).getTypeBatimentFilter().size(); i++) {
			// Building types, years, durations and distances are labelled with getName, while
			// cities and architects use getTitle.
			mTypeBatimentList.add(DataManager.getInstance(mContext).getTypeBatimentFilter().get(i).getName());
		}

		for (int i = 0; i < DataManager.getInstance(mContext).getAnneeConstructionFilter().size(); i++) {
			mAnneeConstructionList.add(DataManager.getInstance(mContext).getAnneeConstructionFilter().get(i).getName());
		}

		for (int i = 0; i < DataManager.getInstance(mContext).getDureesFilter().size(); i++) {
			mDureeList.add(DataManager.getInstance(mContext).getDureesFilter().get(i).getName());
		}

		for (int i = 0; i < DataManager.getInstance(mContext).getDistanceFilter().size(); i++) {
			mDistanceList.add(DataManager.getInstance(mContext).getDistanceFilter().get(i).getName());
		}

		// action bar
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout customView = (RelativeLayout) inflater.inflate(
				R.layout.custom_action_bar, null);

		ImageView buttonMenu = (ImageView) customView.findViewById(R.id.imageViewButtonMenu);
		// The menu button shows a back icon, and, like the back text, it only finishes the
		// activity.
		buttonMenu.setImageResource(R.drawable.icon_back);

		FontTextView backText = (FontTextView) customView.findViewById(R.id.textViewBack);

		cityText = (FontTextView) customView.findViewById(R.id.textViewCity);

		// With no detected city, the header's city text keeps whatever the inflated layout holds.
		if (DataManager.getInstance(mContext).getVilleDetect() != null) {
			cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
		}

		ImageView buttonInfos = (ImageView) customView.findViewById(R.id.imageViewButtonInfos);
		buttonInfos.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, ActivityInfosTablet.class);
				startActivity(i);

			}
		});

		OnClickListener backOnclickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		buttonMenu.setOnClickListener(backOnclickListener);
		backText.setOnClickListener(backOnclickListener);

		ImageView buttonHome = (ImageView) customView.findViewById(R.id.imageViewButtonHome);
		buttonHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike back, home hands Consts.RESULT_CLOSE to the calling activity before
				// finishing.
				setResult(Consts.RESULT_CLOSE);
				finish();
			}
		});

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// Hides the standard home, up and title items so that customView alone fills the bar,
		// stretched by the MATCH_PARENT params.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(customView, params);

		setContentView(R.layout.activity_recherche);

		mGridView = (GridView) findViewById(R.id.gridViewRecherche);
		mLinearLayoutTop = (LinearLayout) findViewById(R.id.linearLayoutSearchTop);
		mTextViewVilleTitle = (FontTextView) findViewById(R.id.textViewRechercheVilleTitle);
		mTextViewVille = (FontTextView) findViewById(R.id.textViewRechercheVille);
		mTextViewArchitecteTitle = (FontTextView) findViewById(R.id.textViewRechercheArchitecteTitle);
		mTextViewArchitecte = (FontTextView) findViewById(R.id.textViewRechercheArchitecte);
		mTextViewAnneeDistanceTitle = (FontTextView) findViewById(R.id.textViewRechercheAnneeDistanceTitle);
		mTextViewAnneeDistance = (FontTextView) findViewById(R.id.textViewRechercheAnneeDistance);
		mTextViewTypeDureeTitle = (FontTextView) findViewById(R.id.textViewRechercheTypeDureeTitle);
		mTextViewTypeDuree = (FontTextView) findViewById(R.id.textViewRechercheTypeDuree);

		mLinearLayoutLaunch = (LinearLayout) findViewById(R.id.linearLAyoutrechercheLaunch);

		mEditTextRecherche = (EditText) findViewById(R.id.textViewSearchTitle);
		mRelativeLayoutChangeType = (RelativeLayout) findViewById(R.id.relativeLayoutRechercheChangeType);
		mImageViewChangeType = (ImageView) findViewById(R.id.imageViewRechercheChangeType);

		mListViewFilter = (ListView) findViewById(R.id.listViewListPopup);
		mTextViewFilterPopupTitle = (FontTextView) findViewById(R.id.textViewListPopupTitle);
		mRelativeLayoutFilterPopup = (RelativeLayout) findViewById(R.id.relativeLayoutMainListPopup);

		mRelativeLayoutFilterPopup.setVisibility(View.GONE);

		mTextViewChangeType = (FontTextView) findViewById(R.id.textViewRechercheChangeType);

		// A tap on the overlay itself closes the popup without changing any criterion.
		mRelativeLayoutFilterPopup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRelativeLayoutFilterPopup.getVisibility() == View.VISIBLE) {
					mRelativeLayoutFilterPopup.setVisibility(View.GONE);
				}
			}
		});

		mGridView.setAdapter(mBatimentAdapter);

		mRelativeLayoutChangeType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each toggle empties the grid and clears the four mode-dependent criteria,
				// through setTypeBatiments or setTypeBalades.
				if (isBatiments) {
					setTypeBalades();
				} else {
					setTypeBatiments();
				}

			}
		});

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In building mode the grid position indexes getAllBatimentsIdSearch, the same
				// list the search callback gives mBatimentAdapter. The id found there is passed to
				// getBatimentsSearchResult().get to reach the result.
				if (isBatiments) {

					// recherche du batiment correspondant
					final Batiment resultbatiment = DataManager.getInstance(mContext)
							.getBatimentsSearchResult()
							.get(DataManager.getInstance(mContext)
									.getAllBatimentsIdSearch().get(position));

					// si la ville de detection correspond à la ville du
					// batiment --> pas de
					// rechargement des données; sans ville détectée, on
					// propose de changer de ville
					if (DataManager.getInstance(mContext).getVilleDetect() != null
							&& resultbatiment.getVilleId() == DataManager.getInstance(mContext)
							.getVilleDetect().getNid()) {

						// The matching building is then fetched from the loaded city data by its
						// nid; if that lookup returns null, nothing opens.
						Batiment selectedbatiment = DataManager.getInstance(mContext).getBatiments()
								.get(resultbatiment.getNid());
						if (selectedbatiment != null) {
							// position du batiment dans les résultats de
							// recherche
							// parmi les résultats de la ville chargée seulement
							ArrayList<Integer> batimentsId = DataManager.getInstance(mContext)
									.getBatimentsIdLoaded(DataManager.getInstance(mContext)
											.getAllBatimentsIdSearch());
							// The loop keeps the last index whose id matches, and the position
							// stays 0 if none matches. Example: ids [12, 7, 30] and nid 7 give 1.
							int positionInAllBatiments = 0;
							for (int i = 0; i < batimentsId.size(); i++) {
								if (selectedbatiment.getNid() == batimentsId.get(i)) {
									positionInAllBatiments = i;
								}
							}

							// The detail screen receives the selected building together with the
							// loaded city's search result ids and its index in that list. All
							// three must be set before startActivity.
							DataManager.getInstance(mContext)
									.setCurrentBatiment(selectedbatiment);
							DataManager
									.getInstance(mContext)
									.setCurrentBatimentsId(batimentsId);
							DataManager.getInstance(mContext)
									.setCurrentBatimentPosition(positionInAllBatiments);

							Intent i = new Intent(mContext,
									ActivityDetailBatimentTablet.class);
							startActivity(i);
						}

					} else {
						// When the cities differ or none is detected, the user is asked first.
						// "non" just closes the alert, and "oui" calls changeCity with the
						// building's nid and coordinates.
						QuickAlert alert = new QuickAlert(mContext);
						alert.setMessage(getResources().getString(R.string.recherche_change_city));
						alert.setPositiveButton(getResources().getString(R.string.oui),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										changeCity(false, resultbatiment.getNid(),
												resultbatiment.getLocalisation().getLatitude(),
												resultbatiment.getLocalisation().getLongitude());
									}
								});
						alert.setNegativeButton(getResources().getString(R.string.non), null);
						alert.show();
					}

				} else {
					// recherche de la balade correspondante
					final Balade resultbalade = DataManager.getInstance(mContext)
							.getBaladesSearchResult().get(position);

					// si la ville de detection correspond à la ville da la
					// balade --> pas de
					// rechargement des données; sans ville détectée, on
					// propose de changer de ville
					if (DataManager.getInstance(mContext).getVilleDetect() != null
							&& resultbalade.getVilleId() == DataManager.getInstance(mContext)
							.getVilleDetect().getNid()) {

						// In walk mode the grid position indexes getBaladesSearchResult directly,
						// because mBaladeAdapter is fed that list. The loaded walks are then
						// scanned for the same nid; the last match wins, and no match opens
						// nothing.
						Balade selectedBalade = null;
						for (int i = 0; i < DataManager.getInstance(mContext).getBalades().size(); i++) {
							if (resultbalade.getNid() == DataManager.getInstance(mContext)
									.getBalades().get(i).getNid()) {
								selectedBalade = DataManager.getInstance(mContext).getBalades()
										.get(i);
							}
						}

						if (selectedBalade != null) {
							DataManager.getInstance(mContext).setCurrentBalade(
									selectedBalade);

							Intent i = new Intent(mContext, ActivityDetailBaladeTablet.class);
							startActivity(i);
						}

					} else {
						// Same confirmation as for buildings, but changeCity gets true so it looks
						// the id up among walks.
						QuickAlert alert = new QuickAlert(mContext);
						alert.setMessage(getResources().getString(R.string.recherche_change_city));
						alert.setPositiveButton(getResources().getString(R.string.oui),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										changeCity(true, resultbalade.getNid(),
												resultbalade.getLocalisation().getLatitude(),
												resultbalade.getLocalisation().getLongitude());

									}
								});
						alert.setNegativeButton(getResources().getString(R.string.non), null);
						alert.show();
					}
				}
			}

		});

		mLinearLayoutLaunch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isBatiments) {
					// A building search runs only if at least one of city, architect, year, type
					// or typed text is set. With all of them empty, the tap does nothing and shows
					// no message.
					if (!FormUtils.isNullOrEmpty(mVille) || !FormUtils.isNullOrEmpty(mArchitecte)
							|| !FormUtils.isNullOrEmpty(mAnneeConstruction)
							|| !FormUtils.isNullOrEmpty(mTypeConstruction)
							|| !FormUtils.isNullOrEmpty(mEditTextRecherche.getText().toString())) {

						// Shown before the request and dismissed only in the no-argument
						// onFinishClient, so the screen stays blocked until that callback arrives.
						mProgress.show();
						CityScapeClient.getInstance().getSearchBatiment(mContext, mVille,
								mArchitecte, mAnneeConstruction, mTypeConstruction,
								mEditTextRecherche.getText().toString(),
								new OnFinishClientListener() {

									// This string variant of the callback is left empty; the
									// results are read from DataManager in the other variant.
									@Override
									public void onFinishClient(String reponse) {
									}

									@Override
									public void onFinishClient() {
										mProgress.dismiss();
										// Reads the ids DataManager holds after the request,
										// refreshes the adapter and re-attaches it to the grid. An
										// empty list leaves an empty grid plus a short toast.
										mBatimentAdapter.setData(DataManager.getInstance(mContext)
												.getAllBatimentsIdSearch());
										mBatimentAdapter.notifyDataSetChanged();
										mGridView.setAdapter(mBatimentAdapter);

										if (DataManager.getInstance(mContext)
												.getAllBatimentsIdSearch().size() == 0) {
											Toast.makeText(
													mContext,
													getResources()
															.getString(
																	R.string.recherche_no_result_batiment),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

					}

				} else {
					// The walk search checks distance and duration instead of year and type; city,
					// architect and text count in both modes.
					if (!FormUtils.isNullOrEmpty(mVille)
							|| !FormUtils.isNullOrEmpty(mArchitecte)
							|| !FormUtils.isNullOrEmpty(mDuree)
							|| !FormUtils.isNullOrEmpty(mDistance)
							|| !FormUtils.isNullOrEmpty(mEditTextRecherche.getText().toString())) {

						mProgress.show();
						// For walks the argument order is city, architect, distance, duration,
						// then text.
						CityScapeClient.getInstance().getSearchBalade(mContext, mVille, mArchitecte,
								mDistance, mDuree, mEditTextRecherche.getText().toString(),
								new OnFinishClientListener() {

									@Override
									public void onFinishClient(String reponse) {
									}

									@Override
									public void onFinishClient() {
										mProgress.dismiss();
										mBaladeAdapter.setData(DataManager.getInstance(mContext)
												.getBaladesSearchResult());
										mBaladeAdapter.notifyDataSetChanged();
										mGridView.setAdapter(mBaladeAdapter);

										if (DataManager.getInstance(mContext)
												.getBaladesSearchResult().size() == 0) {
											Toast.makeText(
													mContext,
													getResources()
															.getString(
																	R.string.recherche_no_result_balade),
													Toast.LENGTH_SHORT).show();
										}
									}
								});

					}
				}
			}
		});

		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every filter title and value view needs a String tag holding a number: a null
				// tag or non-numeric text makes Integer.valueOf throw before the switch. Tag 1 is
				// city, 2 architect, 3 year or distance, and 4 type or duration, depending on
				// mode.
				mCurrentFilterTag = Integer.valueOf((String) v.getTag());
				switch (mCurrentFilterTag) {
				case 1:
					mFilterAdapter = new ListFilterAdapter(mContext, mVillesList);
					mListViewFilter.setAdapter(mFilterAdapter);
					mTextViewFilterPopupTitle.setText(getResources().getString(
							R.string.recherche_popup_villes));
					break;

				case 2:
					mFilterAdapter = new ListFilterAdapter(mContext, mArchitectsList);
					mListViewFilter.setAdapter(mFilterAdapter);
					mTextViewFilterPopupTitle.setText(getResources().getString(
							R.string.recherche_popup_architectes));
					break;

				case 3:
					if (isBatiments) {
						mFilterAdapter = new ListFilterAdapter(mContext,
								mAnneeConstructionList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle.setText(getResources().getString(
								R.string.recherche_popup_annee));
					} else {
						mFilterAdapter = new ListFilterAdapter(mContext, mDistanceList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle.setText(getResources().getString(
								R.string.recherche_popup_distance));
					}
					break;

				case 4:
					if (isBatiments) {
						mFilterAdapter = new ListFilterAdapter(mContext, mTypeBatimentList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle.setText(getResources().getString(
								R.string.recherche_popup_types));
					} else {
						mFilterAdapter = new ListFilterAdapter(mContext, mDureeList);
						mListViewFilter.setAdapter(mFilterAdapter);
						mTextViewFilterPopupTitle.setText(getResources().getString(
								R.string.recherche_popup_duree));
					}
					break;

				// Any other number keeps the previous adapter and title, and the popup below still
				// opens.
				default:
					break;
				}

				mRelativeLayoutFilterPopup.setVisibility(View.VISIBLE);

			}
		};

		// The title and value of each slot share the listener, so tapping either opens the same
		// list.
		mTextViewVilleTitle.setOnClickListener(onClickListener);
		mTextViewVille.setOnClickListener(onClickListener);
		mTextViewArchitecteTitle.setOnClickListener(onClickListener);
		mTextViewArchitecte.setOnClickListener(onClickListener);
		mTextViewAnneeDistanceTitle.setOnClickListener(onClickListener);
		mTextViewAnneeDistance.setOnClickListener(onClickListener);
		mTextViewTypeDureeTitle.setOnClickListener(onClickListener);
		mTextViewTypeDuree.setOnClickListener(onClickListener);

		mListViewFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position 0 is the "--" entry: it shows "--" and resets the field to "". Any
				// other position p reads filter item p - 1 from DataManager. Example: position 2
				// in the city list stores the nid of getVillesBatimentFilter().get(1).
				switch (mCurrentFilterTag) {
				case 1:
					mTextViewVille.setText(mVillesList.get(position));

					if (position > 0) {
						mVille = String.valueOf(DataManager.getInstance(mContext)
								.getVillesBatimentFilter().get(position - 1)
								.getNid());
					} else {
						mVille = "";
					}
					break;

				case 2:
					mTextViewArchitecte.setText(mArchitectsList.get(position));

					if (position > 0) {
						// Architects read getNId and cities read getNid, while years, distances,
						// types and durations read getTId.
						mArchitecte = String.valueOf(DataManager
								.getInstance(mContext).getArchitectsFilter()
								.get(position - 1).getNId());
					} else {
						mArchitecte = "";
					}
					break;

				case 3:
					// Slot 3 writes mAnneeConstruction in building mode and mDistance in walk
					// mode, each from the list matching that mode.
					if (isBatiments) {
						mTextViewAnneeDistance.setText(mAnneeConstructionList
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
						mTextViewAnneeDistance.setText(mDistanceList
								.get(position));
						if (position > 0) {
							mDistance = String.valueOf(DataManager
									.getInstance(mContext).getDistanceFilter()
									.get(position - 1).getTId());
						} else {
							mDistance = "";
						}
					}
					break;

				case 4:
					if (isBatiments) {
						mTextViewTypeDuree.setText(mTypeBatimentList
								.get(position));
						if (position > 0) {
							mTypeConstruction = String.valueOf(DataManager
									.getInstance(mContext)
									.getTypeBatimentFilter().get(position - 1)
									.getTId());
						} else {
							mTypeConstruction = "";
						}
					} else {
						mTextViewTypeDuree.setText(mDureeList.get(position));
						if (position > 0) {
							mDuree = String.valueOf(DataManager.getInstance(mContext)
									.getDureesFilter().get(position - 1)
									.getTId());
						} else {
							mDuree = "";
						}
					}
					break;

				default:
					break;
				}

				// Any pick, including "--", closes the popup.
				mRelativeLayoutFilterPopup.setVisibility(View.GONE);

			}
		});

		// Applies the building colours, labels and empty grid at startup, in line with the initial
		// true value of isBatiments.
		setTypeBatiments();
	}

	/**
	 * Loads data for the city around the given coordinates, then opens the detail screen of the
	 * item with the given nid from the newly loaded data. isBalade picks the walk or building
	 * path; if the item is not found, the dialog closes and nothing opens. The header's city name
	 * is refreshed only when a city is detected after the load.
	 */
	private void changeCity(final boolean isBalade, final int id, double latitude,
			double longitude) {
		mProgress.show();
		CityScapeClient.getInstance().getDataFromLocation(mContext, latitude, longitude, new OnFinishClientListener() {

			@Override
			public void onFinishClient(String reponse) {
			}

			@Override
			public void onFinishClient() {
				mProgress.dismiss();

				if (DataManager.getInstance(mContext).getVilleDetect() != null) {
					cityText.setText(DataManager.getInstance(mContext).getVilleDetect().getTitle());
				}

				if (isBalade) {

					// Same last-match scan by nid as in the grid handler, run on the reloaded
					// walks.
					Balade selectedBalade = null;
					for (int i = 0; i < DataManager.getInstance(mContext).getBalades().size(); i++) {
						if (id == DataManager.getInstance(mContext).getBalades()
								.get(i).getNid()) {
							selectedBalade = DataManager.getInstance(mContext)
									.getBalades().get(i);
						}
					}

					if (selectedBalade != null) {
						DataManager.getInstance(mContext).setCurrentBalade(
								selectedBalade);

						Intent i = new Intent(mContext, ActivityDetailBaladeTablet.class);
						startActivity(i);
					}

				} else {
					// Same steps as the same-city building branch: look the building up by nid,
					// find its index in getBatimentsIdLoaded over the search ids, store the
					// building, id list and index in DataManager, then open the detail screen.
					Batiment selectedbatiment = DataManager.getInstance(mContext)
							.getBatiments().get(id);
					if (selectedbatiment != null) {
						// position du batiment dans les résultats de
						// recherche
						ArrayList<Integer> batimentsId = DataManager.getInstance(mContext)
								.getBatimentsIdLoaded(DataManager.getInstance(mContext)
										.getAllBatimentsIdSearch());
						int position = 0;
						for (int i = 0; i < batimentsId.size(); i++) {
							if (selectedbatiment.getNid() == batimentsId.get(i)) {
								position = i;
							}
						}

						DataManager.getInstance(mContext).setCurrentBatiment(
								selectedbatiment);
						DataManager
								.getInstance(mContext)
								.setCurrentBatimentsId(batimentsId);
						DataManager.getInstance(mContext)
								.setCurrentBatimentPosition(position);

						Intent i = new Intent(mContext, ActivityDetailBatimentTablet.class);
						startActivity(i);
					}
				}

			}
		});

	}

	/**
	 * Switches to building mode. It empties the grid, applies the blue building colours, shows the
	 * walk button as the toggle target, and relabels slots 3 and 4 as year and type. City and
	 * architect choices and their labels are kept.
	 */
	private void setTypeBatiments() {

		// vider l'adapter
		mBatimentAdapter.setData(new ArrayList<Integer>());
		mBatimentAdapter.notifyDataSetChanged();
		mGridView.setAdapter(mBatimentAdapter);

		mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
		mGridView.setBackgroundColor(getResources().getColor(R.color.light_blue_batiment));
		mEditTextRecherche.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
		mRelativeLayoutChangeType.setBackgroundColor(getResources().getColor(R.color.green_balade));
		mImageViewChangeType.setImageResource(R.drawable.icon_balades);
		mTextViewChangeType.setText(getResources().getString(R.string.recherche_balades));

		mTextViewAnneeDistanceTitle.setText(getResources().getString(R.string.recherche_annee));
		mTextViewTypeDureeTitle.setText(getResources().getString(R.string.recherche_type));

		mTextViewAnneeDistance.setText("--");
		mTextViewTypeDuree.setText("--");

		// All four mode-dependent fields are cleared, matching the two labels reset to "--" above.
		mDistance = "";
		mDuree = "";
		mAnneeConstruction = "";
		mTypeConstruction = "";

		isBatiments = true;
	}

	/**
	 * Mirror of setTypeBatiments for walks: green colours, the building button as toggle target,
	 * and slots 3 and 4 relabelled distance and duration. City and architect choices survive.
	 */
	private void setTypeBalades() {

		// vider l'adapter
		mBaladeAdapter.setData(new ArrayList<Balade>());
		mBaladeAdapter.notifyDataSetChanged();
		mGridView.setAdapter(mBaladeAdapter);

		mLinearLayoutTop.setBackgroundColor(getResources().getColor(R.color.green_balade));
		mGridView.setBackgroundColor(getResources().getColor(R.color.light_green_balade));
		mEditTextRecherche.setBackgroundColor(getResources().getColor(R.color.green_balade));
		mRelativeLayoutChangeType.setBackgroundColor(getResources().getColor(R.color.blue_batiment));
		mImageViewChangeType.setImageResource(R.drawable.icon_batiments);
		mTextViewChangeType.setText(getResources().getString(R.string.recherche_batiments));

		mTextViewAnneeDistanceTitle.setText(getResources().getString(R.string.recherche_distance));
		mTextViewTypeDureeTitle.setText(getResources().getString(R.string.recherche_duree));

		mTextViewAnneeDistance.setText("--");
		mTextViewTypeDuree.setText("--");

		mDistance = "";
		mDuree = "";
		mAnneeConstruction = "";
		mTypeConstruction = "";

		isBatiments = false;
	}

	/**
	 * Back first closes an open filter popup, and leaves the activity only when the popup is
	 * hidden.
	 */
	@Override
	public void onBackPressed() {
		if (mRelativeLayoutFilterPopup.getVisibility() == View.VISIBLE) {
			mRelativeLayoutFilterPopup.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
