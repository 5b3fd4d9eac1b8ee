package com.zalradex.coloring.book.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Plain serializable holder for book details. The recommended-app list (MoreActivity) fills it
 * from its JSON keys: name, imageUrl, packageName and descript.
 */
public class BookMeta implements Serializable {
    @SerializedName("name")
    public String title;
    @SerializedName("imageUrl")
    public String author;
    @SerializedName("packageName")
    public String description;
    @SerializedName("descript")
    public String coverUrl;
}
