/*
 * Shows a help screen of four steps, each of which can be expanded or collapsed. Every step has a
 * down arrow, an up arrow and an info section; tapping the down arrow shows the info and swaps the
 * down arrow for the up arrow, and tapping the up arrow reverses this. Because only one arrow per
 * step is visible at a time, the two listeners alternate. onCreate sets the layout before touching
 * any view, injects and attaches the presenter, sets up the toolbar, then wires the arrows.
 */
package co.valmera.app.ui.tutor.couponManagement.couponHelp

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

import co.valmera.app.ui.base.CouponHelpView
import co.valmera.app.ui.tutor.coupons.presenter.Presenter

import kotlinx.android.synthetic.main.coupon_help.*

import javax.inject.Inject

class CouponHelp : BaseActivity(), CouponHelpView {

    /**
     * Filled by injectDependencies; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: Presenter<CouponHelpView>

    /**
     * Hiding the down arrow and showing the up arrow means the next tap on this step goes to
     * collapseStepOne; the starting state comes from the layout.
     */
    private fun expandStepOne(view: View?) {
        stepOneArrowDown.visibility = View.GONE
        stepOneArrowUp.visibility = View.VISIBLE
        ll_stepOneInfo.visibility = View.VISIBLE
    }

    private fun collapseStepOne(view: View?) {
        stepOneArrowUp.visibility = View.GONE
        stepOneArrowDown.visibility = View.VISIBLE
        ll_stepOneInfo.visibility = View.GONE
    }

    private fun expandStepTwo(view: View?) {
        stepTwoArrowDown.visibility = View.GONE
        stepTwoArrowUp.visibility = View.VISIBLE
        ll_stepTwoInfo.visibility = View.VISIBLE
    }

    private fun collapseStepTwo(view: View?) {
        stepTwoArrowUp.visibility = View.GONE
        stepTwoArrowDown.visibility = View.VISIBLE
        ll_stepTwoInfo.visibility = View.GONE
    }

    private fun expandStepThree(view: View?) {
        stepThreeArrowDown.visibility = View.GONE
        stepThreeArrowUp.visibility = View.VISIBLE
        ll_stepThreeInfo.visibility = View.VISIBLE
    }

    private fun collapseStepThree(view: View?) {
        stepThreeArrowUp.visibility = View.GONE
        stepThreeArrowDown.visibility = View.VISIBLE
        ll_stepThreeInfo.visibility = View.GONE
    }

    private fun expandStepFour(view: View?) {
        stepFourArrowDown.visibility = View.GONE
        stepFourArrowUp.visibility = View.VISIBLE
        ll_stepFourInfo.visibility = View.VISIBLE
    }

    private fun collapseStepFour(view: View?) {
        stepFourArrowUp.visibility = View.GONE
        stepFourArrowDown.visibility = View.VISIBLE
        ll_stepFourInfo.visibility = View.GONE
    }


    private fun injectDependencies() {
        getActivityComponent().inject(this)
        // Must run after inject, since presenter is lateinit and is set only by the injection.
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.information)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The synthetic view references below are resolved from this layout, so it must be set
        // before any of them is used.
        setContentView(R.layout.coupon_help)
        injectDependencies()
        setupToolbar()
        // Each step's down arrow expands and its up arrow collapses, and the same pattern repeats
        // for all four steps.
        stepOneArrowDown.setOnClickListener { expandStepOne(it) }
        stepOneArrowUp.setOnClickListener { collapseStepOne(it) }
        stepTwoArrowDown.setOnClickListener { expandStepTwo(it) }
        stepTwoArrowUp.setOnClickListener { collapseStepTwo(it) }
        stepThreeArrowDown.setOnClickListener { expandStepThree(it) }
        stepThreeArrowUp.setOnClickListener { collapseStepThree(it) }
        stepFourArrowDown.setOnClickListener { expandStepFour(it) }
        stepFourArrowUp.setOnClickListener { collapseStepFour(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow acts as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
