package app.media;

import com.dalrato.norviren.service.RaopMediaBrowserService;

public final class CancelCallback implements p9.c_2 {
    public final RaopMediaBrowserService.SessionCallback owner;

    public CancelCallback(final RaopMediaBrowserService.SessionCallback owner) {
        this.owner = owner;
    }

    /**
     * Clears the active server unless the service's cancel signal has already fired.
     */
    @Override
    public void b() {
        final var service = owner.service;
        if (!service.mCancelSignal.isCanceled()) {
            service.setActiveServer(null);
        }
    }
}
