/*
 * Loads a promotion campaign from a URL, picks one app from it to advertise, downloads that app's
 * image, and can then open PromotionActivity to show it. Loading is a chain of callbacks.
 * loadCampaign starts a CampaignLoader. Its success callback picks the app and starts a
 * PhotoLoader. The image's arrival marks the promotion loaded and notifies the Listener. show does
 * nothing until that chain has finished with an app chosen.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import pl.selvivia.gravityswitch.R;

public class Promotion
{
    public static final boolean DEBUG_LOG = true;

    public static final String EXTRA_TMP_IMAGE_PATH = "com.veldanix.EXTRA_TMP_IMAGE_PATH";
    public static final String EXTRA_PACKAGE_NAME = "com.veldanix.EXTRA_PACKAGE_NAME";

    public static interface Listener
    {
        public void onPromotionLoaded(Promotion promotion);
        /**
         * This class passes error 1 when the campaign fails to load and 2 when the chosen app's
         * image fails.
         */
        public void onPromotionFailedToLoad(Promotion promotion, int error);
    }


    Activity activity;
    CampaignLoader campaignLoader;
    Listener listener;
    Campaign campaign;
    /**
     * Set only by onCampaignLoaded; it stays null when no app in the campaign qualifies.
     */
    Campaign.App app;
    /**
     * Becomes true only after the image arrives, so it stays false when no app was chosen.
     */
    boolean loaded;

    PhotoLoader photoLoader;
    /**
     * Temporary file path from PhotoLoader, handed to PromotionActivity as an extra.
     */
    String tmpImagePath;

    public Promotion(Activity activity)
    {
        this.activity = activity;
        this.listener = null;
        this.loaded = false;
        this.app = null;
        this.campaignLoader = null;
        this.photoLoader = null;
        this.tmpImagePath = null;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void loadCampaign(String url)
    {

        campaignLoader = new CampaignLoader(activity, url, new CampaignLoader.Listener()
                {
                    @Override
                    public void onCampaignLoaded(Campaign campaign)
                    {
                        if (DEBUG_LOG) Log.d("Promotion", "onCampaignLoaded");
                        Promotion.this.onCampaignLoaded(campaign);
                        // The reference is dropped only after the callback has run.
                        campaignLoader = null;
                    }

                    @Override
                    public void onCampaignFailedToLoad(int error)
                    {
                        if (DEBUG_LOG) Log.d("Promotion", "onCampaignFailedToLoad");
                        if (listener != null)
                        {
                            listener.onPromotionFailedToLoad(Promotion.this, 1);
                        }
                        campaignLoader = null;
                    }
                }
        );
        campaignLoader.load();
    }

    private void onCampaignLoaded(Campaign campaign)
    {
        this.campaign = campaign;

        // The first qualifying app in list order wins. For example, with A (count 3, limit 3) then
        // B (count 0, limit 2, not installed), A fails because 3 < 3 is false, and B is chosen.
        for(int i = 0; i < campaign.getApps().size(); i++) {
            Campaign.App candidate = campaign.getApps().get(i);
            if(candidate.getDisplayCount() < candidate.getDisplayLimit()
              && !Utils.isAppInstalled(activity, candidate.getPackageName())) {
                app = candidate;
                break;
            }
        }


        if(app != null)
        {
            photoLoader = new PhotoLoader(activity, app.getImageUrl(), new PhotoLoader.Listener()
                    {
                        @Override
                        public void onPhotoLoaded(String url, String tmpImagePath)
                        {
                            if (DEBUG_LOG) Log.d("Promotion", "onPhotoLoaded - " + tmpImagePath);
                            Promotion.this.onPhotoLoaded(url, tmpImagePath);
                            photoLoader = null;
                        }

                        @Override
                        public void onPhotoFailedToLoad(String url, int error)
                        {
                            if (DEBUG_LOG) Log.d("Promotion", "onPhotoFailedToLoad");
                            if (listener != null)
                            {
                                listener.onPromotionFailedToLoad(Promotion.this, 2);
                            }
                            photoLoader = null;
                        }
                    }
            );
            photoLoader.load();
        }
        else if (listener != null)
        {
            // With no qualifying app the listener still hears success, but loaded stays false, so
            // callers should check hasPromotion or isLoaded.
            listener.onPromotionLoaded(this);
        }
    }

    private void onPhotoLoaded(String url, String tmpImagePath)
    {
        loaded = true;
        this.tmpImagePath = tmpImagePath;
        if (listener != null)
        {
            listener.onPromotionLoaded(this);
        }
    }

    public boolean isLoaded()
    {
        return this.loaded;
    }

    public boolean hasPromotion()
    {
        return app != null;
    }

    public void show()
    {
        // Calls made before the image has arrived are silently ignored.
        if (loaded)
        {
            if(app != null) {
                // The count is raised before the launch, so this showing counts toward the limit
                // checked in onCampaignLoaded.
                campaign.increaseDisplayCount(activity, app);
                Intent intent = new Intent(activity.getApplicationContext(), PromotionActivity.class);
                intent.putExtra(EXTRA_TMP_IMAGE_PATH, this.tmpImagePath);
                intent.putExtra(EXTRA_PACKAGE_NAME, app.getPackageName());
                activity.startActivity(intent);
                // The promotion screen fades in, and 0 gives the current activity no exit
                // animation.
                activity.overridePendingTransition(R.anim.fade_in, 0);
            }
        }
    }
}
