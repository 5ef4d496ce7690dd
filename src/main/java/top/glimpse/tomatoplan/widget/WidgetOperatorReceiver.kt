/*
 * Handles broadcasts that drive the widget. An int extra under WORK_TYPE picks refresh or
 * check-in, and refresh is the default when the extra is absent. Check-in looks up the plan by id,
 * stores a Tomato stamped with the current time, then refreshes. Refresh sends a REFRESH_WIDGET
 * broadcast, showing a toast only when the intent marks the request as coming from the user.
 */
package top.glimpse.tomatoplan.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import top.glimpse.tomatoplan.MyApplication
import top.glimpse.tomatoplan.R
import top.glimpse.tomatoplan.bean.Plan
import top.glimpse.tomatoplan.bean.Tomato
import top.glimpse.tomatoplan.db.PlanHandler

/**
 * 实现让 Widget 上的复选框可以点击。
 */
class WidgetOperatorReceiver : BroadcastReceiver() {

    private fun checkIn(context: Context, intent: Intent) {
        val planId = intent.getIntExtra(PLAN_ID, -1)
        // A missing PLAN_ID extra reads as -1, so the check-in is dropped without touching the
        // database.
        if (planId == -1) {
            return
        }
        val plan = PlanHandler.getInstance(context).getPlan(planId)
        val sdf: SimpleDateFormat = SimpleDateFormat()
        sdf.applyPattern("yyyy-MM-dd HH:mm:ss.SSS")
        val date = Date()
        // The record takes the plan's consumeTime and id, and its third argument is true only for
        // plans whose repeat equals Plan.REPEAT_NULL.
        val tomato = Tomato(
            plan.consumeTime,
            sdf.format(date),
            plan.repeat == Plan.REPEAT_NULL,
            plan.id,
            false,
            ""
        )
        PlanHandler.getInstance(context).insertTomato(tomato)
        refreshWidget(context)
    }

    private fun refreshWidget(context: Context, intent: Intent? = null) {
        intent?.let{
            if (it.getBooleanExtra(IS_FROM_USER, false)) {
                Toast.makeText(MyApplication.getInstance(), R.string.refreshing, Toast.LENGTH_SHORT)
                    .show()
            }
        }
        context.sendBroadcast(
            Intent("top.glimpse.tomatoplan.stackwidget.REFRESH_WIDGET").apply {
                // setPackage limits delivery to receivers in this app's package.
                setPackage("top.glimpse.tomatoplan")
            })
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any WORK_TYPE other than 0 or 1 is ignored.
        if (intent.getIntExtra(WORK_TYPE, WORK_TYPE_REFRESH) == WORK_TYPE_REFRESH) {
            refreshWidget(context,intent)
        }else if (intent.getIntExtra(WORK_TYPE, WORK_TYPE_REFRESH) == WORK_TYPE_CHECK_IN) {
            checkIn(context,intent)
        }
    }

    companion object {
        @JvmStatic
        val WORK_TYPE = "WORK_TYPE"
        @JvmStatic
        val WORK_TYPE_REFRESH = 0
        @JvmStatic
        val WORK_TYPE_CHECK_IN = 1

        @JvmStatic
        val IS_FROM_USER = "IS_FROM_USER"

        @JvmStatic
        val PLAN_ID = "PLAN_ID"
    }
}
