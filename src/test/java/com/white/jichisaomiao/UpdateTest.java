package com.white.jichisaomiao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.white.jichisaomiao.update.Web;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private UpdateServer server;

    @Before
    public void resetUpdateState() {
        MyApplication.isForceUpdate = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private AlertDialog playAgainst(File releases) throws Exception {
        server = new UpdateServer(releases, 0);
        Web.root = server.root();
        Robolectric.buildActivity(GamePlayActivity.class).setup();
        Idle.until(() -> !ShadowLog.getLogsForTag("Update---").isEmpty(), 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private File release(int version, String flag) throws Exception {
        File releases = folder.newFile("releases.properties");
        Files.writeString(releases.toPath(), "com.white.jichisaomiao.name=app\ncom.white.jichisaomiao.server_version=" + version
                + "\ncom.white.jichisaomiao.server_flag=" + flag + "\ncom.white.jichisaomiao.upgrade_info=fixes\n");
        return releases;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File releases = new File("stubs/updateserver/releases.properties");
        AlertDialog dialog = playAgainst(releases);
        assertTrue(dialog.isShowing());
        assertEquals("1.2.5：扫码更快，修复已知问题", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertFalse(MyApplication.isForceUpdate);

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        assertTrue(Idle.until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null, 15000));

        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content", install[0].getData().getScheme());
        assertEquals("com.white.jichisaomiao.FileProvider", install[0].getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), install[0].getData().getLastPathSegment());
        assertArrayEquals(Files.readAllBytes(new File(releases.getParentFile(), "jichisaomiao-1.2.5.apk").toPath()),
                Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // no apk in this release: the download gets a 404
        playAgainst(release(5, "1")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(Idle.until(() -> "异常信息".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateAndBlocksTheAdButton() throws Exception {
        AlertDialog dialog = playAgainst(release(5, "0"));

        assertTrue(MyApplication.isForceUpdate);
        assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        assertNull(playAgainst(release(4, "1")));
    }
}
