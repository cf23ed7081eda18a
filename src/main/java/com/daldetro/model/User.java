/*
 * Reads and writes the saved login pair in a private SharedPreferences file; each call opens the
 * file again, so values written through one instance are seen by any other.
 */
package com.daldetro.model;

import android.content.Context;
import android.content.SharedPreferences;

public class User {

    private String user;

    private String pw;

    private Context context;

    public User(Context context) {
        this.context = context;
    }

    public String getUser() {
        SharedPreferences sp = context.getSharedPreferences("USER_FILE", Context.MODE_PRIVATE);
        // Empty string when nothing is saved, which LogoActivity uses to send the user to the
        // login screen.
        return sp.getString("USER", "");
    }

    public String getPw() {
        SharedPreferences sp = context.getSharedPreferences("USER_FILE", Context.MODE_PRIVATE);
        return sp.getString("PW", "");
    }

    public void setUser(String user, String pw) {
        SharedPreferences sp = context.getSharedPreferences("USER_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("USER", user);
        editor.putString("PW", pw);
        // commit writes before returning, so a screen started right afterwards reads the new pair.
        editor.commit();
    }
}
