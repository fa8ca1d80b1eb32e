/*
 * Lists the multiplayer groups sent by a server and lets the player join one or create a new one.
 * A Timer sends a "join_fetch" request every 10 seconds. Each SendPostRequest posts form fields
 * built from the shared fields type, uname, gname, joingang and ids, and onPostExecute acts on the
 * reply text. Join replies are told apart from list replies by joinAttempts, and the timer is
 * stopped before a join or create so a poll reply cannot be taken for their result. When a join or
 * create succeeds, the group is saved to the "MyPrefs" preferences and Multiplayer_MainGroup
 * replaces this screen.
 */
package net.norratix.unocardsgame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Multiplayer_SelectGroup extends AppCompatActivity {
    /**
     * uname is read from shared preferences at start. gname is the name typed for a new group.
     * joingang and ids are the name and id of the row tapped to join.
     */
    String uname ="",gname,id,ids,joingang;
    private static final String TAG_RESULTS = "result";
    private static final String TAG_ID = "gid";
    private static final String TAG_NAME = "gname";
    private static final String TAG_TYPE = "type";
    private static final String TAG_MEM = "members";
    /**
     * preresults holds the last list reply that was drawn, so an identical poll reply does not
     * rebuild the list. newresult and myJSON both receive every reply.
     */
    String preresults="",serverUrl,newresult,myJSON,ganghost;
    public static final String MyPREFERENCES = "MyPrefs" ;
    SharedPreferences sharedpreferences;
    SharedPref share;
    SharedPreferences.Editor editorr;
    ArrayList<HashMap<String, String>> personList;
    ListView list;
    /**
     * joinAttempts counts join sends, and fail counts resends after a failed join reply.
     */
    int pendingCount=0,memss,joinAttempts,fail;
    JSONArray peoples = null;
    /**
     * Selects the server action: join_fetch polls the list, join_upload joins a group and join_add
     * creates one.
     */
    String type= "join_fetch";
    /**
     * Set when a row is tapped, so further taps start no second join until a reply clears it.
     */
    boolean check_click=false;
    Context con;
    Timer refreshTimer;
    /**
     * Formats the current local time with the year first and a 24-hour clock, to the second.
     */
    public static String Datetime(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }
    ImageView refresh;
    String points;
    Dialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiplayer_list);
        con=this;
        list = findViewById(R.id.join);
        personList = new ArrayList<HashMap<String, String>>();
        serverUrl=getResources().getString(R.string.multiplayer_join);
        dialog = new Dialog(con);
        share=new SharedPref();
        uname =share.getshared("uname",this);
        share.addshared("play_again","new",con);
        // Polling starts at once, with the first request sent with no delay.
        timer();
    }
    /**
     * Each call makes a new Timer, sending right away and then every 10,000 ms. Each send uses
     * whatever type holds when it runs.
     */
    public void timer(){
         refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new SendPostRequest().execute();
            }
        }, 0, 10000);
    }
    /**
     * Resends the request with the fields as they stand. During a join retry, type is still
     * join_upload.
     */
    public void joinme() {
        new SendPostRequest().execute();
    }
    /**
     * Adds one join attempt and empties the shown list on the UI thread before sending.
     */
    public void joinnow(){
        joinAttempts++;
        Runnable run = new Runnable() {
            public void run() {
                personList.clear();
                list.invalidateViews();
                list.refreshDrawableState();
            }
        };
        runOnUiThread(run);
        new SendPostRequest().execute();
    }
    /**
     * Sends one request and hands the reply text to onPostExecute. The reply is the first response
     * line, "false" for a non-200 status, or "Exception" for any thrown error.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {}

        protected String doInBackground(String... arg0) {
            String s;
            try {

                URL url = new URL(serverUrl);

                // JSONObject.put with a null value drops the key, so fields not set yet, such as
                // gname before any create, are left out of the body.
                JSONObject postDataParams = new JSONObject();
                postDataParams.put("type", type);
                postDataParams.put("name", uname);
                postDataParams.put("gnames", gname);
                postDataParams.put("gname", joingang);
                postDataParams.put("gid", ids);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Connecting and reading may each take up to 15 seconds before an exception turns
                // the reply into "Exception".
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded key=value pairs, not JSON text.
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode(); // To Check for 200
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }

                    in.close();
                    s = sb.toString();

                } else {
                    s = "false";
                }
            } catch (Exception e) {
                s = "Exception";
            }
            return s;
        }
        protected void onPostExecute(String result) {
            newresult=result;
            myJSON = result;
                // A positive joinAttempts means this reply answers a join. The refresh timer is
                // stopped while a join runs, so no poll reply is read as a join result.
                if(joinAttempts>0){

                    // Only the exact text success counts as joined. Any other reply, including
                    // "Exception", goes to the retry branch.
                    if(result.equals("success")){
                        Toast.makeText(getApplicationContext(),"Now you are also part of "+joingang,Toast.LENGTH_LONG).show();
                        // These keys go into the same "MyPrefs" file that SharedPref reads, so the
                        // next screen can load the group.
                        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedpreferences.edit();
                        editor.putString("uname", uname);
                        editor.putString("gname", joingang);
                        editor.putString("gid", ids);
                        editor.commit();
                        if(refreshTimer!=null) {
                            refreshTimer.cancel();
                            refreshTimer.purge();
                            refreshTimer=null;
                        }
                        Intent n = new Intent(con,Multiplayer_MainGroup.class);
                        startActivity(n);
                        finish();
                    }else {
                        // After the first failed join reply, the join is resent three more times
                        // (fail goes 0 to 3). The next failure falls back to the list, and fail is
                        // reset, so a later join gets its retries too.
                        if (fail > 2) {
                            joinAttempts=0;
                            fail=0;
                            personList.clear();
                            list.invalidateViews();
                            list.refreshDrawableState();
                            check_click=false;
                            // myJSON holds the failed join reply here, so showList finds no list
                            // in it; the first poll of the restarted timer redraws the list.
                            showList();
                            preresults="";
                            type = "join_fetch";
                            timer();
                        } else {
                            fail++;
                            joinme();
                        }
                    }
                }else {

                    // A network error or non-200 status hides the list.
                    if (result.equals("Exception") || result.equals("false")) {
                        list.setVisibility(View.GONE);
                        // A failed create: polling, stopped for the dialog, starts again.
                        if (type.equals("join_add")) {
                            type = "join_fetch";
                            timer();
                        }
                    } else if (result.equalsIgnoreCase("EXISTS")) {
                        Toast.makeText(con, "This Name is not Available", Toast.LENGTH_LONG).show();
                        type = "join_fetch";
                        timer();
                    } else if (result.contains("success|$|")) {
                        StringTokenizer sc = new StringTokenizer(result, "|$|");
                        sc.nextToken();
                        share.addshared("gid", sc.nextToken().trim(), con);
                        // gname is the name typed in the create dialog.
                        share.addshared("gname", gname, con);
                        Intent in = new Intent(con, Multiplayer_MainGroup.class);
                        startActivity(in);
                        finish();
                    } else if (result.equalsIgnoreCase("ERRORS")) {
                        if (!dialog.isShowing() && !isFinishing()) {
                            no_groups();
                            personList.clear();
                            preresults = "";
                            check_click = false;
                            list.invalidateViews();
                            list.refreshDrawableState();
                        }
                    } else {
                        // Any other reply is taken as the group list JSON.
                        list.setVisibility(View.VISIBLE);
                        // The list is rebuilt only when the reply differs from the last one drawn.
                        if (!preresults.equals(newresult)) {
                            personList.clear();
                            list.invalidateViews();
                            list.refreshDrawableState();
                            // Groups now exist, so any open no-groups dialog is closed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            check_click = false;
                            showList();
                            preresults = newresult;
                        } else {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                }
        }
    }
    /**
     * Joins each key and value, URL-encoded as UTF-8, into pairs separated by '&'. For example,
     * type=join_fetch and name "a b" give "type=join_fetch&name=a+b". The order follows the
     * JSONObject's key iterator, and an empty object gives "".
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
    /**
     * Expects myJSON to be an object whose "result" array holds entries with gid, gname and
     * members. A JSON error stops the loop and skips binding, leaving any rows already added in
     * personList.
     */
    protected void showList(){
        try {
            JSONObject jsonObj = new JSONObject(myJSON);
            peoples = jsonObj.getJSONArray(TAG_RESULTS);
            for(int i=0;i<peoples.length();i++){
                JSONObject c = peoples.getJSONObject(i);
                id = c.getString(TAG_ID);
                String name = c.getString(TAG_NAME);
                String members = c.getString(TAG_MEM);
                // The count is shown out of four: "3" becomes "3 / 4". The click handler compares
                // this text to spot a full group.
                members=members+" / 4";
                HashMap<String,String> persons = new HashMap<String,String>();
                persons.put(TAG_NAME,name);
                persons.put(TAG_MEM,members);
                persons.put(TAG_ID,id);
                personList.add(persons);
            }
            ListAdapter adapter = new SimpleAdapter(
                    Multiplayer_SelectGroup.this, personList, R.layout.list_join,
                    new String[]{TAG_NAME,TAG_MEM,TAG_ID},
                    new int[]{R.id.name, R.id.members, R.id.id}
            );
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position,long arg) {
                    TextView v = view.findViewById(R.id.name);
                    TextView ii = view.findViewById(R.id.id);
                    TextView ms = view.findViewById(R.id.members);
                    // A group counts as full only when the text is exactly "4 / 4".
                    if(ms.getText().toString().equals("4 / 4")){
                        Toast.makeText(getApplicationContext(),"This Group is Full, Select any other Group!!",Toast.LENGTH_LONG).show();
                        check_click=false;
                    }else {
                        if (!check_click) {
                            check_click = true;
                            // Polling stops first, so the next reply answers this join.
                            if(refreshTimer!=null){
                                refreshTimer.cancel();
                                refreshTimer.purge();
                                refreshTimer=null;
                            }
                            joingang = v.getText().toString();
                            ids = ii.getText().toString();
                            // A positive joinAttempts sends the reply to the join branch of
                            // onPostExecute.
                            joinAttempts++;
                            type = "join_upload";
                            new SendPostRequest().execute();
                        }
                    }
                }
            });
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops polling and opens the create dialog.
     */
    public void create_group(View v){
        if(refreshTimer!=null){
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer=null;
        }
        create_group_main();
    }
    /**
     * Asks for a new group name. The no-groups dialog also leads here, so this method stops
     * polling itself.
     */
    public void create_group_main(){
        if(refreshTimer!=null){
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer=null;
        }
        final Dialog dialogs= new Dialog(con);
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.setContentView(R.layout.groups_create);
        dialogs.setCanceledOnTouchOutside(true);
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final EditText e1 = dialogs.findViewById(R.id.edit_gname);
        final TextView t1 = dialogs.findViewById(R.id.error_msg);
        Button button_create = dialogs.findViewById(R.id.button_create);
        button_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String group = e1.getText().toString().trim();
                // The trimmed name must be 3 to 12 characters. "  ab " trims to "ab", which is 2
                // characters and is rejected.
                if(group.length()<3 || group.length()>12){
                    t1.setText("Group Name should contain minimum 3 & maximum 12 characters.");
                    t1.setVisibility(View.VISIBLE);
                }else {
                    t1.setVisibility(View.GONE);
                    // Polling stays stopped. The create reply restarts it on failure, or leaves
                    // the screen on success.
                    type = "join_add";
                    Toast.makeText(con, "CREATING GROUP", Toast.LENGTH_LONG).show();
                    gname = group;
                    new SendPostRequest().execute();
                    dialogs.dismiss();
                }
            }
        });
        // Back or a touch outside cancels the dialog and restarts polling. The dismiss after
        // Create does not call this listener.
        dialogs.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                type = "join_fetch";
                timer();
            }
        });
        // The dialog is not shown once the activity is finishing, and an exception from show is
        // ignored.
        if (!isFinishing()) {
            try {
                dialogs.show();
            } catch (Exception e) {
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        // Stopping the timer first means no more requests are sent once the screen is left.
        if(refreshTimer!=null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onResume(){
        super.onResume();
    }



    @Override
    public void onDestroy() {
        // Stops polling, so no request is started for a destroyed activity.
        if(refreshTimer!=null){
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer=null;
        }
        super.onDestroy();
    }
    /**
     * Puts a new Dialog in the shared dialog field. onPostExecute checks that field with
     * isShowing, to close it when groups appear or skip repeats.
     */
    public void no_groups(){
        dialog = new Dialog(con);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.groups_notfound);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button button_create = dialog.findViewById(R.id.button_create);
        Button button_dismis = dialog.findViewById(R.id.button_dismiss);
        button_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes this dialog before opening the create dialog.
                dialog.dismiss();
                create_group_main();
            }
        });
        button_dismis.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }
}
