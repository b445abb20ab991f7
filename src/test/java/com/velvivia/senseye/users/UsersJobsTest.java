/*
 * Drives the user-administration screens of a signed-in MainActivity_ and checks each outcome on
 * the backend through direct Retrofit calls. Before each test the StandIns start, the demo user is
 * signed in and the main screen is built. Tests reach screens from the drawer (openOwnProfile,
 * openUserList) or from the user list (openViewer, openAddUser). Each of these takes the intent
 * the main screen just started and builds the target activity from it. Backend answers arrive
 * asynchronously, so tests wait with waitFor, which idles the main looper between checks.
 */
package com.velvivia.senseye.users;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvivia.senseye.BuildConfig;
import com.velvivia.senseye.R;
import com.velvivia.senseye.StandIns;
import com.velvivia.senseye.cache.LocalCacheUtils;
import com.velvivia.senseye.models.UserTO;
import com.velvivia.senseye.models.common.Notification;
import com.velvivia.senseye.models.common.User;
import com.velvivia.senseye.utils.ApplicationUtils;
import com.velvivia.senseye.utils.Constants;
import com.velvivia.senseye.utils.preferences.SharedPreferencesManager;
import com.velvivia.senseye.view.activities.MainActivity;
import com.velvivia.senseye.view.activities.MainActivity_;
import com.velvivia.senseye.view.activities.SingleUserProfileActivity_;
import com.velvivia.senseye.view.activities.UserListProfileActivity_;
import com.velvivia.senseye.view.activities.UserProfileActivity_;
import com.velvivia.senseye.view.components.WBFormRow;
import com.velvivia.senseye.view.fragments.AdminUsersFragment;
import com.velvivia.senseye.webservices.ServiceLocator;
import com.velvivia.senseye.webservices.UserServices;
import com.velvivia.senseye.webservices.WibeeMasterServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users, as the demo administrator against the backend stand-in: its own profile (drawer profile
 * row), the list of its users (drawer administration), a new user, and another user's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersJobsTest {

    /**
     * The one user listed under the demo user. openViewer expects a single row whose click passes
     * VIEWER_TOKEN.
     */
    private static final String VIEWER = "viewer@senseye.test";
    /**
     * The viewer's session token. It is also the "user" extra that a list row passes to the
     * profile screen, and backend reads for the viewer use it.
     */
    private static final String VIEWER_TOKEN = "viewer-user-token";

    private Context app;
    /**
     * Held as a controller so a test can pause and resume the main screen, or rebuild it after
     * signing in as someone else.
     */
    private ActivityController<MainActivity_> main;

    @Before
    public void signIn() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        StandIns.signInDemoUser(app);
        // Built after sign-in so the main screen starts with the demo session already stored.
        main = Robolectric.buildActivity(MainActivity_.class).setup();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void ownProfileEditIsSavedAndItsAnswerCached() throws Exception {
        UserProfileActivity_ profile = openOwnProfile();
        final WBFormRow first = profile.findViewById(R.id.user_profile_first_name);
        // Waits until the loaded first name appears before editing. Otherwise the save could send
        // a form the profile has not filled yet.
        waitFor(() -> "Demo".equals(first.getText()));
        assertEquals("Euro (€)", ((TextView) profile.findViewById(R.id.user_profile_currency_tv)).getText().toString());

        first.setContent("Dora");
        // The save goes through the menu handler with a RoboMenuItem carrying the save id, as a
        // toolbar tap would.
        profile.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        waitFor(() -> app.getString(R.string.user_updated).equals(ShadowToast.getTextOfLatestToast()));

        // The change is checked both on the backend and in the cached UserTO, so a save must also
        // refresh the cache.
        assertEquals("Dora", user(demoToken()).getFirstName());
        assertEquals("Dora", LocalCacheUtils.getFromCache(app, UserTO.class).getUser().getFirstName());
    }

    @Test
    public void ownProfileWithACurrencyTheAppDoesNotListIsSaved() throws Exception {
        // Sets the demo user's currency to "9" on the backend before the screen loads, passing
        // null for every other field.
        execute(users().updateUser(apiToken(), version(), null, null, null, null, null, null, null, null, null, null,
                "9", null, demoToken()));
        UserProfileActivity_ profile = openOwnProfile();
        final WBFormRow first = profile.findViewById(R.id.user_profile_first_name);
        waitFor(() -> "Demo".equals(first.getText()));

        profile.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        waitFor(() -> app.getString(R.string.user_updated).equals(ShadowToast.getTextOfLatestToast()));
        // Saving the unchanged form keeps "9" on the backend rather than replacing it with a
        // currency from the app's list.
        assertEquals("9", user(demoToken()).getCurrency());
    }

    @Test
    public void ownPasswordChangeSignsInWithTheNewPasswordOnly() throws Exception {
        UserProfileActivity_ profile = openOwnProfile();
        waitFor(() -> "Demo".equals(((WBFormRow) profile.findViewById(R.id.user_profile_first_name)).getText()));

        // New and repeat passwords differ, so the dialog shows the mismatch toast and stays open.
        AlertDialog dialog = passwordDialog(profile, R.id.user_profile_change_password_layout, StandIns.DEMO_PASSWORD, "demo5678", "demo5679");
        assertEquals(app.getString(R.string.error_register_password_not_equal), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_change_password_repeat)).setText("demo5678");
        // The corrected repeat is submitted through the same dialog's positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.password_changed_successfully).equals(ShadowToast.getTextOfLatestToast()));

        // After the change the old password gets no user back, and only the new one signs in.
        assertNull(login(StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD).getUser());
        assertEquals(StandIns.DEMO_EMAIL, login(StandIns.DEMO_EMAIL, "demo5678").getUser().getEmail());
    }

    @Test
    public void ownNotificationSwitchIsSent() throws Exception {
        UserProfileActivity_ profile = openOwnProfile();
        final ViewGroup notifications = profile.findViewById(R.id.notifications_layout);
        // Waits for three notification switches. The third starts off for the demo user.
        waitFor(() -> switches(notifications).size() == 3);
        Switch third = switches(notifications).get(2);
        assertFalse(third.isChecked());

        third.performClick();
        // The click must turn the third notification's status on the backend to "1".
        waitFor(() -> "1".equals(notifications(demoToken()).get(2).getStatus()));
    }

    @Test
    public void userListShowsTheDescendantsSearchesAndComesBackWhole() throws Exception {
        // A second user is created on the backend before the list opens, so the list starts with
        // two rows.
        newUserOnBackend("anna@senseye.test");
        AdminUsersFragment list = openUserList();
        final RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        assertEquals("View Only", ((TextView) row(rows, 0).findViewById(R.id.tv_name)).getText().toString());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.search));
        ((SearchView) list.getView().findViewById(R.id.search_view)).setQuery("ANNA", true);
        // The uppercase query "ANNA" still finds the lowercase email, so matching ignores case and
        // leaves one row.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("anna@senseye.test", ((TextView) row(rows, 0).findViewById(R.id.tv_name)).getText().toString());

        // Pull to refresh brings the whole list back.
        SwipeRefreshLayout swipe = list.getView().findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // by reflection and onRefresh is called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void addedUserShowsInTheList() throws Exception {
        AdminUsersFragment list = openUserList();
        final RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);

        SingleUserProfileActivity_ add = openAddUser(list);
        fillNewUser(add, "new@senseye.test", "new12345", "new12345");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        waitFor(add::isFinishing);
        // The add_user string is the toast shown once the new user is saved.
        assertEquals(app.getString(R.string.add_user), ShadowToast.getTextOfLatestToast());
        assertEquals("new@senseye.test", login("new@senseye.test", "new12345").getUser().getEmail());

        // Back on the main screen the list is read again.
        main.pause().resume();
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
    }

    @Test
    public void newUserWithMismatchedPasswordsOrMalformedEmailIsRefused() throws Exception {
        AdminUsersFragment list = openUserList();
        SingleUserProfileActivity_ add = openAddUser(list);

        // Mismatched passwords are refused with a toast before anything is sent.
        fillNewUser(add, "other@senseye.test", "new12345", "new12346");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        assertEquals(app.getString(R.string.error_register_password_not_equal), ShadowToast.getTextOfLatestToast());

        // An email without "@" is refused as badly formatted.
        fillNewUser(add, "other.senseye.test", "new12345", "new12345");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        assertEquals(app.getString(R.string.error_register_email_incorrect_format), ShadowToast.getTextOfLatestToast());

        assertFalse(add.isFinishing());
        // The backend still lists one descendant, so neither refused attempt created a user.
        assertEquals(1, descendants().size());
    }

    @Test
    public void anotherUsersProfileIsEditedAndItsNotificationsAndPasswordAreItsOwn() throws Exception {
        UserListProfileActivity_ other = openViewer();
        final ViewGroup notifications = other.findViewById(R.id.notifications_layout);
        waitFor(() -> switches(notifications).size() == 3);
        // The viewer's own switches: 1 off, 2 and 3 on.
        assertFalse(switches(notifications).get(0).isChecked());
        assertTrue(switches(notifications).get(2).isChecked());
        assertEquals(VIEWER, ((TextView) other.findViewById(R.id.user_profile_email_content)).getText().toString());

        // This toggles the viewer's first notification. The check on the demo user's third
        // notification shows that the demo user's own settings stayed as they were.
        switches(notifications).get(0).performClick();
        waitFor(() -> "1".equals(notifications(VIEWER_TOKEN).get(0).getStatus()));
        assertEquals("0", notifications(demoToken()).get(2).getStatus());

        ((WBFormRow) other.findViewById(R.id.user_profile_last_name)).setContent("Reader");
        other.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        waitFor(() -> "Reader".equals(user(VIEWER_TOKEN).getLastName()));
        // Saving the last name leaves the viewer's permissions at "0".
        assertEquals("0", user(VIEWER_TOKEN).getPermissions());

        // Changes the viewer's password from its current one. On success the dialog closes, and
        // the demo user's own password still works afterwards.
        AlertDialog dialog = passwordDialog(other, R.id.user_profile_change_password_layout, "viewer1234", "viewer5678", "viewer5678");
        waitFor(() -> app.getString(R.string.password_changed_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals(VIEWER, login(VIEWER, "viewer5678").getUser().getEmail());
        assertEquals(StandIns.DEMO_EMAIL, login(StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD).getUser().getEmail());
    }

    @Test
    public void anotherUserIsDeletedAfterConfirmation() throws Exception {
        UserListProfileActivity_ other = openViewer();
        // Waits for the viewer's profile to load before deleting.
        waitFor(() -> "View".equals(((WBFormRow) other.findViewById(R.id.user_profile_first_name)).getText()));

        other.onOptionsItemSelected(new RoboMenuItem(R.id.delete_user_profile));
        // Idling the main looper lets the confirmation dialog appear, so it can be taken as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Until the confirmation, the viewer still exists on the backend.
        assertEquals(1, descendants().size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(other::isFinishing);

        assertEquals(app.getString(R.string.user_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(0, descendants().size());
    }

    @Test
    public void anOwnerAddsAnAdministratorAndMakesAnotherUserOne() throws Exception {
        // The "777" user, the demo user's parent, is the one offered the permission choice.
        StandIns.signIn(app, "owner@senseye.test", "owner1234");
        // The main screen is rebuilt after the owner signs in so that it uses the owner's session.
        // The owner's list shows two rows.
        main = Robolectric.buildActivity(MainActivity_.class).setup();
        AdminUsersFragment list = openUserList();
        final RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);

        SingleUserProfileActivity_ add = openAddUser(list);
        // Runs main-looper work due within one second so the permission row's visibility is
        // settled before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, add.findViewById(R.id.single_user_profile_permission_layout).getVisibility());
        add.findViewById(R.id.single_permission_layout).performClick();
        pickAdministrator();
        fillNewUser(add, "admin@senseye.test", "admin123", "admin123");
        add.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        waitFor(add::isFinishing);
        // The new user's permissions of "1" show that pickAdministrator's choice was sent with it.
        assertEquals("1", login("admin@senseye.test", "admin123").getUser().getPermissions());

        // Row 1 of the owner's list is the viewer, shown by its name "View Only".
        assertEquals("View Only", ((TextView) row(rows, 1).findViewById(R.id.tv_name)).getText().toString());
        row(rows, 1).performClick();
        UserListProfileActivity_ viewer = Robolectric.buildActivity(UserListProfileActivity_.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        final TextView permission = viewer.findViewById(R.id.permission);
        // The viewer first shows the normal-user option. Picking an administrator and saving must
        // raise its permissions to "1".
        waitFor(() -> app.getString(R.string.user_option_normal).equals(permission.getText().toString()));
        viewer.findViewById(R.id.permission_layout).performClick();
        pickAdministrator();
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.save_user_profile));
        waitFor(() -> app.getString(R.string.user_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", user(VIEWER_TOKEN).getPermissions());
    }

    /**
     * Idles until the choice dialog is shown, clicks its list item at position 1 and idles again
     * so the choice is applied. The owner test shows that item 1 gives permission "1".
     */
    private static void pickAdministrator() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserProfileActivity_ openOwnProfile() {
        // Clicks the drawer entry at the profile position, passing the child view there and the
        // position as the id.
        ListView drawer = main.get().findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(MainActivity.NAV_DRAWER_POSITION_PROFILE),
                MainActivity.NAV_DRAWER_POSITION_PROFILE, MainActivity.NAV_DRAWER_POSITION_PROFILE);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UserProfileActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UserProfileActivity_.class, next).setup().get();
    }

    private AdminUsersFragment openUserList() {
        ListView drawer = main.get().findViewById(R.id.left_drawer);
        int position = Constants.NAV_DRAWER_POSITION_ADMINISTRATION;
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        // Idles so the fragment change completes before the content frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AdminUsersFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private SingleUserProfileActivity_ openAddUser(AdminUsersFragment list) {
        list.onOptionsItemSelected(new RoboMenuItem(R.id.add));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SingleUserProfileActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SingleUserProfileActivity_.class, next).setup().get();
    }

    private UserListProfileActivity_ openViewer() throws Exception {
        AdminUsersFragment list = openUserList();
        final RecyclerView rows = list.getView().findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        row(rows, 0).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        // The list row passes the viewer's token in the "user" extra, and the profile screen is
        // built from that intent.
        assertEquals(VIEWER_TOKEN, next.getStringExtra("user"));
        return Robolectric.buildActivity(UserListProfileActivity_.class, next).setup().get();
    }

    /**
     * Sets all three fields of the add-user form, so repeated calls overwrite the previous
     * attempt.
     */
    private static void fillNewUser(SingleUserProfileActivity_ add, String email, String password, String repeat) {
        ((WBFormRow) add.findViewById(R.id.etEmailSingle)).setContent(email);
        ((WBFormRow) add.findViewById(R.id.etPasswordSingle)).setContent(password);
        ((WBFormRow) add.findViewById(R.id.etRepeatPasswordSingle)).setContent(repeat);
    }

    /**
     * Taps the given row, idles until the password dialog shows, fills its three fields and
     * presses the positive button. The dialog is returned so the caller can check whether it
     * stayed open and submit it again.
     */
    private static AlertDialog passwordDialog(android.app.Activity screen, int row, String current, String newPassword, String repeat) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_change_password_current)).setText(current);
        ((EditText) dialog.findViewById(R.id.dialog_change_password_new)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.dialog_change_password_repeat)).setText(repeat);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Measures and lays out the list in a fixed 1000 by 2000 box so its rows are bound. The view
     * holder at the position can then be found and clicked.
     */
    private static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Collects switches depth-first in child order, so index 0 is the first switch in layout
     * order.
     */
    private static List<Switch> switches(ViewGroup group) {
        List<Switch> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Switch) {
                found.add((Switch) child);
            } else if (child instanceof ViewGroup) {
                found.addAll(switches((ViewGroup) child));
            }
        }
        return found;
    }

    private UserServices users() {
        return ServiceLocator.getInstance().getService(UserServices.class);
    }

    private String apiToken() {
        return SharedPreferencesManager.getStringValue(app, "api_token");
    }

    private String version() {
        return ApplicationUtils.getBackendWebservicesVersion(app);
    }

    /**
     * Reads a user's current data from the backend by its session token, using the app's API
     * session.
     */
    private User user(String token) {
        return execute(users().getUserWithToken(apiToken(), version(), token)).getUser();
    }

    private List<Notification> notifications(String token) {
        return execute(users().getUserNotification(apiToken(), version(), token)).getNotification_list();
    }

    private List<User> descendants() {
        return execute(users().getDescendantUsers(apiToken(), version())).getUsers();
    }

    private void newUserOnBackend(String email) {
        // The new user's password is the hash of "anna1234".
        execute(users().newUser(apiToken(), version(), email, StandIns.hash("anna1234"), "true", "0"));
    }

    private String demoToken() {
        return SharedPreferencesManager.getStringValue(app, "token");
    }

    /** Signs in on an API session of its own, so the app's session stays as it is. */
    private UserTO login(String email, String password) {
        // Opens a new API session with the app's key string and signs in on it, hashing the
        // password as the app does. A refused login returns a UserTO whose getUser() is null.
        String session = execute(ServiceLocator.getInstance().getService(WibeeMasterServices.class)
                .getAPILoginWithKey(app.getString(R.string.wibeee_api_key), version())).getApiLogin().getGen_token();
        return execute(users().login(session, version(), email, StandIns.hash(password), "2", BuildConfig.VERSION_NAME));
    }

    /**
     * Runs the call on the calling thread and returns its body. The IOException is wrapped so that
     * helpers and lambdas need no throws clause.
     */
    private static <T> T execute(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Checks the condition every 20 ms for up to 10 seconds, idling the main looper between checks
     * so posted callbacks and responses run. The final assert checks once more and fails if the
     * condition is still false. For example, a condition that turns true after three rounds ends
     * the wait after about 60 ms.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
