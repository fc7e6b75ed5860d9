/*
 * Shows one catalog product's card. onCreate reads the shop, group and item ids from the
 * arguments, initViews binds the layout's views, and onCreateView wires the toolbar and starts the
 * load. The item request is mapped into a CatalogItemModel that carries the count already in the
 * cart, then delivered on the main thread to setData, which fills the views and arms the
 * add-to-cart button. The cart from mainViewModel is shared state: it is read while mapping and
 * changed on each tap.
 */
package su.priritia.pivnoidvor.fragments.catalog

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import kotlin.jvm.JvmStatic

import su.priritia.pivnoidvor.R
import su.priritia.pivnoidvor.fragments.base.BaseFragment
import su.priritia.pivnoidvor.fragments.base.Fragments
import su.priritia.pivnoidvor.helpers.mapper.AlreadyInCartCount
import su.priritia.pivnoidvor.helpers.mapper.CatalogItemToCatalogModelFlatMapper
import su.priritia.pivnoidvor.helpers.utils.asVisibility
import su.priritia.pivnoidvor.helpers.utils.formatWithSpaceAndRouble
import su.priritia.pivnoidvor.helpers.utils.isNotNullNotEmptyNotBlank
import su.priritia.pivnoidvor.helpers.utils.loadByPicasso
import su.priritia.pivnoidvor.model.CatalogItemModel
import su.priritia.pivnoidvor.network.model.CatalogItem
import su.priritia.pivnoidvor.network.observers.SimpleSingle
import su.priritia.pivnoidvor.view.catalog.CatalogItemAdditionalFieldsView
import su.priritia.pivnoidvor.view.toolbar.Toolbar
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton

class ProductCardFragment : BaseFragment() {
  override fun getFragmentType() = Fragments.PRODUCT_CARD

  private var shopId = 0
  private var groupId = 0
  private var catalogItemId = 0

  companion object {
    @JvmStatic
    private fun makeUnit(multiplicityToBuy: String?, unit: String?): String {
      // listOfNotNull drops missing parts, so ("2", "kg") gives "2 kg" and (null, "kg") gives just
      // "kg".
      return listOfNotNull(multiplicityToBuy, unit).joinToString(" ")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Without arguments all three ids stay 0, and Bundle.getInt also returns 0 for any missing
    // key.
    arguments?.let {
      shopId = it.getInt("SUBJECT_ID")
      groupId = it.getInt("GROUP_ID")
      catalogItemId = it.getInt("CATALOG_ITEM_ID")
    }
  }

  //  region Views
  private lateinit var toolbar: Toolbar
  private lateinit var nsv: NestedScrollView
  private lateinit var clContent: ConstraintLayout
  private lateinit var tvTitle: AppCompatTextView
  private lateinit var tvTitleDescription: AppCompatTextView
  private lateinit var ivProductImage: RoundedImageView
  private lateinit var tvManufacturer: AppCompatTextView
  private lateinit var tvManufacturerCountry: AppCompatTextView
  private lateinit var tvUnit: AppCompatTextView
  private lateinit var tvPrice: AppCompatTextView
  private lateinit var additionalFields: CatalogItemAdditionalFieldsView
  private lateinit var separatorTop: View

  private lateinit var separatorBottom: View
  private lateinit var tvDescription: AppCompatTextView
  private lateinit var tvAddToCart: AppCompatTextView
  //  endregion

  override fun initViews(v: View) {
    toolbar = v.findViewById(R.id.toolbar)
    nsv = v.findViewById(R.id.nsv)
    clContent = v.findViewById(R.id.clContent)
    tvTitle = v.findViewById(R.id.tvTitle)
    tvTitleDescription = v.findViewById(R.id.tvTitleDescription)
    ivProductImage = v.findViewById(R.id.ivProductImage)
    tvManufacturer = v.findViewById(R.id.tvManufacturer)
    tvManufacturerCountry = v.findViewById(R.id.tvManufacturerCountry)
    tvUnit = v.findViewById(R.id.tvUnit)
    tvPrice = v.findViewById(R.id.tvPrice)
    additionalFields = v.findViewById(R.id.additionalFields)

    tvDescription = v.findViewById(R.id.tvDescription)
    tvAddToCart = v.findViewById(R.id.tvAddToCart)
  }

  override fun getLayout() = R.layout.fragment_product_card

  override fun onCreateView(v: View) {
    setListeners()
    // setData writes to the bound views, so the views must be bound before the request's result
    // arrives.
    getData()
  }

  private fun setListeners() {
    toolbar.setLeftButton(ToolbarButton.BACK) { back() }.addRightCustomViewWithWrapper(
      AssortmentFragment.makeCartWithCounterView(context, mainViewModel.cart())
    ) { toCart() }
  }

  /**
   * The defaults fall back to the ids read in onCreate, so a call with no arguments loads this
   * fragment's own item.
   */
  private fun getData(
    shopId: Int = this.shopId,
    groupId: Int = this.groupId,
    catalogItemId: Int = this.catalogItemId,
  ) {
    // The subscription is added to disposables as soon as it starts, and the mapper joins the item
    // with its current cart count before results move to the main thread.
    mainViewModel.getCatalogItemFromSubjectRequest(shopId, groupId, catalogItemId)
      .doOnSubscribe(disposables::add)
      .flatMap(CatalogItemToCatalogModelFlatMapper(AlreadyInCartCount(mainViewModel.cart())))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(SimpleSingle(::setData))

  }

  private fun setData(model: CatalogItemModel) {
    tvTitle.text = model.modelTitle

    ivProductImage.loadByPicasso(model.cartImage, R.drawable.shape_oval_gray_c4)

    (model.item.label?.displayName as? CharSequence).apply {
      tvTitleDescription.text = this
      tvTitleDescription.visibility = this.isNotNullNotEmptyNotBlank().asVisibility()
    }

    // When the item has no such property, the text view keeps whatever text the layout already
    // gave it.
    model.item.findByType(CatalogItem.PropertyType.MANUFACTURER)?.let {
      tvManufacturer.text = it.value
    }

    model.item.findByType(CatalogItem.PropertyType.COUNTRY)?.let {
      tvManufacturerCountry.text = it.value
    }

    tvUnit.text = makeUnit(model.item.multiplicityFormatted(), model.cartUnit)

    // The price is turned into a Double before it is formatted with spaces and the rouble sign.
    tvPrice.text = model.cartPrice.toDouble().formatWithSpaceAndRouble(tvPrice.context)
    additionalFields.setData(CatalogItem.makeAdditionalFields(model.item))

    tvDescription.text = model.item.description

    tvAddToCart.setOnClickListener {
      // The check runs before the add, so the first-add prompt appears only when this item is not
      // yet in the cart.
      if (!mainViewModel.cart().contains(model.item.id)) showFirstAddToCart()
      // apply raises the count on the model's own countData and passes that same object to the
      // cart.
      mainViewModel.cart().addToCart(model, model.countData.apply { tryIncCount() })
      mainViewModel.cart()
        .needToUpdate = true
    }

    // The button is enabled here, once a model exists for its click handler to use.
    tvAddToCart.isEnabled = true

  }

}
