package finos.sdk.core.di

import androidx.annotation.Keep
import finos.sdk.core.utils.EKLog
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module

/**
 * Base class for loading Koin modules.
 *
 * @param tag Log tag for this loader
 */
@Keep
abstract class BaseModuleLoader(private val tag: String) {
    private var isLoaded = false

    /**
     * @return The modules managed by this loader
     */
    abstract fun getModules(): List<Module>

    private fun log(msg: String) = EKLog.d(tag, msg)

    /**
     * Load all SDK modules into Koin container
     * Safe to call multiple times - will only load once
     *
     * @param extraModules Additional modules to load along with SDK modules
     */
    fun load(extraModules: List<Module> = emptyList()) {
        if (isLoaded) {
            log("Already loaded")
            return
        }

        try {
            val allModules = getModules() + extraModules
            loadKoinModules(allModules)
            // Set only after loadKoinModules returns, so a failed load leaves the flag false and a
            // later call retries.
            isLoaded = true
            log("Loaded ${allModules.size} modules")
        } catch (e: Exception) {
            // Errors are logged and swallowed; callers get no exception.
            EKLog.e(tag, "Load failed", e)
        }
    }

    /**
     * Unload Koin modules
     */
    fun unload() {
        if (!isLoaded) {
            log("Not loaded, skipping unload")
            return
        }

        try {
            // Only getModules() is unloaded; extra modules passed to load are not kept, so they
            // stay registered.
            unloadKoinModules(getModules())
            isLoaded = false
            log("Unloaded")
        } catch (e: Exception) {
            EKLog.e(tag, "Unload failed", e)
        }
    }
}
