/*
 * Sends GET requests to the endpoints held in Consts, each on a fresh AsyncHttpClient, and turns
 * each reply into a DataManager update or a string for the caller. Most calls go through
 * JSONObjectHandler, which parses the body and hands onResult either a JSONObject or null. Each
 * onResult then decides whether to fill DataManager and ends by calling the listener's no-argument
 * onFinishClient. The KML and template downloads work on raw text instead. The single instance
 * holds no state besides itself, so calls can run alongside one another.
 */
package com.vallezo.cityscape.webservices;

import android.content.Context;

import com.elletor.utils.FormUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.vallezo.cityscape.data.Consts;
import com.vallezo.cityscape.data.DataManager;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls the web service and fills DataManager with what it answers. Requests are asynchronous and
 * their callbacks come back on the thread that made the call, the UI thread for every caller. Each
 * request has a client of its own, as in DownloadManager: requests running at the same time must
 * not share the HTTP context of one client, where each sets the connection the other then uses.
 */
public class CityScapeClient {
	/**
	 * Created lazily by getInstance. It is the class's only field, so one instance can serve every
	 * caller.
	 */
	private static CityScapeClient mInstance;

	/**
	 * Told when a request is over. The data calls fill DataManager first and then call
	 * onFinishClient(), also when the request failed; getKMLString hands the route text to
	 * onFinishClient(String).
	 */
	public interface OnFinishClientListener {
		void onFinishClient();
		void onFinishClient(String reponse);
	}

	/**
	 * The null check has no locking, so this expects calls from one thread.
	 */
	public static CityScapeClient getInstance() {
		if (mInstance == null) {
			mInstance = new CityScapeClient();
		}

		return mInstance;
	}

	/**
	 * Loads the content of the city nearest to the position (villes, balades, batiments,
	 * templates, actualites). On a failure DataManager keeps what it had.
	 */
	public void getDataFromLocation(final Context context, double latitude, double longitude, final OnFinishClientListener listener) {
		RequestParams params = new RequestParams();
		// Both coordinates are always sent, as String.valueOf text; for example latitude 44.84
		// becomes "44.84". They are not dropped when empty the way search criteria are.
		params.put(Consts.TAG_LAT, String.valueOf(latitude));
		params.put(Consts.TAG_LON, String.valueOf(longitude));

		new AsyncHttpClient().get(Consts.GET_DATA_FROM_LOCATION, params, new JSONObjectHandler() {

			@Override
			public void onResult(JSONObject response) {
				// populateData takes a null response and then changes nothing.
				DataManager.getInstance(context).populateData(response, context);
				// Runs after populateData returns, whether the request succeeded or not. The
				// listener is called without a null check, so callers must pass one.
				listener.onFinishClient();
			}
		});
	}

	public void getBatimentFilters(final Context context, final OnFinishClientListener listener) {
		new AsyncHttpClient().get(Consts.GET_BATIMENTS_FILTERS, new JSONObjectHandler() {

			@Override
			public void onResult(JSONObject response) {
				// A null response, from a failed request or a body that is not an object, skips
				// the update, so DataManager keeps its earlier filter lists.
				if (response != null) {
					DataManager.getInstance(context).populateBatimentsFilters(response);
				}
				listener.onFinishClient();
			}
		});
	}

	public void getBaladeFilters(final Context context, final OnFinishClientListener listener) {
		new AsyncHttpClient().get(Consts.GET_BALADES_FILTERS, new JSONObjectHandler() {

			@Override
			public void onResult(JSONObject response) {
				// Same rule as the building filters: nothing is replaced unless a JSON object was
				// parsed.
				if (response != null) {
					DataManager.getInstance(context).populateBaladesFilters(response);
				}
				listener.onFinishClient();
			}
		});
	}

	/**
	 * Each criterion is an id as text, or the keyword; an empty one is not sent. On a failure the
	 * previous results stay in DataManager.
	 */
	public void getSearchBatiment(final Context context, String ville, String architecte, String anneeConstruction, String typeConstruction, String keyword, final OnFinishClientListener listener) {
		RequestParams params = new RequestParams();
		// Values that FormUtils.isNullOrEmpty accepts are left out. With criteria "", "", "", ""
		// and keyword "tour", only the keyword goes in the query.
		putParam(params, Consts.TAG_CITY, ville);
		putParam(params, Consts.TAG_ARCHI, architecte);
		putParam(params, Consts.TAG_ANNEE_CONSTRUCTION, anneeConstruction);
		putParam(params, Consts.TAG_TYPE_CONSTRUCTION, typeConstruction);
		putParam(params, Consts.TAG_KEYWORD, keyword);

		new AsyncHttpClient().get(Consts.GET_SEARCH_BATIMENT, params, new JSONObjectHandler() {

			@Override
			public void onResult(JSONObject response) {
				if (response != null) {
					DataManager.getInstance(context).populateBatimentSearch(response);
				}
				listener.onFinishClient();
			}
		});
	}

	/**
	 * Same as getSearchBatiment, with distance and duree in place of annee and type.
	 */
	public void getSearchBalade(final Context context, String ville, String architecte, String distance, String duree, String keyword, final OnFinishClientListener listener) {
		RequestParams params = new RequestParams();
		putParam(params, Consts.TAG_CITY, ville);
		putParam(params, Consts.TAG_ARCHI, architecte);
		// Distance and duree carry filter ids as text, for example "61" for a duration filter, and
		// are dropped when empty just like the others.
		putParam(params, Consts.TAG_DISTANCE, distance);
		putParam(params, Consts.TAG_DUREE, duree);
		putParam(params, Consts.TAG_KEYWORD, keyword);

		new AsyncHttpClient().get(Consts.GET_SEARCH_BALADE, params, new JSONObjectHandler() {

			@Override
			public void onResult(JSONObject response) {
				if (response != null) {
					DataManager.getInstance(context).populateBaladeSearch(response);
				}
				listener.onFinishClient();
			}
		});
	}

	/**
	 * Downloads the KML route of a balade. The text is never null: a failed download gives "".
	 */
	public void getKMLString(String url, final OnFinishClientListener listener) {
		new AsyncHttpClient().get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// Neither the status code nor the headers are checked; the body is passed on
				// exactly as it came.
				listener.onFinishClient(responseString != null ? responseString : "");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				listener.onFinishClient("");
			}
		});
	}

	/**
	 * Stores the raw JSON of a page-2 template under its id in DataManager. Nothing is told when
	 * it is done, and a failed download stores nothing.
	 */
	public void getTemplateJson(final Context context, final int templateId, String url) {
		new AsyncHttpClient().get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The map returned by getBatimentTemplates() is written in place under templateId.
				// Callers learn of the template only by reading that map later.
				DataManager.getInstance(context).getBatimentTemplates().put(templateId, responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Consts.log("CityScapeClient", "Template " + templateId + " failed: " + throwable);
			}
		});
	}

	/**
	 * Used by both searches. It adds the pair only when the value has content, so an unset
	 * criterion is absent from the query rather than sent empty.
	 */
	private static void putParam(RequestParams params, String key, String value) {
		if (!FormUtils.isNullOrEmpty(value)) {
			params.put(key, value);
		}
	}

	/**
	 * Reads the body as a JSON object. onResult gets null when the request failed or the body is
	 * not a JSON object.
	 */
	private abstract static class JSONObjectHandler extends TextHttpResponseHandler {

		public abstract void onResult(JSONObject response);

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			JSONObject response = null;
			if (responseString != null) {
				try {
					// A body that is valid JSON but not an object, such as an array, also throws
					// here and so ends as null.
					response = new JSONObject(responseString);
				} catch (JSONException e) {
					Consts.log("CityScapeClient", "Not a JSON object: " + e.getMessage());
				}
			}
			onResult(response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// After logging, onResult still runs with null, so the caller's listener is called on
			// failure as well.
			Consts.log("CityScapeClient", "Request failed (" + statusCode + "): " + throwable);
			onResult(null);
		}
	}
}
