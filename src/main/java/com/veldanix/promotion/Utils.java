/*
 * Static helpers for the promotion: an installed-package check, image decoding, opening a store
 * page, and the Download base class. load starts a new thread that fetches the URL, asks the
 * subclass to build a report with loaded or failed on that thread, and posts the report to the
 * main looper. Only the report's run method runs on the main thread, so subclasses do heavy work
 * such as parsing or writing files in loaded and keep the listener call for the Runnable.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils
{
    public static boolean isAppInstalled(Context context, String packageName)
    {
        try
        {
            // Flags 0 asks for no extra package details; only the lookup's success matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Only NameNotFoundException counts as not installed.
            return false;
        }
    }

    /**
     * The decoded image file, or null if it cannot be decoded.
     */
    public static Bitmap getBitmap(String path)
    {
        return BitmapFactory.decodeFile(path);
    }

    public static void openStore(Activity activity, String packageName)
    {
        // The package name is appended as the id query of a market URI.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * Downloads a URL off the main thread, then runs the report that loaded or failed makes on the
     * main thread. An answer other than 200 fails.
     */
    abstract static class Download
    {
        /**
         * Kept for subclasses, which use it for preferences or the cache folder.
         */
        Context context;
        String url;

        Download(Context context, String url)
        {
            this.context = context;
            this.url = url;
        }

        /**
         * Called off the main thread with the downloaded body.
         */
        abstract Runnable loaded(byte[] body) throws Exception;

        /**
         * Called on the worker thread with the exception from download or loaded; its Runnable
         * runs on the main thread.
         */
        abstract Runnable failed(Exception e);

        public void load()
        {
            // Bound to the main looper, not the caller's, so load can be called from any thread
            // and reports still arrive on the main thread.
            final Handler mainThread = new Handler(Looper.getMainLooper());
            new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Runnable report;
                            try
                            {
                                // Exceptions from both download and loaded reach failed, so a
                                // parse or file error is reported through the same path as a
                                // network error.
                                report = loaded(download());
                            }
                            catch (Exception e)
                            {
                                report = failed(e);
                            }
                            // Exactly one report is posted per load, from whichever branch ran.
                            mainThread.post(report);
                        }
                    }
            ).start();
        }

        private byte[] download() throws IOException
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try
            {
                // Any status but 200, such as 404 or 204, becomes an IOException and therefore a
                // failed report.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads 8 KB at a time until end of stream; the whole body is held in memory.
                for (int n; (n = in.read(buffer)) != -1; )
                {
                    body.write(buffer, 0, n);
                }
                return body.toByteArray();
            }
            finally
            {
                // Runs on both the success and the error path.
                connection.disconnect();
            }
        }
    }
}
