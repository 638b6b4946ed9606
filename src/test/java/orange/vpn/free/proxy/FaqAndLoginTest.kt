/*
 * Checks that the FAQ screen lists its questions with their answers and closes on back, and that
 * the login screen starts and shows its root view.
 */
package orange.vpn.free.proxy

import android.widget.TextView
import orange.vpn.free.proxy.ui.component.faq.FaqActivity
import orange.vpn.free.proxy.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaqAndLoginTest {

    @Test
    fun faqListsQuestionsWithAnswersAndBackCloses() {
        val activity = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        val list = activity.binding.faqList
        // The list is laid out by hand so the RecyclerView creates row views whose texts can be
        // read.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)

        // The adapter holds five questions, and the first bound row must show the first question
        // with its answer.
        assertEquals(5, list.adapter!!.itemCount)
        val first = list.getChildAt(0)
        assertEquals("What is Orange VPN?", first.findViewById<TextView>(R.id.question_text).text.toString())
        assertTrue(first.findViewById<TextView>(R.id.answer_text).text.startsWith("Orange VPN encrypts"))

        // The back button only finishes the activity.
        activity.binding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loginScreenStarts() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(activity.binding.root.isShown)
    }
}
