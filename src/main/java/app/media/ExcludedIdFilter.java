/*
 * Accepts an int only when RaopServer.acceptedCodes does not contain it.
 */
package app.media;

import com.dalrato.norviren.service.RaopServer;

import java.util.function.IntPredicate;

public final class ExcludedIdFilter implements IntPredicate {

  @Override public final boolean test(int arg) {
      return ! RaopServer.acceptedCodes.contains(arg);
  }
}
