package co.valmera.app.ui.common.chatV2.options

import co.valmera.app.ui.base.BaseActivity

/**
 * Picking a category in its plainest form (IS_FROM_STUDENT when a student opens it).
 */
class CategoryActivity : BaseActivity()
