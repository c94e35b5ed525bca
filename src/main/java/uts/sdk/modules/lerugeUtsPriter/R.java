package uts.sdk.modules.lerugeUtsPriter;

/**
 * Auto-generated resource class. Do not modify.
 */
public final class R {
    private R() {}
}
