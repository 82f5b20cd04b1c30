package co.valmera.app.ui.common.chatV2

import co.valmera.app.ui.base.BaseActivity

/**
 * Giving feedback in its plainest form.
 */
class FeedbackActivity : BaseActivity()
