package com.cyvarel.common

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.context.AppContextProvider
import app.tracker.AppViewModel

/**
 * The application: sets the context provider and holds the app-scope ViewModels behind
 * [component]. Starts the network listener and the device id of [AppViewModel].
 */
open class BaseApplication : Application(), ViewModelStoreOwner {
    private val appViewModelStore = ViewModelStore()

    val component: ViewModelProvider by lazy {
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(this))
    }

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    override fun onCreate() {
        super.onCreate()
        AppContextProvider.init(this)
        component.get(AppViewModel::class.java).run {
            listenNetworkState()
            prepareDeviceId()
        }
    }
}
