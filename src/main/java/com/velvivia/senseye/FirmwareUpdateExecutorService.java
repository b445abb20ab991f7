/*
 * Runs firmware work for dashboards on a fixed pool of ten threads, tracking each job in
 * runningJobs under the dashboard's name. execute, executeValidate and onlyDownloadFirmware share
 * one pattern: look up the name, return if that job is still unfinished, otherwise wrap the work
 * in a FutureTask, record it and hand it to the pool. A task removes its own entry when its work
 * returns normally. isRunningFirmwareUpdate and cancel read the same map. Downloads go to a single
 * file, firm.bin, in the app's files directory, and the file is deleted when its MD5 does not
 * match.
 */
package com.velvivia.senseye;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.velvivia.senseye.business.BaseEventManager;
import com.velvivia.senseye.business.FirmwareUpdateManager;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.NewFirmwareInfo;
import com.velvivia.senseye.models.xml.DeviceInfoXML;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.FileUtils;
import com.velvivia.senseye.utils.MD5;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class FirmwareUpdateExecutorService extends BaseEventManager {

    private static final String TAG = "FirmwareUpdateExecutor";
    /**
     * Read and written from caller threads and pool threads, so the map is wrapped to synchronize
     * each single call; dashboards with the same name share one entry.
     */
    private Map<String, FutureTask<Void>> runningJobs = Collections.synchronizedMap(new HashMap<String, FutureTask<Void>>());
    private FirmwareUpdateManager manager;
    private Context context;
    DeviceDetailsTO deviceDetailsTo;
    DeviceInfoXML deviceInfoXML;

    /**
     * One fixed name, so every download overwrites the same file whatever the dashboard.
     */
    private String FILE_NAME = "firm.bin";

    /**
     * Resolves to the app's internal files directory plus FILE_NAME; nothing is created on disk
     * here.
     */
    private File getFile(){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getFilesDir();
        File file = new File(directory, FILE_NAME);
        return file;
    }
    private static final int POOL_SIZE = 10;
    /**
     * Up to ten jobs run at once; any beyond that wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(POOL_SIZE);

    public FirmwareUpdateExecutorService(Context context) {
        super();
        manager = new FirmwareUpdateManager(context.getApplicationContext());
        this.context = context;
    }

    public void execute(final Dashboard dashboard, final FirmwareUpdateProgressView.Step step, boolean forceFirmware, final Device device) {
        Log.d(TAG, "execute");
        final String key = dashboard.getName();

        FutureTask<Void> job = runningJobs.get(key);
        if (job != null) {
            Log.d(TAG, "execute: there is a job for this id");
        }

        // A finished entry (completed, failed or cancelled all make isDone true) is replaced; only
        // an unfinished one makes this call do nothing.
        if (job != null && !job.isDone()) {
            Log.d(TAG, "execute: there is a running job for this id");
            return;
        } else {
            job = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    manager.update(dashboard, step, forceFirmware, device);
                    // Reached only when update returns normally; if it throws, the FutureTask
                    // stores the exception and the entry stays, but isDone is true so the next
                    // call replaces it.
                    runningJobs.remove(key);
                    return null;
                }
            });

            Log.v(TAG, "adding job with key " + key);
            // The entry is stored before the pool can run the task, so the task's remove cannot
            // happen before this put.
            runningJobs.put(key, job);

            // Pass the task to the thread pool
            pool.execute(job);
        }
    }

    public void executeValidate(final Dashboard dashboard, final FirmwareUpdateProgressView.Step step, boolean forceFirmware, final Device device) {
        Log.d(TAG, "execute");
        final String key = dashboard.getName();

        FutureTask<Void> job = runningJobs.get(key);
        if (job != null) {
            Log.d(TAG, "execute: there is a job for this id");
        }

        if (job != null && !job.isDone()) {
            Log.d(TAG, "execute: there is a running job for this id");
            return;
        } else {
            job = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    manager.setValidatedDevice(device, dashboard.getFirmware());
                    // Reads only the first character of the firmware string as a number, e.g.
                    // "4.1.2" gives 4 and true, "3.9" gives false; an empty string or non-digit
                    // first character throws, and the FutureTask keeps that exception.
                    manager.validateFirmwareUpdate(Integer.valueOf(dashboard.getFirmware().substring(0,1)) >= 4, true);
                    runningJobs.remove(key);
                    return null;
                }
            });

            Log.v(TAG, "adding job with key " + key);
            runningJobs.put(key, job);

            // Pass the task to the thread pool
            pool.execute(job);
        }
    }

    public boolean isRunningFirmwareUpdate(final Dashboard dashboard) {
        FutureTask<Void> job = runningJobs.get(dashboard.getName());
        // True only while a job for this name is recorded and not yet finished.
        return job != null && !job.isDone();
    }

    public void cancel(final Dashboard dashboard) {
        FutureTask<Void> job = runningJobs.get(dashboard.getName());
        if (job != null) {
            // cancel(true) interrupts the pool thread if the job is running; the entry stays in
            // the map but isDone turns true, so a new job can start.
            job.cancel(true);
        }
    }

    public void onlyDownloadFirmware(final Dashboard dashboard){
        Log.d(TAG, "onlyDownloadFirmware");
        final String key = dashboard.getName();

        FutureTask<Void> job = runningJobs.get(key);
        if (job != null) {
            Log.d(TAG, "execute: there is a job for this id");
        }

        if (job != null && !job.isDone()) {
            Log.d(TAG, "execute: there is a running job for this id");
            return;
        } else {
            job = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    downloadInThread(dashboard);

                    runningJobs.remove(key);
                    return null;
                }
            });

            Log.v(TAG, "adding job with key " + key);
            runningJobs.put(key, job);

            // Pass the task to the thread pool
            pool.execute(job);
        }
    }

    /**
     * Runs on the calling thread; onlyDownloadFirmware calls it from a pool thread.
     */
    public void downloadInThread(Dashboard dashboard){
        NewFirmwareInfo wibeeeUpdate = dashboard.getNewFirmware();

        if (wibeeeUpdate == null) {
            Log.w(TAG, "Trying to update a dashboard that doesn't need update");
            return;
        }
        // Build the firmware file URL
        String url = ApplicationUtils.getFirmwareUpdatePrefix(context) + wibeeeUpdate.getFilename();
        String md5 = wibeeeUpdate.getHash();

        Log.d(TAG, "Trying to update wibeee firmware");
        Log.d(TAG, "firmware url: " + url + " md5: " + md5);
        Log.d(TAG, "downloadFirmwareIfNotExists: url: " + url + " md5: " + md5);

        File file = getFile();
        // Removing the old file first means the check below can only pass on bytes from this
        // download.
        if (file.exists()) {
            //borramos el fichero inicial del Wibeee
            file.delete();
        }

        // Download the firmware file
        try {
            // Download errors are only printed; the MD5 check below decides whether any file is
            // kept.
            FileUtils.downloadFile(url, FILE_NAME, context);
        } catch (Exception e) {
            e.printStackTrace();
        }


         // If the file is missing or its hash differs from the expected one, it is deleted so no
         // wrong firmware stays on disk.
         if (!existsFirmwareFile(md5)) {
            Log.d(TAG, "Firmware " + dashboard.getNewFirmware().getVersion() + " NO exists. Not downloading");
            File downloaded = getFile();
            if (downloaded.exists()) {
                downloaded.delete();
            }
        }
    }

    private boolean existsFirmwareFile(String md5) {
        File firmwareFile = getFile();
        Log.d(TAG, "checking existence: " + firmwareFile.getAbsolutePath());
        // The MD5 is computed only when the file exists.
        return firmwareFile.exists() && MD5.checkMD5(md5, firmwareFile);
    }
}
