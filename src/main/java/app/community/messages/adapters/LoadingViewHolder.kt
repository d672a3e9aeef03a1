package app.community.messages.adapters

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.community.databinding.LoadingItemBinding

/** The spinner row shown while a page of messages loads. */
class LoadingViewHolder(private val activity: AppCompatActivity, private val binding: LoadingItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    fun bind() {
        binding.root.visibility = View.VISIBLE
    }
}
