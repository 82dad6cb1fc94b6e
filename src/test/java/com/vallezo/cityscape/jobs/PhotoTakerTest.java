/*
 * Checks PhotoTaker's pick, camera and refusal paths from inside a small host Activity, with a
 * fake media store provider answering content calls. choose opens PhotoTaker's chooser and taps an
 * entry, which yields the Intent started for a result; pickAnswers or receiveResult then sends the
 * answer back through the host's onActivityResult. PhotoTaker reports through the host's
 * callbacks, which the tests poll before checking the saved file's folder, name and decoded size.
 * The tests and the provider share MediaStoreProvider.sFile, the file behind the single media row.
 */
package com.vallezo.cityscape.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elletor.utils.PhotoTaker;
import com.elletor.utils.StorageUtils;
import com.vallezo.cityscape.TestHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Job 24: an Activity using PhotoTaker as meant (openAddPhoto, its onActivityResult handed on):
 * a picked or taken photo is downscaled and saved under cache/photos; a file type it cannot
 * read is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTakerTest {

	/** An Activity that offers a photo through PhotoTaker. */
	public static class PhotoActivity extends Activity implements PhotoTaker.OnImageSaved {
		/**
		 * Created in onCreate, so the activity must be set up before a test uses it.
		 */
		PhotoTaker mPhotoTaker;
		/**
		 * Callbacks in the order they arrive; the tests poll until it is non-empty and then check
		 * the sequence.
		 */
		final List<String> mEvents = new ArrayList<String>();
		File mSaved;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mPhotoTaker = new PhotoTaker(this, this);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// This handoff is how PhotoTaker receives the gallery's or camera's answer.
			mPhotoTaker.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void imageSaved(File file) {
			mSaved = file;
			mEvents.add("saved");
		}

		@Override
		public void imageNotSaved() {
			mEvents.add("not saved");
		}
	}

	/**
	 * The device's media store holding one image: it scans a file into its row (the platform does
	 * this for a camera Intent's file:// output), gives the row's file in DATA and opens it.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Row 7 of external images is the only row served, and every query gets it whatever URI is
		 * named.
		 */
		static final Uri ROW = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
		/**
		 * Static, so the test and the provider instance Robolectric creates share it; it is set
		 * both by pickAnswers and by scan_file calls.
		 */
		static File sFile;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Only scan_file is answered, and any other method gets null.
			if (!"scan_file".equals(method)) {
				return null;
			}
			sFile = new File(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ROW);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// A null file gives a row whose DATA is null, the case of a picked photo with no local
			// file.
			cursor.addRow(new Object[] { sFile == null ? null : sFile.getAbsolutePath() });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Opened in the mode the caller asked for, parsed from its string form.
			return ParcelFileDescriptor.open(sFile, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private PhotoActivity mActivity;

	@Before
	public void setUp() {
		// Registered under the media store authority before the activity exists, so media Uris
		// resolved by the code reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		mActivity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
	}

	@Test
	public void pickedPhotoIsDownscaledIntoCachePhotos() throws Exception {
		File picked = new File(mActivity.getFilesDir(), "DCIM/IMG_0001.PNG");
		try (OutputStream out = new FileOutputStream(mkdirs(picked))) {
			// A 2048 by 1536 PNG, whose shorter side is above 1024.
			photo(2048, 1536).compress(Bitmap.CompressFormat.PNG, 90, out);
		}

		IntentForResult pick = choose(mActivity, "Choisir une photo");
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		pickAnswers(mActivity, pick, picked);
		// The test waits for a callback instead of expecting one at once.
		TestHelper.waitFor(() -> !mActivity.mEvents.isEmpty());

		assertEquals("saved", mActivity.mEvents.get(0));
		// Both sides are canonical, since the cache path may go through links.
		assertEquals(photosDir(mActivity), mActivity.mSaved.getParentFile().getCanonicalFile());
		assertTrue(mActivity.mSaved.getName().endsWith(".jpg"));
		// The shorter side is halved until it is at most 1024.
		assertSize(mActivity.mSaved, 1024, 768, "image/jpeg");
		// The picked original keeps its size and format.
		assertSize(picked, 2048, 1536, "image/png");
	}

	/** A picked photo in a folder that happens to share the cache subfolder's name is not overwritten. */
	@Test
	public void pickedPhotoInAFolderNamedPhotosIsCopiedIntoCachePhotos() throws Exception {
		File picked = new File(mActivity.getFilesDir(), "DCIM/photos/IMG_0002.PNG");
		try (OutputStream out = new FileOutputStream(mkdirs(picked))) {
			photo(2048, 1536).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		pickAnswers(mActivity, choose(mActivity, "Choisir une photo"), picked);
		TestHelper.waitFor(() -> !mActivity.mEvents.isEmpty());

		assertEquals(photosDir(mActivity), mActivity.mSaved.getParentFile().getCanonicalFile());
		assertSize(mActivity.mSaved, 1024, 768, "image/jpeg");
		// The original in DCIM/photos is still full size, so it was not written over.
		assertSize(picked, 2048, 1536, "image/png");
	}

	@Test
	public void takenPhotoAndItsThumbnailAreDownscaledInCachePhotos() throws Exception {
		// Turns on the thumbnail that is checked beside the photo.
		mActivity.mPhotoTaker.setEnableThumbCreation(true);

		IntentForResult take = choose(mActivity, "Prendre une photo");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
		// The camera writes its photo where it was asked to, then answers OK.
		Uri output = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Written through the resolver with a 1200 by 1600 JPEG, as a camera would write to
		// EXTRA_OUTPUT.
		try (OutputStream out = mActivity.getContentResolver().openOutputStream(output)) {
			photo(1200, 1600).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The file last passed to the provider's scan_file call, which is the camera output's path
		// on disk.
		File shot = MediaStoreProvider.sFile;
		// The camera is told to write straight into cache/photos.
		assertEquals(photosDir(mActivity), shot.getParentFile().getCanonicalFile());
		// RESULT_OK with no data Intent, as a camera that wrote to EXTRA_OUTPUT answers.
		shadowOf(mActivity).receiveResult(take.intent, Activity.RESULT_OK, null);
		TestHelper.waitFor(() -> !mActivity.mEvents.isEmpty());

		assertEquals("saved", mActivity.mEvents.get(0));
		// The saved file is the shot itself, downscaled in place.
		assertEquals(shot.getCanonicalFile(), mActivity.mSaved.getCanonicalFile());
		// The shorter side, 1200, halves to 600, so 1200 by 1600 becomes 600 by 800.
		assertSize(shot, 600, 800, "image/jpeg");
		String name = shot.getName().replace(".jpg", "_thumb.jpg");
		// The thumbnail sits beside it as _thumb.jpg at 150 by 200, a quarter of each side of the
		// saved photo.
		assertSize(new File(shot.getParentFile(), name), 150, 200, "image/jpeg");
	}

	@Test
	public void wrongFileTypeIsRefusedWithAMessage() throws Exception {
		File gif = new File(mActivity.getFilesDir(), "DCIM/anim.gif");
		try (OutputStream out = new FileOutputStream(mkdirs(gif))) {
			// Only a GIF header, with no image data.
			out.write("GIF89a".getBytes("US-ASCII"));
		}

		pickAnswers(mActivity, choose(mActivity, "Choisir une photo"), gif);

		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(message.isShowing());
		assertEquals("Attention", shadowOf(message).getTitle().toString());
		assertEquals("Ce format de fichier n'est pas supporté.", shadowOf(message).getMessage().toString());
		// Exactly one callback, and it reports failure.
		assertEquals(List.of("not saved"), mActivity.mEvents);
		File[] photos = photosDir(mActivity).listFiles();
		// listFiles returns null when the folder does not exist, which also counts as empty.
		assertFalse(photos != null && photos.length > 0);

		// A picked row with no file behind it (a photo kept online) is refused the same way.
		pickAnswers(mActivity, choose(mActivity, "Choisir une photo"), null);
		// With sFile null, the provider's DATA column is null.
		assertEquals("Ce format de fichier n'est pas supporté.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(List.of("not saved", "not saved"), mActivity.mEvents);
	}

	/** openAddPhoto, then the given choice of its dialog: the Intent PhotoTaker starts for a result. */
	private static IntentForResult choose(PhotoActivity activity, String choice) {
		// openAddPhoto shows the chooser, which is then read back as the latest alert dialog.
		activity.mPhotoTaker.openAddPhoto();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sélectionner une photo", shadowOf(dialog).getTitle().toString());
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			// Items are matched by text, so entry order does not matter, and an unmatched choice
			// clicks nothing.
			if (items[i].toString().equals(choice)) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		// The Intent PhotoTaker started for a result after the click, or null if there was none.
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The gallery answers the pick with the media row of the file. */
	private static void pickAnswers(PhotoActivity activity, IntentForResult pick, File file) {
		// Set before the result arrives, so the provider's query and openFile serve this file.
		MediaStoreProvider.sFile = file;
		// The result carries the media row Uri as its data, as a gallery answering ACTION_PICK
		// does.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(MediaStoreProvider.ROW));
	}

	private static Bitmap photo(int width, int height) {
		// A solid-colour bitmap; only its dimensions matter to the checks.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		return bitmap;
	}

	private static File mkdirs(File file) {
		// The mkdirs result is ignored, so an existing folder is fine, and the file is returned
		// for use in a stream constructor.
		file.getParentFile().mkdirs();
		return file;
	}

	private static File photosDir(Activity activity) throws Exception {
		// Canonical, so it compares equal to the canonical parents of saved files.
		return new File(StorageUtils.getCacheDirectory(activity), "photos").getCanonicalFile();
	}

	private static void assertSize(File file, int width, int height, String mime) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is read for width, height and MIME type, without decoding pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		assertEquals(file + " width", width, bounds.outWidth);
		assertEquals(file + " height", height, bounds.outHeight);
		assertEquals(mime, bounds.outMimeType);
	}
}
