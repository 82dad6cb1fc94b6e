/*
 * Lets the user take a photo with the camera app or pick one from the gallery, then writes a
 * downscaled JPEG copy, and optionally a thumbnail, into a subfolder of the app cache.
 * openAddPhoto shows a chooser or goes straight to the single enabled source and launches the
 * other app for a result, which the host must forward to onActivityResult. That method sets
 * mImagePath and mImageThumbPath to the source file and starts BitmapWorkerTask, which decodes,
 * scales and saves in the background before OnImageSaved hears the outcome.
 */
package com.elletor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Debug;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoTaker
{
	/**
	 * Receives the outcome of one round: the saved full-size file, or a notice that nothing was
	 * saved after a cancel, an unsupported format or a failed decode or write.
	 */
	public interface OnImageSaved
	{
		public void imageSaved(File file);
		public void imageNotSaved();
	}

	/**
	 * Passed with each launched intent; onActivityResult tells camera from gallery results by
	 * these codes, so the host must hand them through unchanged.
	 */
	private static final int ACTION_REQUEST_GALLERY = 100;
	private static final int ACTION_REQUEST_PHOTO   = 200;
	/**
	 * Cast to Activity to start intents, query the gallery and post toasts from the background, so
	 * an Activity is expected here.
	 */
	private Context				 mContext;
	private OnImageSaved		 mOnImageSaved;
	private Fragment      		 mFragment;

	/**
	 * Source files for the next save, replaced by saveMyBitmap with the paths actually written.
	 */
	private String 				 mImagePath;
	private String 				 mImageThumbPath;

	private int					 mMaxSize;
	private int					 mMaxSizeOfThumb;
	private boolean				 mEnableThumbCreation;
	private boolean		   		 mNameIsCustom;
	private boolean				 mDisablePhoto;
	private boolean				 mDisableGallery;
	private String 				 mNameOfSubFolder;
	private String 				 mUserNameOfImage;
	private String 				 mDialogTitle;
	private String 				 mDialogItemPhoto;
	private String 				 mDialogItemGallery;
	private String 				 mDialogCancel;

	public PhotoTaker(Context context, OnImageSaved onImageSaved)
	{
		this(context, null, onImageSaved);
	}

	/**
	 * With a non-null fragment the intents start from the fragment, so results arrive in its
	 * onActivityResult; defaults are 1024 px full size, 250 px thumbnail and subfolder photos.
	 */
	public PhotoTaker(Context context, Fragment fragment, OnImageSaved onImageSaved)
	{
		this.mContext = context;
		this.mOnImageSaved   = onImageSaved;
		mMaxSize     		 = 1024;
		mMaxSizeOfThumb      = 250;
		mNameOfSubFolder 	 = "photos";
		mUserNameOfImage 	 = String.valueOf(System.currentTimeMillis());
		mDialogTitle     	 = "Sélectionner une photo";
		mDialogItemPhoto 	 = "Prendre une photo";
		mDialogItemGallery   = "Choisir une photo";
		mDialogCancel        = "Annuler";

		this.mFragment = fragment;
	}

	public boolean isEnableThumbCreation()
	{
		return mEnableThumbCreation;
	}

	public void setEnableThumbCreation(boolean enableThumbCreation)
	{
		this.mEnableThumbCreation = enableThumbCreation;
	}

	public String getImagePath()
	{
		return mImagePath;
	}

	public void setNameOfImage(String nameOfImage)
	{
		this.mNameIsCustom   = true;
		this.mUserNameOfImage = nameOfImage;
	}

	public String getImagePathThumb()
	{
		return mImageThumbPath;
	}

	public boolean isDisablePhoto()
	{
		return mDisablePhoto;
	}

	public void setDisablePhoto(boolean disablePhoto)
	{
		this.mDisablePhoto = disablePhoto;
	}

	public boolean isDisableGallery()
	{
		return mDisableGallery;
	}

	public void setDisableGallery(boolean disableGallery)
	{
		this.mDisableGallery = disableGallery;
	}

	public int getMaxSize()
	{
		return mMaxSize;
	}

	public void setMaxSize(int maxSize)
	{
		this.mMaxSize = maxSize;
	}

	public int getMaxSizeOfThumb()
	{
		return mMaxSizeOfThumb;
	}

	public void setMaxSizeOfThumb(int maxSizeOfThumb)
	{
		this.mMaxSizeOfThumb = maxSizeOfThumb;
	}

	public String getNameOfSubFolder()
	{
		return mNameOfSubFolder;
	}

	public void setNameOfSubFolder(String nameOfSubFolder)
	{
		this.mNameOfSubFolder = nameOfSubFolder;
	}

	public String getDialogTitle()
	{
		return mDialogTitle;
	}

	public void setDialogTitle(String titleDialog)
	{
		this.mDialogTitle = titleDialog;
	}

	public String getDialogItemPhoto()
	{
		return mDialogItemPhoto;
	}

	public void setDialogItemPhoto(String dialogItemPhoto)
	{
		this.mDialogItemPhoto = dialogItemPhoto;
	}

	public String gemDialogItemGallery()
	{
		return mDialogItemGallery;
	}

	public void setDialogItemGallery(String dialogItemGallery)
	{
		this.mDialogItemGallery = dialogItemGallery;
	}

	public String getDialogCancel()
	{
		return mDialogCancel;
	}

	public void setDialogCancel(String dialogCancel)
	{
		this.mDialogCancel = dialogCancel;
	}

	/**
	 * When both sources are disabled no branch runs, so nothing launches and no callback fires.
	 */
	public void openAddPhoto()
	{
		if (!mNameIsCustom){
			mUserNameOfImage = String.valueOf(System.currentTimeMillis());
		}

		if (!mDisableGallery && !mDisablePhoto) {
			String[] addPhoto = { mDialogItemPhoto, mDialogItemGallery };

			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(mDialogTitle);
			dialog.setItems(addPhoto, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					switch (id) {
					case 0:
						launchPhoto();
						break;
					case 1:
						launchGallery();
						break;
					default:
						break;
					}
				}
			});

			// Cancelling through this button reports imageNotSaved, as every other early exit
			// does.
			dialog.setNeutralButton(mDialogCancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mOnImageSaved.imageNotSaved();
				}
			});
			dialog.show();

		} else if (mDisableGallery) {
			launchPhoto();
		} else if (mDisablePhoto) {
			launchGallery();
		}
	}

	/**
	 * The camera app writes straight to getImageUri; the bare names set here are replaced with the
	 * full cache path in onActivityResult.
	 */
	private void launchPhoto()
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		mImagePath     = mUserNameOfImage + ".jpg";
		mImageThumbPath = mUserNameOfImage + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());

		if(mFragment != null)
			mFragment.startActivityForResult(intent, ACTION_REQUEST_PHOTO);
		else
			((Activity)mContext).startActivityForResult(intent, ACTION_REQUEST_PHOTO);
	}

	private void launchGallery()
	{
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		if(mFragment != null)
			mFragment.startActivityForResult(pickPhoto, ACTION_REQUEST_GALLERY);
		else
			((Activity)mContext).startActivityForResult(pickPhoto, ACTION_REQUEST_GALLERY);
	}

	/**
	 * Builds cacheDir/subfolder/name.jpg for the current name, making the folder first, so the
	 * camera app and saveMyBitmap agree on the same file.
	 */
	private Uri getImageUri()
	{
		File file = new File(StorageUtils.getCacheDirectory(mContext) + "/" + mNameOfSubFolder + "/");
		if (!file.exists())
			file.mkdirs();

		return Uri.parse("file:///" + file.getAbsolutePath() + "/" + mUserNameOfImage + ".jpg");
	}

	/**
	 * Camera results reuse the file the camera wrote; gallery results take the picked file's path
	 * from MediaStore. Any other case, including RESULT_CANCELED or an unknown request code, ends
	 * with imageNotSaved.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (resultCode == Activity.RESULT_OK && requestCode == ACTION_REQUEST_PHOTO) {
			mImagePath  = getImageUri().getPath();
			mImageThumbPath = getImageUri().getPath();
			BitmapWorkerTask task = new BitmapWorkerTask();
			task.execute();
		} else if (resultCode == Activity.RESULT_OK && requestCode == ACTION_REQUEST_GALLERY && intent.getData() != null) {
			String path = getPath(intent.getData());
			// Takes the text after the last dot, so "IMG.JPEG" gives "jpeg". A path with no dot
			// yields the whole path, and a row with no file path an empty text: both fail the check.
			String ext = path == null ? "" : path.substring(path.lastIndexOf(".") + 1);
			ext = ext.toLowerCase();
			if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("bmp")) {

				mImagePath  = path;
				mImageThumbPath = path;
				BitmapWorkerTask task = new BitmapWorkerTask();
				task.execute();
			} else {
				new QuickAlert(mContext).createNeutralMessage("Attention", "Ce format de fichier n'est pas supporté.");
				mOnImageSaved.imageNotSaved();
			}
		} else {
			mOnImageSaved.imageNotSaved();
		}
	}

	/**
	 * Reads only the dimensions first, so a large photo is not fully decoded just to measure it;
	 * outWidth stays -1 when the file cannot be read, and false is returned.
	 */
	private boolean getBitmapAndSaveIt(String photo, int maxSize, boolean isThumb)
	{
		boolean saved = false;
		Bitmap bmp;
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo, option);

		if (option.outWidth != -1) {
			int width = option.outWidth;
			int height = option.outHeight;

			// Halves the shorter side until it is at most maxSize: a 4000x3000 photo with maxSize
			// 1024 goes 3000, 1500, 750, giving scale 4 and a 1000x750 bitmap.
			int scale = 1;
			if (width >= height){
				while (height > maxSize) {
					scale *= 2;
					height /= 2;
				}
			} else {
				while (width > maxSize) {
					scale *= 2;
					width /= 2;
				}
			}

			int bitmapMultiplier = 2;
			// On failure nothing is saved and the toast is posted to the UI thread, since this
			// runs on the task's background thread.
			if (checkBitmapFitsInMemory(width, height, bitmapMultiplier)) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = scale;
				options.inPurgeable = true;

				bmp = BitmapFactory.decodeFile(photo, options);
				if (bmp != null) {
					saved = saveMyBitmap(photo, bmp, isThumb);
					bmp.recycle();
				}
			} else {
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mContext, "Mémoire saturée !", Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		return saved;
	}

	/**
	 * Compresses to JPEG quality 80 in memory, then writes the bytes out, returning true only when
	 * the write completes.
	 */
	private boolean saveMyBitmap(String photo, Bitmap bitmap, boolean isThumb)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, b);

		File file = new File(StorageUtils.getCacheDirectory(mContext) + "/" + mNameOfSubFolder + "/");
		if (!file.exists())
			file.mkdirs();

		try
		{
			// Gallery sources are redirected to the cache file instead of being overwritten: only a
			// file already in the cache subfolder, as the camera's is, is written in place.
			if (!file.getAbsolutePath().equals(new File(photo).getParentFile().getAbsolutePath()))
			{
				photo = getImageUri().getPath();
			}

			if (isThumb)
			{
				// Inserts the suffix before the extension: photos/img.jpg becomes
				// photos/img_thumb.jpg.
				photo = photo.substring(0,photo.lastIndexOf("."));
				photo = photo + "_thumb" + ".jpg";
			}

			if (photo.contains("_thumb"))
			{
				mImageThumbPath = photo;
			}
			else
			{
				mImagePath = photo;
			}

			FileOutputStream fo = new FileOutputStream(new File(photo));
			fo.write(b.toByteArray());               
			fo.close();               
			b.close();             
			return true;
		}
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the DATA column of the first row for the content URI, which holds the gallery item's
	 * file path.
	 */
	public String getPath(Uri uri)
	{
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = ((Activity)mContext).managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Rejects the decode when the estimate plus native heap in use plus a pad reaches the VM heap
	 * limit; the pad is the larger of 4 MiB and a tenth of the limit, 6.4 MiB for a 64 MiB heap.
	 */
	private boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bmpdensity)
	{
		long reqsize = bmpwidth * bmpheight * bmpdensity;

		long allocNativeHeap = Debug.getNativeHeapAllocatedSize();
		long heapPad = (long) Math.max(4 * 1024 * 1024, Runtime.getRuntime().maxMemory() * 0.1);
		if ((reqsize + allocNativeHeap + heapPad) >= Runtime.getRuntime().maxMemory())
		{
			return false;
		}

		return true;
	}

	class BitmapWorkerTask extends AsyncTask<Integer, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Integer... params)
		{
			// The thumbnail goes first: for a camera photo both paths name one file, which the
			// full-size pass rewrites in place, so the thumbnail still comes from the original.
			// Its result does not affect the callback.
			if (mEnableThumbCreation) 
			{
				getBitmapAndSaveIt(mImageThumbPath, mMaxSizeOfThumb, true);
			}
			return getBitmapAndSaveIt(mImagePath, mMaxSize, false);
		}

		@Override
		protected void onPostExecute(Boolean saved)
		{
			super.onPostExecute(saved);
			// Reports the saved file only when the full-size image was written.
			if (saved)
				mOnImageSaved.imageSaved(new File(mImagePath));
			else
				mOnImageSaved.imageNotSaved();
		}

	}
}
