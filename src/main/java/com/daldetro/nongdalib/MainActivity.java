/*
 * Lists the books currently borrowed by the saved account and opens BookActivity for a tapped row.
 * Loading runs GetListThread on a background thread; the MyHandler reply, code 200 with page HTML
 * or 400 on network failure, is handled on the main thread, where parseList refills list_book, the
 * list BookAdapter holds by reference, and the adapter is set again to redraw. A load starts in
 * onCreate, on swipe-to-refresh and in onStart after LoginActivity raises is_code. main_iv_status
 * shows a pull hint, a no-books image or nothing.
 */
package com.daldetro.nongdalib;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.appx.BDBannerAd;
import com.daldetro.adapter.BookAdapter;
import com.daldetro.domain.Book;
import com.daldetro.model.User;
import com.daldetro.thread.GetListThread;
import com.daldetro.view.SharkAnimation;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared with adapter by reference; it is changed only on the main thread, in startThread,
     * parseList and MyHandler.
     */
    private List<Book> list_book = new ArrayList<>();
    private BookAdapter adapter;
    private ListView listview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView main_iv_status;

    private static String TAG = "AppX_BannerAd";
    private RelativeLayout appxBannerContainer;
    private BDBannerAd bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Created before findView so the ListView receives a non-null adapter.
        adapter = new BookAdapter(this, list_book);

        findView();
        startThread();

        //BEGIN 初始化广告控件
        bannerAdView = new BDBannerAd(this, "YOUR_APPX_APP_KEY", "YOUR_MAIN_BANNER_AD_ID");
        bannerAdView.setAdSize(0); //设置广告大小
        bannerAdView.setAdListener(new BDBannerAd.BannerAdListener() {

            //AD Request回调
            @Override
            public void onAdvertisementDataDidLoadSuccess() {
                Log.e(TAG, "load success");
            }

            @Override
            public void onAdvertisementDataDidLoadFailure() {
                Log.e(TAG, "load failure");
            }

            @Override
            public void onAdvertisementViewDidShow() {
                Log.e(TAG, "on show");
            }

            @Override
            public void onAdvertisementViewDidClick() {
                Log.e(TAG, "on click");
            }

            @Override
            public void onAdvertisementViewWillStartNewIntent() {
                Log.e(TAG, "leave app");
            }
        });
        //将控件加入到布局中
        appxBannerContainer = findViewById(R.id.main_appx_banner_container);
        appxBannerContainer.addView(bannerAdView);
        //END

    }

    private void startThread() {
        list_book.clear();

        main_iv_status.setImageResource(R.drawable.xiala);
        listview.setAdapter(adapter);

        // Posted so the indicator is switched on once the view is attached rather than while
        // onCreate is still running.
        swipeRefreshLayout.post(new Runnable() {

            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // 读取保存的账号
        User user = new User(this);
        String user_name = user.getUser();
        String user_pw = user.getPw();

        // 线程
        GetListThread t = new GetListThread(user_name, user_pw, new MyHandler());
        new Thread(t).start();
    }

    @Override
    protected void onStart() {
        // Returning from a successful login reloads the list for the newly saved account;
        // resetting the flag keeps later starts from loading again.
        if (LoginActivity.is_code) {
            startThread();
        }
        LoginActivity.is_code = false;
        super.onStart();
    }

    private void findView() {
        main_iv_status = findViewById(R.id.main_iv_status);
        main_iv_status.setImageResource(R.drawable.xiala);

        swipeRefreshLayout = findViewById(R.id.main_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new MyOnRefreshListener());
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        listview = findViewById(R.id.main_listview);
        listview.setAdapter(adapter);

        // The extra keys are the ones BookActivity reads; position indexes list_book, the same
        // list the adapter draws.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this,
                        BookActivity.class);
                intent.putExtra("book_name", list_book.get(position).getName());
                intent.putExtra("book_barcode", list_book.get(position).getBarcode());
                intent.putExtra("book_timeout", list_book.get(position).getTime_out());
                intent.putExtra("book_timereturn", list_book.get(position).getTime_return());
                intent.putExtra("book_renew", list_book.get(position).getRenew());
                intent.putExtra("book_address", list_book.get(position).getAddress());
                startActivity(intent);
            }
        });
    }

    /**
     * Extracts the borrowed-books table: the text after the start content-marker comment and
     * before the end marker is split on <br>, the second piece is parsed, and every table row
     * after the first becomes a Book. Cells 1 to 6 map to name, barcode, lend time, due date,
     * renew count and address; cell 0 is skipped and missing cells leave fields null. A page
     * without the start marker, or whose content gives fewer than two <br> pieces, throws an index
     * exception that the handler turns into the no-books image.
     */
    public void parseList(Message msg) throws Exception {
        list_book.clear();

        String[] page_parts = ((String) msg.obj).split("<!-- 右边内容开始 -->");
        String[] right_parts = page_parts[1].split("<!-- 右边内容结束 -->")[0].split("<br>");

        Document doc = Jsoup.parse(right_parts[1]);

        Elements trs = doc.select("table").select("tr");
        list_book.clear();

        for (int i = 0; i < trs.size(); i++) {
            if (i == 0)
                continue;
            Elements tds = trs.get(i).select("td");
            Book b = new Book();
            for (int j = 0; j < tds.size(); j++) {
                String text = tds.get(j).text();
                if (j == 1) {
                    b.setName(text);
                }

                if (j == 2) {
                    b.setBarcode(text);
                }

                if (j == 3) {
                    b.setTime_out(text);
                }

                if (j == 4) {
                    b.setTime_return(text);
                }

                if (j == 5) {
                    b.setRenew(text);
                }

                if (j == 6) {
                    b.setAddress(text);
                }
            }
            // Every row after the first is added, even one with no td cells, which gives a Book
            // whose fields are all null.
            list_book.add(b);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        boolean re = true;
        // Opening LoginActivity lets a new login replace the saved pair; its success raises
        // is_code, so this activity reloads in onStart.
        if (id == R.id.action_login) {
            Intent intent = new Intent(this,
                    LoginActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_quits) {
            finish();
        } else {
            re = super.onOptionsItemSelected(item);
        }

        return re;
    }

    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A page that cannot be parsed shows the no-books image and runs SharkAnimation for
            // 500 ms; a parse that yields rows clears the status image, while one that yields none
            // leaves it unchanged.
            if (msg.what == 200) {
                try {
                    parseList(msg);
                } catch (Exception e) {
                    list_book.clear();

                    main_iv_status.setImageResource(R.drawable.nobook);
                    SharkAnimation anim = new SharkAnimation();
                    anim.setDuration(500); // duration in ms
                    main_iv_status.setAnimation(anim);
                }

                if (list_book.size() != 0) {

                    main_iv_status.setImageBitmap(null);
                }

            } else if (msg.what == 400) {

                Toast.makeText(MainActivity.this,
                        getText(R.string.error_network), Toast.LENGTH_LONG)
                        .show();

                // On a network error the list is emptied and the pull hint shown again.
                main_iv_status.setImageResource(R.drawable.xiala);
                list_book.clear();
            }
            swipeRefreshLayout.setRefreshing(false);
            // Setting the adapter again makes the ListView redraw from the refilled list_book.
            listview.setAdapter(adapter);
        }
    }

    private class MyOnRefreshListener implements
            SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A swipe does not clear the list or reset the status image as startThread does;
            // parseList clears the list once the reply arrives.
            User user = new User(MainActivity.this);
            String user_name = user.getUser();
            String user_pw = user.getPw();

            // 线程
            GetListThread t = new GetListThread(user_name, user_pw, new MyHandler());
            new Thread(t).start();
        }
    }
}
