/*
 * Robolectric tests of PromotionActivity on a display whose xxhdpi density triples 360x640 dp to
 * 1080x1920 pixels. Each test opens a fresh activity with an intent carrying the image path and
 * package name, then checks the layout that the activity computes, the fade when it is closed, and
 * the store page it opens for the package.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pl.selvivia.gravityswitch.R;

/** The promotion screen on a 1080x1920 display, with a 600x800 image. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PromotionActivityTest {

	private PromotionActivity open() {
		Intent intent = new Intent()
				.putExtra(Promotion.EXTRA_TMP_IMAGE_PATH, "stubs/campaign/img/one.png")
				.putExtra(Promotion.EXTRA_PACKAGE_NAME, "com.example.one");
		// setup drives the activity through create, start and resume, so the layout params are
		// already set.
		return Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
	}

	private static FrameLayout.LayoutParams params(PromotionActivity activity, int id) {
		return (FrameLayout.LayoutParams) activity.findViewById(id).getLayoutParams();
	}

	@Test
	public void imageFitsNinetyPercentOfTheDisplayWithTheButtonsInItsBottomCorners() {
		PromotionActivity activity = open();
		FrameLayout.LayoutParams image = params(activity, R.id.banner_image);
		// Width is 90% of 1080 = 972, and the 600x800 image scales to 972 x 800/600 = 1296 high;
		// the margins centre it: (1080 - 972)/2 = 54 and (1920 - 1296)/2 = 312.
		assertEquals("972x1296 at 54,312", image.width + "x" + image.height + " at " + image.leftMargin + "," + image.topMargin);
		FrameLayout.LayoutParams close = params(activity, R.id.closeBtn);
		// A bottom margin of 312 equals the image's top margin, so the button's bottom edge sits
		// at 1920 - 312 = 1608, the image's bottom edge, and a left margin of 54 puts it at the
		// image's left edge.
		assertEquals("121x121 left 54 bottom 312", close.width + "x" + close.height + " left " + close.leftMargin + " bottom " + close.bottomMargin);
		assertEquals(Gravity.BOTTOM, close.gravity);
		FrameLayout.LayoutParams validate = params(activity, R.id.validateBtn);
		assertEquals("121x121 right 54 bottom 312", validate.width + "x" + validate.height + " right " + validate.rightMargin + " bottom " + validate.bottomMargin);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, validate.gravity);
	}

	@Test
	public void closeAndBackLeaveWithTheFade() {
		PromotionActivity closed = open();
		closed.findViewById(R.id.closeBtn).performClick();
		// A second activity, since the first one is already finishing after its close.
		PromotionActivity backed = open();
		backed.onBackPressed();
		for (PromotionActivity activity : new PromotionActivity[] { closed, backed }) {
			assertTrue(activity.isFinishing());
			assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
		}
	}

	@Test
	public void imageAndValidateOpenTheStorePage() {
		for (int id : new int[] { R.id.banner_image, R.id.validateBtn }) {
			// A fresh activity for each view, because each click finishes the one it was made on.
			PromotionActivity activity = open();
			View view = activity.findViewById(id);
			view.performClick();
			// getNextStartedActivity returns the intent that the click started.
			assertEquals(Uri.parse("market://details?id=com.example.one"), shadowOf(activity).getNextStartedActivity().getData());
			assertTrue(activity.isFinishing());
		}
	}
}
