package com.calronix.wtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.calronix.wtv.mobile.WtvAuthActiviy;
import com.calronix.wtv.net.HttpManager;
import com.calronix.wtv.stubs.StubServers;
import com.calronix.wtv.utils.DeviceInfo;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Starts the stand-in servers for each test and gives the app a fresh start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServers servers;
    protected VisionApplication app;

    @Before
    public void startServers() throws Exception {
        app = (VisionApplication) RuntimeEnvironment.getApplication();
        app.clear();
        ReflectionHelpers.setStaticField(HttpManager.class, "manager", null);
        DeviceInfo.info = null;
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        VisionApplication.TOKEN = null;
        VisionApplication.channelInfos = null;
        VisionApplication.programs = null;
        VisionApplication.CURRENT_CHANNEL_POSITION = 0;
        VisionApplication.CURRENT_DATE_POSITION = 0;
        VisionApplication.CURRENT_TIME_POSITION = 0;
        VisionApplication.CURRENT_VOLUME = 0;
        VisionApplication.AUTO_FINISH = true;
        VisionApplication.currentUserSelectResolution = VisionApplication.UserSelectResolution.ZM;
        for (java.lang.reflect.Field f : VisionApplication.PlayUrlInfos.class.getFields()) {
            f.set(null, f.getType() == boolean.class ? (Object) false : "unavailable");
        }
        servers = StubServers.start();
    }

    @After
    public void stopServers() {
        waitForBackgroundWork();
        servers.stop();
    }

    /** Waits until no task runs in the background and their results are handled. */
    protected static void waitForBackgroundWork() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    protected static Intent waitForStarted(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Builds and shows the activity the intent names, which must be of the given class. */
    protected static <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Saves the phone, starts the app and presses log in on the auth screen it opens. */
    protected WtvAuthActiviy login(String countryNo, String phone) {
        app.setCountryNo(countryNo);
        app.setPhoneNumber(phone);
        WtvAuthActiviy auth = launch(WtvAuthActiviy.class);
        auth.findViewById(R.id.chbox_auth_login_btn).performClick();
        return auth;
    }

    /** Starts the app from its launcher activity and returns the screen it opens. */
    protected <T extends Activity> T launch(Class<T> expected) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(launch, SplashActivity.class);
        return open(shadowOf(splash).getNextStartedActivity(), expected);
    }
}
