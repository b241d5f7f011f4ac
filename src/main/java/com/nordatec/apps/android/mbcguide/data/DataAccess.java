/*
 * Keeps one lazily created instance that sets up an image loader with its own cache folder, shows
 * remote photos in image views, and reads and writes offline data in one private preferences file.
 * getAllPrograms fetches program XML over HTTP with sendGetRequest and builds AppProgram objects
 * while collecting distinct English and Arabic genres. On success it saves programs and genres as
 * JSON strings, and when the download yields nothing it reads them back; either way it passes the
 * result to ProgramProvider. The watchlist is saved and loaded as JSON, and getShortenedUrl asks a
 * URL-shortening service for a short link. Almost every exception is swallowed, so failures show
 * up as null, empty or unchanged results.
 */
package com.nordatec.apps.android.mbcguide.data;

import android.content.Context;
import com.ixnonix.mbcmovieguide.helpers.XMLHelper;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixnonix.mbcmovieguide.data.WatchListProgram;
import com.ixnonix.mbcmovieguide.data.AppProgram;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DataAccess {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static DataAccess dataAccess = null;
    /**
     * Static, so every caller shares one loader; it stays null until initImageLoader gets through
     * to init, and both display methods retry initialization while it is null.
     */
    private static ImageLoader imageLoader = null;

    /**
     * Opened in the constructor; if that fails they stay null, and methods that read or write
     * offline data hit a NullPointerException inside their own try blocks and fall back to their
     * default results.
     */
    SharedPreferences prefOffline = null;
    SharedPreferences.Editor prefOfflineEditor = null;

    /**
     * optionsFade is rebuilt on every displayPhotoFade call; optionsNormal is built in
     * initImageLoader and then replaced on each displayPhotoNormal call.
     */
    private DisplayImageOptions optionsFade, optionsNormal;

    /**
     * The image loader is set up before the preferences are opened, so a failure in the
     * preferences step leaves the loader usable.
     */
    private DataAccess() {
        try {
            initImageLoader();

            prefOffline = Configuration.getAppContext().getSharedPreferences(Configuration.PREF_OFFLINE, Context.MODE_PRIVATE);
            prefOfflineEditor = prefOffline.edit();
        } catch (Exception ex) { }
    }

    public static DataAccess getInstance() {
        if (dataAccess == null) {
            dataAccess = new DataAccess();
        }

        return dataAccess;
    }

    /**
     * Prefers external cache storage and falls back to internal cache storage when the external
     * directory is unavailable (null).
     */
    void initImageLoader() {
        try {
            File cacheDir = Configuration.getAppContext().getExternalCacheDir();

            if (cacheDir == null) {
                cacheDir = Configuration.getAppContext().getCacheDir();
            }

            File thisCacheDir = new File(cacheDir.getPath(), "YFSF");

            // A missing path, or one held by a plain file, is deleted and created again as a
            // directory; an existing directory keeps its cached images.
            if (!thisCacheDir.isDirectory() || thisCacheDir.isFile()) {
                thisCacheDir.delete();
                thisCacheDir.mkdir();
            }

            // Avoid saving downloaded images in gallery
            try {
                File file = new File(thisCacheDir, ".nomedia");
                file.createNewFile();
            } catch (IOException e) { }

            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(Configuration.getAppContext());
            // Only one decoded size of each image is kept in memory, so showing a URI at a new
            // size replaces the smaller copy.
            builder.denyCacheImageMultipleSizesInMemory();

            // set memory cache size to (1 / 10) of the app's max memory
            int limit = (int) (Runtime.getRuntime().maxMemory() / 10);
            // For example, a 268435456-byte heap limit gives 26843545 bytes of memory cache; the
            // cache evicts the bitmaps used least often first.
            builder.memoryCache(new UsingFreqLimitedMemoryCache( limit ));
            // unlimited file storage
            builder.discCache(new UnlimitedDiscCache(thisCacheDir));

            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

            // Default options with no placeholders; displayPhotoNormal replaces them before they
            // are ever passed to displayImage.
            optionsNormal = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();


        } catch (Exception ex) { }
    }

    /**
     * Shows the placeholder while loading, for an empty URI and on failure, then fades the image
     * in over 500 ms; every exception here is swallowed.
     */
    public void displayPhotoFade(String photoUrl, ImageView iv, int resPlaceholder) {
        try {
            if (imageLoader == null) {
                initImageLoader();
            }

            // Rebuilt on each call because the placeholder resource comes in as a parameter.
            optionsFade = new DisplayImageOptions.Builder()
                    .showImageOnLoading( resPlaceholder )
                    .showImageForEmptyUri( resPlaceholder )
                    .showImageOnFail( resPlaceholder )
                    .considerExifParams(true)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .displayer(new FadeInBitmapDisplayer(500))
                    .build();

            imageLoader.displayImage( photoUrl, iv, optionsFade );

        } catch (Exception ex) { }
    }

    /**
     * Same as displayPhotoFade without the fade, but with no try block, so an exception here
     * reaches the caller.
     */
    public void displayPhotoNormal(String photoUrl, ImageView iv, int resPlaceholder) {
        if (imageLoader == null) {
            initImageLoader();
        }

        optionsNormal = new DisplayImageOptions.Builder()
                .showImageOnLoading( resPlaceholder )
                .showImageForEmptyUri( resPlaceholder )
                .showImageOnFail(resPlaceholder)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        imageLoader.displayImage( photoUrl, iv, optionsNormal );
    }

    /**
     * Returns fresh programs when the download and parse produce a list, otherwise the stored
     * programs, which are null if nothing was ever saved.
     */
    public ArrayList<AppProgram> getAllPrograms() {
        ArrayList<AppProgram> arrayPrograms = null;
        JSONArray jsonArrayPrograms = null;
        // Genres collect in the order first seen, with duplicates skipped, across all programs.
        ArrayList<String> arrayGenresEN = new ArrayList<String>();
        ArrayList<String> arrayGenresAR = new ArrayList<String>();

        try {
            String url = Configuration.URL_PROGRAMS;

            String xmlResponse = sendGetRequest(url);

            // A null response means the request failed, so arrayPrograms stays null and the stored
            // data is used instead.
            if (xmlResponse != null) {
                Document doc = XMLHelper.getDomElement(xmlResponse);
                NodeList nl = doc.getElementsByTagName(XMLHelper.PROGRAM);

                // Created before the loop, so a valid document with no program elements still
                // counts as fresh data and overwrites the stored programs with an empty list.
                arrayPrograms = new ArrayList<AppProgram>();
                jsonArrayPrograms = new JSONArray();

                // looping through all program nodes
                for (int i = 0; i < nl.getLength(); i++) {
                    // Each program is parsed in its own try block, so one bad element is skipped
                    // without ending the loop.
                    try {
                        Element element = (Element) nl.item(i);
                        AppProgram program = new AppProgram(element);
                        arrayPrograms.add(program);

                        // genres EN
                        ArrayList<String> temp = program.getGenres();

                        if (temp != null) {
                            for (String genre : temp) {
                                if (!arrayGenresEN.contains(genre)) {
                                    arrayGenresEN.add(genre);
                                }
                            }
                        }

                        // genres AR
                        temp = program.getGenresAr();

                        if (temp != null) {
                            for (String genre : temp) {
                                if (!arrayGenresAR.contains(genre)) {
                                    arrayGenresAR.add(genre);
                                }
                            }
                        }

                        // The JSON form is collected next to the objects so storeOfflineData can
                        // save it as one string.
                        JSONObject json = program.getJsonObject();
                        jsonArrayPrograms.put(json);

                    } catch (Exception ex) { }
                }
            }

        } catch (Exception ex) { }


        // Fresh data is saved; otherwise programs and both genre lists are loaded from preferences
        // and may each be null.
        if (arrayPrograms != null) {
            // Store programs data
            storeOfflineData(jsonArrayPrograms, arrayGenresEN, arrayGenresAR);
        } else {
            // Get stored programs data
            arrayPrograms = getStoredPrograms();
            arrayGenresEN = getStoredGenresEN();
            arrayGenresAR = getStoredGenresAR();
        }

        // update program provider
        ProgramProvider.updateData(arrayPrograms, arrayGenresEN, arrayGenresAR);

        return arrayPrograms;
    }

    /**
     * Saves the programs array and both genre lists as JSON text under three keys, written
     * together with a single synchronous commit.
     */
    private void storeOfflineData(JSONArray jsonArray, ArrayList<String> genresEN, ArrayList<String> genresAR) {
        try {
            JSONArray jsonEN = new JSONArray( genresEN );
            JSONArray jsonAR = new JSONArray( genresAR );

            String strPrograms = jsonArray.toString();
            String strGenresEN = jsonEN.toString();
            String strGenresAR = jsonAR.toString();

            prefOfflineEditor.putString(Configuration.PREF_PROGRAMS, strPrograms);
            prefOfflineEditor.putString(Configuration.PREF_GENRES_EN, strGenresEN);
            prefOfflineEditor.putString(Configuration.PREF_GENRES_AR, strGenresAR);
            prefOfflineEditor.commit();

        } catch (Exception ex) { }
    }

    /**
     * Rebuilds each saved program through the JSON constructor of AppProgram; the list exists
     * before the loop, so an error partway returns the programs read up to that point.
     */
    private ArrayList<AppProgram> getStoredPrograms() {
        ArrayList<AppProgram> arrayPrograms = null;

        try {
            String strPrograms = prefOffline.getString(Configuration.PREF_PROGRAMS, null);

            if (strPrograms != null) {
                arrayPrograms = new ArrayList<AppProgram>();
                JSONArray jsonArray = new JSONArray(strPrograms);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AppProgram program = new AppProgram(jsonObject);
                    arrayPrograms.add(program);
                }
            }
        } catch (Exception ex) { }

        return arrayPrograms;
    }

    /**
     * Returns null when no genres were ever stored, and a partly filled list if reading fails
     * partway.
     */
    private ArrayList<String> getStoredGenresEN() {
        ArrayList<String> arrayGenresEN = null;

        try {
            String strGenres = prefOffline.getString(Configuration.PREF_GENRES_EN, null);

            if (strGenres != null) {
                arrayGenresEN = new ArrayList<String>();
                JSONArray jsonArray = new JSONArray(strGenres);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String genre = jsonArray.getString(i);
                    arrayGenresEN.add(genre);
                }
            }
        } catch (Exception ex) { }

        return arrayGenresEN;
    }

    private ArrayList<String> getStoredGenresAR() {
        ArrayList<String> arrayGenresAR = null;

        try {
            String strGenres = prefOffline.getString(Configuration.PREF_GENRES_AR, null);

            if (strGenres != null) {
                arrayGenresAR = new ArrayList<String>();
                JSONArray jsonArray = new JSONArray(strGenres);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String genre = jsonArray.getString(i);
                    arrayGenresAR.add(genre);
                }
            }
        } catch (Exception ex) { }

        return arrayGenresAR;
    }

    /**
     * Each array entry is itself a JSON string, matching how storeWatchlist writes it; the result
     * is never null, only empty or partly filled on failure.
     */
    public ArrayList<WatchListProgram> getStoredWatchlist() {
        ArrayList<WatchListProgram> arrayResult = new ArrayList<WatchListProgram>();

        try {
            String strPrograms = prefOffline.getString(Configuration.PREF_WATCHLIST, null);

            if (strPrograms != null) {
                JSONArray jsonArray = new JSONArray(strPrograms);

                for (int i = 0; i < jsonArray.length(); i++) {
                    String strJson = jsonArray.getString(i);
                    JSONObject jsonObject = new JSONObject(strJson);
                    WatchListProgram gridProgram = new WatchListProgram(jsonObject);

                    if (gridProgram != null) {
                        arrayResult.add(gridProgram);
                    }
                }
            }
        } catch (Exception ex) { }

        return arrayResult;
    }

    /**
     * A null list leaves the stored watchlist unchanged, while an empty list stores an empty
     * array.
     */
    public void storeWatchlist(ArrayList<WatchListProgram> arrayPrograms) {
        try {
            if (arrayPrograms != null) {
                JSONArray jsonArray = new JSONArray();

                for (WatchListProgram gridProgram : arrayPrograms) {
                    String jsonString = gridProgram.getJsonString();
                    jsonArray.put(jsonString);
                }

                String strJson = jsonArray.toString();
                prefOfflineEditor.putString(Configuration.PREF_WATCHLIST, strJson);
                prefOfflineEditor.commit();
            }
        } catch (Exception ex) { }
    }

    /**
     * Returns the input URL unchanged when the request fails or the status is not 200; otherwise
     * returns the first line of the response body.
     */
    public String getShortenedUrl(String url) {
        String shortUrl = url;

        try {
            HttpClient client = new DefaultHttpClient();
            String urlTemplate = "http://tinyurl.com/api-create.php?url=%s";

            // The whole URL is percent-encoded as one query value, so for example ":" becomes
            // "%3A" and "/" becomes "%2F".
            String uri = String.format(urlTemplate, URLEncoder.encode(url, "UTF-8"));

            HttpGet request = new HttpGet(uri);

            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();

            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();

            if (statusCode == HttpStatus.SC_OK) {
                String enc = "utf-8";

                Reader reader = new InputStreamReader(in, enc);
                BufferedReader bufferedReader = new BufferedReader(reader);

                shortUrl = bufferedReader.readLine();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return shortUrl;
    }

    public String sendGetRequest(String url) {
        String result = null;
        HttpClient client = new DefaultHttpClient();

        try {
            // Spaces are replaced before trim runs, so a leading or trailing space becomes "%20"
            // instead of being trimmed.
            String parsedURL = url.replace(" ", "%20").trim();
            HttpGet request = new HttpGet(parsedURL);

            HttpResponse response = client.execute(request);
            // The body is decoded with the platform default charset.
            BufferedReader reader = new BufferedReader( new InputStreamReader( response.getEntity().getContent() ));
            StringBuilder content = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Every line, the last one included, ends in "\n", so "a\r\nb" is returned as
                // "a\nb\n".
                content.append(line + "\n");
            }

            reader.close();
            // The status code is not checked, so an error response body is returned like a normal
            // one.
            result = content.toString();

        } catch (Exception ex) { }

        // Null only when the request or the reading throws.
        return result;
    }

}
