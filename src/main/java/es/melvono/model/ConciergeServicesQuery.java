/*
 * Posts one JSON request, params[0], to the hotel server's jsonws endpoint and hands back the
 * parsed JSON object. The given progress bar is shown from onPreExecute until onPostExecute hides
 * it, and both callbacks use it without a null check, so it must be non-null. A failure in the
 * network call, in reading the entity or in JSON parsing is printed and becomes a null result,
 * which still hides the bar.
 */
package es.melvono.model;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import es.melvono.controller.configuration.Config;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConciergeServicesQuery extends AsyncTask<JSONObject, Void, JSONObject> {

    /**
     * Shown before the request and made INVISIBLE afterwards, not GONE, so it keeps its layout
     * space.
     */
    private ProgressBar progressBar = null;

	public ConciergeServicesQuery(ProgressBar pb){
        this.progressBar = pb;
	}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // views may only be touched on the UI thread
        progressBar.setVisibility(ProgressBar.VISIBLE);
    }

	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		JSONObject result = null;

		try {

			HttpPost hPost = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");
            Log.d("LOGIN TRACE", "Request: " + params[0].toString());

			StringEntity se;
			se = new StringEntity(params[0].toString(), "UTF-8");

			se.setContentType("application/json;charset=UTF-8");
			se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
			hPost.setEntity(se);
			org.apache.http.client.HttpClient mHttpClient = new DefaultHttpClient();
			HttpParams httpParam = mHttpClient.getParams();
			String userAgent = Config.hotel.packageName + "/" + Config.appVersion + "/Android_" + Config.androidVersion + "_SDK_" + String.format("%d", Config.androidSDK);
			httpParam.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

			// Blocks until the server answers, which is why the request runs in doInBackground and
			// not in a UI callback.
			HttpResponse response = mHttpClient.execute(hPost);

			if (response != null){

				HttpEntity resEntity = response.getEntity();
				String temp = EntityUtils.toString(resEntity);
				result = new JSONObject(temp);
				Log.d("LOGIN TRACE", result.toString());

			} else {
				Log.d("LOG ANDROID", "Server response null");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return result;

	}

    @Override
    protected void onPostExecute(JSONObject result) {
        // Runs for a null result as well, so a failed request does not leave the spinner showing.
        progressBar.setVisibility(ProgressBar.INVISIBLE);
        super.onPostExecute(result);

    }

}
