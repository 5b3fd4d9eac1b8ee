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
    public String imageUrl;
    public String packageName;
    @SerializedName("descript")
    public String description;
}
