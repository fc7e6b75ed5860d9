/*
 * Detail screen for one catalog item, the CATALOG_ITEM target that receives a CatalogItemModel
 * serialized into its arguments. onCreate reads that model before any view exists; onCreateView
 * then sets up the toolbar, binds the yellow button so a tap adds the model to the shared cart in
 * mainViewModel, and passes the model to setContent. Helper methods format a price unit, the
 * special-offer text and manufacturer details for the bound text views.
 */
package su.priritia.pivnoidvor.fragments.catalog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.hdodenhof.circleimageview.CircleImageView;

import su.priritia.flowcontrol.helpers.ArgsBuilder;
import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.helpers.utils.ExtensionsKt;
import su.priritia.pivnoidvor.model.CatalogItemModel;
import su.priritia.pivnoidvor.model.WorkingButtonModel;
import su.priritia.pivnoidvor.test.Manufacturer;
import su.priritia.pivnoidvor.view.CartWithCounter;
import su.priritia.pivnoidvor.view.CustomView;
import su.priritia.pivnoidvor.view.YellowButton;
import su.priritia.pivnoidvor.view.catalog.CatalogItemAdditionalFieldsView;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

@Deprecated
public class CatalogItemOldFragment extends BaseFragment {

    private Toolbar toolbar;
    private TextView tvProductName, tvCatalogItemManufacturer, tvManufacturerCountry,
            tvPrice, tvProductUnit, tvSpecial, tvFullDesc;
    private CircleImageView ivCatalogItemImage;
    private ImageView ivCatalogItemFrame;
    private CatalogItemAdditionalFieldsView additionalFields;
    private YellowButton yellowButton;

    /**
     * Read from the arguments in onCreate and later handed to the cart by addToCart.
     */
    private CatalogItemModel data;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casts whatever serializable the arguments hold; it must be the CatalogItemModel put
        // there by the opening screen.
        data = (CatalogItemModel) ArgsBuilder.Companion.create(getArguments()).serializable();
    }

    @Override
    protected Fragments getFragmentType() {
        return Fragments.CATALOG_ITEM;
    }

    @Override
    protected void initViews(View root) {
        toolbar = root.findViewById(R.id.toolbar);
        tvProductName = root.findViewById(R.id.tvProductName);
        ivCatalogItemImage = root.findViewById(R.id.ivCatalogItemImage);
        ivCatalogItemFrame = root.findViewById(R.id.ivCatalogItemFrame);
        tvCatalogItemManufacturer = root.findViewById(R.id.tvCatalogItemManufacturer);
        tvManufacturerCountry = root.findViewById(R.id.tvManufacturerCountry);
        tvPrice = root.findViewById(R.id.tvBasketPrice);
        tvProductUnit = root.findViewById(R.id.tvProductUnit);
        additionalFields = root.findViewById(R.id.additionalFields);
        tvFullDesc = root.findViewById(R.id.tvFullDesc);
        yellowButton = root.findViewById(R.id.yellowButton);
        tvSpecial = root.findViewById(R.id.tvSpecial);
    }

    @Override
    protected void onCreateView(View root) {
        setToolbar();
        setListeners();
        // Runs after setToolbar and setListeners, once the views from initViews exist.
        setContent(data);
    }

    private void setContent(CatalogItemModel data) {
        // A null model or a detached fragment returns early and leaves the stored model unchanged.
        if(data == null)
            return;
        if(!isAdded())
            return;
        this.data = data;
    }

    /**
     * Builds the suffix shown after a price; value 0.5 with unit "l" gives " / 0.5 l", an integer
     * 2 with "pcs" gives " / 2.0 pcs" because of doubleValue, and a null value gives " / l".
     */
    private String makeUnit(Number value, String unit) {
        if(value != null)
            return " / " + value.doubleValue() + " " + unit;
        return " / " + unit;
    }

    private void setSpecial(String special) {
        // Null hides the label; a non-null value only sets the text and leaves the visibility as
        // it was.
        if(special == null) {
            tvSpecial.setVisibility(View.GONE);
        } else {
            tvSpecial.setText(special);
        }
    }

    private void setImage(CatalogItemModel item) {
    }

    private void setManufacturer(Manufacturer manufacturer) {
        // Each field is written only when present, so a missing country or name keeps the text the
        // layout already had.
        if(manufacturer != null) {
            ExtensionsKt.print(manufacturer);
            if(manufacturer.getCountry()!=null)
                tvManufacturerCountry.setText(manufacturer.getCountry());
            if(manufacturer.getName()!=null)
                tvCatalogItemManufacturer.setText(manufacturer.getName());
        }
    }

    private void setListeners() {
        // The button is enabled from the start and auto-resets after each tap, so it can add the
        // item again.
        WorkingButtonModel model = WorkingButtonModel.yellow()
                .setEnabled(true)
                .setAutoReset()
                .setButtonListener(new ICommandVoid() {
                    @Override
                    public void exec() {
                        addToCart();
                    }
                });
        yellowButton.setData(model);
    }

    private void addToCart() {
        // Uses the inherited mainViewModel, so the item lands in the cart shared with the other
        // screens.
        mainViewModel.cart().addToCart(data);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_catalog_item;
    }

    private void setToolbar() {
        // Back returns to the previous screen; the cart icon's wrapper opens the cart through
        // toCart.
        toolbar.setLeftButton(ToolbarButton.BACK, this::back);
        toolbar.addRightCustomViewWithWrapper(makeCartView(), (view) -> toCart());
    }

    private CustomView makeCartView() {
        CartWithCounter view = new CartWithCounter(getContext());
        view.update();
        return view;
    }

}
