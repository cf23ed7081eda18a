/*
 * Collects the library card number and password, runs the login off the main thread and reacts to
 * its outcome. Submit starts LoginThread with a MyHandler created on the main thread, so the reply
 * arrives there; code 200 carries the cookie string, empty meaning refused, and 400 signals a
 * network error. On success the pair is saved through User, the static is_code flag is raised and
 * MainActivity is brought forward before this screen finishes. The fields are prefilled from saved
 * credentials and, in onStart, from a scanned code.
 */
package com.daldetro.nongdalib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldetro.model.User;
import com.daldetro.thread.LoginThread;
import com.daldetro.view.MyProgressDialog;
import com.zxing.activity.CaptureActivity;

public class LoginActivity extends AppCompatActivity {

    private EditText et_user;
    private EditText et_pw;
    private Button btn_submit;
    private Button login_scan;

    private MyProgressDialog myProgressDialog;
    /**
     * Raised after a successful login and read and cleared by MainActivity.onStart, which reloads
     * the book list when it is set.
     */
    public static boolean is_code = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findView();

        // Saved values are empty strings on first run, leaving the fields blank.
        User user = new User(this);
        String user_name = user.getUser();
        String user_pw = user.getPw();

        et_user.setText(user_name);
        et_pw.setText(user_pw);
    }

    private void findView() {
        myProgressDialog = new MyProgressDialog(this, "正在登陆，请稍后");
        et_user = findViewById(R.id.login_et_user);
        et_pw = findViewById(R.id.login_et_pw);
        btn_submit = findViewById(R.id.login_btn_submit);
        login_scan = findViewById(R.id.login_scan);

        login_scan.setOnClickListener(new MyOnClickListener());
        btn_submit.setOnClickListener(new MyOnClickListener());
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == login_scan) {

                // Opened with startActivity rather than for a result; onStart picks up the scan
                // from CaptureActivity.code when this screen comes back.
                Intent intent = new Intent(LoginActivity.this,
                        CaptureActivity.class);
                startActivity(intent);
            } else if (v == btn_submit) {
                String str_user = et_user.getText().toString();
                String str_pw = et_pw.getText().toString();

                // Nothing happens when either field is empty: no thread starts and no dialog
                // shows.
                if (!str_user.equals("") && str_user != null && !str_pw.equals("")
                        && str_pw != null) {
                    // 创建Handler对象
                    MyHandler handler = new MyHandler();
                    LoginThread login_t = new LoginThread(handler, str_user, str_pw);
                    // The handler was created in this click on the main thread, so handleMessage
                    // runs there and may touch views.
                    new Thread(login_t).start();
                    // 显示等待框
                    myProgressDialog.showLoginProgressDialog();
                }
            }
        }

    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                // Cleared first so a refused attempt leaves no raised flag for MainActivity.
                is_code = false;

                String result = (String) msg.obj;
                if (result.equals("")) {
                    Toast.makeText(LoginActivity.this,
                            getText(R.string.error_login_fail), Toast.LENGTH_LONG)
                            .show();
                } else {

                    // The fields are read again when the reply arrives, so the saved pair is what
                    // they hold at that moment.
                    String str_user = et_user.getText().toString();
                    String str_pw = et_pw.getText().toString();


                    User user = new User(LoginActivity.this);
                    user.setUser(str_user, str_pw);

                    Toast.makeText(LoginActivity.this,
                            getText(R.string.error_login_success), Toast.LENGTH_LONG)
                            .show();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
                    // a new one, and its onStart then sees is_code and reloads.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    is_code = true;
                    startActivity(intent);
                    finish();
                }
            } else if (msg.what == 400) {
                Toast.makeText(LoginActivity.this,
                        getText(R.string.error_network), Toast.LENGTH_LONG)
                        .show();
            }

            // Runs for every handled message, so the dialog shown in onClick is dismissed whatever
            // the outcome.
            myProgressDialog.closeLoginProgressDialog();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned result fills both fields with the same value.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            et_user.setText(result);
            et_pw.setText(result);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A non-empty scan is copied into both fields on each start, replacing saved or typed
        // text.
        if ((CaptureActivity.code != null)
                && !CaptureActivity.code.equals("")) {
            et_user.setText(CaptureActivity.code);
            et_pw.setText(CaptureActivity.code);
        }
    }
}
