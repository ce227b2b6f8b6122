/*
 * Fetches promotion settings from a remote service, stores each key-value pair in KPCrossSettings,
 * and reports an app's first install once. A single shared instance holds the context and one
 * OkHttpClient that every request derives from. getInstance creates that instance, and only while
 * a network is present. Each request appends the package name and an encrypted device-details
 * parameter that is built once and then cached. Both settings methods accept a plain or an
 * encrypted JSON body, copy its "message" and "app_settings" arrays into settings, then signal the
 * outcome through an optional Handler and listener. All requests run synchronously on the calling
 * thread.
 */
package com.cyvirex.promolab;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KPApiManager {

    /**
     * Prefix for the two settings URLs. onNewInstall builds its own absolute URL instead.
     */
    public static String getLiveApiEndPoint()
    {
       return "";
    }


    public static final String TAG = KPApiManager.class.getSimpleName();

   public static final String GET_COMMON_SETTINGS = "get_common_settings";
    public static final String GET_APP_SETTINGS = "get_app_settings";
    public static final String new_install = "new_install";
    /**
     * Created lazily and keeps the context from the first getInstance call, so contexts passed by
     * later callers are ignored.
     */
    private static KPApiManager mAppManager;
    public Context mContext;
    /**
     * Base client. Each request builds a derived client from it with newBuilder(), which in OkHttp
     * shares the base client's connection pool and dispatcher.
     */
    public final OkHttpClient client = new OkHttpClient();

    /**
     * Cache for the encoded "&edata=" suffix. An empty value means it has not been built yet.
     */
    public String settings_eparam = "";

    protected KPApiManager(Context context)
    {
       mContext = context;
    }



    /**
     * Builds the query suffix that carries uppercased timezone, carrier, brand, model and OS
     * version in encrypted form. It computes the suffix on the first call and returns the cached
     * string afterwards. The plaintext is joined as "timezone=...&carrier=...&...", encrypted with
     * a key assembled from decoded parts and EConstants.STRING_DATA_ENCRYPTION_KEY_MIDDLE, then
     * placed after "&edata=". If encryption throws, the empty string is encoded and that suffix is
     * cached.
     */
    private String getEncryptedSettingsExtraParam()
    {
        if(settings_eparam!=null && settings_eparam.length()>0)
        {
            return settings_eparam;
        }
        String edata = "timezone=" + KPCrossUtils.getTimeZone().toUpperCase() + "&carrier=" + KPCrossUtils.getCarrierName(mContext).toUpperCase() + "&brand=" + KPCrossUtils.getBrand().toUpperCase() + "&devicemodel=" + KPCrossUtils.getModel().toUpperCase() + "&deviceversion=" + KPCrossUtils.getDeviceVersion().toUpperCase();
        String encdata = "";
        try {
            encdata = EConstants.java_aes_encrypt(edata,StringXORer.decode("", new String(Base64.decode("VFJmQDU="))) + EConstants.STRING_DATA_ENCRYPTION_KEY_MIDDLE + StringXORer.decode("", new String(Base64.decode(""))),StringXORer.decode("", new String(Base64.decode(""))));
        }catch (Exception ex)
        {
        }
        // Uri.encode escapes reserved characters in the ciphertext so the value stays a single
        // query parameter.
        settings_eparam = "&edata="+ Uri.encode(encdata);
        return settings_eparam;
    }


    /**
     * The network check runs before the cache lookup, so every call throws while offline, even
     * after the instance exists.
     */
    public static KPApiManager getInstance(Context context) throws Exception {

        if(!KPCrossUtils.isNetworkPresent(context))
            throw new Exception("No network");

        if(mAppManager==null)
        {
            mAppManager = new KPApiManager(context);
        }

        return mAppManager;
    }

    /**
     * Runs the HTTP call synchronously, so it must not be called on the Android main thread. A
     * non-2xx status throws IOException to the caller without notifying the handler or listener.
     * Any later failure, including an unreadable body or a "success" that is not true, is reported
     * as handler message 0 and listener false.
     */
    public void getCommonAppSettings(KPRequestCompletionListener<Boolean> listener, Handler handler) throws IOException {
        String packagename = mContext.getApplicationContext().getPackageName();
        // With package "com.example.app" the URL is the endpoint, then
        // "get_common_settings?package_name=com.example.app", then the "&edata=..." suffix.
        String url = getLiveApiEndPoint() + GET_COMMON_SETTINGS+ "?package_name=" + packagename+getEncryptedSettingsExtraParam();
        Request request = new Request.Builder().url(url).build();
        OkHttpClient testClient = client.newBuilder().build();

        Response response = testClient.newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        String rdata = response.body().string();
        JSONObject responseObj = null;
        // Plain JSON is tried first. Only if parsing fails is the body decrypted, with the same
        // arguments used to encrypt edata, and parsed again. If both attempts fail, responseObj
        // stays null.
        try {
            responseObj = new JSONObject(rdata);
        } catch (Exception exx) {

            try {
                rdata = EConstants.java_aes_decrypt(rdata,StringXORer.decode("", new String(Base64.decode("VFJmQDU="))) + EConstants.STRING_DATA_ENCRYPTION_KEY_MIDDLE + StringXORer.decode("", new String(Base64.decode(""))),StringXORer.decode("", new String(Base64.decode(""))));
                responseObj = new JSONObject(rdata);
            } catch (Exception exx1) {
            }

        }
        try {
            if (responseObj != null && responseObj.optBoolean("success")) {

                // Each element is an object whose keys are stored one by one, with the setter
                // chosen by the runtime type the parser produced. For example,
                // {"ads":true,"freq":3,"title":"Hi","ratio":0.5} calls setBoolValue, setIntValue,
                // setStringValue and setDoubleValue. A whole number outside int range arrives as
                // Long. Nested objects, arrays and JSON null match no branch and are skipped.
                JSONArray array = responseObj.optJSONArray("message");
                if(array!=null) {
                    for (int i = 0, count = array.length(); i < count; i++) {
                        // A non-object element or a failing setter abandons only that element's
                        // remaining keys. The loop then moves on to the next element.
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Iterator iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                Object valueObj = jsonObject.get(key);

                                if (valueObj instanceof Integer) {
                                    KPCrossSettings.getInstance(mContext).setIntValue(key, jsonObject.getInt(key));
                                } else if (valueObj instanceof String) {
                                    KPCrossSettings.getInstance(mContext).setStringValue(key, jsonObject.getString(key));

                                } else if (valueObj instanceof Boolean) {
                                    KPCrossSettings.getInstance(mContext).setBoolValue(key, jsonObject.getBoolean(key));

                                } else if (valueObj instanceof Long) {
                                    KPCrossSettings.getInstance(mContext).setLongValue(key, jsonObject.getLong(key));

                                } else  if (valueObj instanceof Double) {
                                    KPCrossSettings.getInstance(mContext).setDoubleValue(key, jsonObject.getDouble(key));

                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }

                // Processed after "message", so a key present in both arrays is written last from
                // here.
                JSONArray appsettings = responseObj.optJSONArray("app_settings");
                if(appsettings!=null) {
                    for (int i = 0, count = appsettings.length(); i < count; i++) {
                        try {
                            JSONObject jsonObject = appsettings.getJSONObject(i);
                            Iterator iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                Object valueObj = jsonObject.get(key);

                                         if (valueObj instanceof Integer) {
                                    KPCrossSettings.getInstance(mContext).setIntValue(key, jsonObject.getInt(key));
                                } else if (valueObj instanceof String) {
                                    KPCrossSettings.getInstance(mContext).setStringValue(key, jsonObject.getString(key));

                                } else if (valueObj instanceof Boolean) {
                                    KPCrossSettings.getInstance(mContext).setBoolValue(key, jsonObject.getBoolean(key));

                                } else if (valueObj instanceof Long) {
                                    KPCrossSettings.getInstance(mContext).setLongValue(key, jsonObject.getLong(key));

                                } else  if (valueObj instanceof Double) {
                                    KPCrossSettings.getInstance(mContext).setDoubleValue(key, jsonObject.getDouble(key));

                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }
                    // Message 1 means success and 0 means failure. The handler is notified before
                    // the listener.
                    if(handler!=null){
                        handler.sendEmptyMessage(1);
                    }
                    if (listener != null) listener.requestComplete(true);
            } else {
                // An unreadable body or "success" false ends as a failure below.
                throw new JSONException("Settings request failed");
            }
        } catch (Exception ex) {
            if(handler!=null){
                handler.sendEmptyMessage(0);
            }
            if (listener != null) listener.requestComplete(false);
        }
        // string() has already consumed the body. This extra close is guarded so it cannot throw
        // out of the method.
        try{
            if (response != null) response.body().close();
        }catch (Exception ex1)
        {}

    }
    /**
     * Follows the same request, parsing and storage flow as getCommonAppSettings, but against the
     * app-settings path. After a successful store it also calls KPCrossUtils.updateLanviTecFreq,
     * once the handler and listener have been notified.
     */
    public void getPublishersAppSettings(KPRequestCompletionListener<Boolean> listener, Handler handler) throws IOException {
        String packagename = mContext.getApplicationContext().getPackageName();
        String url = getLiveApiEndPoint() + GET_APP_SETTINGS + "?package_name=" + packagename+getEncryptedSettingsExtraParam();
        Request request = new Request.Builder().url(url).build();
        OkHttpClient testClient = client.newBuilder().build();

        Response response = testClient.newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        String rdata = response.body().string();
        JSONObject responseObj = null;
        try {
            responseObj = new JSONObject(rdata);
        } catch (Exception exx) {

            try {
                rdata = EConstants.java_aes_decrypt(rdata,StringXORer.decode("", new String(Base64.decode("VFJmQDU="))) + EConstants.STRING_DATA_ENCRYPTION_KEY_MIDDLE + StringXORer.decode("", new String(Base64.decode(""))),StringXORer.decode("", new String(Base64.decode(""))));
                responseObj = new JSONObject(rdata);
            } catch (Exception exx1) {
            }

        }
        try {
            if (responseObj != null && responseObj.optBoolean("success")) {

                JSONArray array = responseObj.optJSONArray("message");
                if(array!=null) {
                    for (int i = 0, count = array.length(); i < count; i++) {
                        try {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Iterator iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                Object valueObj = jsonObject.get(key);

                                if (valueObj instanceof Integer) {
                                    KPCrossSettings.getInstance(mContext).setIntValue(key, jsonObject.getInt(key));
                                } else if (valueObj instanceof String) {
                                    KPCrossSettings.getInstance(mContext).setStringValue(key, jsonObject.getString(key));

                                } else if (valueObj instanceof Boolean) {
                                    KPCrossSettings.getInstance(mContext).setBoolValue(key, jsonObject.getBoolean(key));

                                } else if (valueObj instanceof Long) {
                                    KPCrossSettings.getInstance(mContext).setLongValue(key, jsonObject.getLong(key));

                                } else  if (valueObj instanceof Double) {
                                    KPCrossSettings.getInstance(mContext).setDoubleValue(key, jsonObject.getDouble(key));

                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }

                JSONArray appsettings = responseObj.optJSONArray("app_settings");
                if(appsettings!=null) {
                    for (int i = 0, count = appsettings.length(); i < count; i++) {
                        try {
                            JSONObject jsonObject = appsettings.getJSONObject(i);
                            Iterator iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                Object valueObj = jsonObject.get(key);

                                if (valueObj instanceof Integer) {
                                    KPCrossSettings.getInstance(mContext).setIntValue(key, jsonObject.getInt(key));
                                } else if (valueObj instanceof String) {
                                    KPCrossSettings.getInstance(mContext).setStringValue(key, jsonObject.getString(key));

                                } else if (valueObj instanceof Boolean) {
                                    KPCrossSettings.getInstance(mContext).setBoolValue(key, jsonObject.getBoolean(key));

                                } else if (valueObj instanceof Long) {
                                    KPCrossSettings.getInstance(mContext).setLongValue(key, jsonObject.getLong(key));

                                } else  if (valueObj instanceof Double) {
                                    KPCrossSettings.getInstance(mContext).setDoubleValue(key, jsonObject.getDouble(key));

                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }
                if(handler!=null){
                    handler.sendEmptyMessage(1);
                }
                if (listener != null) listener.requestComplete(true);

                KPCrossUtils.updateLanviTecFreq(mContext);


            } else {
                // An unreadable body or "success" false ends as a failure below.
                throw new JSONException("Settings request failed");
            }
        } catch (Exception ex) {
            if(handler!=null){
                handler.sendEmptyMessage(0);
            }
            if (listener != null) listener.requestComplete(false);
        }
        try{
        if (response != null) response.body().close();
        }catch (Exception ex1){}
    }

    /**
     * Posts a form with the stored USER_UNIQUE_ID and the package name, but only while FIRST_RUN
     * is false. FIRST_RUN is flipped only when the reply has "success" true, so a rejected attempt
     * repeats on the next call. Throws IOException on a non-2xx status and JSONException on a
     * non-JSON body; unlike the settings calls, it does not try decryption.
     */
    public void onNewInstall() throws IOException, JSONException {

        if(!KPCrossSettings.getInstance(mContext).getBoolValue("FIRST_RUN")) {

        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user_id", ""+ KPCrossSettings.getInstance(mContext).getStringValue("USER_UNIQUE_ID"))
                .addFormDataPart("package_name",mContext.getApplicationContext().getPackageName())
                .build();


        String url = "https://api.promo-server.example/api/new_install?package_name=" + mContext.getApplicationContext().getPackageName()+getEncryptedSettingsExtraParam();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        OkHttpClient testClient = client.newBuilder()
                .build();

        Response response = testClient.newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        JSONObject responseObj = new JSONObject(response.body().string());
        if (responseObj.optBoolean("success")) {
            // FIRST_RUN read false inside this branch, so negating it stores true and later calls
            // skip the request.
            KPCrossSettings.getInstance(mContext).setBoolValue("FIRST_RUN",!KPCrossSettings.getInstance(mContext).getBoolValue("FIRST_RUN"));
        }

    }
    }

}
