// The installations component (com.google.firebase.installations.FirebaseInstallations) as the
// app's code casts it.
package installations;

import tasks.TaskImpl;

public interface InstallationsClient extends InstallationsApi {
	@Override
	TaskImpl<String> getId();
}
