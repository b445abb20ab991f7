/*
 * Drives a firmware update of a device from start to finish and reports progress and errors as
 * FirmwareUpdateEvent posts. update() picks the device and the firmware file, then
 * downloadAndUpdateWibeee runs the steps: download firm.bin, read the current version, write the
 * image frame by frame to external memory, compare a local checksum with the device's, then reset
 * and, after a wait, check that the version changed. The step passed to update() chooses where
 * this sequence starts, because the switch cases run on into each other. oldVersion,
 * positionInicial and totalDataLength are set by earlier steps and read by later ones, so the step
 * methods depend on that order.
 */
package com.velvivia.senseye.business;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.events.FirmwareUpdateEvent;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.models.common.NewFirmwareInfo;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.FileUtils;
import com.velvivia.senseye.utils.MD5;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.components.FirmwareUpdateProgressView;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * One instance keeps state across an update run. The client and the frame size fields are changed
 * while it runs, so one instance should not run two updates at the same time.
 */
public class FirmwareUpdateManager extends BaseEventManager {

    private static final java.lang.String TAG = "FirmwareUpdateManager";
    private Context context;
    private FirmwareUpdateClient client;

    /**
     * Single file in the app's internal files directory, reused for download, MD5 check, sending
     * and CRC.
     */
    private String FILE_NAME="firm.bin";

    /**
     * Set to 60000 ms on both version paths before use; validateFirmwareUpdate sleeps this long
     * unless called from an abort.
     */
    public int TIME_TO_WAIT_UNTIL_WIBEEE_IS_REBOOTED_IN_MS=60000;

    private FirmwareUpdateProgressView.Step currentStep;

    /**
     * Four-byte length field sent with each full frame; it must match frameDataLengthInt, since
     * 0x000000F5 is 245.
     */
    byte[] frameDataLength={0x00,0x00,0x00,(byte)0xF5};
    int frameDataLengthInt=245;

    private String oldVersion;
    private long totalDataLength;
    /**
     * Start address of the image just written, from sendFirmware; the CRC check reads it, and
     * after a good update validateFirmwareUpdate stores it as the backup position.
     */
    private long positionInicial;

    /**
     * Keeps the application context rather than the caller's context.
     */
    public FirmwareUpdateManager(Context context){
        this.context = context.getApplicationContext();
        this.client = new FirmwareUpdateClient();
    }

    private File getFile (){
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getFilesDir();
        File file = new File(directory, FILE_NAME);
        return file;
    }

    /**
     * STEP picks the entry point of the step switch in downloadAndUpdateWibeee. A missing
     * new-firmware entry ends with ERROR_GETTING_VERSION before any step starts.
     */
    public void update(Dashboard dashboard, FirmwareUpdateProgressView.Step STEP, boolean coming_from_app, Device aDevice) {
        Log.d(TAG, "update");
        NewFirmwareInfo newFirmwareInfo = dashboard.getNewFirmware();
        if (newFirmwareInfo == null) {
            Log.w(TAG, "Trying to update a dashboard that doesn't need update");
            post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_GETTING_VERSION));
            return;
        }

        setCurrentStep(STEP);

        // When false, the device is fetched from the backend. When true, the passed device is used
        // and its IP is set to the default device IP.
        if (coming_from_app==false) {

            DeviceDetailsTO deviceDetailsTO;
            try {
                Log.v(TAG, "requesting device details");
                // A missing cached login or a failed call throws inside the try and becomes
                // ERROR_GETTING_VERSION.
                APILoginTO loginTO = LocalCacheUtils.getFromCache(context, APILoginTO.class);
                String gen_token = loginTO.getApiLogin().getGen_token();

                DeviceServices deviceServices = ServiceLocator.getInstance().getService(DeviceServices.class);
                String serverVersion = ApplicationUtils.getBackendWebservicesVersion(context);
                deviceDetailsTO = deviceServices.getDeviceDetails(gen_token, serverVersion, dashboard.getIdDevice()).execute().body();
            } catch (Exception e) {
                post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_GETTING_VERSION));
                return;
            }

            // If no details come back, the update is skipped with only a log line and no event is
            // posted.
            if (deviceDetailsTO != null && deviceDetailsTO.getDevice() != null) {
                client.setDevice(deviceDetailsTO.getDevice());
                String firmwareUrl = ApplicationUtils.getFirmwareUpdatePrefix(context) + newFirmwareInfo.getFilename();
                String md5 = newFirmwareInfo.getHash();

                Log.d(TAG, "Trying to update wibeee firmware");
                Log.d(TAG, "firmware url: " + firmwareUrl + " md5: " + md5);


                // Only the first character is read as the major version, so "4.1" gives 4. A
                // non-digit first character makes parseInt throw out of update.
                String version = newFirmwareInfo.getVersion();
                int v= Integer.parseInt(version.substring(0,1));

                downloadAndUpdateWibeee(firmwareUrl, md5, v);
            } else {
                Log.w(TAG, "Cannot retrieve device details. Skipping firmware update");
            }
        }else{

            client.setDevice(aDevice);

            String firmwareUrl = ApplicationUtils.getFirmwareUpdatePrefix(context) + newFirmwareInfo.getFilename();
            String md5 = newFirmwareInfo.getHash();
            client.getDevice().setIp(ApplicationUtils.getDefaultDeviceIp());

            Log.d(TAG, "Trying to update wibeee firmware");
            Log.d(TAG, "firmware url: " + firmwareUrl + " md5: " + md5);


            String version = newFirmwareInfo.getVersion();
            int v= Integer.parseInt(version.substring(0,1));

            downloadAndUpdateWibeee(firmwareUrl, md5, v);

        }

    }

    private String getAuthToken() {
        return SharedPreferencesManager.getStringValue(context, "token");
    }

    /**
     * v picks the frame size and, for 4 and up, a port change step first. Every exit from the main
     * try, early returns included, reaches the finally that disconnects the client.
     */
    private void downloadAndUpdateWibeee(String url, String md5, int v) {
        Log.d(TAG, "Firmware update");
        if (isCancelled()) {
            return;
        }

        // Version 4 and up use 1013 data bytes per frame (1024 - 11), and 0x000003F5 is 1013.
        // Older versions use 245.
        if(v>=4 ) {
            frameDataLength=new byte[]{0x00,0x00,0x03,(byte)0xF5};
            frameDataLengthInt=(1024-11);
            TIME_TO_WAIT_UNTIL_WIBEEE_IS_REBOOTED_IN_MS=60000; // 1 minute.

            // A separate short-lived client switches the module's port and waits 1 s. The finally
            // disconnects it on every path.
            FirmwareUpdateClient new_client = new FirmwareUpdateClient();
            new_client.setDevice(client.getDevice());
            try {
                new_client.connectNewModule();
                new_client.sendCommandChangePort();
                Thread.sleep(1000);
            } catch (IOException e) {
                Log.e(TAG, "Error checking version", e);
                post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_GETTING_VERSION));
                return;
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            } finally {
                new_client.disconnect();
            }



        }else{
            frameDataLength=new byte[]{0x00,0x00,0x00,(byte)0xF5};
            frameDataLengthInt=245;
            TIME_TO_WAIT_UNTIL_WIBEEE_IS_REBOOTED_IN_MS=60000; // 1 minute.
        }
        try {
            // No case has a break, so each entry runs every later case. STEP2 runs download,
            // version check, send and reset. STEP3 starts at sending and STEP4 only resets and
            // validates. Any other step enters at default, skipping the download but still reading
            // the version.
            switch (currentStep) {
                case STEP2:
                    setCurrentStep(FirmwareUpdateProgressView.Step.STEP2);
                    downloadFirmwareIfNotExists(url, md5);
                    if (isCancelled()) {
                        return;
                    }
                // The version read here becomes oldVersion, which validateFirmwareUpdate compares
                // against after reboot.
                default:
                    try {
                        client.connect();
                        setCurrentStep(FirmwareUpdateProgressView.Step.STEP1);
                        oldVersion = client.checkVersion();
                    } catch (IOException e) {
                        Log.e(TAG, "Error checking version", e);
                        post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_GETTING_VERSION));
                        return;
                    }
                    if (isCancelled()) {
                        return;
                    }
                // Entries at STEP3 or STEP4 have not connected yet, so reconnect() opens the link
                // only when needed.
                case STEP3:
                    reconnect();
                    setCurrentStep(FirmwareUpdateProgressView.Step.STEP3,0);

                    Log.d(TAG, "loadBinary");

                    boolean result = sendFirmware();
                    if(!result) {
                       return;
                    }

                    // Must run after sendFirmware, which sets totalDataLength and positionInicial.
                    boolean external_crc=validateExternalCRC();
                    if(!external_crc) return;

                    if (isCancelled()) {
                        return;
                    }

                    // Disabled here before the reset; validateFirmwareUpdate writes the flag
                    // enabled again whether the version changed or not.
                    client.writeFlagDisabled();
                case STEP4:
                    reconnect();
                    setCurrentStep(FirmwareUpdateProgressView.Step.STEP4);

                    client.reset();

                    // Uses the same major version test as above to decide on the port change step
                    // after reboot.
                    validateFirmwareUpdate((v>=4),false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while trying to update wibeee device firmware", e);
            post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_UPDATING_FIRMWARE));
        } finally {
            Log.d(TAG, "downloadAndUpdateWibeee: Disconnect");
            client.disconnect();
        }
    }

    private void reconnect() throws IOException {
        if (!client.isConnected()) {
            client.connect();
        }
    }

    /**
     * A stale file is deleted before the download. If the MD5 still does not match afterwards, the
     * thrown exception reaches the caller's catch and ERROR_UPDATING_FIRMWARE is posted.
     */
    private void downloadFirmwareIfNotExists(String url, String md5) throws Exception {
        Log.d(TAG, "downloadFirmwareIfNotExists: url: " + url + " md5: " + md5);
        if (!existsFirmwareFile(md5)) {
            //remove old version
             File file;
            file= getFile();
            if(file.exists()) file.delete();

            FileUtils.downloadFile(url, FILE_NAME, context);

            if (!existsFirmwareFile(md5)) {
                throw new Exception("Error md5 checksum. File " + file.getAbsolutePath() + " md5: " + md5);
            }
        } else {
            Log.d(TAG, "Firmware update exists and MD5 matches. Not downloading");
        }
    }

    private boolean existsFirmwareFile(String md5) {
        File file = getFile();
        Log.d(TAG, "checking existence: " + file.getAbsolutePath());
        return file.exists() && MD5.checkMD5(md5, file);
    }

    /**
     * Validation after a reconnect may run in a process that did not run the update: the device at
     * the meter's access point and the dashboard's firmware then stand for the update's own state.
     */
    public void setValidatedDevice(Device device, String firmware) {
        // Fills only what a run in this process has not already set.
        if (client.getDevice() == null) {
            device.setIp(ApplicationUtils.getDefaultDeviceIp());
            client.setDevice(device);
        }
        if (oldVersion == null) {
            oldVersion = firmware;
        }
    }

    /**
     * oldVersion must be non-null by now, either from the version read during the default step or
     * from setValidatedDevice, or the equals call throws.
     */
    public void validateFirmwareUpdate(boolean new_device,boolean from_abort) throws Exception {
        Log.d(TAG, "validateFirmwareUpdate: Bootloading waiting time: "+TIME_TO_WAIT_UNTIL_WIBEEE_IS_REBOOTED_IN_MS+" ms");

        if(from_abort==false) {
            Thread.sleep(TIME_TO_WAIT_UNTIL_WIBEEE_IS_REBOOTED_IN_MS);
            setCurrentStep(FirmwareUpdateProgressView.Step.STEP5);
        }

        // Newer modules need the port change again after reboot before the main client can
        // connect.
        if (new_device) {
            FirmwareUpdateClient new_client = new FirmwareUpdateClient();
            new_client.setDevice(client.getDevice());
            try {


                new_client.connectNewModule();
                new_client.sendCommandChangePort();
                Thread.sleep(1000);

            } catch (IOException e) {
                Log.e(TAG, "Error connectiong Wibeee", e);
                post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_CONNECT_WIBEEE));
                return;

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "Error connectiong Wibeee", e);
                post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_CONNECT_WIBEEE));
                return;
            } finally {
                new_client.disconnect();
            }
        }

        client.connect();

        String newVersion = client.checkVersion();
        Log.d(TAG, "validateFirmwareUpdate: new version: " + newVersion + " old version: " + oldVersion);
        // A changed version counts as success and the new image's start becomes the backup
        // position. The next sendFirmware reads that back and writes to the other address.
        if (!oldVersion.equals(newVersion)) {
            Log.d(TAG, "validateFirmwareUpdate: Versions doesn't matches. Firmware update is correctly installed");
            client.writeFlagEnabled();
            client.writeBackupPosition(positionInicial);
        }else{
            Log.d(TAG, "validateFirmwareUpdate: Version matches. Failed firmware update");
            client.writeFlagEnabled();
            post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_UPDATING_FIRMWARE));
        }



        // For newer modules the final port command is sent and the client disconnected before
        // STEP6 is posted. A failure there posts ERROR_GETTING_VERSION instead of STEP6.
        if (new_device) {
            try {


                client.sendCommandChangePortFinally();
                Thread.sleep(2000);
                client.disconnect();

                currentStep = FirmwareUpdateProgressView.Step.STEP6;
                postCurrentStep();

            } catch (IOException e) {
                Log.e(TAG, "Error checking version", e);
                post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_GETTING_VERSION));
                return;

            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "Error checking version", e);
                post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_GETTING_VERSION));
                return;
            }
        }else{
            currentStep = FirmwareUpdateProgressView.Step.STEP6;
            postCurrentStep();
        }
    }



    /**
     * Sums the file as 16-bit words and folds the carries, then takes the complement. For example,
     * a sum of 0x1FFFE folds to 0xFFFF, whose complement is 0. Only totalDataLength / 2 words are
     * read, so a last odd byte is not counted. The result must equal the value the device computes
     * over the same address range.
     */
    private boolean validateExternalCRC() throws Exception{
        FileInputStream fis=new FileInputStream(getFile());

        Log.d(TAG,"validateExternalCRC: Validating CRC");

        long sum = 0;
        for (int i = 0; i < (int) (totalDataLength / 2); i++) {
            byte[] word = new byte[2];
            fis.read(word);
            sum += (int) client.twoBytesToNumber(word);
        }
        fis.close();
        // Fold the carries twice into the low 16 bits
        sum = (sum >> 16) + (sum & 0xFFFF);
        sum = (sum >> 16) + (sum & 0xFFFF);

        long crc = (~sum) & 0xFFFF;
        Log.d(TAG, "validateExternalCRC: local application CRC: "+crc);

        Log.d(TAG,"validateExternalCRC: positionInicial: "+positionInicial);
        Log.d(TAG,"validateExternalCRC: totalDataLength: "+totalDataLength);

        int crce=client.cRCexternal(positionInicial,totalDataLength);
        Log.d(TAG,"External memory CRC: " + crce+" total: "+crc);

        if(crc!=crce){
            Log.e(TAG,"validateExternalCRC: loadBinary: CRC doesn't match file: "+ crc+" CRC External: "+crce);
            post(new FirmwareUpdateEvent(FirmwareUpdateEvent.Error.ERROR_UPDATING_FIRMWARE));
            return false;
        }

        return true;

    }




    /**
     * Writes the file to the device address that is the backup position with bit 20 toggled, so a
     * backup of 0 gives 0x100000 and 0x100000 gives 0. That address is stored both on the device
     * and in positionInicial before sending starts.
     */
    private boolean sendFirmware() throws Exception {

            Log.d(TAG, "sendFirmware");


            long positionBackup = client.readBackupPosition();
            long newFWpositionInt = positionBackup ^ 0x100000;
            positionInicial=newFWpositionInt;

            Log.d(TAG, "Backup Position: " + positionBackup);
            Log.d(TAG, "New Firmware Position: " + newFWpositionInt);
            client.writeNewFWPosition(newFWpositionInt);

            Log.d(TAG, "Sending firmware to wibeee");

            totalDataLength = getFile().length();
            Log.d(TAG,"File length: "+totalDataLength);
            // For example, a 10000 byte file with 245-byte frames gives N = 40 full frames (9800
            // bytes) and rest = 200 for the final frame.
            int N = (int) (totalDataLength / frameDataLengthInt);
            int rest = (int) totalDataLength % (frameDataLengthInt);
            Log.d(TAG, "Loop count: " + N+" rest: "+rest);

            positionInicial=newFWpositionInt;
            int total = 0;
            Log.d(TAG,"newFWpositionInt: "+newFWpositionInt);
            ByteBuffer buffer = ByteBuffer.allocate(frameDataLengthInt);

            if (isCancelled(1)) {return false;}

            Log.d(TAG, "sending file to wibeee");
            FileInputStream fis = new FileInputStream(getFile());
            try {

            int i=0;
            int percentage=1;
            for (i = 0; i < N; i++) {
                Log.d(TAG,"loadBinary: frame : "+(i+1)+" of "+N);
                // Each frame length counts 8 bytes on top of the data, so a full 245-byte frame
                // reports 253.
                int frame_length = 8;
                ((Buffer) buffer).clear();
                int x = 0;
                while (x < frameDataLengthInt) {
                    int byte_int;
                    byte[] word = new byte[1];
                    byte_int = fis.read(word, 0, 1);
                    total += byte_int;
                    buffer.put(word[0]);
                    x++;
                    frame_length ++;
                }
                // Full frames use the fixed length field, and the address moves on by one frame
                // after each write.
                client.writeExternal(frame_length, newFWpositionInt, frameDataLength, buffer.array());
                Log.d(TAG, "Buffer length: " + buffer.array().length);
                Log.d(TAG, "Frame length: " + frame_length);
                Log.d(TAG, "New Firmware position: " + newFWpositionInt);
                newFWpositionInt += frameDataLengthInt;
                // Divided by N + 1 so the full frames stay under 100: with N = 40 the last frame
                // shows 3900 / 41 = 95.
                percentage = (i * 100) / (N + 1);
                postCurrentStep(percentage);
                if (isCancelled(percentage)) {return false;}

            }


            Log.d(TAG, "sending data to wibeee");
            // A new buffer sized to the remainder. When rest is 0 a frame with no data, and a
            // length of 8, is still sent.
            buffer = ByteBuffer.allocate(rest);

            int frame_length = 8;

            int x = 0;
            while (x < rest) {
                int byte_int;
                byte[] word = new byte[1];
                byte_int=fis.read(word,0,1);
                total +=byte_int;
                buffer.put(word[0]);
                x++;
                frame_length++;

                // Checked after every remainder byte, so each byte also posts a progress event.
                if (isCancelled(percentage)) {return false;}
            }
            postCurrentStep(percentage);

            // The remainder frame sends its own length as four bytes instead of the fixed frame
            // length field.
            client.writeExternal(frame_length, newFWpositionInt, client.numberToFourBytes(rest), buffer.array());
            Log.d(TAG, "Buffer length: " + buffer.array().length);
            Log.d(TAG, "Frame lenght: " + frame_length);
            Log.d(TAG, "New Firmware position: " + newFWpositionInt);
            Log.d(TAG, "Total bytes read: " + total);

            return !isCancelled(percentage);
            } finally {
                fis.close();
            }
    }


    /**
     * Thread.interrupted() clears the flag, so each cancel is reported once, and every check also
     * posts the current progress.
     */
    private boolean isCancelled(int percentage) {
        postCurrentStep(percentage);
        return Thread.interrupted();
    }

    private boolean isCancelled() {
        postCurrentStep();
        boolean interrupted = Thread.interrupted();
        Log.d(TAG, "isCancelled: " + interrupted);
        return interrupted;
    }

    private void postCurrentStep() {
        post(new FirmwareUpdateEvent(currentStep));
    }

    private void setCurrentStep(FirmwareUpdateProgressView.Step currentStep) {
        this.currentStep = currentStep;
        postCurrentStep();
    }

    /**
     * Posts the step together with a percentage, so the view gets both in one event.
     */
    private void setCurrentStep(FirmwareUpdateProgressView.Step currentStep, int percentage) {
        this.currentStep = currentStep;
        postCurrentStep(percentage);
    }


    private void postCurrentStep(int percentage) {
        post(new FirmwareUpdateEvent(currentStep, percentage));
    }


}
