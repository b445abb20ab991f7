/*
 * Builds a support email about one dashboard's device, with up to three camera photos attached.
 * onCreate restores the photo state, reads the dashboard extra and requests the device details.
 * When the details arrive, setEmailValues fills the form and swaps the progress bar for the form.
 * The photo button sends the camera to a file under external storage; onActivityResult records its
 * name in listPhotos and rebuilds the list, and a swipe deletes the file and empties its slot.
 * photoNumber and listPhotos are shared by all these paths and saved across recreation. The done
 * button sends everything through ACTION_SEND_MULTIPLE, and the screen finishes when that returns.
 */
package com.velvivia.senseye.view.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.APILoginTO;
import com.velvivia.senseye.models.DeviceDetailsTO;
import com.velvivia.senseye.models.common.Dashboard;
import com.velvivia.senseye.models.common.Device;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.UIUtils;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.components.WBTextView;
import com.velvivia.senseye.view.components.adapters.PhotoListAdapter;
import com.velvivia.senseye.webservices.DeviceServices;
import com.velvivia.senseye.webservices.ServiceLocator;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class EmailTDEActivity extends WibeeeBaseActivity {

    public static final String TAG = "EmailTDEActivity";

    /**
     * The extra under this key is read as a Parcelable Dashboard, and onCreate starts the device
     * request only when the key is present.
     */
    public static final String PARAM_DASHBOARD_ID = "param_dashboardId";

    /**
     * dashboard comes from the intent and device from the details response. Both feed the subject
     * in setEmailValues and sendEmail, so neither method can run before the response has set
     * device.
     */
    private Dashboard dashboard;
    private Device device;

    /**
     * These view fields stay null until EmailTDEActivity_ binds them in onViewChanged, which then
     * calls initActivity.
     */
    Toolbar toolbar;
    WBTextView toolbarTitle;
    ProgressBar progress;
    View networkErrorContainer;


    Button btnPhoto;
    ScrollView scrollViewEmail;
    RecyclerView recyclerPhotosEmail;

    /**
     * Adapter for photos recyclerview
     */
    private PhotoListAdapter mAdapter;

    WBFormRow formComentario;

    WBFormRow formSubject;

    WBFormRow formDestinatario;

    WBTextView tvDestinatario;

    WBTextView tvSubject;

    /**
     * Layout Manager for recycler view
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Request codes matched in onActivityResult; MY_PERMISSION_CAMERA is matched in
     * onRequestPermissionsResult.
     */
    protected static final int CAMERA_PIC_REQUEST = 5;
    protected static final int REQUEST_CODE_EMAIL = 7;
    /**
     * Photos held, including a capture still in progress: takePhoto adds one before the camera
     * returns, and a cancel or removeFile takes one away. The camera button refuses to start again
     * once this reaches 3.
     */
    private int photoNumber = 0;
    /**
     * Three slots of file names relative to the external storage directory, where null means the
     * slot is free. removeFile and sendEmail turn the same names back into full paths.
     */
    private String[] listPhotos = new String[3];
    /**
     * The file last handed to the camera or last deleted. onActivityResult takes the new slot's
     * name from it, so its path is saved with the state in case the screen is rebuilt while the
     * camera is open.
     */
    private File image;
    public static final int MY_PERMISSION_CAMERA = 12;

    /**
     * Keys for the bundle written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_PHOTO_NUMBER = "state_photoNumber";
    private static final String STATE_LIST_PHOTOS = "state_listPhotos";
    private static final String STATE_IMAGE = "state_image";

    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Log.v(TAG, "                  --------------on create--------            ");
        // The state is restored before initActivity builds its empty list; onRestoreInstanceState
        // later shows the restored names.
        if (savedInstanceState != null) {
            photoNumber = savedInstanceState.getInt(STATE_PHOTO_NUMBER, 0);
            String[] savedPhotos = savedInstanceState.getStringArray(STATE_LIST_PHOTOS);
            if (savedPhotos != null) {
                listPhotos = savedPhotos;
            }
            String imagePath = savedInstanceState.getString(STATE_IMAGE);
            if (imagePath != null) {
                image = new File(imagePath);
            }
        }
        // When started as EmailTDEActivity_, this runs before any view is bound. The callback only
        // touches views once the response arrives.
        if (getIntent().getExtras().containsKey(PARAM_DASHBOARD_ID)) {
            dashboard = getIntent().getExtras().getParcelable(PARAM_DASHBOARD_ID);
            getDevice();
        }

    }

    /**
     * Runs from the subclass's onViewChanged once the views exist. It shows the progress bar until
     * the device details arrive.
     */
    public void initActivity() {
        Log.v(TAG, "initActivity EmailTDEActivity");

        setDisplayHomeAsUpEnabled(toolbar);

        toolbarTitle.setText(getString(R.string.user_profile_email_label));


        setTitle("");
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the camera permission, the request is made instead, and
                // onRequestPermissionsResult takes the photo once it is granted.
                if (isCameraPermisionGranted()) {
                    // photoNumber also counts a pending capture, so a press while three are held
                    // shows the error instead of starting the camera.
                    if (photoNumber != 3)
                        takePhoto();
                    else
                        showErrorMessage("ONLY 3 PHOTOS, DELETE ONE OF THEM IF YOU WANT TAKE ANOTHER");
                } else
                    checkPermision();
            }
        });
        // The list starts empty here; onActivityResult and onRestoreInstanceState rebuild it over
        // listPhotos.
        initializeListPhotos(new String[0]);
        showProgress();

    }

    /**
     * Each call builds a new layout manager, adapter and ItemTouchHelper. The swipe callback
     * writes straight into listPhotos, so the adapter must be built over that array for row
     * positions to match slots.
     */
    private void initializeListPhotos(String[] photos) {

        layoutManager = new LinearLayoutManager(this);
        recyclerPhotosEmail.setLayoutManager(layoutManager);
        // Set adapter
        mAdapter = new PhotoListAdapter(photos);
        recyclerPhotosEmail.setAdapter(mAdapter);


        // No drag flags are given and onMove returns false, so rows can't be moved; a swipe either
        // way removes the row's photo.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                //Remove swiped item from list and notify the RecyclerView
                PhotoListAdapter.PhotoViewHolder viewHold = (PhotoListAdapter.PhotoViewHolder) viewHolder;
                // The row's text is taken as the file name handed to removeFile.
                String text = (String) viewHold.textView.getText();
                // The row position is used as the listPhotos index. The adapter was built over
                // listPhotos, so position i is slot i. An emptied row holds no photo to remove.
                if (listPhotos[viewHolder.getLayoutPosition()] != null) {
                    removeFile(text);
                }
                // A cleared slot is skipped by sendEmail when it builds the attachments.
                listPhotos[viewHolder.getLayoutPosition()] = null;

                mAdapter.notifyDataSetChanged();
            }

        });

        itemTouchHelper.attachToRecyclerView(recyclerPhotosEmail);

    }

    /**
     * Asks for device details using the token from the cached login. The form is filled only if
     * the body has a device. On failure or an empty body, the progress bar is hidden and an error
     * message is shown.
     */
    protected void getDevice() {

        DeviceServices gService =
                ServiceLocator.getInstance().getService(DeviceServices.class);

        APILoginTO loginTo = LocalCacheUtils.getFromCache(getApplicationContext(), APILoginTO.class);

        // The call carries the cached login token, the backend version and the dashboard's device
        // id.
        Call<DeviceDetailsTO> call = gService.getDeviceDetails(loginTo.getApiLogin().getGen_token(),
                ApplicationUtils.getBackendWebservicesVersion(this),
                dashboard.getIdDevice());


        call.enqueue(new retrofit2.Callback<DeviceDetailsTO>() {
            @Override
            public void onResponse(Call<DeviceDetailsTO> call, Response<DeviceDetailsTO> response) {
                // Retrofit returns a null body for a non-2xx response, so an error status also
                // ends in showDeviceError.
                DeviceDetailsTO devicesTO = response.body();
                if (devicesTO != null && devicesTO.getDevice() != null) {
                    device = devicesTO.getDevice();
                    setEmailValues();
                } else {
                    showDeviceError();
                }


            }

            @Override
            public void onFailure(Call<DeviceDetailsTO> call, Throwable t) {
                showDeviceError();
            }
        });


    }

    private void setEmailValues() {

        tvDestinatario.setText("À");
        tvSubject.setText("Subject");
        // The same fixed address that sendEmail puts in EXTRA_EMAIL.
        formDestinatario.setContent("noreply@support.example");
        // Example: a dashboard named A with description B and device MAC M gives "PDL:A - CHARGE:B
        // - MAC:M". sendEmail rebuilds this string instead of reading the field, so edits to the
        // field are not sent.
        formSubject.getContent().setText(
                "PDL:" + dashboard.getName() + " - " +
                        "CHARGE:" + dashboard.getDescription() + " - " +
                        "MAC:" + device.getMac());
        formComentario.setLabel("Rédiguez votre message");

        // Multi-line text input with each sentence capitalised, for the message body.
        formComentario.getContent().setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // This is reached only after device is set, so the form becomes visible only once the
        // subject could be built.
        hideProgress();
    }

    /**
     * Hides the progress bar but leaves the form hidden: showProgress set it to GONE, and only
     * hideProgress shows it again.
     */
    private void showDeviceError() {
        progress.setVisibility(View.GONE);
        showGenericErrorMessage();
    }

    /**
     * True only when CAMERA is granted at the time of the call.
     */
    private boolean isCameraPermisionGranted() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }

    private void checkPermision() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                MY_PERMISSION_CAMERA);
    }

    /**
     * Rebuilds the full path from the name the same way takePhoto did, lowers the counter and
     * deletes the file. image is left pointing at the deleted file.
     */
    private void removeFile(String name) {
        --photoNumber;
        String photoPath = Environment.getExternalStorageDirectory() + File.separator + name;
        image = new File(photoPath);
        image.delete();

    }

    /**
     * The counter is incremented first. The file is <deviceName>_<n>.jpg, n being the first free
     * slot (1 to 3), so no other photo is overwritten. onActivityResult puts this name in that
     * slot, and undoes the increment on cancel.
     * FileProvider.getUriForFile throws if the authority or its configured paths don't cover this
     * file.
     */
    private void takePhoto() {
        ++photoNumber;
        // Example: if freeSlot returns 1 and the device is named D, the path is the external
        // storage directory plus "D_2.jpg".
        String photoPath = Environment.getExternalStorageDirectory() + File.separator + device.getName() + "_"
                + (PhotoListAdapter.freeSlot(listPhotos) + 1) + ".jpg";
        image = new File(photoPath);
        Uri photoUri = FileProvider.getUriForFile(this, "com.velvivia.smartEnergy.fileprovider", image);

        // EXTRA_OUTPUT makes the camera write into image, so onActivityResult reads the name from
        // image and ignores the returned intent's data.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
    }

    private void sendEmail() {
        // The recipient and subject repeat what setEmailValues showed, and the body is the comment
        // field's text.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        String[] to = {"noreply@support.example"};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "PDL:" + dashboard.getName() + " - " +
                        "CHARGE:" + dashboard.getDescription() + " - " +
                        "MAC:" + device.getMac());
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, formComentario.getContent().getText());

        // Switching to ACTION_SEND_MULTIPLE lets EXTRA_STREAM carry a list of URIs; the
        // message/rfc822 type set above stays.
        emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        //convert from paths to Android friendly Parcelable Uri's
        if ((listPhotos[0] != null) && (listPhotos[0].length() != 0)) {
            String file1Path = Environment.getExternalStorageDirectory() + File.separator + listPhotos[0];
            uris.add(FileProvider.getUriForFile(this,
                    "com.velvivia.smartEnergy.fileprovider", new File(file1Path)));
        }
        if ((listPhotos[1] != null) && (listPhotos[1].length() != 0)) {
            String file1Path = Environment.getExternalStorageDirectory() + File.separator + listPhotos[1];
            uris.add(FileProvider.getUriForFile(this,
                    "com.velvivia.smartEnergy.fileprovider", new File(file1Path)));
        }
        if ((listPhotos[2] != null) && (listPhotos[2].length() != 0)) {
            String file1Path = Environment.getExternalStorageDirectory() + File.separator + listPhotos[2];
            uris.add(FileProvider.getUriForFile(this,
                    "com.velvivia.smartEnergy.fileprovider", new File(file1Path)));
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The result is used only to close this screen in onActivityResult.
        startActivityForResult(emailIntent, REQUEST_CODE_EMAIL);

    }

    /**
     * For the camera, any result other than cancel puts the new photo in its slot, the first free
     * one. A cancel rolls the counter back. The email request finishes the screen
     * whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_PIC_REQUEST) {
            if (resultCode != RESULT_CANCELED) {
                // The name of the file written in takePhoto()
                listPhotos[PhotoListAdapter.freeSlot(listPhotos)] = image.getName();
                // Rebuilding the adapter over listPhotos is how the new name appears in the list.
                initializeListPhotos(listPhotos);
            } else {
                --photoNumber;
            }
        }
        if (requestCode == REQUEST_CODE_EMAIL) {

            finish();
        }
    }

    /**
     * Bound to btn_done_email by EmailTDEActivity_. It needs a non-empty comment and a photo in
     * any slot.
     */
    void onClickBtnDone() {

        Log.v(TAG, "onClickBtnDoneEmail");

        //Check values
        if ((formComentario.getContent().getText().length() != 0) && (photoNumber > 0)) {


            sendEmail();
        } else {
            UIUtils.createErrorDialog(this,
                    R.string.generic_error_title,
                    R.string.error_register_all_data_obligatory, null).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The outcome is read from isCameraPermisionGranted, not from grantResults; a grant goes
        // straight to takePhoto.
        switch (permsRequestCode) {
            case MY_PERMISSION_CAMERA:
                if (isCameraPermisionGranted()) {
                    takePhoto();
                } else {
                    Toast.makeText(this, "REQUIRED PERMISSION", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home calls finish and then onBackPressed, which calls finish again after the default
        // back handling.
        if (id == android.R.id.home) {
            finish();
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The image path is saved only when a file has been used, so after a restore image
        // otherwise stays null.
        savedInstanceState.putInt(STATE_PHOTO_NUMBER, photoNumber);
        savedInstanceState.putStringArray(STATE_LIST_PHOTOS, listPhotos);
        if (image != null) {
            savedInstanceState.putString(STATE_IMAGE, image.getAbsolutePath());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, and so after initActivity set up the empty list. When a photo
        // is counted, the list is rebuilt over the restored names.
        if (photoNumber > 0) {
            initializeListPhotos(listPhotos);
        }
    }

    /**
     * showProgress and hideProgress toggle between the progress bar and the form, so only one of
     * the two is visible.
     */
    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        scrollViewEmail.setVisibility(View.GONE);
    }

    private void hideProgress() {
        scrollViewEmail.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

    }


}
