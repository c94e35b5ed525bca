package uts.sdk.modules.wzqLANIP;

/**
 * Auto-generated resource class. Do not modify.
 */
public final class R {
    private R() {}
}
