/*
 * Holds app-wide constants: web-service endpoints, JSON key strings, font paths, result and type
 * codes. It also has a logger gated by DEBUG_MODE and a helper that writes an ImageView's bitmap
 * to a cache file and returns its Uri for sharing. The endpoint strings are built from BASE_URL
 * once, when the class initialises, so they keep whatever BASE_URL held at that moment. DEBUG_MODE
 * is a compile-time false, so both log methods currently print nothing.
 */
package com.vallezo.cityscape.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.elletor.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Consts {

	/**
	 * Being a final false constant, it lets the compiler drop the body of log; setting it to true
	 * turns on debug output everywhere log is used.
	 */
	public static final boolean DEBUG_MODE = false;
	
	/**
	 * Writes at debug level under the given tag, only when DEBUG_MODE is true.
	 */
	public static void log(String tag, String text) {
		if (DEBUG_MODE) {
			android.util.Log.d(tag, text);
		}
	}
	
	/**
	 * Uses the fixed tag "TESTS", e.g. log("x") behaves like log("TESTS", "x").
	 */
	public static void log(String text) {
		log("TESTS", text);
	}
	
	/**
	 * Read from the system property cityscape.base_url when the class loads, with a default
	 * otherwise. It must end with a slash because the endpoint paths below are appended with no
	 * separator.
	 */
	public static String BASE_URL = System.getProperty("cityscape.base_url", "http://guide.example/ws/");
	
	/**
	 * Each endpoint is BASE_URL plus a path, fixed at class initialisation. Reassigning BASE_URL
	 * later leaves these unchanged, and since they are not final, other code can overwrite them
	 * directly.
	 */
	public static String  GET_DATA_FROM_LOCATION = BASE_URL +"init/retrieve";
	
	public static String  GET_BATIMENTS_FILTERS = BASE_URL +"search_batiment_filters/retrieve";

	public static String  GET_BALADES_FILTERS = BASE_URL +"search_balade_filters/retrieve";
	
	public static String  GET_SEARCH_BATIMENT = BASE_URL +"search_batiment/retrieve";

	public static String  GET_SEARCH_BALADE = BASE_URL +"search_balade/retrieve";
	
	/**
	 * These two addresses are not built from BASE_URL, so the cityscape.base_url property does not
	 * affect them.
	 */
	public static final String NEWS_URL = "http://guide.example/node/";
	
	public static final String INFOS_URL_PDF = "http://www.studio.example/client/guide/infospdf/help.pdf";
	
	// TAGS

	public final static String TAG_ID = "id";
	/**
	 * Key strings. The value is what gets matched, so a constant can be renamed, but changing its
	 * string changes which key is looked up.
	 */
	public final static String TAG_TITRE = "titre";
	public final static String TAG_NAME = "name";
	public final static String TAG_IMAGE = "image";
	public final static String TAG_FIELD_DUREE = "field_duree";
	public final static String TAG_FIELD_DISTANCE = "field_distance";
	public final static String TAG_FIELD_VIDEO = "field_video";
	public final static String TAG_FIELD_FICHIER_JSON = "field_fichier_json";
	public final static String TAG_FIELD_FICHIER_PARCOURS = "field_fichier_parcours";
	public final static String TAG_FIELD_BATIMENT = "field_batiment";
	public final static String TAG_FIELD_THEME_BALADE = "field_theme_balade";
	public final static String TAG_FIELD_PLAYER_3D = "field_player_3d";
	public final static String TAG_FIELD_COMMENTAIRE_AUDIO = "field_commentaire_audio";
	public final static String TAG_FIELD_VIDEO_QUARTIER = "field_video_quartier";
	public final static String TAG_FIELD_VIDEO_CONTEXTUALISATION = "field_video_contextualisation";
	public final static String TAG_FIELD_MEDIA_TRANSITION = "field_media_transition";
	public final static String TAG_FIELD_VIDEO_TOUT_IMAGES = "field_video_tout_images";
	public final static String TAG_FIELD_QUARTIER = "field_quartier";
	public final static String TAG_FIELD_BLOC_1 = "field_bloc_1";
	public final static String TAG_FIELD_BLOC_2 = "field_bloc_2";
	public final static String TAG_FIELD_BLOC_3 = "field_bloc_3";
	public final static String TAG_FIELD_BLOC_4 = "field_bloc_4";
	public final static String TAG_FIELD_AGENCE = "field_agence";
	public final static String TAG_FIELD_INFOS_GENERALE_HTML = "field_infos_generale_html";
	public final static String TAG_FIELD_LOCALISATION = "field_localisation";
	public final static String TAG_FIELD_VILLE = "field_ville";
	public final static String TAG_FIELD_ARCHITECTE = "field_architecte";
	public final static String TAG_FIELD_TYPE_BATIMENT = "field_type_batiment";
	public final static String TAG_FIELD_VISUEL = "field_visuel";
	public final static String TAG_FIELD_CHAPO = "field_chapo";
	public final static String TAG_FIELD_DESCRIPTIF = "field_descriptif";
	public final static String TAG_FIELD_TEMPLATE_BATIMENT = "field_template_batiment";
	public final static String TAG_FIELD_VISUEL_MOB = "field_visuel_mob";
	public final static String TAG_FIELD_NOM = "field_nom";
	public final static String TAG_FIELD_VISUEL_DEFAUT = "field_visuel_defaut";
	public final static String TAG_FIELD_VISUEL_TAB = "field_visuel_tab";
	public final static String TAG_FIELD_VISUEL_TAB_PAGE_3 = "field_visuel_tab_page_3";
	public final static String TAG_FIELD_VOIR_AUSSI = "field_voir_aussi";
	public final static String TAG_FIELD_INTERVIEW = "field_interview";
	
	
	/**
	 * Keys without the field_ prefix; TAG_ID above belongs with this group.
	 */
	public final static String TAG_DUREE = "duree";
	public final static String TAG_DISTANCE = "distance";
	public final static String TAG_LAYOUT = "layout";
	public final static String TAG_PARTENAIRES = "partenaires";
	public final static String TAG_VILLE_DETECT = "ville_detect";
	public final static String TAG_VILLES = "villes";
	public final static String TAG_BALADES = "balades";
	public final static String TAG_BATIMENTS = "batiments";
	public final static String TAG_ACTUALITES = "actualites";
	public final static String TAG_IMG = "img";
	public final static String TAG_TYPE_BATIMENTS = "type_batiments";
	public final static String TAG_ANNEE = "annee";
	public final static String TAG_ARCHI = "archi";
	public final static String TAG_TYPE_CONSTRUCTION = "type_construction";
	public final static String TAG_KEYWORD = "keyword";
	public final static String TAG_CITY = "city";
	public final static String TAG_BASE_ID = "base_id";
	public final static String TAG_URL = "url";
	public final static String TAG_TYPE = "type";
	public final static String TAG_THUMB = "thumb";
	public final static String TAG_LATITUDE = "latitude";
	public final static String TAG_LONGITUDE = "longitude";
	public final static String TAG_ORIENTATION = "orientation";
	public final static String TAG_CONTENT = "content";
	public final static String TAG_NID = "nid";
	public final static String TAG_MIME = "mime";
	public final static String TAG_LID = "lid";
	public final static String TAG_TID = "tid";
	public final static String TAG_TITLE = "title";
	public final static String TAG_BATIMENT_TEMPLATE = "batiment_template";
	public final static String TAG_SESSION_ID = "session_id";
	public final static String TAG_VERTICAL = "vertical";
	public final static String TAG_VALUE = "value";
	public final static String TAG_LON = "lon";
	public final static String TAG_LAT = "lat";
	public final static String TAG_ALT = "alt";
	public final static String TAG_TARGET_ID = "target_id";
	public final static String TAG_HEIGHT = "height";
	public final static String TAG_WIDTH = "width";
	public final static String TAG_BODY = "body";
	public final static String TAG_EMPTY = "empty";
	public final static String TAG_LANGUAGE = "language";
	public final static String TAG_ANNEE_CONSTRUCTION = "annee_construction";

	
	/**
	 * Image-style names. Some constant names shorten their value, e.g. TAG_CS_BATIMENT_GAUCHE
	 * holds cs_batiment_page_1_gauche_ipad.
	 */
	public final static String TAG_CS_FULLSCREEN_16_9_IPAD= "cs_fullscreen_16_9_ipad";
	public final static String TAG_CS_FULLSCREEN_IPAD= "cs_fullscreen_ipad";
	public final static String TAG_CS_LIST_IPAD= "cs_list_ipad";
	public final static String TAG_CS_HOME_RIGHT_IPAD= "cs_home_right_ipad";
	public final static String TAG_CS_BATIMENT_PAGE_3_IPAD= "cs_batiment_page_3_ipad";
	public final static String TAG_CS_BATIMENT_GAUCHE= "cs_batiment_page_1_gauche_ipad";
	public final static String TAG_CS_LIST_IPHONE_SD= "cs_list_iphone_sd";
	public final static String TAG_CS_FULLSCREEN_IPHONE_SD= "cs_fullscreen_iphone_sd";
	/**
	 * Each constant name repeats the size suffix of its value with an underscore, e.g.
	 * TAG_TPL_340_200 holds the name ending in 340x200.
	 */
	public final static String TAG_TPL_340_200= "cs_batiment_page_2_tpl_340x200";
	public final static String TAG_TPL_170_200= "cs_batiment_page_2_tpl_170x200";
	public final static String TAG_TPL_170_300= "cs_batiment_page_2_tpl_170x300";
	public final static String TAG_TPL_510_300= "cs_batiment_page_2_tpl_510x300";
	public final static String TAG_TPL_170_100= "cs_batiment_page_2_tpl_170x100";
	
	
	// FONTS
	public static final String FONT_PATH = "fonts/din_light.ttf";
	/**
	 * The bold variant points at the medium-weight file.
	 */
	public static final String FONT_PATH_BOLD = "fonts/din_medium.ttf";
	
	public static final String URL_PLAYSTORE = "https://play.google.com/store/apps/details?id=com.vallezo.cityscape";
	
    /**
     * A user-defined result code, above Activity.RESULT_FIRST_USER (1), so it cannot collide with
     * RESULT_OK (-1) or RESULT_CANCELED (0).
     */
    public static final int RESULT_CLOSE = 33;
    
    /**
     * Index i holds the text of i + 1, e.g. NOTES[0] is "1" and NOTES[3] is "4".
     */
    public static final String[] NOTES = {"1", "2","3","4"};
    
    // TYPE LIEU
    
    public static final int LIST_TYPE_BATIMENTS = 0;
    /**
     * List types take the consecutive values 0, 1 and 2. The building-type codes below start at 3,
     * so no list type equals a building type.
     */
    public static final int LIST_TYPE_BALADES = 1;
    public static final int LIST_TYPE_NEWS = 2;
    
    /**
     * Building-type codes are not consecutive (3, 4, 11, 13, 16), so test against these constants
     * rather than a numeric range.
     */
    public static final int TYPE_EQUIPEMENT_PUBLIQUE = 3;
    public static final int TYPE_BUREAUX = 4;
    public static final int TYPE_HABITATION = 11;
    public static final int TYPE_LIEU_CULTUREL = 13;
    public static final int TYPE_ESPACE_PUBLIQUE = 16;

    
    
    /**
     * Returns null when the view is null, holds no drawable or a non-bitmap drawable, or when
     * writing fails. Every call writes the same file name, so it overwrites the previous image,
     * and a Uri returned earlier then points at the new one.
     */
    public static Uri getLocalBitmapUri(Context context, ImageView imageView) {
        // Extract Bitmap from ImageView drawable; a screen with no such view (a walk without
        // stops) has no image to share.
        Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        Bitmap bmp = null;
        // instanceof is false for a null drawable, so this single test also covers a missing view
        // and an empty view.
        if (drawable instanceof BitmapDrawable){
           bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
           return null;
        }
        // Store image in the cache directory
        Uri bmpUri = null;
        try {
        	// StorageUtils.getCacheDirectory supplies the base directory; share_image.png is
        	// always the file name.
        	File file =  new File(StorageUtils.getCacheDirectory(context), "share_image.png");
             // Creates the directory when it is absent. The result of mkdirs is ignored, so a
             // failure here surfaces as an IOException when the stream is opened.
             file.getParentFile().mkdirs();
             FileOutputStream out = new FileOutputStream(file);
             // PNG is lossless, so the quality argument of 80 has no effect on the file written.
             bmp.compress(Bitmap.CompressFormat.PNG, 80, out);
             out.close();
             bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
        	// On an IOException, bmpUri stays null and the method returns null instead of
        	// throwing.
        	e.printStackTrace();
        }
        return bmpUri;
  }
    
}
