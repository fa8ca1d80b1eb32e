/*
 * Reads and writes string values in the private "MyPrefs" preferences file, the same file
 * Multiplayer_SelectGroup opens directly. getshared returns "new" for a missing key.
 */
package net.norratix.unocardsgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

public class SharedPref {
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    public String getshared(String key, Context context)
    {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = pref.edit();
        return pref.getString(key, "new");
    }
    public void addshared(String key,String content,Context context)
    {
        sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedpreferences.edit();
        editor.putString(key, content);
        // commit writes before returning, so a read right after sees the value.
        editor.commit();
    }
    public void toasts(String key,Context c)
    {
        // Prefixing "" turns a null key into the text "null" instead of failing.
        Toast.makeText(c, ""+key, Toast.LENGTH_LONG).show();
    }
}
