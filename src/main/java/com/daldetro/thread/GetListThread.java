/*
 * Runnable that sends the stored user and pw to NetWork.getShouldReturn off the calling thread and
 * reports the result to the given Handler as one Message.
 */
package com.daldetro.thread;

import android.os.Handler;
import android.os.Message;

import com.daldetro.network.NetWork;

import java.util.HashMap;
import java.util.Map;

public class GetListThread implements Runnable{
    private Handler handler;
    private String user;
    private String pw;
    public GetListThread(String user,String pw,Handler handler){
        this.pw=pw;this.user=user;this.handler=handler;
    }
    @Override
    public void run() {
        Map<String,String> rawparams=new HashMap<>();
        rawparams.put("user",user);rawparams.put("pw",pw);
        // what becomes 200 with the response string in obj, or 400 with obj left null if the
        // request throws.
        Message msg = new Message();
        try {
            String res = NetWork.getShouldReturn(rawparams);
            msg.what = 200;
            msg.obj = res;
        } catch (Exception e) {
            e.printStackTrace();
            msg.what = 400;
        }
        handler.sendMessage(msg);
    }
}
