// Stands in for com.google.firebase.installations.FirebaseInstallationsApi, under the name the
// app's code casts to: getId() gives the installation id (FID).
package identity;

import com.google.android.gms.tasks.Task;

public interface Identifiable {
	Task<String> getId();
}
