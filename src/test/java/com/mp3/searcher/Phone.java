package com.mp3.searcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import com.mp3.searcher.v1.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/**
 * Does the phone's part that Robolectric leaves to a test: the stub server behind the JVM's
 * proxy, and the system's side of starting, binding, listing and stopping the app's services.
 */
public final class Phone {
	private static int port;
	private static Application runningIn;
	private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
	private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/** Starts the stub server of stubs/ once and points the JVM's proxy at it. */
	public static synchronized int serve() throws IOException {
		if (port == 0) {
			port = StubServer.start(0, new File("stubs/songs")).getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		return port;
	}

	/** Launches the app as a user does and accepts the license agreement in its dialog. */
	public static MainActivity launch() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Opens the screen that the app asked for last, resolved as the system would. With
	 * REORDER_TO_FRONT a screen of that kind that is still open comes back instead: stopped while
	 * behind, it is handed the intent and resumed.
	 */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A follow() throws Exception {
		Application app = app();
		Intent intent = shadowOf(app).getNextStartedActivity();
		String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		for (ActivityController<? extends Activity> open : screens) {
			if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0
					&& open.get().getClass().getName().equals(name) && !open.get().isFinishing()) {
				return (A) open.pause().stop().newIntent(intent).restart().resume().get();
			}
		}
		ActivityController<A> screen = Robolectric.buildActivity((Class<A>) Class.forName(name), intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** The running app; what is recorded of an earlier test's app is dropped. */
	private static Application app() {
		Application app = RuntimeEnvironment.getApplication();
		if (app != runningIn) {
			running.clear();
			screens.clear();
			runningIn = app;
		}
		return app;
	}

	/**
	 * Delivers every service intent that the app has started since the last call: resolves it
	 * through the package manager, creates the service if it is not running, and hands it the
	 * intent. The last service started is the one a bindService call connects to.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Service> T deliverStartedServices() throws Exception {
		Application app = app();
		Service last = null;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ServiceInfo info = app.getPackageManager().resolveService(intent, 0).serviceInfo;
			ServiceController<? extends Service> controller = running.get(info.name);
			if (controller == null) {
				controller = Robolectric.buildService(
						(Class<? extends Service>) Class.forName(info.name), intent).create();
				running.put(info.name, controller);
			}
			last = controller.withIntent(intent).startCommand(0, 1).get();
			ComponentName name = new ComponentName(app, info.name);
			IBinder binder = last.onBind(intent);
			shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent().setComponent(name).setPackage(app.getPackageName()), name, binder);
		}
		settle();
		return (T) last;
	}

	/**
	 * Destroys the services that stopped themselves or that the app stopped, and lists the rest
	 * as running for ActivityManager.getRunningServices.
	 */
	public static void settle() {
		Application app = RuntimeEnvironment.getApplication();
		Intent stopped;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> controller = running.remove(stopped.getComponent().getClassName());
			if (controller != null) {
				controller.destroy();
			}
		}
		ArrayList<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(running.entrySet())) {
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				running.remove(e.getKey()).destroy();
				continue;
			}
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, e.getKey());
			list.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

}
