/*
 * Shows one gallery photo with its caption. newInstance puts the image URL and caption into the
 * arguments, onCreate reads them back, and onCreateView loads the URL into the ImageView with
 * Glide. The caption, converted from HTML to plain text, and the hiding of the spinner both happen
 * only when the image is ready, so after a failed load the spinner remains and the caption stays
 * empty.
 */
package com.nordatec.apps.android.mbcguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class FragmentGalleryImage extends Fragment {

    ImageView imgPhoto;
    TextView tvCaption;
    ProgressBar progressBar;

    /**
     * Both stay null when the fragment has no arguments.
     */
    String imgUrl;
    String caption;

    public FragmentGalleryImage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_gallery_image, container, false);

        initViews(v);

        // Relies on onCreate having already filled imgUrl and caption, which the fragment
        // lifecycle runs first.
        Glide.with(getActivity())
                .load(imgUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on with its own failure handling; the
                        // spinner is left visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // The caption is shown only alongside a successfully loaded image.
                        tvCaption.setText(stripHtml(caption));
                        // False lets Glide put the drawable into imgPhoto itself.
                        return false;
                    }
                })
                .into(imgPhoto);

        return v;
    }

    private void initViews(View v) {
        imgPhoto = (ImageView) v.findViewById(R.id.imgPhoto);
        tvCaption = (TextView) v.findViewById(R.id.tvCaption);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imgUrl = getArguments().getString("imgUrl");
            caption = getArguments().getString("caption");
        }
    }

    /**
     * Values go into the arguments Bundle rather than fields, so the framework restores them when
     * it recreates the fragment.
     */
    public static FragmentGalleryImage newInstance(String imgUrl, String caption) {
        FragmentGalleryImage fragment = new FragmentGalleryImage();
        Bundle args = new Bundle();
        args.putString("imgUrl", imgUrl);
        args.putString("caption", caption);
        fragment.setArguments(args);
        return fragment;
    }

    public String stripHtml(String html) {
        // Tags are dropped and entities decoded, so "<b>Hi</b> &amp; bye" becomes "Hi & bye".
        return Html.fromHtml(html).toString();
    }
}
