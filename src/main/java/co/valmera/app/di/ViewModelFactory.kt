package co.valmera.app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.data.DataManager
import co.valmera.app.ui.common.offline.store.OfflineCourseStore
import co.valmera.app.ui.common.store.webview.StoreWebViewModel

/**
 * Builds the screens' view models, handing each the DataManager (and the store web view's the
 * offline course store too).
 */
class ViewModelFactory(private val dataManager: DataManager, private val courseStore: OfflineCourseStore) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        if (modelClass == StoreWebViewModel::class.java) StoreWebViewModel(dataManager, courseStore) as T
        else modelClass.getConstructor(DataManager::class.java).newInstance(dataManager)
}
