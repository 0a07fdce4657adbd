package ru.briravik.start;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app beside Robolectric, for the start and the tests: it opens the
 * activities that the app starts and hands an activity's result back to the one that asked for it,
 * runs the services that the app starts (an IntentService's onHandleIntent on this thread, as its
 * worker would), runs AsyncTasks in place, fires alarms on request and plays device locations. It
 * also gives the device its ANDROID_ID, creates the manifest's content providers and gives its
 * receivers their priorities.
 */
public final class Host {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowApplication mShadowApp = shadowOf(mApp);
    private final Deque<Opened> mStack = new ArrayDeque<>();

    private static final class Opened {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Opened(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    public Host() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mShadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A device has its ANDROID_ID, a 64-bit number in hex, kept across the app's processes;
        // Robolectric leaves it unset.
        if (Settings.Secure.getString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID,
                    String.format("%016x", new SecureRandom().nextLong()));
        }
        // Robolectric registers the manifest's receivers without their intent-filter priorities;
        // ordered broadcasts need them to reach the receivers in Android's order.
        for (ShadowApplication.Wrapper wrapper : mShadowApp.getRegisteredReceivers()) {
            for (Iterator<String> actions = wrapper.intentFilter.actionsIterator(); actions.hasNext(); ) {
                Intent intent = new Intent(actions.next()).setPackage(mApp.getPackageName());
                for (ResolveInfo info : mApp.getPackageManager()
                        .queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER)) {
                    if (info.activityInfo.name.equals(wrapper.broadcastReceiver.getClass().getName())) {
                        wrapper.intentFilter.setPriority(info.filter.getPriority());
                    }
                }
            }
        }
        createProviders();
    }

    /** Creates the manifest's content providers, as Android does when the app's process starts. */
    @SuppressWarnings("unchecked")
    private void createProviders() {
        try {
            ProviderInfo[] providers = mApp.getPackageManager()
                    .getPackageInfo(mApp.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers != null ? providers : new ProviderInfo[0]) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the activity that the manifest marks MAIN/LAUNCHER, as the home screen does. */
    public Activity launch() {
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        open(intent, -1);
        return settle();
    }

    /** Runs what is pending until nothing is left; returns the activity in front. */
    public Activity settle() {
        for (int round = 0; round < 500; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = mShadowApp.getNextStartedService();
            if (service != null) {
                runService(service);
                continue;
            }
            ShadowActivity.IntentForResult started = mShadowApp.getNextStartedActivityForResult();
            if (started != null) {
                open(started.intent, started.requestCode);
                continue;
            }
            if (!mStack.isEmpty() && mStack.peek().controller.get().isFinishing()) {
                close();
                continue;
            }
            // An activity that finished under the one in front goes without coming back first.
            for (Iterator<Opened> opened = mStack.iterator(); opened.hasNext(); ) {
                ActivityController<? extends Activity> controller = opened.next().controller;
                if (controller.get().isFinishing()) {
                    opened.remove();
                    controller.destroy();
                }
            }
            break;
        }
        return front();
    }

    public Activity front() {
        return mStack.isEmpty() ? null : mStack.peek().controller.get();
    }

    /** Presses the system back button on the activity in front. */
    public Activity back() {
        front().onBackPressed();
        return settle();
    }

    /** The device's location: both providers on, the last known fix, and a fix to listeners. */
    public Activity locate(double latitude, double longitude) {
        return locate(latitude, longitude, 0, 0);
    }

    /** The same moving at the given speed (m/s), with a fix taken ageMillis ago. */
    public Activity locate(double latitude, double longitude, float speed, long ageMillis) {
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(10);
            location.setSpeed(speed);
            location.setTime(System.currentTimeMillis() - ageMillis);
            shadowOf(manager).setLastKnownLocation(provider, location);
            shadowOf(manager).simulateLocation(location);
        }
        return settle();
    }

    /** Fires every scheduled alarm whose PendingIntent targets the given component class. */
    public Activity fireAlarms(Class<?> target) throws Exception {
        AlarmManager manager = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                if (alarm.interval == 0) {
                    manager.cancel(alarm.operation); // a one-shot alarm leaves the schedule when it goes off
                }
                alarm.operation.send();
            }
        }
        return settle();
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            return; // an implicit intent for another app: recorded by Robolectric, nothing to open here
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!mStack.isEmpty()) {
                mStack.peek().controller.pause().stop();
            }
            mStack.push(new Opened(Robolectric.buildActivity(type, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void close() {
        Opened closed = mStack.pop();
        Activity activity = closed.controller.get();
        closed.controller.pause().stop().destroy();
        if (!mStack.isEmpty()) {
            ActivityController<? extends Activity> top = mStack.peek().controller;
            if (closed.requestCode >= 0) {
                shadowOf(top.get()).callOnActivityResult(closed.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            top.restart().resume();
        }
    }

    /**
     * Android's broadcast queue delivers one ordered broadcast to its receivers before the next
     * starts; Robolectric posts them all at once to the same receiver objects, which then finish
     * each other's results. A service's ordered broadcast is therefore run through here.
     */
    private static final class OneBroadcastAtATime extends ContextWrapper {
        OneBroadcastAtATime(Context base) {
            super(base);
        }

        @Override
        public void sendOrderedBroadcast(Intent intent, String permission, BroadcastReceiver resultReceiver,
                                         Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
            super.sendOrderedBroadcast(intent, permission, resultReceiver, scheduler, initialCode, initialData,
                    initialExtras);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void runService(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
            ReflectionHelpers.setField(ContextWrapper.class, controller.get(), "mBase",
                    new OneBroadcastAtATime(controller.get().getBaseContext()));
            if (IntentService.class.isAssignableFrom(type)) {
                Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(controller.get(), intent);
            } else {
                controller.startCommand(0, 1);
            }
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
