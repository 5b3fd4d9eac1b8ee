/*
 * Describes one coloring template, plus a saved work over it when workId is set, and resolves the
 * URLs used to load its line art and its colored image. getIndexUrl looks up the template's
 * category in LibraryCatalog and picks between files under ColoringWork.baseDir and bundled
 * assets. getDisplayUrl switches to the saved PNG once ColoringWork.save has set workId and
 * localPath. Equality and hashing depend only on name, templateId and workId.
 */
package com.zalradex.coloring.book.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.coloring2.ColoringLoader;
import com.zalradex.coloring.book.coloring2.LoaderHelper;
import com.zalradex.coloring.book.work.ColoringWork;

import java.io.File;
import java.io.Serializable;

public class BookTemplate implements Serializable {
    public String name;
    public String indexFile;
    public String templateId;
    public String workId;
    public String localPath;
    public String thumbnailUrl;

    public ColoringLoader createLoader(Context context) {
        return new ColoringLoader(new LoaderHelper(this), this, context);
    }

    public String getIndexUrl() {
        LibraryCatalog catalog = LibraryCatalog.getInstance();
        return catalog.findCategoryById(templateId).fromFile ? "file://" + ColoringWork.baseDir + File.separator + "templates/" + catalog.findCategoryById(templateId).folderName + "/" + indexFile : "file:///android_asset/library/" + catalog.findCategoryById(templateId).folderName + "/" + indexFile;
    }

    /**
     * Copies everything except thumbnailUrl.
     */
    public void copyFrom(BookTemplate src) {
        name = src.name;
        indexFile = src.indexFile;
        templateId = src.templateId;
        workId = src.workId;
        localPath = src.localPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getDisplayUrl() {
        // A null or empty localPath means nothing has been saved yet, so the template's own line
        // art is shown.
        return TextUtils.isEmpty(localPath) ? getIndexUrl() : "file://" + localPath;
    }

    public String getSharePath() {
        // Null until a save has given the template a workId.
        return TextUtils.isEmpty(workId) ? null : ColoringWork.getSharePath(this);
    }


    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            result = false;
        } else {
            result = false;
            BookTemplate that = (BookTemplate) o;

            // name and templateId must be non-null here and in hashCode. workId may be null, and
            // two null workIds count as equal.
            if (!name.equals(that.name)) {
                result = false;
            } else if (!templateId.equals(that.templateId)) {
                result = false;
            } else if (workId != null ? !workId.equals(that.workId) : that.workId != null) {
                result = false;
            } else {
                result = true;
            }
        }


        return result;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + templateId.hashCode();
        result = 31 * result + (workId != null ? workId.hashCode() : 0);
        return result;
    }
}
