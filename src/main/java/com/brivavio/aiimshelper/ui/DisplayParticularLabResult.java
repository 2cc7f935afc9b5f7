/*
 * Shows a single lab report. onCreate reads four report identifiers from the launching Intent into
 * fields, binds the TextViews, and then starts FetchDetailedReportTask. That order matters because
 * the task's background thread reads those fields and its onPostExecute writes to the views. The
 * task posts the stored UHID and phone together with the identifiers to the labDetail endpoint and
 * hands back the parsed reply only when its "result" is "SUCCESS". The reply then either fills the
 * views, redirects the user when no observation result exists yet, or opens the connectivity
 * dialog when the reply is null.
 */
package com.brivavio.aiimshelper.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;
import com.brivavio.aiimshelper.R;
import com.brivavio.aiimshelper.core.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayParticularLabResult extends ActionBarActivity {
    /**
     * Intent extra keys that callers must use for String extras. A missing extra leaves the
     * matching field null.
     */
    public static final String EXTRA_SLNO = "slno";
    public static final String EXTRA_SLYEAR = "sl_year";
    public static final String EXTRA_TEST_ID = "test_id";
    public static final String EXTRA_SUB_TEST_ID = "sub_test_id";

    /**
     * These are set in onCreate before the task starts, and makePostCall later reads them on the
     * background thread to identify the report.
     */
    String slno, sl_year, test_id, sub_test_id;

    String uhid, name, reg_date, sex, age, unit_name, dept, unit_incharge, sample_collection_date, lab_name, lab_sub_centre, sample_received_time, report_generated_date,
            sample_details, test_name, observation_result, verification_comments;

    /**
     * Bound in onCreate and written only in onPostExecute, on the UI thread.
     */
    TextView tv_uhid;
    TextView tv_name;
    TextView tv_reg_date;
    TextView tv_sex;
    TextView tv_age;
    TextView tv_unit_name;
    TextView tv_dept;
    TextView tv_unit_incharge;
    TextView tv_sample_collection_date;
    TextView tv_lab_name;
    TextView tv_lab_sub_centre;
    TextView tv_sample_received_time;
    TextView tv_report_generated_date;
    TextView tv_sample_details;
    TextView tv_test_name;
    TextView tv_observation_result;
    TextView tv_verification_comments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_particular_lab_result);

        slno = getIntent().getStringExtra(EXTRA_SLNO);
        sl_year = getIntent().getStringExtra(EXTRA_SLYEAR);
        test_id = getIntent().getStringExtra(EXTRA_TEST_ID);
        sub_test_id = getIntent().getStringExtra(EXTRA_SUB_TEST_ID);

        tv_uhid = (TextView) findViewById(R.id.tv_table_uhid);
        tv_name = (TextView) findViewById(R.id.tv_table_name);
        tv_reg_date = (TextView) findViewById(R.id.tv_table_reg_date);
        tv_sex = (TextView) findViewById(R.id.tv_table_sex);
        tv_age = (TextView) findViewById(R.id.tv_table_age);
        tv_unit_name = (TextView) findViewById(R.id.tv_table_unit_name);
        tv_dept = (TextView) findViewById(R.id.tv_table_dept);
        tv_unit_incharge = (TextView) findViewById(R.id.tv_table_unit_incharge);
        tv_sample_collection_date = (TextView) findViewById(R.id.tv_table_sample_collection_date);
        tv_lab_name = (TextView) findViewById(R.id.tv_table_lab_name);
        tv_lab_sub_centre = (TextView) findViewById(R.id.tv_table_lab_sub_centre);
        tv_sample_received_time = (TextView) findViewById(R.id.tv_table_sample_received_time);
        tv_report_generated_date = (TextView) findViewById(R.id.tv_table_report_generated_date);
        tv_sample_details = (TextView) findViewById(R.id.tv_table_sample_details);
        tv_test_name = (TextView) findViewById(R.id.tv_table_test_name);
        tv_observation_result = (TextView) findViewById(R.id.tv_table_observation_results);
        tv_verification_comments = (TextView) findViewById(R.id.tv_table_verification_comments);

        // The "" argument is ignored by doInBackground. The task starts last, so every view it
        // fills is already bound.
        new FetchDetailedReportTask().execute("");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_display_particular_lab_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs in three steps: a progress dialog on the UI thread, a blocking HTTP POST on a worker
     * thread, and the view updates back on the UI thread. A null result means the request failed.
     */
    public class FetchDetailedReportTask extends AsyncTask<String, Integer, JSONObject> {
        /**
         * Kept so that onPostExecute can dismiss the same dialog that onPreExecute opened.
         */
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The final true makes the dialog indeterminate, so it shows a spinner with no
            // progress value.
            progress = ProgressDialog.show(DisplayParticularLabResult.this, "Loading", "fetching lab report, please wait...", true);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Credentials come from shared preferences and fall back to "" when they were never
            // saved.
            return makePostCall("labDetail", Prefs.getString("pref_uhid", ""), Prefs.getString("pref_phone", ""));
        }

        //post the json data
        private JSONObject makePostCall(String api_url, String UHID, String phone) {
            // The endpoint name is appended to the server URL with no separator added.
            String url = Constants.server_url() + api_url;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            InputStream inputStream = null;
            String result = "";
            try {
                // The request body carries the user's credentials plus the four identifiers of the
                // report being asked for.
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("uhid", UHID);
                jsonObject.accumulate("phone", phone);
                jsonObject.accumulate("slno", slno);
                jsonObject.accumulate("sl_year", sl_year);
                jsonObject.accumulate("test_id", test_id);
                jsonObject.accumulate("sub_test_id", sub_test_id);

                String json = jsonObject.toString();
                Constants.log_message(json);

                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                HttpResponse httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

                // Reads the whole body line by line and puts a "\n" back after each line. The
                // extra trailing newline does not affect JSON parsing.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        inputStream, "UTF-8"), 8);
                StringBuilder stringBuilder = new StringBuilder();
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                result = stringBuilder.toString();
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and failure. The client is created for this call, so
                // shutting down its connection manager releases its connections.
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (Exception squish) {
                    }
                httpclient.getConnectionManager().shutdown();
            }

            // A transport failure leaves result as "", which makes the JSONObject constructor
            // throw. The method then returns null, as it does for a reply with no "result" key or
            // any value other than "SUCCESS".
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(result);
                // The full reply is logged, so patient details end up in the log.
                Constants.log_message(jObject);
                if (!jObject.getString("result").equals("SUCCESS"))
                    jObject = null;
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
            // This sits after the isDestroyed check, so the dialog is dismissed only while the
            // activity still exists.
            progress.dismiss();
            if (result != null) {
                try {
                    // Each getString throws if its key is missing. The catch then stops filling at
                    // that point, so views before it are set and views after it stay blank, with
                    // no dialog shown.
                    tv_name.setText(result.getString("pname"));
                    // The UHID shown is the one stored on the device, not one taken from the
                    // reply.
                    tv_uhid.setText(Prefs.getString("pref_uhid", ""));
                    tv_reg_date.setText(result.getString("reg_date"));
                    tv_sex.setText(result.getString("psex"));
                    tv_age.setText(result.getString("age"));
                    tv_dept.setText(result.getString("department"));
                    tv_unit_name.setText(result.getString("unit_name"));
                    tv_unit_incharge.setText(result.getString("unit_incharge"));
                    tv_sample_collection_date.setText(result.getString("sample_collection_date"));
                    tv_lab_name.setText(result.getString("lab_centre_name"));
                    tv_lab_sub_centre.setText(result.getString("lab_name"));
                    tv_report_generated_date.setText(result.getString("report_date"));
                    tv_sample_details.setText("Sample Details: " + result.getString("sample_details"));
                    tv_test_name.setText(result.getString("test_name"));
                    tv_observation_result.setText(result.getString("observation_result"));

                    // Whitespace-only counts as empty, since "  " trims to "". The views are
                    // already filled behind the dialog.
                    if(result.getString("observation_result").trim().equals(""))
                    {
                        new AlertDialog.Builder(DisplayParticularLabResult.this)
                                .setTitle("lab results are currently not available")
                                .setMessage("The results for this test are currently being processed, please try again later")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK goes to MainActivity, and finish removes this screen,
                                        // so Back does not return to the empty report.
                                        Intent intent = new Intent(DisplayParticularLabResult.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Reached for a network failure, an unparseable reply, or a "result" other than
                // "SUCCESS". All three look the same here.
                ConnectivityIssuesDialog.show(DisplayParticularLabResult.this);
            }
        }
    }
}
