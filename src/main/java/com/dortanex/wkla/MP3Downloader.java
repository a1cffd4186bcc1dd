/*
 * Downloads the resource at an item's path with an HTTP GET into a local file on a background
 * thread, publishing progress through the item's read and size fields and repeated broadcasts. The
 * constructor resolves the target file and registers the item in the shared download list under
 * its path. After the task finishes, onPostExecute removes that entry and broadcasts once more. On
 * failure it deletes the file and shows an error toast. The result is true only when the status is
 * 200 and the body was copied and the file closed without an exception.
 */
package com.dortanex.wkla;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dortanex.utils.Utils;
import com.dortanex.wkla.objects.DownloadItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class MP3Downloader extends AsyncTask<Void, String, Boolean> {
    private static final String TAG = "MP3Downloader";

    private Context mContext = null;
    private DownloadItem mItem = null;
    private File mFile = null;
    public MP3Downloader(Context c, DownloadItem item) {
        mContext = c;
        mItem = item;
        // The target file is resolved once here and reused by both the background work and
        // onPostExecute.
        mFile = MP3PlayerApp.downloadPath(mContext, mItem.path);
        MP3PlayerApp.downloadList.put(mItem.path, mItem);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        MP3PlayerApp.downloadList.remove(mItem.path);
        MP3PlayerApp.downloadBroadcast(mContext, mItem.path, true);
        // The result is false for a non-200 status or any caught exception, so the empty or partly
        // written file is removed.
        if (result == null || result == false) {
            mFile.delete();
            Utils.toastCenter(mContext, mContext.getString(R.string.download_error));
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean ret = false;
        // Progress is reset before the first broadcast. A size of -1 stays when the response has
        // no Content-Length header, marking the length as unknown.
        mItem.read = 0;
        mItem.size = -1;
        MP3PlayerApp.downloadBroadcast(mContext, mItem.path, true);
        if (mFile.exists()) {
            mFile.delete();
        }
        InputStream dis = null;
        HttpClient httpClient = Utils.getHttpClient();
        FileOutputStream fos = null;
        try {
            // The file is created before the request is sent, so a non-200 response leaves an
            // empty file, which onPostExecute deletes.
            fos = new FileOutputStream(mFile);
            HttpGet httget = new HttpGet(mItem.path);
            HttpResponse response = httpClient.execute(httget);
            if (response.getStatusLine().getStatusCode() == 200) {
                if (response.containsHeader("Content-Length")) {
                    Header header = response.getFirstHeader("Content-Length");
                    String value = header.getValue();
                    mItem.size = Utils.getLong(value);
                }
                MP3PlayerApp.downloadBroadcast(mContext, mItem.path, false);
                dis = response.getEntity().getContent();
                byte[] data = new byte[16384];
                long total = 0;
                int index = 0;
                // The body is copied in 16384-byte chunks, and read is updated and broadcast after
                // each one. For example, a 40000-byte body gives read values 16384, 32768, then
                // 40000 if every read fills the buffer.
                while ((index = dis.read(data, 0, data.length)) != -1) {
                    fos.write(data, 0, index);
                    total = total + index;
                    mItem.read = total;
                    MP3PlayerApp.downloadBroadcast(mContext, mItem.path, false);
                }
            }
            fos.close();
            // This is reached only after the copy and close finish, so an exception keeps ret
            // false.
            ret = response.getStatusLine().getStatusCode() == 200;
        }
        catch(IOException e) { Log.i(TAG, "MP3Downloader IOException: " + e.toString()); }
        catch(Exception e) { Log.i(TAG, "MP3Downloader Exception: " + e.toString()); }
        finally {
            try { if (fos != null) fos.close(); } catch(Exception e) {}
            try { if (dis != null) dis.close(); } catch(Exception e) {} }
        // This sits outside the try, so the client's connections are shut down on success and
        // failure alike.
        httpClient.getConnectionManager().shutdown();
        return ret;
    }
}
