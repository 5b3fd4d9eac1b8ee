package com.zalradex.coloring.book.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import com.zalradex.coloring.book.ColoringApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.HashMap;

/**
 * Bitmaps from the app's assets or files, and the GL objects made from them: textures and shader
 * programs. Programs bind their vertex attribute "position" to location 0, where QuadRenderer
 * puts its vertices. GL members must run on a GL thread.
 */
public class GraphicsHelper extends GLES20 {
    private static final String TAG = "GraphicsHelper";

    /** Shader sources by asset name, filled by loadStringTable and on first use. */
    private static final HashMap<String, String> stringTable = new HashMap<>();

    static AssetManager assets() {
        return ColoringApplication.getInstance().getAssets();
    }

    /**
     * Absolute paths are files; anything else is a path inside the assets.
     */
    static InputStream open(String path) throws IOException {
        if (path.startsWith("/")) return new FileInputStream(path);
        return assets().open(path);
    }

    public static Bitmap loadAssetBitmap(String name) {
        return loadCompressedBitmap(name);
    }

    /**
     * Decodes a PNG or JPEG as stored, ARGB_8888 and unscaled, so each opaque pixel keeps the
     * exact value an index map gives it. It stays premultiplied, as scaling and drawing need.
     */
    public static Bitmap loadCompressedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = false;
        try {
            InputStream in = open(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "cannot load " + path + ": " + e);
            return null;
        }
    }

    /**
     * Reads the shader sources at the top of the assets into the table createProgram reads from.
     */
    public static void loadStringTable() throws IOException {
        String[] names = assets().list("");
        if (names == null) return;
        for (String name : names) {
            if (name.endsWith(".vsh") || name.endsWith(".fsh")) readString(name);
        }
    }

    static String readString(String name) throws IOException {
        synchronized (stringTable) {
            String text = stringTable.get(name);
            if (text != null) return text;
        }
        String text = DensityUtils.readStream(open(name));
        synchronized (stringTable) {
            stringTable.put(name, text);
        }
        return text;
    }

    static int compileShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "shader: " + glGetShaderInfoLog(shader));
            glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Links a program from two shader assets; 0 when either is missing or does not build.
     */
    public static int createProgram(String vertexAsset, String fragmentAsset) {
        int vertex, fragment;
        try {
            vertex = compileShader(GL_VERTEX_SHADER, readString(vertexAsset));
            fragment = compileShader(GL_FRAGMENT_SHADER, readString(fragmentAsset));
        } catch (IOException e) {
            Log.e(TAG, "cannot read shader: " + e);
            return 0;
        }
        if (vertex == 0 || fragment == 0) return 0;
        int program = glCreateProgram();
        glAttachShader(program, vertex);
        glAttachShader(program, fragment);
        glBindAttribLocation(program, 0, "position");
        glLinkProgram(program);
        int[] status = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "program: " + glGetProgramInfoLog(program));
            glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Uploads a bitmap as RGBA into a new texture left bound, sampled nearest and clamped, so
     * index values are never blended.
     */
    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, GL_NEAREST);
    }

    static int loadTexture(Bitmap bitmap, int filter) {
        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        glBindTexture(GL_TEXTURE_2D, ids[0]);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, filter);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // 0xAARRGGBB to the byte order R, G, B, A that GL_RGBA reads
            pixels[i] = (c & 0xff00ff00) | ((c & 0xff) << 16) | ((c & 0xff0000) >> 16);
        }
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, IntBuffer.wrap(pixels));
        return ids[0];
    }

    /**
     * 0 when the image cannot be read.
     */
    public static int loadTextureFromAsset(String name) {
        Bitmap bitmap = loadCompressedBitmap(name);
        if (bitmap == null) return 0;
        int id = loadTexture(bitmap, GL_NEAREST);
        bitmap.recycle();
        return id;
    }

    public static int loadLinearTextureFromAsset(String name) {
        Bitmap bitmap = loadCompressedBitmap(name);
        if (bitmap == null) return 0;
        int id = loadTexture(bitmap, GL_LINEAR);
        bitmap.recycle();
        return id;
    }
}
