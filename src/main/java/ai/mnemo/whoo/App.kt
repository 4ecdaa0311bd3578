/*
 * Starts Koin dependency injection when the application is created, registering one module, and
 * stops it on termination.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.helpers.DataRepo
import ai.mnemo.whoo.helpers.DataViewModel
import ai.mnemo.whoo.helpers.TinyDB

import android.app.Application

import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class App : Application() {

    /**
     * Each single is built once and reused, and each get() is filled from this module or from the
     * Android context set in onCreate.
     */
    private val viewModelModule = module {
        single { TinyDB(get()) }
        single { DataRepo(get()) }

        viewModel {
            DataViewModel(get())
        }
    }

    override fun onCreate() {
        super.onCreate()

        startKoin {
            androidContext(this@App)
            loadKoinModules(viewModelModule)
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        stopKoin()
    }
}
