package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.ui.base.BaseActivity

/**
 * Third step of a coupon, the courses it applies to, in its plainest form: shows the coupon
 * (PARAM_COUPON_BUNDLE, JSON), its type (PARAM_COUPON_TYPE) and whether it is being edited.
 */
class CouponCourseDetails : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setPadding(48, 48, 48, 48)
            text = getString(R.string.coupon_course_details, intent.getStringExtra("PARAM_COUPON_TYPE"),
                intent.getBooleanExtra("PARAM_EDIT_COUPON", false).toString(), intent.getStringExtra("PARAM_COUPON_BUNDLE"))
        })
    }
}
