/*
 * Screen for adding or editing a student's parent (name, mobile, email), with the rules taken from
 * the organization details the presenter supplies. onCreate reads the intent extras, injects the
 * presenter, prefills and locks fields, and picks add or edit mode. The contact picker is launched
 * with request code 101, and its result fills the name and number fields. onSaveClick checks the
 * inputs in a fixed order, then calls addParent or updateParent on the presenter. finishWithOk
 * closes the screen with RESULT_OK.
 */
package co.valmera.app.ui.common.userprofile.editparent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import co.valmera.app.R
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.studentDetails.addparent.AddParentFromContactsActivity
import co.valmera.app.utils.Constants
import co.valmera.app.analytics.tracker.events.AnalyticsTracker
import co.valmera.app.ui.common.profile.parent.AddEditParentPresenter
import co.valmera.app.ui.common.profile.parent.AddEditParentView
import co.valmera.app.ui.common.utils.CommonUtils
import kotlinx.android.synthetic.main.activity_add_edit_parent.*
import javax.inject.Inject

class AddEditParentActivity : BaseActivity(), AddEditParentView {

    companion object

    @Inject
    lateinit var presenter: AddEditParentPresenter<AddEditParentView>

    /**
     * Built from the organization's mobileRegex and passed to CommonUtils.isValidMobile; it stays
     * null when there are no organization details or no regex.
     */
    private var mobileRegexPattern: Regex? = null

    /**
     * The intent defaults are also -1, and the save calls fall back to -1 if these are null.
     */
    private var parentId: Int? = -1
    private var studentId: Int? = -1
    /**
     * Decides in onSaveClick whether the presenter's updateParent or addParent is called.
     */
    private var isEditMode = false

    /**
     * Passed to CommonUtils to decide whether the prefilled number and email fields can be edited.
     */
    private var signedUpStatus: Int = Constants.ConfigFlag.NO.value
    /**
     * Stays MOBILE when there are no organization details; it decides which fields are mandatory
     * and which formats are checked on save.
     */
    private var saveUserInfoType: Int = Constants.UserInfoType.MOBILE.value
    private var countryIso = ""
    private var userName: String? = ""
    private var userNumber: String? = ""
    private var userEmail: String? = ""

    /**
     * Both flags are set once in onCreate from saveUserInfoType; BOTH makes both of them true.
     */
    private var mobileMandatory = false
    private var emailMandatory = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only handles the contact picker started with request code 101 in onAddFromContactsClick.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("name") && data.hasExtra("number")) {
                val name = data.getStringExtra("name")
                var number = data.getStringExtra("number")
                // Keeps only the digits, so "+91 98765-43210" becomes "919876543210", which is 12
                // digits starting with 91 and is cut to "9876543210".
                number = number?.replace("[^0-9]".toRegex(), "")?.trim { it <= ' ' }
                // drop the leading 91 country code from 12-digit numbers
                if (number != null && number.length > 10 && number.startsWith("91") && number.length == 12) {
                    number = number.substring(2)
                }
                // Only the name and number fields are overwritten; the email field keeps its
                // value.
                if (name != null && number != null) fillContact(name, number)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_parent)
        injectDependencies()
        studentId = intent.getIntExtra("EXTRA_STUDENT_ID", -1)
        parentId = intent.getIntExtra("EXTRA_PARENT_ID", -1)
        userName = intent.getStringExtra("EXTRA_USER_NAME")
        userNumber = intent.getStringExtra("EXTRA_USER_NUMBER")
        userEmail = intent.getStringExtra("EXTRA_USER_EMAIL")
        signedUpStatus = intent.getIntExtra("SIGNED_UP_KEY", Constants.ConfigFlag.NO.value)

        val configDetails = presenter.getOrgDetails()
        // With null configDetails, it is null, so mobileRegexPattern becomes null.
        configDetails?.mobileRegex.let {
            mobileRegexPattern = it?.toRegex()
        }

        // setting toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //set  prefilled values
        if (userName != null) { etName?.setText(userName) }
        if (userEmail != null) {
            etEmail?.setText(userEmail)
            etEmail?.isEnabled = CommonUtils.isEditAllowed(signedUpStatus)
            if (!CommonUtils.isEditAllowed(signedUpStatus)) {
                etEmail?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
            }
        }

        // Edit mode needs a non-empty number or email extra; a name alone still opens the screen
        // in add mode, which also shows the contact picker row and banner.
        if (CommonUtils.isNotEmpty(userNumber) || CommonUtils.isNotEmpty(userEmail)) {
            isEditMode = true
            supportActionBar?.title = getString(R.string.edit_parent)
        } else {
            isEditMode = false
            supportActionBar?.title = getString(R.string.add_parent)
            etNumber?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            etEmail?.setBackgroundResource(R.drawable.shape_rectangle_gray_outline_r2)
            llAddFromContacts.visibility = View.VISIBLE
            tvBanner.visibility = View.VISIBLE
        }

        if (CommonUtils.isNotEmpty(userNumber)) {
            // The prefix is removed only when the digits-only number starts with countryIso; an
            // empty countryIso matches every number and removes nothing.
            userNumber = userNumber?.replace("[^0-9]".toRegex(), "")?.trim { it <= ' ' }
            countryIso = presenter.getOrgDetails()?.countryISO ?: ""
            // show the number without the organization's country code
            if (userNumber?.startsWith(countryIso) == true) {
                userNumber = userNumber?.substring(countryIso.length)
            }
            etNumber?.setText(userNumber)
            // Whether the field is enabled comes from isEditAllowed, while the disabled background
            // comes from isLocked.
            etNumber?.isEnabled = CommonUtils.isEditAllowed(signedUpStatus)
            if (CommonUtils.isLocked(signedUpStatus)) {
                etNumber?.setBackgroundResource(R.drawable.shape_rectangle_disabled)
            }
        }

        val configData: OrganizationDetails? = presenter.getOrgDetails()

        if (configData != null) {
            saveUserInfoType = configData.saveUserInfoType
        }

        // For example, BOTH marks both fields mandatory, while EMAIL marks only email.
        mobileMandatory = saveUserInfoType == Constants.UserInfoType.MOBILE.value || saveUserInfoType == Constants.UserInfoType.BOTH.value
        emailMandatory = saveUserInfoType == Constants.UserInfoType.EMAIL.value || saveUserInfoType == Constants.UserInfoType.BOTH.value

        mandatory_number.visibility = CommonUtils.gone(mobileMandatory)
        mandatory_email.visibility = CommonUtils.gone(emailMandatory)

        llAddFromContacts.setOnClickListener { onAddFromContactsClick(it) }
        btnSave.setOnClickListener { onSaveClick(it) }
        btnCancel.setOnClickListener { onCancelClick(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Gives an empty string when the presenter has no organization details.
     */
    override fun getCountryIso(): String {
        return presenter.getOrgDetails()?.countryISO ?: ""
    }

    override fun finishWithOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun fillContact(name: String, mobile: String) {
        etName.setText(name)
        etNumber.setText(mobile)
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun onAddFromContactsClick(v: View) {
        // The request code must match the 101 checked in onActivityResult.
        startActivityForResult(AddParentFromContactsActivity.createIntent(this, true), 101)
    }

    private fun onSaveClick(v: View) {
        hideKeyboard()

        // The first failing check shows its toast and stops the save; a name "Al" with valid
        // contact fields fails the three-character rule. The !! holds because an empty or null
        // name is caught first. Format checks follow saveUserInfoType, so an empty number still
        // reaches isValidMobile under MOBILE or BOTH only after the mandatory check.
        when {
            etName.text.isNullOrEmpty() -> { showToast(getString(R.string.name_cant_be_empty))}
            TextUtils.isEmpty(etNumber.text) && mobileMandatory -> showToast(getString(R.string.mobile_no_cant_be_empty))
            TextUtils.isEmpty(etEmail.text) && emailMandatory -> showToast(getString(R.string.email_id_cant_be_empty))
            etName.text!!.length < 3 -> showToast(getString(R.string.name_should_be_at_least_3_char))
            ((saveUserInfoType == Constants.UserInfoType.MOBILE.value || saveUserInfoType == Constants.UserInfoType.BOTH.value)
                    && !CommonUtils.isValidMobile(etNumber.text.toString(), mobileRegexPattern)
                    ) ->
                showToast(getString(R.string.invalid_mobile_info))

            ((saveUserInfoType == Constants.UserInfoType.EMAIL.value || saveUserInfoType == Constants.UserInfoType.BOTH.value)
                    && !CommonUtils.isValidEmail(etEmail.text.toString())) -> showToast(getString(R.string.invalid_error_info))

            else -> {
                // Edit sends parentId with the PARENT user type; add sends studentId; both fall
                // back to -1.
                if (isEditMode) {
                    AnalyticsTracker.trackEvent("Profile_Parent Edit Save", HashMap(), this)
                    presenter.updateParent(etName.text.toString(), etNumber.text.toString(), etEmail.text.toString(), parentId
                            ?: -1, Constants.UserType.PARENT.value)
                } else {
                    AnalyticsTracker.trackEvent("Profile_Parent Add Save", HashMap(), this)
                    presenter.addParent(etName.text.toString(), etNumber.text.toString(), etEmail.text.toString(), studentId ?: -1)
                }
            }
        }
    }

    /**
     * Cancel behaves the same as back and the toolbar home button, with no result set here.
     */
    private fun onCancelClick(v: View) {
        onBackPressed()
    }

}
