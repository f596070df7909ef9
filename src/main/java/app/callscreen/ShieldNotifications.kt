/*
 * Builds a title and a body from a call decision or a message verdict, then posts them through one
 * shared path. That path registers the channel before every post; registering an existing channel
 * id keeps the channel. Ids come from a process-wide counter.
 */
package app.callscreen

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import java.util.concurrent.atomic.AtomicInteger

/**
 * Tells the user what was done with a screened call or message, on a notification channel of its
 * own. Each notification gets a new id, so none replaces another.
 */
object ShieldNotifications {
  private const val CHANNEL_ID = "shield_alerts"
  /**
   * Starts at 1. getAndIncrement gives concurrent posts distinct ids and wraps to negative values
   * after Int.MAX_VALUE posts.
   */
  private val nextId = AtomicInteger(1)

  fun showCallNotification(ctx: Context, decision: CallDecision) {
    // Any action other than "blocked" or "silenced" gives a "Call from" title, for example "Call
    // from caller ✓ verified" when there is no label and the call is verified.
    val title = when (decision.action) {
      "blocked" -> "Blocked call"
      "silenced" -> "Silenced call"
      else -> "Call from " + (decision.label ?: "caller") + if (decision.isVerified) " ✓ verified" else ""
    }
    // A null number shows as "Private number". The number "+27825550123" with reasons A and B
    // gives "+27825550123 — A; B".
    val text = (decision.number ?: "Private number") + " — " + decision.reasons.joinToString("; ")
    post(ctx, title, text)
  }

  fun showMessageNotification(
    ctx: Context,
    channel: String,
    sender: String,
    verdict: String,
    score: Int,
    reasons: List<String>,
    isBlocked: Boolean,
  ) {
    // Every channel other than "whatsapp" is labelled SMS.
    val source = if (channel == "whatsapp") "WhatsApp" else "SMS"
    // For example, "SMS message from 082 555 0123 blocked", which is the title the listener test
    // expects.
    val title = "$source message from $sender " + if (isBlocked) "blocked" else "flagged"
    post(ctx, title, "$verdict (score $score): " + reasons.joinToString("; "))
  }

  private fun post(ctx: Context, title: String, text: String) {
    val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(
      NotificationChannel(CHANNEL_ID, "Screening alerts", NotificationManager.IMPORTANCE_HIGH)
    )
    val notification = Notification.Builder(ctx, CHANNEL_ID)
      .setSmallIcon(android.R.drawable.ic_dialog_alert)
      .setContentTitle(title)
      .setContentText(text)
      .setStyle(Notification.BigTextStyle().bigText(text))
      .setAutoCancel(true)
      .build()
    manager.notify(nextId.getAndIncrement(), notification)
  }
}
