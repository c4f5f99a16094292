/*
 * Shows the saved promotion image centred at the largest size that fits in 90% of the screen while
 * keeping its aspect ratio. A close button sits at the image's bottom-left corner and a validate
 * button at its bottom-right. Tapping the image or the validate button opens the store page for
 * the promoted package and finishes. Close and back both finish with a fade-out.
 */
package com.veldanix.promotion;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import pl.selvivia.gravityswitch.R;

public class PromotionActivity extends Activity
{

    /**
     * Kept from the launching intent so openStore can use it after onCreate returns.
     */
    private String packageName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.promotion);

        String tmpImagePath = getIntent().getStringExtra(Promotion.EXTRA_TMP_IMAGE_PATH);
        this.packageName = getIntent().getStringExtra(Promotion.EXTRA_PACKAGE_NAME);

        assert (tmpImagePath != null && this.packageName != null);

        ImageView imageView = (ImageView) findViewById(R.id.banner_image);

        Display display = getWindowManager().getDefaultDisplay();

        int phoneWidth = display.getWidth();
        int phoneHeight = display.getHeight();

        // The 90% box in pixels, e.g. a 1000x2000 display gives 900x1800.
        int width = (int) (phoneWidth * 0.9);
        int height = (int) (phoneHeight * 0.9);

        Bitmap bmp = Utils.getBitmap(tmpImagePath);

        // If the bitmap can't be read, the view keeps its layout size, and the buttons below are
        // still placed against the full 90% box.
        if (bmp != null)
        {
            imageView.setImageBitmap(bmp);
            // Fits to width when the scaled height fits, otherwise to height. For a 400x300 bitmap
            // in 900x1800: 900*300/400 = 675 < 1800, so the size becomes 900x675. For a 300x600
            // bitmap in 1800x900: 3600 >= 900, so the width becomes 900*300/600 = 450.
            if ((float) width * bmp.getHeight() / bmp.getWidth() < height)
            {
                height = (int) ((float) width * bmp.getHeight() / bmp.getWidth());
            }
            else
            {
                width = (int) ((float) height * bmp.getWidth() / bmp.getHeight());
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.TOP;

            // TOP gravity plus equal margins centres the image by hand, e.g. left (1000-900)/2 =
            // 50 and top (2000-675)/2 = 662.
            params.leftMargin = (phoneWidth - width) / 2;
            params.topMargin = (phoneHeight - height) / 2;

            imageView.setLayoutParams(params);
        }

        imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openStore();
                    }
                }
        );

        {
            ImageView closeBtn = (ImageView) findViewById(R.id.closeBtn);

            // A square one eighth of the image width (900/8 = 112). Its bottom margin matches the
            // image's top margin, so it lines up with the image's bottom-left corner.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 8, width / 8);
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = (phoneWidth - width) / 2;
            params.bottomMargin = (phoneHeight - height) / 2;

            closeBtn.setLayoutParams(params);

            closeBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            back();
                        }
                    }
            );
        }
        {
            ImageView validateBtn = (ImageView) findViewById(R.id.validateBtn);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 8, width / 8);
            // Mirrors the close button at the image's bottom-right corner.
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.rightMargin = (phoneWidth - width) / 2;
            params.bottomMargin = (phoneHeight - height) / 2;

            validateBtn.setLayoutParams(params);

            validateBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            openStore();
                        }
                    }
            );
        }
    }

    private void openStore()
    {
        Utils.openStore(this, this.packageName);
        // Finishes with the default transition, unlike back, which fades out.
        finish();
    }

    private void back()
    {
        finish();
        // Called right after finish so the fade-out applies to this activity's exit.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.fade_out);
    }
}
