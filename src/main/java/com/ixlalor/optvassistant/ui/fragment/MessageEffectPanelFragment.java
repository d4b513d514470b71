/*
 * Shows a transparent bottom-sheet dialog holding a three-column grid of three effect choices,
 * each built from a MessageEffectModel. onCreateView fills the shared effectModels list and wires
 * the adapter, then onViewCreated clears the window dim and backgrounds. Tapping an icon marks its
 * model selected, gives the cell a background and blur, sends a "reset" payload to the previously
 * tapped cell, and posts the model on the default EventBus. Pressing an icon runs a fade that
 * starts a per-holder value animator recording a scale; releasing animates the cell from that
 * scale to 1.05.
 */
package com.ixlalor.optvassistant.ui.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixlalor.optvassistant.R;
import com.ixlalor.optvassistant.bean.MessageEffectModel;
import com.ixlalor.optvassistant.utils.DensityUtils;
import com.ixlalor.optvassistant.utils.EffectAnimations;
import com.ixlalor.optvassistant.utils.FullyGridLayoutManager;
import com.ixlalor.optvassistant.widget.GridSpacingItemDecoration;
import com.ixlalor.optvassistant.widget.ShadowConstraintLayout;
import com.ixlalor.tv.util.TvLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageEffectPanelFragment extends BottomSheetDialogFragment {
    /**
     * Backs the adapter and is shared with it. It is rebuilt on every initViews call, and the list
     * index of each model equals its first constructor argument.
     */
    private final ArrayList<MessageEffectModel> effectModels = new ArrayList<>();
    private RecyclerView recyclerView;
    private EffectAdapter adapter;

    private void initViews(View view) {
        // Cleared first so that recreating the view does not append a second set of three models.
        effectModels.clear();

        MessageEffectModel effectModel0 = new MessageEffectModel(0, false, 2131820809,
                2131231033, 2131231249, 2131231254);

        MessageEffectModel effectModel1 = new MessageEffectModel(1, false, 2131820810,
                2131231034, 2131231247, 2131231252);

        MessageEffectModel effectModel2 = new MessageEffectModel(2, false, 2131820808,
                2131231032, 2131231246, 2131231245);

        effectModels.add(effectModel0);
        effectModels.add(effectModel1);
        effectModels.add(effectModel2);
        adapter = new EffectAdapter();
        recyclerView = view.findViewById(2131296939);
        // Three spans with three items put every choice in a single row.
        recyclerView.setLayoutManager(new FullyGridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);

        TvLog.logDebug("OPMessageEffectPanelFragment", "width dp:" + DensityUtils.getScreenWidthDp(getContext()));

        // The 40 dp and 24 dp spacings are converted to pixels for the current screen density
        // before being passed to the decoration.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
                DensityUtils.dpToPx(getContext(), 40.0f), DensityUtils.dpToPx(getContext(), 24.0f), false));

        recyclerView.setAdapter(adapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses BottomSheetDialog's theme-resource constructor, so the sheet is styled by the given
        // theme instead of the default.
        return new BottomSheetDialog(getContext(), 2131887180);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. initViews runs before the view is returned, so the list and
        // adapter exist by the time onViewCreated runs.
        View view = LayoutInflater.from(getContext()).inflate(2131493147, null, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog can be null when the fragment is not hosted as a dialog, and the window setup
        // is then skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            setDialogWindow(dialog);
        }
    }

    // Makes the dialog window and its sheet background transparent
    private void setDialogWindow(Dialog dialog) {
        // A dimAmount of 0 leaves the content behind the sheet undimmed.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.dimAmount = 0;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().findViewById(2131296502).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Inner adapter that reads the fragment's effectModels and recyclerView. selectedView is the
     * item view of the last tapped cell and is compared by identity, so a recycled view could
     * stand for a different position.
     */
    class EffectAdapter extends RecyclerView.Adapter<EffectViewHolder> {
        private View selectedView;

        @Override
        @SuppressLint("CheckResult")
        public void onBindViewHolder(EffectViewHolder holder, int position) {
            // A full bind only sets the icon. The selected background and blur are applied by the
            // click handler and removed by the "reset" payload, not restored here.
            MessageEffectModel item = effectModels.get(position);
            holder.iconView.setImageResource(item.getSelectImgIconId());
        }

        @Override
        public void onBindViewHolder(EffectViewHolder holder, int position, List<Object> payloads) {
            TvLog.logDebug("OPMessageEffectPanelFragment", "onBindViewHolder with payloads");
            if (payloads.isEmpty()) {
                TvLog.logDebug("OPMessageEffectPanelFragment", "onBindViewHolder jump");
                onBindViewHolder(holder, position);
            } else {
                // Only the first payload is read, and it is cast to String. The sole payload this
                // adapter sends is "reset", from the click handler.
                String action = (String) payloads.get(0);
                if (action.equals("reset")) {
                    MessageEffectModel model = effectModels.get(position);
                    // Only a model that is still selected is animated back, from 1.05 to 1.0. Its
                    // background and blur are cleared, undoing what the click handler set.
                    if (model.isSelected()) {
                        model.setSelected(false);
                        ScaleAnimation animation = EffectAnimations.INSTANCE.createScaleAnimation(holder.itemLayout,
                                1.05f, 1.0f);

                        holder.itemLayout.clearAnimation();
                        holder.itemLayout.startAnimation(animation);
                        holder.itemLayout.setBackground(null);
                        holder.itemLayout.setBlurRadius(0);
                    }
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(2131492936, parent, false);
            EffectViewHolder holder = new EffectViewHolder(view);
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time instead of being captured, because
                    // the holder may since have been rebound to another position.
                    int position = recyclerView.getChildAdapterPosition(holder.itemView);
                    MessageEffectModel model = effectModels.get(position);
                    // The tapped model is flagged before the old cell is reset. The reset payload
                    // only touches the model at the previous position.
                    model.setSelected(true);
                    // No reset is needed when nothing was selected yet or the same cell is tapped
                    // again. Example: tap cell 0, then cell 2, and selectedView is cell 0's view,
                    // so notifyItemChanged(0, "reset") runs the payload bind and deselects model
                    // 0.
                    if (selectedView == null || selectedView == holder.itemView) {

                    } else {
                        int lastSelectedIndex = recyclerView.getChildAdapterPosition(selectedView);
                        notifyItemChanged(lastSelectedIndex, "reset");
                    }

                    holder.itemLayout.setBackground(getActivity().getDrawable(2131231250));
                    holder.itemLayout.setBlurRadius(DensityUtils.dpToPx(getContext(), 7.0f));

                    // Remembered for the next tap. The posted model lets EventBus subscribers
                    // react to the chosen effect.
                    selectedView = holder.itemView;
                    EventBus.getDefault().post(model);
                }
            });

            return holder;
        }

        @Override
        public int getItemCount() {
            return effectModels.size();
        }

    }

    /**
     * Each holder owns its own animator and currentScale, which are driven only by the icon's
     * touch listener.
     */
    static class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ShadowConstraintLayout itemLayout;
        public ValueAnimator animator = EffectAnimations.INSTANCE.createAnimator();
        /**
         * Holds the last animated value, capped at maxScale. It starts at 0, so a release before
         * any update scales the cell up from 0.
         */
        public float currentScale = 0;
        private ValueAnimator.AnimatorUpdateListener scaleListener;

        public EffectViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            itemLayout = itemView.findViewById(2131296958);
            itemLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    TvLog.logDebug("OPMessageEffectPanelFragment", "onFocusChange： " + hasFocus);
                }
            });
            // Returns false so the event still reaches the icon's click listener. A press starts
            // the animation and a release or cancel finishes it.
            iconView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Cancelling first lets a new press restart the animator from its
                            // beginning.
                            if (animator.isRunning()) {
                                animator.cancel();
                            }
                            prepareAnimator();
                            startSelectAnimation(animator);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (animator.isRunning()) {
                                animator.cancel();
                            }
                            // Animates the cell from the last recorded scale up to 1.05, which is
                            // also the scale the reset payload later shrinks it back from.
                            scaleItem(currentScale);
                            break;
                    }
                    return false;
                }
            });
        }

        private void scaleItem(Float scale) {
            ScaleAnimation scaleAnimation = EffectAnimations.INSTANCE.createScaleAnimation(itemLayout, scale, 1.05f);
            // clearAnimation replaces any running fade or scale on the cell instead of stacking a
            // second one.
            itemLayout.clearAnimation();
            itemLayout.startAnimation(scaleAnimation);
        }

        /**
         * The value animator is started from the fade's onAnimationStart, so currentScale only
         * begins changing once the fade is actually running.
         */
        private void startSelectAnimation(ValueAnimator animator) {
            Animation alphaAnimation = EffectAnimations.INSTANCE.createFadeAnimation(itemLayout);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animator.start();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            itemLayout.clearAnimation();
            itemLayout.startAnimation(alphaAnimation);
        }

        private void prepareAnimator() {
            // maxScale is computed afresh from the icon on every press.
            final float maxScale = EffectAnimations.INSTANCE.getMaxScale(iconView);
            // The previous listener is removed before the new one is added, so only one listener
            // writes currentScale. On the first press scaleListener is still null.
            animator.removeUpdateListener(scaleListener);
            scaleListener = new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    currentScale = (Float) valueAnimator.getAnimatedValue();
                    // Clamps the value, for example an animated 1.25 with a maxScale of 1.2 is
                    // stored as 1.2.
                    if (currentScale >= maxScale) {
                        currentScale = maxScale;
                    }
                }
            };
            animator.addUpdateListener(scaleListener);
        }
    }

}
