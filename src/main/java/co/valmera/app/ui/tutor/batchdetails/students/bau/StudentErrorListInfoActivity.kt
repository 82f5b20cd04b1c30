/*
 * Shows a list of contact errors passed in through intent extras, with an optional header whose
 * text can carry a help link and an optional footer with a description and one action button.
 * onCreate reads the extras, gives the batch code to the view model, then builds the views, the
 * list and the observer, in that order. The footer button's cta1 type chooses what happens: open
 * help and support, ask the view model to update the contacts from the error list, or go back. The
 * update result drives the loading indicator, and on success the activity returns RESULT_OK and
 * finishes.
 */
package co.valmera.app.ui.tutor.batchdetails.students.bau

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import co.valmera.app.R
import co.valmera.app.data.model.student.ContactErrorModel
import co.valmera.app.data.model.student.Footer
import co.valmera.app.data.model.student.Header
import co.valmera.app.ui.base.BaseActivity

import co.valmera.app.databinding.ActivityStudentErrorListInfoBinding
import co.valmera.app.ui.base.Resource
import co.valmera.app.ui.base.Status
import co.valmera.app.ui.common.utils.CommonUtils
import co.valmera.app.ui.tutor.batch.students.contacts.viewmodel.ContactsViewModel
import co.valmera.app.ui.tutor.batch.students.errors.adapter.ContactErrorAdapter
import co.valmera.app.utils.DeeplinkHelper

class StudentErrorListInfoActivity : BaseActivity() {

    lateinit var binding: ActivityStudentErrorListInfoBinding
    lateinit var viewModel: ContactsViewModel
    /**
     * These four fields are set only when the error-list extra is present; otherwise all stay
     * null, so the error count is formatted with a null size and the list gets no adapter.
     */
    private var errorList : ArrayList<ContactErrorModel>? = null
    private var header: Header? = null
    private var footer: Footer? = null
    private var batchCode: String? = null
    private var adapter: ContactErrorAdapter? = null

    companion object {
        const val EXTRA_PARAM_ERROR_LIST = "extra_param_error_list"
        const val EXTRA_PARAM_HEADER = "extra_param_header"
        const val EXTRA_PARAM_FOOTER = "extra_param_footer"
        const val EXTRA_PARAM_BATCH_CODE = "extra_param_batch_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStudentErrorListInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        viewModel = ViewModelProvider(this, viewModelFactory)[ContactsViewModel::class.java]
        intent?.let {
            // The header, footer and batch code are read only when an error list came with the
            // intent.
            if(it.getParcelableArrayListExtra<ContactErrorModel>(EXTRA_PARAM_ERROR_LIST) != null){
                errorList = it.getParcelableArrayListExtra(EXTRA_PARAM_ERROR_LIST)
                header = it.getParcelableExtra(EXTRA_PARAM_HEADER)
                footer = it.getParcelableExtra(EXTRA_PARAM_FOOTER)
                batchCode = it.getStringExtra(EXTRA_PARAM_BATCH_CODE)
            }
        }

        // Called even when batchCode is still null because the extras were skipped.
        viewModel.setBatchCode(batchCode)

        setupViews()
        setupRecyclerView()
        observeViewModel()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViews() {
        setupListeners()
        setupToolbar()
        // The header view is shown only when a header exists, and setHeaderText then fills it.
        binding.tvHeader.visibility = CommonUtils.getVisibility(header != null)
        header?.let {
            setHeaderText()
        }
        binding.tvErrorCount.text = getString(R.string.error_count, errorList?.size)
        // The button and the footer container are hidden together when there is no footer, and the
        // description is hidden on its own when the footer has none.
        binding.btnCta.visibility = CommonUtils.getVisibility(footer != null)
        binding.footerContainer.visibility = CommonUtils.getVisibility(footer != null)
        binding.tvFooterDescription.visibility = CommonUtils.getVisibility(footer?.description != null)
        binding.tvFooterDescription.text = footer?.description
        // When cta1 has no text or color, the button keeps the text and color from the layout.
        if(footer?.cta1?.text != null)
            binding.btnCta.text = footer?.cta1?.text
        if(footer?.cta1?.color != null)
            // Color.parseColor expects a form such as "#RRGGBB" and throws
            // IllegalArgumentException on a string it cannot parse.
            binding.btnCta.setTextColor(Color.parseColor(footer?.cta1?.color))
    }

    private fun setupToolbar() {
        binding.toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        binding.toolbar.setTitleTextColor(resources.getColor(R.color.white))
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setTitle(R.string.add_student)
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupListeners() {
        binding.btnCta.setOnClickListener {
            onFooterCtaClicked(it)
        }
    }

    private fun onFooterCtaClicked(view: View) {
        // A null footer, a null cta1 or any unknown type falls through to going back.
        when (footer?.cta1?.type) {
            "HELPANDSUPPORT" -> {
                // The org details and their help deeplink only decide whether to open; the link
                // actually opened comes from the data manager.
                viewModel.getOrgDetails()?.let {
                    it.helpAndSupport?.deeplink?.let {
                        DeeplinkHelper.openHelpAndSupport(this, viewModel.getDataManager().getHelpAndSupportLink(), viewModel.getCurrentUser().type)
                    }
                }
            }
            "UPDATE" -> {
                errorList?.let {
                    // The result does not come back here; it arrives through the live data
                    // observed in observeViewModel.
                    viewModel.updateContacts(it)
                }
            }
            else -> {
                onBackPressed()
            }
        }
    }

    /**
     * Without an error list, no layout manager or adapter is set and the list stays empty.
     */
    private fun setupRecyclerView() {
        errorList?.let {
            adapter = ContactErrorAdapter(it)
            binding.rvErrorList.layoutManager = LinearLayoutManager(this)
            binding.rvErrorList.adapter = adapter
        }
    }

    private fun observeViewModel() {
        viewModel.getUpdateContactsLiveData().observe(this) {
            handleResult(it)
        }
    }

    private fun handleResult(resource: Resource<Boolean>) {
        when (resource.status) {
            Status.LOADING -> {
                showLoading()
            }
            Status.SUCCESS -> {
                hideLoading()
                // Sends back the same intent this activity was started with as the result data.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            Status.ERROR -> {
                // On error the screen stays open so the user can retry the button.
                hideLoading()
            }
            else -> {

            }
        }
    }

    // Makes the part of the header text matching text2 a clickable, bold, underlined link
    private fun setHeaderText() {
        if(header?.text1 != null && header?.text2 != null){
            val headerText = header?.text1
            val linkText = header?.text2
            // The contains check keeps indexOf from returning -1; for text1 "Need help? Contact
            // support" and text2 "Contact support", the span covers 11 to 26.
            if(headerText?.contains(linkText ?: "") == true){
                val spannableString = SpannableStringBuilder(headerText)
                spannableString.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                            // Opens the same help and support link as the HELPANDSUPPORT footer
                            // action.
                            DeeplinkHelper.openHelpAndSupport(this@StudentErrorListInfoActivity, viewModel.getDataManager().getHelpAndSupportLink(), viewModel.getCurrentUser().type)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isUnderlineText = true
                        ds.typeface = Typeface.DEFAULT_BOLD
                    }
                }, headerText.indexOf(linkText ?: ""), headerText.indexOf(linkText ?: "") + linkText?.length!!, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                binding.tvHeader.text = spannableString
                // A transparent highlight stops a tapped link from leaving a colored background,
                // and LinkMovementMethod is what lets the ClickableSpan receive taps.
                binding.tvHeader.setHighlightColor(Color.TRANSPARENT)
                binding.tvHeader.movementMethod = LinkMovementMethod.getInstance()
            }
            else{
                binding.tvHeader.text = headerText
            }
        }
        // Without a link text the header is plain text
        else binding.tvHeader.text = header?.text1
    }
}
