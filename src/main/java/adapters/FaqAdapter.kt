/*
 * Shows FAQ question and answer pairs in a RecyclerView: both string arrays are read from
 * resources once the adapter is attached to a list, and each row pairs the entries at the same
 * index.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.databinding.ItemFaqBinding

/** The FAQ: each question (R.array.faq_questions) with its answer (R.array.faq_answers). */
class FaqAdapter : RecyclerView.Adapter<FaqAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemFaqBinding) : RecyclerView.ViewHolder(binding.root)

    private var questions: Array<String> = emptyArray()
    private var answers: Array<String> = emptyArray()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        questions = recyclerView.resources.getStringArray(R.array.faq_questions)
        answers = recyclerView.resources.getStringArray(R.array.faq_answers)
    }

    /**
     * Counts questions only and is 0 before attachment; answers must be at least as long, or
     * binding indexes past its end.
     */
    override fun getItemCount(): Int = questions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemFaqBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.questionText.text = questions[position]
        holder.binding.answerText.text = answers[position]
    }
}
