/*
 * Runnable that posts a fixed user and pw through NetWork.postRequest and sends the raw response
 * text to the Handler.
 */
package com.daldetro.thread;

import android.os.Handler;
import android.os.Message;

import com.daldetro.network.NetWork;

import java.util.HashMap;
import java.util.Map;

public class TestThread implements Runnable{
    private Handler handler;
    public TestThread(Handler handler) {
        this.handler = handler;
    }
    @Override
    public void run(){
        Map<String,String> rawparams=new HashMap<>();
        rawparams.put("user","1234567890");rawparams.put("pw","1234567890");
        // Starts empty, so a thrown request still sends a Message whose obj is the empty string;
        // what keeps its default in both cases.
        String res = "";
        try {
            res = NetWork.postRequest("http://libweb.sxau.edu.cn/dzjs/login.asp",rawparams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.obj = res;
        handler.sendMessage(msg);
    }

}
