/*
 * Tests the feedback screen against a local server, whose received posts land in a fresh temporary
 * folder for each test. The sender list comes from device accounts and the screenshot from a
 * simulated gallery reply. The send action posts the message, the sender and the picked image, and
 * the test waits on the main looper for each asynchronous step. Other tests cover the refusals and
 * limits: no network, no message, an image without a file, and keeping typed text across a
 * recreation.
 */
package com.renrarix.music.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.renrarix.music.MusicHost;
import com.renrarix.music.R;

import host.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private File feedback;
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        feedback = Files.createTempDirectory("feedback").toFile();
        // The server is started with "{}" and the folder in which the test later finds what was
        // posted.
        server = MusicHost.server("{}", feedback);
    }

    @After
    public void stopServer() {
        // Runs after every test, even a failing one, so the next test can start its own server.
        MusicHost.stopServer(server);
    }

    @Test
    public void sendsMessageSenderAndScreenshotToTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "mail"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann", "chat"));
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Spinner sender = (Spinner) activity.findViewById(R.id.spinner);
        assertEquals(2, sender.getCount());
        assertEquals("From Anonymous", sender.getItemAtPosition(0));
        // Picks the one account entry below Anonymous.
        sender.setSelection(1);
        ((EditText) activity.findViewById(R.id.comment)).setText("Lovely player, très joli ♫");

        File png = File.createTempFile("shot", ".png");
        // An 8 by 6 PNG in a temporary file, so its exact bytes can be compared with the copy that
        // reaches the server.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        pickFromGallery(activity, png.getPath());
        // The delete button becoming visible is the sign that the screenshot was taken.
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                return activity.findViewById(R.id.delete).getVisibility() == View.VISIBLE;
            }
        });

        // Send finishes the activity once the post is done, so the test waits for that before
        // reading the folder.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        MusicHost.idleUntil(new MusicHost.Condition() {
            public boolean holds() {
                return activity.isFinishing();
            }
        });
        // The first post lands in feedback-1, with message.txt and the image under its own file
        // name.
        File posted = new File(feedback, "feedback-1");
        // Read as UTF-8 so the accented letter and the note sign compare exactly.
        String message = new String(Files.readAllBytes(new File(posted, "message.txt").toPath()), "UTF-8");
        assertTrue(message, message.startsWith("Lovely player, très joli ♫"));
        assertTrue(message, message.contains("From ann@example.com"));
        assertTrue(message, message.contains("Package: com.renrarix.music"));
        assertArrayEquals(Files.readAllBytes(png.toPath()),
                Files.readAllBytes(new File(posted, png.getName()).toPath()));
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTellsSoAndSendsNothing() {
        // A null active network makes the screen report no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.comment)).setText("Lovely player");
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Nothing reached the server's folder.
        assertEquals(0, feedback.list().length);
    }

    @Test
    public void asksForAMessageBeforeSending() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Sends with the comment still empty.
        shadowOf(activity).clickMenuItem(R.id.action_send);
        assertEquals(activity.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anImageWithoutAFileIsNotTaken() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // A gallery row whose path is null.
        pickFromGallery(activity, (String) null);
        assertEquals(activity.getString(R.string.no_screenshot), ShadowToast.getTextOfLatestToast());
        // Delete stays hidden, so nothing was attached.
        assertEquals(View.GONE, activity.findViewById(R.id.delete).getVisibility());
        ShadowToast.reset();
        // A gallery with no row for the image.
        pickFromGallery(activity);
        assertEquals(activity.getString(R.string.no_screenshot), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTypedMessageOutlivesARecreation() {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.comment)).setText("Lovely player");
        // recreate destroys and rebuilds the activity with its saved state.
        controller.recreate();
        assertEquals("Lovely player", ((EditText) controller.get().findViewById(R.id.comment)).getText().toString());
    }

    /** Taps "add screenshot" and answers as the gallery would, with an image whose rows hold the paths. */
    private static void pickFromGallery(Activity activity, String... paths) {
        activity.findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // The resolver shadow answers queries on this URI with the cursor built below.
        Uri image = Uri.parse("content://gallery/images/7");
        final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
        for (String path : paths) {
            rows.addRow(new Object[] { path });
        }
        // Forwards only the four overridden cursor methods to the MatrixCursor that holds the
        // rows; with no paths given, moveToFirst finds no row.
        shadowOf(activity.getContentResolver()).setCursor(image, new BaseCursor() {
            public boolean moveToFirst() {
                return rows.moveToFirst();
            }

            public int getColumnIndex(String column) {
                return rows.getColumnIndex(column);
            }

            public String getString(int column) {
                return rows.getString(column);
            }

            public void close() {
                rows.close();
            }
        });
        // Delivers RESULT_OK with the image URI, as the chooser would on return.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
    }
}
