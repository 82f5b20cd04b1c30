/*
 * Collects a coupon's name, code, type, course scope, usage limits and visibility on one form, and
 * passes them as JSON to CouponCourseDetails. In create mode, each code of five or more characters
 * goes through an RxJava subject to the presenter's availability check. The answer returns through
 * onCouponCodeAvailable or onCouponCodeUnavailable and sets isCodeTaken. In edit mode, an existing
 * coupon from the intent fills the fields, and the type and code are locked. Every text change
 * recomputes formState through updateSubmitButtonState. onSubmitClicked reads formState to either
 * show the field errors or build the model and open the next screen.
 */
package co.valmera.app.ui.tutor.couponManagement.createCoupon

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.couponManagement.couponCourseDetails.CouponCourseDetails
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.coupon_creation.*

import java.util.Locale
import java.util.concurrent.TimeUnit

import javax.inject.Inject

class CreateCoupon : BaseActivity(), CouponView {

    /**
     * Intent extra keys. The same names are reused for the extras handed to CouponCourseDetails,
     * so the keys here and there must stay in step.
     */
    companion object {
        private const val PARAM_COUPON_BUNDLE = "PARAM_COUPON_BUNDLE"
        private const val PARAM_EDIT_COUPON = "PARAM_EDIT_COUPON"
        private const val PARAM_COUPON_CODE = "PARAM_COUPON_CODE"
        private const val PARAM_COUPON_TYPE = "PARAM_COUPON_TYPE"
    }

    /**
     * Holds the model last built by collectCouponModel, just before it is serialised into the next
     * screen's intent.
     */
    private var submittedCouponModel: CouponCreateModel? = null
    /**
     * Parsed from the PARAM_COUPON_BUNDLE JSON extra. collectCouponModel fills it in place and
     * ends with !!, so submitting needs that extra to have produced a model.
     */
    private var couponBundleModel: CouponCreateModel? = null
    /**
     * Only set in edit mode, from the PARAM_COUPON_CODE JSON extra, and used to prefill the form.
     */
    private var editCouponListModel: CouponListModel? = null
    /**
     * Read from PARAM_EDIT_COUPON. It chooses between filling the form from an existing coupon and
     * running live code-availability checks.
     */
    private var isEditCoupon: Boolean = false

    /**
     * Both checkbox listeners are kept in fields so populateEditFields can detach and reattach
     * them around programmatic isChecked changes.
     */
    private var perStudentCheckedListener: CompoundButton.OnCheckedChangeListener? = null
    private var unlimitedCheckedListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Attached to this view in injectDependencies. Its availability results arrive through the
     * CouponView callbacks below.
     */
    @Inject
    lateinit var presenter: CouponPresenter<CouponView>

    /**
     * Shared info sheet. The same inflated layout is reused for both info icons, and only its
     * three texts are swapped before each show.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private var bottomSheetView: View? = null

    // 2 when every field is valid, 1 otherwise
    private var formState: Int = 0

    // Set by the availability check: a taken code keeps submit disabled until a free one is found
    private var isCodeTaken = false

    /**
     * Receives trimmed coupon codes of five or more characters from the create-mode watcher.
     * codeCheckDisposable is its subscription and is disposed in onDestroy.
     */
    private var couponCodeSubject: io.reactivex.subjects.BehaviorSubject<String>? = null
    private var codeCheckDisposable: Disposable? = null
    /**
     * Keys that getBottomSheetTexts matches on to pick which set of explanatory strings the sheet
     * shows.
     */
    private var couponTypeKey = "COUPON_TYPE_INFO"
    private var courseSelectionKey = "COUPON_MINIMUM_INFO"

    /**
     * Used both to read the JSON intent extras and to write the model for the next screen.
     */
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any synthetic view property below is touched.
        setContentView(R.layout.coupon_creation)
        // Injection must come before anything uses presenter; it also attaches this activity as
        // the presenter's view.
        injectDependencies()
        setupToolbar()
        setupBottomSheet()
        setupIconClickListeners()

        // Parses the JSON string extra into the model that collectCouponModel fills in later.
        couponBundleModel = gson.fromJson(
            intent.getStringExtra(PARAM_COUPON_BUNDLE), CouponCreateModel::class.java
        )
        isEditCoupon = intent.getBooleanExtra(PARAM_EDIT_COUPON, false)
        if (isEditCoupon) {
            supportActionBar?.setTitle(getString(R.string.edit_coupon_code))
            editCouponListModel = gson.fromJson(
                intent.getStringExtra(PARAM_COUPON_CODE), CouponListModel::class.java
            )
            // This runs before the text watchers and checkbox listeners below are attached, so
            // filling the fields triggers none of them. populateEditFields therefore computes the
            // button state itself at its end.
            populateEditFields(editCouponListModel)
        }
        // The live availability check exists only when creating. In edit mode the code field is
        // disabled and already shows the green tick.
        if (!isEditCoupon) setupCouponCodeWatcher()

        // One shared watcher on all four text fields keeps formState current after every edit.
        couponName.addTextChangedListener(textWatcher)
        couponCode.addTextChangedListener(textWatcher)
        editStudentMaximum.addTextChangedListener(textWatcher)
        editCodeMaximum.addTextChangedListener(textWatcher)

        unlimitedCheckedListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                onUnlimitedCouponChanged(buttonView, isChecked)
            }
        chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedCheckedListener)
        // Tapping the label toggles the checkbox, which then fires the checked listener like a
        // direct tap.
        tv_chk_coupon_unlimited.setOnClickListener { onUnlimitedLabelClicked(it) }

        perStudentCheckedListener =
            CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                onPerStudentChanged(buttonView, isChecked)
            }
        chk_per_student.setOnCheckedChangeListener(perStudentCheckedListener)
        tv_chk_per_student.setOnClickListener { onPerStudentLabelClicked(it) }

        button.setOnClickListener { onSubmitClicked(it) }
    }

    /**
     * Switching the total limit to unlimited fills the total field with the localized "unlimited"
     * text and locks it. It also reveals the per-student unlimited row. Switching back restores
     * defaults of 1000 total and 1 per student. Each setText passes through the shared text
     * watcher and so recomputes formState.
     */
    private fun onUnlimitedCouponChanged(button: CompoundButton, isChecked: Boolean) {
        editStudentMaximum.isFocusable = true
        editStudentMaximum.isFocusableInTouchMode = true
        editStudentMaximum.isClickable = true
        // Unchecking per-student here fires onPerStudentChanged if it was checked, which resets
        // the per-student field to "1" and unlocks it before the branch below runs.
        chk_per_student.isChecked = false
        couponName.clearFocus()
        couponCode.clearFocus()
        editCodeMaximum.clearFocus()
        editStudentMaximum.clearFocus()
        if (isChecked) {
            editCodeMaximum.setText(getString(R.string.unlimited))
            Toast.makeText(this, getString(R.string.usage_set_to_unlimited), Toast.LENGTH_SHORT)
                .show()
            rl_usage_per_student_checkbox.visibility = View.VISIBLE
            chk_per_student.isChecked = false
            editCodeMaximum.isFocusable = false
            editCodeMaximum.isFocusableInTouchMode = false
            editCodeMaximum.isClickable = false
        } else {
            // Default total when unlimited is turned off. The cursor is moved to the end of the
            // new text.
            editCodeMaximum.setText("1000")
            editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
            // The per-student unlimited option is shown only while the total is unlimited, so it
            // is hidden here along with any per-student error.
            rl_usage_per_student_checkbox.visibility = View.GONE
            editStudentMaximumError.visibility = View.GONE
            editStudentMaximum.setText("1")
            editStudentMaximum.setSelection(1)
            editCodeMaximum.isFocusable = true
            editCodeMaximum.isFocusableInTouchMode = true
            editCodeMaximum.isClickable = true
        }
    }

    private fun onUnlimitedLabelClicked(view: View) {
        chk_coupon_unlimited.isChecked = !chk_coupon_unlimited.isChecked
    }

    /**
     * The checked state replaces the per-student value with the localized "unlimited" text and
     * makes the field uneditable. Unchecking restores the value 1 and editing.
     */
    private fun onPerStudentChanged(button: CompoundButton, isChecked: Boolean) {
        couponName.clearFocus()
        couponCode.clearFocus()
        editCodeMaximum.clearFocus()
        editStudentMaximum.clearFocus()

        if (isChecked) {
            editStudentMaximum.setText(getString(R.string.unlimited))
            editStudentMaximum.isFocusable = false
            editStudentMaximum.isFocusableInTouchMode = false
            editStudentMaximum.isClickable = false
        } else {
            editStudentMaximum.setText("1")
            editStudentMaximum.setSelection(1)
            editStudentMaximum.isFocusable = true
            editStudentMaximum.isFocusableInTouchMode = true
            editStudentMaximum.isClickable = true
        }
    }

    private fun onPerStudentLabelClicked(view: View) {
        chk_per_student.isChecked = !chk_per_student.isChecked
    }

    /**
     * With formState 0 or 1, every field's error label is recomputed and a toast asks for the
     * required fields. With formState 2, the only remaining check compares the total limit with
     * the per-student limit before moving on.
     */
    private fun onSubmitClicked(view: View) {
        // Uppercases with Locale.ROOT so the result does not depend on the device language. The
        // setText also fires the watchers, and in create mode a code of five or more characters is
        // sent for another availability check.
        couponCode.setText(couponCode.text.toString().uppercase(Locale.ROOT))
        couponCode.setSelection(couponCode.text.toString().length)
        // formState is 0 before any text has changed, so an untouched form also takes the error
        // branch.
        when (formState) {
            0, 1 -> {
                if (couponName.text.toString().trim().equals("")) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = getString(R.string.field_required)
                } else {
                    if (couponName.text.toString().trim().length < 3) {
                        couponNameError.visibility = View.VISIBLE
                        couponNameError.text = getString(R.string.offer_name_atleast_3_char)
                    } else couponNameError.visibility = View.GONE
                }
                if (couponCode.text.toString().trim().equals("")) {
                    couponCodeError.visibility = View.VISIBLE
                    couponCodeError.text = getString(R.string.field_required)
                } else {
                    if (couponCode.text.toString().trim().length < 5) {
                        couponCodeError.visibility = View.VISIBLE
                        couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
                    } else couponCodeError.visibility = View.GONE
                }
                if (editStudentMaximum.text.toString().trim()
                        .equals("")
                ) {
                    editStudentMaximumError.visibility = View.VISIBLE
                    editStudentMaximumError.text = getString(R.string.field_required)
                } else {
                    // A value equal to the localized "unlimited" string, ignoring case, counts as
                    // valid. Only a literal zero gets the specific error.
                    if (!editStudentMaximum.text.toString().trim()
                            .isBlank() && !editStudentMaximum.text.toString().trim()
                            .equals(getString(R.string.unlimited), true)
                    ) {
                        if (editStudentMaximum.text.toString().trim()
                                .toInt() == 0
                        ) {
                            editStudentMaximumError.visibility = View.VISIBLE
                            editStudentMaximumError.text = getString(R.string.usqage_should_not_0)
                        } else editStudentMaximumError.visibility = View.GONE
                    } else editStudentMaximumError.visibility = View.GONE
                }

                // Same rules for the total limit: empty is required, "unlimited" passes, and 0 is
                // rejected.
                if (editCodeMaximum.text.toString().trim().equals("")) {
                    editCodeMaximumError.visibility = View.VISIBLE
                    editCodeMaximumError.text = getString(R.string.field_required)
                } else if (!editCodeMaximum.text.toString().trim()
                        .equals(getString(R.string.unlimited), true)
                ) {
                    if (!editCodeMaximum.text.toString().trim().isBlank()) {
                        if (editCodeMaximum.text.toString().trim().toInt() == 0) {
                            editCodeMaximumError.visibility = View.VISIBLE
                            editCodeMaximumError.text =
                                getString(R.string.number_of_times_code_can_be_used_cant_0)
                        } else editCodeMaximumError.visibility = View.GONE
                    } else editCodeMaximumError.visibility = View.GONE
                }
                showToast(getString(R.string.enter_all_compulsory_fields))
            }

            2 -> {
                // When the total is not unlimited, the per-student limit may not exceed it. For
                // example, total 5 with per-student 10 shows the error, while total 10 with
                // per-student 5 opens the next screen.
                if (!chk_coupon_unlimited.isChecked && !editCodeMaximum.text.isBlank() && !editStudentMaximum.text.isBlank()) {
                    if (editCodeMaximum.text.toString().toInt() < editStudentMaximum.text
                            .toString().toInt()
                    ) {
                        showError(getString(R.string.number_of_times_code_not_greater_than_usage))
                    } else openCouponCourseDetails()
                } else openCouponCourseDetails()
            }
        }
    }

    /**
     * Both info icons share one sheet. Each handler loads its three strings into the sheet and
     * then shows it.
     */
    private fun onCourseSelectionInfoClicked(view: View) {
        setBottomSheetTexts(getBottomSheetTexts(courseSelectionKey))
        bottomSheetDialog.show()
    }

    private fun onCouponTypeInfoClicked(view: View) {
        setBottomSheetTexts(getBottomSheetTexts(couponTypeKey))
        bottomSheetDialog.show()
    }

    private fun onBottomSheetDoneClicked(view: View) {
        bottomSheetDialog.dismiss()
    }

    /**
     * Runs on the main thread for each code the subject emits. A blank code only clears the tick
     * and the error instead of asking the presenter.
     */
    private fun onCouponCodeChecked(s: String) {
        if (s.isNotBlank()) presenter.checkCouponCodeAvailability(s)
        else {
            greenTick.visibility = View.GONE
            couponCodeError.text = getString(R.string.field_required)
            couponCodeError.visibility = View.GONE
        }
    }

    /**
     * Called if the subject's stream fails. Per RxJava's contract, the subscription ends after an
     * error, so later codes are no longer checked.
     */
    private fun onCouponCodeError(e: Throwable) {
        // The JDK's own member: this build's kotlinc (old class-file reading) refuses the mapped call.
        (e as java.lang.Throwable).printStackTrace()
    }

    /**
     * Clears the taken flag so updateSubmitButtonState can enable the button again, and shows the
     * green tick.
     */
    override fun onCouponCodeAvailable(code: String) {
        isCodeTaken = false
        greenTick.visibility = View.VISIBLE
        couponCodeError.text = getString(R.string.field_required)
        couponCodeError.visibility = View.GONE
        button.isEnabled = true
    }

    /**
     * A taken code disables submit. It stays disabled, whatever else is changed, until the check
     * finds a free code.
     */
    override fun onCouponCodeUnavailable(couponModel: CouponBaseModel) {
        isCodeTaken = true
        greenTick.visibility = View.GONE
        couponCodeError.text = getString(R.string.coupon_code_not_available)
        couponCodeError.visibility = View.VISIBLE
        button.isEnabled = false
    }

    /**
     * Shared by the name, code, per-student and total fields. afterTextChanged recomputes the
     * button state after every edit to any of them.
     */
    private val textWatcher = object : TextWatcher {

        override fun afterTextChanged(editable: Editable) {
            updateSubmitButtonState()
        }

        override fun beforeTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
        }

        // The changed field is recognised by comparing the hash of its text
        override fun onTextChanged(
            charSequence: CharSequence,
            i: Int,
            i1: Int,
            i2: Int
        ) {
            // A name shorter than 3 characters shows its error while typing. Edits to either limit
            // field only hide that field's error, and the full recheck waits for submit.
            if (couponName.text.hashCode() == charSequence.hashCode()) {
                if (charSequence.length < 3) {
                    couponNameError.visibility = View.VISIBLE
                    couponNameError.text = getString(R.string.offer_name_atleast_3_char)
                } else {
                    couponNameError.visibility = View.GONE
                    couponNameError.text = getString(R.string.field_required)
                }
            } else if (editCodeMaximum.text.hashCode() == charSequence.hashCode()) {
                editCodeMaximumError.visibility = View.GONE
            } else if (editStudentMaximum.text.hashCode() == charSequence.hashCode()) {
                editStudentMaximumError.visibility = View.GONE
            }
        }
    }

    /**
     * Hides all errors, fills the model and adds the model JSON and edit flag as extras. Each
     * checked pairing of public/private with all/specific courses starts the screen with its own
     * type string. If none of the four pairings is checked, nothing is started.
     */
    private fun openCouponCourseDetails() {
        hideAllErrors()
        val nextPageIntent = Intent(this@CreateCoupon, CouponCourseDetails::class.java)
        submittedCouponModel = collectCouponModel()
        nextPageIntent.putExtra(PARAM_COUPON_BUNDLE, gson.toJson(submittedCouponModel))
        nextPageIntent.putExtra(PARAM_EDIT_COUPON, isEditCoupon)
        if (publicCoupon.isChecked && assignAll.isChecked) {
            nextPageIntent.putExtra(PARAM_COUPON_TYPE, "PUBLIC_STUDENT_ALL_COURSES")
            startActivity(nextPageIntent)
        }
        if (privateCoupon.isChecked && assignAll.isChecked) {
            nextPageIntent.putExtra(PARAM_COUPON_TYPE, "PRIVATE_STUDENT_ALL_COURSES")
            startActivity(nextPageIntent)
        }
        if (publicCoupon.isChecked && assignSpecific.isChecked) {
            nextPageIntent.putExtra(PARAM_COUPON_TYPE, "PUBLIC_STUDENT_SPECIFIC_COURSES")
            startActivity(nextPageIntent)
        }
        if (privateCoupon.isChecked && assignSpecific.isChecked) {
            nextPageIntent.putExtra(PARAM_COUPON_TYPE, "PRIVATE_STUDENT_SPECIFIC_COURSES")
            startActivity(nextPageIntent)
        }
    }

    private fun setupIconClickListeners() {
        ivCouponType.setOnClickListener { onCouponTypeInfoClicked(it) }
        ivCourseSelectionInfo.setOnClickListener { onCourseSelectionInfoClicked(it) }
    }

    /**
     * Looks the text views up through the parent of the inflated sheet view. It expects a
     * three-element array ordered title, heading, subheading, and does nothing before
     * setupBottomSheet has run.
     */
    private fun setBottomSheetTexts(texts: Array<String>) {
        bottomSheetView?.let {
            val parent = it.parent as View
            val tvTitle = parent.findViewById<TextView>(R.id.tvTitle)
            val tvHeading = parent.findViewById<TextView>(R.id.tvHeading)
            val tvSubHeading = parent.findViewById<TextView>(R.id.tvSubHeading)

            tvTitle.text = texts[0]
            tvHeading.text = texts[1]
            tvSubHeading.text = texts[2]
        }
    }

    /**
     * Builds the three sheet strings for a key. A key other than the two known ones yields three
     * empty strings.
     */
    private fun getBottomSheetTexts(type: String): Array<String> {
        val title: String = when (type) {
            couponTypeKey -> getString(R.string.coupon_code)
            courseSelectionKey -> getString(R.string.coupon_selection_type)
            else -> ""
        }
        val heading: String = when (type) {
            couponTypeKey -> getString(R.string.public_coupon_available_for_all_students)
            courseSelectionKey -> getString(R.string.when_all_courses_selected_available_to_all)
            else -> ""
        }
        val subHeading: String = when (type) {
            couponTypeKey -> getString(R.string.private_coupon_available_to_specific)
            courseSelectionKey -> getString(R.string.any_course_created_in_future)
            else -> ""
        }

        return arrayOf(title, heading, subHeading)
    }

    /**
     * The sheet layout is inflated without a parent and then handed to the dialog, which supplies
     * the parent that setBottomSheetTexts navigates through.
     */
    private fun setupBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_coupon_type, null)
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetView?.findViewById<Button>(R.id.tvDone)?.setOnClickListener {
            onBottomSheetDoneClicked(it)
        }
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(getString(R.string.create_coupon_code))
    }

    /**
     * The toolbar's up arrow behaves like the back button. Other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed(); return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sets formState and the button background. The button stays enabled in both states, so a
     * grey-button tap goes to the error branch of onSubmitClicked; only a complete form whose code
     * was found taken keeps it disabled. The checks stop at the first
     * failure: name under 3 or code under 5 characters, then an empty or zero per-student value,
     * then an empty or zero total.
     */
    private fun updateSubmitButtonState() {
        // Trimmed lengths are used here. For example, "ab " counts as 2 characters, so a name must
        // have at least three non-space characters.
        if (couponName.text.toString().trim().length < 3 ||
            couponCode.text.toString().trim().length < 5
        ) {
            formState = 1
            button.isEnabled = true
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
            return
        }
        if (editStudentMaximum.text.toString().trim().equals("")) {
            formState = 1
            button.isEnabled = true
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
            return
        } else if (!editStudentMaximum.text.toString().trim().isBlank()) {
            // The localized "unlimited" text, matched ignoring case, counts as a valid value. Any
            // other text here is parsed with toInt.
            if (!editStudentMaximum.text.toString().trim().equals(getString(R.string.unlimited), true)) {
                if (editStudentMaximum.text.toString().trim().toInt() == 0) {
                    formState = 1
                    button.isEnabled = true
                    button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                    return
                }
            }
        }
        if (editCodeMaximum.text.toString().trim().equals("")) {
            formState = 1
            button.isEnabled = true
            button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
            return
        } else if (!editCodeMaximum.text.toString().trim().isBlank()) {
            if (!editCodeMaximum.text.toString().trim()
                    .equals(getString(R.string.unlimited), true)
            ) {
                if (editCodeMaximum.text.toString().trim().toInt() == 0) {
                    formState = 1
                    button.isEnabled = true
                    button.background = ContextCompat.getDrawable(this, R.drawable.bg_rounded_grey)
                    return
                }
            }
        }
        // All checks passed. The primary background shows, but the button stays disabled while the
        // last availability result said the code is taken.
        formState = 2
        button.isEnabled = !isCodeTaken
        button.background = ContextCompat.getDrawable(this, R.drawable.bg_button_click_color_primary)
    }

    /**
     * Writes the form into couponBundleModel in place and returns that same object. Public coupons
     * apply to all students and private ones do not. Course scope is "all" unless specific is
     * checked.
     */
    private fun collectCouponModel(): CouponCreateModel {
        couponBundleModel?.setName(couponName.text.toString())
        couponBundleModel?.setCode(couponCode.text.toString())
        if (publicCoupon.isChecked) {
            couponBundleModel?.setCouponType("PUBLIC")
            couponBundleModel?.setApplicableToAllStudents(true)
        } else {
            couponBundleModel?.setCouponType("PRIVATE")
            couponBundleModel?.setApplicableToAllStudents(false)
        }
        couponBundleModel?.setApplicableToAllCourses(!assignSpecific.isChecked)
        // -1 stands for an unlimited total. For example, a checked unlimited box stores -1, while
        // a total field holding "250" stores 250. populateEditFields reads -1 back the same way.
        if (chk_coupon_unlimited.isChecked) {
            couponBundleModel?.setTotalLimit(-1)
        } else {
            couponBundleModel?.setTotalLimit(editCodeMaximum.text.toString().toInt())
        }
        // The per-student limit uses the same -1 encoding for unlimited.
        if (chk_per_student.isChecked) {
            couponBundleModel?.setUserLimit(-1)
        } else {
            couponBundleModel?.setUserLimit(editStudentMaximum.text.toString().toInt())
        }
        couponBundleModel?.setVisible(toggle.isChecked)
        return couponBundleModel!!
    }

    /**
     * Adds a second, create-only watcher on the code field that feeds codes to the subject, and
     * then subscribes the presenter check to that subject.
     */
    private fun setupCouponCodeWatcher() {
        couponCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Only codes of at least five trimmed characters are checked. Shorter ones show
                // the length error at once and hide the tick.
                if (s.toString().trim().length > 4) {
                    couponCodeSubject?.onNext(s.toString().trim())
                    couponCodeError.text = getString(R.string.field_required)
                    couponCodeError.visibility = View.GONE
                } else {
                    couponCodeError.text = getString(R.string.coupon_code_atleast_5_char)
                    couponCodeError.visibility = View.VISIBLE
                    greenTick.visibility = View.GONE
                }
            }
        })
        // The subject is created after the listener is added. Both happen in onCreate before the
        // user can type, so no keystroke reaches a null subject.
        couponCodeSubject = io.reactivex.subjects.BehaviorSubject.create()
        // Each emitted code passes debounce with a zero delay. Because of observeOn,
        // onCouponCodeChecked runs on the main thread and may touch views.
        codeCheckDisposable = couponCodeSubject?.debounce(0L, TimeUnit.MILLISECONDS)
            ?.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            ?.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            ?.subscribe(this::onCouponCodeChecked, this::onCouponCodeError)
    }

    override fun onDestroy() {
        // Ends the availability subscription with the activity so no callback reaches destroyed
        // views.
        codeCheckDisposable?.let { if (!it.isDisposed) it.dispose() }
        super.onDestroy()
    }

    /**
     * Blocks both touch and focus, so the view can be neither changed nor typed into.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Fills the form from an existing coupon and locks the type buttons and the code field. A
     * missing limit is read as 0 and a missing visibility as false. It ends by computing
     * formState, because the text watcher is not attached yet.
     */
    private fun populateEditFields(couponListModel: CouponListModel?) {
        couponListModel?.let {
            if (it.couponType == "PRIVATE") {
                privateCoupon.isChecked = true
            } else if (it.couponType == "PUBLIC") {
                publicCoupon.isChecked = true
            }
            disableView(publicCoupon)
            disableView(privateCoupon)
            couponName.setText(it.name.toString())
            couponName.setSelection(couponName.text.toString().length)
            couponCode.setText(it.code.toString())
            couponCode.setSelection(couponCode.text.toString().length)
            greenTick.visibility = View.VISIBLE
            disableView(couponCode)
            // A null applicableToAllCourses is treated as false, which selects specific courses.
            if (it.applicableToAllCourses ?: false) assignAll.isChecked = true else assignSpecific.isChecked = true
            val usageLimit = it.totalLimit ?: 0
            // -1 marks an unlimited total, matching collectCouponModel.
            if (usageLimit == -1) {
                // The listener is detached while checking the box so onUnlimitedCouponChanged does
                // not run its toast and resets. The field is locked by hand instead, and the
                // listener is reattached afterwards.
                chk_coupon_unlimited.setOnCheckedChangeListener(null)
                chk_coupon_unlimited.isChecked = true
                editCodeMaximum.setText(getString(R.string.unlimited))
                editCodeMaximum.isFocusable = false
                editCodeMaximum.isFocusableInTouchMode = false
                editCodeMaximum.isClickable = false
                rl_usage_per_student_checkbox.visibility = View.VISIBLE
                chk_coupon_unlimited.setOnCheckedChangeListener(unlimitedCheckedListener)
            } else {
                editCodeMaximum.setText(usageLimit.toString())
                editCodeMaximum.setSelection(editCodeMaximum.text.toString().length)
                rl_usage_per_student_checkbox.visibility = View.GONE
            }
            val userLimit = it.userLimit ?: 0
            if (userLimit == -1) {
                // Same detach-and-restore pattern for an unlimited per-student limit of -1.
                chk_per_student.setOnCheckedChangeListener(null)
                chk_per_student.isChecked = true
                editStudentMaximum.setText(getString(R.string.unlimited))
                editStudentMaximum.isFocusable = false
                editStudentMaximum.isFocusableInTouchMode = false
                editStudentMaximum.isClickable = false
                chk_per_student.setOnCheckedChangeListener(perStudentCheckedListener)
            } else {
                editStudentMaximum.setText(userLimit.toString())
                editStudentMaximum.setSelection(editStudentMaximum.text.toString().length)
            }
            toggle.isChecked = it.visible ?: false
            updateSubmitButtonState()
        }
    }

    /**
     * Called before leaving for the next screen so no stale error labels remain if the user comes
     * back.
     */
    private fun hideAllErrors() {
        couponNameError.visibility = View.GONE
        couponCodeError.visibility = View.GONE
        editCodeMaximumError.visibility = View.GONE
        editStudentMaximumError.visibility = View.GONE
    }
}
