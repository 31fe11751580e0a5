/*
 * Keeps one registry of broadcast receivers, indexed both by receiver and by action, and registers
 * each receiver with LocalBroadcastManager as well. Queued broadcasts are delivered on the main
 * thread. getInstance builds a single instance on the application context under LOCK.
 * registerReceiver creates one ReceiverRecord per call and files it under its receiver and under
 * every action of its filter; unregisterReceiver takes those records out of both maps and marks
 * them dead. The handler drains pendingBroadcasts while holding the receiversByReceiver monitor,
 * which also guards both maps, and then calls the receivers outside that monitor.
 */
package app.broadcast;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastRegistry {

    /**
     * Guards only the creation of instance; the maps and the queue are guarded by the
     * receiversByReceiver monitor.
     */
    public static final Object LOCK = new Object();

    /**
     * Once created, it holds the application context that getInstance passes in, which lives as
     * long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    public static @Nullable LocalBroadcastRegistry instance;

    public final @NonNull Context context;

    /**
     * One list per receiver, with one record per registerReceiver call, so registering the same
     * receiver twice gives it two records.
     */
    public final @NonNull HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiversByReceiver = new HashMap<>();

    /**
     * A record whose filter has several actions appears in the list of each of those actions.
     */
    public final @NonNull HashMap<String, ArrayList<ReceiverRecord>> receiversByAction = new HashMap<>();

    /**
     * Broadcasts waiting for main-thread delivery; read and cleared only under the
     * receiversByReceiver monitor.
     */
    public final @NonNull ArrayList<BroadcastRecord> pendingBroadcasts = new ArrayList<>();

    public final @NonNull Handler handler;

    /**
     * The check and the creation run under LOCK so that concurrent first calls still build one
     * instance; the context argument of any later call is ignored.
     */
    public static LocalBroadcastRegistry getInstance(@NonNull Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LocalBroadcastRegistry(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * @param context The context, usually the application context.
     */
    public LocalBroadcastRegistry(@NonNull Context context) {
        this.context = context;
        // Bound to the main looper, so every onReceive call made here runs on the main thread.
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(@NonNull Message message) {
                switch (message.what) {
                    case 1: {
                        // Repeats until the queue is empty, so broadcasts queued while receivers
                        // run are delivered within the same message.
                        while (true) {
                            final BroadcastRecord[] records;
                            synchronized (receiversByReceiver) {
                                final int size = pendingBroadcasts.size();
                                if (size <= 0) break;

                                // The queue is copied and cleared under the monitor, and receivers
                                // are then called without holding it, so a receiver can register
                                // or unregister from onReceive without blocking.
                                records = new BroadcastRecord[size];
                                pendingBroadcasts.toArray(records);
                                pendingBroadcasts.clear();
                            }

                            for (int i = 0, l = records.length; i < l; i++) {
                                final BroadcastRecord record = records[i];
                                for (int j = 0, n = record.receivers.size(); j < n; j++) {
                                    final ReceiverRecord receiver = record.receivers.get(j);
                                    // A receiver unregistered after a broadcast was queued but
                                    // before delivery is skipped here, because unregisterReceiver
                                    // sets dead on its record.
                                    if (receiver.dead) continue;
                                    receiver.receiver.onReceive(context, record.intent);
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        // Any message code other than 1 goes to the default Handler behaviour.
                        super.handleMessage(message);
                    }
                }
            }
        };
    }

    public final void registerReceiver(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
        // Broadcasts are sent through LocalBroadcastManager (this copy has no send), so receivers
        // registered here are registered there too, to be delivered.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // The same record object goes into both maps, so marking it dead in unregisterReceiver is
        // seen by every broadcast that holds it.
        synchronized (receiversByReceiver) {
            final ReceiverRecord record = new ReceiverRecord(receiver, filter);
            ArrayList<ReceiverRecord> list = receiversByReceiver.get(receiver);
            if (list == null) {
                list = new ArrayList<>(1);
                receiversByReceiver.put(receiver, list);
            }
            list.add(record);

            // A filter with actions A and B puts the record into the lists for A and B; a filter
            // with no actions leaves it only under its receiver.
            for (int i = 0; i < filter.countActions(); i++) {
                final String action = filter.getAction(i);
                ArrayList<ReceiverRecord> receivers = receiversByAction.get(action);
                if (receivers == null) {
                    receivers = new ArrayList<>(1);
                    receiversByAction.put(action, receivers);
                }
                receivers.add(record);
            }
        }
    }

    /**
     * A receiver that was never registered here is still removed from LocalBroadcastManager, and
     * then the method returns without touching the maps.
     */
    public final void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        synchronized (receiversByReceiver) {
            final ArrayList<ReceiverRecord> receivers = receiversByReceiver.remove(receiver);
            if (receivers == null) return;

            for (int i = receivers.size() - 1; i >= 0; i--) {
                final ReceiverRecord receiverRecord = receivers.get(i);
                receiverRecord.dead = true;

                for (int j = 0; j < receiverRecord.filter.countActions(); j++) {
                    final String action = receiverRecord.filter.getAction(j);
                    final ArrayList<ReceiverRecord> actionReceivers = receiversByAction.get(action);
                    if (actionReceivers != null) {
                        // Walks backwards so that remove(k) shifts only entries already visited;
                        // it removes every record of this receiver for the action, including those
                        // from other registrations.
                        for (int k = actionReceivers.size() - 1; k >= 0; k--) {
                            final ReceiverRecord ar = actionReceivers.get(k);
                            if (ar.receiver == receiver) {
                                ar.dead = true;
                                actionReceivers.remove(k);
                            }
                        }

                        // Empty lists are dropped, so receiversByAction only keeps actions that
                        // still have receivers.
                        if (actionReceivers.size() <= 0) {
                            receiversByAction.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * A receiver together with the {@link IntentFilter} it was registered with.
     */
    public static final class ReceiverRecord {
        public final @NonNull IntentFilter filter;
        public final @NonNull BroadcastReceiver receiver;
        public boolean pending;

        /**
         * @param receiver The receiver to call.
         * @param filter   The filter it was registered with.
         */
        public ReceiverRecord(@NonNull BroadcastReceiver receiver, @NonNull IntentFilter filter) {
            this.filter = filter;
            this.receiver = receiver;
        }

        /**
         * Set once the receiver is unregistered and never reset, so the record is skipped by any
         * later delivery.
         */
        public boolean dead;

        @Override
        public final @NonNull String toString() {
            // Produces text like "Receiver{<receiver> filter=<filter>}", with " DEAD" added before
            // the brace once the record is dead.
            final StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            if (dead) {
                builder.append(" DEAD");
            }
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Pairs an intent with the receivers matched for it; the handler calls every non-dead one with
     * that intent.
     */
    public static final class BroadcastRecord {
        public final Intent intent;
        public final ArrayList<ReceiverRecord> receivers;

        public BroadcastRecord(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }
}
