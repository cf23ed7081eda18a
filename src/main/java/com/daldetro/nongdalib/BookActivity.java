/*
 * Shows the details of one borrowed book passed in through Intent extras, with a late marker and a
 * banner ad below. The extra keys match the ones MainActivity puts when a list row is tapped; each
 * value is concatenated into labelled multi-line text, so a missing extra appears as the word
 * null. isLate repeats the due-date test of BookAdapter, so the marker here agrees with the list
 * row.
 */
package com.daldetro.nongdalib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.appx.BDBannerAd;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BookActivity extends AppCompatActivity {

    private TextView book_tv_name;
    private TextView book_tv_other;
    private ImageView book_is_img_late;

    private static String TAG = "AppX_BannerAd";
    private RelativeLayout appxBannerContainer;
    private BDBannerAd bannerAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        book_tv_name = findViewById(R.id.book_tv_name);
        book_tv_other = findViewById(R.id.book_tv_other);
        book_is_img_late = findViewById(R.id.book_is_img_late);

        String book_name = getIntent().getStringExtra("book_name");
        String book_barcode = getIntent().getStringExtra("book_barcode");
        String book_timeout = getIntent().getStringExtra("book_timeout");
        String book_timereturn = getIntent().getStringExtra("book_timereturn");
        String book_renew = getIntent().getStringExtra("book_renew");
        String book_address = getIntent().getStringExtra("book_address");

        // Each field is followed by a blank line except the last, which ends with a single
        // newline.
        String show = "图书编号：" + book_barcode + "\n\n";
        show += "借出时间：" + book_timeout + "\n\n";
        show += "应还时间：" + book_timereturn + "\n\n";
        show += "续借次数：" + book_renew + "\n\n";
        show += "归属地址：" + book_address + "\n";

        // A missing or malformed due date counts as not late, so the marker stays hidden.
        if(isLate(book_timereturn)){
            book_is_img_late.setVisibility(View.VISIBLE);
        }else{
            book_is_img_late.setVisibility(View.INVISIBLE);
        }


        book_tv_name.setText(book_name);
        book_tv_other.setText(show);

        //BEGIN 初始化广告控件
        bannerAdView = new BDBannerAd(this, "YOUR_APPX_APP_KEY", "YOUR_BOOK_BANNER_AD_ID");
        bannerAdView.setAdSize(0); //设置广告大小
        // The listener only logs each ad event under TAG; nothing in the activity reacts to them.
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
        appxBannerContainer = findViewById(R.id.appx_banner_container);
        // The ad view is built in code and added to a container from the layout, so
        // appx_banner_container must exist in activity_book.
        appxBannerContainer.addView(bannerAdView);
        //END

    }

    /**
     * Parses time_return with pattern yyyy-M-d and reports true only when that day is earlier than
     * today; a parse failure, including a null argument, is caught and yields false.
     */
    private boolean isLate(String time_return) {
        Date currentTime = new Date();//得到当前系统时间

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d"); //字符串格式化格式

        Date return_date;

        try {
            return_date = sdf.parse(time_return);
            // Both values now sit at midnight, so equal days compare as not before each other and
            // a book due today is not late.
            currentTime = sdf.parse(sdf.format(currentTime)); // 当天零点，应还当天不算超期
        } catch (Exception e) {
            e.printStackTrace();
            return_date = null;
        }

        if (return_date != null) {
            return return_date.before(currentTime);
        } else {
            return false;
        }
    }
}
