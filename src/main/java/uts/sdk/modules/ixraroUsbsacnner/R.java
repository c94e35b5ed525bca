package uts.sdk.modules.ixraroUsbsacnner;

/**
 * Auto-generated resource class. Do not modify.
 */
public final class R {
    private R() {}
}
