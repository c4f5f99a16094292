package com.veldanix.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads an image off the main thread into a temporary file in the app's cache folder, and
 * reports the file's path, or the failure, on the main thread.
 */
public class PhotoLoader
{
    public static final int ERROR_CONNECTION = 1;

    public static interface Listener
    {
        public void onPhotoLoaded(String url, String tmpImagePath);
        public void onPhotoFailedToLoad(String url, int error);
    }

    Context context;
    String url;
    Listener listener;

    public PhotoLoader(Context context, String url, Listener listener)
    {
        this.context = context;
        this.url = url;
        this.listener = listener;
    }

    public void load()
    {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            byte[] image = Utils.download(url);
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
                            mainThread.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            listener.onPhotoLoaded(url, file.getAbsolutePath());
                                        }
                                    }
                            );
                        }
                        catch (IOException e)
                        {
                            mainThread.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            listener.onPhotoFailedToLoad(url, ERROR_CONNECTION);
                                        }
                                    }
                            );
                        }
                    }
                }
        ).start();
    }
}
