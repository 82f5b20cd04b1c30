package co.valmera.app.data.model.tests.student

import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.peerchallenge.FooterCard
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import com.google.gson.annotations.SerializedName

/**
 * A student's results for one test of a batch: the first and the last attempt (the last only
 * when there are two or more), the peer challenges, the score card to share. testId is -1 when
 * the test has no leaderboard; limit is the leaderboard's length.
 */
class StudentTestStatsv2 {
    @SerializedName("testId") var testId: Int = -1
    @SerializedName("limit") var limit: Int = 0
    @SerializedName("resultLabel") var resultLabel: String? = null
    @SerializedName("resultTime") var resultTime: String? = null
    @SerializedName("firstAttempt") var firstAttempt: StudentTestStats? = null
    @SerializedName("lastAttempt") var lastAttempt: StudentTestStats? = null
    @SerializedName("challengesCard") var challengesCard: ScoreBoardSummary? = null
    @SerializedName("canWinCard") var canWinCard: FooterCard? = null
    @SerializedName("challengeFriendCTA") var challengeFriendCTA: FooterCard? = null
    @SerializedName("shareabilityData") var shareabilityData: AppSharingData? = null
}

class StudentTestStatsResponse : BaseResponseModel() {
    @SerializedName("data") var data: StudentTestStatsv2? = null
}
