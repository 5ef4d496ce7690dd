/*
 * Shows a full-screen activity whose content is a bottom sheet listing categories for the widget.
 * It loads the stored categories from PlanHandler and prepends two built-in entries. On a tap, it
 * saves the choice in WidgetMMKV.selectedCategory, broadcasts a refresh intent limited to this
 * app's package, and closes. Cancelling or dismissing the sheet also finishes the activity, so the
 * sheet and the activity end together.
 */
package top.glimpse.tomatoplan.widget

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import top.glimpse.tomatoplan.R
import top.glimpse.tomatoplan.bean.CATEGORY_ALL
import top.glimpse.tomatoplan.bean.CATEGORY_COLLECTION
import top.glimpse.tomatoplan.bean.Category
import top.glimpse.tomatoplan.db.PlanHandler

class SelectCategoryActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_category)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        val dialog = BottomSheetDialog(this);
        val view: View =
            layoutInflater.inflate(R.layout.select_category_dialog_bottom_sheet, null);
        val categoryRv = view.findViewById<RecyclerView>(R.id.rv_category)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        categoryRv.layoutManager = layoutManager
        // Starts empty; the real list arrives through setNewData once the categories are loaded
        // and the built-in entries are added.
        val adapter = CategoryAdapter(this, ArrayList())
        categoryRv.adapter = adapter
        // The returned list is changed in place by the two insertions below, so it must accept
        // additions.
        val categories = PlanHandler.getInstance(this).category
        categories.add(0, Category(CATEGORY_COLLECTION, "收集箱", 0))
        // Both entries are inserted at index 0, so the order is CATEGORY_ALL, then
        // CATEGORY_COLLECTION, then the stored categories.
        categories.add(0, Category(CATEGORY_ALL, "所有任务", 0))

        adapter.setNewData(categories)
        adapter.onItemClickListener = object : CategoryAdapter.OnItemClickListener {
            override fun onClick(category: Category) {
                // The selection is stored before the broadcast goes out, so anything refreshing on
                // it reads the new category.
                WidgetMMKV.selectedCategory = category
                val intent = Intent("top.glimpse.tomatoplan.stackwidget.REFRESH_WIDGET")
                // setPackage restricts delivery of the refresh broadcast to receivers in this
                // package.
                intent.setPackage("top.glimpse.tomatoplan")
                sendBroadcast(intent)
                dialog.cancel()
                finish()
            }
        }
        dialog.setContentView(view)
        dialog.show()
        // Both listeners end the activity, so closing the sheet without choosing still leaves
        // nothing on screen.
        dialog.setOnCancelListener { finish() }
        dialog.setOnDismissListener { finish() }
    }
}
