package app.compat2;

import r5.a_2;

/**
 * Deprecated, and adds no members to r5.a_2.
 */
@Deprecated
public final class LegacyExpandableBehavior extends a_2 {}
