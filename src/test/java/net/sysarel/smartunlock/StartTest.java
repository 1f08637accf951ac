/*
 * Walks the whole first start in one test: install, decline the device-admin request, grant admin,
 * accept, then check the bound service and the main screen, and finally render the window to a
 * file. The service is taken from Host before launch so the activity's binding can be compared by
 * identity.
 */
package net.sysarel.smartunlock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

// The launcher opens MainActivity; without device admin it asks for it, and the 165 result starts
// and binds Servicio. Also the README's start command: it saves target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainActivityAsksForAdminThenRunsService() throws Exception {
        Host.install();
        Application app = Host.app();
        // Fetched before launch so the later assertSame proves the activity bound this same
        // instance.
        Servicio service = Host.service();
        MainActivity activity = Host.launch();

        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.intent.getAction());
        assertEquals(165, ask.requestCode);
        assertNull(activity.service);
        // A cancelled admin result must start no service and leave adminActive false.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Host.idle();
        assertNull("declined: no service", shadowOf(app).getNextStartedService());
        assertFalse(activity.adminActive);

        // Admin is granted before the OK result is delivered, so it is already active when the
        // result is handled.
        Host.grantAdmin();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Host.idle();

        assertEquals(Servicio.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertSame(service, activity.service);
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // No spots are saved in this test, so the list shows its empty view.
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer).getVisibility());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor size; a zero width or height would make createBitmap
        // throw. The NATIVE graphics mode lets the draw produce real pixels, and FileOutputStream
        // needs the target folder to exist.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
