/*
 * Picks the first real screen at launch: MainActivity when both saved username and password are
 * non-empty, otherwise LoginActivity, and finishes itself either way so Back does not return to
 * it.
 */
package com.daldetro.nongdalib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daldetro.model.User;

public class LogoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        User user = new User(this);
        String user_name = user.getUser();
        String user_pw = user.getPw();

        if (!user_name.equals("") && !user_pw.equals("")) {

            Intent intent_main = new Intent(this, MainActivity.class);
            startActivity(intent_main);
            finish();
        } else {
            Intent intent_login = new Intent(this, LoginActivity.class);
            startActivity(intent_login);
            finish();
        }

    }

}
