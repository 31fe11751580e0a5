// Stands in for Firebase's DefaultHeartBeatController: records heartbeats into the buffer the
// provider gives; the app's own code (MultiTaskCallable) builds the heartbeat header from it.
package heartbeat;

import inject.Provider;

public final class HeartbeatStore {
	public final Provider<HeartbeatBuffer> bufferProvider;

	public HeartbeatStore(Provider<HeartbeatBuffer> bufferProvider) {
		this.bufferProvider = bufferProvider;
	}
}
