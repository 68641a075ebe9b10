/*
 * Feeds a list of payment-method images to an AdapterView, one row per bitmap in pictureList. Each
 * row's image is sized from the screen's shorter side and gets the shared click listener. The
 * image's tag holds the matching payWayList entry and its id holds the position, so the listener
 * can tell which method was picked. Rows are recycled through a ViewHolder stored in the row's
 * tag.
 */
package com.drarilio.gamepay;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorbemex.login.Utilities;

import java.util.ArrayList;
import java.util.LinkedList;

public class GamePayAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;
    private ArrayList<Bitmap> pictureList;
    private LinkedList<String> payWayList;
    private View.OnClickListener onClickListener;
    private DisplayMetrics displayMetrics;
    private float screenWidth;

    public GamePayAdapter(Activity activity, ArrayList<Bitmap> pictureList, LinkedList<String> payWayList, View.OnClickListener onClickListener) {
        this.activity = activity;
        this.pictureList = pictureList;
        this.payWayList = payWayList;
        this.onClickListener = onClickListener;
        layoutInflater = this.activity.getLayoutInflater();
        displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The shorter side is used so the image size stays the same in portrait and landscape. A
        // 1080 by 1920 display gives 1080 either way.
        screenWidth = (displayMetrics.widthPixels < displayMetrics.heightPixels) ? displayMetrics.widthPixels : displayMetrics.heightPixels;
    }

    @Override
    public int getCount() {
        // The row count comes only from pictureList, so payWayList must have at least as many
        // entries as pictureList.
        return pictureList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(Utilities.getLayoutID(activity, "drarilio_gamepay_eachlayout"), null);

            holder.img = (ImageView)convertView.findViewById(Utilities.getItemID(activity, "img"));
            // Width is four fifths and height four fifteenths of the shorter side, which gives a
            // 3:1 image. A shorter side of 1080 gives 864 by 288 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(screenWidth*4/5), (int)(screenWidth*4/15));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            holder.img.setLayoutParams(params);
            holder.img.setOnClickListener(onClickListener);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Size and listener are set only when a row is first inflated. Recycled rows keep them,
        // and only the per-position tag, id and picture change here.
        holder.img.setTag(payWayList.get(position));
        holder.img.setId(position);
        holder.img.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), pictureList.get(position)));
        return convertView;
    }

    public class ViewHolder {
        public ImageView img;
    }
}
