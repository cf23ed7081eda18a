/*
 * Drives the app end to end under Robolectric against a local HTTP server, which starts before
 * each test and stops after it. Activities are built and resumed on the test thread, and their
 * clicks are performed directly. Each intent an activity starts is fed by hand into the next one,
 * so login, the loan list, book details, the menu and barcode scanning are checked in order.
 * Replies from worker threads arrive as messages on the main looper, so tests wait through await,
 * which keeps idling that looper until a condition holds.
 */
package com.daldetro.nongdalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetro.adapter.BookAdapter;
import com.daldetro.domain.Book;
import com.daldetro.model.User;
import com.daldetro.network.NetWork;
import com.daldetro.thread.TestThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

import libweb.LibWeb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private LibWeb server;

    @Before
    public void startServer() throws Exception {
        // Loads reader accounts and their loans from the data file before anything listens.
        server = new LibWeb("stubs/libweb/readers.txt");
        // Listens on loopback at port 80, the port a plain http URL uses when it names none.
        server.start(80);
        // Static fields can keep values from an earlier test in the same JVM, so the login flag
        // and the last scanned code are cleared to give every test the same start.
        LoginActivity.is_code = false;
        CaptureActivity.code = null;
    }

    @After
    public void stopServer() {
        // Frees the port at once, so the next test's server can bind it again.
        server.stop();
    }

    /** Runs the main looper until the worker thread's answer has been handled. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 400 rounds of 25 ms, about 10 seconds; each round sleeps so the worker can
        // progress, then runs whatever that worker posted to the main looper.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again after the loop, so a condition met in the last round still passes and a
        // timeout fails with this message.
        assertTrue("no answer from the worker thread", done.call());
    }

    private static Intent launch(Class<? extends Activity> activity, Intent intent) {
        // setup() takes the activity through create, start and resume; the result is the intent it
        // started on the way, or null if it started none.
        return shadowOf(Robolectric.buildActivity(activity, intent).setup().get()).getNextStartedActivity();
    }

    private static LoginActivity logIn(Intent intent, String user, String pw) throws Exception {
        // The intent may be null, as in loginFailures, or the one LogoActivity started when a test
        // follows the launcher.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_et_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_et_pw)).setText(pw);
        login.findViewById(R.id.login_btn_submit).performClick();
        // Null when submit showed no dialog, which is what the empty-password case in
        // loginFailures expects.
        final Dialog progress = ShadowDialog.getLatestDialog();
        if (progress != null) {
            assertTrue(progress.isShowing());
            // The dialog closes once the reply has been handled, so after this returns, callers
            // can check toasts and the stored account.
            await(() -> !progress.isShowing());
        }
        return login;
    }

    private static int statusImage(Activity main) {
        ImageView status = main.findViewById(R.id.main_iv_status);
        // The shadow records which resource the drawable was made from, so tests can compare it
        // with R.drawable ids.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    private static MainActivity openMain(String user, String pw) {
        // The account is stored first because MainActivity is built with no intent and has to find
        // it there.
        new User(RuntimeEnvironment.getApplication()).setUser(user, pw);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ListView list(Activity main) {
        return main.findViewById(R.id.main_listview);
    }

    @Test
    public void logoOpensLoginWithoutAccountAndMainWithOne() {
        // Robolectric gives each test fresh app data, so with no stored account the launcher is
        // expected to go to login.
        assertEquals(LoginActivity.class.getName(), launch(LogoActivity.class, null).getComponent().getClassName());
        new User(RuntimeEnvironment.getApplication()).setUser("2013001", "123456");
        assertEquals(MainActivity.class.getName(), launch(LogoActivity.class, null).getComponent().getClassName());
    }

    /** The README's start command: from the launcher, log in and list the data file's loans. */
    @Test
    public void logInFromLogoListsTheLoans() throws Exception {
        LoginActivity login = logIn(launch(LogoActivity.class, null), "2013001", "123456");
        assertEquals(login.getString(R.string.error_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("2013001", new User(login).getUser());
        assertTrue(login.isFinishing());
        System.out.println("LoginActivity: 2013001 -> " + ShadowToast.getTextOfLatestToast());

        // Login's success path starts MainActivity, and its intent is replayed into a new
        // MainActivity here.
        Intent toMain = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ListView list = list(main);
        // On the server, 2013001 has two loans.
        await(() -> list.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            // A null convertView makes the adapter inflate a fresh row.
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.list_book_name)).getText().toString();
            String back = ((TextView) row.findViewById(R.id.list_book_return)).getText().toString();
            boolean late = row.findViewById(R.id.is_img_late).getVisibility() == View.VISIBLE;
            System.out.println("MainActivity: " + name + "  " + back + (late ? "  (overdue)" : ""));
            assertEquals(new String[]{"数据结构", "植物生理学"}[i], name);
            assertEquals(new String[]{"应还日期：2026-10-1", "应还日期：2099-1-31"}[i], back);
            // Only the first loan's due date is expected to be past, so only row 0 shows the late
            // icon.
            assertEquals(i == 0, late);
        }
    }

    @Test
    public void loginFailures() throws Exception {
        logIn(null, "2013001", "wrong");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_login_fail),
                ShadowToast.getTextOfLatestToast());
        // A refused login is expected to leave the stored user empty.
        assertEquals("", new User(RuntimeEnvironment.getApplication()).getUser());

        // Clearing both shadows means the null checks below see only the next attempt.
        ShadowToast.reset();
        ShadowDialog.reset();
        logIn(null, "2013001", "");
        // An empty password is expected to stop before any progress dialog or toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // With nothing listening, the connection fails, and that must surface as the network-error
        // toast.
        server.stop();
        logIn(null, "2013001", "123456");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedAccountShowsNobookAndRefreshLoadsAgain() throws Exception {
        MainActivity main = openMain("2013001", "wrong");
        // A wrong stored password is expected to end in the nobook status image rather than a
        // list.
        await(() -> statusImage(main) == R.drawable.nobook);

        new User(main).setUser("2013001", "123456");
        SwipeRefreshLayout swipe = main.findViewById(R.id.main_swipe_refresh);
        // No swipe gesture is simulated, so the test reads SwipeRefreshLayout's private mListener
        // field and calls onRefresh, as a pull-down would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        await(() -> list(main).getAdapter().getCount() == 2);
    }

    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        // Stopped before MainActivity is built, so its very first load fails.
        server.stop();
        MainActivity main = openMain("2013001", "123456");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // After a network failure the status image is expected to be xiala.
        assertEquals(R.drawable.xiala, statusImage(main));
    }

    @Test
    public void tappingABookOpensItsDetails() throws Exception {
        MainActivity main = openMain("2013001", "123456");
        await(() -> list(main).getAdapter().getCount() == 2);
        // Clicking row 0, the first loan, is expected to start BookActivity for that book.
        shadowOf(list(main)).performItemClick(0);
        BookActivity book = Robolectric.buildActivity(BookActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("数据结构", ((TextView) book.findViewById(R.id.book_tv_name)).getText().toString());
        assertEquals("图书编号：A0012345\n\n借出时间：2026-9-1\n\n应还时间：2026-10-1\n\n续借次数：1\n\n归属地址：南区图书馆三层\n",
                ((TextView) book.findViewById(R.id.book_tv_other)).getText().toString());
        // This loan is overdue, so the details page shows the late icon too.
        assertEquals(View.VISIBLE, book.findViewById(R.id.book_is_img_late).getVisibility());

        // a book due today is not yet overdue, in the list nor in its details
        String today = new SimpleDateFormat("yyyy-M-d").format(new Date());
        // today uses unpadded month and day, the same form as the loan dates, and a book holding
        // only that return date is enough for the adapter's late check.
        Book due = new Book();
        due.setTime_return(today);
        View row = new BookAdapter(main, Collections.singletonList(due)).getView(0, null, list(main));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.is_img_late).getVisibility());
        // An intent holding only the book_timereturn extra is enough to exercise BookActivity's
        // late icon.
        book = Robolectric.buildActivity(BookActivity.class,
                new Intent().putExtra("book_timereturn", today)).setup().get();
        assertEquals(View.INVISIBLE, book.findViewById(R.id.book_is_img_late).getVisibility());
    }

    @Test
    public void menuSwitchesAccountAndQuits() throws Exception {
        new User(RuntimeEnvironment.getApplication()).setUser("2013001", "123456");
        // The controller is kept so that MainActivity's later lifecycle steps can be driven by
        // hand.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        await(() -> list(main).getAdapter().getCount() == 2);

        shadowOf(main).clickMenuItem(R.id.action_login);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Pausing and stopping MainActivity mirrors it going behind the login screen; restarting
        // and resuming it afterwards is expected to reload the list for the new account.
        controller.pause().stop();
        logIn(toLogin, "2013002", "654321");
        controller.restart().resume();
        // Account 2013002 has a single loan, so a count of 1 shows the list came from the new
        // login.
        await(() -> list(main).getAdapter().getCount() == 1);

        shadowOf(main).clickMenuItem(R.id.action_quits);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rawRequestsShowThePageAndItsHeaders() throws Exception {
        // A one-slot array lets the anonymous Handler store the reply while the lambda in await
        // reads it.
        final String[] page = new String[1];
        // A Handler made on the test thread is bound to the main looper here, so its message runs
        // when await idles that looper.
        new Thread(new TestThread(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                page[0] = (String) msg.obj;
            }
        })).start();
        await(() -> page[0] != null);
        // Passing page[0] as the message prints the whole reply on failure; the reply must hold
        // both the refused-login alert and the Content-type header line.
        assertTrue(page[0], page[0].contains("读者证号或读者密码错误") && page[0].contains("Content-type   text/html"));
        // Any path other than the two handled pages gets the server's 404 page.
        assertTrue(NetWork.getRequest("http://libweb.sxau.edu.cn/dzjs/other.asp").contains("404 Not Found"));
    }

    @Test
    public void scanningTheCardFillsBothFields() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Expected to start CaptureActivity, and login is then paused and stopped as it would be
        // while the scanner covers it.
        login.get().findViewById(R.id.login_scan).performClick();
        Intent toScan = shadowOf(login.get()).getNextStartedActivity();
        login.pause().stop();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        // The camera is private to CaptureActivity; reading it lets the test push preview frames
        // through its shadow.
        Camera camera = ReflectionHelpers.getField(capture, "camera");

        // One 640×480 YUV frame is 307200 luminance bytes followed by half as many chroma bytes,
        // 460800 in all; left all zero, it holds no barcode.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);
        // No barcode was read, so the activity keeps scanning.
        assertFalse(capture.isFinishing());

        // Encodes the reader number as a 400×80 CODE_128 symbol.
        BitMatrix barcode = new MultiFormatWriter().encode("2013001", BarcodeFormat.CODE_128, 400, 80);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Paints the symbol from x 100 on, over rows 200 to 279 of the luminance plane,
                // with black as 0 and white as 255; the rest is white, and the chroma bytes stay
                // zero because only luminance is decoded.
                boolean black = x >= 100 && x < 100 + barcode.getWidth() && y >= 200 && y < 280
                        && barcode.get(x - 100, y - 200);
                frame[y * 640 + x] = (byte) (black ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // A successful read finishes the capture activity.
        assertTrue(capture.isFinishing());

        // Back on login, both fields are expected to hold the scanned number.
        login.restart().resume();
        assertEquals("2013001", ((EditText) login.get().findViewById(R.id.login_et_user)).getText().toString());
        assertEquals("2013001", ((EditText) login.get().findViewById(R.id.login_et_pw)).getText().toString());
    }
}
