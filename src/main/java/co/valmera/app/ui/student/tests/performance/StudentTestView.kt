/*
 * The calls a test-results presenter makes on its screen: the stats or their absence, errors, and
 * opening a test link.
 */
package co.valmera.app.ui.student.tests.performance

import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.student.TestLinkModel
import co.valmera.app.data.model.tests.stats.BatchStats
import co.valmera.app.data.model.tests.student.StudentTestStatsv2
import co.valmera.app.ui.base.MvpView

interface StudentTestView : MvpView {
    fun showEmptyState(marksUploaded: Boolean)
    fun openTestLink(testLink: TestLinkModel.TestLink, test: TestBaseModel)
    fun onBackClicked()
    fun showStats(details: StudentTestStatsv2)
    fun showBatchStats(batchStats: BatchStats, b: Boolean)
    /**
     * Called when the stats response has no data; onError is called when the request itself fails.
     */
    fun onNoData()
    fun onError()
}
