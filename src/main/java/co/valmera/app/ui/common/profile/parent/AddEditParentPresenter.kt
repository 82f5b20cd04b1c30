/*
 * Builds a JSON body and sends it through the data manager's API, adding a parent to a student or
 * updating a parent by id. Both requests go through save, which runs them with load and finishes
 * the view on success. Only an update sends userType.
 */
package co.valmera.app.ui.common.profile.parent

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BaseMvpPresenter
import com.google.gson.JsonObject
import io.reactivex.Single

/**
 * Adds a parent to a student, or updates one, on the API; the number is sent with the
 * organisation's country code.
 */
class AddEditParentPresenter<V : AddEditParentView>(dataManager: DataManager) : BaseMvpPresenter<V>(dataManager) {

    fun getOrgDetails(): OrganizationDetails? = getDataManager().getOrgDetails()

    fun addParent(name: String, number: String, email: String, studentId: Int) {
        save(getDataManager().getApi().addParent(studentId, body(name, number, email, null)))
    }

    fun updateParent(name: String, number: String, email: String, parentId: Int, userType: Int) {
        save(getDataManager().getApi().updateParent(parentId, body(name, number, email, userType)))
    }

    private fun body(name: String, number: String, email: String, userType: Int?) = JsonObject().apply {
        addProperty("name", name)
        // An empty number is sent empty, with no code; otherwise the view's code is prefixed, for
        // example "44" and "7000" give "447000". With no view there is no prefix.
        addProperty("mobile", if (number.isEmpty()) "" else (view?.getCountryIso() ?: "") + number)
        addProperty("email", email)
        if (userType != null) addProperty("userType", userType)
    }

    private fun save(request: Single<BaseResponseModel>) = load(request) { view?.finishWithOk() }
}
