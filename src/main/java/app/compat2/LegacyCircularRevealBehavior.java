package app.compat2;

import app.reveal.c_2;

/**
 * Deprecated, and adds no members to c_2.
 */
@Deprecated
public final class LegacyCircularRevealBehavior extends c_2 {}
