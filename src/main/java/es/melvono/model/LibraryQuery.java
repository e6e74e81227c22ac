/*
 * Posts one JSON request to the hotel server and routes the reply to a screen handler chosen by
 * name. "getLibraryCategoriesHandler" calls Library's handler and "getVideosAndTagsHandler" calls
 * Category's, each on the object passed in, which must be of that type or the cast throws. An
 * optional progress bar is shown while the request runs and hidden afterwards. A null reply, a
 * reply without "state", or a "failed" state ends in a dialog instead of a handler call.
 */
package es.melvono.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import es.melvono.controller.configuration.Config;
import es.melvono.controller.menus.Library;
import es.melvono.controller.submenus.library.Category;
import es.melvono.controller.submenus.movies.Password;
import es.melvono.controller.utils.Windows;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class LibraryQuery extends AsyncTask<JSONObject, Void, JSONObject> {

    private Context context = null;
    private Object object = null;
    /**
     * Compared by exact string in onPostExecute; any other value only logs that the query is not
     * supported.
     */
    private String handlerName = "";
    private ProgressBar progressBar = null;

    public LibraryQuery(Context context, Object obj, String handlerName, Password passObj, ProgressBar pb){
        this.context = context;
        this.object = obj;
        this.handlerName = handlerName;
        this.progressBar = pb;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (progressBar != null){
            progressBar.setVisibility(ProgressBar.VISIBLE);
        }

    }


    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        JSONObject result = null;

        try {

            HttpPost hPost = new HttpPost("http://"+Config.hotel.serverURL+"/jsonws/index.php");
            StringEntity se;
            se = new StringEntity(params[0].toString(), "UTF-8");
            se.setContentType("application/json;charset=UTF-8");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,"application/json;charset=UTF-8"));
            hPost.setEntity(se);
            org.apache.http.client.HttpClient mHttpClient = new DefaultHttpClient();
            HttpParams httpParam = mHttpClient.getParams();
            String userAgent = Config.hotel.packageName+"/"+Config.appVersion+"/Android_"+Config.androidVersion+"_SDK_"+String.format("%d", Config.androidSDK);
            httpParam.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
            HttpResponse response = null;

            response = mHttpClient.execute(hPost);

            if (response != null) {

                HttpEntity resEntity = response.getEntity();
                String temp = EntityUtils.toString(resEntity);
                // Shuts down this one-off client's connections once the body has been read into
                // temp, so parsing below no longer needs them.
                mHttpClient.getConnectionManager().shutdown();
                result = new JSONObject(temp);
                Log.d("MOVIES TRACE", result.toString());

            } else {
                Log.d("MOVIES TRACE", "Server response null");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        // The request is over, whatever its answer
        if (this.progressBar != null){
            // GONE rather than INVISIBLE, so the bar gives up its layout space once the request
            // has ended.
            this.progressBar.setVisibility(ProgressBar.GONE);
        }

        if (result != null){

            try {

                // A "failed" state shows the server's "message" text to the user; any other state
                // value counts as success.
                if (((String)result.get("state")).equals("failed")) {

                    String message = (String) result.get("message");
                    Windows.showDialog(this.context, message);

                } else {

                    Log.d("LIBRARY TRACE", result.toString());
                    super.onPostExecute(result);

                    // The handler runs on the UI thread, so it can update views directly from the
                    // reply.
                    if (this.handlerName.equals("getLibraryCategoriesHandler")){
                        ((Library)this.object).getLibraryCategoriesHandler(result);
                    } else if (this.handlerName.equals("getVideosAndTagsHandler")){
                        ((Category)this.object).getVideosAndTagsHandler(result);
                    } else {
                        Log.d("MOVIES TRACE", "Movies query not supported");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A reply without its state is no answer either
                Windows.showDialog(this.context, "Server is not responding");
            }

        } else {
            // Null means the request, the read or the JSON parse failed in doInBackground.
            Windows.showDialog(this.context, "Server is not responding");
        }
    }


}
