/*
 * Robolectric tests drive MainActivity through its buttons and the share dialog, then check the
 * shown counter, the image, toasts, written files and started intents. Each image is identified by
 * the colour of its pixel at (10,10), read both from the bundled asset and from any file written
 * to storage. The last tests launch FacebookActivity directly with a chosen image number.
 */
package com.mironia.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.algonyx.birthdayfacebook.FacebookActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * setup() runs the create, start and resume steps. Each call builds a fresh activity, which
	 * lets tests check state that outlives one instance.
	 */
	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void click(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * Decodes asset sc<n>.jpg and reads one pixel. That colour serves as the fingerprint for which
	 * image is shown or was written.
	 */
	private int assetColour(int n) throws Exception {
		Bitmap bitmap = BitmapFactory.decodeStream(
				RuntimeEnvironment.getApplication().getAssets().open("images/sc" + n + ".jpg"));
		return bitmap.getPixel(10, 10);
	}

	/**
	 * Gives the same fingerprint for a file in storage, so a written copy can be matched to its
	 * source asset.
	 */
	private int fileColour(File file) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(10, 10);
	}

	/**
	 * Checks both the counter label, such as "3/25" for n = 3, and the bitmap in the image view.
	 */
	private void assertShows(MainActivity activity, int n) throws Exception {
		assertEquals(n + "/25", ((TextView) activity.findViewById(R.id.imageNumberTextViewId))
				.getText().toString());
		ImageView iv = activity.findViewById(R.id.currentImageViewId);
		assertEquals(assetColour(n),
				((BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@Test
	public void firstStartShowsImageOne() throws Exception {
		assertShows(launch(), 1);
	}

	@Test
	public void nextAndPreviousStepAndWrap() throws Exception {
		MainActivity activity = launch();
		// From image 1, previous wraps to 25, and next from 25 wraps back to 1.
		click(activity, R.id.previousButtonId);
		assertShows(activity, 25);
		click(activity, R.id.nextButtonId);
		assertShows(activity, 1);
		click(activity, R.id.nextButtonId);
		assertShows(activity, 2);
		click(activity, R.id.previousButtonId);
		assertShows(activity, 1);
	}

	@Test
	public void shownNumberIsKeptAcrossRelaunch() throws Exception {
		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class).setup();
		click(controller.get(), R.id.nextButtonId);
		click(controller.get(), R.id.nextButtonId);
		// The old instance is fully destroyed before a new one starts. Showing 3 (1 plus two next
		// clicks) proves the number is kept outside the activity.
		controller.pause().stop().destroy();
		assertShows(launch(), 3);
	}

	@Test
	public void saveWritesJpegUnderScFolder() throws Exception {
		MainActivity activity = launch();
		click(activity, R.id.nextButtonId);
		click(activity, R.id.saveButtonId);
		File saved = new File(Environment.getExternalStorageDirectory(), "sc/sc12.jpg");
		assertEquals(assetColour(2), fileColour(saved));
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveReportsFailures() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// A plain file is placed where the sc folder would go, and saving must then end in the
		// Failed toast.
		assertTrue(new File(root, "sc").createNewFile());
		click(launch(), R.id.saveButtonId);
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());

		// Moves the storage root below that plain file, so no folder can be made there. This must
		// give the distinct Make Directory failed toast.
		ShadowEnvironment.setExternalStorageDirectory(new File(root, "sc/below").toPath());
		click(launch(), R.id.saveButtonId);
		assertEquals("Make Directory failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailShareSendsCopyAndDeletesItAfter() throws Exception {
		MainActivity activity = launch();
		click(activity, R.id.shareButtonId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Share via", shadowOf(dialog).getTitle().toString());
		// The email button must close the dialog as well as start the share.
		dialog.findViewById(R.id.dialogEmailButtonId).performClick();
		assertFalse(dialog.isShowing());

		File copy = new File(Environment.getExternalStorageDirectory(), "sc1.jpg");
		assertEquals(assetColour(1), fileColour(copy));
		ShadowActivity.IntentForResult started =
				shadowOf(activity).getNextStartedActivityForResult();
		// Request code 88 links the chooser to the result that later triggers cleanup.
		assertEquals(88, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("Soccer Wallpapers", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// Feeding RESULT_OK back for that chooser must delete the temporary sc1.jpg copy.
		shadowOf(activity).receiveResult(started.intent, MainActivity.RESULT_OK, null);
		assertFalse(copy.exists());
	}

	@Test
	public void cancelClosesShareDialog() {
		click(launch(), R.id.shareButtonId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialogCancelButtonId).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void optionsMenuHasSettings() {
		MainActivity activity = launch();
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
	}

	@Test
	public void facebookShareStartsFacebookScreenWithShownNumber() {
		MainActivity activity = launch();
		click(activity, R.id.nextButtonId);
		click(activity, R.id.shareButtonId);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogShareFacebookButtonId).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
		// One next click from image 1 must pass 2 on as the KEY_IMAGE_COUNT extra.
		assertEquals(2, started.getIntExtra(Constants.KEY_IMAGE_COUNT, 0));
	}

	/**
	 * Starts FacebookActivity with image number n in the same extra that MainActivity sets.
	 */
	private FacebookActivity launchFacebook(int n) {
		Intent intent = new Intent().putExtra(Constants.KEY_IMAGE_COUNT, n);
		return Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
	}

	@Test
	public void facebookScreenSendsImageToFacebookApp() throws Exception {
		FacebookActivity activity = launchFacebook(5);
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.facebook.katana", send.getPackage());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream extra is a file URI, so its path locates the written copy for the pixel
		// check.
		assertEquals(assetColour(5), fileColour(new File(stream.getPath())));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void facebookScreenReportsFailures() {
		// 26 is past 25, the highest number the counter shows, so opening the asset fails. The
		// activity still finishes and shows Failed.
		assertTrue(launchFacebook(26).isFinishing());
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		// Once Robolectric checks activity resolution, nothing handles the package-limited send.
		// startActivity then throws ActivityNotFoundException, which gives the second toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(launchFacebook(1).isFinishing());
		assertEquals("Facebook app is not installed", ShadowToast.getTextOfLatestToast());
	}
}
