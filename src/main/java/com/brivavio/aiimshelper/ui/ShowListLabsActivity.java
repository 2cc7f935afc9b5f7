/*
 * Shows the signed-in patient's lab tests as a card list fetched from the server. onCreate starts
 * FetchLabReportsTask at once. Its background step POSTs the UHID and phone saved in preferences
 * to the "listLabs" endpoint and parses the reply. onPostExecute, on the UI thread, then turns the
 * returned report array into cards, or shows ConnectivityIssuesDialog when the array is null.
 * Pressing "Show Report" on a report card passes that report's identifying keys to
 * DisplayParticularLabResult.
 */
package com.brivavio.aiimshelper.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dexafree.materialList.MaterialListViewAdapter;
import com.dexafree.materialList.controller.OnButtonPressListener;
import com.dexafree.materialList.model.BasicButtonsCard;
import com.dexafree.materialList.model.CardList;
import com.dexafree.materialList.model.WelcomeCard;
import com.dexafree.materialList.view.MaterialListView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowListLabsActivity extends ActionBarActivity {

    /**
     * Assigned only in onPostExecute after a successful fetch, so it stays null until then.
     */
    MaterialListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list_labs);

        // The task argument is ignored. doInBackground reads its inputs from preferences
        // (pref_uhid, pref_phone), which LoginUserTask in SplashActivityWithLogin stores after a
        // successful login.
        new FetchLabReportsTask().execute("");
    }

    private void startIntentToShowResults() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_list_labs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public class FetchLabReportsTask extends AsyncTask<String, Integer, JSONArray> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, so the spinner covers the whole
         * fetch.
         */
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(ShowListLabsActivity.this, "Loading",
                    "fetching lab reports, please wait...", true);


        }

        @Override
        protected JSONArray doInBackground (String... params){

            // With the empty-string defaults, a request is still sent when no login was stored,
            // and the server's reply then decides whether a list appears.
            return makePostCall("listLabs", Prefs.getString("pref_uhid", ""), Prefs.getString("pref_phone", ""));
        }

        private JSONArray makePostCall(String api_url, String UHID, String phone){

            // The endpoint name is concatenated with no separator added, so any '/' between base
            // and endpoint has to come from the base URL.
            String url = Constants.server_url() + api_url;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);

            // 3. build jsonObject
            InputStream inputStream = null;
            String result = "";
            try {
                // The request body is a JSON object with two string fields, such as
                // {"uhid":"...","phone":"..."}. accumulate acts like put here because each key is
                // added only once.
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("uhid", UHID);
                jsonObject.accumulate("phone", phone);
                String json = jsonObject.toString();

                // 5. set json to StringEntity
                StringEntity se = new StringEntity(json);

                // 6. set httpPost Entity
                httpPost.setEntity(se);

                // 7. Set some headers to inform server about the type of the content
                httpPost.setHeader("Accept", "application/json");
                // Both headers declare JSON, matching the JSON text carried by the StringEntity.
                httpPost.setHeader("Content-type", "application/json");

                // 8. Execute POST request to the given URL
                HttpResponse httpResponse = httpclient.execute(httpPost);

                // 9. receive response as inputStream
                inputStream = httpResponse.getEntity().getContent();

                // 10. convert inputstream to string
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"),8);

                StringBuilder sb = new StringBuilder();
                String line = null;
                // Reads the reply line by line and adds a newline after each line. The extra
                // whitespace does not affect the JSON parsing below.
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                // If any step above throws, this line is skipped and result stays the empty
                // string.
                result = sb.toString();

            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                try {
                    if(inputStream != null)inputStream.close();
                }catch(Exception e){}
                // Shutting down the connection manager releases the client's connections. A new
                // client is built on every call, so nothing is reused between fetches.
                httpclient.getConnectionManager().shutdown();
            }

            JSONArray lab_reports = null;
            try {
                // An empty result from a failed request, or non-JSON text, makes this constructor
                // throw JSONException. The exception is caught below and lab_reports stays null. A
                // reply without a "result" key fails the same way.
                JSONObject jObject = new JSONObject(result);
                // Only a reply whose "result" is exactly "SUCCESS" yields the "reports" array. Any
                // other value returns null, which onPostExecute treats like a connection failure.
                if(jObject.getString("result").equals("SUCCESS")){
                    lab_reports = jObject.getJSONArray("reports");
                } else{
                    lab_reports = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return lab_reports;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // the screen was closed or rotated while loading: its windows are gone
            if (isDestroyed()) return;
            // Placed after the isDestroyed check so the dialog is dismissed only while its
            // activity still exists.
            progress.dismiss();

            // A null result covers every failure path of makePostCall: a network error, an
            // unparsable reply, or a result other than SUCCESS.
            if (result != null) {
                mListView = (MaterialListView) findViewById(R.id.matlist_show_reports);
                final CardList cardsList = new CardList();

                // The list always starts with this welcome card and the patient card, followed by
                // one card per report.
                WelcomeCard c1 = new WelcomeCard();
                c1.setDescription("the list below shows your various lab tests.");
                c1.setButtonText("Got it");
                c1.setSubtitle("These are your lab tests");
                c1.setTitle("Lab Tests");
                c1.setOnButtonPressedListener(new OnButtonPressListener() {
                    @Override
                    public void onButtonPressedListener(TextView view) {

                    }
                });

                BasicButtonsCard personInfo = new BasicButtonsCard();
                personInfo.setTitle("Name: " + Prefs.getString("pref_name", ""));
                String description = "<b>UHID:</b>" + Prefs.getString("pref_uhid", "") + "<br>" +
                        "Age: " + Prefs.getString("pref_age", "") + "<br>" +
                        "Sex: " + Prefs.getString("pref_gender", "") + "<br>" + "" +
                        "Address: " + Prefs.getString("pref_address", "");
                // Html.fromHtml parses the markup and toString drops the styling. The <br> tags
                // become line breaks, and the bold UHID label ends up as plain text.
                personInfo.setDescription(Html.fromHtml(description).toString());

                personInfo.setOnLeftButtonPressedListener(new OnButtonPressListener() {
                    @Override
                    public void onButtonPressedListener(TextView view) {
                    }
                });
                personInfo.setOnRightButtonPressedListener(new OnButtonPressListener() {
                    @Override
                    public void onButtonPressedListener(TextView view) {

                    }
                });
                c1.setCanDismiss(false);
                personInfo.setCanDismiss(false);

                cardsList.add(c1);
                cardsList.add(personInfo);

                // Each report is handled on its own. If any of the four fields read below is
                // missing, getString throws, the catch skips that report, and the loop continues.
                // For example, three reports where the second lacks "test_name" give four cards:
                // welcome, patient, first report and third report.
                for (int i = 0; i < result.length(); i++) {
                    try {
                        // Declared final so the button listener below can read it when the card is
                        // pressed, long after this loop has finished.
                        final JSONObject obj = result.getJSONObject(i);
                        BasicButtonsCard c = new BasicButtonsCard();
                        c.setTitle("Test Name: " + obj.getString("test_name"));
                        c.setDescription("Sample No: " + obj.getString("daily_sampleno_str") + "\n" +
                                         "Sample Collection Date: " + obj.getString("sample_collection_datetime") + "\n" +
                                         "Sample Type/Specimen: " + obj.getString("sample_type_desc"));

                        c.setLeftButtonText("Show Report");

                        c.setOnLeftButtonPressedListener(new OnButtonPressListener() {
                            @Override
                            public void onButtonPressedListener(TextView view) {
                                    Intent intent = new Intent(ShowListLabsActivity.this, DisplayParticularLabResult.class);
                                try {
                                    // These four keys are read only when the button is pressed. If
                                    // any is missing, the JSONException is caught and the report
                                    // screen is not started.
                                    intent.putExtra("slno",obj.getString("slno"));
                                    intent.putExtra("sl_year",obj.getString("sl_year"));
                                    intent.putExtra("sub_test_id",obj.getString("sub_test_id"));
                                    intent.putExtra("test_id",obj.getString("test_id"));
                                    startActivity(intent);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        c.setOnRightButtonPressedListener(new OnButtonPressListener() {
                            @Override
                            public void onButtonPressedListener(TextView view) {
                            }
                        });
                        c.setCanDismiss(false);

                        cardsList.add(c);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The adapter is built once from the complete card list, so cards appear only
                // after every report has been processed.
                MaterialListViewAdapter adapter = new MaterialListViewAdapter(ShowListLabsActivity.this, cardsList);
                mListView.setMaterialListViewAdapter(adapter);
            } else {
                // Shown for every null result, whether the request failed or the server did not
                // answer with SUCCESS.
                ConnectivityIssuesDialog.show(ShowListLabsActivity.this);
            }
        }

    }


}
