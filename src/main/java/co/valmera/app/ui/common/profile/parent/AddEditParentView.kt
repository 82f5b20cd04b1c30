package co.valmera.app.ui.common.profile.parent

import co.valmera.app.ui.base.MvpView

interface AddEditParentView : MvpView {
    /** Dialling code that goes before the number the user typed. */
    fun getCountryIso(): String
    fun finishWithOk()
}
