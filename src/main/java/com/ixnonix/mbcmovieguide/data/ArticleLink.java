/*
 * Gson maps the JSON keys "@href" and "@type" onto href and type.
 */
package com.ixnonix.mbcmovieguide.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArticleLink implements Serializable {

    @SerializedName("@href") public String href;
    @SerializedName("@type") public String type;
}
