/*
 * Shows the loyalty programme as content views built from a list fetched through Api. Creating the
 * view adds a menu button and starts the request. The result is observed on the main thread and
 * passed to ContentField.Companion.addViews along with a factory. That factory maps header, simple
 * text and image types to their views and falls back to IllegalContentView for anything else.
 */
package su.priritia.pivnoidvor.fragments;

import android.view.View;
import android.widget.LinearLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

import kotlin.Unit;

import su.priritia.pivnoidvor.R;
import su.priritia.pivnoidvor.fragments.base.BaseFragment;
import su.priritia.pivnoidvor.fragments.base.Fragments;
import su.priritia.pivnoidvor.helpers.icommand.ICommandVoid;
import su.priritia.pivnoidvor.model.ContentField;
import su.priritia.pivnoidvor.network.Api;
import su.priritia.pivnoidvor.network.observers.SimpleSingle;
import su.priritia.pivnoidvor.view.content_field.IllegalContentView;
import su.priritia.pivnoidvor.view.content_field.LoyaltyHeaderView;
import su.priritia.pivnoidvor.view.content_field.LoyaltyImageView;
import su.priritia.pivnoidvor.view.content_field.LoyaltySimpleTextView;
import su.priritia.pivnoidvor.view.toolbar.Toolbar;
import su.priritia.pivnoidvor.view.toolbar.ToolbarButton;

public class LoyaltyProgramFragment extends BaseFragment {

    private Toolbar toolbar;
    private LinearLayout llContent;

    @Override
    protected Fragments getFragmentType() {
        return Fragments.LOYALTY;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_loyalty_program;
    }

    @Override
    protected void initViews(View v) {
        toolbar = v.findViewById(R.id.toolbar);
        llContent = v.findViewById(R.id.llContent);
    }

    @Override
    protected void onCreateView(View v) {
        setToolbar();
        getData();
    }

    private void getData() {
        // Clearing before the request means a repeated getData shows no earlier content while the
        // new list loads.
        llContent.removeAllViews();
        Api.getInstance().mobile().getLoyaltyProgram()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSingle<>(list -> {
                    setContent(list);
                    // The callback is a Kotlin function type, so the Java lambda must return
                    // Unit.INSTANCE.
                    return Unit.INSTANCE;
                }));
    }

    private void setContent(List<ContentField> list) {
        // Cleared again because the result arrives asynchronously and must not stack on views
        // already present.
        llContent.removeAllViews();
        // The response can arrive after the fragment is detached, when getContext() is null; the
        // views need a context, so nothing is built.
        if (getContext() == null) return;
        ContentField.Companion.addViews(list, llContent, type -> {
            switch (type) {
                case TEXT_HEADER:
                    return new LoyaltyHeaderView(getContext());

                case TEXT_SIMPLE:
                    return new LoyaltySimpleTextView(getContext());

                case IMAGE:
                    return new LoyaltyImageView(getContext());
            }
            // Reached for any type without a case above.
            return new IllegalContentView(getContext());
        });
    }

    private void setToolbar() {
        toolbar.setLeftButton(ToolbarButton.MENU, new ICommandVoid() {
            @Override
            public void exec() {
                openMenu();
            }
        });
    }
}
