/*
 * Collects the first step of a coupon: a flat or percentage discount amount, an optional cap for
 * percentages, a minimum order value and a start/end validity window, then hands the result as
 * JSON to CreateCoupon. onCreate injects and attaches the presenter, asks it for an existing
 * coupon when the edit flag is set, and then wires the listeners. Every edit to the five watched
 * fields reruns updateSubmitButtonState, which stores formState and restyles the submit button.
 * Date and time pickers write startCalendar, startTimeMillis and endTimeMillis, which the submit
 * path checks and collectCouponModel serializes. Percentage amounts go through the presenter and
 * come back through onDiscountValidated, while loaded coupons come back through
 * onCouponDetailsLoaded.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCreationDiscountType

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import co.valmera.app.R
import co.valmera.app.data.model.coupon.CouponCreateModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.loginV2.LoginLandingActivity
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponBaseModel
import co.valmera.app.ui.tutor.couponManagement.couponModels.CouponListModel
import co.valmera.app.ui.tutor.couponManagement.createCoupon.CreateCoupon
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import co.valmera.app.ui.common.utils.CommonUtils
import co.valmera.app.ui.common.helper.picker.DatePickerFragment
import co.valmera.app.ui.common.helper.picker.TimePickerFragment
import co.valmera.app.ui.tutor.coupon.discounttype.CouponCreateDiscountTypePresenter
import co.valmera.app.ui.tutor.coupon.discounttype.CouponCreateView
import co.valmera.app.utils.DateUtils
import co.valmera.app.utils.ViewUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.math.roundToInt

class CouponCreateDiscountType : BaseActivity(), CouponCreateView {
    /**
     * Created in setupDateFormatter; it formats the picked day into startDate and endDate.
     */
    private var dateFormat: SimpleDateFormat? = null
    private var isStartDateClicked: Boolean = false
    /**
     * Epoch millis of the chosen start. It is set to now on creation and on every type switch,
     * serves as the end picker's minimum date, and is sent as startDateTime.
     */
    var startTimeMillis: Long = 0
    /**
     * Epoch millis of the chosen end; 0 means no end date (lifetime) and is serialized as "-1" in
     * collectCouponModel.
     */
    private var endTimeMillis: Long = 0
    /**
     * Coupon loaded in edit mode; openCreateCoupon forwards it as JSON.
     */
    private var editCouponListModel: CouponListModel? = null
    private var isEditCoupon: Boolean = false
    /**
     * When this activity is the only one in its task, back opens LoginLandingActivity and finishes
     * this one, rather than simply closing it.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            val intent = Intent(this, LoginLandingActivity::class.java)
            startActivity(intent)
            finish()
        } else super.onBackPressed()
    }

    /**
     * Kept in a field so populateEditFields can detach it while checking the box for a lifetime
     * coupon and then attach it again.
     */
    private var checkedChangeListener: CompoundButton.OnCheckedChangeListener? = null

    /**
     * Chooses which currency symbol view the text watcher shows beside a flat amount:
     * postfixCurrencySymbol when true, discountAmountSymbol otherwise.
     */
    private var isPostfixCurrency = false

    @Inject
    lateinit var presenter: CouponCreateDiscountTypePresenter<CouponCreateView>

    /**
     * Replaced with a new instance on every collectCouponModel call.
     */
    private var couponCreateModel: CouponCreateModel? = null

    /**
     * Injected and reused for the start date only; each showStartDatePicker call replaces its
     * date, minimum and listener.
     */
    @Inject
    lateinit var datePickerDialogFragment: DatePickerFragment
    /**
     * Built once in setupBottomSheet and shown from the minimum-order info icon.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * 1 means incomplete or zero-valued input and 2 means ready to submit; 0 only until the first
     * updateSubmitButtonState call in onCreate. validateAndSubmit branches on it.
     */
    private var formState: Int = 0
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Chosen start as a Calendar. The end picker's initial date, the end time picker's default
     * time, the before-start check and, in edit mode, the start picker all read it.
     */
    private var startCalendar = Calendar.getInstance()
    private var gson = Gson()
    /**
     * Copied into the model's active flag. It is true for a new coupon and taken from the loaded
     * coupon in edit mode.
     */
    private var isActive = true


    /**
     * Lifecycle methods
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first because every later setup step looks its views up with
        // findViewById.
        setContentView(R.layout.coupon_create0step)

        // Must run before the presenter is used for the fetch and the currency config below.
        injectDependencies()
        setupToolbar()

        isEditCoupon = intent.getBooleanExtra("PARAM_EDIT_COUPON", false)
        if (isEditCoupon) {
            // Set after setupToolbar, which would otherwise overwrite it with the create title.
            supportActionBar?.title = getString(R.string.edit_coupon_code)
            val couponCode = intent.getStringExtra("PARAM_COUPON_CODE")
            // A missing code is sent as an empty string; the result arrives through
            // onCouponDetailsLoaded.
            presenter.fetchCouponDetails(couponCode ?: "")
        }
        isPostfixCurrency = CommonUtils.isPostfixCurrency(presenter.getDataManager().getCurrencyConfig())

        setupBottomSheet()
        setupDateFormatter()
        setupDateClickListeners()
        setupTextWatchers()
        // Runs once so formState and the button style match the initial field values before any
        // typing.
        updateSubmitButtonState()
        setupDiscountTypeListeners()
        setupClickListeners()
        setupCheckboxListener()
    }

    /**
     * Setup methods
     */


    private fun injectDependencies() {
        // Fills the @Inject fields; the presenter is then attached so its callbacks reach this
        // activity as CouponCreateView.
        getActivityComponent().inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        // Sets the back arrow and installs the toolbar as the action bar with the create title.
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setNavigationIcon(R.drawable.ic_arrow_back)
            setSupportActionBar(this)
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.title = getString(R.string.create_coupon_code)
            }
        }
    }

    /**
     * Presenter callback for the edit fetch. A null at any level of data.coupon shows a generic
     * error toast and leaves the form as it is.
     */
    override fun onCouponDetailsLoaded(couponDetails: CouponBaseModel?) {
        val coupon = couponDetails?.data?.coupon
        if (coupon != null) {
            populateEditFields(coupon)
        } else {
            showToast(R.string.something_went_wrong)
        }
    }


    /**
     * The toolbar arrow goes through onBackPressed, so the task-root rule applies to it too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupDateFormatter() {
        // Pattern from DateUtils.DATE_FORMAT in the device's default locale.
        dateFormat = SimpleDateFormat(DateUtils.DATE_FORMAT, Locale.getDefault())
    }

    private fun setupDateClickListeners() {
        // The start field is prefilled with the current time and startTimeMillis matches it, so a
        // new coupon starts now unless the user picks a time.
        findViewById<EditText>(R.id.startDateTime)?.apply {
            setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
            startTimeMillis = System.currentTimeMillis()
        }

        // End picks are ignored while the lifetime checkbox is checked; the field then shows the
        // unlimited text.
        findViewById<EditText>(R.id.endDateTime)?.setOnClickListener {
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked) showEndDatePicker()
        }

        findViewById<ImageView>(R.id.ivEndDateTimePicker)?.setOnClickListener {
            if (!findViewById<CheckBox>(R.id.checkbox1).isChecked) showEndDatePicker()
        }

        findViewById<EditText>(R.id.startDateTime)?.setOnClickListener {
            isStartDateClicked = true
            showStartDatePicker()
        }

        findViewById<ImageView>(R.id.ivStartDateTimePicker)?.setOnClickListener {
            isStartDateClicked = true
            showStartDatePicker()
        }
    }

    /**
     * For a new coupon the picker opens on today and cannot go earlier. In edit mode it uses the
     * stored startCalendar for both, so a loaded start cannot be moved before its own day.
     */
    private fun showStartDatePicker() {
        datePickerDialogFragment.setDialogTitle(getString(R.string.start_date))
        var startCalendar = Calendar.getInstance()
        if (isEditCoupon) {
            startCalendar = this.startCalendar
        }
        // Starts at the current moment; only year, month and day are replaced, so the time picker
        // opens on the current time of day.
        val calendar = Calendar.getInstance()
        datePickerDialogFragment.run {
            setDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH))
            setMinDate(startCalendar.timeInMillis)
            setOnDateSelectedListener { year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                startDate = dateFormat?.format(calendar.time)
                showTimePicker(true, calendar)

            }
        }
        // The shared TAG is also used by the end picker's separate fragment.
        datePickerDialogFragment.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Opens on startCalendar's day with startTimeMillis as the minimum, so the end day cannot
     * precede the start.
     */
    private fun showEndDatePicker() {
        val calendar = Calendar.getInstance()

        // A new fragment is made here, with its own title, so the start picker's injected fragment
        // and its date listener are left unchanged.
        DatePickerFragment().apply {
            setDialogTitle(this@CouponCreateDiscountType.getString(R.string.end_date))
            setDate(this@CouponCreateDiscountType.startCalendar.get(Calendar.YEAR), this@CouponCreateDiscountType.startCalendar.get(Calendar.MONTH), this@CouponCreateDiscountType.startCalendar.get(Calendar.DAY_OF_MONTH))
            setMinDate(startTimeMillis)
            setOnDateSelectedListener { year, month, dayOfMonth ->
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                endDate = dateFormat?.format(calendar.time)
                showTimePicker(false, calendar)
            }
        }.show(supportFragmentManager, DatePickerFragment.TAG)
    }

    /**
     * Second step after a date pick; the chosen hour and minute are written into the same calendar
     * the date picker filled.
     */
    private fun showTimePicker(isStart: Boolean, calendar: Calendar) {
        TimePickerFragment().apply {
            if (isStart) {
                setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
                setOnTimeSelectedListener { hour, minute ->
                    if (!isEditCoupon) {
                        // New coupons reject a start before now: a message is shown and the picker
                        // reopens on the same calendar, leaving the fields untouched. Edit mode
                        // skips this so a past start can be kept.
                        if (presenter.isBeforeCurrentTime(calendar, hour, minute)) {
                            showMessage(this@CouponCreateDiscountType.getString(R.string.start_date_shoule_be_after_current_time))
                            showTimePicker(isStart, calendar)
                            return@setOnTimeSelectedListener
                        }
                    }
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)
                    // Setting the text fires the text watcher, which reruns
                    // updateSubmitButtonState.
                    findViewById<EditText>(R.id.startDateTime)?.setText(DateUtils.formatDateTime(calendar.time.time))
                    // The same Calendar object is kept and later read by the end picker and the
                    // before-start check.
                    startCalendar = calendar
                    findViewById<TextView>(R.id.startDateTimeError)?.visibility = View.GONE
                    startTimeMillis = calendar.timeInMillis
                }
            } else {
                // Defaults the end time to one minute after the start, for example a 10:30 start
                // opens the picker at 10:31.
                val endCalendar = Calendar.getInstance().apply {
                    timeInMillis = this@CouponCreateDiscountType.startCalendar.timeInMillis + 60000
                }

                setTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), false)
                setOnTimeSelectedListener { hour, minute ->
                    if (presenter.isBeforeStartTime(calendar, startCalendar, hour, minute)) {
                        showMessage(this@CouponCreateDiscountType.getString(R.string.end_time_should_after_start))
                        showTimePicker(isStart, calendar)
                        return@setOnTimeSelectedListener
                    }
                    calendar.set(Calendar.HOUR_OF_DAY, hour)
                    calendar.set(Calendar.MINUTE, minute)

                    findViewById<EditText>(R.id.endDateTime)?.setText(DateUtils.formatDateTime(calendar.time.time))
                    // Changing the start later does not touch this value; validateAndSubmit
                    // compares the two.
                    endTimeMillis = calendar.timeInMillis
                    findViewById<TextView>(R.id.endDateTimeError)?.visibility = View.GONE
                }
            }
        }.show(supportFragmentManager, TimePickerFragment.TAG)
    }

    /**
     * One watcher covers the five fields, so any edit refreshes the symbols and formState.
     */
    private fun setupTextWatchers() {
        findViewById<EditText>(R.id.startDateTime)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.endDateTime)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.minOrderValue)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.discountAmount)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.maximumDiscountUpto)?.addTextChangedListener(textWatcher)
    }

    /**
     * Sets formState and the button style from the fields. Flat needs an amount, a start and an
     * end, with neither the amount nor a given minimum order being 0. Percent needs a non-zero
     * amount, a start and an end, and a given cap must not be 0. Example: flat, amount "50", end
     * "Unlimited", empty minimum gives state 2; amount "0" gives state 1. The button is only
     * restyled, never disabled, so taps in state 1 still reach validateAndSubmit.
     */
    private fun updateSubmitButtonState() {
        val isFlatDiscount = findViewById<RadioButton>(R.id.flatDiscount).isChecked
        val isPercentageDiscount = findViewById<RadioButton>(R.id.percentageDisc).isChecked

        if (isFlatDiscount && (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty() || findViewById<EditText>(R.id.startDateTime).text.toString().trim().isEmpty() ||
                    findViewById<EditText>(R.id.endDateTime).text.toString().trim().isEmpty() || ((findViewById<EditText>(R.id.discountAmount).text.toString().trim()
                        .isNotEmpty()) && findViewById<EditText>(R.id.discountAmount).text.toString().trim().toInt() == 0))
        ) {
            formState = 1
            findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this@CouponCreateDiscountType, R.drawable.bg_rounded_grey)
            return
        } else if (isFlatDiscount && ((findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty()) && findViewById<EditText>(R.id.minOrderValue).text.toString().trim().toInt() == 0)) {
            formState = 1
            findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this@CouponCreateDiscountType, R.drawable.bg_rounded_grey)
            return
        }

        if (isPercentageDiscount) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty() ||
                ((findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty()) && findViewById<EditText>(R.id.discountAmount).text.toString().trim().toInt() == 0)
            ) {
                formState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this@CouponCreateDiscountType, R.drawable.bg_rounded_grey)
                return
            } else if (((findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().isNotEmpty()) && findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().toInt() == 0) || findViewById<EditText>(R.id.startDateTime).text.toString().trim().isEmpty() ||
                findViewById<EditText>(R.id.endDateTime).text.toString().trim()
                    .isEmpty()
            ) {
                formState = 1
                findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this@CouponCreateDiscountType, R.drawable.bg_rounded_grey)
                return
            }
        }

        // Reached when neither type failed its checks, and also when neither radio button is
        // checked; an empty minimum counts as acceptable.
        if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isEmpty() ||
            (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().toInt() != 0)) {
            formState = 2
            findViewById<Button>(R.id.button).isEnabled = true
            findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this@CouponCreateDiscountType, R.drawable.bg_button_click_color_primary)
        } else {
            formState = 1
            findViewById<Button>(R.id.button).background = ContextCompat.getDrawable(this@CouponCreateDiscountType, R.drawable.bg_rounded_grey)
        }
    }

    private fun setupDiscountTypeListeners() {
        // Initial state matches a flat discount: percent section hidden and the 9-character limit.
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE
        setDiscountAmountFilter(true)

        // Click listeners rather than check-change listeners, so setting isChecked in code does
        // not run these setups; populateEditFields calls them itself.
        findViewById<RadioButton>(R.id.flatDiscount).setOnClickListener { setupFlatDiscount() }
        findViewById<RadioButton>(R.id.percentageDisc).setOnClickListener { setupPercentageDiscount() }
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.ivMinimumOrderInfo).setOnClickListener { bottomSheetDialog?.show() }

        // Tapping anywhere on the discount row focuses the amount field and asks for the keyboard.
        findViewById<LinearLayout>(R.id.discountLL).setOnClickListener {
            findViewById<EditText>(R.id.discountAmount).requestFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.discountAmount), InputMethodManager.SHOW_IMPLICIT)
        }

        // The label toggles the checkbox, which fires checkedChangeListener.
        findViewById<TextView>(R.id.tv_checkbox).setOnClickListener {
            with(findViewById<CheckBox>(R.id.checkbox1)) {
                isChecked = !isChecked
            }
        }

        findViewById<Button>(R.id.button).setOnClickListener { validateAndSubmit() }
    }

    // With an incomplete form (state 1) only the field errors are shown, otherwise the coupon is submitted
    private fun validateAndSubmit() {
        // Each field's error is shown or hidden on its own, so several can appear at once; the
        // maximum-cap check runs for flat coupons too.
        if (formState == 1) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isEmpty()) {
                findViewById<TextView>(R.id.discountAmountError).apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.field_required)
                }
            } else if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.discountAmount).text.toString().toInt() == 0) {
                findViewById<TextView>(R.id.discountAmountError).apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.discount_should_greater_than_0)
                }
            } else {
                findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
            }

            if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().toInt() == 0) {
                findViewById<TextView>(R.id.maximumDiscountUptoError).apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.max_discount_should_greater_than_0)
                }
            } else {
                findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
            }

            if (findViewById<EditText>(R.id.startDateTime).text.toString().trim().isEmpty()) {
                findViewById<TextView>(R.id.startDateTimeError).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
            }

            if (findViewById<EditText>(R.id.endDateTime).text.toString().trim().isEmpty()) {
                findViewById<TextView>(R.id.endDateTimeError).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
            }

            if (findViewById<EditText>(R.id.minOrderValue).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.minOrderValue).text.toString().toInt() == 0) {
                findViewById<TextView>(R.id.minOrderValueError).apply {
                    visibility = View.VISIBLE
                    text = getString(R.string.minimum_order_should_be_greater_0)
                }
            } else {
                findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
            }
            showMessage(getString(R.string.enter_all_compulsory_fields))
        } else {
            var isValid = true
            // Skipped when the end field shows the unlimited text (case-insensitive). Otherwise
            // the end must be strictly later: with start and end both at 10:30, equal millis give
            // the error.
            if (!findViewById<EditText>(R.id.endDateTime).text.toString().equals(getString(R.string.unlimited), ignoreCase = true) && endTimeMillis <= startTimeMillis) {
                showError(getString(R.string.end_time_should_be_after_start_time))
                isValid = false
            }
            if (isValid) {
                findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                findViewById<TextView>(R.id.startDateTimeError).visibility = View.GONE
                findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
                findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                // Flat amounts go straight to the next screen; percentages wait for the presenter,
                // whose answer arrives in onDiscountValidated.
                if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                    openCreateCoupon()
                } else {
                    presenter.validatePercentDiscount(findViewById<EditText>(R.id.discountAmount).text.toString().toInt())
                }
            }
        }
    }

    private fun setupCheckboxListener() {
        // Checked means no end date: the end icon is disabled, the end text becomes the unlimited
        // string and endTimeMillis 0 is later sent as "-1". Unchecking clears the end text, which
        // makes the form incomplete until a new end is picked.
        checkedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = false
                findViewById<EditText>(R.id.endDateTime).setText(getString(R.string.unlimited))
                Toast.makeText(this@CouponCreateDiscountType, getString(R.string.validity_set_lifetime), Toast.LENGTH_SHORT).show()
                endTimeMillis = 0
            } else {
                findViewById<ImageView>(R.id.ivEndDateTimePicker).isEnabled = true
                findViewById<EditText>(R.id.endDateTime)?.setText("")
            }
            findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        }
        findViewById<CheckBox>(R.id.checkbox1).setOnCheckedChangeListener(checkedChangeListener)
    }

    private fun setupBottomSheet() {
        // Inflated once; its apply button only dismisses the sheet.
        bottomSheetDialog = BottomSheetDialog(this).apply {
            val view = this@CouponCreateDiscountType.layoutInflater.inflate(R.layout.coupon_bottom_create0, null)

            view.findViewById<Button>(R.id.tv_apply).setOnClickListener { bottomSheetDialog?.dismiss() }
            setContentView(view)
        }
    }

    /**
     * Flat amounts allow up to 9 characters; percentages allow 2, so at most 99.
     */
    private fun setDiscountAmountFilter(isFlat: Boolean) {
        if (isFlat) {
            findViewById<EditText>(R.id.discountAmount)?.filters =
                arrayOf(InputFilter.LengthFilter(9))
        } else {
            findViewById<EditText>(R.id.discountAmount)?.filters =
                arrayOf(InputFilter.LengthFilter(2))
        }
    }

    private fun setupFlatDiscount() {
        setDiscountAmountFilter(true)
        // Switching to flat shows the flat label, hides the percent section and allows 9
        // characters.
        findViewById<TextView>(R.id.typeOfDiscount).text = getString(R.string.flat_discount_amount)
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.GONE

        with(findViewById<EditText>(R.id.discountAmount)) {
            text.clear()
            // Switching type clears the amount, max discount and end date. It also unchecks the
            // lifetime box, sets the minimum order back to 1 and resets the start to now, so no
            // value from the other type carries over.
            hint = getString(R.string.enter_discount_amount)
        }
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE

        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE

        findViewById<EditText>(R.id.endDateTime).text.clear()
        // If the box was checked, this fires checkedChangeListener, which re-enables the end icon
        // and clears the end text again.
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE
        findViewById<EditText>(R.id.minOrderValue).apply {
            // The cursor is placed after the "1".
            setText("1")
            setSelection(1)
            clearFocus()
        }
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
        // A fresh Calendar, so a start chosen before the switch is dropped.
        startCalendar = Calendar.getInstance()
        startTimeMillis = startCalendar.timeInMillis
    }

    /**
     * Same reset as setupFlatDiscount, but it shows percent_layout and limits the amount to 2
     * characters.
     */
    private fun setupPercentageDiscount() {
        setDiscountAmountFilter(false)
        findViewById<LinearLayout>(R.id.percent_layout).visibility = View.VISIBLE
        findViewById<TextView>(R.id.typeOfDiscount).text = getString(R.string.discount_percent)

        with(findViewById<EditText>(R.id.discountAmount)) {
            text.clear()
            hint = getString(R.string.enter_discount_percent)
        }
        findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE

        findViewById<EditText>(R.id.maximumDiscountUpto).text.clear()
        findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE

        findViewById<EditText>(R.id.endDateTime).text.clear()
        findViewById<CheckBox>(R.id.checkbox1).isChecked = false
        findViewById<TextView>(R.id.endDateTimeError).visibility = View.GONE

        findViewById<EditText>(R.id.minOrderValue).apply {
            setText("1")
            setSelection(1)
            clearFocus()
        }
        findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils.formatDateTime(Calendar.getInstance().time.time))
        startCalendar = Calendar.getInstance()
        startTimeMillis = startCalendar.timeInMillis
    }

    /**
     * Text watcher
     */

    private val textWatcher: TextWatcher = object : TextWatcher {
        // Runs after every change in any watched field, keeping formState current.
        override fun afterTextChanged(editable: Editable) {
            updateSubmitButtonState()
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Currency symbols are refreshed from the data manager on every keystroke before the
            // field-specific handling.
            findViewById<TextView>(R.id.discountAmountSymbol)?.text = presenter.getDataManager().getCurrencySymbol()
            findViewById<TextView>(R.id.postfixCurrencySymbol)?.text = presenter.getDataManager().getCurrencySymbol()
            // The changed field is found by comparing the hash code of each field's text with the
            // changed text, testing the amount first, then the cap, then the minimum order.
            if (findViewById<EditText>(R.id.discountAmount).text.hashCode() == charSequence.hashCode()) {
                // Non-blank flat amount: the hint is cleared and one currency symbol is shown,
                // postfix or prefix according to isPostfixCurrency.
                if (!charSequence.isBlank() && findViewById<RadioButton>(R.id.flatDiscount)?.isChecked == true) {
                    findViewById<EditText>(R.id.discountAmount)?.hint = ""
                    if (isPostfixCurrency) {
                        findViewById<TextView>(R.id.postfixCurrencySymbol).visibility = View.VISIBLE
                    } else {
                        findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.VISIBLE
                    }

                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                } else if (!charSequence.isBlank() && findViewById<RadioButton>(R.id.percentageDisc)?.isChecked == true) {
                    findViewById<EditText>(R.id.discountAmount)?.hint = ""
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.postfixCurrencySymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                } else {
                    // Blank amount: the hint for the current type returns and every symbol is
                    // hidden.
                    if (findViewById<RadioButton>(R.id.flatDiscount)?.isChecked == true) {
                        findViewById<EditText>(R.id.discountAmount)?.hint = getString(R.string.enter_discount_amount)
                    } else {
                        findViewById<EditText>(R.id.discountAmount)?.hint = getString(R.string.enter_percent_discount_amount)
                    }
                    findViewById<TextView>(R.id.percentageiscountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.postfixCurrencySymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.discountAmountError).visibility = View.GONE
                }
            } else if (findViewById<EditText>(R.id.maximumDiscountUpto).text.hashCode() == charSequence.hashCode()) {
                // The cap and minimum-order fields show their currency symbol only while they hold
                // text; typing in them always hides their error.
                if (!charSequence.isBlank()) {
                    findViewById<TextView>(R.id.maximumDiscountUptoSymbol)?.text = presenter.getDataManager().getCurrencySymbol()
                    findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.maximumDiscountUptoSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.maximumDiscountUptoError).visibility = View.GONE
                }
            } else if (findViewById<EditText>(R.id.minOrderValue).text.hashCode() == charSequence.hashCode()) {
                if (!charSequence.isBlank()) {
                    findViewById<TextView>(R.id.minOrderValueSymbol)?.text = presenter.getDataManager().getCurrencySymbol()
                    findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.minOrderValueSymbol).visibility = View.GONE
                    findViewById<TextView>(R.id.minOrderValueError).visibility = View.GONE
                }
            }

        }
    }

    /**
     * This activity is not finished, so back from CreateCoupon returns here with the form intact.
     */
    private fun openCreateCoupon() {
        val intent = Intent(this@CouponCreateDiscountType, CreateCoupon::class.java)
        intent.putExtra("PARAM_COUPON_BUNDLE", gson.toJson(collectCouponModel()))
        intent.putExtra("PARAM_EDIT_COUPON", isEditCoupon)
        // In edit mode the loaded coupon is sent as JSON under the key that carried the plain code
        // into this screen.
        if (isEditCoupon) intent.putExtra("PARAM_COUPON_CODE", gson.toJson(editCouponListModel))
        startActivity(intent)
    }

    /**
     * A null result gives a generic toast, false an invalid-percent error and true the next
     * screen.
     */
    override fun onDiscountValidated(isDiscountValid: Boolean?) {
        if (isDiscountValid != null) {
            if (isDiscountValid) openCreateCoupon()
            else showError(getString(R.string.invalid_percent_amount))
        } else showToast(R.string.something_went_wrong)
    }

    /**
     * A new model on each call. The type fields are filled only when the checked type has an
     * amount, a start and an end; otherwise the model carries only the active flag.
     */
    private fun collectCouponModel(): CouponCreateModel {
        couponCreateModel = CouponCreateModel()

        if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.startDateTime).text.toString().trim().isNotEmpty() &&
                findViewById<EditText>(R.id.endDateTime).text.toString().trim()
                    .isNotEmpty()
            ) {
                couponCreateModel?.discountType = "FLAT"
                couponCreateModel?.creditMode = "DISCOUNT"
                // Text such as "50" becomes 50.0f.
                couponCreateModel?.amount = findViewById<EditText>(R.id.discountAmount).text.toString().toFloat()
                couponCreateModel?.startDateTime = startTimeMillis.toString()
                // A zero end means a lifetime coupon and is sent as "-1", the value
                // populateEditFields reads back as unlimited.
                couponCreateModel?.endDateTime = if (endTimeMillis > 0)
                    endTimeMillis.toString()
                else "-1"
                findViewById<EditText>(R.id.minOrderValue).apply {
                    // A blank minimum order is sent as 1.
                    if (text.toString().trim().isNotBlank()) couponCreateModel?.minimumCartValueAllowed = text.toString().toFloat()
                    else couponCreateModel?.minimumCartValueAllowed = 1f
                }
            }
        }

        if (findViewById<RadioButton>(R.id.percentageDisc).isChecked) {
            if (findViewById<EditText>(R.id.discountAmount).text.toString().trim().isNotEmpty() && findViewById<EditText>(R.id.startDateTime).text.toString().trim().isNotEmpty()
                && findViewById<EditText>(R.id.endDateTime).text.toString().trim().isNotEmpty()
            ) {
                couponCreateModel?.discountType = "PERCENTAGE"
                couponCreateModel?.creditMode = "DISCOUNT"
                couponCreateModel?.amount = findViewById<EditText>(R.id.discountAmount).text.toString().toFloat()
                if (findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().trim().isNotEmpty()) {
                    couponCreateModel?.maxAmount = findViewById<EditText>(R.id.maximumDiscountUpto).text.toString().toFloat()
                } else {
                    // No cap is sent as -1; populateEditFields turns a rounded -1 back into an
                    // empty field.
                    couponCreateModel?.maxAmount = -1.0f
                }
                couponCreateModel?.startDateTime = startTimeMillis.toString()
                couponCreateModel?.endDateTime = if (endTimeMillis > 0)
                    endTimeMillis.toString()
                else "-1"
                findViewById<EditText>(R.id.minOrderValue).apply {
                    couponCreateModel?.minimumCartValueAllowed = if (text.toString().trim().isNotEmpty()) text.toString().toFloat()
                    else 1f
                }
            }
        }
        couponCreateModel?.active = isActive

        return couponCreateModel!!
    }

    /**
     * Turns off enabled, focus and clicks so the field keeps the loaded value.
     */
    private fun disableView(view: View) {
        view.isEnabled = false
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        view.isClickable = false
    }

    /**
     * Fills the form from a loaded coupon. The type setup runs first because it clears the fields
     * and resets the start to now; the loaded values then overwrite that. A discountType other
     * than the two handled leaves the radios as they were and skips the setup, but both are still
     * locked.
     */
    private fun populateEditFields(couponListModel: CouponListModel) {
        editCouponListModel = couponListModel
        when (couponListModel.discountType) {
            "PERCENTAGE" -> {
                findViewById<RadioButton>(R.id.percentageDisc).isChecked = true
                setupPercentageDiscount()
            }

            "FLAT" -> {
                findViewById<RadioButton>(R.id.flatDiscount).isChecked = true
                setupFlatDiscount()
            }
        }
        disableView(findViewById(R.id.percentageDisc))
        disableView(findViewById(R.id.flatDiscount))

        // A missing flag counts as active.
        isActive = couponListModel.active ?: true

        // Shown as a whole number, for example 12.6 becomes "13". The amount is then locked and
        // its symbol greyed.
        couponListModel.amount?.toFloat()?.let { amount ->
            findViewById<EditText>(R.id.discountAmount).setText(amount.roundToInt().toString())
            disableView(findViewById(R.id.discountAmount))
            if (findViewById<RadioButton>(R.id.flatDiscount).isChecked) {
                ViewUtils.setTextViewColors(findViewById<TextView>(R.id.discountAmountSymbol), "#9e9e9e", "#9e9e9e")
            } else {
                ViewUtils.setTextViewColors(findViewById<TextView>(R.id.percentageiscountAmountSymbol), "#9e9e9e", "#9e9e9e")
            }
        }

        val startCalendar = Calendar.getInstance().apply {
            // A missing start becomes 0 millis.
            timeInMillis = couponListModel.startDateTime?.toLong() ?: 0
        }
        findViewById<EditText>(R.id.startDateTime).setText(DateUtils.formatDateTime(startCalendar.time.time))

        val endTime = couponListModel.endDateTime?.toLong() ?: 0
        Log.d("endTime", "check : $endTime")
        // -1 marks a lifetime coupon. The listener is detached so no toast shows and the end icon
        // is not disabled, but the end click handlers still ignore taps while the box is checked.
        if (endTime == -1L) {
            findViewById<CheckBox>(R.id.checkbox1).apply {
                setOnCheckedChangeListener(null)
                isChecked = true
                this@CouponCreateDiscountType.findViewById<EditText>(R.id.endDateTime).setText(getString(R.string.unlimited))
                setOnCheckedChangeListener(checkedChangeListener)
            }
            endTimeMillis = 0
        } else {
            val endCalendar = Calendar.getInstance().apply {
                timeInMillis = endTime
            }
            findViewById<EditText>(R.id.endDateTime).setText(DateUtils.formatDateTime(endCalendar.time.time))
            endTimeMillis = endCalendar.timeInMillis
        }

        // Rounded to a whole number with the cursor placed at the end.
        couponListModel.minimumCartValueAllowed?.let { minOrderValue ->
            findViewById<EditText>(R.id.minOrderValue).setText(minOrderValue.toFloat().roundToInt().toString())
            findViewById<EditText>(R.id.minOrderValue).setSelection(findViewById<EditText>(R.id.minOrderValue)?.text.toString().length)
        }

        couponListModel.maxAmount?.let { maxDiscount ->
            if (maxDiscount.toFloat().roundToInt() == -1) {
                findViewById<EditText>(R.id.maximumDiscountUpto).setText("")
            } else {
                findViewById<EditText>(R.id.maximumDiscountUpto).setText(maxDiscount.toFloat().roundToInt().toString())
                findViewById<EditText>(R.id.maximumDiscountUpto).setSelection(findViewById<EditText>(R.id.maximumDiscountUpto)?.text.toString().length)
            }
        }
        // These must come last, because the setup calls above reset the start to the current time.
        startTimeMillis = startCalendar.timeInMillis
        this.startCalendar = startCalendar
    }
}
