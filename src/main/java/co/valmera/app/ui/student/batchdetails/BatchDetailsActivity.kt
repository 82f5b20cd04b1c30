package co.valmera.app.ui.student.batchdetails

import co.valmera.app.ui.base.BaseActivity

/**
 * A batch's details in their plainest form (the SCREEN_BATCH_DETAILS deeplink): opened with
 * PARAM_BATCH_CODE, PARAM_BATCH_TAB_NAME and PARAM_VIDEO_ID.
 */
class BatchDetailsActivity : BaseActivity()
