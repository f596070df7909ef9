/*
 * Screens incoming calls off the main thread and answers the platform from the main thread.
 * onScreenCall answers calls that are not incoming at once with a default response. For an
 * incoming call it starts a worker thread that asks CallScreener for a decision and maps the
 * decision's action to a response. It then posts the reply, any notification and the recorded
 * event to the main looper.
 */
package za.co.solsanix.shield.screening

import android.os.Handler
import android.os.Looper
import android.telecom.Call
import android.telecom.CallScreeningService

import app.callscreen.CallDecision
import app.callscreen.CallScreener
import app.callscreen.ShieldNotifications
import app.callscreen.ShieldStore

class ShieldCallScreeningService : CallScreeningService() {

  companion object {
    private fun lookupAndRespond(
      service: ShieldCallScreeningService,
      number: String?,
      mainHandler: Handler,
      details: Call.Details,
    ) {
      // The lookup runs on the worker thread started in onScreenCall, never on the main thread.
      val decision = CallScreener.instance.screen(service, number)

      val responseBuilder = CallScreeningService.CallResponse.Builder()
      // "blocked" disallows and rejects the call but keeps it in the call log without a
      // notification. "silenced" only silences it. Any other action, such as "allowed", leaves the
      // builder at its defaults.
      when (decision.action) {
        "blocked" -> responseBuilder
          .setDisallowCall(true)
          .setRejectCall(true)
          .setSkipCallLog(false)
          .setSkipNotification(true)
        "silenced" -> responseBuilder.setSilenceCall(true)
        else -> { /* any other action — respond with defaults */ }
      }

      mainHandler.post {
        applyResponse(service, details, responseBuilder, decision)
      }
    }

    private fun applyResponse(
      service: ShieldCallScreeningService,
      details: Call.Details,
      builder: CallScreeningService.CallResponse.Builder,
      decision: CallDecision,
    ) {
      // The call is answered before the notification and the event are handled.
      service.respondToCall(details, builder.build())

      // Notify unless the call was a plain allow without label or verification.
      val shouldNotify = decision.action != "allowed" ||
        decision.label != null ||
        decision.isVerified
      if (shouldNotify) {
        ShieldNotifications.showCallNotification(service, decision)
      }

      // A missing number or label is stored as JSONObject.NULL, so every event carries the same
      // keys.
      ShieldStore.instance.appendEvent(
        service,
        org.json.JSONObject()
          .put("kind", "call")
          .put("number", decision.number ?: org.json.JSONObject.NULL)
          .put("label", decision.label ?: org.json.JSONObject.NULL)
          .put("action", decision.action)
          .put("verdict", decision.verdict)
          .put("score", decision.score)
          .put("offline", decision.isOffline)
          .put("reasons", org.json.JSONArray(decision.reasons))
      )
    }
  }

  override fun onScreenCall(details: Call.Details) {
    // Only incoming calls are screened; others pass with a default response.
    if (details.callDirection != Call.Details.DIRECTION_INCOMING) {
      respondToCall(details, CallScreeningService.CallResponse.Builder().build())
      return
    }

    // The number is null when the call has no handle, and it is passed to the screener as it is.
    val number = details.handle?.schemeSpecificPart
    val mainHandler = Handler(Looper.getMainLooper())
    Thread {
      lookupAndRespond(this, number, mainHandler, details)
    }.start()
  }
}
