package su.priritia.pivnoidvor.fragments.feedback

import io.reactivex.rxjava3.functions.Function

import su.priritia.pivnoidvor.network.model.FeedbackThemeModel

// Picks the theme with the given id; fails when none matches
internal class SelectedThemeMapper(private val selectedThemeId: Int) :
    Function<List<FeedbackThemeModel>, FeedbackThemeModel> {
    /**
     * The !! throws when no id matches, which turns the Single into an error.
     */
    override fun apply(themes: List<FeedbackThemeModel>) = themes.firstOrNull { it.id == selectedThemeId }!!
}
