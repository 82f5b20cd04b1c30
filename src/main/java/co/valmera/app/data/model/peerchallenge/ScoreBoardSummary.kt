package co.valmera.app.data.model.peerchallenge

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/**
 * The peer challenges of a test: the student's scoreboard card and its title.
 */
class ScoreBoardSummary {
    @SerializedName("title") var title: String? = null
    @SerializedName("scoreboardCard") var scoreboardCard: ScoreBoardCard? = null
}

/**
 * Either a heading with a call to the scoreboard (info and info2 absent), or the student's rank
 * (info) and points (info2) with a footer.
 */
class ScoreBoardCard {
    @SerializedName("info") var info: Info? = null
    @SerializedName("info2") var info2: Info? = null
    @SerializedName("heading") var heading: String? = null
    @SerializedName("headingColor") var headingColor: String? = null
    @SerializedName("backgroundUrl") var backgroundUrl: String? = null
    @SerializedName("cta") var cta: Cta? = null
    @SerializedName("footer") var footer: FooterCard? = null

    class Info {
        @SerializedName("icon") var icon: String? = null
        @SerializedName("heading") var heading: String? = null
        @SerializedName("subHeading") var subHeading: String? = null
    }

    class Cta {
        @SerializedName("text") var text: String? = null
        @SerializedName("textColor") var textColor: String? = null
        @SerializedName("deeplink") var deeplink: DeeplinkModel? = null
    }
}

/** A row with icons, text and a deeplink; how gives the points a challenge is worth. */
class FooterCard {
    @SerializedName("text") var text: String? = null
    @SerializedName("textColor") var textColor: String? = null
    @SerializedName("leftIcon") var leftIcon: String? = null
    @SerializedName("rightIcon") var rightIcon: String? = null
    @SerializedName("deeplink") var deeplink: DeeplinkModel? = null
    @SerializedName("how") var how: How? = null

    class How {
        @SerializedName("ifWon") var ifWon: Int = 0
        @SerializedName("ifLost") var ifLost: Int = 0
        @SerializedName("whenNotAttempted") var whenNotAttempted: Int = 0
    }
}
