/*
 * Shows 25 bundled JPEG images from the assets folder one at a time, with buttons to step forward
 * or back, save the current image to external storage and the gallery, or share it by email or
 * through FacebookActivity. The 1-based index imageCounter is the shared state. onCreate reads it
 * from preferences, each navigation step reloads currentBitmap from it, save and share use it to
 * name files, and onPause writes it back. The email path writes a temporary copy to the storage
 * root, and onActivityResult deletes that same file when the chooser returns.
 */
package com.mironia.sc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.algonyx.birthdayfacebook.FacebookActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements OnClickListener {

	private static final String TAG = "Main";
	/**
	 * Decoded image for imageCounter; save and email both compress this bitmap, so it is reloaded
	 * every time the index changes.
	 */
	private Bitmap currentBitmap;
	/**
	 * Highest image number; asset names are built from 1 up to this value, and navigation wraps at
	 * this bound.
	 */
	public static final int MAX_IMAGE = 25;
	private Button saveButton, shareButton, nextBtn, previousBtn;
	private ImageView currentIv;
	/**
	 * 1-based index of the shown image, kept between 1 and MAX_IMAGE by the navigation methods and
	 * stored in preferences by onPause.
	 */
	private int imageCounter;
	private TextView imageNumberTv;
	private final String filePrefix = "sc"; // change the name of the sample file
	/**
	 * Request code for the email chooser, so onActivityResult can recognise that result and remove
	 * the temporary file.
	 */
	private static final int MAIL_RQST = 88;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		this.preferences = this.getSharedPreferences(
				Constants.PREFS_NAME, Context.MODE_PRIVATE);
		this.editor = preferences.edit();

		// Starts at the first image when nothing is stored; otherwise resumes at the index saved
		// in onPause.
		imageCounter = preferences.getInt(Constants.IMAGE_INDEX, 1);

		initView();
	}

	private void initView() {
		nextBtn = findViewById(R.id.nextButtonId);
		previousBtn = findViewById(R.id.previousButtonId);
		saveButton = findViewById(R.id.saveButtonId);
		shareButton = findViewById(R.id.shareButtonId);
		imageNumberTv = findViewById(R.id.imageNumberTextViewId);
		currentIv = findViewById(R.id.currentImageViewId);

		nextBtn.setOnClickListener(this);
		previousBtn.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Loads the starting image before any click can reach save or share, which both read
		// currentBitmap.
		currentBitmap = this.getBitmapFromAsset(imageCounter);
		currentIv.setImageBitmap(currentBitmap);
		imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveButtonId:
			saveImage();
			break;
		case R.id.shareButtonId:
			showShareDialog();
			break;
		case R.id.previousButtonId:
			showPreviousImage();
			break;
		case R.id.nextButtonId:
			showNextImage();
			break;
		}
	}

	private void showPreviousImage() {
		// Wraps backwards: from image 1 the index jumps to MAX_IMAGE, so 1 goes to 25.
		if (imageCounter > 1) {
			imageCounter--;
			currentBitmap = this.getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		} else {
			imageCounter = MAX_IMAGE;
			currentBitmap = this.getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		}
	}

	private void showNextImage() {
		// Wraps forwards: from image 25 the index returns to 1.
		if (imageCounter < MAX_IMAGE) {
			imageCounter++;
			currentBitmap = this.getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		} else {
			imageCounter = 1;
			currentBitmap = this.getBitmapFromAsset(imageCounter);
			currentIv.setImageBitmap(currentBitmap);
			imageNumberTv.setText(imageCounter + "/" + MAX_IMAGE);
		}
	}

	private void saveImage() {
		String path = Environment.getExternalStorageDirectory().toString();
		File file = new File(path, "/" + filePrefix);
		// Creates the sc folder under external storage if it is missing; saving is skipped only
		// when that creation fails.
		if (!file.exists() && !file.mkdirs()) {
			Toast.makeText(this, "Make Directory failed", Toast.LENGTH_LONG)
					.show();
		} else {
			// The name joins filePrefix, a literal "1" and the index, so image 7 is written as
			// sc/sc17.jpg.
			file = new File(path, "/" + filePrefix + "/" + filePrefix + "1" + imageCounter
					+ ".jpg");

			OutputStream fOut = null;
			try {

				fOut = new FileOutputStream(file);
				// The inner finally closes the stream even if compress or flush throws, before the
				// outer catch shows the failure toast.
				try {
					currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				// Adds the written JPEG to the system image gallery, only after the stream has
				// been closed.
				MediaStore.Images.Media.insertImage(getContentResolver(),
						file.getAbsolutePath(), file.getName(), file.getName());
				Toast.makeText(this, "Saved!", Toast.LENGTH_LONG).show();
			} catch (FileNotFoundException e) {
				Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Written with commit so the stored index is updated synchronously and the next onCreate
		// reopens the same image.
		this.editor.putInt(Constants.IMAGE_INDEX, imageCounter);
		this.editor.commit();
	}

	private void showShareDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(getString(R.string.shareVia));
		dialog.setContentView(R.layout.share_dialog);
		dialog.show();

		final Button emailBtn = dialog
				.findViewById(R.id.dialogEmailButtonId);
		emailBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					String path = Environment.getExternalStorageDirectory()
							.toString();

					// The temporary copy sits directly in the storage root, for example sc7.jpg,
					// the same name onActivityResult deletes.
					File file = new File(path, filePrefix + imageCounter + ".jpg");

					FileOutputStream fOut = new FileOutputStream(file);

					try {
						currentBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
						fOut.flush();
					} finally {
						fOut.close();
					}

					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					emailIntent.setType("image/jpeg");
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
							Uri.parse("file:///sdcard//" + filePrefix + imageCounter
									+ ".jpg"));
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							"");

					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Soccer Wallpapers");
					emailIntent
							.putExtra(android.content.Intent.EXTRA_TEXT, "");
					// Started for a result so that when the chooser returns, onActivityResult
					// removes the temporary JPEG.
					startActivityForResult(
							Intent.createChooser(emailIntent, "Email"), MAIL_RQST);

				} catch (FileNotFoundException e) {
					Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					Toast.makeText(MainActivity.this, "Failed", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}

				// The dialog closes whether or not writing the file succeeded.
				dialog.cancel();
			}
		});

		final Button facebookBtn = dialog
				.findViewById(R.id.dialogShareFacebookButtonId);
		facebookBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				post2FaceBook();
				dialog.cancel();
			}
		});

		final Button cancelBtn = dialog
				.findViewById(R.id.dialogCancelButtonId);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	private void post2FaceBook() {
		Intent intent = new Intent(this, FacebookActivity.class);
		// Only the 1-based index is passed, not the bitmap.
		intent.putExtra(Constants.KEY_IMAGE_COUNT, imageCounter);
		startActivity(intent);
	}

	/**
	 * Opens images/sc plus the number plus .jpg from the app assets and decodes it; on an IO error
	 * it logs the path and returns null.
	 */
	private Bitmap getBitmapFromAsset(final int imageNumber) {
		final AssetManager assetManager = getAssets();

		Bitmap bitmap = null;
		try {
			final InputStream istr = assetManager.open("images/" + filePrefix
					+ imageNumber + ".jpg");
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			Log.d(TAG, "Image Not Found: images/" + filePrefix + imageNumber + ".jpg");
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the email request triggers deletion; the result code is not checked, so the file is
		// removed whether the user sent or cancelled.
		if (requestCode == MAIL_RQST) {
			String path = Environment.getExternalStorageDirectory().toString();
			File file = new File(path, filePrefix + imageCounter + ".jpg");
			file.delete();
		}

	}
}
