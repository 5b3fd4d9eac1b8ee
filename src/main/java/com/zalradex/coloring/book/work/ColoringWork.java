/*
 * The saved state of one coloring: the template it belongs to, an ordered fill history, and static
 * helpers that build file paths under baseDir and run disk I/O on one shared single-thread
 * executor. recordFill, popFill and save are synchronized on the instance, and ColoringImageView
 * locks the same object while replaying. save writes the PNG and then the JSON, and on success
 * stamps the template and registers it with LibraryCatalog. loadWork reads the JSON back through
 * Gson.
 */
package com.zalradex.coloring.book.work;

import android.graphics.Bitmap;
import android.os.Handler;

import com.zalradex.coloring.book.catalog.LibraryCatalog;
import com.zalradex.coloring.book.util.BookTemplate;
import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ColoringWork implements Serializable {
    public static String cacheDir, baseDir;
    public String templateId;
    public String templateName;
    public String workId;
    /**
     * Each Bounds is one fill: left/top hold the point in bitmap pixels, right the new color, and
     * bottom the previous color.
     */
    public List<Bounds> fills;
    public String templatePath;
    /**
     * With one thread, saves, loads and bitmap recycling queued by the views run one at a time in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ColoringWork() {
        // The id is the creation time in milliseconds, so two works created in the same
        // millisecond share an id and file names.
        this.workId = System.currentTimeMillis() + "";
    }

    public static interface RecoloringCallback {
        public void onRecolored();
    }

    public static interface SaveCallback {
        public void onSaved(boolean success);
    }

    public static String getSharePath(BookTemplate template) {
        return baseDir + "/" + template.workId + "_share.png";
    }

    public static String getWorkPath(BookTemplate template) {
        // Same name as buildWorkPath and getJsonPath. For example, templateId "t1", workId "42"
        // and name "cat" give baseDir + "/t1_42_cat.json".
        return baseDir + "/" + template.templateId + "_" + template.workId + "_" + template.name + ".json";
    }

    public static String buildWorkPath(String templateId, String workId, String templateName) {
        return baseDir + "/" + templateId + "_" + workId + "_" + templateName + ".json";
    }

    public String getJsonPath() {
        return baseDir + "/" + this.templateId + "_" + this.workId + "_" + templateName + ".json";
    }

    public static void saveBitmapAsync(final Bitmap src, final String path, final Bitmap.CompressFormat format, final boolean override, final SaveCallback callback) {
        // The Handler binds to the calling thread's looper, so this must be called from a looper
        // thread, and the callback runs there.
        final Handler handler = new Handler();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final boolean result = FileUtils.saveBitmap(src, path, format, override);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSaved(result);
                        }
                    });
                }
            }
        });

    }

    public static ColoringWork loadWork(String templateId, String workId, String templateName) {
        String jsonPath = buildWorkPath(templateId, workId, templateName);
        File jsonFile = new File(jsonPath);
        ColoringWork work = null;
        if (jsonFile.exists()) {
            String json = FileUtils.readFile(jsonFile);
            // Returns null when the file is missing, which callers treat as "start a new work".
            work = new Gson().fromJson(json, ColoringWork.class);
        }
        return work;
    }

    public String getPngPath() {
        return baseDir + "/" + workId + ".png";
    }

    public synchronized void recordFill(int x, int y, int newColor, int oldColor) {
        if (fills == null) {
            fills = new LinkedList<>();
        }
        Bounds fill = new Bounds();
        fill.left = x;
        fill.top = y;
        fill.right = newColor;
        fill.bottom = oldColor;
        this.fills.add(fill);
    }


    public synchronized boolean save(Bitmap bitmap, BookTemplate template) {
        // Static fields such as baseDir are not serialized by Gson, so the JSON holds only the
        // template fields, workId, fills and templatePath.
        String json = new Gson().toJson(this);
        boolean result = FileUtils.saveBitmap(bitmap, getPngPath(), Bitmap.CompressFormat.PNG);
        if (result) {
            // The JSON is written only if the PNG succeeded.
            result = FileUtils.writeString(getJsonPath(), json);
        }
        // Only a full save updates the template, so getDisplayUrl and getSharePath still reflect
        // the last successful save after a failure.
        if (result) {
            template.workId = this.workId;
            template.localPath = getPngPath();
            LibraryCatalog.getInstance().addWork(template);
        }
        return result;
    }

    public synchronized Bounds popFill() {
        // Removes the most recent fill, or returns null when there is no history.
        return (fills != null && !fills.isEmpty()) ? this.fills.remove(this.fills.size() - 1) : null;
    }
}
