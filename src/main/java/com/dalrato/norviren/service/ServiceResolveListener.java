/*
 * Receives the result of resolving one discovered DACP service and posts it to the owning client's
 * handler. On success it posts MESSAGE_SERVER_RESOLVED with a DacpServiceInfo that pairs the known
 * DACP-ID with the resolved host and port. On failure it posts MESSAGE_SERVER_RESOLVE_FAILED with
 * the DACP-ID and the NSD error code. Nothing is posted when the owner's handler is null.
 */
package com.dalrato.norviren.service;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;

/**
 * Forwards the result of resolving a DACP service to the client's handler.
 */
public final class ServiceResolveListener implements NsdManager.ResolveListener {

    public final int messageArg;
    public final DacpClient owner;
    public final DacpClient.DacpServiceInfo dacpInfo;

    public ServiceResolveListener(DacpClient owner, DacpClient.DacpServiceInfo dacpInfo) {
        this.owner = owner;
        this.dacpInfo = dacpInfo;
        // Always 0; it is sent as arg1 of both messages.
        this.messageArg = 0;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
        // Failures for service types other than "_dacp._tcp" are dropped without a message; the
        // resolved path below has no such check.
        if (!"_dacp._tcp".equals(serviceInfo.getServiceType())) {
            return;
        }

        final String dacpInfoId = dacpInfo.dacpId;
        final Handler handler = owner.handler;
        if(null != handler) {
            handler.obtainMessage(DacpClient.MESSAGE_SERVER_RESOLVE_FAILED, messageArg,
                errorCode, dacpInfoId).sendToTarget();
        }
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        // The DACP-ID is taken from the discovery-time info, because the resolved NsdServiceInfo
        // is not parsed again.
        DacpClient.DacpServiceInfo resolvedServiceInfo = new DacpClient.DacpServiceInfo(dacpInfo.dacpId,
            serviceInfo);

        final Handler handler = owner.handler;
        if(null != handler) {
            handler.obtainMessage(DacpClient.MESSAGE_SERVER_RESOLVED, messageArg, 0,
                resolvedServiceInfo).sendToTarget();
        }
    }
}
