package co.valmera.app.ui.student.tests.performance

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BaseMvpPresenter
import co.valmera.app.utils.Constants
import co.valmera.app.utils.DateUtils

/**
 * A student's (or a parent's) results of one test, and the link to attempt it again.
 */
class BasePresenter<V : StudentTestView>(dataManager: DataManager) : BaseMvpPresenter<V>(dataManager) {

    fun fetchTestStats(batchTestId: Int, batchCode: String?) {
        load(getDataManager().getApi().getTestStats(batchCode ?: "", batchTestId), onError = { view?.onError() }) {
            it.data?.let { stats -> view?.showStats(stats) } ?: view?.onNoData()
        }
    }

    fun attemptTest(test: TestBaseModel) {
        load(getDataManager().getApi().getTestLink(test.batchTestId)) {
            it.data?.let { link -> view?.openTestLink(link, test) }
        }
    }

    fun getOrgDetails(): OrganizationDetails = getDataManager().getOrgDetails()

    fun getSharingSettings(): OrganizationDetails.SharingSettings? = getOrgDetails().sharingSettings

    fun isParent(): Boolean = getDataManager().getUser().type == Constants.UserType.PARENT.value

    /** An ISO time of the API as the screens show it, e.g. "10 Jan 2027, 06:00 PM". */
    fun formatTime(time: String?): String? =
        DateUtils.dateFormatter.convertFormat(time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils.DATE_FORMAT)
}
