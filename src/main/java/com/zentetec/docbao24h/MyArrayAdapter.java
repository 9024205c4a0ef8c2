/*
 * Turns each News in the list it is given into a row with a thumbnail, a title and a summary. The
 * list is the one the activity keeps filling, so notifyDataSetChanged there redraws these rows.
 */
package com.zentetec.docbao24h;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyArrayAdapter extends ArrayAdapter<News> {

    ArrayList<News> myArray = null;
    int layoutId;
    Activity context = null;

    public MyArrayAdapter(Activity context, int resource, ArrayList<News> objects) {
        super(context, resource, objects);
        this.context = context;
        this.layoutId = resource;
        this.myArray = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; convertView is not reused.
        View mRow = inflater.inflate(layoutId, null);
        ImageView image = (ImageView) mRow.findViewById(R.id.imgItem);
        TextView title = (TextView) mRow.findViewById(R.id.titleItem);
        TextView summary = (TextView)mRow.findViewById(R.id.summaryItem);
        News news = myArray.get(position);

        Log.d("Image", "" + news.image);

        // Picasso shows loading4 until the image arrives, error_images if it fails, and scales it
        // to 200 by 120 pixels.
        Picasso.with(context).load(news.image)
                .placeholder(R.drawable.loading4)
                .error(R.drawable.error_images)
                .resize(200, 120).into(image);

        title.setText(news.title);
        summary.setText(news.summary);
        return mRow;
    }
}
