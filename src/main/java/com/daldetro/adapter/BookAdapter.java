/*
 * Feeds a ListView from a shared list of Book objects, drawing each row with the book name, its
 * due date and a late marker. The list is held by reference, so the owner can refill it and set
 * the adapter again to redraw. isLate compares the due date with today at day precision.
 */
package com.daldetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldetro.domain.Book;
import com.daldetro.nongdalib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookAdapter extends BaseAdapter {

    /**
     * Same list instance that MainActivity clears and fills; getCount and getView read it live, so
     * position must stay below its current size.
     */
    private List<Book> book_list;

    private LayoutInflater mInflater;

    public BookAdapter(Context context, List<Book> book_list) {
        this.book_list = book_list;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return book_list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {

        return book_list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.list_book, null);
        Book book = book_list.get(position);

        TextView book_name = view.findViewById(R.id.list_book_name);
        TextView book_return = view.findViewById(R.id.list_book_return);
        ImageView is_img_late = view.findViewById(R.id.is_img_late);

        book_name.setText(book.getName());
        book_return.setText("应还日期：" + book.getTime_return());

        // INVISIBLE rather than GONE keeps the marker's space in the row whether or not it shows.
        if (isLate(book.getTime_return())) {
            is_img_late.setVisibility(View.VISIBLE);
        } else {
            is_img_late.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Returns true only when time_return parses as yyyy-M-d and falls on a day before today; null
     * or unparseable text is caught, its stack trace printed, and the result is false.
     */
    private boolean isLate(String time_return) {
        Date currentTime = new Date();//得到当前系统时间

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d"); //字符串格式化格式

        Date return_date;

        try {
            return_date = sdf.parse(time_return);
            // With both values at midnight, a due date equal to today compares as not before it,
            // so the book only turns late on the following day.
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
