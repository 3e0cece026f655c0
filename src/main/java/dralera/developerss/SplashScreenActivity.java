/*
 * Shows the splash layout and, when a network is up, waits one second and asks a server whether
 * this device's Android ID is registered. The reply picks one of two chains of background tasks,
 * each started from the previous task's onPostExecute. A known device fetches profile data, then
 * task counters, then ad unit codes. An unknown device skips the profile step. Each step stores
 * what it parses in the app's private SharedPreferences, and the last step opens the home screen
 * or the sign-in screen depending on userStatus.
 */
package dralera.developerss;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * 0 until the lookup reply matches this device, then 1; AdUnitAsyncTask reads it to choose
     * HomeActivity (1) or SignInActivity (0), so the unknown-device path needs no assignment.
     */
    int userStatus=0;
    ProgressDialog progressDialog;
    /**
     * Android ID read in onCreate before the chain starts; sent to the lookup, compared with the
     * lookup reply, and posted as "device" by AllDataAsyncTask and AllTaskAsyncTask.
     */
    String deviceID;

    @SuppressLint("HardwareIds")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Only logs the signing key hashes; nothing below depends on it.
        printKeyHash();

        deviceID= Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        // With no active connection the chain never starts: only a toast is shown and the splash
        // stays on screen, so the user has to reopen the app.
        if (isNetworkAvailable()) {
            // The lookup is posted one second later on a Handler created on the main thread, so
            // the splash layout shows for that long before the dialog appears.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {

                    new IsUserAvailable().execute(deviceID);

                }
            }, 1000);

        }
        else
            Toast.makeText(SplashScreenActivity.this, "Please On Your Internet Connection and Open App again", Toast.LENGTH_SHORT).show();



    }

    /**
     * Returns true only when a default network exists and is connected; a null from
     * getActiveNetworkInfo gives false instead of an exception.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Asks the server whether the device ID passed as the single parameter is registered; the raw
     * reply body decides which chain follows.
     */
    @SuppressLint("StaticFieldLeak")
    public class IsUserAvailable extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog created here is shared through the field. It is dismissed at the end of
            // AdUnitAsyncTask, so it stays up across the whole chain, or when the lookup ends it.
            progressDialog = new  ProgressDialog(SplashScreenActivity.this);
            progressDialog.setMessage("Please Wait..\nWhile We Are Fetching Your Data From Server...");
            progressDialog.show();
            progressDialog.setCancelable(false);

        }

        /**
         * Posts the form body "DeviceId=<encoded id>" and returns the reply as text; after an
         * IOException whatever was read so far, often an empty string, is returned and ends up in
         * the else branch of onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            int character;
            StringBuilder stringBuilder=new StringBuilder();
            String deviceID=params[0];
            String data="";
            try {
                // URLEncoder escapes characters such as '=' and '&' so the value cannot break the
                // key=value form; Java always supports UTF-8, so the catch is not expected to run.
                data= URLEncoder.encode("DeviceId", "UTF-8")
                        + "=" + URLEncoder.encode(deviceID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String link= WebServices.isUserPresent();
            try{
                URL url=new URL(link);
                URLConnection con= url.openConnection();
                // Enabling output makes the connection send a request body, which for an HTTP URL
                // turns the request into a POST.
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                InputStream is= con.getInputStream();
                // Reads until read returns -1 at end of stream, appending each byte as one char.
                while ((character=is.read()) != -1){
                    stringBuilder.append((char) character);
                }
                is.close();

            }catch (IOException e){
                e.printStackTrace();
            }

            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A reply equal to this device's own ID means it is registered: userStatus becomes 1
            // and the profile step runs before the task step. Example: deviceID "abc" and reply
            // "abc" end at HomeActivity.
            if(s.equals(deviceID)){

                userStatus=1;
                new AllDataAsyncTask().execute();

            }
            else if(s.equals("Device ID Is Not Present"))
            {
                // The exact text "Device ID Is Not Present" skips the profile step; userStatus
                // stays 0, so the chain ends at SignInActivity.
                new AllTaskAsyncTask().execute();
            }
            else
            {
                // Any other answer, such as the empty body of a failed request, ends the chain
                // here, so the dialog is closed to leave the user free to go back.
                progressDialog.dismiss();
            }

        }


    }


    /**
     * Looks up this package's signatures by its fixed name; the "SHA" digest is SHA-1, 20 bytes,
     * logged as 28 Base64 characters plus the line break that Base64.DEFAULT adds.
     */
    private void printKeyHash() {
        // Logs the SHA hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "dralera.developerss",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KEYHASH", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    /**
     * Last step of both chains: posts the app name as "app" to the ad-code service, stores five
     * trimmed ad fields, closes the dialog and leaves the splash.
     */
    @SuppressLint("StaticFieldLeak")
    class AdUnitAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> map= new HashMap<>();
            map.put("app", getString(R.string.app_name));

            RequestHandler requestHandler = new RequestHandler();
            return requestHandler.sendPostRequest(WebServices.adcodedisplay(),map);

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Writes go to the preference file named by R.string.sharedpref_appname, the same one
            // the other tasks here and TaskActivity use.
            SharedPreferences.Editor adeditor= getSharedPreferences(getString(R.string.sharedpref_appname), Context.MODE_PRIVATE).edit();

            // Only the first object of the "result" array is read. Bad JSON or a missing key jumps
            // to the catch; since each put is applied at once, fields stored before the failure
            // are kept and the rest keep their old values, while the dialog is still closed and
            // navigation still happens.
            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray result=jsonObject.getJSONArray("result");
                JSONObject jsonObject1=result.getJSONObject(0);

                adeditor.putString("banner1", jsonObject1.getString("banner1").trim()).apply();
                adeditor.putString("banner2", jsonObject1.getString("banner2").trim()).apply();
                adeditor.putString("interstitial1", jsonObject1.getString("interstitial1").trim()).apply();
                adeditor.putString("interstitial2", jsonObject1.getString("interstitial2").trim()).apply();
                adeditor.putString("admobappid", jsonObject1.getString("admobappid").trim()).apply();


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog created in IsUserAvailable is closed here when the chain runs through.
            progressDialog.dismiss();

            // userStatus 1 opens HomeActivity and 0 opens SignInActivity; finishAffinity closes
            // the splash and the activities below it in the task, so back does not return here.
            if(userStatus==1){
                Intent i=new Intent(SplashScreenActivity.this, HomeActivity.class);
                startActivity(i);
                finishAffinity();
            }
            else if(userStatus==0)
            {
                Intent i=new Intent(SplashScreenActivity.this,SignInActivity.class);
                startActivity(i);
                finishAffinity();
            }


        }
    }

    /**
     * Runs only for a registered device: posts the device ID as "device", stores the profile
     * fields, then starts AllTaskAsyncTask.
     */
    @SuppressLint("StaticFieldLeak")
    class AllDataAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> map= new HashMap<>();
            map.put("device", deviceID);

            RequestHandler requestHandler = new RequestHandler();
            return requestHandler.sendPostRequest(WebServices.alldatalink(),map);

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            SharedPreferences.Editor editor=getSharedPreferences(getString(R.string.sharedpref_appname), Context.MODE_PRIVATE).edit();

            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray result=jsonObject.getJSONArray("result");
                JSONObject jsonObject1=result.getJSONObject(0);

                // The "Email" value stored here is what TaskActivity reads and sends to unlock
                // tasks.
                editor.putString("ReferCode", jsonObject1.getString("ReferCode").trim()).apply();
                editor.putString("Email", jsonObject1.getString("Email").trim()).apply();
                editor.putString("Username", jsonObject1.getString("Username").trim()).apply();
                editor.putString("MobileNumber", jsonObject1.getString("MobileNumber").trim()).apply();


            } catch (Exception e) {
                e.printStackTrace();
            }

            // Started after the catch, so an empty or malformed reply still leads on to the task
            // counters and the ad codes.
            new AllTaskAsyncTask().execute();

        }
    }

    /**
     * Runs in both chains: posts the device ID and stores eighteen counters, an impression, click
     * and install count for each of six tasks.
     */
    @SuppressLint("StaticFieldLeak")
    class AllTaskAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> map= new HashMap<>();
            map.put("device", deviceID);

            RequestHandler requestHandler = new RequestHandler();
            return requestHandler.sendPostRequest(WebServices.alltasklink(),map);

        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            SharedPreferences.Editor editor=getSharedPreferences(getString(R.string.sharedpref_appname), Context.MODE_PRIVATE).edit();

            try {
                JSONObject jsonObject=new JSONObject(response);
                JSONArray result=jsonObject.getJSONArray("result");
                JSONObject jsonObject1=result.getJSONObject(0);

                // Each value arrives as a string and is stored as an int. Example: " 12 " trims to
                // "12" and is stored as 12; text such as "" or "1.5" makes parseInt throw, the
                // catch absorbs it, and the counters after it keep their old values.
                editor.putInt("TaskOneImpression", Integer.parseInt(jsonObject1.getString("TaskOneImpression").trim())).apply();
                editor.putInt("TaskOneClick", Integer.parseInt(jsonObject1.getString("TaskOneClick").trim())).apply();
                editor.putInt("TaskOneInstall", Integer.parseInt(jsonObject1.getString("TaskOneInstall").trim())).apply();
                editor.putInt("TaskTwoImpression",Integer.parseInt( jsonObject1.getString("TaskTwoImpression").trim())).apply();
                editor.putInt("TaskTwoClick", Integer.parseInt(jsonObject1.getString("TaskTwoClick").trim())).apply();
                editor.putInt("TaskTwoInstall", Integer.parseInt(jsonObject1.getString("TaskTwoInstall").trim())).apply();
                editor.putInt("TaskThreeImpression", Integer.parseInt(jsonObject1.getString("TaskThreeImpression").trim())).apply();
                editor.putInt("TaskThreeClick", Integer.parseInt(jsonObject1.getString("TaskThreeClick").trim())).apply();
                editor.putInt("TaskThreeInstall", Integer.parseInt(jsonObject1.getString("TaskThreeInstall").trim())).apply();
                editor.putInt("TaskFourImpression", Integer.parseInt(jsonObject1.getString("TaskFourImpression").trim())).apply();
                editor.putInt("TaskFourClick", Integer.parseInt(jsonObject1.getString("TaskFourClick").trim())).apply();
                editor.putInt("TaskFourInstall", Integer.parseInt(jsonObject1.getString("TaskFourInstall").trim())).apply();
                editor.putInt("TaskFiveImpression", Integer.parseInt(jsonObject1.getString("TaskFiveImpression").trim())).apply();
                editor.putInt("TaskFiveClick", Integer.parseInt(jsonObject1.getString("TaskFiveClick").trim())).apply();
                editor.putInt("TaskFiveInstall", Integer.parseInt(jsonObject1.getString("TaskFiveInstall").trim())).apply();
                editor.putInt("TaskSixImpression", Integer.parseInt(jsonObject1.getString("TaskSixImpression").trim())).apply();
                editor.putInt("TaskSixClick", Integer.parseInt(jsonObject1.getString("TaskSixClick").trim())).apply();
                editor.putInt("TaskSixInstall", Integer.parseInt(jsonObject1.getString("TaskSixInstall").trim())).apply();


            } catch (Exception e) {
                e.printStackTrace();
            }

            // The ad-code step runs whether or not the counters parsed, and it is the step that
            // dismisses the dialog.
            new AdUnitAsyncTask().execute();

        }
    }


}
