/*
 * Subclasses FabTransformationScrimBehavior unchanged, marked deprecated, with no members of its
 * own.
 */
package app.compat2;

import com.google.android.material.transformation.FabTransformationScrimBehavior;

@Deprecated
public final class LegacyExpandableBehavior extends FabTransformationScrimBehavior {}
