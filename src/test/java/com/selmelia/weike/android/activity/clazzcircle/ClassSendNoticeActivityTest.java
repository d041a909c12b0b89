/*
 * Robolectric tests for the notice composer and how it hands work to services. Helpers build the
 * screen for given groups and drive the add-picture dialog. They fake the camera and picker
 * results, inject a finished recording through reflection, and make a document like the one the
 * document chooser returns. Sending starts NoticeService2, or ShareService for a shared document.
 * The tests run that intent themselves and compare what the test server recorded per group,
 * downloading uploaded files back by url. Other tests cover recreation, the urgent switch and
 * single-group ending, the local document size limit, the recipient choosers and each rejected
 * send.
 */
package com.selmelia.weike.android.activity.clazzcircle;

import static com.selmelia.weike.android.TestStubs.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.weike.android.AppApplication;
import com.selmelia.weike.android.R;
import com.selmelia.weike.android.TestStubs;
import com.selmelia.weike.android.activity.album.AlbumActivity;
import com.selmelia.weike.android.entity.GroupShare;
import com.selmelia.weike.android.entity.MyDocument;
import com.selmelia.weike.android.service.clazzcircle.NoticeService2;
import com.selmelia.weike.android.service.clazzcircle.ShareService;
import com.selmelia.weike.android.util.FileUtils;
import com.selmelia.weike.android.voice.VoiceRecorderModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import server.AppServer;

/** Notices and document shares from ClassSendNoticeActivity, sent by NoticeService2 / ShareService to the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassSendNoticeActivityTest {
    private AppServer server;

    /** Stands for the document list a multi-group document share returns to. */
    public static class MyDocumentActivity extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        server = TestStubs.startServer();
        server.addUser("u1", "张老师", "zhang", "pw", "13800000000", "zhang@example.com");
        TestStubs.login(server, "u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent groups(String ids, String names) {
        // isMulSel comes from the ids: "g1,g2" gives true and "g1" gives false.
        return new Intent().putExtra("groupId", ids).putExtra("groupName", names).putExtra("isMulSel", ids.contains(","));
    }

    private static ClassSendNoticeActivity open(Intent intent) {
        return Robolectric.buildActivity(ClassSendNoticeActivity.class, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, such as dialogs and adapter changes, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // Finds dialog views by their visible text and clicks the first match.
        dialog.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String started(Activity a) {
        // Consumes the next started activity, so a test that also needs the intent peeks at it
        // first.
        return shadowOf(a).getNextStartedActivity().getComponent().getShortClassName();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.albumDisplayView);
    }

    /** Taps the add cell, picks camera (0) or album (1) and returns the intent started. */
    private static Intent addPicture(ClassSendNoticeActivity a, int which) {
        // The add cell is always the grid's last child.
        grid(a).getChildAt(grid(a).getChildCount() - 1).findViewById(R.id.album_item_photo).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks count pictures in the system picker through AlbumActivity, whose result goes back to the screen. */
    private static void pickFromAlbum(ClassSendNoticeActivity a, int count, int cells) throws Exception {
        Intent album = addPicture(a, 1);
        Activity picker = Robolectric.buildActivity(AlbumActivity.class, new Intent(album)).setup().get();
        // The system picker intent that AlbumActivity started.
        Intent pick = shadowOf(picker).getNextStartedActivity();
        Intent data = new Intent();
        for (int i = 0; i < count; i++) {
            File file = new File(a.getCacheDir(), "album" + i + ".png");
            Files.write(file.toPath(), png());
            // The first picture creates the ClipData and each later one is added as an item, as a
            // multi-select picker returns them.
            if (i == 0) {
                data.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
            } else {
                data.getClipData().addItem(new ClipData.Item(Uri.fromFile(file)));
            }
        }
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, data);
        // Only AlbumActivity's result code is passed on to the screen, with no data.
        shadowOf(a).receiveResult(album, shadowOf(picker).getResultCode(), null);
        // cells counts picture cells plus the add cell while there is room. For example, one
        // camera photo and one album picture give 3.
        waitFor(() -> grid(a).getAdapter().getCount() == cells);
    }

    /** A recording as VoiceRecorderModel hands it to the screen's listener. */
    private static void record(ClassSendNoticeActivity a, long millis) throws Exception {
        // Reaches the screen's recorder listener through its private fields. The voice file is
        // written first so that onSuccess hands the screen a real file.
        Field field = ClassSendNoticeActivity.class.getDeclaredField("voiceRecorderModel");
        field.setAccessible(true);
        Object model = field.get(a);
        field = VoiceRecorderModel.class.getDeclaredField("listener");
        field.setAccessible(true);
        String path = FileUtils.getVoiceFileName("v1");
        Files.write(new File(path).toPath(), "AMR voice".getBytes());
        ((VoiceRecorderModel.OnRecordFinishedListener) field.get(model)).onSuccess("v1", millis, path);
    }

    private static MyDocument doc() {
        MyDocument doc = new MyDocument(); // as DocumentSelectActivity returns it
        doc.setId("d1");
        doc.setFileName("课表");
        doc.setFilePath("/doc/d1.doc");
        // With type 1 the screen shows the name with ".doc" added, as the document test expects.
        doc.setFileType(1);
        return doc;
    }

    private static byte[] download(String url) throws Exception {
        return new URL(url).openStream().readAllBytes();
    }

    @Test
    public void noticeWithPicturesAndVoiceReachesEachGroup() throws Exception {
        ClassSendNoticeActivity a = open(groups("g1,g2", "一班,二班"));
        // Group names are joined with "/".
        assertEquals("一班/二班", text(a, R.id.className));
        // The urgent option stays hidden unless the logged-in user has SMS enabled, as set in the
        // urgent test.
        assertEquals(View.GONE, shown(a, R.id.urgent_notice_layout));
        ((EditText) a.findViewById(R.id.content)).append("明天春游");
        Intent camera = addPicture(a, 0);
        // The camera is asked to write to the temp uri saved in preferences. Serving a PNG for
        // that uri stands in for the captured photo.
        String photo = PreferenceModel.instance(a).getString("take.pic.temp.url", null);
        byte[] png = png();
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(Uri.parse(photo), () -> new ByteArrayInputStream(png));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        pickFromAlbum(a, 1, 3);
        // 3500 ms is sent as a timeLength of "3" seconds.
        record(a, 3500);
        click(a, R.id.rightBtn);

        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // A multi-group notice ends by starting MainActivity; a single-group notice instead
        // finishes with RESULT_OK.
        assertEquals(".tabfragment.MainActivity", started(a));
        Intent sent = shadowOf(a.getApplication()).getNextStartedService();
        // Local paths of the pictures the service uploads, compared byte for byte with what the
        // server serves back.
        String[] local = sent.getStringArrayExtra("image_urls");
        Robolectric.buildIntentService(NoticeService2.class, sent).create().handleIntent();
        Map<String, String> g1 = server.shares.get("g1").get(0), g2 = server.shares.get("g2").get(0);
        for (Map<String, String> share : new Map[] { g1, g2 }) {
            assertEquals("明天春游", share.get("words"));
            assertEquals("1", share.get("shareType"));
            assertEquals("0", share.get("urgent"));
            assertEquals("3", share.get("timeLength"));
            String[] pictures = share.get("pictures").split(",");
            assertEquals(2, pictures.length);
            for (int i = 0; i < 2; i++) {
                assertArrayEquals(Files.readAllBytes(new File(local[i]).toPath()), download(pictures[i]));
            }
            assertEquals("AMR voice", new String(download(share.get("sounds"))));
        }
        assertFalse(g1.get("id").equals(g2.get("id")));
    }

    @Test
    public void picturesAndVoiceCanBeRemovedAndSurviveRecreate() throws Exception {
        ActivityController<ClassSendNoticeActivity> c = Robolectric.buildActivity(ClassSendNoticeActivity.class, groups("g1", "一班")).setup();
        ClassSendNoticeActivity a = c.get();
        // Ten are picked but at most nine fit, so the grid shows 9 picture cells and no add cell.
        // Deleting one gives 8 pictures plus the add cell, which is still 9.
        pickFromAlbum(a, 10, 9);
        assertEquals("最多只能再选择9张图片", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        grid(a).getChildAt(0).findViewById(R.id.album_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, grid(a).getAdapter().getCount());
        record(a, 2000);
        ((EditText) a.findViewById(R.id.content)).append("通知");

        // Recreation must keep the text, the pictures and the recording.
        a = c.recreate().get();
        assertEquals("通知", text(a, R.id.content));
        assertEquals(9, grid(a).getAdapter().getCount());
        assertEquals(View.VISIBLE, shown(a, R.id.voiceLayout));
        assertEquals(View.GONE, shown(a, R.id.voiceBtnLayout));
        // 2000 ms is shown as 2".
        assertEquals("2\"", text(a, R.id.voiceShowText));
        // Gives the shadow player a 2000 ms duration for the voice file so that tapping it can
        // play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getVoiceFileName("v1")), new ShadowMediaPlayer.MediaInfo(2000, 0));
        click(a, R.id.voiceShowLayout);
        assertTrue(a.findViewById(R.id.voiceShowImage).getAnimation() != null);
        click(a, R.id.voiceShowDelete);
        assertEquals(View.GONE, shown(a, R.id.voiceLayout));
        // Deleting the recording also removes its file.
        assertFalse(new File(FileUtils.getVoiceFileName("v1")).exists());
    }

    @Test
    public void urgentSwitchDocumentAndSingleGroupEnding() throws Exception {
        // SMS enabled makes the urgent option visible.
        AppApplication.getLoginedUser().setSmsEnable(1);
        open(groups("g1", "一班"));
        Dialog intro = ShadowDialog.getLatestDialog();
        // Tapping "知道了" on the first open keeps the intro dialog from showing at the second open.
        clickText(intro, "知道了");
        ShadowDialog.reset();
        ClassSendNoticeActivity a = open(groups("g1", "一班"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, shown(a, R.id.urgent_notice_layout));
        click(a, R.id.urgentNotice_checkbox);
        click(a, R.id.addDocArea);
        clickText(ShadowDialog.getLatestDialog(), "我的文档");
        // Peeked first, because started() consumes the intent that receiveResult needs.
        Intent choose = shadowOf(a).peekNextStartedActivity();
        assertEquals(".activity.chat.DocumentSelectActivity", started(a));
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("doc", doc()));
        assertEquals("课表.doc", text(a, R.id.docName));
        ((EditText) a.findViewById(R.id.content)).append("课表");
        click(a, R.id.rightBtn);

        // A single-group send ends with finish and RESULT_OK instead of starting MainActivity.
        waitFor(() -> a.isFinishing());
        GroupShare share = (GroupShare) shadowOf(a.getApplication()).getNextStartedService().getSerializableExtra("share");
        assertEquals("1", share.getUrgent());
        assertEquals("d1", share.getDocId());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Picks the file through "本地文档" as the system picker hands it back. */
    private static void pickLocal(ClassSendNoticeActivity a, File file) {
        click(a, R.id.addDocArea);
        clickText(ShadowDialog.getLatestDialog(), "本地文档");
        Intent chooser = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getName(), text(a, R.id.docName));
    }

    @Test
    public void localDocumentIsUploadedWithTheNoticeUnlessDeleted() throws Exception {
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "大.pdf");
        try (RandomAccessFile sparse = new RandomAccessFile(big, "rw")) {
            // A sparse 16 MiB file, over the 15M limit, made without writing its bytes.
            sparse.setLength(16 << 20);
        }
        File txt = new File(big.getParent(), "作业.txt");
        Files.write(txt.toPath(), "第一题".getBytes("UTF-8"));
        for (File file : new File[] { big, txt }) {
            ClassSendNoticeActivity a = open(groups("g1", "一班"));
            pickLocal(a, file);
            if (file == big) {
                assertEquals("文档不能超过15M", ShadowToast.getTextOfLatestToast());
                // The oversized document is removed before sending, so the first share carries no
                // docId.
                click(a, R.id.deleteDoc);
            }
            ((EditText) a.findViewById(R.id.content)).append("作业");
            click(a, R.id.rightBtn);
            waitFor(() -> a.isFinishing());
            Robolectric.buildIntentService(NoticeService2.class, shadowOf(a.getApplication()).getNextStartedService()).create().handleIntent();
        }
        assertNull(server.shares.get("g1").get(0).get("docId"));
        Map<String, String> share = server.shares.get("g1").get(1);
        // The txt file is sent with docType 5 and a size of 9B: three Chinese characters at three
        // UTF-8 bytes each.
        assertEquals("作业.txt|5|9B", share.get("docName") + "|" + share.get("docType") + "|" + share.get("docSize"));
        assertNotNull(share.get("docId"));
        assertEquals("第一题", new String(download(share.get("docPath")), "UTF-8"));
    }

    @Test
    public void recipientsAreChosenByMode() {
        ClassSendNoticeActivity a = open(groups("g1,g2", "一班,二班"));
        // The recipient label reads "接收班级" in class mode and "接收人" in school mode, and each mode
        // opens its own chooser.
        assertEquals("接收班级", text(a, R.id.classNameTip));
        click(a, R.id.plusClassLayout);
        Intent choose = shadowOf(a).peekNextStartedActivity();
        assertEquals(".activity.GroupChooseActivity", started(a));
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("groupId", "g3,g4").putExtra("groupName", "三班,四班"));
        assertEquals("三班/四班", text(a, R.id.className));

        a = open(new Intent().putExtra("isSchool", true));
        assertEquals("接收人", text(a, R.id.classNameTip));
        click(a, R.id.plusClassLayout);
        assertEquals(".activity.notice.ChooseAddresseeActivity", started(a));
    }

    @Test
    public void documentShareGoesToShareServiceAndBackToDocuments() throws Exception {
        // Built first so the test can check that sharing a document finishes only the composer and
        // leaves this activity open.
        Activity documents = Robolectric.buildActivity(MyDocumentActivity.class).setup().get();
        ClassSendNoticeActivity a = open(groups("g1,g2", "一班,二班").putExtra("share.document", doc()));
        assertEquals("课表", text(a, R.id.documentName));
        click(a, R.id.rightBtn);
        // A document share finishes at once, with no wait.
        assertTrue(a.isFinishing());
        assertFalse(documents.isFinishing());
        Intent sent = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(".service.clazzcircle.ShareService", sent.getComponent().getShortClassName());
        Robolectric.buildIntentService(ShareService.class, sent).create().handleIntent();
        for (String g : new String[] { "g1", "g2" }) {
            Map<String, String> share = server.shares.get(g).get(0);
            assertEquals("3", share.get("shareType"));
            assertEquals("d1", share.get("docId"));
            assertEquals("/doc/d1.doc", share.get("docPath"));
        }
    }

    @Test
    public void eachFailureShowsItsMessageAndEnablesSendAgain() throws Exception {
        assertFails(open(groups("g1", "一班")), "", "请填写通知内容");
        assertFails(open(new Intent()), "通知", "请先加入班级");
        assertFails(open(new Intent().putExtra("isSchool", true)), "通知", "请先选择收信人");
        // 1001 characters, one past the 1000-character limit.
        assertFails(open(groups("g1", "一班")), new String(new char[1001]).replace('\0', '字'), "文字内容不能超过1000个汉字");
        server.forbiddenWords.add("坏词");
        assertFails(open(groups("g1", "一班")), "坏词", "文字中含有敏感词，不能发送");
        ConnectivityManager cm = (ConnectivityManager) AppApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFails(open(groups("g1", "一班")), "通知", "请先连接Wifi或蜂窝网络");

        // Running the service with an image path that does not exist must toast the read failure
        // and record no share.
        Intent missing = new Intent().putExtra("share", new GroupShare()).putExtra("image_urls", new String[] { "/no/such.jpg" });
        Robolectric.buildIntentService(NoticeService2.class, missing).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片上传失败：文件读取失败", ShadowToast.getTextOfLatestToast());
        assertTrue(server.shares.isEmpty());
    }

    private static void assertFails(ClassSendNoticeActivity a, String text, String message) throws Exception {
        ((EditText) a.findViewById(R.id.content)).append(text);
        click(a, R.id.rightBtn);
        waitFor(() -> a.findViewById(R.id.rightBtn).isEnabled() && message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a.getApplication()).getNextStartedService());
    }
}
