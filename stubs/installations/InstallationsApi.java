// Stands in for com.google.firebase.installations.FirebaseInstallationsApi, under the name the
// app's code looks the installations component up by.
package installations;

import identity.Identifiable;

public interface InstallationsApi extends Identifiable {
}
