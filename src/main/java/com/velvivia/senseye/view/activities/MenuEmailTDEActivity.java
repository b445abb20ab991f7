/*
 * Collects a comment and up to three camera photos, then hands them with a fixed recipient to an
 * email app as one multi-attachment message. Photos are written to the external storage root as
 * photoTeewee_N.jpg, where N is the slot number plus one. Their names live in listPhotos by slot,
 * and photoNumber counts them. The camera intent, swipe-to-delete, saved state and sendEmail all
 * read or change these two fields, so they must stay in step. A CameraX preview with a QR analyzer
 * can fill pdl and ndlc, which go into the subject. Views must be bound before initActivity runs.
 */
package com.velvivia.senseye.view.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Image;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.velvivia.senseye.R;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.PhotoListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * Activité Email
 *
 *
 */
public class MenuEmailTDEActivity extends WibeeeBaseActivity {

    /**
     * Request code for the capture intent; onActivityResult uses it to fill a slot or undo the
     * count.
     */
    protected static final int CAMERA_PIC_REQUEST = 5;
    /**
     * Request code for the email intent; any return with it closes the activity.
     */
    protected static final int REQUEST_CODE_EMAIL = 7;

    public static final String TAG = "MenuEmailTDEActivity";

    Toolbar toolbar;

    WBTextView toolbarTitle;

    ProgressBar progress;

    View networkErrorContainer;

    Button btnPhoto;

    ScrollView scrollViewEmail;

    RecyclerView recyclerPhotosEmail;

    WBFormRow formComentario;

    WBFormRow formSubject;

    WBFormRow formDestinatario;

    WBTextView tvDestinatario;

    WBTextView tvSubject;

    Button btnQr;

    TextureView textureView;

    LinearLayout llEmail;

    LinearLayout llScan;

    /**
     * Incremented in takePhoto before the camera answers, then decremented on cancel or swipe; the
     * photo button refuses a fourth capture when it reaches 3.
     */
    private int photoNumber = 0;
    private File image;
    /**
     * Slot-indexed file names relative to the external storage root; null marks an empty slot. The
     * length of 3 matches the photo limit.
     */
    private String[] listPhotos = new String[3];

    private static final String STATE_PHOTO_NUMBER = "state_photoNumber";
    private static final String STATE_LIST_PHOTOS = "state_listPhotos";

    /**
     * Set only by closeCam from a scanned QR value and read by sendEmail for the subject.
     */
    private String pdl;
    private String ndlc;

    private PhotoListAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private ImageAnalysis imageAnalysis;
    private ImageAnalysisConfig imageAnalysisConfig;
    private FirebaseVisionBarcodeDetector detector;
    private boolean buttonPressed;
    private FirebaseVisionBarcodeDetectorOptions options;
    protected Dialog dialog;

    public Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Log.v(TAG, "                  --------------on create--------            ");
    }

    /**
     * Appelé une fois DOM modifié
     */
    public void initActivity() {
        // Runs from the subclass's onViewChanged, so every view field is already bound here.
        Log.v(TAG, "initActivity MenuEmailTDEActivity");

        setDisplayHomeAsUpEnabled(toolbar);
        toolbarTitle.setText(getString(R.string.user_profile_email_label));
        setTitle("");

        // Hidden here; setEmailValues just below makes llEmail visible again.
        llEmail.setVisibility(View.GONE);
        btnQr.setVisibility(View.GONE);

        hideProgress();

        setEmailValues();

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without permission it only asks, and onRequestPermissionsResult starts the
                // capture once permission is granted.
                if(isCameraPermisionGranted()) {
                    if (photoNumber != 3) {
                        takePhoto();
                    }else{
                        showErrorMessage("ONLY 3 PHOTOS, DELETE ONE OF THEM IF YOU WANT TAKE ANOTHER");
                    }
                }else{
                    checkPermision();
                }
            }
        });

        // Starts with an empty adapter, not listPhotos; rows appear after the first photo returns
        // or after a restore.
        initializeListPhotos(new String[0]);
    }

    private void startCamera(){

        // Dims the form while the preview runs; closeCam sets the alpha back to 1.
        scrollViewEmail.setAlpha((float) 0.5);

        PreviewConfig mPreviewConfig = new PreviewConfig.Builder().build();
        Preview mPreview = new Preview(mPreviewConfig);
        mPreview.setOnPreviewOutputUpdateListener(
                new Preview.OnPreviewOutputUpdateListener() {
                    @Override
                    public void onUpdated(Preview.PreviewOutput output) {
                        // Re-adds the TextureView as the first child of its parent before giving
                        // it the new preview surface.
                        ViewGroup parent = (ViewGroup) textureView.getParent();
                        parent.removeView(textureView);
                        parent.addView(textureView, 0);

                        textureView.setSurfaceTexture(output.getSurfaceTexture());

                    }
                });

        imageAnalysisConfig =
                new ImageAnalysisConfig.Builder().build();

        imageAnalysis = new ImageAnalysis(imageAnalysisConfig);
        QrAnalyzer qrCodeAnalyzer = new QrAnalyzer();
        // Frames are analysed on the AsyncTask thread pool, off the main thread.
        imageAnalysis.setAnalyzer(
                AsyncTask.THREAD_POOL_EXECUTOR, qrCodeAnalyzer);

        // Binds preview and analysis to this activity's lifecycle; closeCam releases both with
        // CameraX.unbindAll.
        CameraX.bindToLifecycle(this, mPreview, imageAnalysis);

    }

    /**
     * Each call builds a new layout manager, adapter and swipe helper. Callers pass the shared
     * listPhotos after a capture or a restore.
     */
    private void initializeListPhotos(String[] listPhotos){
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);

        recyclerPhotosEmail.setLayoutManager(layoutManager);

        // specify an adapter
        mAdapter = new PhotoListAdapter(listPhotos);
        recyclerPhotosEmail.setAdapter(mAdapter);

        // Drag directions 0 turn off reordering; a swipe in either direction deletes the row.
        ItemTouchHelper helper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Takes the file name from the row text, while the emptiness test uses listPhotos
                // at the same position.
                String file = (String) ((PhotoListAdapter.PhotoViewHolder)viewHolder).textView.getText();
                // An empty row holds no photo to remove.
                if (MenuEmailTDEActivity.this.listPhotos[viewHolder.getLayoutPosition()] != null) {
                    removeFile(file);
                }
                // The slot is cleared even when it was already empty.
                MenuEmailTDEActivity.this.listPhotos[viewHolder.getLayoutPosition()] = null;
                mAdapter.notifyDataSetChanged();
            }
        });

        helper.attachToRecyclerView(recyclerPhotosEmail);
    }

    private boolean isCameraPermisionGranted(){
        // Checked at the moment of use, not cached, so a permission revoked in settings is seen on
        // the next press.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermision() {
        // The answer comes back in onRequestPermissionsResult under MY_PERMISSION_CAMERA.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSION_CAMERA);
    }

    public static final int MY_PERMISSION_CAMERA = 12;

    private void removeFile(String file){
        // The count drops before the delete, and the result of File.delete is ignored, so the
        // count falls even if no file is removed.
        photoNumber -= 1;
        String rootPath = Environment.getExternalStorageDirectory() + File.separator;
        String filePath = rootPath.concat(file);

        image = new File(filePath);
        image.delete();
    }

    private void takePhoto(){
        // Counted before the camera result; onActivityResult subtracts it again when the capture
        // is cancelled.
        photoNumber += 1;
        String rootPath = Environment.getExternalStorageDirectory() + File.separator;
        // The first free slot names the file: slot 1 gives photoTeewee_2.jpg under the external
        // storage root; onActivityResult fills that slot with the same name.
        String photoFile = rootPath.concat("photoTeewee_"+ (PhotoListAdapter.freeSlot(listPhotos) + 1) +".jpg");

        image = new File(photoFile);

        // A FileProvider content Uri lets the camera app write into this file. The authority must
        // match a provider declared for the app.
        Uri photoURI = FileProvider.getUriForFile(this, "com.velvivia.smartEnergy.fileprovider", image);

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);

        // The result arrives in onActivityResult with CAMERA_PIC_REQUEST.
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);

    }

    private void sendEmail(){
        Intent sendEmail = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email-capable apps.
        sendEmail.setType("message/rfc822");
        sendEmail.putExtra(Intent.EXTRA_EMAIL, new String[] {"noreply@support.example"});
        // With no scan yet, pdl and ndlc are still unset when concatenated here.
        sendEmail.putExtra(Intent.EXTRA_SUBJECT, "PDL:" +pdl+ " - CHARGE:" + ndlc);
        sendEmail.putExtra(Intent.EXTRA_TEXT, formComentario.getContent().getText());

        // The action changes to SEND_MULTIPLE after the extras are added, so a list of streams can
        // follow.
        sendEmail.setAction(Intent.ACTION_SEND_MULTIPLE);

        // Each filled slot adds one content Uri, in slot order. With slots 0 and 2 filled and slot
        // 1 null, the list holds two Uris.
        ArrayList<Uri> files = new ArrayList<>();

        if(listPhotos[0] != null && listPhotos[0].length()!= 0){
            String rootPath = Environment.getExternalStorageDirectory() + File.separator;
            String photoFile = rootPath.concat(listPhotos[0]);

            Uri photoURI = FileProvider.getUriForFile(this, "com.velvivia.smartEnergy.fileprovider", new File(photoFile));

            files.add(photoURI);
        }

        if(listPhotos[1] != null && listPhotos[1].length()!= 0){
            String rootPath = Environment.getExternalStorageDirectory() + File.separator;
            String photoFile = rootPath.concat(listPhotos[1]);

            Uri photoURI = FileProvider.getUriForFile(this, "com.velvivia.smartEnergy.fileprovider", new File(photoFile));

            files.add(photoURI);
        }

        if(listPhotos[2] != null && listPhotos[2].length()!= 0){
            String rootPath = Environment.getExternalStorageDirectory() + File.separator;
            String photoFile = rootPath.concat(listPhotos[2]);

            Uri photoURI = FileProvider.getUriForFile(this, "com.velvivia.smartEnergy.fileprovider", new File(photoFile));

            files.add(photoURI);
        }

        sendEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        // Started for a result so that returning from the email app reaches onActivityResult and
        // finishes this screen.
        startActivityForResult(sendEmail, REQUEST_CODE_EMAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // to image capture
        if (requestCode == CAMERA_PIC_REQUEST) {
            // 0 is RESULT_CANCELED; any other result code counts as a taken photo.
            if(resultCode != 0) {
                // Only the free slot the camera wrote for is filled, so a swiped slot stays empty
                // until a new photo takes it.
                int slot = PhotoListAdapter.freeSlot(listPhotos);
                listPhotos[slot] = "photoTeewee_" + (slot + 1) + ".jpg";
                // Rebuilds the list with the new name so the row appears.
                initializeListPhotos(listPhotos);
            }else{
                // Undoes the increment from takePhoto, because no file was kept.
                photoNumber -= 1;
            }
        }

        if (requestCode == REQUEST_CODE_EMAIL) {
            // Sent or abandoned, any return from the email app ends the activity.
            finish();
        }
    }

    /**
     * Bound to the btn_done_email view by the subclass.
     */
    void onClickBtnDone() {
        Log.v(TAG, "onClickBtnDoneEmail");

        // Sending needs a non-empty comment and a photo in any slot.
        if (formComentario.getContent().getText().length() != 0 && photoNumber > 0) {
            sendEmail();
        } else {
            UIUtils.createErrorDialog(this, R.string.generic_error_title, R.string.error_register_all_data_obligatory, null).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera code is handled. It re-checks the live permission state instead of
        // reading grantResults.
        switch (requestCode){
            case MY_PERMISSION_CAMERA: {
                if (isCameraPermisionGranted()) {
                    // When permission is granted, the capture starts at once without another
                    // button press.
                    takePhoto();
                } else {
                    Toast.makeText(this, "REQUIRED PERMISSION", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*************************************************************************************
     * Listeners
     */

    /**
     * Appelé quand l'utilisateur appuie sur un bouton de la barre d'action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Comprendre quel bouton a été activé en comparant son ID.
        switch (item.getItemId()) {
            // finish() is followed by onBackPressed, which also calls finish().
            case android.R.id.home:
                finish();
                onBackPressed();
                break;
        }
        // The superclass still sees every item, including home.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both the count and the slot names keeps the photo list through recreation such as
        // rotation.
        outState.putInt(STATE_PHOTO_NUMBER, photoNumber);
        outState.putStringArray(STATE_LIST_PHOTOS, listPhotos);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so it replaces the empty list built by initActivity. The array is
        // swapped only when one was saved, and rows are rebuilt only when photoNumber is above 0.
        photoNumber = savedInstanceState.getInt(STATE_PHOTO_NUMBER, 0);
        String[] savedPhotos = savedInstanceState.getStringArray(STATE_LIST_PHOTOS);
        if (savedPhotos != null) {
            listPhotos = savedPhotos;
        }
        if (photoNumber > 0) {
            initializeListPhotos(listPhotos);
        }
    }

    /*************************************************************************************
     * Méthodes utilitaires
     */

    private void showProgress() {
        // Shows the spinner in place of the form; hideProgress reverses this.
        progress.setVisibility(View.VISIBLE);
        scrollViewEmail.setVisibility(View.GONE);
    }

    private void hideProgress() {
        scrollViewEmail.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating items, so the toolbar shows no menu entries; home still
        // reaches onOptionsItemSelected.
        return true;
    }

    /**
     * Per-frame analyzer that looks only for QR codes and passes the first valid payloads to
     * closeCam.
     */
    private class QrAnalyzer implements ImageAnalysis.Analyzer {

        /**
         * Maps a CameraX rotation in degrees to the Firebase constant, for example 90 to
         * ROTATION_90. Any other angle throws IllegalArgumentException.
         */
        private int degreesToFirebaseRotation(int degrees) {
            switch (degrees) {
                case 0:
                    return FirebaseVisionImageMetadata.ROTATION_0;
                case 90:
                    return FirebaseVisionImageMetadata.ROTATION_90;
                case 180:
                    return FirebaseVisionImageMetadata.ROTATION_180;
                case 270:
                    return FirebaseVisionImageMetadata.ROTATION_270;
                default:
                    throw new IllegalArgumentException(
                            "Rotation must be 0, 90, 180, or 270.");
            }
        }

        @Override
        public void analyze(ImageProxy imageProxy, int degrees) {

            // Frames with no proxy or no backing image are skipped.
            if (imageProxy == null || imageProxy.getImage() == null) {
                return;
            }

            // The options and the detector are built again for each frame and stored in the outer
            // fields.
            options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                    .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                    .build();

            detector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);

            Image mediaImage = imageProxy.getImage();
            int rotation = degreesToFirebaseRotation(degrees);
            FirebaseVisionImage image =
                    FirebaseVisionImage.fromMediaImage(mediaImage, rotation);

            // Detection is asynchronous; the Task listeners registered without an executor run on
            // the main thread, where closeCam updates views.
            detector.detectInImage(image)
                    .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                        @Override
                        public void onSuccess(List<FirebaseVisionBarcode> barcodes) {

                            if ((barcodes!=null) && (barcodes.size()>0)) {
                                for (FirebaseVisionBarcode barcode: barcodes) {
                                    String rawValue = barcode.getRawValue();

                                    // The first 14 characters are the PDL, character 14 is dropped
                                    // as a separator, and the rest is the charge. A 20-character
                                    // value gives pdl from indices 0 to 13 and ndlc from 15 to 19.
                                    // A null value or one shorter than 15 characters is skipped.
                                    if (rawValue == null || rawValue.length() < 15) {
                                        continue;
                                    }
                                    String pdl = rawValue.substring(0, 14);

                                    String ndlc = rawValue.substring(15, rawValue.length());

                                    // Called once for each valid barcode, so with several codes in
                                    // one frame the last one's values stay in pdl and ndlc.
                                    closeCam(pdl, ndlc);
                                }
                            }

                        }
                    })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                // Failures are ignored; the next frame is simply analysed again.
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                }
                            });

        }

    }

    /**
     * Reuses the existing dialog and shows it again only when it is hidden.
     */
    protected void showDialogQR() {
        if (dialog == null)
            dialog = ProgressDialog.show(this, null, getString(R.string.loading));
        else if (!dialog.isShowing()) dialog.show();
    }

    /**
     * Passing true also drops the reference, so the next showDialogQR builds a new dialog.
     */
    protected void dismissDialog(boolean clearDialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (clearDialog) {
            dialog = null;
        }
    }

    /**
     * Stops the camera, hides the preview, restores the form's opacity and shows a loading dialog
     * for about one second before storing the scanned values.
     */
    private void closeCam(String pdl, String charge){
        CameraX.unbindAll();
        textureView.setVisibility(View.GONE);
        scrollViewEmail.setAlpha((float)1);

        showDialogQR();

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run () {
                // Runs on the Timer's own background thread after 1000 ms. cancel() then ends that
                // thread after its single run.
                dismissDialog(true);
                timer.cancel();
            }
        };
        timer.schedule(task, 1000);

        buttonPressed = false;
        // Kept for the subject that sendEmail builds.
        this.pdl = pdl;
        this.ndlc = charge;

        setEmailValues();
    }

    /**
     * Fills the fixed labels and recipient, then makes the comment field multi-line with sentence
     * capitals before showing the email block.
     */
    private void setEmailValues(){
        tvDestinatario.setText("À");
        tvSubject.setText("Subject");

        formDestinatario.setContent("noreply@support.example");

        formComentario.setLabel("Rédiguez votre message");
        formComentario.getContent().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        llEmail.setVisibility(View.VISIBLE);
    }
}
