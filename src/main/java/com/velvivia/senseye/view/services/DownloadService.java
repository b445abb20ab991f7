/*
 * Downloads a PDF report into the public Downloads folder and shows its progress in a
 * notification. onHandleIntent reads the dash, file and url extras, posts the starting
 * notification and calls initDownload. initDownload sends the request with the cached login token
 * and passes a non-null body to downloadFile. downloadFile streams the body to disk and reports
 * through sendNotification and onDownloadComplete. These steps share the builder and manager
 * fields and the notification id 0, so each update replaces the same notification.
 */
package com.velvivia.senseye.view.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.common.Download;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.webservices.ReportsServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadService extends IntentService {

    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Whole megabytes of the current body, set again on each pass of the read loop and shown as
     * the total in the notification text.
     */
    private int totalFileSize;
    /**
     * dash and nameFile come from the intent extras and form the saved file name
     * nameFile_dash.pdf.
     */
    private String dash;
    private String nameFile;

    public DownloadService() {
        super("Download Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_download_android_selected)
                .setContentTitle("Download")
                .setContentText("Downloading File")
                .setAutoCancel(true);
        notificationManager.notify(0, notificationBuilder.build());
        dash = intent.getStringExtra("dash");
        nameFile = intent.getStringExtra("file");
        initDownload(intent.getStringExtra("url"));
    }

    private void initDownload(String url){
        // The token is the gen_token of the APILoginTO kept in the local cache; it fills the
        // apikey path slot, and the url extra fills the url slot of the downloadPDF path.
        String token = LocalCacheUtils.getFromCache(getApplicationContext(),
                APILoginTO.class).getApiLogin().getGen_token();
        ServiceLocator.getInstance().getService(ReportsServices.class).
                downloadFile(ApplicationUtils.getBackendWebservicesVersion(this), token, url).
                enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // An error status, such as a refused token, carries no file.
                if (response.body() == null) {
                    Log.v("SERVER RESPONSE FILE", "server refused the file");
                    return;
                }
                Log.v("SERVER RESPONSE FILE", "server contacted and has file");

                try {
                    downloadFile(response.body());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v("SERVER RESPONSE FILE", "server contact failed");
            }
        });
    }

    /**
     * Copies the body to disk in 4 KB reads through an 8 KB buffered stream, updates the
     * notification on a one-second schedule and posts the finished notice when the stream ends.
     */
    private void downloadFile(ResponseBody body) throws IOException {

        int count;
        byte data[] = new byte[1024 * 4];
        long fileSize = body.contentLength();
        InputStream bis = new BufferedInputStream(body.byteStream(), 1024 * 8);
        File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nameFile + "_" + dash + ".pdf");
        OutputStream output = new FileOutputStream(outputFile);
        long total = 0;
        long startTime = System.currentTimeMillis();
        int timeCount = 1;
        while ((count = bis.read(data)) != -1) {

            total += count;
            // Sizes are whole megabytes: for a 5,242,880 byte file, after 1,048,576 bytes
            // totalFileSize is 5, current rounds to 1 and progress below is 104857600 / 5242880 =
            // 20.
            totalFileSize = (int) (fileSize / (Math.pow(1024, 2)));
            double current = Math.round(total / (Math.pow(1024, 2)));

            int progress = (int) ((total * 100) / fileSize);

            long currentTime = System.currentTimeMillis() - startTime;
            Download download = new Download();
            download.setTotalFileSize(totalFileSize);

            // Update the notification at most once per second
            if (currentTime > 1000 * timeCount) {

                download.setCurrentFileSize((int) current);
                download.setProgress(progress);
                sendNotification(download);
                // timeCount advances by one per update, so if a read lands 3.5 seconds in, that
                // pass and the next two each fire an update before the schedule catches up.
                timeCount++;
            }
            output.write(data, 0, count);
        }
        onDownloadComplete();
        output.flush();
        output.close();
        bis.close();

    }

    private void sendNotification(Download download) {
        notificationBuilder.setProgress(100, download.getProgress(), false);
        notificationBuilder.setContentText("Downloading file "+download.getCurrentFileSize() + "/" + totalFileSize + " MB");
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Cancels the progress notification and reposts id 0 with only the finished text;
     * setProgress(0, 0, false) removes the progress bar.
     */
    private void onDownloadComplete() {
        Download download = new Download();
        download.setProgress(100);
        notificationManager.cancel(0);
        notificationBuilder.setProgress(0, 0, false);
        notificationBuilder.setContentText("File Downloaded");
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * When the user removes the app task, the download notification is taken down.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        notificationManager.cancel(0);
    }
}
