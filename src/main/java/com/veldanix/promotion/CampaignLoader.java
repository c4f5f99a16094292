package com.veldanix.promotion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

/**
 * Fetches a campaign off the main thread and reports it, or the failure, on the main thread.
 */
public class CampaignLoader
{
    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_DATA = 2;

    public static interface Listener
    {
        public void onCampaignLoaded(Campaign campaign);
        public void onCampaignFailedToLoad(int error);
    }

    Context context;
    String url;
    Listener listener;

    public CampaignLoader(Context context, String url, Listener listener)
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
                            final Campaign campaign = new Campaign(context, new String(Utils.download(url), "UTF-8"));
                            mainThread.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            listener.onCampaignLoaded(campaign);
                                        }
                                    }
                            );
                        }
                        catch (final Exception e)
                        {
                            mainThread.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            listener.onCampaignFailedToLoad(e instanceof JSONException ? ERROR_DATA : ERROR_CONNECTION);
                                        }
                                    }
                            );
                        }
                    }
                }
        ).start();
    }
}
