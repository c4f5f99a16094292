package com.veldanix.promotion;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads an image off the main thread into a temporary file in the app's cache folder, and
 * reports the file's path, or the failure, on the main thread.
 */
public class PhotoLoader extends Utils.Download
{
    public static final int ERROR_CONNECTION = 1;

    public static interface Listener
    {
        public void onPhotoLoaded(String url, String tmpImagePath);
        public void onPhotoFailedToLoad(String url, int error);
    }

    Listener listener;

    public PhotoLoader(Context context, String url, Listener listener)
    {
        super(context, url);
        this.listener = listener;
    }

    @Override
    Runnable loaded(byte[] image) throws Exception
    {
        final File file = File.createTempFile("promotion", ".img", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try
        {
            out.write(image);
        }
        finally
        {
            out.close();
        }
        return new Runnable()
        {
            @Override
            public void run()
            {
                listener.onPhotoLoaded(url, file.getAbsolutePath());
            }
        };
    }

    @Override
    Runnable failed(Exception e)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                listener.onPhotoFailedToLoad(url, ERROR_CONNECTION);
            }
        };
    }
}
