/*
 * Entry screen that either sends a registered user straight to MainActivity or shows a login form.
 * When the register button is pressed and a network is available, it runs LoginUserTask. That task
 * checks that a UHID was entered, POSTs the UHID and phone to the "login" endpoint, and stores the
 * returned profile in preferences. On success it then saves the phone, UHID and remember-me choice
 * and opens MainActivity. Otherwise it shows field errors, a hint or a connectivity dialog. The
 * profile and lab-list screens read the preferences written here.
 */
package com.brivavio.aiimshelper.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pixplicity.easyprefs.library.Prefs;
import com.brivavio.aiimshelper.R;
import com.brivavio.aiimshelper.core.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivityWithLogin extends ActionBarActivity {

    /**
     * Looked up only in the unregistered branch of onCreate, so they stay null when a registered
     * user is sent straight on.
     */
    EditText et_phone_number, et_UHID;
    Button b_register;
    CheckBox checkBox_remember_me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_activity_with_login);

        // Looked up before the registration check. onPostExecute reads its state to store the
        // remember-me choice.
        checkBox_remember_me = (CheckBox) findViewById(R.id.checkbox_remember_me);


         /*
         * If there is no network connection, show alert dialog and exit
         */
        if(!isNetworkConnected())
        {
            new AlertDialog.Builder(this)
                    .setTitle("no internet connection")
                    .setMessage("please switch on your internet connection and try again later")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }

        /*
         * If the user is already registered
         */
        if(Prefs.contains("pref_registered")){
            Intent intent = new Intent(SplashActivityWithLogin.this, MainActivity.class);
            startActivity(intent);
            finish();
        }else{
        /*
         * If the user has not registered, present a login form
         */
            et_phone_number = (EditText) findViewById(R.id.et_phone_number);
            et_UHID = (EditText) findViewById(R.id.et_uhid);

            //If user has clicked on remember me, retrieve UHID and phone number
            //from preferences
            if (Prefs.getBoolean("remember_me",false)){
                et_phone_number.setText(Prefs.getString("pref_phone",""));
                et_UHID.setText(Prefs.getString("pref_uhid",""));
                checkBox_remember_me.setChecked(true);
            }

            findViewById(R.id.b_register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked again on each press, since the connection may have dropped after the
                    // screen opened. Pressing OK in this dialog closes the login screen.
                    if(!isNetworkConnected())
                    {
                        new AlertDialog.Builder(SplashActivityWithLogin.this)
                                .setTitle("no internet connection")
                                .setMessage("please switch on your internet connection and try again later")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        // Each press starts a new task. The argument is ignored because the task
                        // reads the form fields directly.
                        new LoginUserTask().execute("");
                    }
                }
            });

            findViewById(R.id.b_get_uhid).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.20/esp/"));
                    startActivity(browserIntent);
                }
            });

            findViewById(R.id.b_book_appt_using_ivrs).setOnClickListener(new CallIvrsListener());
        }
    }
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false only when there is no active network at all. The state of an existing
        // network is not examined.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }
    public static void log_message(Object message){
        // Concatenating with "" turns any argument, including null, into text, so null logs as
        // "null". Messages are written at warning level under the "myApp" tag.
        Log.w("myApp", "" + message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash_activity_with_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public class LoginUserTask extends AsyncTask<String, Integer, JSONObject> {

        /**
         * Stays null when the UHID is empty, because onPreExecute then shows no dialog.
         */
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An empty or whitespace-only UHID only marks the field. The task still runs, but
            // doInBackground repeats this check and returns null without making a request.
            if(et_UHID.getText().toString().trim().equals("")){
                et_UHID.setError("UHID is required");
            } else {
                //show a progress bar
                progress = ProgressDialog.show(SplashActivityWithLogin.this, "Authenticating",
                        "Logging in, please wait...", true);
            }
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject results = null;

            // Repeats the onPreExecute test so that the empty case never reaches the network.
            if(et_UHID.getText().toString().trim().equals("")){
                results = null;
            } else {
                //sends the login information to the server to get user details
                results = makePostCall("login", et_UHID.getText().toString(), et_phone_number.getText().toString());
            }

            return results;
        }

        private JSONObject makePostCall(String api_url, String UHID, String phone){
            // The endpoint name is concatenated with no separator added, so any '/' has to come
            // from the base URL.
            String url = Constants.server_url() + api_url;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            // 3. build jsonObject and post it to server
            InputStream inputStream = null;
            String result = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("uhid", UHID);
                jsonObject.accumulate("phone", phone);

                //If device has never registered its device id, register it
                if(!Prefs.contains("pref_registered_device_id")){
                    String device_id = Settings.Secure.getString(SplashActivityWithLogin.this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    jsonObject.accumulate("device_id",device_id);
                }

                String json = jsonObject.toString();

                // 5. set json to StringEntity
                StringEntity se = new StringEntity(json);

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // 7. Set some headers to inform server about the type of the content
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                // 8. Execute POST request to the given URL
                HttpResponse httpResponse = httpclient.execute(httpPost);

                // 9. receive response as inputStream
                inputStream = httpResponse.getEntity().getContent();

                // 10. convert inputstream to string
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                // If any earlier step throws, this line is skipped and result stays the empty
                // string.
                result = sb.toString();

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(inputStream != null)inputStream.close();
                }catch(Exception e){
                }
                // A new client is created and shut down on each call, so no connection outlives
                // the request.
                httpclient.getConnectionManager().shutdown();
            }

            JSONObject jObject = null;
            try {
                // jObject is assigned before any key is read, so a reply that parses but lacks a
                // profile field is still returned to onPostExecute. An empty or non-JSON result
                // throws here instead, and null is returned.
                jObject = new JSONObject(result);
                // A parsed reply without a "result" key throws here but is still returned.
                // onPostExecute's own getString then fails and shows the connectivity dialog.
                if(jObject.getString("result").equals("SUCCESS")){
                    //If registration is successful record some user information in preferences
                    Prefs.putString("pref_name",jObject.getString("patient_name"));
                    Prefs.putString("pref_age",jObject.getString("patient_age"));
                    Prefs.putString("pref_address",jObject.getString("address"));
                    Prefs.putString("pref_gender",jObject.getString("gender"));
                    Prefs.putBoolean("pref_registered_device_id",true);
                    if(jObject.has("count_exceeded")){
                        if(jObject.getString("count_exceeded").equals("TRUE")){
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // the screen was closed or rotated while loading: its windows are gone
            if (isDestroyed()) return;

            // no dialog was shown when the UHID was empty
            if (progress != null) {
                progress.dismiss();
            }
            // A null result means either the request failed or the UHID was empty. The two cases
            // are told apart by checking the UHID again below.
            if(result != null){
                try {
                    // A "result" other than SUCCESS or FAILURE leaves the screen unchanged apart
                    // from the dismissed dialog.
                    if(result.getString("result").equals("SUCCESS")){
                        //login has been success, put some information in preferences
                        String phone = et_phone_number.getText().toString().trim();
                        String UHID = et_UHID.getText().toString().trim();

                        Prefs.putString("pref_phone",phone);
                        Prefs.putString("pref_uhid",UHID);
                        // Stored whether the box is checked or not, so a later visit to this
                        // screen prefills the form only if it was ticked.
                        Prefs.putBoolean("remember_me",checkBox_remember_me.isChecked());

                        //start the Main Activity
                        Intent intent = new Intent(SplashActivityWithLogin.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so Back from MainActivity does not
                        // return to it.
                        finish();
                    }else if(result.getString("result").equals("FAILURE")) {
                        // Both fields get the same error, because the server reports only that the
                        // pair does not match.
                        et_phone_number.setError("Phone and UHID do not match");
                        et_UHID.setError("Phone and UHID do not match");
                        Toast.makeText(getApplicationContext(),"Please make sure that you enter the correct registered phone number",Toast.LENGTH_LONG).show();
                        // The optional "hint" value is inserted into the dialog text unchanged.
                        if (result.has("hint")) {
                            String hint = result.getString("hint");
                            new AlertDialog.Builder(SplashActivityWithLogin.this).setTitle("incorrect phone number")
                                    .setMessage("Your phone number has the following format: " + hint)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when a key read above is missing from the reply, such as the
                    // "result" key itself.
                    new AlertDialog.Builder(SplashActivityWithLogin.this).setTitle("Connectivity Issues")
                            .setMessage("There seem to be some server connectivity issues, please try again later")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }

            } else if(!et_UHID.getText().toString().trim().equals("")){
                // Shown for a null result only when a UHID was entered, so an empty UHID leaves
                // just the field error set in onPreExecute.
                new AlertDialog.Builder(SplashActivityWithLogin.this).setTitle("Connectivity Issues")
                        .setMessage("There seem to be some server connectivity issues, please try again later")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }


        }
    }


}
