/*
 * Shows Category names in a RecyclerView, one text row per item, and reports taps through an
 * optional listener. setNewData replaces the whole list and redraws every row.
 */
package top.glimpse.tomatoplan.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import top.glimpse.tomatoplan.R
import top.glimpse.tomatoplan.bean.Category

class CategoryAdapter(
    private val mContext: Context,
    private var mDatas: List<Category>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is null, taps on rows do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onClick(category: Category)
    }

    inner class NormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mCategory: TextView = itemView.findViewById(R.id.tv_category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NormalHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NormalHolder).mCategory.setText(mDatas[position].name)
        holder.itemView.setOnClickListener {
            // The position is captured at bind time, but mDatas is read only when the row is
            // tapped, so after setNewData the click uses the current list.
            onItemClickListener?.onClick(mDatas[position])
        }
    }

    fun setNewData(datas: List<Category>) {
        mDatas = datas
        // Rebinds every row, because no item-level change is computed.
        notifyDataSetChanged()
    }
}
