/*
 * Runnable that posts user and pw to the login page through NetWork.loginRequest and passes the
 * returned cookie string back to the given Handler.
 */
package com.daldetro.thread;

import android.os.Handler;
import android.os.Message;

import com.daldetro.network.NetWork;

import java.util.HashMap;
import java.util.Map;

public class LoginThread implements Runnable{
    private String user;
    private String pw;
    private Handler handler;
    public LoginThread(Handler handler,String user,String pw){
        this.user=user;
        this.pw=pw;
        this.handler=handler;}
    @Override
    public void run() {
        Map<String,String> rawparams=new HashMap<>();
        rawparams.put("user",user);rawparams.put("pw",pw);
        // The Handler tells the outcomes apart by what: 200 carries the cookie in obj, while 400
        // means the request threw and obj stays null.
        Message msg = new Message();
        try {
            String cookie = NetWork.loginRequest("http://libweb.sxau.edu.cn/dzjs/login.asp",rawparams);
            msg.what = 200;
            msg.obj = cookie;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 400;
        }
        handler.sendMessage(msg);
    }
}
