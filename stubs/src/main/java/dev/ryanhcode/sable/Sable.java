// Stand-in for the Sable mod's entry point: its sub-level helper.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;

public final class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();

    private Sable() {
    }
}
