package uts.sdk.modules.wyjSsioapi;

/**
 * Auto-generated resource class. Do not modify.
 */
public final class R {
    private R() {}
}
