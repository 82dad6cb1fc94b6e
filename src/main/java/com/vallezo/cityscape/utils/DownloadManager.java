/*
 * Downloads a zipped 3D model into cacheDir/Models/<id>/, extracts it there on a background task
 * and opens the 3D viewer activity. One shared instance holds the context, id and progress dialog
 * of the latest download, which the HTTP callbacks, the extraction task and unzip all read, so a
 * new download started while another runs replaces them. The dialog shows the download percentage,
 * then an extraction message, and is dismissed on failure or when extraction ends.
 */
package com.vallezo.cityscape.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.vallezo.cityscape.activities.ActivityObj3DView;
import com.elletor.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.Header;

public class DownloadManager {
    /**
     * Created on first call; every caller then shares this one instance.
     */
    private static DownloadManager mInstance;
    
    private static final int BUFFER_SIZE = 4096;
    
    /**
     * Handle of the latest request, reachable from other code, for example to cancel it; a cancel
     * deletes the partial zip.
     */
    public static RequestHandle mHandle = null;
    
    private String mId;

    private ProgressDialog mProgressDialog;

    private Context mContext;
    
    public static DownloadManager getInstance() {
    	if (mInstance == null) {
    		mInstance = new DownloadManager();
    	}
    	
        return mInstance;
    }
    
    public void downloadObj(final String url, final String id, final Context context) {
    	mContext = context;
    	mId = id;
        
        // Models is made before Models/<id> because mkdir creates only the last folder of a path.
        File maindirectory = new File(StorageUtils.getCacheDirectory(context)+ "/Models");
		if(!maindirectory.exists()){
			maindirectory.mkdir();
		}
		
		File directory = new File(StorageUtils.getCacheDirectory(context)+ "/Models/"+id);
		if(!directory.exists()){
			directory.mkdir();
		}
		
		String pathToFile = StorageUtils.getCacheDirectory(context)+ "/Models/"+id+"/" + id + ".zip";
		
		File file = new File(pathToFile);
        
        mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Téléchargement de l'objet 3D en cours...");
		mProgressDialog.setProgress(0);
		mProgressDialog.show();
        
        AsyncHttpClient client = new AsyncHttpClient();

        mHandle = client.get(url, new FileAsyncHttpResponseHandler(file) {

            long currentProgress;

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);

                // Multiplies as a long so byte counts above about 21 MB do not overflow int; 2,500
                // of 10,000 bytes gives 250,000 / 10,000 = 25, and the dialog is updated only when
                // that percentage changes.
                Long value = new Long(bytesWritten) * 100;
                int progress = (int) (value / totalSize);
                if (progress != currentProgress) {
                    currentProgress = progress;
                    mProgressDialog.setProgress((int)currentProgress);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                deleteTargetFile();
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                // Start extract
                DezipWorkerTask task = new DezipWorkerTask();
                // Extraction runs on an AsyncTask so unzipping does not block the UI thread; the
                // dialog stays open with a new message until it ends.
                task.execute(file);

                mProgressDialog.setMessage("Extraction de l'objet 3D en cours...");
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                mProgressDialog.dismiss();
                // Removes the partial zip and the Models/id folder, so the next tap downloads again.
                deleteTargetFile();
                file.getParentFile().delete();
                Toast.makeText(mContext, "Une erreur réseau s'est produite. Veuillez réessayer ultérieurement.", Toast.LENGTH_LONG).show();
            }
        });
    }
    
    class DezipWorkerTask extends AsyncTask<File, Void, Boolean> {

        @Override
        protected void onPostExecute(Boolean extracted) {
            super.onPostExecute(extracted);

            // The viewer is started only when a dialog exists and the extraction succeeded; a
            // failed extraction shows an error instead.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                if (!extracted) {
                    Toast.makeText(mContext, "Une erreur s'est produite. Veuillez réessayer ultérieurement.", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(mContext, ActivityObj3DView.class);
                mContext.startActivity(intent);
            }
        }

        @Override
        protected Boolean doInBackground(File... params) {
            // Any IOException returns false, and the zip is then left in place because deletion
            // comes after unzip.
            try {
                unzip(params[0].getAbsolutePath());

                // Delete zip file
                new File(params[0].getAbsolutePath()).delete();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
    
    private void unzip(String zipFilePath) throws IOException {
        long downloaded = 0;
        // Extracts into the same Models/<id> folder that holds the zip.
        String destDirectory = StorageUtils.getCacheDirectory(mContext) + "/Models/" + mId;
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
        try {
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                String filePath = destDirectory + File.separator + entry.getName();
                // Canonical paths resolve dot segments: an entry named obj/a.obj stays under
                // Models/<id>/, while ../../x.txt resolves outside and is skipped.
                boolean insideDest = new File(filePath).getCanonicalPath()
                        .startsWith(destDir.getCanonicalPath() + File.separator);
                if (!insideDest) {
                    // ignore entries pointing outside the destination directory
                } else if (!entry.isDirectory()) {
                    // if the entry is a file, extracts it, making its folders first: an archive
                    // need not list folder entries before their files.
                    new File(filePath).getParentFile().mkdirs();
                    extractFile(zipIn, filePath);
                } else {
                    // if the entry is a directory, make the directory
                    File dir = new File(filePath);
                    dir.mkdir();
                }
                // closeEntry skips any bytes of the current entry that were not read, such as
                // those of a skipped entry.
                zipIn.closeEntry();
                downloaded += entry.getSize();
                entry = zipIn.getNextEntry();
            }
        } finally {
            zipIn.close();
        }
    }

    /**
     * Extracts a zip entry (file entry)
     */
    private void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
        // Copies the current entry in 4 KB chunks; read returns -1 at the end of this entry, not
        // of the archive, and an existing file at the path is overwritten.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        try {
            byte[] bytesIn = new byte[BUFFER_SIZE];
            int read = 0;
            while ((read = zipIn.read(bytesIn)) != -1) {
                bos.write(bytesIn, 0, read);
            }
        } finally {
            bos.close();
        }
    }
}
