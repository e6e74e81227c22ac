/*
 * Asks the hotel server which set-top boxes are in the room, then sends an AirPlay command to one
 * of them. doInBackground posts params[0] as JSON and returns the parsed reply or null, and
 * onPostExecute reads the reply's "stbs" array. With one box, it writes that box's IP into the
 * shared Device and starts an AirplayQuery at once. With several, it builds a display label for
 * each box and lets the user pick one from a dialog, whose click does the same for the chosen box.
 * No box, a null reply or a malformed reply only logs.
 */
package es.melvono.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import es.melvono.controller.configuration.Config;
import es.melvono.controller.menus.AirPlayer;
import es.melvono.controller.utils.Device;
import es.melvono.controller.utils.Utils;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDevicesIPquery extends AsyncTask<JSONObject, Void, JSONObject> {

    private Activity activity = null;
    /**
     * Supplied by the caller and changed here: its STB_IP is set before each AirplayQuery starts,
     * so that query targets the chosen box.
     */
    private Device device = null;
    private String mode = "";
    /**
     * Label prefix for a box with neither name nor label, followed by its index in the array.
     */
    private final String ESTB = "ESTB-A";

    public GetDevicesIPquery(Activity argActivity, Device argDevice, String argMode) {
        activity = argActivity;
        device = argDevice;
        mode = argMode;
    }

    @Override
    protected void onPreExecute() {

        super.onPostExecute(null);
        Log.d("test", "GetDevicesIPquery pre-execute");

    }

    @Override
    protected JSONObject doInBackground(JSONObject... params) {
        JSONObject result = null;

        try {

            HttpPost hPost = new HttpPost("http://" + Config.hotel.serverURL + "/jsonws/index.php");

            StringEntity se;
            se = new StringEntity(params[0].toString(), "UTF-8");

            se.setContentType("application/json;charset=UTF-8");
            se.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                    "application/json;charset=UTF-8"));
            hPost.setEntity(se);
            org.apache.http.client.HttpClient mHttpClient = new DefaultHttpClient();
            HttpParams httpParam = mHttpClient.getParams();
            String userAgent = Config.hotel.packageName + "/" + Config.appVersion + "/Android_" + Config.androidVersion + "_SDK_" + String.format("%d", Config.androidSDK);
            httpParam.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
            // A failure at any step up to and including JSON parsing lands in the single catch
            // below and leaves result null.
            HttpResponse response = mHttpClient.execute(hPost);

            if (response != null) {

                HttpEntity resEntity = response.getEntity();
                String temp = EntityUtils.toString(resEntity);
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
        Log.d("test", "GetDevicesIPquery post-execute");

        if (result != null) {
            try {

                // Throws if "stbs" is missing or is not an array; the catch below then only prints
                // the error.
                final JSONArray stbs = result.getJSONArray("stbs");
                final int length = stbs.length();

                // length es el numero de dispositivos que hay en la habitacion
                if (length > 0) {

                    if (length == 1) {

                        Log.d("test", "One device");

                        JSONObject stb = stbs.getJSONObject(0);
                        Log.d("test", "IP: " + stb.getString("ip"));
                        Log.d("test", "Label: " + stb.getString("label"));
                        Log.d("test", "Name: " + stb.getString("name"));

                        // AÑADO LA IP COMO PARAMETRO EN LA CLASE AIRPLAYQUERY
                        AirPlayer.setSubtitle(activity, "");
                        device.STB_IP = stb.getString("ip");
                        new AirplayQuery(activity, device, mode).execute();

                    } else {

                        Log.d("test", "Several devices");

                        // Same length and order as stbs, so the index a dialog click reports maps
                        // straight back to the matching JSON entry.
                        final String[] items = new String[length];

                        for (int i = 0; i < length; i++) {

                            JSONObject obj = stbs.getJSONObject(i);
                            final String name = obj.getString("name");
                            final String label = obj.getString("label");
                            Log.d("test", "name: " + name);
                            Log.d("test", "label: " + label);

                            // org.json's getString reads a JSON null back as the text "null". So
                            // name "TV" with label "Desk" shows "TV Desk", a box with only label
                            // "Desk" shows "Desk", and the third box with neither shows "ESTB-A
                            // 2".
                            if (!name.equals("null") && !label.equals("null")) {

                                // TENGO EL NOMBRE Y LA ETIQUETA ASIGNADA AL STB
                                items[i] = name + " " + label;

                            } else if (name.equals("null") && label.equals("null")) {

                                // NO TENGO DATOS SOBRE EL STB
                                items[i] = ESTB + " " + i;

                            } else if (name.equals("null")) {

                                // SOLO TENGO LA ETIQUETA DEL STB
                                items[i] = label;

                            } else {

                                // SOLO TENGO EL NOMBRE DEL STB
                                items[i] = name;

                            }

                        }

                        showDevicesList(items, stbs);

                    }
                } else {
                    Log.d("test", "There is no devices in the room");
                }

            } catch (Exception e) {

                e.printStackTrace();

            }
        } else {
            Log.d("test", "Airplay error! Server request returns NULL");
        }
    }




    /**
     * Shows one row per box. The clicked row's index picks both the IP from stbs and the subtitle
     * text from items, then starts the AirplayQuery for that box.
     */
    private void showDevicesList(final String[] items, final JSONArray stbs) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle(Utils.texts.translate("Please choose one of the following devices"));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                try {

                    Log.d("test", String.format("Item: %d", item));

                    JSONObject obj = stbs.getJSONObject(item);
                    Log.d("test", "IP: " + obj.getString("ip"));

                    device.STB_IP = obj.getString("ip");
                    AirPlayer.setSubtitle(activity, items[item]);
                    new AirplayQuery(activity, device, mode).execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }).show();

    }

}
