package co.valmera.app.data.model.bundlerecommendation

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import com.google.gson.annotations.SerializedName

/**
 * An order created for checkout: its gateway, what the gateway needs, and the pages to open after
 * paying (completeUrl already carries a query string). A hosted gateway's page is in deepLink.
 */
class DataCart {
    @SerializedName("orderId") var orderId: String? = null
    @SerializedName("gatewayCode") var gatewayCode: String? = null
    @SerializedName("gatewayOrderId") var gatewayOrderId: String? = null
    @SerializedName("gatewayKey") var gatewayKey: String? = null
    @SerializedName("gatewayNotes") var gatewayNotes: String? = null
    @SerializedName("prefillData") var prefillData: String? = null
    @SerializedName("gatewayConfig") var gatewayConfig: String? = null
    @SerializedName("gatewayTimeout") var gatewayTimeout: Int? = null
    @SerializedName("completeUrl") var completeUrl: String? = null
    @SerializedName("errorUrl") var errorUrl: String? = null
    @SerializedName("deepLink") var deepLink: DeeplinkModel? = null
}

/** One way to pay: a gateway (Constants.Gateway) and its method, e.g. a card or a wallet. */
class GatewayMethodModel {
    @SerializedName("gatewayCode") var gatewayCode: String? = null
    @SerializedName("methodCode") var methodCode: String? = null
}

/** The payment methods of a product; with showModal the student picks one. */
class GatewaysPayloadData {
    @SerializedName("response") var response: Response? = null

    class Response {
        /** Constants.ConfigFlag. */
        @SerializedName("showModal") var showModal: Int? = null
        @SerializedName("methods") var methods: List<GatewayMethodModel>? = null
        @SerializedName("defaultGatewayCode") var defaultGatewayCode: String? = null
    }
}
