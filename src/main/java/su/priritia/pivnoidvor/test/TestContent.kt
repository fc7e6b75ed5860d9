/*
 * Builds sample data for the app's screens: a user, gifts, friends, invites, news, cities,
 * contacts, loyalty text and questionnaire fields. The shared `instance` fills every list once in
 * its constructor and keeps them, so all callers see the same objects. Feedback themes, assortment
 * categories and discounts are built fresh on each call instead. Ids for themes and categories
 * come from per-instance counters, while `contentId` lives in the companion and is shared by all
 * instances. Random values come from unseeded `java.util.Random` objects, so they differ between
 * runs.
 */
package su.priritia.pivnoidvor.test

import java.util.Random
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.utils.getPercent
import su.priritia.pivnoidvor.helpers.utils.nextChar
import su.priritia.pivnoidvor.helpers.utils.UtilsFormatter
import su.priritia.pivnoidvor.model.AdditionalField
import su.priritia.pivnoidvor.model.ContentField
import su.priritia.pivnoidvor.model.DiscountDataModel
import su.priritia.pivnoidvor.network.model.AssortmentCategory
import su.priritia.pivnoidvor.network.model.City
import su.priritia.pivnoidvor.network.model.ContactModel
import su.priritia.pivnoidvor.network.model.FeedbackThemeModel
import su.priritia.pivnoidvor.network.model.Friend
import su.priritia.pivnoidvor.network.model.Gift
import su.priritia.pivnoidvor.network.model.Invite
import su.priritia.pivnoidvor.network.model.NewsItem

/**
 * Any use of this class produces a deprecation warning, with the message "test content".
 */
@Deprecated("test content")
class TestContent {
    companion object {
        private const val GIFT_COUNT = 100
        private const val ORDER_COUNT = 100
        private const val CATALOG_ITEM_COUNT = 40
        private const val NEWS_COUNT = 50
        private const val FILTER_COUNT = 6
        private const val CATEGORY_COUNT = 10
        private const val CONTACTS_COUNT = 60
        private const val FRIEND_COUNT = 21

        /**
         * Shared by every TestContent and never reset. Companion initializers run in declaration
         * order, so this is already 0 before `instance` is built below. If it were declared after
         * `instance`, it would be set back to 0 after the constructor had already incremented it.
         */
        private var contentId = 0

        /**
         * Created once, when the class is first initialized. It holds the one set of lists that
         * callers share.
         */
        val instance: TestContent = TestContent()
    }

    /**
     * A computed getter with no backing field, so it can be declared before `additionalData` and
     * still return the filled list.
     */
    val additionalInfo: List<ContentField>
        get() = additionalData

    private val productCategories: List<CatalogCategory>
    val loyaltyContent: List<ContentField>
    var user: User
    val gifts: List<Gift>
    val friends: List<Friend>
    /**
     * Kept as an ArrayList so `removeInvite` can change it. Removals are seen by every holder of
     * this instance.
     */
    val invites: ArrayList<Invite>
    val news: List<NewsItem>
    private val additionalData: List<ContentField>
    val filters: List<City>
    val contacts: List<ContactModel>
    /**
     * Id counters for the on-demand generators below. Each one is pre-incremented, so the first id
     * handed out is 1.
     */
    private var assortmentId: Int = 0
    private var feedbackThemeId: Int = 0


    constructor() {
        this.user = genUser()
        gifts = genGifts()
        friends = genFriends()
        invites = genInvites()
        news = genNews()
        productCategories = genCategories()
        loyaltyContent = genLoyaltyContent()
        additionalData = genContentFields()
        filters = genFilters()
        contacts = genContacts()

    }

    @JvmOverloads
    fun getFeedbackThemes(count: Int = 5): List<FeedbackThemeModel> {
        val feedbackThemes = mutableListOf<FeedbackThemeModel>()
        repeat(count) {
            feedbackThemes.add(generateFeedbackTheme())
        }
        return feedbackThemes
    }

    private fun generateFeedbackTheme(): FeedbackThemeModel {
        val model = FeedbackThemeModel()
        model.id = ++feedbackThemeId
        model.name = "feedbackThemeName ${model.id}"
        return model
    }

    /**
     * Works like `getFeedbackThemes` but uses its own counter. The first default call gives ids
     * 1..10, and the next call starts at 11.
     */
    @JvmOverloads
    fun getAssortmentCategories(count: Int = 10): List<AssortmentCategory> {

        val categories = mutableListOf<AssortmentCategory>()
        repeat(count) {
            categories.add(generateAssortmentCategory())
        }
        return categories
    }

    private fun generateAssortmentCategory(): AssortmentCategory {
        val category = AssortmentCategory()
        category.id = ++assortmentId
        category.name = "assortmentCategory ${category.id}"
        return category
    }

    /**
     * Five fixed entries: a header and its body text, then a second header followed by two body
     * texts. The order here is the order of the list.
     */
    private fun genLoyaltyContent(): List<ContentField> {
        val loyaltyData = ArrayList<ContentField>()
        loyaltyData.add(ContentField(ContentField.Type.TEXT_HEADER, "Пригласи друзей."))
        loyaltyData.add(ContentField(ContentField.Type.TEXT_SIMPLE, "Приглашайте своих друзей и зарабатывайте с каждого заказа вашего друга!\n\nПринцип работы программы – 4 уровнева реф. система. \n\nМожно отправить приглашение неограниченному количеству друзей. Учитываться в вашей системе будет только 21 зарегистрированный друг. Также ваши друзья могут приглашать своих друзей и вы будете зарабатывать на их заказах. \n\nПервый уровень 1% от суммы заказа друга на ваш счет.\nВторой уровень 0.75% на ваш счет.\nТретий уровень 0.5% на ваш счет. \nЧетвертый уровень 0.25% на ваш счет."))
        loyaltyData.add(ContentField(ContentField.Type.TEXT_HEADER, "Бонусная система."))
        loyaltyData.add(ContentField(ContentField.Type.TEXT_SIMPLE, "Заказывайте в Пивном дворе и получайте с каждого заказа 3% на свой бонусный счет."))
        loyaltyData.add(ContentField(ContentField.Type.TEXT_SIMPLE, "Оплатить бонусами можно до 30% от стоимости вашего заказа."))
        return loyaltyData
    }


    private fun genCategories(): List<CatalogCategory> {
        val res = ArrayList<CatalogCategory>()
        repeat(CATEGORY_COUNT + 1) {
            val catalogCategory = CatalogCategory()
            catalogCategory.id = it + 1
            catalogCategory.name = "Категория ${catalogCategory.id}"
            res.add(catalogCategory)
        }

        return res
    }

    private fun genFullDesc(): String {
        val res = StringBuilder()
        repeat(501) {
            res.append(Random().nextChar())
            if (it % 5 == 0) {
                res.append(" ")
            }
        }
        return res.toString()
    }

    private fun genManufacturer(): Manufacturer {
        val man = Manufacturer()
        man.country = "Страна ${Random().nextChar()}"
        man.name = "Производитель ${Random().nextChar()}"
        return man

    }

    private fun genAdditionalFields(): List<AdditionalField> {
        return ArrayList()
    }

    private fun genStrength(): Float {
        return (1 + Random().nextInt(10)).toFloat() + Random().nextFloat()
    }

    /**
     * Six cities with ids 1..6, named "Город 1" to "Город 6".
     */
    private fun genFilters(): List<City> {
        val res = ArrayList<City>()
        repeat(FILTER_COUNT) {
            val city = City()
            city.id = it + 1
            city.cityName = "Город ${city.id}"
            res.add(city)
        }

        return res
    }

    /**
     * Creates CONTACTS_COUNT (60) ContactModel objects using the default constructor.
     */
    private fun genContacts(): List<ContactModel> {
        val res = ArrayList<ContactModel>()
        repeat(CONTACTS_COUNT) {
            res.add(ContactModel())
        }
        setCityIds(res)
        setCityAddresses(res)
        return res
    }

    private fun setCityAddresses(res: ArrayList<ContactModel>) {
        for (cityItem in res) {
        }
    }

    private fun genCoordinates(): Coordinates {
        val lat = 55f + Math.random().toFloat()
        val lng = 37f + Math.random().toFloat()
        val coordinates = Coordinates()
        coordinates.lat = lat
        coordinates.lng = lng
        return coordinates
    }

    private fun setCityIds(res: ArrayList<ContactModel>) {
        var i = 0
        while (i < 6) {
            i++
        }

        while (i < CONTACTS_COUNT) {
            i++
        }
    }

    /**
     * Ids come from the shared `contentId`. On a fresh start they run: input field 1; "Вопрос 1"
     * gets 2, with answers 3–4; "Вопрос 2" gets 5, with answers 6–10; "Вопрос 3" gets 11, with
     * answers 12–14. A second TestContent would continue from 15.
     */
    private fun genContentFields(): List<ContentField> {
        val list = ArrayList<ContentField>()
        list.add(genInputText())
        list.add(genRadioGroup("Вопрос 1", 2))
        list.add(genRadioGroup("Вопрос 2", 5))
        list.add(genRadioGroup("Вопрос 3", 3))
        return list
    }

    private fun genInputText(): ContentField {
        val contentField = ContentField(++contentId)
        contentField.setType(ContentField.Type.TEXT_INPUT)
        contentField.value = "Адрес продивания (без указания квартиры)"
        return contentField
    }

    /**
     * The group takes its id before its children do, so a parent's id is always lower than its
     * answers' ids. The answers are labelled "ответ 1" to "ответ N", where N is `radio`.
     */
    private fun genRadioGroup(desc: String, radio: Int): ContentField {
        val contentField = ContentField(++contentId)
        contentField.value = desc
        contentField.setType(ContentField.Type.RADIO_GROUP)
        repeat(radio) {
            val item = ContentField(++contentId)
            item.setType(ContentField.Type.RADIO_BUTTON)
            item.value = "ответ ${it + 1}"
            contentField.addChild(item)
        }
        return contentField
    }

    /**
     * Only the id is set, from 1 to NEWS_COUNT (50). All other NewsItem fields keep their
     * defaults.
     */
    private fun genNews(): List<NewsItem> {
        val list = ArrayList<NewsItem>()
        var i = 0
        while (i < NEWS_COUNT) {
            val news = NewsItem()
            news.id = i + 1
            list.add(news)
            i++
        }
        return list
    }

    /**
     * A linear search over the stored news. It returns null for an id with no match, such as 0 or
     * 51.
     */
    fun findNewsById(id: Int): NewsItem? = news.find { it.id == id }

    /**
     * Creates FRIEND_COUNT (21) invites with ids 1..21. Only the id is set.
     */
    private fun genInvites(): ArrayList<Invite> {
        val res = ArrayList<Invite>()
        val friends = genFriends()
        var i = 0
        while (i < FRIEND_COUNT) {
            val invite = Invite()
            invite.id = i + 1
            res.add(invite)
            i++
        }
        return res
    }

    /**
     * Removes the first element equal to `i` from the shared list. It returns false, and changes
     * nothing, if no such invite is present.
     */
    fun removeInvite(i: Invite): Boolean {
        return this.invites.remove<Invite>(i)
    }

    /**
     * Creates 100 gifts with ids 1..100. `active` and whether `desc` is set are chosen by two
     * separate random booleans.
     */
    private fun genGifts(): ArrayList<Gift> {
        val res = ArrayList<Gift>()
        var i = 0
        while (i < GIFT_COUNT) {
            val gift = Gift()
            gift.id = i + 1
            genGiftsDates(gift)
            gift.name = "Подарок номер " + gift.id
            gift.active = Random().nextBoolean()
            // `when (true)` takes the first branch whose condition is true. The description is
            // therefore set on about half the gifts and is null on the rest.
            gift.desc = when (true) {
                Random().nextBoolean() -> {
                    "При покупке пива литовского, рижского, домашнего живого количество начисляемых бонусов" +
                            " удваивается."
                }
                else -> {
                    null
                }
            }
            // `nextInt(3)` returns 0..2, so `giftType` is always 1, 2 or 3.
            gift.giftType = Random().nextInt(3) + 1
            res.add(gift)
            i++
        }
        return res
    }

    private fun genGiftsDates(g: Gift) {
        // There are three equally likely cases. With 0, neither date is set and both keep the Gift
        // defaults. With 1, only `firstDate` is set to now. With 2, both are set, and `lastDate`
        // is two days later.
        when (Random().nextInt(3)) {
            1 -> g.firstDate = UtilsFormatter.serverFormatter.format(System.currentTimeMillis())
            2 -> {
                g.firstDate = UtilsFormatter.serverFormatter.format(System.currentTimeMillis())
                // 86_400_000 * 2 = 172_800_000 ms. This Int product fits below Int.MAX_VALUE and
                // is then added to the Long time.
                g.lastDate = UtilsFormatter.serverFormatter.format(System.currentTimeMillis() + 86_400_000 * 2) //+ 2 дня
            }
        }
    }

    /**
     * Creates 21 friends with ids 1..21. `points` is a whole number from 1 to 2000 stored as a
     * Float, and the avatar is one of four drawables.
     */
    private fun genFriends(): ArrayList<Friend> {
        val res = ArrayList<Friend>()
        val r = Random()
        var i = 0
        while (i < FRIEND_COUNT) {
            val friend = Friend()
            friend.id = i + 1
            friend.phone = genPhoneNumber()
            friend.points = (r.nextInt(2000) + 1).toFloat()
            friend.image = getUserImage()
            res.add(friend)
            i++
        }
        return res
    }

    /**
     * The discount is 1..20 and the old price is always 5000. `newPrice` comes from `getPercent`
     * applied to those two values.
     */
    private fun genDiscountModel(): DiscountDataModel {
        val data = DiscountDataModel()
        data.discount = Random().nextInt(20) + 1
        data.oldPrice = 5000
        data.newPrice = data.oldPrice.getPercent(data.discount)
        return data
    }

    private fun genPhoneNumber(): String {
        // The left operand is a String, so each `+` appends a digit's text instead of adding
        // numbers. The result is "7" followed by ten digits from 0 to 9, 11 characters in total,
        // and leading zeros can appear after the 7.
        val res = "7" + Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10) +
                Random().nextInt(10)
        return res
    }


    private fun getUserImage(): Int {
        // `nextInt(4)` returns only 0..3, so the `else` branch exists only to make the `when`
        // exhaustive.
        return when (Random().nextInt(4)) {
            0 -> R.drawable.clap_avatar_1
            1 -> R.drawable.clap_avatar_2
            2 -> R.drawable.clap_avatar_3
            3 -> R.drawable.clap_avatar_4
            else -> 0
        }
    }

    private fun getGiftImage(): Int {
        return when (Random().nextInt(2)) {
            0 -> R.drawable.clap_bottle
            1 -> R.drawable.clap_fish
            else -> 0
        }
    }

    private fun getNewsImage(): Int {
        return when (Random().nextInt(3)) {
            0 -> R.drawable.clap_news_1
            1 -> R.drawable.clap_news_2
            2 -> R.drawable.clap_news_3
            else -> 0
        }
    }



    /**
     * Public and not cached: each call returns a new User. The constructor stores one in `user`,
     * and later calls do not replace it. Every field is fixed except `points`, which is
     * 1000..1099.
     */
    fun genUser(): User {
        val user = User()
        user.birthDate = "01.01.2000"
        user.email = "email@email.com"
        user.name = "Name"
        user.gender = "male"
        user.phone = "79991112233"
        user.points = Random().nextInt(100) + 1000
        return user
    }

    private fun genInfo(): UserInfo {
        val res = UserInfo()
        res.address = "Address"
        res.incomeLevel = 2
        res.single = 1
        res.withCar = 1
        return res
    }

    /**
     * Nine characters, each taken from `nextChar` on a separate Random instance. Each call gives a
     * new code.
     */
    fun genPromocode(): String {
        val res = "" +
                Random().nextChar() + Random().nextChar() + Random().nextChar() +
                Random().nextChar() + Random().nextChar() + Random().nextChar() +
                Random().nextChar() + Random().nextChar() + Random().nextChar()
        return res
    }

    /**
     * Builds a new model on every call, so repeated calls can return different discounts.
     */
    fun getDiscount(): DiscountDataModel {
        return genDiscountModel()
    }


}
