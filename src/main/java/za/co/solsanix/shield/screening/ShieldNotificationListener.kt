package za.co.solsanix.shield.screening

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

import app.callscreen.ApiClient
import app.callscreen.CallScreener
import app.callscreen.ShieldNotifications
import app.callscreen.ShieldStore

import java.security.MessageDigest

import org.json.JSONObject

/**
 * Scans SMS and WhatsApp notifications with the Shield API.
 *
 * Only the notification text is used. Blocked and flagged messages raise a
 * notification of their own; every scan result is recorded as an event.
 */
class ShieldNotificationListener : NotificationListenerService() {

  companion object {
    /**
     * Only these packages are scanned as SMS. Notifications from any package outside both sets are
     * ignored.
     */
    private val smsPackages = setOf(
      "com.google.android.apps.messaging",
      "com.samsung.android.messaging",
      "com.android.mms",
      "com.android.messaging",
      "com.textra",
      "com.truecaller.messenger",
    )
    private val whatsappPackages = setOf(
      "com.whatsapp",
      "com.whatsapp.w4b",
    )

    // System-generated notifications we want to skip.
    private val skipPhrases = listOf(
      "new messages",
      "checking for new messages",
      "messages from",
      "is calling",
      "incoming voice call",
      "incoming video call",
      "missed voice call",
    )

    /**
     * Runs on a worker thread. If ApiClient returns null, there is no notification and no event.
     * Missing fields default to action "delivered", verdict "unknown", score 0 and no reasons.
     */
    private fun scanMessage(
      channel: String,
      text: String,
      externalId: String,
      sender: String,
      listener: ShieldNotificationListener,
      key: String?,
    ) {
      val body = JSONObject()
        .put("channel", channel)
        .put("text", text)
        .put("external_id", externalId)

      // Send the sender as a normalized number when it is one, else as a name.
      val normalized = CallScreener.instance.normalizeNumber(sender)
      if (normalized != null) {
        body.put("sender", normalized)
      } else {
        body.put("sender_name", sender)
      }

      val resp = ApiClient.INSTANCE.post(listener, "/shield/device/messages/scan", body, 8000)
        ?: return
      val action = resp.optString("action", "delivered")
      val verdict = resp.optString("verdict", "unknown")
      val score = resp.optInt("score", 0)
      val reasons = mutableListOf<String>()
      val reasonsArray = resp.optJSONArray("reasons") ?: org.json.JSONArray()
      for (i in 0 until reasonsArray.length()) reasons.add(reasonsArray.getString(i))

      if (action == "blocked" || action == "flagged") {
        // Remove the original notification of a blocked message.
        if (action == "blocked") {
          try {
            // The key can be null here.
            listener.cancelNotification(key)
          } catch (e: Exception) {
            // A failed cancel is ignored.
          }
        }
        ShieldNotifications.showMessageNotification(
          listener, channel, sender, verdict, score, reasons, isBlocked = action == "blocked"
        )
      }

      // Record the scan result.
      ShieldStore.instance.appendEvent(
        listener,
        org.json.JSONObject()
          .put("kind", channel)
          .put("sender", sender)
          .put("action", action)
          .put("verdict", verdict)
          .put("score", score)
          .put("reasons", org.json.JSONArray(reasons))
          .put("snippet", text.take(120))
      )
    }

    /**
     * Turns one byte into two lowercase hex digits, so 10 becomes "0a" and -1 becomes "ff".
     */
    private fun toHex(b: Byte): CharSequence = "%02x".format(b)
  }

  override fun onNotificationPosted(sbn: StatusBarNotification) {
    val pkg = sbn.packageName ?: return
    val channel = when {
      pkg in smsPackages -> "sms"
      pkg in whatsappPackages -> "whatsapp"
      else -> return
    }

    val notification = sbn.notification ?: return
    // Group summaries would scan the same message a second time.
    if ((notification.flags and Notification.FLAG_GROUP_SUMMARY) != 0) return // skip group summaries

    val extras = notification.extras ?: return
    // Notifications without a title are skipped. bigText is used before text because it can hold
    // the full message.
    val title = extras.getCharSequence("android.title")?.toString()?.trim() ?: return
    val text = (extras.getCharSequence("android.bigText")
      ?: extras.getCharSequence("android.text"))?.toString()?.trim() ?: return
    if (text.isEmpty()) return

    // Minimum text length
    if (text.length < 4) return

    // Skip system-generated notifications
    val lower = text.lowercase()
    // The phrases are lowercase and matched as substrings of the lowercased text, so any text that
    // contains one is skipped.
    if (skipPhrases.any { lower.contains(it) }) return

    // Sender: the title up to ": ", or the whole title
    val sender = title.substringBefore(": ").ifEmpty { title }

    val settings = ShieldStore.instance.getSettings(this)
    // A missing setting counts as enabled.
    if (channel == "sms" && !settings.optBoolean("screen_sms", true)) return
    if (channel == "whatsapp" && !settings.optBoolean("screen_whatsapp", true)) return

    // Skip notifications that were already seen.
    val externalId = sha256Hex("$pkg|$title|$text")
    // The id covers package, title and text, so the same message from another app is scanned
    // again. When markSeen returns true, the scan is skipped.
    if (ShieldStore.instance.markSeen(this, externalId)) return

    // The key is captured here so the worker thread can cancel the original notification.
    val key = sbn.key
    // Off-thread the scan so onNotificationPosted returns immediately.
    Thread {
      scanMessage(channel, text, externalId, sender, this, key)
    }.start()
  }

  /**
   * SHA-256 gives 32 bytes, which is 64 hex characters. Keeping the first 40 leaves the first 20
   * bytes.
   */
  private fun sha256Hex(s: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(s.toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { toHex(it) }.take(40)
  }
}
