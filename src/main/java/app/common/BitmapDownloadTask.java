/*
 * Downloads one image from a URL on a background thread, writes it to a per-app folder on external
 * storage and records the file's absolute path in savedPath. onPreExecute shows a loading dialog,
 * doInBackground fetches and then saves, and onPostExecute dismisses the dialog and sends empty
 * message 0 to the handler. The handler can then read savedPath, which is only written once the
 * file is fully saved.
 */
package app.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.orhanobut.logger.Logger;

public class BitmapDownloadTask extends
        AsyncTask<String, Void, Bitmap> {
    public Handler handler;
    public Context context;
    /**
     * Stays "" when the download or the save fails, because the assignment below is skipped by the
     * exception.
     */
    public String savedPath = "";
    public Dialog progressDialog;

    public BitmapDownloadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public Bitmap doInBackground(String... urls) {
        Bitmap bitmap = null;
        Context context = this.context;
        // Only the first URL is used; any others passed to execute are ignored.
        String imageUrl = urls[0];
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode. bitmap then stays null,
            // compress below throws, and the second catch leaves savedPath empty.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The folder is the package name followed by /tournament, under the external storage
            // root.
            String FOLDER = context.getPackageName() + File.separator + "tournament";

            File sdcardPath = new File(Environment.getExternalStorageDirectory()
                    + File.separator
                    + FOLDER
                    + File.separator
            );
            // The boolean result is not checked. If the folder cannot be made, the
            // FileOutputStream below throws and the catch handles it.
            sdcardPath.mkdirs();

            // The name is tour- plus the current millisecond count, so a new file is made for each
            // run.
            String path = "tour-" + System.currentTimeMillis() + ".jpg";

            File saveFile = new File(sdcardPath, path);
            if (saveFile.exists()) {
                saveFile.delete();
            }

            FileOutputStream out = new FileOutputStream(saveFile);
            try {
                // For PNG the quality argument of 100 has no effect, since PNG is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            // The false owner-only flag makes the file readable by all users, not just this app.
            saveFile.setReadable(true,false);

            savedPath = saveFile.getAbsolutePath();

            Logger.d("path " + saveFile.getAbsolutePath());

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // The bitmap is never returned, so onPostExecute always gets null and callers must use
        // savedPath.
        return null;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        AppUtils.dismissDialog(progressDialog);
        // The message is sent whether the save succeeded or not; the handler tells the two apart
        // by savedPath.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog = AppUtils.showLoadingDialog(context, true);
    }
}
