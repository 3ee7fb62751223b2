/*
 * Copies one bundled asset image to external storage and sends it with ACTION_SEND to the package
 * in FACEBOOK_PACKAGE. It then finishes straight away, so it shows no screen of its own. The image
 * number comes from the launching intent, and each failure is reported with a toast.
 */
package com.algonyx.birthdayfacebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.mironia.sc.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands the wallpaper numbered by Constants.KEY_IMAGE_COUNT to the Facebook app, then finishes.
 */
public class FacebookActivity extends Activity {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 1 when the extra is absent, and there is no range check, so a number with no
		// matching asset fails at open with an IOException.
		int imageCounter = getIntent().getIntExtra(Constants.KEY_IMAGE_COUNT, 1);
		try {
			InputStream istr = getAssets().open("images/sc" + imageCounter + ".jpg");
			Bitmap bitmap = BitmapFactory.decodeStream(istr);
			istr.close();

			// The file name repeats the asset name, so image 5 is written as sc5.jpg in the
			// storage root, overwriting any earlier file there.
			File file = new File(Environment.getExternalStorageDirectory(),
					"sc" + imageCounter + ".jpg");
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.close();

			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			// Limiting the intent to one package makes startActivity throw
			// ActivityNotFoundException when that app is missing, instead of offering other apps.
			intent.setPackage(FACEBOOK_PACKAGE);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Facebook app is not installed", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// Reached after success or either caught failure, so the activity closes in those cases.
		finish();
	}
}
