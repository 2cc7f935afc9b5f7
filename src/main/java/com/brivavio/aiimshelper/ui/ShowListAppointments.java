/*
 * Lists the user's appointments as cards and lets the user cancel one. onResume starts
 * FetchAppointmentsTask every time the screen comes to the foreground, so the list is fetched
 * again after the user returns to it. The task posts the stored UHID and phone to getAppointments
 * and, on "SUCCESS", turns the "appointments" array into a header card followed by one card per
 * appointment. A card's cancel button asks for confirmation and then runs CancelAppointmentTask
 * with that appointment's id. After a confirmed cancellation, OK runs the fetch again to rebuild
 * the list. Both tasks build a JSON POST, read the whole reply and return null on any failure, and
 * a null reply opens the connectivity dialog.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowListAppointments extends ActionBarActivity {
    /**
     * Assigned only when a fetch succeeds, inside FetchAppointmentsTask.onPostExecute.
     */
    MaterialListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list_appointments);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on each return to this screen, so every visit shows
        // fresh data from the server.
        new FetchAppointmentsTask().execute("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_list_appointments, menu);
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
     * Fetches the user's appointments and renders them. The result is null on any request or parse
     * failure, or when the server's "result" is not "SUCCESS".
     */
    public class FetchAppointmentsTask extends AsyncTask<String, Integer, JSONArray> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(ShowListAppointments.this, "Loading", "fetching appointments, please wait...", true);
        }

        @Override
        protected JSONArray doInBackground(String... params) {
            // Only the UHID and phone from preferences identify the user. Unset values are sent as
            // "".
            return makePostCall("getAppointments", Prefs.getString("pref_uhid", ""), Prefs.getString("pref_phone", ""));
        }

        //post the json data
        private JSONArray makePostCall(String api_url, String UHID, String phone) {
            // The endpoint name is concatenated directly onto the server URL.
            String url = Constants.server_url() + api_url;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            InputStream inputStream = null;
            String result = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("uhid", UHID);
                jsonObject.accumulate("phone", phone);

                String json = jsonObject.toString();
                Constants.log_message(json);

                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                // This call blocks the worker thread until the server replies.
                HttpResponse httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

                // The reply is read to the end, and a "\n" is restored after each line.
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
                // The stream is closed and the per-call client shut down whether the read
                // succeeded or threw.
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (Exception squish) {
                    }
                httpclient.getConnectionManager().shutdown();
            }

            // Stays null if result is "" (after a swallowed transport error) or malformed, or if
            // "result" is not "SUCCESS". It also stays null when "appointments" is missing or not
            // an array, because getJSONArray throws.
            JSONArray appointments = null;
            try {
                JSONObject jObject = new JSONObject(result);
                if (jObject.getString("result").equals("SUCCESS"))
                    appointments = jObject.getJSONArray("appointments");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return appointments;
        }


        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);
            // the screen was closed or rotated while loading: its windows are gone
            if (isDestroyed()) return;
            // Dismissed only after the isDestroyed check, while the activity's window still
            // exists.
            progress.dismiss();
            if (result != null) {
                // Looked up here rather than in onCreate, which leaves the field null until the
                // first successful fetch.
                mListView = (MaterialListView) findViewById(R.id.matlist_show_appointments);

                CardList cardsList = new CardList();
                // An empty array is still a success. It gets a card that leads to booking, and the
                // list screen finishes so Back skips it.
                if(result.length() == 0){
                    WelcomeCard redirect = new WelcomeCard();
                    redirect.setDescription("To schedule an appointment visit the book an appointment section of the application");
                    redirect.setButtonText("Got it");
                    redirect.setTitle("No Booked Appointments");
                    redirect.setOnButtonPressedListener(new OnButtonPressListener() {
                        @Override
                        public void onButtonPressedListener(TextView textView) {
                            Intent intent = new Intent(ShowListAppointments.this, BookAppointmentActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    cardsList.add(redirect);
                }

                else{
                    // With one or more appointments, this header card comes first, followed by the
                    // per-item cards the loop adds.
                    WelcomeCard c1 = new WelcomeCard();
                    c1.setDescription("These are your scheduled appointments.");
                    c1.setButtonText("Got it");
                    c1.setTitle("Appointments");
                    cardsList.add(c1);
                }

                // For an empty array the loop does not run, leaving only the booking card. Each
                // element has its own try, so one bad entry is skipped while the rest are still
                // shown.
                for (int i = 0; i < result.length(); i++) {
                    try {
                        // Declared final so the listener below can read it later, when the button
                        // is pressed.
                        final JSONObject appt = result.getJSONObject(i);
                        BasicButtonsCard c = new BasicButtonsCard();
                        c.setTitle("DATE: " + appt.getString("appointment_date"));
                        // Any of the six keys being missing throws JSONException, and the whole
                        // card for that appointment is dropped.
                        c.setDescription("Patient Name: " + appt.getString("patient_name") + "\nDepartment Name: " + appt.getString("dept_name") + "\nDoctor Name: " + appt.getString("doctor_name") + "\nAppointment ID: " + appt.getString("appointment_id") + "\nAppointment Status: " + appt.getString("appointment_status"));
                        c.setLeftButtonText("Cancel Appointment");
                        c.setOnLeftButtonPressedListener(new OnButtonPressListener() {
                            @Override
                            public void onButtonPressedListener(TextView textView) {
                                new AlertDialog.Builder(ShowListAppointments.this)
                                        .setTitle("Cancel Appointment")
                                        .setMessage("Are you sure you want to cancel this appointment?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // Only the id is passed on, and it arrives as
                                                    // params[0] in CancelAppointmentTask.doInBackground.
                                                    new CancelAppointmentTask().execute(appt.getString("appointment_id"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        });
                        c.setOnRightButtonPressedListener(new OnButtonPressListener() {
                            @Override
                            public void onButtonPressedListener(TextView textView) {

                            }
                        });
                        // Keeps the card from being dismissed out of the list.
                        c.setCanDismiss(false);
                        cardsList.add(c);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter replaces the old one on each successful fetch, so a refetch
                // rebuilds the list from scratch.
                MaterialListViewAdapter adapter = new MaterialListViewAdapter(ShowListAppointments.this, cardsList);
                mListView.setMaterialListViewAdapter(adapter);
            } else {
                ConnectivityIssuesDialog.show(ShowListAppointments.this);
            }
        }
    }

    /**
     * Cancels the appointment whose id is passed to execute, using the same three-step dialog,
     * POST and UI-update flow as the fetch task.
     */
    public class CancelAppointmentTask extends AsyncTask<String, Integer, JSONObject> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(ShowListAppointments.this, "Loading", "cancelling appointment, please wait...", true);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Expects exactly one parameter, the appointment id. Calling execute with no argument
            // would throw here.
            return makePostCall("cancelAppointment", Prefs.getString("pref_uhid", ""), Prefs.getString("pref_phone", ""), params[0]);
        }

        //post the json data
        private JSONObject makePostCall(String api_url, String UHID, String phone, String app_id) {
            // The cancel endpoint follows the same URL scheme as getAppointments.
            String url = Constants.server_url() + api_url;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            InputStream inputStream = null;
            String result = "";
            try {
                JSONObject jsonObject = new JSONObject();
                // The UHID and phone are sent along with the id, so the request identifies the
                // user as well as the appointment.
                jsonObject.accumulate("uhid", UHID);
                jsonObject.accumulate("phone", phone);
                jsonObject.accumulate("appointment_id", app_id);

                String json = jsonObject.toString();
                Constants.log_message(json);

                StringEntity se = new StringEntity(json);
                httpPost.setEntity(se);
                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");

                // This is a blocking network call and is only valid off the UI thread.
                HttpResponse httpResponse = httpclient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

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
                // The same cleanup as the fetch task: close the stream if one was opened, then
                // shut the client down.
                if (inputStream != null)
                    try {
                        inputStream.close();
                    } catch (Exception squish) {
                    }
                httpclient.getConnectionManager().shutdown();
            }

            // "result" only says the server handled the request. Whether the cancellation itself
            // worked is checked separately in onPostExecute.
            JSONObject jObject = null;
            try {
                jObject = new JSONObject(result);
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
            // The isDestroyed check comes first so that no dialog is touched on a destroyed
            // activity.
            progress.dismiss();
            if (result != null) {
                try {
                    // A reply of {"result":"SUCCESS","cancel_result":"SUCCESS"} shows the
                    // confirmation. Any other cancel_result value shows the error dialog. A
                    // missing cancel_result throws and shows nothing.
                    if (result.getString("cancel_result").equals("SUCCESS")) {
                        new AlertDialog.Builder(ShowListAppointments.this)
                                .setTitle("Cancelled")
                                .setMessage("Your Appointment was successfully cancelled")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reloads the list from the server so that it reflects the
                                        // cancellation.
                                        new FetchAppointmentsTask().execute("");
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        new AlertDialog.Builder(ShowListAppointments.this)
                                .setTitle("Some error occured")
                                .setMessage("We're sorry, there was some error in appointment cancellation. Please try again later")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply, from a network failure, an unparseable body or a "result" other
                // than "SUCCESS", is reported as a connectivity problem.
                ConnectivityIssuesDialog.show(ShowListAppointments.this);
            }
        }
    }
}
