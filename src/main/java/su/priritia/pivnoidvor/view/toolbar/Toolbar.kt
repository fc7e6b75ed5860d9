/*
 * Builds a composite toolbar view with a left button, a title, a row of right-side items and a
 * collapsible search panel, all bound in build from the inflated layout. Most setup methods return
 * the Toolbar itself, so calls can be chained. Right-side items are appended to llRightButtons in
 * call order, with or without a wrapper, and stay there until clearRightButtons removes them. The
 * search panel is expanded here with an animation and focus, while ToolbarSearchView collapses it
 * and hides the keyboard.
 */
package su.priritia.pivnoidvor.view.toolbar

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid
import su.priritia.pivnoidvor.helpers.utils.AnimationUtils
import su.priritia.pivnoidvor.helpers.utils.addClickable
import su.priritia.pivnoidvor.view.Button
import su.priritia.pivnoidvor.view.CustomView

class Toolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CustomView(context, attrs, defStyleAttr) {
    /**
     * These lateinit fields are assigned only in build, so any method that reads them before build
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var leftButton: Button
    private lateinit var toolbarTitle: AppCompatTextView
    private lateinit var llRightButtons: LinearLayoutCompat
    private lateinit var toolbarSearch: ToolbarSearchView

    init {
        readAttrs(attrs, defStyleAttr)
    }

    /**
     * Applies the XML title through setTitle, so toolbarTitle must already be bound by build when
     * init runs. The typed array is recycled right after reading and must not be used after that.
     */
    private fun readAttrs(attrs: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.Toolbar, defStyleAttr, 0
        )

        // title attribute of the Toolbar styleable
        val title = typedArray.getString(2)
        // The value is null when the attribute is absent, and the title then keeps whatever
        // visibility the layout gives it.
        title?.let {
            setTitle(it)
        }
        typedArray.recycle()

        setMatchWrap()
    }

    override fun build(v: FrameLayout) {
        leftButton = v.findViewById(R.id.leftButton)
        toolbarTitle = v.findViewById(R.id.tvToolbarTitle)
        llRightButtons = v.findViewById(R.id.llRightButtons)
        toolbarSearch = v.findViewById(R.id.toolbarSearchView)
    }

    /**
     * Both setTitle overloads force the title visible, so a null string still shows an empty
     * title.
     */
    fun setTitle(title: String?) {
        with(toolbarTitle) {
            visibility = View.VISIBLE
            text = title
        }
    }

    /**
     * Takes a string resource id, which setText(Int) resolves.
     */
    fun setTitle(title: Int) {
        with(toolbarTitle) {
            visibility = View.VISIBLE
            setText(title)
        }
    }

    /**
     * Each call shows the button and replaces its icon and click listener, so only the last
     * listener stays active.
     */
    fun setLeftButton(toolbarButton: ToolbarButton, listener: ICommandVoid): Toolbar {
        leftButton.apply {
            visibility = View.VISIBLE
            setIcon(toolbarButton.icon)
            setOnClickListener {
                listener.exec()
            }
        }
        return this
    }

    /**
     * GONE frees the button's space in the layout; setLeftButton makes it visible again.
     */
    fun hideLeftButton() {
        leftButton.apply {
            visibility = View.GONE
        }
    }

    /**
     * В конце верного списка добавляет новую кнопку
     */
    fun addRightButton(tb: ToolbarButton, l: ICommandVoid): Toolbar {
        // Each call appends a new wrapper and never replaces an existing one, so calling it twice
        // adds two buttons; call clearRightButtons before rebuilding the row.
        val v = ToolbarButtonWrapper(context).apply {
            setIcon(tb.icon)
            setListener {
                l.exec()
            }
        }

        llRightButtons.addView(v)
        return this
    }

    /**
     * В конце верного списка добавляет новую кнопку
     */
    fun addRightButton(tb: Int, l: () -> Unit): Toolbar {
        // Same as the overload above, but takes a raw drawable id and a Kotlin lambda instead of a
        // ToolbarButton and an ICommandVoid.
        val v = ToolbarButtonWrapper(context).apply {
            setIcon(tb)
            setListener {
                l.invoke()
            }
        }

        llRightButtons.addView(v)
        return this
    }

    fun addRightCustomView(v: View?): Toolbar {
        // A null view is ignored. A non-null view is appended unwrapped and keeps its own layout
        // params.
        v?.let { llRightButtons.addView(it) }
        return this
    }

    /**
     * Оборачивает Вью в FrameLayout из-за того, что
     * уменьшается паддинг между элементами в ToolBar.
     * Того же эффекта можно добиться
     * Отрцательным паддингом в стилях или добовлением фейки View
     */
    fun addRightCustomViewWithWrapper(v: View?): Toolbar {
        v?.let {
            //делаем потобку, чтобы можно было поставить размеры на вью элемент
            val wrapper = ToolbarCustomViewWrapper(context).apply {
                // The child gets the Toolbar's width and height at the time of the call, and these
                // are 0 until the Toolbar has been laid out.
                addView(
                    it,
                    this@Toolbar.width,
                    this@Toolbar.height
                )
            }
            llRightButtons.addView(wrapper)
        }

        return this
    }

    /**
     * Оборачивает Вью в FrameLayout из-за того, что
     * уменьшается паддинг между элементами в ToolBar.
     * Того же эффекта можно добиться
     * Отрцательным паддингом в стилях или добовлением фейки View
     */
    fun addRightCustomViewWithWrapper(v: View?, l: OnClickListener): Toolbar {
        v?.let {
            //делаем потобку, чтобы можно было поставить размеры на вью элемент
            val wrapper = ToolbarCustomViewWrapper(context).apply {
                // Here the child is wrap_content and centred, and the listener sits on the
                // wrapper, so the whole wrapper area responds to taps; with a null view nothing is
                // added and the listener is dropped.
                addView(it, getParamsForGravityCenter())
                setOnClickListener(l)
            }
            llRightButtons.addView(wrapper)
        }

        return this
    }

    @JvmOverloads
    fun addRightTextView(textRes: Int, l: OnClickListener?, style: Int = R.style.TvToolbarText): Toolbar {
        val text = context.resources.getString(textRes)
        return addRightTextView(text, l, style)
    }

    @JvmOverloads
    fun addRightTextView(text: String, l: OnClickListener?, style: Int = R.style.TvToolbarText): Toolbar {
        context?.let {
            // Wrapping the context with style as a theme lets the new text view take its
            // attributes from it; a null listener leaves the view without a click handler.
            val contextThemeWrapper = ContextThemeWrapper(context, style)
            val v = AppCompatTextView(contextThemeWrapper).apply {
                setText(text)
                addClickable(R.color.yellow_ea_t30)
                setOnClickListener(l)
            }

            addRightCustomView(v)
        }

        return this
    }

    /**
     * wrap_content in both directions, centred inside the FrameLayout wrapper.
     */
    private fun getParamsForGravityCenter() : ViewGroup.LayoutParams {
        return FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }
    }

    /**
     * @param showKeyBoard true - показать клавиатуру и установить фокус на поле ввода
     * false - только установить фокус на поле ввода
     *
     * @param tw задает TextWatcher для поля ввода
     *
     * Показывает поле ввода
     */
    fun showSearchView(showKeyBoard : Boolean = false, tw : TextWatcher) {
        // Expands over 350 ms; focus is requested in both branches, and only true also opens the
        // keyboard. Each call adds another TextWatcher without removing earlier ones, so repeated
        // calls stack watchers.
        AnimationUtils.expand(toolbarSearch, 350)
        if (!showKeyBoard) toolbarSearch.editText.requestFocus()
        else showKeyBoard()
        with(toolbarSearch) {
            setTextWatcher(tw)
        }
    }

    /**
     * @param tw задает TextWatcher для поля ввода
     *
     * Показывает поле ввода
     */
    fun showSearchView(tw : TextWatcher) {
        showSearchView(false, tw)
    }

    /**
     * Delegates to collapse, which hides the keyboard before it animates.
     */
    fun hideSearchView() {
        toolbarSearch.collapse()
    }

    private fun showKeyBoard() {
        // Focus comes first so the implicit keyboard request targets the search field;
        // toggleSoftInput hides the keyboard if it is already shown.
        toolbarSearch.editText.requestFocus()
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    fun getSearchText() : String? {
        return with(toolbarSearch) {
            // An empty field yields null rather than "", and return@with leaves only the with
            // block.
            if (editText.text.isEmpty()) return@with null
            else editText.text.toString()
        }
    }

    fun clearRightButtons() : Toolbar {
        // Removes every right-side item, including wrapped custom views and text views.
        llRightButtons.removeAllViews()
        return this
    }


    override fun getLayoutRes(): Int {
        return R.layout.view_toolbar
    }

}
