// Small working replacement for RoadWeaver's ClientMapAccessGuard (outside code that can't be had here).
package net.shiroha233.roadweaver.client.map;

public final class ClientMapAccessGuard {
    private static volatile Boolean allowed;

    /** True until the server's answer says no. */
    public static boolean isAllowedOrUnknown() {
        return allowed == null || allowed;
    }

    /** Host: the server's answer, or null before it came. */
    public static void setAllowed(Boolean answer) {
        allowed = answer;
    }
}
