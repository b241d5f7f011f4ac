/*
 * Holds one program of the guide: English and Arabic titles, descriptions and genre lists, links
 * and image addresses, date and time strings, and a list of AppProgramTiming schedules. It can be
 * built from a JSON object, from an XML element read through XMLHelper, from a Parcel or from
 * explicit values. It is written back out as JSON by getJsonObject or to a Parcel by
 * writeToParcel. JSON keys come from XMLHelper constants and timings are nested as JSON strings,
 * so the JSON constructor and getJsonObject must stay in step for a stored program to read back
 * the same. The language-aware getters choose the Arabic or English field from the system
 * language, and equality goes by title alone.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixnonix.mbcmovieguide.helpers.XMLHelper;
import com.nordatec.apps.android.mbcguide.data.Configuration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

public class AppProgram implements Parcelable {
    /**
     * Any of these text fields may stay null, because each parser fills a field only when its own
     * key or tag is read without an exception.
     */
    String guid = null;
    String title = null;
    String titleAr = null;
    String link = null;
    String description = null;
    String descriptionAr = null;
    String category = null;
    String thumbnailImage = null;
    String mainImage = null;
    String trailer = null;
    String video = null;

    /**
     * genres and genresAr are parallel English and Arabic lists that getOSLanguageGenres chooses
     * between; either may be null when its source is absent.
     */
    ArrayList<String> genres = null;
    ArrayList<String> genresAr = null;
    ArrayList<AppProgramTiming> arrayTimings = null;

    /**
     * Only the JSON path fills all four of these strings; the XML constructor reads just
     * startDate, and none of them travel through a Parcel.
     */
    String startDate;
    String endDate;
    String startTime;
    String endTime;
    /**
     * The millisecond times are set only through their setters; no constructor, JSON method or
     * Parcel method reads or writes them, so they start at 0.
     */
    long longStartTime;
    long longEndTime;
    long longStartDate;
    long longStartTimeGMT;
    long longEndTimeGMT;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one side must be
     * mirrored on the other or every later field shifts. The date and time fields are not in the
     * parcel and come back null or 0.
     */
    @SuppressWarnings("unchecked")
    public AppProgram(Parcel in) {
        this.guid = in.readString();
        this.title = in.readString();
        this.titleAr = in.readString();
        this.link = in.readString();
        this.description = in.readString();
        this.descriptionAr = in.readString();
        this.category = in.readString();
        this.thumbnailImage = in.readString();
        this.mainImage = in.readString();
        this.trailer = in.readString();
        this.video = in.readString();
        // The genre lists come back as the Serializable ArrayList objects written by
        // writeSerializable, hence the unchecked casts.
        this.genres = (ArrayList<String>) in.readSerializable();
        this.genresAr = (ArrayList<String>) in.readSerializable();
        // readArrayList rebuilds each AppProgramTiming through its CREATOR, using this class's
        // loader to find the class.
        this.arrayTimings = (ArrayList<AppProgramTiming>) in.readArrayList(getClass().getClassLoader());
    }

    /**
     * Sets only the values passed in, so titleAr, descriptionAr and every date and time field stay
     * at their defaults; the Arabic getters return null for a program made this way.
     */
    public AppProgram(String guid, String title, String link, String description, String category,
                      String thumbnailImage, String mainImage, String trailer, String video,
                      ArrayList<String> genres, ArrayList<String> genresAr,
                      ArrayList<AppProgramTiming> arrayTimings) {
        this.guid = guid;
        this.title = title;
        this.link = link;
        this.description = description;
        this.category = category;
        this.thumbnailImage = thumbnailImage;
        this.mainImage = mainImage;
        this.trailer = trailer;
        this.video = video;
        this.genres = genres;
        this.genresAr = genresAr;
        this.arrayTimings = arrayTimings;
    }

    /**
     * Each key sits in its own try block, so a missing or mistyped value that makes getString
     * throw leaves just that field null, and parsing goes on with the next key.
     */
    public AppProgram(JSONObject jsonObject) {

        try {
            guid = jsonObject.getString(XMLHelper.GUID);
        } catch (Exception e) {
        }
        try {
            title = jsonObject.getString(XMLHelper.TITLE);
        } catch (Exception e) {
        }
        try {
            titleAr = jsonObject.getString(XMLHelper.TITLE_AR);
        } catch (Exception e) {
        }
        try {
            link = jsonObject.getString(XMLHelper.LINK);
        } catch (Exception e) {
        }

        try {
            description = jsonObject.getString(XMLHelper.DESCRIPTION);
        } catch (Exception e) {
        }
        try {
            descriptionAr = jsonObject.getString(XMLHelper.DESCRIPTION_AR);
        } catch (Exception e) {
        }

        try {
            category = jsonObject.getString(XMLHelper.CATEGORY);
        } catch (Exception e) {
        }

        try {
            thumbnailImage = jsonObject.getString(XMLHelper.THUMBNAIL_IMAGE);
        } catch (Exception e) {
        }
        try {
            mainImage = jsonObject.getString(XMLHelper.MAIN_IMAGE);
        } catch (Exception e) {
        }

        try {
            trailer = jsonObject.getString(XMLHelper.TRAILER);
        } catch (Exception e) {
        }

        try {
            startDate = jsonObject.getString(XMLHelper.START_DATE);
        } catch (Exception e) {
        }
        try {
            endDate = jsonObject.getString(XMLHelper.END_DATE);
        } catch (Exception e) {
        }
        try {
            startTime = jsonObject.getString(XMLHelper.START_TIME);
        } catch (Exception e) {
        }
        try {
            endTime = jsonObject.getString(XMLHelper.END_TIME);
        } catch (Exception e) {
        }
        try {
            video = jsonObject.getString(XMLHelper.VIDEO);
        } catch (Exception e) {
        }
        // A genre array is rebuilt element by element as strings; if an element fails, the list
        // keeps the ones already added.
        try {
            JSONArray temp = jsonObject.getJSONArray(XMLHelper.GENRE);
            if (temp != null) {
                genres = new ArrayList<String>();
                for (int i = 0; i < temp.length(); i++) {
                    genres.add(temp.getString(i));
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONArray temp = jsonObject.getJSONArray(XMLHelper.GENRE_AR);
            if (temp != null) {
                genresAr = new ArrayList<String>();
                for (int i = 0; i < temp.length(); i++) {
                    genresAr.add(temp.getString(i));
                }
            }
        } catch (Exception e) {
        }
        // Timings are stored as an array of JSON strings, the form getJsonObject writes, so each
        // element is read as a string and parsed again into a JSONObject. A bad element stops the
        // loop and leaves the earlier timings in the list, and only this block prints a stack
        // trace.
        try {
            JSONArray temp = jsonObject.getJSONArray(XMLHelper.TIMING);
            if (temp != null) {
                arrayTimings = new ArrayList<AppProgramTiming>();
                for (int i = 0; i < temp.length(); i++) {
                    String jsonStr = temp.getString(i);
                    JSONObject jsonTemp = new JSONObject(jsonStr);
                    arrayTimings.add(new AppProgramTiming(jsonTemp));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same fields from an XML element through XMLHelper. Titles and descriptions are
     * trimmed of surrounding whitespace, and the other values are kept as given. Of the date and
     * time fields only startDate is read, so endDate, startTime and endTime stay null.
     */
    public AppProgram(Element element) {
        try {
            guid = XMLHelper.getValueFromElement(element, XMLHelper.GUID);
        } catch (Exception e) {
        }
        try {
            title = XMLHelper.getValueFromElement(element, XMLHelper.TITLE).trim();
        } catch (Exception e) {
        }
        try {
            titleAr = XMLHelper.getValueFromElement(element, XMLHelper.TITLE_AR).trim();
        } catch (Exception e) {
        }
        try {
            link = XMLHelper.getValueFromElement(element, XMLHelper.LINK);
        } catch (Exception e) {
        }

        try {
            description = XMLHelper.getValueFromElement(element, XMLHelper.DESCRIPTION).trim();
        } catch (Exception e) {
        }
        try {
            descriptionAr = XMLHelper.getValueFromElement(element, XMLHelper.DESCRIPTION_AR).trim();
        } catch (Exception e) {
        }

        try {
            category = XMLHelper.getValueFromElement(element, XMLHelper.CATEGORY);
        } catch (Exception e) {
        }

        try {
            thumbnailImage = XMLHelper.getValueFromElement(element, XMLHelper.THUMBNAIL_IMAGE);
        } catch (Exception e) {
        }
        try {
            mainImage = XMLHelper.getValueFromElement(element, XMLHelper.MAIN_IMAGE);
        } catch (Exception e) {
        }

        try {
            trailer = XMLHelper.getValueFromElement(element, XMLHelper.TRAILER);
        } catch (Exception e) {
        }
        try {
            video = XMLHelper.getValueFromElement(element, XMLHelper.VIDEO);
        } catch (Exception e) {
        }
        try {
            // getTagArray and getTimingArray build the lists; an exception from either leaves that
            // list null.
            genres = XMLHelper.getTagArray(element, XMLHelper.GENRE);
        } catch (Exception e) {
        }
        try {
            genresAr = XMLHelper.getTagArray(element, XMLHelper.GENRE_AR);
        } catch (Exception e) {
        }
        try {
            arrayTimings = XMLHelper.getTimingArray(element);
        } catch (Exception e) {
        }
        try {
            startDate = XMLHelper.getValueFromElement(element, XMLHelper.START_DATE);
        } catch (Exception e) {
        }
    }

    /**
     * Writes only non-null fields, so a null field has no key and the JSON constructor leaves it
     * null again when reading it back. The millisecond times are not written. If a put throws, the
     * keys written up to that point are still returned.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (guid != null)
                jsonObject.put(XMLHelper.GUID, guid);
            if (title != null)
                jsonObject.put(XMLHelper.TITLE, title);
            if (titleAr != null)
                jsonObject.put(XMLHelper.TITLE_AR, titleAr);

            if (link != null)
                jsonObject.put(XMLHelper.LINK, link);

            if (description != null)
                jsonObject.put(XMLHelper.DESCRIPTION, description);
            if (descriptionAr != null)
                jsonObject.put(XMLHelper.DESCRIPTION_AR, descriptionAr);

            if (category != null)
                jsonObject.put(XMLHelper.CATEGORY, category);

            if (thumbnailImage != null)
                jsonObject.put(XMLHelper.THUMBNAIL_IMAGE, thumbnailImage);

            if (mainImage != null)
                jsonObject.put(XMLHelper.MAIN_IMAGE, mainImage);

            if (trailer != null)
                jsonObject.put(XMLHelper.TRAILER, trailer);

            if (startDate != null)
                jsonObject.put(XMLHelper.START_DATE, startDate);

            if (endDate != null)
                jsonObject.put(XMLHelper.END_DATE, endDate);

            if (startTime != null)
                jsonObject.put(XMLHelper.START_TIME, startTime);

            if (endTime != null)
                jsonObject.put(XMLHelper.END_TIME, endTime);

            if (video != null)
                jsonObject.put(XMLHelper.VIDEO, video);
            if (genres != null) {
                JSONArray temp = new JSONArray(genres);
                jsonObject.put(XMLHelper.GENRE, temp);
            }
            if (genresAr != null) {
                JSONArray temp = new JSONArray(genresAr);
                jsonObject.put(XMLHelper.GENRE_AR, temp);
            }
            // Each timing goes in as its JSON string rather than as a nested object, which is the
            // form the JSON constructor expects when it parses the TIMING array.
            if (arrayTimings != null) {
                JSONArray temp = new JSONArray();
                for (AppProgramTiming timing : arrayTimings) {
                    String str = timing.getJsonString();
                    temp.put(str);
                }
                jsonObject.put(XMLHelper.TIMING, temp);
            }
        } catch (Exception e) {
        }
        return jsonObject;
    }

    /**
     * Returns the text of getJsonObject, or null if building it throws.
     */
    public String getJsonString() {
        String jsonStr = null;
        try {
            jsonStr = getJsonObject().toString();
        } catch (Exception e) {
        }

        return jsonStr;
    }

    /**
     * The Arabic title on an Arabic system, the English one otherwise.
     */
    public String getTitleForCurrentLanguage() {
        return isArabic() ? titleAr : title;
    }

    /**
     * Unlike a fallback lookup, this returns descriptionAr on an Arabic system even when it is
     * null and description is set.
     */
    public String getDescriptionForCurrentLanguage() {
        return isArabic() ? descriptionAr : description;
    }

    /**
     * Returns genresAr on an Arabic system and genres otherwise; the stored list itself is
     * returned, so changes to it change this program.
     */
    public ArrayList<String> getOSLanguageGenres() {
        return isArabic() ? genresAr : genres;
    }

    /**
     * Every language-aware getter goes through this check, which asks Configuration for the system
     * language on each call, so a language change takes effect on the next call without rebuilding
     * the program.
     */
    private static boolean isArabic() {
        return Configuration.getSystemLanguage() == Configuration.APP_LANGUAGE.ARABIC;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public long getLongStartTime() {
        return longStartTime;
    }

    public long getLongEndTime() {
        return longEndTime;
    }

    public long getLongStartTimeGMT() {
        return longStartTimeGMT;
    }

    public long getLongEndTimeGMT() {
        return longEndTimeGMT;
    }

    public long getLongStartDate() {
        return longStartDate;
    }

    public void setLongStartTime(long longStartTime) {
        this.longStartTime = longStartTime;
    }

    public void setLongEndTime(long longEndTime) {
        this.longEndTime = longEndTime;
    }

    public void setLongStartTimeGMT(long longStartTimeGMT) {
        this.longStartTimeGMT = longStartTimeGMT;
    }

    public void setLongEndTimeGMT(long longEndTimeGMT) {
        this.longEndTimeGMT = longEndTimeGMT;
    }

    public void setLongStartDate(long longStartDate) {
        this.longStartDate = longStartDate;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    /**
     * Uses the thumbnail unless it is null or empty, then falls back to the main image. For
     * example, a thumbnail of "" with mainImage "a.jpg" gives "a.jpg", and an empty thumbnail with
     * a null mainImage gives null.
     */
    public String getPhoto() {
        String photo = getThumbnailImage();
        if(photo == null || photo.isEmpty())
            photo = getMainImage();
        return photo;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public ArrayList<String> getGenresAr() {
        return genresAr;
    }

    public void setGenresAr(ArrayList<String> genresAr) {
        this.genresAr = genresAr;
    }

    public ArrayList<AppProgramTiming> getArrayTimings() {
        return arrayTimings;
    }

    public void setArrayTimings(ArrayList<AppProgramTiming> arrayTimings) {
        this.arrayTimings = arrayTimings;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the eleven strings, then both genre lists as Serializable objects, then the timings
     * with writeList, which writes each AppProgramTiming through its own writeToParcel. The Parcel
     * constructor reads them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.guid);
        parcel.writeString(this.title);
        parcel.writeString(this.titleAr);
        parcel.writeString(this.link);
        parcel.writeString(this.description);
        parcel.writeString(this.descriptionAr);
        parcel.writeString(this.category);
        parcel.writeString(this.thumbnailImage);
        parcel.writeString(this.mainImage);
        parcel.writeString(this.trailer);
        parcel.writeString(this.video);
        parcel.writeSerializable(genres);
        parcel.writeSerializable(genresAr);
        parcel.writeList(arrayTimings);

    }

    @Override
    public boolean equals(Object object) {
        // check if object is of right class; programs are equal when their titles match
        boolean isEqual = false;
        if (object != null && object instanceof AppProgram) {
            // A null title matches only another null title. Programs with different guids but the
            // same title are equal, which affects list lookups such as contains and remove.
            isEqual = this.title == null ? ((AppProgram) object).title == null
                    : this.title.equals(((AppProgram) object).title);
        }
        return isEqual;
    }

    /**
     * Hashes the same title that equals compares, so equal programs give equal hash codes; a null
     * title hashes to 0.
     */
    @Override
    public int hashCode() {
        return title == null ? 0 : title.hashCode();
    }

    /**
     * Lets Android rebuild an AppProgram from a Parcel through the Parcel constructor and create
     * typed arrays of them.
     */
    public static final Creator<AppProgram> CREATOR = new Creator<AppProgram>() {
        @Override
        public AppProgram createFromParcel(Parcel parcel) {
            return new AppProgram(parcel);
        }

        @Override
        public AppProgram[] newArray(int size) {
            return new AppProgram[size];
        }
    };

}
