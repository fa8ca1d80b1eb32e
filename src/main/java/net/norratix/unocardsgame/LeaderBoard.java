/*
 * Shows an online leaderboard by posting the player's stored stats to a server URL taken from
 * resources, then filling a three-slot podium and a list from the JSON reply. Every leaderboard
 * and registration post goes through SendPostRequest, and the shared fields type and fetch decide
 * both what it sends and how onPostExecute reads the reply. Viewing one's own rank needs a
 * Facebook login: fb_login shows a popup whose button starts the SDK login, getUserDetails and
 * getFacebookData pull the profile, and a "facebook_add" post registers the player before
 * switching back to a "myrank" fetch. Podium pictures load through ImageDownloaderTask and
 * downloadBitmap.
 */
package net.norratix.unocardsgame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.StringTokenizer;

import net.norratix.unocardsgame.Adapters.Adapter_Leader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderBoard extends AppCompatActivity {
    Context con;
    ImageView im_rank1,im_rank2,im_rank3;
    TextView r1_name,r1_points,r2_name,r2_points,r3_name,r3_points,myrank,bar_myrank,top50,bar_top50;
    ListView list;
    ArrayList<HashMap<String, String>> personList;
    /**
     * type picks the request form, "leader_board" for fetches or "facebook_add" for registration;
     * it persists between requests, so it must be set back after registration.
     */
    String serverUrl,type="leader_board";
    /**
     * fetch is "myrank" or "top50"; myJSON keeps the raw reply of the last request for
     * saveDetails.
     */
    String myJSON,fetch="myrank";
    SharedPref share;
    /**
     * Placeholder sent until onCreate or a completed registration replaces it with the stored
     * name.
     */
    String username="svs";
    /**
     * Parallel row arrays for the list, rebuilt by saveDetails; index i holds reply entry i+3.
     */
    String[] name =new String[0];
    String[] uname =new String[0];
    String[] points =new String[0];
    String[] profile_link =new String[0];
    String[] ranks =new String[0];
    int[] id=new int[0];


    private static final String TAG_RESULTS="result";

    JSONArray peoples = null;
    CallbackManager callbackmanager;
    Dialog dialog;
    Bundle bundle;
    PopupWindow popup;
    CallbackManager callbackManager;
    /**
     * Profile values filled by getFacebookData and read by doInBackground when type is
     * "facebook_add"; unames holds the candidate username.
     */
    String unames="",ids="",idz="",email,fname="",lname="",img,location,dob,gender,accessToken;
    /**
     * fb_fail counts retries of a failed registration post.
     */
    int counters=0,fb_fail=0;
    /**
     * Bounds for the random suffix: nextInt(max - min + 1) + min yields 111 to 999.
     */
    int min=111,max=999,random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard);

        con=this;

        list= findViewById(R.id.listview);
        personList=new ArrayList<HashMap<String, String>>();

        serverUrl=getResources().getString(R.string.multiplayer_join);

        share=new SharedPref();

        r1_name= findViewById(R.id.leader_r1name);
        r1_points= findViewById(R.id.leader_r1points);
        im_rank1= findViewById(R.id.leader_r1pic);

        r2_name= findViewById(R.id.leader_r2name);
        r2_points= findViewById(R.id.leader_r2points);
        im_rank2= findViewById(R.id.leader_r2pic);

        r3_name= findViewById(R.id.leader_r3name);
        r3_points= findViewById(R.id.leader_r3points);
        im_rank3= findViewById(R.id.leader_r3pic);

        // Only the last setLayerType call takes effect, so each podium image ends on a software
        // layer.
        im_rank1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        im_rank1.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        im_rank2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        im_rank2.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        im_rank3.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        im_rank3.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        myrank= findViewById(R.id.myrank);
        bar_myrank= findViewById(R.id.text_myrank);

        top50= findViewById(R.id.top50);
        bar_top50= findViewById(R.id.text_top50);


        // Without a stored "yes" for fblogin only the public top 50 is fetched; otherwise the
        // stored username is sent with fetch left at "myrank".
        if(!(share.getshared("fblogin", con).equalsIgnoreCase("yes")))
        {
            fetch="top50";
            new SendPostRequest().execute();
            bar_myrank.setVisibility(View.INVISIBLE);
            bar_top50.setVisibility(View.VISIBLE);
        }
        else
        {
            username=share.getshared("uname", con);
            new SendPostRequest().execute();
        }

    }

    /**
     * Each execute reads type, fetch and username on the background thread, so these fields must
     * be set before execute is called.
     */
    public class SendPostRequest extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        protected String doInBackground(String... arg0) {
            String result = null;
            try {
                URL url = new URL(serverUrl);
                JSONObject postDataParams = new JSONObject();
                // Registration sends the Facebook profile plus local stats; every other request
                // sends the fetch mode and login flag with the same stats.
                if(type.equalsIgnoreCase("facebook_add"))
                {
                    postDataParams.put("type", type);
                    postDataParams.put("uname", unames);
                    postDataParams.put("fname", fname);
                    postDataParams.put("lname", lname);
                    postDataParams.put("email", email);
                    postDataParams.put("pic_link", img);
                    postDataParams.put("fb_id", ids);
                    // getFacebookData replaces any of these that read "new" with "0" before a
                    // registration post.
                    postDataParams.put("won",share.getshared("won_online", con));
                    postDataParams.put("lost",share.getshared("lost_online", con));
                    postDataParams.put("draw",share.getshared("draw_online", con));
                    postDataParams.put("life", share.getshared("life", con));
                }
                else
                {
                    postDataParams.put("type", type);
                    postDataParams.put("uname", username);
                    postDataParams.put("fetch", fetch);
                    postDataParams.put("fblogin", share.getshared("fblogin", con));
                    postDataParams.put("won", share.getshared("won_online", con));
                    postDataParams.put("lost",share.getshared("lost_online",con));
                    postDataParams.put("draw",share.getshared("draw_online",con));
                    postDataParams.put("life",share.getshared("life",con));

                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // A timeout throws, which the catch below turns into "Exception".
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is form-encoded by getPostDataString, not sent as JSON.
                writer.write(getPostDataString(postDataParams));
                writer.flush();
                writer.close();
                os.close();

                // A non-200 status yields "false" and any thrown exception yields "Exception";
                // onPostExecute compares against these strings.
                int responseCode = conn.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = "";

                    // only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    result = sb.toString();
                } else
                    result = "false";

            } catch (Exception e) {

                result = "Exception";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            myJSON=result;
            if(type.equalsIgnoreCase("facebook_add"))
            {
                // A "success" reply stores the new profile locally; type and fetch are reset
                // before the next execute so that request fetches the player's rank.
                if(result.equals("success"))
                {
                    share.addshared("uname",unames,con);
                    share.addshared("fblogin","YES",con);
                    share.addshared("fname",fname,con);
                    share.addshared("lname",lname,con);
                    share.addshared("email",email,con);
                    share.addshared("fb_id",ids,con);
                    share.addshared("accessfb",accessToken,con);
                    username=unames;
                    type="leader_board";
                    fetch="myrank";
                    new SendPostRequest().execute();
                    bar_myrank.setVisibility(View.VISIBLE);
                    bar_top50.setVisibility(View.INVISIBLE);

                }
                else if(result.equals("Exception")||result.equals("false"))
                {
                    Toast.makeText(con,"Check your Internet Connection 1",Toast.LENGTH_SHORT).show();
                    if(fb_fail<3)
                    {
                        new SendPostRequest().execute();
                        fb_fail++;
                    }
                    else
                    {
                        Toast.makeText(con,"Please Try Again Later",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
                else if(result.equals("ERRORS"))
                {
                    random = new Random().nextInt((max - min) + 1) + min;
                    unames=fname+random+"1";
                    new SendPostRequest().execute();
                }
                else
                {
                    // Any other reply is read as an existing account; StringTokenizer treats each
                    // of '|' and '$' as a delimiter, so "5|$|2|$|1|$|3|$|Ann123" gives won 5, lost
                    // 2, draw 1, life 3 and username "Ann123". At least five tokens are expected.
                    StringTokenizer sc=new StringTokenizer(result,"|$|");
                    share.addshared("won_online",sc.nextToken().trim(),con);
                    share.addshared("lost_online",sc.nextToken().trim(),con);
                    share.addshared("draw_online",sc.nextToken().trim(),con);
                    share.addshared("life",sc.nextToken().trim(),con);
                    unames=sc.nextToken().trim();
                    share.addshared("uname",unames,con);
                    share.addshared("fblogin","YES",con);
                    share.addshared("fname",fname,con);
                    share.addshared("lname",lname,con);
                    share.addshared("email",email,con);
                    share.addshared("fb_id",ids,con);
                    share.addshared("accessfb",accessToken,con);
                    username=unames;
                    type="leader_board";
                    fetch="myrank";
                    new SendPostRequest().execute();
                    bar_myrank.setVisibility(View.VISIBLE);
                    bar_top50.setVisibility(View.INVISIBLE);
                }

            }
            else
            {
                // For fetch replies, "success" changes nothing, the failure words show a toast and
                // anything else is handed to saveDetails as JSON.
                if(result.equals("success"))
                {

                }
                else if(result.equalsIgnoreCase("exception")||result.equalsIgnoreCase("fail")||result.equalsIgnoreCase("false"))
                {
                    Toast.makeText(getApplicationContext(),"Something Went Wrong. Try Again!!",Toast.LENGTH_LONG).show();
                }
                else
                {
                    if(!result.equalsIgnoreCase("error")&&!result.equalsIgnoreCase("Exception")&&!result.equalsIgnoreCase("false"))
                    {
                        saveDetails();
                    }

                }

            }

        }
    }

    /**
     * Joins every key and value as key=value pairs separated by "&", each URL-encoded as UTF-8;
     * {"type":"leader_board","fetch":"top50"} becomes "type=leader_board&fetch=top50", in the
     * JSONObject's key order.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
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
     * Button handler: a logged-in player gets their own rank view, anyone else gets the login
     * popup.
     */
    public void myrank(View v)
    {

        if((share.getshared("fblogin", con).equalsIgnoreCase("yes")))
        {
            fetch="myrank";
            new SendPostRequest().execute();
            bar_top50.setVisibility(View.INVISIBLE);
            bar_myrank.setVisibility(View.VISIBLE);
        }
        else
            fb_login();

    }
    /**
     * Works with or without login, since the server is asked only for the top 50.
     */
    public void top50(View v)
    {
        fetch="top50";
        new SendPostRequest().execute();
        bar_myrank.setVisibility(View.INVISIBLE);
        bar_top50.setVisibility(View.VISIBLE);

    }

    public void saveDetails(){
        // The reply must be an object holding a "result" array; a parse error is caught and
        // printed, leaving the previous views in place.
        if(!( myJSON.equalsIgnoreCase("error") || myJSON.equals("Exception")))
        {
            try {
                JSONObject jsnobject = new JSONObject(myJSON);
                peoples = jsnobject.getJSONArray(TAG_RESULTS);

                // below three players the podium alone is filled and the list is empty
                int len=Math.max(peoples.length(),3);
                // With 10 entries len is 10 and each array holds 7 rows; with 2 entries len is 3,
                // the arrays are empty and only the first two podium slots change.
                name = new String[len-3];
                uname = new String[len-3];
                points = new String[len-3];
                profile_link= new String[len-3];
                ranks= new String[len-3];
                id=new int[len-3];

                int is=0;
                for(int i=0;i<peoples.length();i++){
                    JSONObject c = peoples.getJSONObject(i);
                    if(i==0)
                    {
                        r1_name.setText(""+c.getString("name"));
                        r1_points.setText(""+c.getString("points"));
                        new ImageDownloaderTask(im_rank1).execute(c.getString("pic_link"));
                    }else if(i==1)
                    {
                        r2_name.setText(""+c.getString("name"));
                        r2_points.setText(""+c.getString("points"));
                        new ImageDownloaderTask(im_rank2).execute(c.getString("pic_link"));
                    }else if(i==2)
                    {
                        r3_name.setText(""+c.getString("name"));
                        r3_points.setText(""+c.getString("points"));
                        new ImageDownloaderTask(im_rank3).execute(c.getString("pic_link"));
                    }else{
                        // id is the 1-based list row number, while the displayed rank comes from
                        // the entry's "rank" value.
                        id[is]=is+1;
                        name[is]=c.getString("name");
                        uname[is]=c.getString("username");

                        // Negative points show as "0" in the list only, the podium shows them raw;
                        // a non-integer value throws and skips the rest through the catch.
                        if(Integer.parseInt(c.getString("points"))<0)
                            points[is]="0";
                        else
                            points[is]=c.getString("points");
                        profile_link[is]=c.getString("pic_link");
                        ranks[is]=c.getString("rank");
                        is++;
                    }

                }

                // The count len-3 matches the length of every row array.
                Adapter_Leader adapters = new Adapter_Leader(LeaderBoard.this,name,uname,points,ranks,id,profile_link,len-3);

                list.setAdapter(adapters);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v,
                                            int Position, long rowId) {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void fb_login()
    {

        // Closes a popup left from an earlier call; when none exists yet the null access is
        // swallowed.
        try{
            if(popup.isShowing())
                popup.dismiss();
        }catch(Exception e){}
        myrank.setText(""+myrank.getText().toString());
        final View layout = getLayoutInflater().inflate(R.layout.fb_logins, null);
        popup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        // The popup fills the screen, takes no key focus, but accepts touches inside and outside.
        popup.setFocusable(false);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        final int[] finalXa = {0};
        // Showing is also posted to run later on the UI thread, with any failure ignored.
        layout.post(new Runnable() {
            @Override

            public void run() {

                try {
                    popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
                    popup.showAsDropDown(layout);

                } catch (Exception e) {

                }
            }
        });
        // On API 24 and later the popup is shown right away unless the activity is finishing; on
        // API 25 its height is first set to the display height minus y.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] loc = new int[2];
            layout.getLocationOnScreen(loc);

            int y = loc[1] + layout.getHeight() + 0;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                popup.setHeight(height - y);
            }

            if (!LeaderBoard.this.isFinishing()) {

                popup.showAtLocation(layout, Gravity.CENTER, finalXa[0], 0);
            }


        }

        // Each click creates a new CallbackManager in the field that onActivityResult forwards to,
        // and the login callback is registered only while not logged in.
        final LoginButton loginButton = layout.findViewById(R.id.login_buttons);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                loginButton.setReadPermissions(Arrays.asList("email", "public_profile"));
                callbackManager = CallbackManager.Factory.create();
                if(!(share.getshared("fblogin", con).equalsIgnoreCase("yes")))
                {
                    loginButton.registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    // The token is kept so it can be stored as "accessfb" once the
                                    // server accepts the player.
                                    accessToken = loginResult.getAccessToken().getToken();
                                    getUserDetails(loginResult);
                                }

                                @Override
                                public void onCancel() {
                                    System.out.println("ON CANCEL");
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    System.out.println("ON ERROR");
                                }
                            });
                }
                // The popup closes on every click of the login button.
                popup.dismiss();

            }
        });

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login activity's result to the SDK so the registered callback fires;
        // skipped when no intent data came back.
        if (data != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Sends an asynchronous Graph "me" request for the listed fields and passes the reply to
     * getFacebookData, printing any exception it throws.
     */
    protected void getUserDetails(LoginResult loginResult) {
        GraphRequest data_request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json_object, GraphResponse response) {
                        try {
                            getFacebookData(json_object);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        Bundle permission_param = new Bundle();
        permission_param.putString("fields", "id, first_name, last_name, email, gender, birthday, location");
        data_request.setParameters(permission_param);
        data_request.executeAsync();

    }
    /**
     * Copies the profile into the shared fields and, when a first name is present, starts the
     * registration post; the returned Bundle mirrors those values.
     */
    private Bundle getFacebookData(JSONObject object) throws JSONException {
        try {
            Bundle bundle = new Bundle();
            ids = object.getString("id");

            try {
                // The 75x75 picture URL is built from the user id and sent to the server as
                // pic_link.
                URL profile_pic = new URL(
                        "https://graph.facebook.com/" + ids + "/picture?width=75&height=75");
                bundle.putString("profile_pic", profile_pic.toString());
                img=profile_pic.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            bundle.putString("idFacebook", ids);
            if (object.has("first_name")) {
                fname=object.getString("first_name");
                bundle.putString("first_name", object.getString("first_name"));
            }
            if (object.has("last_name")) {
                lname=object.getString("last_name");
                bundle.putString("last_name", object.getString("last_name"));
            }
            if (object.has("email")) {
                email=object.getString("email");
                bundle.putString("email", object.getString("email"));
            }
            else
            {
                email=fname + "_" + lname+ "@fb.com";
            }


            // Registration needs a first name; the candidate username is that name plus three
            // digits, e.g. "Ann" with 482 gives "Ann482".
            if(!(fname.equalsIgnoreCase("")))
            {
                Random rand=new Random();
                random = rand.nextInt((max - min) + 1) + min;
                unames=fname+random;

                // Stats still reading "new" are set to "0" so the registration post sends numbers.
                if(share.getshared("won_online",con).equals("new"))
                    share.addshared("won_online","0",con);

                if(share.getshared("lost_online",con).equals("new"))
                    share.addshared("lost_online","0",con);

                if(share.getshared("draw_online",con).equals("new"))
                    share.addshared("draw_online","0",con);

                if( share.getshared("life",con).equals("new"))
                    share.addshared("life","0",con);

                // type stays "facebook_add" until a "success" or existing-account reply sets it
                // back, so retries reuse the registration form.
                type="facebook_add";
                new SendPostRequest().execute();

            }
            else
            {
                Toast.makeText(con, "We were unable to fetch your details from facebook. Kindly Try again", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(con, "We were unable to fetch your details from facebook. Kindly Try again", Toast.LENGTH_LONG).show();
        }

        return bundle;
    }
    /**
     * Holds the target view through a weak reference so a pending download does not keep it alive;
     * a cancelled or failed load shows the p21 drawable instead.
     */
    public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;

        public ImageDownloaderTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap){
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);


                    } else {
                        imageView.setImageResource(R.drawable.p21);
                    }
                }
            }
        }
    }
    /**
     * Runs on the background thread and returns null on a non-200 status, a null stream,
     * undecodable data or any exception; the connection is disconnected in finally.
     */
    private Bitmap downloadBitmap(String url) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream;
        Bitmap bitmap=null;
        try {
            final URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            }
        }
        catch (Exception e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            Log.w("ImageDownloader", "Error downloading image");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

}
