package com.velvivia.senseye.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivia.senseye.R;
import com.velvivia.senseye.view.activities.MenuEmailTDEActivity_;
import com.velvivia.senseye.view.components.WBFormRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-mail form of the drawer: a comment and up to three camera photos, sent with an e-mail
 * intent. A swiped photo is gone from the mail and the next photo takes its slot, not another's.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuEmailTDEPhotosTest {

    @Test
    public void theMailCarriesTheCommentAndThePhotosKeptAfterASwipe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MenuEmailTDEActivity_ activity = Robolectric.buildActivity(MenuEmailTDEActivity_.class).setup().get();

        // Without a comment nothing is sent.
        activity.findViewById(R.id.btn_done_email).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());

        takePhoto(activity, "first");
        takePhoto(activity, "second");
        swipe(activity, 0);
        assertEquals(false, new File(Environment.getExternalStorageDirectory(), "photoTeewee_1.jpg").exists());
        // The empty third row holds no photo: swiping it changes nothing.
        swipe(activity, 2);

        // The photo kept in the second slot is enough to send.
        ((WBFormRow) activity.findViewById(R.id.form_comentario)).getContent().setText("Meter reading attached");
        assertEquals(List.of("photoTeewee_2.jpg"), send(activity));

        File third = takePhoto(activity, "third");
        takePhoto(activity, "fourth");
        // The three slots are full: no camera for another.
        activity.findViewById(R.id.btnPhoto).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The third photo took the swiped slot; the second kept its own file.
        assertEquals(List.of(third.getName(), "photoTeewee_2.jpg", "photoTeewee_3.jpg"), send(activity));
        assertEquals("third", read(third));
        assertEquals("second", read(new File(Environment.getExternalStorageDirectory(), "photoTeewee_2.jpg")));
    }

    /** Presses Send: the mail carries the comment and the names of the photos attached. */
    private static List<String> send(Activity activity) {
        activity.findViewById(R.id.btn_done_email).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Meter reading attached", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        ArrayList<Uri> photos = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> attached = new ArrayList<>();
        for (Uri photo : photos) {
            attached.add(photo.getLastPathSegment());
        }
        return attached;
    }

    /** Presses the photo button and plays the camera: it writes the file it was given. */
    private static File takePhoto(Activity activity, String content) throws Exception {
        activity.findViewById(R.id.btnPhoto).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** A swipe as the list's ItemTouchHelper reports it. */
    private static void swipe(Activity activity, int position) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_photos_email);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper))
                .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
