/*
 * Builds CastViewModel itself from the stored Application; every other class, TrackerViewModel
 * included, is left to the parent AndroidViewModelFactory's own creation.
 */
package app.tracker

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TrackerViewModelFactory(private var mApplication: Application) :
    ViewModelProvider.AndroidViewModelFactory(mApplication) {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass == CastViewModel::class.java) {
            return CastViewModel(mApplication) as T
        }

        return super.create(modelClass)
    }
}
