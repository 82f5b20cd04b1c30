package co.valmera.app.data.model.tests.stats

/** The stats of a whole batch; StudentTestView.showBatchStats takes it. */
class BatchStats
