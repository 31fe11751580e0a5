/*
 * Keeps app shortcuts in step across three places: the platform ShortcutManager on API 25 and
 * above, a ShortcutSaver, and listener objects found through package meta-data. The saver and the
 * listener list are created lazily on first use and cached in static volatile fields that every
 * method shares. Each change first goes to the platform when the API level allows, then to the
 * saver, and then loops over the listeners. pushShortcuts is the only method that turns
 * OptionValue objects into platform ShortcutInfo, and it stores persons and locus id differently
 * before and after API 29.
 */
package app.shortcuts;

import android.app.Person;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.BaseBundle;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import platform.PersonApi;

import person.CompatPerson;

import locus.LocusIdInfo;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ShortcutPublisher {
    /**
     * Set by getShortcutSaver and never cleared, so the first Context passed in decides which
     * saver every later call uses.
     */
    public static volatile ShortcutSaver<?> saver;

    /**
     * Filled once by getShortcutListeners and then returned as it is; later calls never query the
     * package manager again.
     */
    public static volatile ArrayList listeners;

    /**
     * On API 25 and above, disables the given ids through ShortcutManager and passes charSequence
     * as the disabled message. The saver call and the listener loop run at every API level.
     */
    public static void disableShortcuts(Context context, List<String> list, CharSequence charSequence) {
        if (Build.VERSION.SDK_INT >= 25) {
            context.getSystemService(ShortcutManager.class).disableShortcuts(list, charSequence);
        }
        getShortcutSaver(context).disableShortcuts();
        // Each listener is only cast and touched with getClass, so a null entry in the list would
        // throw NullPointerException here.
        Iterator it2 = getShortcutListeners(context).iterator();
        while (it2.hasNext()) {
            ((ShortcutListener) it2.next()).getClass();
        }
    }

    /**
     * The ids are taken from the copy returned by copyShortcutList, in list order, and sent to
     * ShortcutManager in one call.
     */
    public static void enableShortcuts(Context context, List<OptionValue> list) {
        List copyShortcutList = copyShortcutList(list);
        if (Build.VERSION.SDK_INT >= 25) {
            ArrayList arrayList = new ArrayList(list.size());
            Iterator it = copyShortcutList.iterator();
            while (it.hasNext()) {
                arrayList.add(((OptionValue) it.next()).id);
            }
            context.getSystemService(ShortcutManager.class).enableShortcuts(arrayList);
        }
        getShortcutSaver(context).enableShortcuts();
        Iterator it2 = getShortcutListeners(context).iterator();
        while (it2.hasNext()) {
            ((ShortcutListener) it2.next()).getClass();
        }
    }

    /**
     * On API 25 and above, rebuilds each platform dynamic shortcut as an OptionValue. Below that,
     * it returns a new empty list after fetching the saver, which creates the saver if it does not
     * exist yet.
     */
    public static ArrayList getDynamicShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= 25) {
            List<ShortcutInfo> dynamicShortcuts = context.getSystemService(ShortcutManager.class).getDynamicShortcuts();
            ArrayList arrayList = new ArrayList(dynamicShortcuts.size());
            Iterator<ShortcutInfo> it = dynamicShortcuts.iterator();
            while (it.hasNext()) {
                OptionValue option = new OptionValue.Builder(context, it.next()).option;
                // A single shortcut with an empty label or no intents throws and aborts the whole
                // call, so the caller gets no partial list.
                if (TextUtils.isEmpty(option.shortLabel)) {
                    throw new IllegalArgumentException("Shortcut must have a non-empty label");
                }
                Intent[] intentArr = option.intents;
                if (intentArr == null || intentArr.length == 0) {
                    throw new IllegalArgumentException("Shortcut must have an intent");
                }
                arrayList.add(option);
            }
            return arrayList;
        }
        try {
            ShortcutSaver<?> shortcutSaver = getShortcutSaver(context);
            shortcutSaver.getClass();
            return new ArrayList(0);
        } catch (Exception e) {
            return new ArrayList(0);
        }
    }

    /**
     * Finds activities in this package that answer the listener action and reads a class name from
     * each one's meta-data. It then calls that class's static getInstance(Context) by reflection.
     */
    public static List<ShortcutListener> getShortcutListeners(Context context) {
        if (listeners == null) {
            ArrayList arrayList = new ArrayList();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("androidx.core.content.pm.SHORTCUT_LISTENER");
            intent.setPackage(context.getPackageName());
            for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 128)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Entries with no activity info, no meta-data or no class-name key are skipped
                // without error.
                if (activityInfo != null) {
                    BaseBundle bundle = activityInfo.metaData;
                    if (bundle != null) {
                        String string = bundle.getString("androidx.core.content.pm.shortcut_listener_impl");
                        if (string != null) {
                            try {
                                // A missing class, a missing method or an exception from
                                // getInstance is swallowed, so that listener is left out instead
                                // of failing the lookup.
                                arrayList.add((ShortcutListener) Class.forName(string, false, ShortcutPublisher.class.getClassLoader()).getMethod("getInstance", Context.class).invoke(null, context));
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // Checked again so that a list already stored by another caller is kept, and this
            // newly built one is dropped.
            if (listeners == null) {
                listeners = arrayList;
            }
        }
        return listeners;
    }

    /**
     * Looks up the saver implementation by class name. Any reflection failure, or a null result
     * from getInstance, falls back to NoOpSaver, so this never returns null.
     */
    public static ShortcutSaver<?> getShortcutSaver(Context context) {
        if (saver == null) {
            try {
                saver = (ShortcutSaver) Class.forName("androidx.sharetarget.ShortcutInfoCompatSaverImpl", false, ShortcutPublisher.class.getClassLoader()).getMethod("getInstance", Context.class).invoke(null, context);
            } catch (Exception e) {
            }
            if (saver == null) {
                saver = new ShortcutSaver.NoOpSaver();
            }
        }
        return saver;
    }

    /**
     * Only dynamic shortcuts are removed on the platform; the saver is then told to remove all of
     * its shortcuts.
     */
    public static void removeAllShortcuts(Context context) {
        if (Build.VERSION.SDK_INT >= 25) {
            context.getSystemService(ShortcutManager.class).removeAllDynamicShortcuts();
        }
        getShortcutSaver(context).removeAllShortcuts();
        Iterator it = getShortcutListeners(context).iterator();
        while (it.hasNext()) {
            ((ShortcutListener) it.next()).getClass();
        }
    }

    /**
     * Replaces the dynamic shortcut set with the given list and returns false only when
     * ShortcutManager.setDynamicShortcuts returns false. In that case the saver and listeners are
     * left untouched. Below API 25 it skips the platform step and always returns true.
     */
    public static boolean pushShortcuts(Context context, List<OptionValue> list) {
        int length;
        // Throws NullPointerException for a null list before any platform or saver work.
        list.getClass();
        List copyShortcutList = copyShortcutList(list);
        if (Build.VERSION.SDK_INT >= 25) {
            ArrayList arrayList = new ArrayList(copyShortcutList.size());
            Iterator it = copyShortcutList.iterator();
            while (true) {
                if (it.hasNext()) {
                    OptionValue optionValue = (OptionValue) it.next();
                    optionValue.getClass();
                    ShortcutApiHelper.noOpPreApi30();
                    Context context2 = optionValue.context;
                    // Id, short label and intents go on every shortcut; icon, long label, disabled
                    // message, activity, categories and extras are set only when present or
                    // non-empty.
                    ShortcutInfo.Builder intents = ShortcutApiHelper.newBuilder(context2, optionValue.id).setShortLabel(optionValue.shortLabel).setIntents(optionValue.intents);
                    IconCompat iconCompat = optionValue.icon;
                    if (iconCompat != null) {
                        intents.setIcon(IconCompat.a_2.f(iconCompat, context2));
                    }
                    if (!TextUtils.isEmpty(optionValue.longLabel)) {
                        intents.setLongLabel(optionValue.longLabel);
                    }
                    if (!TextUtils.isEmpty(optionValue.disabledMessage)) {
                        intents.setDisabledMessage(optionValue.disabledMessage);
                    }
                    ComponentName componentName = optionValue.activity;
                    if (componentName != null) {
                        intents.setActivity(componentName);
                    }
                    Set set = optionValue.categories;
                    if (set != null) {
                        intents.setCategories(set);
                    }
                    // Rank is always set, even when left at its default value.
                    intents.setRank(optionValue.rank);
                    PersistableBundle persistableBundle = optionValue.extras;
                    if (persistableBundle != null) {
                        intents.setExtras(persistableBundle);
                    }
                    if (Build.VERSION.SDK_INT >= 29) {
                        CompatPerson[] compatPersonArr = optionValue.persons;
                        // Persons are converted in order, one android.app.Person per entry, and
                        // only when the array is non-empty.
                        if (compatPersonArr != null && (length = compatPersonArr.length) > 0) {
                            Person[] personArr = new Person[length];
                            for (int i = 0; i < length; i++) {
                                CompatPerson compatPerson = optionValue.persons[i];
                                compatPerson.getClass();
                                personArr[i] = CompatPerson.Api28Impl.toAndroidPerson(compatPerson);
                            }
                            PersonApi.setPersons(intents, personArr);
                        }
                        LocusIdInfo locusIdInfo = optionValue.locusIdInfo;
                        if (locusIdInfo != null) {
                            PersonApi.setLocusId(intents, locusIdInfo.locusId);
                        }
                        // Every shortcut pushed on API 29 and above is marked as not long-lived.
                        PersonApi.disableLongLived(intents);
                    } else {
                        // Older platforms keep persons, locus id and the long-lived flag in the extras.
                        if (optionValue.extras == null) {
                            // copyShortcutList makes only a shallow copy, so this bundle and the
                            // keys added below are written into the caller's own OptionValue
                            // objects.
                            optionValue.extras = new PersistableBundle();
                        }
                        CompatPerson[] compatPersonArr2 = optionValue.persons;
                        if (compatPersonArr2 != null && compatPersonArr2.length > 0) {
                            // Person keys are numbered from 1; for example, two persons give
                            // extraPersonCount = 2, extraPerson_1 and extraPerson_2.
                            optionValue.extras.putInt("extraPersonCount", compatPersonArr2.length);
                            for (int i = 0; i < optionValue.persons.length; i++) {
                                PersistableBundle persistableBundle2 = optionValue.extras;
                                String sb = "extraPerson_" + (i + 1);
                                CompatPerson compatPerson2 = optionValue.persons[i];
                                compatPerson2.getClass();
                                persistableBundle2.putPersistableBundle(sb, CompatPerson.Api22Impl.toPersistableBundle(compatPerson2));
                            }
                        }
                        LocusIdInfo locusIdInfo2 = optionValue.locusIdInfo;
                        if (locusIdInfo2 != null) {
                            // This branch stores the info's id string, while API 29 and above
                            // passes its locusId to the builder.
                            optionValue.extras.putString("extraLocusId", locusIdInfo2.id);
                        }
                        optionValue.extras.putBoolean("extraLongLived", false);
                        // Set here, after the keys are added, so the builder receives the filled
                        // bundle on every pre-29 push.
                        intents.setExtras(optionValue.extras);
                    }
                    arrayList.add(intents.build());
                } else {
                    // Reached once the iterator is empty; the whole dynamic set is replaced in one
                    // call, and an empty list clears it.
                    if (!context.getSystemService(ShortcutManager.class).setDynamicShortcuts(arrayList)) {
                        return false;
                    }
                    break;
                }
            }
        }
        // The saver is cleared before it is told to enable, and both happen at every API level.
        getShortcutSaver(context).removeAllShortcuts();
        getShortcutSaver(context).enableShortcuts();
        Iterator it2 = getShortcutListeners(context).iterator();
        while (it2.hasNext()) {
            ((ShortcutListener) it2.next()).getClass();
        }
        return true;
    }

    /**
     * Throws NullPointerException for a null list. Above API 31 it returns the list itself.
     * Otherwise it returns a new ArrayList holding the same element references, after checking
     * each element with getClass, which throws on a null entry.
     */
    public static List copyShortcutList(List list) {
        Objects.requireNonNull(list);
        if (Build.VERSION.SDK_INT > 31) {
            return list;
        }
        ArrayList arrayList = new ArrayList(list);
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((OptionValue) it.next()).getClass();
        }
        return arrayList;
    }
}
