/*
 * Subclasses FabTransformationSheetBehavior unchanged, marked deprecated, with no members of its
 * own.
 */
package app.compat2;

import com.google.android.material.transformation.FabTransformationSheetBehavior;

@Deprecated
public final class LegacyCircularRevealBehavior extends FabTransformationSheetBehavior {}
