/*
 * Sends HTTP requests to the library site with the Apache HttpClient, encoding form data and
 * decoding response bodies as GB2312. Each method builds its own DefaultHttpClient, reads the
 * whole body, then shuts the connection manager down. getShouldReturn chains two calls:
 * loginRequest posts the credentials and yields a session cookie pair, and that pair becomes the
 * Cookie header of a second form post whose page body is returned. An empty string from the login
 * step makes the whole call return empty.
 */
package com.daldetro.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class NetWork {

    public static String cookie = "";

    public static String getRequest(String url)
            throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpResponse response = httpClient.execute(get);

        // The body is read before the shutdown below, because shutting the manager down closes the
        // connection the entity stream reads from.
        String res = EntityUtils.toString(response.getEntity(), "GB2312");
        httpClient.getConnectionManager().shutdown();
        return res;

    }

    /**
     * Posts rawparams as a GB2312 form and returns the body followed by every response header,
     * each written as name, three spaces, value and seven slashes.
     */
    public static String postRequest(String url,
                                     Map<String, String> rawparams) throws Exception {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        for (String key : rawparams.keySet()) {
            params.add(new BasicNameValuePair(key, rawparams.get(key)));
        }
        post.setEntity(new UrlEncodedFormEntity(params, "GB2312"));

        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpResponse httpresponse = httpclient.execute(post);
        Header[] headers = httpresponse.getAllHeaders();
        String result = EntityUtils.toString(httpresponse.getEntity(), "GB2312");
        httpclient.getConnectionManager().shutdown();
        String headerText = "";
        for (Header header : headers) {
            headerText = headerText + header.getName() + "   " + header.getValue() + "///////";
        }

        return result + headerText;
    }

    public static String getShouldReturn(Map<String, String> user) throws Exception {

        // Result is the session cookie pair, or empty when the login was refused or sent no
        // cookie.
        String res = loginRequest(
                "http://libweb.sxau.edu.cn/dzjs/login.asp",
                user);

        if (res.equals("")) {
            return "";
        }

        String url = "http://libweb.sxau.edu.cn/dzjs/jhcx.asp";

        Map<String, String> rawparams = new HashMap<>();

        // nCxfs is the only form field of the query post.
        rawparams.put("nCxfs", "1");

        HttpPost post = new HttpPost(url);

        // Reuses the pair returned by loginRequest as this request's Cookie header.
        post.addHeader("Cookie", res);

        List<NameValuePair> params = new ArrayList<>();
        for (String key : rawparams.keySet()) {
            params.add(new BasicNameValuePair(key, rawparams.get(key)));
        }
        post.setEntity(new UrlEncodedFormEntity(params, "GB2312"));

        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpResponse httpresponse = httpclient.execute(post);
        String result = EntityUtils.toString(httpresponse.getEntity(), "GB2312");
        httpclient.getConnectionManager().shutdown();
        return result;
    }


    /**
     * Returns the first name=value pair of the first Set-Cookie header, or an empty string when
     * the page reports a wrong card number or password or when no Set-Cookie header came back.
     */
    public static String loginRequest(String url, Map<String, String> rawparams) throws Exception {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        for (String key : rawparams.keySet()) {
            params.add(new BasicNameValuePair(key, rawparams.get(key)));
        }
        post.setEntity(new UrlEncodedFormEntity(params, "GB2312"));

        DefaultHttpClient httpclient = new DefaultHttpClient();

        HttpResponse httpresponse = httpclient.execute(post);
        String result = EntityUtils.toString(httpresponse.getEntity(), "GB2312");
        httpclient.getConnectionManager().shutdown();
        // Bad credentials are detected from this text in the body, not from the status code.
        if (result.contains("读者证号或读者密码错误")) {
            return "";
        }

        Header[] headers = httpresponse.getHeaders("Set-Cookie");

        if (headers != null) {
            // The inner loop returns on its first pass, so only the leading pair of the first
            // header is used: a value of SID=abc; path=/ becomes SID=abc.
            for (int i = 0; i < headers.length; i++) {
                String[] cookievalues = headers[i].getValue().split(";");

                for (int j = 0; j < cookievalues.length; j++) {
                    String[] keyPair = cookievalues[j].split("=");
                    String key = keyPair[0].trim();
                    // A piece without an = sign yields its name followed by = and nothing.
                    return key + "=" + (keyPair.length > 1 ? keyPair[1].trim() : "");
                }
            }
        } else {
            return "";
        }

        return "";
    }
}
