/*
 * Holds the fixed lists that the device security checks compare against: su binary paths, root,
 * hook and virtual camera package names, substrings for memory maps and thread names, port numbers
 * and a sampling period. Everything is a constant or a read-only list, so nothing here changes at
 * run time.
 */
package finos.sdk.core.constant

/** Build-time lists for the device security checks (well-known public values). */
object GeneratedSecurityPolicy {
    val SU_BINARY_PATHS = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
        "/system/sd/xbin/su", "/system/bin/failsafe/su",
        "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
        "/system/app/Superuser.apk"
    )

    val ROOT_PACKAGES = listOf(
        "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
        "com.noshufou.android.su.elite", "com.koushikdutta.superuser", "com.thirdparty.superuser",
        "com.yellowes.su", "com.kingroot.kinguser", "com.kingo.root"
    )

    /** Matched against lower-cased lines of /proc/self/maps. */
    val HOOK_MAPS_SUBSTRINGS = listOf("frida", "gum-js", "xposed", "lsposed", "substrate")

    /** Matched against lower-cased thread names. */
    val HOOK_THREAD_SUBSTRINGS = listOf("frida", "gum-js-loop", "gmain", "gdbus")

    /**
     * Held as strings, not integers, so a comparison with a numeric port needs a conversion first.
     */
    val FRIDA_PORTS = listOf("27042", "27043")

    val XPOSED_PACKAGES = listOf(
        "de.robv.android.xposed.installer", "org.lsposed.manager",
        "org.meowcat.edxposed.manager", "com.saurik.substrate", "io.va.exposed"
    )

    val VIRTUAL_CAMERA_PACKAGES = listOf("virtual.camera.app", "com.vcamera.app")

    /**
     * Sampling period in milliseconds, so 5_000L is five seconds.
     */
    const val DYNAMIC_ANALYSIS_SAMPLING_INTERVAL_MS: Long = 5_000L
}
