/*
 * Sends a list of contacts to the API for the batch named by setBatchCode. The request's progress
 * is reported through one LiveData as loading, then success(true) or the API's error.
 */
package co.valmera.app.ui.tutor.batch.students.contacts.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.data.model.login_signup_otp.User
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.ui.base.BaseViewModel
import co.valmera.app.ui.base.Resource
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Sends a batch's contacts to the API, which adds them to the batch's students.
 */
class ContactsViewModel(private val dataManager: DataManager) : BaseViewModel() {

    /**
     * Must be set through setBatchCode before updateContacts; a null value is passed to the API as
     * it stands.
     */
    private var batchCode: String? = null
    private val updateContactsLiveData = MutableLiveData<Resource<Boolean>>()

    fun setBatchCode(code: String?) {
        batchCode = code
    }

    fun getDataManager(): DataManager = dataManager

    fun getOrgDetails(): OrganizationDetails? = dataManager.getOrgDetails()

    fun getCurrentUser(): User = dataManager.getUser()

    fun getUpdateContactsLiveData(): LiveData<Resource<Boolean>> = updateContactsLiveData

    /** Reports loading, then success or the API's error. */
    fun updateContacts(list: ArrayList<ContactErrorModel>) {
        updateContactsLiveData.value = Resource.loading()
        // The body is {"contacts": [...]}, with each contact serialized by Gson.
        val body = JsonObject().apply { add("contacts", Gson().toJsonTree(list)) }
        // Success carries no data back, only true.
        call(dataManager.getApi().updateContacts(batchCode, body), { updateContactsLiveData.value = Resource.success(true) },
            { updateContactsLiveData.value = Resource.error(it) })
    }
}
