/*
 * Runs the auth flow end to end with AuthApplication.attach, an EmailActivity as the game screen,
 * and a StandInServer whose real-name setting, allowance in seconds and notice each test can
 * replace. newProcess clears the SDK singletons between simulated starts while the "auth_sdk"
 * preferences survive, so tests can check what a later start does with stored state. Dialogs are
 * read through DialogManager and found by their visible text.
 */
package com.wh.authsdk;

import static host.Host.await;
import static host.Host.find;
import static host.Host.mailIntent;
import static host.Host.settle;
import static host.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.seldalia.nativesdk.manager.EmailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthSdkTest {

    /**
     * Stored auth_info of a verified adult, in the form AuthInfo.parse reads.
     */
    private static final String ADULT = "{\"verified\":true,\"adult\":true}";
    /**
     * ID number the tests submit for a minor.
     */
    private static final String MINOR_ID = "110101201501011234";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        server = new StandInServer("need_auth", 3600, "").start();
    }

    @After
    public void tearDown() {
        DialogManager.getInstance().reset();
        server.stop();
    }

    /** A new start of the game: the stored settings stay. */
    private static void newProcess() throws Exception {
        // Clearing these static fields by reflection makes the next attach build fresh instances,
        // as a new process would.
        for (Field field : new Field[]{AuthSDK.class.getDeclaredField("mInstance"), AuthApplication.class.getDeclaredField("mIns")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        DialogManager.getInstance().reset();
    }

    private void serve(String supportRealName, long allowanceSeconds, String notice) throws Exception {
        // The old server stops before a replacement starts with the new settings.
        server.stop();
        server = new StandInServer(supportRealName, allowanceSeconds, notice).start();
    }

    private static ActivityController<EmailActivity> open() {
        return Robolectric.buildActivity(EmailActivity.class, mailIntent("{}")).setup();
    }

    private static Activity startGame() throws Exception {
        AuthApplication.attach(RuntimeEnvironment.getApplication());
        Activity game = open().get();
        // Half a second is the delay before the resume check, as the first test shows.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        settle();
        return game;
    }

    private static BaseDialog dialog(Activity activity) {
        BaseDialog dialog = DialogManager.getInstance().getCurrentDialog(activity);
        // A dialog that is still recorded but no longer showing counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static BaseDialog awaitDialog(Activity activity, Class<?> type) throws InterruptedException {
        await(() -> type.isInstance(dialog(activity)));
        return dialog(activity);
    }

    private static void store(String authInfo) {
        // commit writes synchronously, so the value is in place before the next start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("auth_sdk", 0).edit().putString("auth_info", authInfo).commit();
    }

    private static void assertExits(TextView button) {
        // This manager turns System.exit into a SecurityException the test can expect.
        // checkPermission allows everything else, and the finally block removes the manager so
        // later code can exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            assertThrows(SecurityException.class, button::performClick);
        } finally {
            System.setSecurityManager(null);
        }
    }

    private static BaseDialog openAuthDialog(Activity game) throws InterruptedException {
        find(awaitDialog(game, AuthTipDialog.class), "去实名认证").performClick();
        return dialog(game);
    }

    private static BaseDialog submit(BaseDialog auth, String name, String idNumber) {
        // The first EditText is the name and the second the ID number, in the order AuthDialog
        // adds them.
        EditText[] fields = texts(auth.getWindow().getDecorView()).stream().filter(EditText.class::isInstance).toArray(EditText[]::new);
        fields[0].setText(name);
        fields[1].setText(idNumber);
        find(auth, "提交").performClick();
        return auth;
    }

    @Test
    public void resumeSyncsAfterHalfASecondThenShowsTheTip() throws Exception {
        AuthApplication.attach(RuntimeEnvironment.getApplication());
        Activity game = open().get();
        // At 400 ms nothing shows yet. The next 100 ms reaches the half-second delay, and with an
        // empty server notice the tip shows its built-in guest text.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        settle();
        assertNull(dialog(game));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        find(awaitDialog(game, AuthTipDialog.class), "游客（未实名用户）请完成实名认证才\n可游戏。");
    }

    @Test
    public void storedVerifiedAdultMakesNoRequest() throws Exception {
        store(ADULT);
        assertNull(dialog(startGame()));
    }

    @Test
    public void noNeedAuthShowsNothing() throws Exception {
        serve("no_need_auth", 3600, "");
        assertNull(dialog(startGame()));
    }

    @Test
    public void tipShowsTheServerNoticeThenExitsOrOpensTheAuthDialog() throws Exception {
        serve("need_auth", 3600, "请先实名");
        Activity game = startGame();
        BaseDialog tip = awaitDialog(game, AuthTipDialog.class);
        find(tip, "请先实名");
        // The exit button must call System.exit. The verify button then replaces the tip with the
        // auth dialog.
        assertExits(find(tip, "退出游戏"));
        assertTrue(openAuthDialog(game) instanceof AuthDialog && !tip.isShowing());
    }

    @Test
    public void authDialogRefusesThenTheNextStartGoesStraightToItAndAnAdultClosesIt() throws Exception {
        // An empty name gets the local message without a request. An ID number the server refuses
        // then gets its error text, and the dialog stays open.
        BaseDialog auth = submit(openAuthDialog(startGame()), "", MINOR_ID);
        find(auth, "请输入姓名和身份证号码");
        submit(auth, "张三", "110101199002301234");
        await(() -> texts(auth.getWindow().getDecorView()).stream().anyMatch(view -> view.getText().toString().startsWith("姓名或身份证号码有误")));
        assertTrue(auth.isShowing());
        // On the next start the auth dialog opens directly. An adult's details close it, no dialog
        // follows, and the stored auth_info equals ADULT.
        newProcess();
        Activity game = startGame();
        BaseDialog next = submit(awaitDialog(game, AuthDialog.class), "张三", "110101199001011234");
        await(() -> !next.isShowing());
        settle();
        assertNull(dialog(game));
        assertEquals(ADULT, AuthConfig.getInstance().getAuthInfo());
    }

    @Test
    public void minorPlayTimeCountsDownToTheTimeOverDialog() throws Exception {
        // A two-second allowance lets the countdown end within the test.
        serve("need_auth", 2, "时间已用完");
        Activity game = startGame();
        submit(openAuthDialog(game), "李四", MINOR_ID);
        settle();
        // No dialog shows right after a minor verifies. The time-over dialog with the server
        // notice appears once the allowance runs out, and a new start goes straight to it.
        assertNull(dialog(game));
        BaseDialog over = awaitDialog(game, AdultTimeOverDialog.class);
        find(over, "时间已用完");
        assertExits(find(over, "退出游戏"));
        newProcess();
        awaitDialog(startGame(), AdultTimeOverDialog.class);
    }

    @Test
    public void unreachableServerChecksOnlyAStoredVerifiedMinor() throws Exception {
        // With the server unreachable and nothing stored, no dialog shows. With a stored verified
        // minor, the built-in time-over text still appears. The server restarts for tearDown.
        server.stop();
        assertNull(dialog(startGame()));
        newProcess();
        store("{\"verified\":true,\"adult\":false}");
        find(awaitDialog(startGame(), AdultTimeOverDialog.class), "根据未成年人防沉迷保护法，您今日不\n允许进行登陆，您可在周五，周六，周\n日及节假日20:00-21:00进行游戏。");
        server.start();
    }

    @Test
    public void goneDialogShowsAgainOnTheNextActivity() throws Exception {
        AuthApplication.attach(RuntimeEnvironment.getApplication());
        ActivityController<EmailActivity> first = open();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        awaitDialog(first.get(), AuthTipDialog.class);
        // After the first activity is destroyed, the next activity shows the tip again.
        first.pause().stop().destroy();
        assertTrue(dialog(open().get()) instanceof AuthTipDialog);
    }

    @Test
    public void vsSkipsTheResumeChecks() throws Exception {
        // With setVS(true) the resume checks are skipped and no dialog shows.
        AuthApplication.setVS(true);
        assertNull(dialog(startGame()));
    }
}
