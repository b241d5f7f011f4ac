/*
 * Builds news list rows. Each Entry gets a freshly inflated row sized to the screen width, with
 * its title in a custom asset font and its thumbnail loaded with rounded corners over a background
 * drawable.
 */
package com.ixnonix.mbcmovieguide.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnonix.mbcmovieguide.data.Entry;
import com.ixnonix.mbcmovieguide.helpers.Utilities;
import com.nordatec.apps.android.mbcguide.R;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class NewsAdapter extends ArrayAdapter<Entry> {

    private ArrayList<Entry> entriesList;
    private Context context;
    Fragment fragment;
    /**
     * Reassigned on every getView call, so it only holds the image view of the row built last.
     */
    ImageView imgNews;
    Typeface font;

    public NewsAdapter(Context c, Fragment fragment, ArrayList<Entry> entriesList) {
        super(c, R.layout.row_news, entriesList);
        this.context = c;
        this.fragment = fragment;
        this.entriesList = entriesList;

        // Loaded once per adapter, so every row shares one Typeface instead of reading the font
        // asset again for each row.
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Tanseek M Medium.otf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entry item = entriesList.get(position);
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View rowView = inflater.inflate(R.layout.row_news, parent, false);

        RelativeLayout rlNewsContainer = (RelativeLayout) rowView.findViewById(R.id.rlNewsContainer);
        TextView tvNewsTitle = (TextView) rowView.findViewById(R.id.tvNewsTitle);
        imgNews = (ImageView) rowView.findViewById(R.id.imgNews);

        imgNews.setBackgroundResource(R.drawable.news_placeholder);
        // Height is derived from the screen width alone by Utilities.GetItemHeight, so all rows
        // get one size driven by the device width.
        int width = Utilities.GetScreenWidth(context);
        rlNewsContainer.getLayoutParams().width = width;
        int height = Utilities.GetItemHeight(width);
        rlNewsContainer.getLayoutParams().height = height;

        tvNewsTitle.setText(item.title);

        tvNewsTitle.setTypeface(font);

        // The fifth thumbnail link is loaded asynchronously and cropped to rounded corners with a
        // 25-pixel radius and no margin.
        Glide.with(context)
                .load(item.thumbnail.link.get(4).href)
                .bitmapTransform(new RoundedCornersTransformation(context, 25, 0))
                .into(imgNews);

        // Runs right after the load is queued, so the row's background ends up as bg rather than
        // the news placeholder set above.
        imgNews.setBackgroundResource(R.drawable.bg);


        return rowView;
    }
}
