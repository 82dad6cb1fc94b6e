/*
 * Holds the app's parsed content in memory and shares it between screens. One instance lives on
 * the application object. populateData fills the cities, balades, batiments, news blocs and
 * actualites from the main JSON response. The two search methods and the two filter methods fill
 * their own separate collections, so a search never replaces the main content. Favourites and
 * notes are loaded from storage with Utils.load, and after each change the whole collection is
 * written back with Utils.save. The tablet flag has to be set before any parsing, because it
 * decides which image formats are read for batiments.
 */
package com.vallezo.cityscape.data;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.vallezo.cityscape.CityScapeApplication;
import com.vallezo.cityscape.model.Actualite;
import com.vallezo.cityscape.model.Architect;
import com.vallezo.cityscape.model.Balade;
import com.vallezo.cityscape.model.Batiment;
import com.vallezo.cityscape.model.BlocActu;
import com.vallezo.cityscape.model.Filter;
import com.vallezo.cityscape.model.Localisation;
import com.vallezo.cityscape.model.Video;
import com.vallezo.cityscape.model.Ville;
import com.vallezo.cityscape.model.Visuel;
import com.vallezo.cityscape.webservices.CityScapeClient;
import com.elletor.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every getter returns the live field rather than a copy, so a caller that changes a returned list
 * or map changes the shared state. Each populate method clears the current collection object in
 * place.
 */
public class DataManager {
	/**
	 * Storage keys for Utils.save and Utils.load. Each add, remove and populate method for a
	 * collection must use the same key, or the saved data and the loaded data stop matching.
	 */
	private static final String PREF_KEY_FAVORIS_BATIMENTS = "pref_key_favoris_batiments";
	private static final String PREF_KEY_FAVORIS_BALADES = "pref_key_favoris_balades";
	private static final String PREF_KEY_NOTES_BATIMENTS = "pref_key_notes_batiments";
	private static final String PREF_KEY_NOTES_BALADES = "pref_key_notes_balades";

	/**
	 * Starts as Consts.LIST_TYPE_BATIMENTS and changes only through setCurrentListType.
	 */
	private int mCurrentListType = Consts.LIST_TYPE_BATIMENTS;
	private ArrayList<Ville> mVilles;
	private ArrayList<Balade> mBalades;
	/**
	 * The search results are kept apart from mBalades, mBatiments and mAllBatimentsId, so showing
	 * a search leaves the content from populateData untouched.
	 */
	private ArrayList<Balade> mBaladesSearchResult;
	/**
	 * Batiment nids in the order their objects were parsed. This keeps an order that the
	 * mBatiments map alone does not give.
	 */
	private ArrayList<Integer> mAllBatimentsId;
	private ArrayList<Integer> mAllBatimentsIdSearch;
	/**
	 * Navigation state that screens share. It is changed only through its setters, and no populate
	 * method resets it.
	 */
	private ArrayList<Integer> mCurrentBatimentsId;
	private int mCurrentBatimentPosition;
	private int mCurrentBatimentPositionInBalade;
	/**
	 * Maps each batiment nid to its Batiment. If two parsed objects share a nid, the later one
	 * replaces the earlier one here.
	 */
	private HashMap<Integer,Batiment> mBatiments;
	private HashMap<Integer,Batiment> mBatimentsSearchResult;
	/**
	 * No method in this class writes to this map except setBatimentTemplates. populateData only
	 * asks CityScapeClient to fetch each template file.
	 */
	private HashMap<Integer,String> mBatimentTemplates;
	/**
	 * Maps each id to the note it was given. A note added again for the same id replaces the old
	 * one, and populateBatimentsNotes or populateBaladesNotes can replace the whole map.
	 */
	private HashMap<Integer,Integer> mNotesBatiments;
	private HashMap<Integer,Integer> mNotesBalades;
	/**
	 * This field is set only by the ville_detect block of populateData or by setVilleDetect, and
	 * it is never cleared. It stays across responses and decides which city's blocs go into
	 * mBlocsActu.
	 */
	private Ville mVilleDetect;
	private Balade mCurrentBalade;
	private Batiment mCurrentBatiment;
	/**
	 * addBatimentToFavoris and addBaladeToFavoris do not check for an existing entry, so these
	 * lists can hold the same id more than once. The remove methods take out every copy.
	 */
	private ArrayList<Integer> mFavorisBatiments;
	private ArrayList<Integer> mFavorisBalades;
	/**
	 * Read while parsing to choose between the ipad image formats (tablet) and the iphone_sd
	 * formats (phone). It is false until setTablet is called.
	 */
	private boolean isTablet;
	private ArrayList<Ville> mVillesBatimentFilter;
	private ArrayList<Architect> mArchitectsFilter;
	private ArrayList<Filter> mTypeBatimentFilter;
	private ArrayList<Filter> mAnneeConstructionFilter;
	private ArrayList<Filter> mDureesFilter;
	private ArrayList<Filter> mDistanceFilter;
	private ArrayList<Actualite> mActualites;
	private ArrayList<BlocActu> mBlocsActu;
	/**
	 * Set only when a response carries ville_detect. It stays null before that and becomes "" if
	 * ville_detect has no partenaires key.
	 */
	private String mHtmlPartenaires;

	/**
	 * The context must really be an Activity, because it is cast before getApplication is called.
	 * The instance is created on the first call and stored on CityScapeApplication, so every later
	 * call returns the same object for as long as the application object lives.
	 */
	public static DataManager getInstance(Context context) {
		CityScapeApplication app = (CityScapeApplication) ((Activity)context).getApplication();
		if (app.getDataManager() == null) {
			app.setDataManager(new DataManager());
		}
		return app.getDataManager();
	}

	/**
	 * Every collection starts empty rather than null, so getters can be iterated at once.
	 * mVilleDetect, mCurrentBalade, mCurrentBatiment and mHtmlPartenaires start null.
	 */
	private DataManager() {
		mVilles = new ArrayList<Ville>();
		mBalades = new ArrayList<Balade>();
		mBaladesSearchResult = new ArrayList<Balade>();
		mAllBatimentsId = new ArrayList<Integer>();
		mAllBatimentsIdSearch = new ArrayList<Integer>();
		mCurrentBatimentsId = new ArrayList<Integer>();
		mBatiments = new HashMap<Integer, Batiment>();
		mBatimentsSearchResult = new HashMap<Integer, Batiment>();
		mBatimentTemplates = new HashMap<Integer, String>();
		mNotesBatiments = new HashMap<Integer, Integer>();
		mNotesBalades = new HashMap<Integer, Integer>();
		mFavorisBatiments = new ArrayList<Integer>();
		mFavorisBalades = new ArrayList<Integer>();
		mVillesBatimentFilter = new ArrayList<Ville>();
		mArchitectsFilter = new ArrayList<Architect>();
		mTypeBatimentFilter = new ArrayList<Filter>();
		mActualites = new ArrayList<Actualite>();
		mBlocsActu = new ArrayList<BlocActu>();
		mAnneeConstructionFilter = new ArrayList<Filter>();
		mDureesFilter = new ArrayList<Filter>();
		mDistanceFilter = new ArrayList<Filter>();
	}

	/**
	 * Compares the default locale's string form with Locale.FRENCH ("fr") and Locale.FRANCE
	 * ("fr_FR"). So "fr" and "fr_FR" return true, while "fr_CA" or "en_US" return false.
	 */
	public boolean isFrench() {
		return Locale.getDefault().toString().equals(Locale.FRENCH.toString()) || Locale.getDefault().toString().equals(Locale.FRANCE.toString());
	}

	/**
	 * A null response leaves all state unchanged. Otherwise the main lists and maps are cleared
	 * and rebuilt. mVilleDetect, mHtmlPartenaires, the templates, the favourites and the notes are
	 * not cleared. Every read uses org.json opt methods, so a missing key gives "" for strings, 0
	 * for ints and NaN for doubles instead of throwing. The context is used only for the template
	 * fetches.
	 */
	public void populateData(JSONObject response, Context context) {
		if (response != null) {
			mVilles.clear();
			mBalades.clear();
			mBatiments.clear();
			mAllBatimentsId.clear();
			mActualites.clear();
			mBlocsActu.clear();

			// Ville Detectee
			JSONObject villeDetectObject = response.optJSONObject("ville_detect");
			// Without ville_detect in the response, the city detected earlier is kept.
			if (villeDetectObject != null) {
				Ville ville = new Ville();
				ville.setTitle(villeDetectObject.optString("title"));
				ville.setNid(villeDetectObject.optInt("nid"));
				ville.setType(villeDetectObject.optString("type"));
				ville.setLanguage(villeDetectObject.optString("language"));
				ville.setFieldNom(villeDetectObject.optString("field_nom"));

				// A city whose field_localisation is absent keeps whatever Localisation a new
				// Ville holds by default.
				JSONObject locObject = villeDetectObject.optJSONObject("field_localisation");
				if (locObject != null) {
					Localisation localisation = new Localisation();
					localisation.setlId(locObject.optInt("lid"));
					localisation.setName(locObject.optString("name"));
					// optDouble gives NaN when latitude or longitude is missing, so a missing
					// coordinate shows up as NaN and not as 0.
					localisation.setLatitude(locObject.optDouble("latitude"));
					localisation.setLongitude(locObject.optDouble("longitude"));
					ville.setLocalisation(localisation);
				}
				
				// Overwritten only inside this block, so the partner HTML always belongs to the
				// most recently detected city.
				mHtmlPartenaires = villeDetectObject.optString("partenaires");

				mVilleDetect = ville;
			}

			// Cities are added in the array's order. Array entries that are not objects are
			// skipped.
			JSONArray villesArray = response.optJSONArray("villes");
			if (villesArray != null) {
				for (int i = 0; i < villesArray.length(); i++) {
					JSONObject villeObject = villesArray.optJSONObject(i);

					if (villeObject != null) {
						Ville ville = new Ville();
						ville.setTitle(villeObject.optString("title"));
						ville.setNid(villeObject.optInt("nid"));
						ville.setType(villeObject.optString("type"));
						ville.setLanguage(villeObject.optString("language"));
						ville.setFieldNom(villeObject.optString("field_nom"));

						JSONObject locObject = villeObject.optJSONObject("field_localisation");
						if (locObject != null) {
							Localisation localisation = new Localisation();
							localisation.setlId(locObject.optInt("lid"));
							localisation.setName(locObject.optString("name"));
							localisation.setLatitude(locObject.optDouble("latitude"));
							localisation.setLongitude(locObject.optDouble("longitude"));
							ville.setLocalisation(localisation);
						}

						// This compares against mVilleDetect, so the ville_detect block above must
						// run first. populateData never clears mVilleDetect, so a response without
						// ville_detect is compared against the city kept from an earlier call, and
						// before any city was detected no city contributes blocs.
						if (mVilleDetect != null && ville.getNid() == mVilleDetect.getNid()) {
							// The four blocs are read in the fixed order 1 to 4, and any that are
							// missing are skipped. The list therefore gets shorter instead of
							// keeping gaps. For example, with only field_bloc_1 and field_bloc_3
							// present, mBlocsActu holds two entries and bloc 3 sits at index 1.
							JSONObject blocObject1 = villeObject.optJSONObject("field_bloc_1");
							if (blocObject1 != null) {
								BlocActu bloc = new BlocActu();
								bloc.setContenuType(blocObject1.optString("type"));
								// The bloc's "id" is stored as an int link. When the key is absent
								// it becomes 0.
								bloc.setLink(blocObject1.optInt("id"));
								bloc.setTitle(blocObject1.optString("titre"));

								JSONObject imgObject = blocObject1.optJSONObject("img");
								if (imgObject != null) {
									// Only the cs_home_right_ipad format is read, on phones as
									// well as tablets. A bloc without it keeps whatever image URL
									// a new BlocActu holds.
									JSONObject cs_home_right_ipad = imgObject.optJSONObject("cs_home_right_ipad");
									if (cs_home_right_ipad != null) {
										bloc.setImageUrl(cs_home_right_ipad.optString("url"));
									}
								}

								mBlocsActu.add(bloc);
							}

							JSONObject blocObject2 = villeObject.optJSONObject("field_bloc_2");
							if (blocObject2 != null) {
								BlocActu bloc = new BlocActu();
								bloc.setContenuType(blocObject2.optString("type"));
								bloc.setLink(blocObject2.optInt("id"));
								bloc.setTitle(blocObject2.optString("titre"));

								JSONObject imgObject = blocObject2.optJSONObject("img");
								if (imgObject != null) {
									JSONObject cs_home_right_ipad = imgObject.optJSONObject("cs_home_right_ipad");
									if (cs_home_right_ipad != null) {
										bloc.setImageUrl(cs_home_right_ipad.optString("url"));
									}
								}

								mBlocsActu.add(bloc);
							}

							JSONObject blocObject3 = villeObject.optJSONObject("field_bloc_3");
							if (blocObject3 != null) {
								BlocActu bloc = new BlocActu();
								bloc.setContenuType(blocObject3.optString("type"));
								bloc.setLink(blocObject3.optInt("id"));
								bloc.setTitle(blocObject3.optString("titre"));

								JSONObject imgObject = blocObject3.optJSONObject("img");
								if (imgObject != null) {
									JSONObject cs_home_right_ipad = imgObject.optJSONObject("cs_home_right_ipad");
									if (cs_home_right_ipad != null) {
										bloc.setImageUrl(cs_home_right_ipad.optString("url"));
									}
								}

								mBlocsActu.add(bloc);
							}

							JSONObject blocObject4 = villeObject.optJSONObject("field_bloc_4");
							if (blocObject4 != null) {
								BlocActu bloc = new BlocActu();
								bloc.setContenuType(blocObject4.optString("type"));
								bloc.setLink(blocObject4.optInt("id"));
								bloc.setTitle(blocObject4.optString("titre"));

								JSONObject imgObject = blocObject4.optJSONObject("img");
								if (imgObject != null) {
									JSONObject cs_home_right_ipad = imgObject.optJSONObject("cs_home_right_ipad");
									if (cs_home_right_ipad != null) {
										bloc.setImageUrl(cs_home_right_ipad.optString("url"));
									}
								}

								mBlocsActu.add(bloc);
							}
						}

						// Every city object is added, whether or not it matched the detected city.
						mVilles.add(ville);
					}
				}
			}

			// balades is a JSON object, not an array. Its keys are only used to look up entries,
			// and the balade's identity comes from its "nid" field. The list order follows the
			// order in which keys() returns the keys.
			JSONObject baladesArray = response.optJSONObject("balades");
			if (baladesArray != null) {
				Iterator<String> iter = baladesArray.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONObject baladeObject = baladesArray.optJSONObject(key);
					Log.d("DataManager","populateData: "+ baladeObject);
					if (baladeObject != null) {
						Balade balade = new Balade();

						balade.setTitle(baladeObject.optString("title"));
						balade.setNid(baladeObject.optInt("nid"));
						balade.setType(baladeObject.optString("type"));
						balade.setFieldNom(baladeObject.optString("field_nom"));
						balade.setFieldChapo(baladeObject.optString("field_chapo"));
						balade.setFieldDescriptif(baladeObject.optString("field_descriptif"));
						balade.setPartenaires(baladeObject.optString("partenaires"));

						JSONObject themeObject = baladeObject.optJSONObject("field_theme_balade");
						if (themeObject != null) {
							balade.setThemeTid(themeObject.optInt("tid"));
							balade.setThemeValue(themeObject.optString("value"));
						}

						// Audio URLs are appended in array order. Entries that are not objects are
						// skipped.
						JSONArray audiosArray = baladeObject.optJSONArray("field_commentaire_audio");
						if (audiosArray != null) {
							for (int i = 0; i < audiosArray.length(); i++) {
								JSONObject audioObject = audiosArray.optJSONObject(i);
								if (audioObject != null) {
									balade.getCommentairesAudios().add(audioObject.optString("url"));
								}
							}
						}

						JSONArray villeBaladeArray = baladeObject.optJSONArray("field_ville");
						// Only the first field_ville entry counts. An empty array leaves the city
						// id unset.
						if (villeBaladeArray != null && villeBaladeArray.length() > 0) {
							JSONObject villeObject = villeBaladeArray.optJSONObject(0);
							if (villeObject != null) {
								balade.setVilleId(villeObject.optInt("target_id"));
							}
						}

						JSONObject kmlObject = baladeObject.optJSONObject("field_fichier_parcours");
						if (kmlObject != null) {
							balade.setKmlUrl(kmlObject.optString("url"));
						}

						JSONObject quartierObject = baladeObject.optJSONObject("field_quartier");
						if (quartierObject != null) {
							balade.setQuartierValue(quartierObject.optString("value"));
						}

						// Related balades are stored as target_id values, which point to other
						// balade nids.
						JSONArray baladesVoirAussiArray = baladeObject.optJSONArray("field_voir_aussi");
						if (baladesVoirAussiArray != null) {
							for (int i = 0; i < baladesVoirAussiArray.length(); i++) {
								JSONObject voirAussiObject = baladesVoirAussiArray.optJSONObject(i);
								if (voirAussiObject != null) {
									balade.getBaladesSimilaires().add(voirAussiObject.optInt("target_id"));
								}
							}
						}

						// Duration and distance are kept as raw strings, with no parsing of units.
						balade.setFieldDuree(baladeObject.optString("field_duree"));
						balade.setFieldDistance(baladeObject.optString("field_distance"));

						JSONObject locObject = baladeObject.optJSONObject("field_localisation");
						if (locObject != null) {
							Localisation localisation = new Localisation();
							localisation.setlId(locObject.optInt("lid"));
							localisation.setName(locObject.optString("name"));
							localisation.setLatitude(locObject.optDouble("latitude"));
							localisation.setLongitude(locObject.optDouble("longitude"));
							balade.setLocalisation(localisation);
						}

						// These ids refer to batiment nids that may not be in mBatiments.
						// getBatimentsIdLoaded is what narrows them down to loaded batiments.
						JSONArray batimentBaladesArray = baladeObject.optJSONArray("field_batiment");
						if (batimentBaladesArray != null) {
							for (int i = 0; i < batimentBaladesArray.length(); i++) {
								JSONObject batimentObject = batimentBaladesArray.optJSONObject(i);
								if (batimentObject != null) {
									balade.getBatimentsId().add(batimentObject.optInt("target_id"));
								}
							}
						}

						JSONArray visuelsArray = baladeObject.optJSONArray("field_visuel_defaut");
						if (visuelsArray != null) {
							// Only index 0 is read. optJSONObject(0) returns null on an empty
							// array, so an empty field_visuel_defaut leaves the URL unset.
							JSONObject visuelObject = visuelsArray.optJSONObject(0);
							if (visuelObject != null) {
								balade.setUrlVisuelDefaut(visuelObject.optString("url"));
							}
						}

						// Every transition video is kept in array order. A missing title, thumb,
						// id or url becomes "".
						JSONArray videosTransitionArray = baladeObject.optJSONArray("field_media_transition");
						if (videosTransitionArray != null) {
							for (int i = 0; i < videosTransitionArray.length(); i++) {
								JSONObject videoObject = videosTransitionArray.optJSONObject(i);
								if (videoObject != null) {
									Video video = new Video();
									video.setTitle(videoObject.optString("title"));
									video.setThumb(videoObject.optString("thumb"));
									video.setBaseId(videoObject.optString("base_id"));
									video.setSessionId(videoObject.optString("session_id"));
									video.setUrl(videoObject.optString("url"));
									balade.getVideosTransition().add(video);
								}
							}
						}

						JSONObject videoQuartierObject = baladeObject.optJSONObject("field_video_quartier");
						if (videoQuartierObject != null) {
							Video video = new Video();
							video.setTitle(videoQuartierObject.optString("title"));
							video.setThumb(videoQuartierObject.optString("thumb"));
							video.setBaseId(videoQuartierObject.optString("base_id"));
							video.setSessionId(videoQuartierObject.optString("session_id"));
							video.setUrl(videoQuartierObject.optString("url"));
							balade.setVideoQuartier(video);
						}

						mBalades.add(balade);
					}
				}
			}

			// Like balades, batiments is an object keyed by arbitrary keys. The nid field, not the
			// key, is what goes into mAllBatimentsId and mBatiments.
			JSONObject batimentArray = response.optJSONObject("batiments");
			if (batimentArray != null) {
				Iterator<String> iter = batimentArray.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONObject batimentObject = batimentArray.optJSONObject(key);
					if (batimentObject != null) {
						Batiment batiment = new Batiment();

						batiment.setTitle(batimentObject.optString("title"));
						batiment.setNid(batimentObject.optInt("nid"));
						batiment.setType(batimentObject.optString("type"));
						batiment.setFieldNom(batimentObject.optString("field_nom"));
						batiment.setFieldChapo(batimentObject.optString("field_chapo"));
						batiment.setInfosGenerales(batimentObject.optString("field_infos_generale_html"));
						batiment.setPartenaires(batimentObject.optString("partenaires"));

						JSONObject locObject = batimentObject.optJSONObject("field_localisation");
						if (locObject != null) {
							Localisation localisation = new Localisation();
							localisation.setlId(locObject.optInt("lid"));
							localisation.setName(locObject.optString("name"));
							localisation.setLatitude(locObject.optDouble("latitude"));
							localisation.setLongitude(locObject.optDouble("longitude"));
							Log.d("BATIMENT LAT / LNG", "==========>"+localisation.getLatitude() + " / " + localisation.getLongitude());
							batiment.setLocalisation(localisation);
						}

						JSONArray villeBaladeArray = batimentObject.optJSONArray("field_ville");
						if (villeBaladeArray != null && villeBaladeArray.length() > 0) {
							JSONObject villeObject = villeBaladeArray.optJSONObject(0);
							if (villeObject != null) {
								batiment.setVilleId(villeObject.optInt("target_id"));
							}
						}

						batiment.setFieldDescriptif(batimentObject.optString("field_descriptif"));

						// The template's tid is stored as the batiment's template id. The
						// batiment_template section further down is keyed by template id.
						JSONObject templateObject = batimentObject.optJSONObject("field_template_batiment");
						if (templateObject != null) {
							batiment.setTemplateId(templateObject.optInt("tid"));
						}

						// Both the type tid and the type value are stored for this batiment.
						JSONObject typeBatimentObject = batimentObject.optJSONObject("field_type_batiment");
						if (typeBatimentObject != null) {
							batiment.setTypeTid(typeBatimentObject.optInt("tid"));
							batiment.setTypeValue(typeBatimentObject.optString("value"));
							Log.d("TYPE BATIMENT ID / VALUE", "============>"+batiment.getTypeTid()+" / "+batiment.getTypeValue());
						}

						// Up to four separate videos are read for each batiment: field_video,
						// field_interview, field_video_contextualisation and
						// field_video_tout_images. Each one that is absent leaves its setter
						// uncalled.
						JSONObject videoObject = batimentObject.optJSONObject("field_video");
						if (videoObject != null) {
							Video video = new Video();
							video.setTitle(videoObject.optString("title"));
							video.setBaseId(videoObject.optString("base_id"));
							video.setSessionId(videoObject.optString("session_id"));
							video.setThumb(videoObject.optString("thumb"));
							video.setUrl(videoObject.optString("url"));
							batiment.setVideo(video);
						}

						JSONObject interviewObject = batimentObject.optJSONObject("field_interview");
						if (interviewObject != null) {
							Video video = new Video();
							video.setTitle(interviewObject.optString("title"));
							video.setBaseId(interviewObject.optString("base_id"));
							video.setSessionId(interviewObject.optString("session_id"));
							video.setThumb(interviewObject.optString("thumb"));
							video.setUrl(interviewObject.optString("url"));
							batiment.setVideoArchi(video);
						}

						JSONObject contextObject = batimentObject.optJSONObject("field_video_contextualisation");
						if (contextObject != null) {
							Video video = new Video();
							video.setTitle(contextObject.optString("title"));
							video.setBaseId(contextObject.optString("base_id"));
							video.setSessionId(contextObject.optString("session_id"));
							video.setThumb(contextObject.optString("thumb"));
							video.setUrl(contextObject.optString("url"));
							batiment.setVideoQuartier(video);
						}

						JSONObject toutesImagesObject = batimentObject.optJSONObject("field_video_tout_images");
						if (toutesImagesObject != null) {
							Video video = new Video();
							video.setTitle(toutesImagesObject.optString("title"));
							video.setBaseId(toutesImagesObject.optString("base_id"));
							video.setSessionId(toutesImagesObject.optString("session_id"));
							video.setThumb(toutesImagesObject.optString("thumb"));
							video.setUrl(toutesImagesObject.optString("url"));
							batiment.setVideoToutImage(video);
						}

						// The batiment's 3D player URL is read from field_player_3d when present.
						JSONObject obj3DObject = batimentObject.optJSONObject("field_player_3d");
						if (obj3DObject != null) {
							batiment.setObj3DUrl(obj3DObject.optString("url"));
						}

						// The image formats depend on the device. Tablets get the ipad formats
						// plus the left, right and multi-format visuals. Phones get only the
						// iphone_sd list and fullscreen formats. setTablet must therefore run
						// before populateData, or a tablet is parsed as a phone.
						if (isTablet()) {
							JSONArray visuelsArray = batimentObject.optJSONArray("field_visuel_defaut");
							if (visuelsArray != null) {
								JSONObject visuelObject = visuelsArray.optJSONObject(0);
								if (visuelObject != null) {
									JSONObject listObject = visuelObject.optJSONObject("cs_list_ipad");
									if (listObject != null) {
										batiment.setUrlVisualDefaut(listObject.optString("url"));
									}
									// The left visual is read from the 16:9 fullscreen format of
									// the first default visual.
									JSONObject visuelGaucheObject = visuelObject.optJSONObject("cs_fullscreen_16_9_ipad");
									if (visuelGaucheObject != null) {
										batiment.setUrlVisualGauche(visuelGaucheObject.optString("url"));
									}
									// This is a right-visual value nested inside the default
									// visual. If a top-level field_visuel_tab_page_3 is also
									// present, the block below runs later and its URL wins.
									JSONArray visuelDroitArray = visuelObject.optJSONArray("field_visuel_tab_page_3");
									if (visuelDroitArray != null && visuelDroitArray.length() > 0) {
										JSONObject visuelDroiteObject = visuelDroitArray.optJSONObject(0);
										if (visuelDroiteObject != null) {
											JSONObject visuelPage3Object = visuelDroiteObject.optJSONObject("cs_batiment_page_3_ipad");
											if (visuelPage3Object != null) {
												batiment.setUrlVisualDroite(visuelPage3Object.optString("url"));
											}
										}									
									}
								}
							}

							// The top-level right visual is read after the nested one, so it takes
							// priority when both are present.
							JSONArray visuelDroitArray2 = batimentObject.optJSONArray("field_visuel_tab_page_3");
							if (visuelDroitArray2 != null && visuelDroitArray2.length() > 0) {
								JSONObject visuelDroiteObject2 = visuelDroitArray2.optJSONObject(0);
								if (visuelDroiteObject2 != null) {
									JSONObject visuelPage3Object2 = visuelDroiteObject2.optJSONObject("cs_batiment_page_3_ipad");
									if (visuelPage3Object2 != null) {
										batiment.setUrlVisualDroite(visuelPage3Object2.optString("url"));
									}
								}									
							}

							// Each tab visual becomes one Visuel holding up to seven format URLs.
							// Formats that are missing are left unset, but the Visuel is still
							// added.
							JSONArray visuelsTabArray = batimentObject.optJSONArray("field_visuel_tab");
							if (visuelsTabArray != null) {
								for (int i = 0; i < visuelsTabArray.length(); i++) {
									JSONObject visuelTabObject = visuelsTabArray.optJSONObject(i);
									if (visuelTabObject != null) {
										Visuel visuel = new Visuel();
										
										JSONObject fullscreenTabObject = visuelTabObject.optJSONObject("cs_fullscreen_ipad");
										if (fullscreenTabObject != null) {
											visuel.setUrlFullScreen(fullscreenTabObject.optString("url"));
										}
										JSONObject listTabObject = visuelTabObject.optJSONObject("cs_list_ipad");
										if (listTabObject != null) {
											visuel.setUrlList(listTabObject.optString("url"));
										}
										JSONObject visuel1Object = visuelTabObject.optJSONObject("cs_batiment_page_2_tpl_170x100");
										if (visuel1Object != null) {
											visuel.setUrl170x100(visuel1Object.optString("url"));
										}
										JSONObject visuel2Object = visuelTabObject.optJSONObject("cs_batiment_page_2_tpl_170x200");
										if (visuel2Object != null) {
											visuel.setUrl170x200(visuel2Object.optString("url"));
										}
										JSONObject visuel3Object = visuelTabObject.optJSONObject("cs_batiment_page_2_tpl_170x300");
										if (visuel3Object != null) {
											visuel.setUrl170x300(visuel3Object.optString("url"));
										}
										JSONObject visuel4Object = visuelTabObject.optJSONObject("cs_batiment_page_2_tpl_340x200");
										if (visuel4Object != null) {
											visuel.setUrl340x200(visuel4Object.optString("url"));
										}
										JSONObject visuel5Object = visuelTabObject.optJSONObject("cs_batiment_page_2_tpl_510x300");
										if (visuel5Object != null) {
											visuel.setUrl510x300(visuel5Object.optString("url"));
										}

										batiment.getVisuels().add(visuel);
									}
								}
							}
						} else {
							// On phones only the iphone_sd list format of the first default visual
							// is read. The ipad-only fields stay unset.
							JSONArray visuelsArray = batimentObject.optJSONArray("field_visuel_defaut");
							if (visuelsArray != null) {
								JSONObject visuelObject = visuelsArray.optJSONObject(0);
								if (visuelObject != null) {
									JSONObject listObject = visuelObject.optJSONObject("cs_list_iphone_sd");
									if (listObject != null) {
										batiment.setUrlVisualDefaut(listObject.optString("url"));
									}
								}
							}

							// Phone visuals come from field_visuel_mob instead of
							// field_visuel_tab. Each one carries only a fullscreen URL and a list
							// URL.
							JSONArray visuelsMobArray = batimentObject.optJSONArray("field_visuel_mob");
							if (visuelsMobArray != null) {
								for (int i = 0; i < visuelsMobArray.length(); i++) {
									JSONObject visuelMobObject = visuelsMobArray.optJSONObject(i);
									if (visuelMobObject != null) {
										Visuel visuel = new Visuel();
										
										JSONObject fullscreenMobObject = visuelMobObject.optJSONObject("cs_fullscreen_iphone_sd");
										if (fullscreenMobObject != null) {
											visuel.setUrlFullScreen(fullscreenMobObject.optString("url"));
										}
										JSONObject listMobObject = visuelMobObject.optJSONObject("cs_list_iphone_sd");
										if (listMobObject != null) {
											visuel.setUrlList(listMobObject.optString("url"));
										}

										batiment.getVisuels().add(visuel);
									}
								}
							}
						}

						// Only the first agence is kept, as the architect id and the architect
						// name.
						JSONArray architectesArray = batimentObject.optJSONArray("field_agence");
						if (architectesArray != null && architectesArray.length() > 0) {
							JSONObject architecteObject = architectesArray.optJSONObject(0);
							if (architecteObject != null) {
								batiment.setArchitecteId(architecteObject.optInt("target_id"));
								batiment.setArchitecteValue(architecteObject.optString("value"));
							}
						}

						// A batiment without a nid is stored under 0. When nids repeat, the id
						// appears twice in mAllBatimentsId but the map holds only the later
						// object.
						mAllBatimentsId.add(batiment.getNid());
						mBatiments.put(batiment.getNid(), batiment);
						
						if (batiment == null) Log.d("NULL BATIMENT", "=========> NULL BATIMENT");
					}
				}
			}
			
			// The key is parsed with Integer.valueOf and passed on as the template id, so a
			// non-numeric key throws NumberFormatException and stops the rest of populateData,
			// actualites included. Each fetch is handed to CityScapeClient, and nothing here waits
			// for it or stores its result.
			JSONObject templatesArray = response.optJSONObject("batiment_template");
			if (templatesArray != null) {
				Iterator<String> iter = templatesArray.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONObject templateObject = templatesArray.optJSONObject(key);
					if (templateObject != null) {
						
						JSONObject fieldFichierJSONObject = templateObject.optJSONObject("field_fichier_json");
						if (fieldFichierJSONObject != null) {
							CityScapeClient.getInstance().getTemplateJson(context, Integer.valueOf(key), fieldFichierJSONObject.optString("url"));
						}					
					}
				}
			}

			// Parsing of the actualites happens last, so any exception thrown while parsing the
			// sections above leaves mActualites empty for this call.
			JSONObject actusArray = response.optJSONObject("actualites");
			if (actusArray != null) {
				Iterator<String> iter = actusArray.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					JSONObject actuObject = actusArray.optJSONObject(key);
					if (actuObject != null) {
						Actualite actualite = new Actualite();

						actualite.setNId(actuObject.optInt("nid"));
						actualite.setTitle(actuObject.optString("title"));
						actualite.setBody(actuObject.optString("body"));
						actualite.setChapo(actuObject.optString("field_chapo"));
						actualite.setDescriptif(actuObject.optString("field_descriptif"));

						JSONArray visuelsArray = actuObject.optJSONArray("field_visuel");
						if (visuelsArray != null) {
							for (int i = 0; i < visuelsArray.length(); i++) {
								JSONObject visuelObject = visuelsArray.optJSONObject(i);
								if (visuelObject != null) {
									Visuel visuel = new Visuel();
									// Each field_visuel entry's "url" is stored as the list URL of
									// a new Visuel. Other formats are not read for actualites.
									visuel.setUrlList(visuelObject.optString("url"));
									actualite.getVisuels().add(visuel);
								}
							}
						}

						JSONArray visuelDefautArray = actuObject.optJSONArray("field_visuel_defaut");
						if (visuelDefautArray != null) {
							JSONObject visuelDefautObject = visuelDefautArray.optJSONObject(0);
							if (visuelDefautObject != null) {
								actualite.setUrlVisuelDefaut(visuelDefautObject.optString("url"));
							}
						}

						mActualites.add(actualite);
					}
				}
			}
		}
	}
	
	/**
	 * This is a lighter parse than populateData. It reads only the title, nid, localisation, first
	 * city and default list visual, so search batiments lack descriptions, videos and tab visuals.
	 * The results are cleared first even when the response has no batiments key. A null argument
	 * throws at optJSONObject.
	 */
	public void populateBatimentSearch(JSONObject batimentObject) {
		mAllBatimentsIdSearch.clear();
		mBatimentsSearchResult.clear();
		
		JSONObject batimentArray = batimentObject.optJSONObject("batiments");
		if (batimentArray != null) {
			Iterator<String> iter = batimentArray.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject batimentObject2 = batimentArray.optJSONObject(key);
				if (batimentObject2 != null) {
					Batiment batiment = new Batiment();

					batiment.setTitle(batimentObject2.optString("title"));
					batiment.setNid(batimentObject2.optInt("nid"));
										
					JSONObject locObject = batimentObject2.optJSONObject("field_localisation");
					if (locObject != null) {
						Localisation localisation = new Localisation();
						localisation.setlId(locObject.optInt("lid"));
						localisation.setName(locObject.optString("name"));
						localisation.setLatitude(locObject.optDouble("latitude"));
						localisation.setLongitude(locObject.optDouble("longitude"));
						Log.d("BATIMENT LAT / LNG", "==========>"+localisation.getLatitude() + " / " + localisation.getLongitude());
						batiment.setLocalisation(localisation);
					}
					
					JSONArray villeBaladeArray = batimentObject2.optJSONArray("field_ville");
					if (villeBaladeArray != null && villeBaladeArray.length() > 0) {
						JSONObject villeObject = villeBaladeArray.optJSONObject(0);
						if (villeObject != null) {
							batiment.setVilleId(villeObject.optInt("target_id"));
						}
					}
					
					// The same tablet and phone choice as populateData applies here, limited to
					// the default list visual.
					if (isTablet()) {
						JSONArray visuelsArray = batimentObject2.optJSONArray("field_visuel_defaut");
						if (visuelsArray != null) {
							JSONObject visuelObject = visuelsArray.optJSONObject(0);
							if (visuelObject != null) {
								JSONObject listObject = visuelObject.optJSONObject("cs_list_ipad");
								if (listObject != null) {
									batiment.setUrlVisualDefaut(listObject.optString("url"));
								}
							}
						}
					} else {
						JSONArray visuelsArray = batimentObject2.optJSONArray("field_visuel_defaut");
						if (visuelsArray != null) {
							JSONObject visuelObject = visuelsArray.optJSONObject(0);
							if (visuelObject != null) {
								JSONObject listObject = visuelObject.optJSONObject("cs_list_iphone_sd");
								if (listObject != null) {
									batiment.setUrlVisualDefaut(listObject.optString("url"));
								}
							}
						}
					}
					

					// The order and duplicate rules are the same as for mAllBatimentsId. A
					// repeated nid appears twice in the id list but once in the map.
					mAllBatimentsIdSearch.add(batiment.getNid());
					mBatimentsSearchResult.put(batiment.getNid(), batiment);
					
					if (batiment == null) Log.d("NULL BATIMENT", "=========> NULL BATIMENT");
				}
			}
		}
	}
	
	/**
	 * Only the title, nid, first city, localisation and raw default visual URL are read. Search
	 * balades therefore have none of the batiment ids, videos or descriptions that populateData
	 * fills.
	 */
	public void populateBaladeSearch(JSONObject baladesObject) {
		mBaladesSearchResult.clear();
		
		JSONObject baladesArray = baladesObject.optJSONObject("balades");
		if (baladesArray != null) {
			Iterator<String> iter = baladesArray.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject baladeObject = baladesArray.optJSONObject(key);
				if (baladeObject != null) {
					Balade balade = new Balade();

					balade.setTitle(baladeObject.optString("title"));
					balade.setNid(baladeObject.optInt("nid"));

					JSONArray villeBaladeArray = baladeObject.optJSONArray("field_ville");
					if (villeBaladeArray != null && villeBaladeArray.length() > 0) {
						JSONObject villeObject = villeBaladeArray.optJSONObject(0);
						if (villeObject != null) {
							balade.setVilleId(villeObject.optInt("target_id"));
						}
					}

					JSONObject locObject = baladeObject.optJSONObject("field_localisation");
					if (locObject != null) {
						Localisation localisation = new Localisation();
						localisation.setlId(locObject.optInt("lid"));
						localisation.setName(locObject.optString("name"));
						localisation.setLatitude(locObject.optDouble("latitude"));
						localisation.setLongitude(locObject.optDouble("longitude"));
						balade.setLocalisation(localisation);
					}

					JSONArray visuelsArray = baladeObject.optJSONArray("field_visuel_defaut");
					if (visuelsArray != null) {
						JSONObject visuelObject = visuelsArray.optJSONObject(0);
						if (visuelObject != null) {
							balade.setUrlVisuelDefaut(visuelObject.optString("url"));
						}
					}
					
					mBaladesSearchResult.add(balade);
				}
			}
		}
	}

	/**
	 * All four filter lists are cleared before parsing. A section missing from the response leaves
	 * its list empty rather than keeping older options.
	 */
	public void populateBatimentsFilters(JSONObject batiments) {
		mVillesBatimentFilter.clear();
		mArchitectsFilter.clear();
		mTypeBatimentFilter.clear();
		mAnneeConstructionFilter.clear();
		
		JSONObject villesObject = batiments.optJSONObject("villes");
		if (villesObject != null) {
			Iterator<String> iter = villesObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject villeObject = villesObject.optJSONObject(key);
				if (villeObject != null) {
					// The city filter entries carry only a title and nid, with no localisation or
					// blocs.
					Ville ville = new Ville();
					ville.setTitle(villeObject.optString("title"));
					ville.setNid(villeObject.optInt("nid"));
					mVillesBatimentFilter.add(ville);
				}
			}
		}
		
		JSONObject architectesObject = batiments.optJSONObject("architectes");
		if (architectesObject != null) {
			Iterator<String> iter = architectesObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject architectObject = architectesObject.optJSONObject(key);
				if (architectObject != null) {
					Architect architect = new Architect();
					architect.setTitle(architectObject.optString("title"));
					// The architect nid and the filter tids are kept as strings, unlike the int
					// nids used elsewhere.
					architect.setNId(architectObject.optString("nid"));
					mArchitectsFilter.add(architect);
				}
			}
		}
		
		JSONObject typesObject = batiments.optJSONObject("type_batiments");
		if (typesObject != null) {
			Iterator<String> iter = typesObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject typeObject = typesObject.optJSONObject(key);
				if (typeObject != null) {
					Filter typeBatiment = new Filter();
					typeBatiment.setName(typeObject.optString("name"));
					typeBatiment.setTId(typeObject.optString("tid"));
					mTypeBatimentFilter.add(typeBatiment);
				}
			}
		}
		
		JSONObject anneesObject = batiments.optJSONObject("annee");
		if (anneesObject != null) {
			Iterator<String> iter = anneesObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject anneeObject = anneesObject.optJSONObject(key);
				if (anneeObject != null) {
					Filter annee = new Filter();
					annee.setName(anneeObject.optString("name"));
					annee.setTId(anneeObject.optString("tid"));
					mAnneeConstructionFilter.add(annee);
				}
			}
		}
	}
	
	/**
	 * Only the duration and distance lists are cleared here. The batiment filter lists are left as
	 * they are.
	 */
	public void populateBaladesFilters(JSONObject balades) {
		mDureesFilter.clear();
		mDistanceFilter.clear();
		
		JSONObject dureesObject = balades.optJSONObject("duree");
		if (dureesObject != null) {
			Iterator<String> iter = dureesObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject dureeObject = dureesObject.optJSONObject(key);
				if (dureeObject != null) {
					Filter duree = new Filter();
					duree.setName(dureeObject.optString("name"));
					duree.setTId(dureeObject.optString("tid"));
					mDureesFilter.add(duree);
				}
			}
		}
		
		JSONObject distancesObject = balades.optJSONObject("distance");
		if (distancesObject != null) {
			Iterator<String> iter = distancesObject.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				JSONObject distanceObject = distancesObject.optJSONObject(key);
				if (distanceObject != null) {
					Filter distance = new Filter();
					distance.setName(distanceObject.optString("name"));
					distance.setTId(distanceObject.optString("tid"));
					mDistanceFilter.add(distance);
				}
			}
		}
	}

	/**
	 * This is a linear scan that stops at the first match. The stored Integer is unboxed before
	 * ==, so values are compared, not references. An empty list returns false.
	 */
	public boolean checkIfBatimentFavoris(int batimentId) {
		boolean favorisBatiment = false;
		for (int i = 0; i < mFavorisBatiments.size(); i++) {
			if (mFavorisBatiments.get(i) == batimentId) {
				favorisBatiment = true;
				break;
			} else {
				favorisBatiment = false;
			}
		}
		return favorisBatiment;
	}

	/**
	 * containsKey boxes the int, so a note of any value, including 0, counts as noted.
	 */
	public boolean checkIfBatimentNote(int batimentId) {
		return mNotesBatiments.containsKey(batimentId);
	}
	
	/**
	 * Same scan as checkIfBatimentFavoris, over the balade favourites.
	 */
	public boolean checkIfBaladeFavoris(int baladeId) {
		boolean favorisBalade = false;
		for (int i = 0; i < mFavorisBalades.size(); i++) {
			if (mFavorisBalades.get(i) == baladeId) {
				favorisBalade = true;
				break;
			} else {
				favorisBalade = false;
			}
		}
		return favorisBalade;
	}
	
	public boolean checkIfBaladeNotes(int baladeId) {
		return mNotesBalades.containsKey(baladeId);
	}
	
	/**
	 * The ids of the list whose batiment is loaded in mBatiments (the current city), in the list's
	 * order, for the sequence the detail screen steps through.
	 */
	public ArrayList<Integer> getBatimentsIdLoaded(ArrayList<Integer> batimentsId) {
		ArrayList<Integer> batimentsIdLoaded = new ArrayList<Integer>();
		// For example, given [5, 9, 7] where only 5 and 7 are keys in mBatiments, the result is
		// [5, 7]. An empty input gives an empty list.
		for (int i = 0; i < batimentsId.size(); i++) {
			if (mBatiments.containsKey(batimentsId.get(i))) {
				batimentsIdLoaded.add(batimentsId.get(i));
			}
		}
		return batimentsIdLoaded;
	}
	
	/**
	 * Appends even if the id is already present, then saves the whole list. If saving fails, the
	 * stack trace is printed but the in-memory list keeps the id, so memory and storage can differ
	 * until the next successful save. Calling this before populateBatimentsFavoris saves a list
	 * that lacks the stored ids.
	 */
	public void addBatimentToFavoris(int batimentId, Context context) {
		mFavorisBatiments.add(batimentId);
		try {
			Utils.save(mFavorisBatiments, PREF_KEY_FAVORIS_BATIMENTS, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new note for the same id replaces the old one. The whole map is saved, with the same
	 * failure handling as the favourites.
	 */
	public void addBatimentToNote(int batimentId, int note, Context context) {
		mNotesBatiments.put(batimentId, note);
		try {
			Utils.save(mNotesBatiments, PREF_KEY_NOTES_BATIMENTS, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void removeBatimentToFavoris(int batimentId, Context context) {
		// The i-- after remove(int) steps back so the element that slides into slot i is checked
		// too. For example, removing 3 from [3, 3, 8] removes index 0 twice and leaves [8]. The
		// list is saved even when nothing matched.
		for (int i = 0; i < mFavorisBatiments.size(); i++) {
			if (mFavorisBatiments.get(i) == batimentId) {
				mFavorisBatiments.remove(i--);
			}
		}
		try {
			Utils.save(mFavorisBatiments, PREF_KEY_FAVORIS_BATIMENTS, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void populateBatimentsFavoris(Context context) {
		try {
			ArrayList<Integer> favoris = (ArrayList<Integer>) Utils.load(PREF_KEY_FAVORIS_BATIMENTS, context);
			if (favoris != null) {
				mFavorisBatiments = favoris;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void populateBatimentsNotes(Context context) {
		try {
			HashMap<Integer, Integer> notes = (HashMap<Integer, Integer>) Utils.load(PREF_KEY_NOTES_BATIMENTS, context);
			if (notes != null) {
				mNotesBatiments = notes;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Balade counterpart of addBatimentToFavoris, with the same duplicate and save-failure
	 * behaviour.
	 */
	public void addBaladeToFavoris(int baladeId, Context context) {
		mFavorisBalades.add(baladeId);
		try {
			Utils.save(mFavorisBalades, PREF_KEY_FAVORIS_BALADES, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Balade counterpart of addBatimentToNote. A new note for the same id replaces the old one.
	 */
	public void addBaladeToNotes(int baladeId, int note, Context context) {
		mNotesBalades.put(baladeId, note);
		try {
			Utils.save(mNotesBalades, PREF_KEY_NOTES_BALADES, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void removeBaladeToFavoris(int baladeId, Context context) {
		// Removes every copy of the id with the same i-- step as removeBatimentToFavoris.
		for (int i = 0; i < mFavorisBalades.size(); i++) {
			if (mFavorisBalades.get(i) == baladeId) {
				mFavorisBalades.remove(i--);
			}
		}
		try {
			Utils.save(mFavorisBalades, PREF_KEY_FAVORIS_BALADES, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public void populateBaladesFavoris(Context context) {
		try {
			ArrayList<Integer> favoris = (ArrayList<Integer>) Utils.load(PREF_KEY_FAVORIS_BALADES, context);
			if (favoris != null) {
				mFavorisBalades = favoris;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void populateBaladesNotes(Context context) {
		try {
			HashMap<Integer, Integer> notes = (HashMap<Integer, Integer>) Utils.load(PREF_KEY_NOTES_BALADES, context);
			if (notes != null) {
				mNotesBalades = notes;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Ville> getVilles() {
		return mVilles;
	}

	/**
	 * The list passed in becomes the shared one, and the next populateData clears it in place.
	 */
	public void setVilles(ArrayList<Ville> villes) {
		this.mVilles = villes;
	}

	public ArrayList<Balade> getBalades() {
		return mBalades;
	}

	public void setBalades(ArrayList<Balade> balades) {
		this.mBalades = balades;
	}

	public HashMap<Integer,Batiment> getBatiments() {
		return mBatiments;
	}

	/**
	 * Replacing this map also changes what getBatimentsIdLoaded treats as loaded.
	 */
	public void setBatiments(HashMap<Integer,Batiment> batiments) {
		this.mBatiments = batiments;
	}

	public Ville getVilleDetect() {
		return mVilleDetect;
	}

	/**
	 * The city set here is the one populateData compares against when choosing which city's blocs
	 * to keep.
	 */
	public void setVilleDetect(Ville villeDetect) {
		this.mVilleDetect = villeDetect;
	}

	public boolean isTablet() {
		return isTablet;
	}

	/**
	 * Must be called before populateData or populateBatimentSearch to take effect on the image
	 * URLs they read.
	 */
	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public Balade getCurrentBalade() {
		return mCurrentBalade;
	}

	public void setCurrentBalade(Balade currentBalade) {
		this.mCurrentBalade = currentBalade;
	}

	public Batiment getCurrentBatiment() {
		return mCurrentBatiment;
	}

	public void setCurrentBatiment(Batiment currentBatiment) {
		this.mCurrentBatiment = currentBatiment;
	}

	/**
	 * Ids in parsing order. It may hold an id more than once when nids repeat.
	 */
	public ArrayList<Integer> getAllBatimentsId() {
		return mAllBatimentsId;
	}

	/**
	 * The list passed in becomes the shared one, and the next populateData clears it in place.
	 */
	public void setAllBatimentsId(ArrayList<Integer> batimentsId) {
		this.mAllBatimentsId = batimentsId;
	}

	public int getCurrentBatimentPosition() {
		return mCurrentBatimentPosition;
	}

	public void setCurrentBatimentPosition(int currentBatimentPosition) {
		this.mCurrentBatimentPosition = currentBatimentPosition;
	}

	public ArrayList<Integer> getCurrentBatimentsId() {
		return mCurrentBatimentsId;
	}

	/**
	 * The id sequence for the detail screen. getBatimentsIdLoaded can narrow a balade's ids down
	 * to those in mBatiments before they are set here.
	 */
	public void setCurrentBatimentsId(ArrayList<Integer> currentBatimentsId) {
		this.mCurrentBatimentsId = currentBatimentsId;
	}

	public int getCurrentListType() {
		return mCurrentListType;
	}

	public void setCurrentListType(int currentListtype) {
		this.mCurrentListType = currentListtype;
	}

	public ArrayList<Integer> getFavorisBatiments() {
		return mFavorisBatiments;
	}

	/**
	 * Replaces the list without saving it. Storage changes only through the add and remove
	 * methods.
	 */
	public void setFavorisBatiments(ArrayList<Integer> favorisBatiments) {
		this.mFavorisBatiments = favorisBatiments;
	}
	
	public ArrayList<Integer> getFavorisBalades() {
		return mFavorisBalades;
	}

	/**
	 * Replaces the balade favourites without saving them, so storage keeps its old contents.
	 */
	public void setFavorisBalades(ArrayList<Integer> favorisBalades) {
		this.mFavorisBalades = favorisBalades;
	}

	public ArrayList<Ville> getVillesBatimentFilter() {
		return mVillesBatimentFilter;
	}

	public void setVillesBatimentFilter(ArrayList<Ville> villesBatimentFilter) {
		this.mVillesBatimentFilter = villesBatimentFilter;
	}

	public ArrayList<Architect> getArchitectsFilter() {
		return mArchitectsFilter;
	}

	public void setArchitectsFilter(ArrayList<Architect> architectsFilter) {
		this.mArchitectsFilter = architectsFilter;
	}

	public ArrayList<Filter> getTypeBatimentFilter() {
		return mTypeBatimentFilter;
	}

	public void setTypeBatimentFilter(ArrayList<Filter> typeBatimentFilter) {
		this.mTypeBatimentFilter = typeBatimentFilter;
	}

	public HashMap<Integer,String> getBatimentTemplates() {
		return mBatimentTemplates;
	}

	/**
	 * This setter is the only code in this class that fills the template map.
	 */
	public void setBatimentTemplates(HashMap<Integer,String> batimentTemplates) {
		this.mBatimentTemplates = batimentTemplates;
	}

	public HashMap<Integer,Batiment> getBatimentsSearchResult() {
		return mBatimentsSearchResult;
	}

	public void setBatimentsSearchResult(
			HashMap<Integer,Batiment> batimentsSearchResult) {
		this.mBatimentsSearchResult = batimentsSearchResult;
	}

	public ArrayList<Integer> getAllBatimentsIdSearch() {
		return mAllBatimentsIdSearch;
	}

	public void setAllBatimentsIdSearch(ArrayList<Integer> allBatimentsIdSearch) {
		this.mAllBatimentsIdSearch = allBatimentsIdSearch;
	}

	public ArrayList<Balade> getBaladesSearchResult() {
		return mBaladesSearchResult;
	}

	public void setBaladesSearchResult(ArrayList<Balade> baladesSearchResult) {
		this.mBaladesSearchResult = baladesSearchResult;
	}

	public ArrayList<Actualite> getActualites() {
		return mActualites;
	}

	public void setActualites(ArrayList<Actualite> actualites) {
		this.mActualites = actualites;
	}

	public HashMap<Integer,Integer> getNotesBatiments() {
		return mNotesBatiments;
	}

	/**
	 * Replaces the notes map without saving it.
	 */
	public void setNotesBatiments(HashMap<Integer,Integer> notesBatiments) {
		this.mNotesBatiments = notesBatiments;
	}
	
	public HashMap<Integer,Integer> getNotesBalades() {
		return mNotesBalades;
	}

	/**
	 * Replaces the balade notes map without saving it.
	 */
	public void setNotesBalades(HashMap<Integer,Integer> notesBalades) {
		this.mNotesBalades = notesBalades;
	}

	/**
	 * Holds at most four blocs, in bloc order, and only from the city whose nid matches
	 * mVilleDetect.
	 */
	public ArrayList<BlocActu> getBlocsActu() {
		return mBlocsActu;
	}

	public void setBlocsActu(ArrayList<BlocActu> blocsActu) {
		this.mBlocsActu = blocsActu;
	}

	public ArrayList<Filter> getAnneeConstructionFilter() {
		return mAnneeConstructionFilter;
	}

	public void setAnneeConstructionFilter(ArrayList<Filter> anneeConstructionFilter) {
		this.mAnneeConstructionFilter = anneeConstructionFilter;
	}

	public ArrayList<Filter> getDistanceFilter() {
		return mDistanceFilter;
	}

	public void setDistanceFilter(ArrayList<Filter> distanceFilter) {
		this.mDistanceFilter = distanceFilter;
	}

	public ArrayList<Filter> getDureesFilter() {
		return mDureesFilter;
	}

	public void setDureesFilter(ArrayList<Filter> dureesFilter) {
		this.mDureesFilter = dureesFilter;
	}

	/**
	 * Null before any ville_detect has been parsed, and "" when ville_detect had no partenaires.
	 */
	public String getHtmlPartenaires() {
		return mHtmlPartenaires;
	}

	public void setHtmlPartenaires(String htmlPartenaires) {
		this.mHtmlPartenaires = htmlPartenaires;
	}

	/**
	 * No method in this class changes this value except its setter.
	 */
	public int getCurrentBatimentPositionInBalade() {
		return mCurrentBatimentPositionInBalade;
	}

	public void setCurrentBatimentPositionInBalade(
			int currentBatimentPositionInBalade) {
		this.mCurrentBatimentPositionInBalade = currentBatimentPositionInBalade;
	}	
}
