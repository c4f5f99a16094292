/*
 * Downloads a campaign body with the Download base class, builds a Campaign from it off the main
 * thread, and hands the Campaign or an error code to the Listener on the main thread.
 */
package com.veldanix.promotion;

import android.content.Context;

import org.json.JSONException;

/**
 * Fetches a campaign off the main thread and reports it, or the failure, on the main thread.
 */
public class CampaignLoader extends Utils.Download
{
    /**
     * Error codes passed to onCampaignFailedToLoad.
     */
    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_DATA = 2;

    public static interface Listener
    {
        public void onCampaignLoaded(Campaign campaign);
        public void onCampaignFailedToLoad(int error);
    }

    Listener listener;

    public CampaignLoader(Context context, String url, Listener listener)
    {
        super(context, url);
        this.listener = listener;
    }

    @Override
    Runnable loaded(byte[] body) throws Exception
    {
        // A JSONException from parsing here makes Download call failed, which reports ERROR_DATA.
        final Campaign campaign = new Campaign(context, new String(body, "UTF-8"));
        return new Runnable()
        {
            @Override
            public void run()
            {
                listener.onCampaignLoaded(campaign);
            }
        };
    }

    @Override
    Runnable failed(final Exception e)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                // Only JSONException maps to ERROR_DATA; any other exception, such as the
                // IOException for a non-200 answer, maps to ERROR_CONNECTION.
                listener.onCampaignFailedToLoad(e instanceof JSONException ? ERROR_DATA : ERROR_CONNECTION);
            }
        };
    }
}
