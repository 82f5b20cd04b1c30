package co.valmera.app.data.model.tests.student

import com.google.gson.annotations.SerializedName

/**
 * One attempt of a test. scoredMarks is null when the student was absent; rank 0 means no rank;
 * times are in seconds; maxScoredMarks, avgTimeTaken and avgGrade are the test's over all attempts.
 */
class StudentTestStats {
    @SerializedName("scoredMarks") var scoredMarks: Double? = null
    @SerializedName("maxMarks") var maxMarks: Double? = null
    @SerializedName("maxScoredMarks") var maxScoredMarks: Double? = null
    @SerializedName("studentObtainedGrade") var studentObtainedGrade: String? = null
    @SerializedName("studentTimeTaken") var studentTimeTaken: String? = null
    @SerializedName("rank") var rank: Int = 0
    @SerializedName("avgTimeTaken") var avgTimeTaken: String? = null
    @SerializedName("avgGrade") var avgGrade: String? = null
    @SerializedName("solutionUrl") var solutionUrl: String? = null
    @SerializedName("sectionsList") var sectionsList: List<Section>? = null

    class Section {
        @SerializedName("name") var name: String? = null
        @SerializedName("scoredMarks") var scoredMarks: Double? = null
        @SerializedName("maxMarks") var maxMarks: Double? = null
        @SerializedName("timeTaken") var timeTaken: String? = null
    }
}
