/*
 * Holds a user's profile and linked sign-in providers, filled either from a Gigya login response,
 * where personal fields sit under a nested profile object, or from a flat social user object, and
 * moved between components as a Parcel. Both main constructors first reset every field to an empty
 * string, zero, false or MALE and then parse, so any value that fails to read keeps that default.
 * Parceling writes and reads the fields in one fixed order, and the two sides must change
 * together.
 */
package com.ixnonix.mbcmovieguide.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.gigya.socialize.GSObject;
import com.ixnonix.mbcmovieguide.helpers.Configuration;

public class AGTUserProfile implements Parcelable {
    String name;
    String id;
    String photoUrl;
    String email;
    String firstName;
    String lastName;
    String country;
    /**
     * Birth date parts stay 0 when the response has no usable value.
     */
    int birthDay;
    int birthMonth;
    int birthYear;
    /**
     * Only an explicit "f" gender switches this to FEMALE; an absent or any other value keeps
     * MALE.
     */
    Configuration.GENDER gender = Configuration.GENDER.MALE;
    /**
     * Within each parse the provider flags are only ever set to true, never cleared, so a flag set
     * by one source survives the later ones.
     */
    boolean facebook;
    boolean twitter;
    boolean google;
    boolean site;
    /**
     * The social path takes this from loginProviderUID whatever the login provider is; the login
     * path does not set it.
     */
    String facebookId;


    /**
     * Defaults are assigned before reading so the object is complete, even though readFromParcel
     * then overwrites every field.
     */
    public AGTUserProfile(Parcel in) {

        this.name = "";
        this.id = "";
        this.photoUrl = "";
        this.gender = Configuration.GENDER.MALE;
        this.email = "";
        this.firstName = "";
        this.lastName = "";
        this.country = "";
        this.birthDay = 0;
        this.birthMonth = 0;
        this.birthYear = 0;
        this.facebookId = "";
        this.facebook = false;
        this.twitter = false;
        this.site = false;
        this.google = false;

        this.readFromParcel(in);
    }

    public AGTUserProfile(GSObject user, boolean fromLogin) {
        this.name = "";
        this.id = "";
        this.photoUrl = "";
        this.gender = Configuration.GENDER.MALE;
        this.email = "";
        this.firstName = "";
        this.lastName = "";
        this.country = "";
        this.birthDay = 0;
        this.birthMonth = 0;
        this.birthYear = 0;
        this.facebookId = "";
        this.facebook = false;
        this.twitter = false;
        this.site = false;
        this.google = false;

        // fromLogin picks the layout of user: true for a login response with a nested profile
        // object, false for a flat social user object.
        if (fromLogin) {
            ParseObjectFromLogin(user);
        } else {
            ParseObjectFromSocial(user);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(name);
        dest.writeString(id);
        dest.writeString(photoUrl);
        // writeValue tags each value with its type, which lets readFromParcel restore gender and
        // the Boolean flags with readValue and a cast; the strings, facebookId included, must stay
        // before the three ints in this order.
        dest.writeValue(gender);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(country);
        dest.writeString(facebookId);

        dest.writeInt(birthDay);
        dest.writeInt(birthMonth);
        dest.writeInt(birthYear);

        dest.writeValue(facebook);
        dest.writeValue(twitter);
        dest.writeValue(site);
        dest.writeValue(google);
    }

    public void readFromParcel(Parcel in) {

        name = in.readString();
        id = in.readString();
        photoUrl = in.readString();
        // The casts succeed only while writer and reader agree on each value's position and type.
        gender = (Configuration.GENDER) in.readValue(null);
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        country = in.readString();
        facebookId = in.readString();

        birthDay = in.readInt();
        birthMonth = in.readInt();
        birthYear = in.readInt();

        // The flags are primitives when written, so each reads back as a non-null Boolean and the
        // unboxing cast holds.
        facebook = (Boolean) in.readValue(null);
        twitter = (Boolean) in.readValue(null);
        site = (Boolean) in.readValue(null);
        google = (Boolean) in.readValue(null);

    }

    /**
     * Reads personal fields from the nested profile object and the id and provider lists from the
     * top level; each read has its own try, so one absent key does not stop the rest.
     */
    void ParseObjectFromLogin(GSObject user) {
        try {
            firstName = user.getObject("profile").getString("firstName");
        } catch (Exception e) {

        }
        try {
            lastName = user.getObject("profile").getString("lastName");
        } catch (Exception e) {

        }
        try {
            email = user.getObject("profile").getString("email");
        } catch (Exception e) {

        }
        try {
            country = user.getObject("profile").getString("country");
        } catch (Exception e) {

        }
        try {
            birthDay = user.getObject("profile").getInt("birthDay");
        } catch (Exception e) {

        }
        try {
            birthMonth = user.getObject("profile").getInt("birthMonth");
        } catch (Exception e) {

        }
        try {
            birthYear = user.getObject("profile").getInt("birthYear");
        } catch (Exception e) {

        }
        try {
            photoUrl = user.getObject("profile").getString("photoURL");
        } catch (Exception e) {

        }
        try {
            String g = user.getObject("profile").getString("gender");

            if (g.equals("f")) {
                gender = Configuration.GENDER.FEMALE;
            }
        } catch (Exception e) {

        }

        // get id
        try {
            id = user.getString("UID");
        } catch (Exception e) {

        }

        // get provider info from the linked social providers
        try {
            // socialProviders is matched by substring with independent checks, so a list such as
            // "facebook,twitter" sets both flags.
            String prof = user.getString("socialProviders");

            if (prof.contains("facebook")) {
                facebook = true;
            }
            if (prof.contains("twitter")) {
                twitter = true;
            }
            if (prof.contains("google")) {
                google = true;
            }
            if (prof.contains("site")) {
                site = true;
            }

        } catch (Exception e) {

        }

        // get provider info from the providers field
        try {
            // Here the checks form an else-if chain in the order facebook, twitter, google, site,
            // so at most one flag is added: "twitter,google" sets only twitter. This runs after
            // socialProviders and cannot clear what that step set.
            String prof = user.getString("providers");

            if (prof.contains("facebook")) {
                facebook = true;
            } else if (prof.contains("twitter")) {
                twitter = true;
            } else if (prof.contains("google")) {
                google = true;
            } else if (prof.contains("site")) {
                site = true;
            }

        } catch (Exception e) {

        }

    }

    /**
     * Reads every field from the top level of a flat social user object, with the same per-field
     * try blocks as the login path.
     */
    void ParseObjectFromSocial(GSObject user) {
        try {
            firstName = user.getString("firstName");
        } catch (Exception e) {

        }
        try {
            lastName = user.getString("lastName");
        } catch (Exception e) {

        }
        try {
            email = user.getString("email");
        } catch (Exception e) {

        }
        try {
            country = user.getString("country");
        } catch (Exception e) {

        }
        try {
            birthDay = user.getInt("birthDay");
        } catch (Exception e) {

        }
        try {
            birthMonth = user.getInt("birthMonth");
        } catch (Exception e) {

        }
        try {
            birthYear = user.getInt("birthYear");
        } catch (Exception e) {

        }
        try {
            String g = user.getString("gender");

            if (g.equals("f")) {
                gender = Configuration.GENDER.FEMALE;
            }
        } catch (Exception e) {

        }

        // read image

        try {
            photoUrl = user.getString("photoURL");
        } catch (Exception e) {

        }

        // get id
        try {
            id = user.getString("UID");
        } catch (Exception e) {

        }
        try {
            facebookId = user.getString("loginProviderUID");
        } catch (Exception e) {

        }

        // get provider info
        try {
            // Only the single login provider is checked, and the first match wins in the order
            // facebook, twitter, google, site, so at most one flag becomes true.
            String prof = user.getString("loginProvider");

            if (prof.contains("facebook")) {
                facebook = true;
            } else if (prof.contains("twitter")) {
                twitter = true;
            } else if (prof.contains("google")) {
                google = true;
            } else if (prof.contains("site")) {
                site = true;
            }

        } catch (Exception e) {

        }
    }

    public int getBirthDay() {
        return birthDay;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isFacebook() {
        return facebook;
    }

    public boolean isTwitter() {
        return twitter;
    }

    public boolean isSite() {
        return site;
    }

    public boolean isGoogle() {
        return google;
    }

    public Configuration.GENDER getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Setters are provided for the names, email and facebookId; other values come from parsing or
     * the parcel.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    /**
     * Restores a profile through the Parcel constructor, which resets defaults and then calls
     * readFromParcel.
     */
    public static final Creator<AGTUserProfile> CREATOR = new Creator<AGTUserProfile>() {
        @Override
        public AGTUserProfile createFromParcel(Parcel in) {
            return new AGTUserProfile(in);
        }

        @Override
        public AGTUserProfile[] newArray(int size) {
            return new AGTUserProfile[size];
        }
    };

}
