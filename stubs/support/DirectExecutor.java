// Stands in for Firebase's direct executor (com.google.firebase.concurrent): runs each command at
// once on the calling thread.
package support;

import java.util.concurrent.Executor;

public enum DirectExecutor implements Executor {
	INSTANCE;

	@Override
	public void execute(Runnable command) {
		command.run();
	}
}
