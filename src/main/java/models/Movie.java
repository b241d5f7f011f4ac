/*
 * Plain data holder for a backend movie, with public fields and matching getters; being
 * Serializable, it can travel in an Intent or Bundle.
 */
package models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A movie as the backend sends it; passed between screens under "MOVIE_DETAILS".
 */
public class Movie implements Serializable {
    /**
     * Each text field is a raw String that no getter converts or defaults, so callers must allow
     * for null.
     */
    public String id, contentId, title, titleAr, originalTitle, originalTitleAr, channelType,
            posterUrl, releaseDate, duration, infoUrl;
    /**
     * The lists start empty rather than null; their elements, Label and ActorInfo, must stay
     * Serializable, or writing a Movie throws NotSerializableException.
     */
    public ArrayList<Label> genres = new ArrayList<>();
    public ArrayList<Label> tags = new ArrayList<>();
    public ArrayList<ActorInfo> cast = new ArrayList<>();

    /** A genre or a tag. */
    public static class Label implements Serializable {
        public String name;

        public String getName() {
            return name;
        }
    }

    public String getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public String getOriginalTitleAr() {
        return originalTitleAr;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getInfoUrl() {
        return infoUrl;
    }

    public ArrayList<Label> getGenres() {
        return genres;
    }

    public ArrayList<Label> getTags() {
        return tags;
    }

    public ArrayList<ActorInfo> getCast() {
        return cast;
    }
}
