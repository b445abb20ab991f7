/*
 * Shows a generated report in a list row. On a tap, it downloads the report's file from the
 * backend, saves it as a PDF in the app's external files folder and opens it in a viewer. bind
 * stores the activity and report in fields that the click handler, downloadReport and
 * writeResponseBodyToDisk read later, so bind must run before any tap. The download is an
 * asynchronous Retrofit call whose response callback writes the body to disk and launches an
 * ACTION_VIEW intent with a FileProvider URI. Most failures show the same short toast.
 */
package com.velvivia.senseye.view.components.viewholders;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.common.Report;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.DateUtils;
import com.velvivia.senseye.utils.commons.StringUtils;
import com.velvivia.senseye.view.activities.WibeeeBaseActivity;
import com.velvivia.senseye.webservices.ReportsServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportViewHolder extends RecyclerView.ViewHolder {

    private View rootView;
    private TextView tvName;
    private TextView tvDescription;

    private ImageView   reportIcon;
    private ImageView   downloadIcon;

    /**
     * Set on each bind and read later by the click handler and the download callbacks, so they
     * refer to the last bound report.
     */
    Report item;

    Context context;

    /**
     * The file most recently written by writeResponseBodyToDisk.
     */
    File report;

    /**
     * Request codes passed to requestPermissions. The activity's onRequestPermissionsResult
     * receives them back.
     */
    private final int WRITE_EXTERNAL_STORAGE = 1;
    private final int READ_EXTERNAL_STORAGE = 1;

    public ReportViewHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
        this.tvName        = (TextView)  rootView.findViewById(R.id.tv_name);

        this.tvDescription = (TextView) rootView.findViewById(R.id.tv_description);

        this.reportIcon        = (ImageView) rootView.findViewById(R.id.iconReport);
        this.downloadIcon      = (ImageView) rootView.findViewById(R.id.icon_download);


    }

    public void bind(final WibeeeBaseActivity context, final Report item) {

        this.context = context;
        this.item = item;

        if (item != null) {
            if (!StringUtils.isEmptyOrNull(item.getName())) {
                // Names longer than 18 characters are cut to their first 18 before the dashboard
                // name is added. For example, "Monthly consumption report" with dashboard "Home"
                // becomes "Monthly consumptio - Home". A name of 18 characters or fewer is kept
                // whole.
                if(item.getName().length() > 18){
                    tvName.setText(item.getName().substring(0,18) + " - " + item.getDashboard().getName());
                }else{
                    tvName.setText(item.getName() + " - " + item.getDashboard().getName());
                }
            }
            if (!StringUtils.isEmptyOrNull(item.getDateOfGeneration())) {
                tvDescription.setText(DateUtils.getFormattedDateString(context, item.getDateOfGeneration()));
            }

            reportIcon.setImageResource(R.drawable.ic_reports_unselected);
            downloadIcon.setImageResource(R.drawable.menu_download_icon_selector);


        }



        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                //checking for permission for android 6 and more
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // requestPermissions returns at once and shows the system dialog
                    // asynchronously, so downloadReport below starts without waiting for the
                    // user's answer.
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE);

                }

                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE);
                }

                downloadReport();
            }
        });

        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void downloadReport(){

        // The pressed state is cleared again in onFailure.
        downloadIcon.setPressed(true);

        // The generation token comes from the cached APILoginTO, so a login must have been cached
        // before a download starts.
        APILoginTO apiLogin = LocalCacheUtils.getFromCache(context, APILoginTO.class);
        String gen_token = apiLogin.getApiLogin().getGen_token();

        // The request is built from the backend webservices version, the token and the report's
        // URL.
        Call<ResponseBody> downloadRequest = ServiceLocator.getInstance()
                .getService(ReportsServices.class)
                .downloadFile(ApplicationUtils.getBackendWebservicesVersion(context), gen_token,item.getUrl());

        downloadRequest.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.v("SERVER RESPONSE FILE", "server contacted and has file");
                writeResponseBodyToDisk(response.body(), item);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v("SERVER RESPONSE FILE", "server contact failed");
                downloadIcon.setPressed(false);
                Toast.makeText(context, R.string.no_items_were_found, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void writeResponseBodyToDisk(ResponseBody body, Report report) {
        try {
            // The file name joins the report and dashboard names: report "Monthly" on dashboard
            // "Home" gives Monthly_Home.pdf. A second download of the same report overwrites the
            // first.
            this.report = new File(context.getExternalFilesDir(null) , report.getName() + "_" + report.getDashboard().getName() + ".pdf");
            Log.v("writeResponseBodyToDisk", "Se ha creado un File con downloads");
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The body is copied in 4096-byte chunks. read returns -1 at the end of the
                // stream, which ends the loop.
                byte[] fileReader = new byte[4096];

                if(body == null){

                    Toast.makeText(context, R.string.no_items_were_found, Toast.LENGTH_SHORT).show();

                }else{

                    // contentLength is -1 when the server sends no length. The value is used only
                    // in the progress log.
                    long fileSize = body.contentLength();
                    long fileSizeDownloaded = 0;

                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(this.report);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);

                        fileSizeDownloaded += read;

                        Log.d("TAMA\u00d1O", "file download: " + fileSizeDownloaded + " of " + fileSize);
                    }

                    outputStream.flush();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is passed as a content URI from FileProvider, and the authority
                    // string has to match the provider declared for the app.
                    Uri uri = FileProvider.getUriForFile(context, "com.velvivia.smartEnergy.fileprovider", this.report);
                    // Each activity found for the view intent is granted write access to the URI.
                    // Read access comes from the flag set on the intent below.
                    List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    intent.setDataAndType(uri,"application/pdf");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.v("EXCEPTION 3", String.valueOf(e));
                        Toast.makeText(context, R.string.no_items_were_found, Toast.LENGTH_SHORT).show();
                    }



                }
            } catch (IOException e) {
                // When the copy fails, the partial file is deleted so that no truncated PDF is
                // left behind.
                Log.v("EXCEPTION 1", String.valueOf(e));
                this.report.delete();
                Toast.makeText(context, R.string.no_items_were_found, Toast.LENGTH_SHORT).show();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            Log.v("EXCEPTION 2", String.valueOf(e));
        }
    }
}
