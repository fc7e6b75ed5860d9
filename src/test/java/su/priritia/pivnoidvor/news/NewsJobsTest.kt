/*
 * Runs the news, promo, sharing and feedback flows end to end through MainActivity, then checks
 * the parsing and view rules under them directly: ContentField types, NewsItem preview fields and
 * NewsItemView. Every flow test begins with start and moves between screens with open. row,
 * content and v then wait for and find views in whichever fragment Host reports as current. Server
 * state is read through Api.getInstance() and Host.backend. After each test the VK token is
 * cleared, because the sharing test saves one.
 */
package su.priritia.pivnoidvor.news

import android.app.Activity
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKServiceActivity
import com.vk.sdk.dialogs.VKShareDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import su.priritia.pivnoidvor.AppTest
import su.priritia.pivnoidvor.Host
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.activity.MainActivity
import su.priritia.pivnoidvor.dialog.SharingDialog
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.model.ContentField.Type
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.model.NewsItem
import su.priritia.pivnoidvor.network.model.PromosItem
import su.priritia.pivnoidvor.view.NewsItemView
import su.priritia.pivnoidvor.view.content_field.ChipsView
import su.priritia.pivnoidvor.view.content_field.IllegalContentView
import su.priritia.pivnoidvor.view.content_field.LoyaltyHeaderView
import su.priritia.pivnoidvor.view.content_field.LoyaltyImageView
import su.priritia.pivnoidvor.view.content_field.LoyaltySimpleTextView
import su.priritia.pivnoidvor.view.content_field.NewsImageView

/** J15, J16, J17 as a user runs them: logged in, from the start, through the app's screens, against the stand-in. */
class NewsJobsTest : AppTest() {

    /**
     * Logs in before launching, then waits until the first screen reached is MAIN; the tests below
     * rely on that starting point.
     */
    private fun start(): MainActivity {
        Host.loggedIn()
        val main = Host.launch()
        Host.until(main) { Host.state(main) == Fragments.MAIN }
        return main
    }

    /**
     * Looks only inside the current fragment's view, so it throws if no screen is shown or its
     * view is not yet created.
     */
    private fun v(main: MainActivity, id: Int): View = Host.screen(main)!!.requireView().findViewById(id)

    /**
     * Waits for the state to change rather than idling once, since the switch may need more than
     * one pass of the looper.
     */
    private fun open(main: MainActivity, click: View, to: Fragments) {
        click.performClick(); Host.until(main) { Host.state(main) == to }
    }

    /** The first row on screen, once the list holds n items. */
    private fun row(main: MainActivity, n: Int): NewsItemView {
        // Waits for both the adapter count and a laid-out first child, because a matching count
        // alone does not mean the row views exist yet.
        val rv = v(main, R.id.recyclerView) as RecyclerView
        Host.until(main) { rv.adapter?.itemCount == n && rv.getChildAt(0) is NewsItemView }
        return rv.getChildAt(0) as NewsItemView
    }

    /**
     * Waits for the item screen first, then for exactly n content views, so a caller passing a
     * wrong n waits on a count that never arrives.
     */
    private fun content(main: MainActivity, n: Int): LinearLayout {
        Host.until(main) { Host.state(main) == Fragments.NEWS_ITEM }
        val ll = v(main, R.id.llContent) as LinearLayout
        Host.until(main) { ll.childCount == n }
        return ll
    }

    /**
     * Makes a blocking call for the current user and returns the balance; the sharing test
     * compares it before and after the repost.
     */
    private fun balance() = Api.getInstance().mobile().getUser().blockingGet().user.balance

    /**
     * Java reflection reads only fields declared on the object's own class, not inherited ones,
     * and the cast to T is unchecked.
     */
    private fun <T> field(o: Any, name: String): T =
        o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o) as T

    @After fun vkSignedOut() {
        // sCurrentToken is static and null is set on the class itself, so a saved VK login cannot
        // reach the next test.
        VKAccessToken::class.java.getDeclaredField("sCurrentToken").apply { isAccessible = true }.set(null, null)
    }

    @Test fun newsAndPromos() {
        val main = start()
        open(main, main.findViewById(R.id.menuNewsAndPromos), Fragments.NEWS)
        val news = row(main, 2)
        assertEquals("Попробуйте классический лагер во всех магазинах.", news.findViewById<TextView>(R.id.tvNewsDesc).text.toString())
        // The row's text is set before its image loads, so the test waits separately for the
        // drawable.
        Host.until(main) { news.findViewById<ImageView>(R.id.ivNewsItem).drawable != null }

        news.performClick()
        // The item opens with 5 views in the order asserted below: the image, then a header and
        // text pair twice.
        val item = content(main, 5)
        println("news item ${Host.texts(item)}")
        assertEquals(listOf(NewsImageView::class, LoyaltyHeaderView::class, LoyaltySimpleTextView::class, LoyaltyHeaderView::class, LoyaltySimpleTextView::class),
                (0 until 5).map { item.getChildAt(it)::class })
        assertTrue(Host.texts(item).containsAll(listOf("Новый лагер", "Лёгкий, освежающий, с мягкой горчинкой. Ищите на полках с этой недели.")))

        open(main, main.findViewById(R.id.menuPromos), Fragments.PROMO)
        val promo = row(main, 1)
        assertEquals("Вторые гренки бесплатно", promo.findViewById<TextView>(R.id.tvNewsDesc).text.toString())
        // A promo row shows the counter in place of the share button.
        assertEquals(View.VISIBLE, promo.findViewById<View>(R.id.icCounter).visibility)
        assertEquals(View.GONE, promo.findViewById<View>(R.id.bShare).visibility)
        promo.performClick()
        val promoItem = content(main, 3)
        val chips = v(main, R.id.llChips) as ChipsView
        // The chips view on the promo item holds the single text "1/2".
        assertEquals(listOf("1/2"), Host.texts(chips))
        assertTrue(Host.texts(promoItem).contains("При покупке двух пачек гренок вторая — в подарок."))
    }

    @Test fun shareNewsToVkAndOther() {
        val main = start()
        open(main, main.findViewById(R.id.menuNewsAndPromos), Fragments.NEWS)
        fun share(): SharingDialog {
            // Each call opens the dialog afresh from the first news row and returns it once it is
            // showing.
            row(main, 2).findViewById<View>(R.id.bShare).performClick()
            Host.until(main) { (ShadowDialog.getLatestDialog() as? SharingDialog)?.isShowing == true }
            return ShadowDialog.getLatestDialog() as SharingDialog
        }
        val text = "Попробуйте классический лагер во всех магазинах."
        val link = "http://news.example/BonusWebApi/Mobile/News?newsId=1"

        // FB: the system chooser with the item's text.
        var dialog = share()
        // While reposting is allowed, the VK icon uses its full drawable.
        assertEquals(R.drawable.vk_sharing, shadowOf(dialog.findViewById<ImageView>(R.id.ivVk).drawable).createdFromResId)
        dialog.findViewById<View>(R.id.ivFb).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so each later check sees
        // only newer starts.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT))

        // VK: the app hands over to VK's login; VK signs in and returns, then VK's share dialog shows.
        dialog = share()
        dialog.findViewById<View>(R.id.ivVk).performClick()
        val login = shadowOf(main).nextStartedActivity
        assertEquals(VKServiceActivity::class.java.name, login.component!!.className)
        // Saving a token makes the VK SDK treat the user as signed in before the login result
        // arrives.
        VKAccessToken.tokenFromParameters(mapOf("access_token" to "vk", "user_id" to "7", "expires_in" to "0"))
.save()
        // Delivers the login result to the activity, which then goes on to open VK's share dialog.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, Intent())
        val screen = Host.screen(main)!!
        // The share dialog is looked for among the child fragments of the current screen.
        Host.until(main) { screen.childFragmentManager.fragments.any { it is VKShareDialog } }
        val vk = screen.childFragmentManager.fragments.first { it is VKShareDialog }
        // The share dialog's private delegate holds the text and link that the app passed in.
        val delegate = field<Any>(vk, "mDelegate")
        assertEquals(text, field<CharSequence>(delegate, "mAttachmentText").toString())
        assertEquals(link, field<String>(field<Any>(delegate, "mAttachmentLink"), "linkUrl"))

        // VK reports the post: the app asks for the repost bonus, the stand-in credits it once.
        val before = balance()
        // Calls the share listener directly with post id 1, as VK would after a post.
        field<VKShareDialog.VKShareDialogListener>(delegate, "mListener").onVkShareComplete(1)
        // The repost call completes asynchronously, so the test waits until CanRepost turns false
        // before it reads the balance.
        Host.until(main) { !Api.getInstance().mobile().canRepost().blockingGet() }
        // With a delta of 0.0 the balance must rise by exactly 10.
        assertEquals(before + 10, balance(), 0.0)

        // With CanRepost false the social buttons stay off: VK gives the limit notice, nothing is started.
        dialog = share()
        // With CanRepost false, both icons switch to their default drawables.
        assertEquals(R.drawable.vk_sharing_default, shadowOf(dialog.findViewById<ImageView>(R.id.ivVk).drawable).createdFromResId)
        assertEquals(R.drawable.fb_sharing_default, shadowOf(dialog.findViewById<ImageView>(R.id.ivFb).drawable).createdFromResId)
        dialog.findViewById<View>(R.id.ivVk).performClick()
        assertEquals(main.getString(R.string.repost_limit), ShadowToast.getTextOfLatestToast())
        // null means the VK click started no activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test fun feedbackFromDrawer() {
        val main = start()
        // The count is taken first, so the later check looks for exactly one new record.
        val sent = Host.backend.feedback().size
        open(main, main.findViewById(R.id.menuFeedback), Fragments.FEEDBACK_COMMENT)
        Host.until(main) { Host.texts(v(main, R.id.tvReason)) == listOf(main.getString(R.string.feedback_theme_not_selected_yet)) }
        // Sending stays disabled until both a theme is chosen and a comment is written; the
        // comment alone is not enough.
        assertFalse(v(main, R.id.tvSendButton).isEnabled)
        (v(main, R.id.etWriteYourFeedback) as EditText).setText("Отличный портер")
        assertFalse(v(main, R.id.tvSendButton).isEnabled)

        open(main, v(main, R.id.tvReason), Fragments.FEEDBACK_REASON)
        val themes = v(main, R.id.rgReasons) as RadioGroup
        Host.until(main) { themes.childCount == 3 }
        assertEquals(listOf("Качество обслуживания", "Качество товара", "Работа приложения"), Host.texts(themes))
        // Apply with no theme checked leaves the screen on FEEDBACK_REASON.
        v(main, R.id.tvApply).performClick(); Host.idle()
        assertEquals(Fragments.FEEDBACK_REASON, Host.state(main))
        (themes.getChildAt(1) as RadioButton).performClick()
        open(main, v(main, R.id.tvApply), Fragments.FEEDBACK_COMMENT)
        Host.until(main) { Host.texts(v(main, R.id.tvReason)) == listOf("Качество товара") }
        // reopened, the chosen theme is checked and apply takes it as it is
        open(main, v(main, R.id.tvReason), Fragments.FEEDBACK_REASON)
        Host.until(main) { (v(main, R.id.rgReasons) as RadioGroup).run { childCount == 3 && (getChildAt(1) as RadioButton).isChecked } }
        open(main, v(main, R.id.tvApply), Fragments.FEEDBACK_COMMENT)
        Host.until(main) { Host.texts(v(main, R.id.tvReason)) == listOf("Качество товара") }

        val comment = v(main, R.id.etWriteYourFeedback) as EditText
        // A comment of only spaces counts as empty.
        comment.setText("   ")
        assertFalse(v(main, R.id.tvSendButton).isEnabled)
        comment.setText("Отличный портер")
        assertTrue(v(main, R.id.tvSendButton).isEnabled)
        // The name field fills in asynchronously, and the stored FullName comes from it.
        Host.until(main) { (v(main, R.id.etName) as EditText).text.isNotBlank() }
        v(main, R.id.tvSendButton).performClick()

        Host.until(main) { Host.backend.feedback().size == sent + 1 }
        val stored = Host.backend.feedback().last()
        println("feedback $stored")
        assertEquals(2, stored["FeedbackThemeId"].asInt)
        assertEquals("Отличный портер", stored["Comment"].asString)
        assertEquals("Иван Петров", stored["FullName"].asString)
        // The date is stored to whole seconds, with no zone or fraction.
        assertTrue(stored["FeedbackDate"].asString.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")))
        // ClientId in the record matches the session's client id.
        assertEquals(stored["SessionClientId"].asInt, stored["ClientId"].asInt)
        Host.until(main) { ShadowDialog.getLatestDialog()?.isShowing == true &&
                Host.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.feedback_sent)) }
    }

    // ---- the rules these jobs rest on ----

    private val gson = Gson()

    @Test fun contentFieldTypesAndTheirViews() {
        // The JSON mixes Type and TypeName keys and different letter cases, which both typeAsType
        // and parseType accept. VIDEO has no matching type and becomes ILLEGAL_CONTENT. Field 2
        // has only a Value, and asListOfValues still yields "Анонс" for it.
        val fields = gson.fromJson("""[{"Id":1,"Type":"text_header","DisplayName":"Заголовок"},
            {"Id":2,"TypeName":"Announcement_Text","Value":"Анонс"},{"Id":3,"Type":"VIDEO","DisplayName":"?"},
            {"Id":4,"Type":"IMAGE","DisplayName":""},{"Id":5,"Type":"TEXT_SIMPLE","DisplayName":"Текст"}]""",
                Array<ContentField>::class.java).toList()
        val types = listOf(Type.TEXT_HEADER, Type.ANNOUNCEMENT_TEXT, Type.ILLEGAL_CONTENT, Type.IMAGE, Type.TEXT_SIMPLE)
        assertEquals(types, fields.map { it.typeAsType })
        assertEquals(types, fields.map { it.parseType() })
        assertEquals(listOf("Заголовок", "Анонс", "?", "", "Текст"), ContentField.asListOfValues(fields))

        // The news item screen: announcement types share the text views, an unknown type is left out.
        val main = start()
        open(main, main.findViewById(R.id.menuNewsAndPromos), Fragments.NEWS)
        row(main, 2).performClick()
        val item = content(main, 5)
        // Calls the screen's private setData, which adds views after the 5 already shown instead
        // of replacing them.
        Host.screen(main)!!.javaClass.getDeclaredMethod("setData", List::class.java).apply { isAccessible = true }
                .invoke(Host.screen(main), fields)
        // 5 fields give 4 views: the VIDEO field is skipped, and ANNOUNCEMENT_TEXT shares the
        // simple text view.
        assertEquals(listOf(LoyaltyHeaderView::class, LoyaltySimpleTextView::class, NewsImageView::class, LoyaltySimpleTextView::class),
                (5 until item.childCount).map { item.getChildAt(it)::class })
        // The image field adds no text, so the last 3 texts come from the header, the announcement
        // and the simple text.
        assertEquals(listOf("Заголовок", "Анонс", "Текст"), Host.texts(item).drop(Host.texts(item).size - 3))

        // The loyalty screen: an unknown type gets the illegal-content view.
        open(main, main.findViewById(R.id.menuLoyalty), Fragments.LOYALTY)
        val loyalty = v(main, R.id.llContent) as LinearLayout
        // The loyalty screen starts with 4 views.
        Host.until(main) { loyalty.childCount == 4 }
        Host.screen(main)!!.javaClass.getDeclaredMethod("setContent", List::class.java).apply { isAccessible = true }
                .invoke(Host.screen(main), fields)
        // setContent replaces the 4 starting views, giving 5 in total. Here ANNOUNCEMENT_TEXT and
        // the unknown type both get IllegalContentView, and IMAGE gets LoyaltyImageView.
        assertEquals(listOf(LoyaltyHeaderView::class, IllegalContentView::class, IllegalContentView::class, LoyaltyImageView::class, LoyaltySimpleTextView::class),
                (0 until loyalty.childCount).map { loyalty.getChildAt(it)::class })
    }

    @Test fun newsItemPreviewFields() {
        // previewText takes the first ANNOUNCEMENT_TEXT, t1 rather than t2, and the lowercase
        // header type still matches. The entry with only an Id has no child fields, so all three
        // previews are null.
        val (news, bare) = gson.fromJson("""[{"Id":7,"ChildrenContentFields":[{"Type":"ANNOUNCEMENT_TEXT","DisplayName":"t1"},
            {"Type":"ANNOUNCEMENT_TEXT","DisplayName":"t2"},{"Type":"announcement_header","DisplayName":"h"},
            {"Type":"ANNOUNCEMENT_IMAGE","DisplayName":"http://img/1.png"}]},{"Id":0}]""", Array<NewsItem>::class.java)
        assertEquals(listOf("t1", "h", "http://img/1.png"), listOf(news.previewText, news.previewHeader, news.image))
        assertEquals(listOf(null, null, null), listOf(bare.previewText, bare.previewHeader, bare.image))
        // The link is built from Id 7, while the bare item with Id 0 gets no link at all.
        assertEquals("http://news.example/BonusWebApi/Mobile/News?newsId=7", news.tryGetLink())
        assertNull(bare.tryGetLink())

        // The row: news show the preview text, promos the header; additional info swaps share for the counter.
        val promo = gson.fromJson("""{"Id":8,"ChildrenConentFields":[{"Type":"ANNOUNCEMENT_TEXT","DisplayName":"t"},
            {"Type":"ANNOUNCEMENT_HEADER","DisplayName":"h"}],"AdditionalInfo":[{"Value":"1"}]}""", PromosItem::class.java)
        // The application is wrapped in AppTheme so that NewsItemView inflates with the app's
        // theme attributes.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        fun view(item: NewsItem) = NewsItemView(context).apply { setData(item) }
        fun desc(r: View) = r.findViewById<TextView>(R.id.tvNewsDesc)
        assertEquals("t1", desc(view(news)).text.toString())
        assertEquals("h", desc(view(promo)).text.toString())
        // With no preview text, the description is hidden rather than left empty.
        assertEquals(View.GONE, desc(view(bare)).visibility)
        assertEquals(listOf(View.VISIBLE, View.GONE), view(news).let { listOf(it.findViewById<View>(R.id.bShare).visibility, it.findViewById<View>(R.id.icCounter).visibility) })
        assertEquals(listOf(View.GONE, View.VISIBLE), view(promo).let { listOf(it.findViewById<View>(R.id.bShare).visibility, it.findViewById<View>(R.id.icCounter).visibility) })
        var shared: NewsItem? = null
        // The click hands the row's own item to shareListener, which is what the assertion
        // compares.
        view(news).apply { shareListener = ICommand<NewsItem> { shared = it } }.findViewById<View>(R.id.bShare).performClick()
        assertEquals(news, shared)
    }
}
