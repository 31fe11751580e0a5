/*
 * Consumers selected by kind: kind 0 takes a File and does nothing with it, and any other kind
 * interrupts the given Thread.
 */
package app.media;

import com.dalrato.norviren.service.RaopServer;

import java.io.File;
import java.util.function.Consumer;

public final class ThreadInterruptConsumer implements Consumer {
    public final int kind;

    public ThreadInterruptConsumer(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                File file = (File) obj;
                int success = RaopServer.FileTransferTask.SUCCESS;
                return;
            default:
                ((Thread) obj).interrupt();
                return;
        }
    }

    @Override // java.util.function.Consumer
    public final Consumer andThen(Consumer consumer) {
        // Each branch uses the default andThen, which runs this consumer and then the given one.
        switch (this.kind) {
            case 0:
                return Consumer.super.andThen(consumer);
            default:
                return Consumer.super.andThen(consumer);
        }
    }
}
