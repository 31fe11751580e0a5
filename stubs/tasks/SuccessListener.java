// Play services' OnSuccessListener under the name the app's code uses.
package tasks;

import com.google.android.gms.tasks.OnSuccessListener;

public interface SuccessListener<TResult> extends OnSuccessListener<TResult> {
}
