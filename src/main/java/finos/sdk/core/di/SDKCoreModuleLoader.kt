package finos.sdk.core.di

import org.koin.core.module.Module

/** Loads [sdkCoreModule] into the host's Koin container. */
object SDKCoreModuleLoader : BaseModuleLoader("SDKCoreModuleLoader") {
    override fun getModules(): List<Module> = listOf(sdkCoreModule)
}
