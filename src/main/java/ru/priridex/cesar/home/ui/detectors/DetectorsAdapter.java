/*
 * Turns a list of detector groups into collapsible rows, one row per group. The class of a group's
 * first detector picks the view type. That type selects one of two holders that share the same row
 * layout: an activation holder, which lists controllable items plus a settings row, and a detector
 * holder, which lists rooms with sensor type and temperature. Each bind clears and refills the
 * row's inner container, then opens or closes the expandable part from the group's expanded flag.
 * A header tap flips that flag and rebinds the row; taps on activation controls go to the
 * OnActivationListener.
 */
package ru.priridex.cesar.home.ui.detectors;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.ui.detectors.model.DetectorActivationEntity;
import ru.priridex.cesar.home.ui.detectors.model.DetectorEntity;
import ru.priridex.cesar.home.ui.detectors.model.DetectorGroupEntity;
import ru.priridex.cesar.home.ui.detectors.model.DetectorUIModelMarker;

public class DetectorsAdapter extends RecyclerView.Adapter<DetectorsAdapter.ViewHolder> implements DialogInterface.OnClickListener {

    /**
     * Used to inflate inner rows, read strings and set the arrow interpolator, so it must be set
     * before any row is bound.
     */
    public Context context;
    /**
     * Each group must hold at least one detector, because getItemViewType reads the first one.
     */
    public List<DetectorGroupEntity> groups;
    public OnActivationListener activationListener;

    /**
     * The two view type values must differ; when they are equal, onCreateViewHolder returns the
     * activation holder for every row.
     */
    public int detectorViewType;
    public int activationViewType;

    @Override
    public void onBindViewHolder(@NonNull DetectorsAdapter.ViewHolder holder, int position) {
        // The listener is read on each bind, so a newly assigned listener takes effect on the next
        // rebind.
        holder.bind(groups.get(position) ,activationListener);
    }

    @NotNull
    @Override
    public DetectorsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same row layout with no parent; only the holder class
        // differs, and the holder decides how the row is filled.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.detector_item_new, null);
        if (viewType == activationViewType)
            return new DetectorActivationViewHolder(view);
        else
            return new DetectorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public int getItemViewType(int position) {
        // Only the first detector is checked, but each holder then casts every detector in the
        // group to that same class, so a group mixing classes fails with a ClassCastException.
        if (groups.get(position).getDetectors().get(0) instanceof DetectorActivationEntity)
            return activationViewType;
        else
            return detectorViewType;
    }

    /**
     * Base for both row holders; subclasses fill the row in bind and share the arrow animation
     * below.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bind(DetectorGroupEntity item, OnActivationListener activationListener);

        @NotNull
        public RotateAnimation createArrowRotation(float from, float to){
            RotateAnimation animation = new RotateAnimation(from, to,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(300L);
            animation.setFillAfter(true);
            animation.setInterpolator(context, android.R.anim.decelerate_interpolator);
            return animation;
        }

    }

    public class DetectorActivationViewHolder extends ViewHolder{

        public TextView titleView;
        public ViewGroup parentView;
        public ImageView arrowView;
        public ExpandableLayout expandableLayout;
        public boolean expanded = false;
        public LinearLayout container;

        public DetectorActivationViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_detector_item_title);
            parentView = itemView.findViewById(R.id.parent_detector_item);
            arrowView = itemView.findViewById(R.id.iv_detector_open_arrow);
            container = itemView.findViewById(R.id.ll_detectors_item_container);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);

            if (parentView != null)
                parentView.setOnClickListener(this::onHeaderClick);
        }

        /**
         * Flips the expanded flag of the group at the current layout position and requests a
         * rebind; the visible expand or collapse happens in bind.
         */
        private void onHeaderClick(View view) {
            DetectorGroupEntity entity = groups.get(getLayoutPosition());
            entity.setExpanded(!entity.isExpanded());
            DetectorsAdapter.this.notifyItemChanged(getLayoutPosition());
        }

        @Override
        public void bind(DetectorGroupEntity item, OnActivationListener activationListener) {
            titleView.setText(context.getString(R.string.detectors_activation_group_title));
            container.removeAllViews();
            addActivationItems(item, activationListener);
            addSettingsItem(activationListener);
            applyExpandOrCollapse(item);
            item.setFirstBind(false);
        }

        public final void addSettingsItem(OnActivationListener activationListener) {
            // Added after the activation rows, so it is the last child in the container.
            View view = LayoutInflater.from(context).inflate(R.layout.detector_inner_activation_settings_item, null);
            RelativeLayout activationSettingsView = view.findViewById(R.id.rl_additional_frame);
            activationSettingsView.setOnClickListener(it -> activationListener.onSettingsClick());
            container.addView(view);
        }

        public final void addActivationItems(DetectorGroupEntity item, OnActivationListener activationListener) {
            for (DetectorUIModelMarker entity : item.getDetectors()) {
                // Every detector in an activation group is cast here; entries whose item is null
                // are skipped and get no row.
                DetectorActivationEntity activationEntity = (DetectorActivationEntity) entity;
                if (activationEntity.getItem() != null) {
                    View view = LayoutInflater.from(context).inflate(R.layout.detector_inner_activation_item, null);
                    TextView itemTitle = view.findViewById(R.id.tv_detector_inner_item_title);
                    RelativeLayout activationSettingsView = view.findViewById(R.id.rl_additional_frame);
                    SwitchCompat switchView = view.findViewById(R.id.switch_activator);
                    AppCompatImageButton buttonView = view.findViewById(R.id.image_button_activator);
                    ProgressBar progressBar = view.findViewById(R.id.detector_progress);

                    itemTitle.setText(activationEntity.getItem().getName());
                    String type = activationEntity.getItem().getType();
                    // Any type other than "open" or "pulse" counts as a lock and shows the switch
                    // checked; for example, type "open" gives false and an unchecked switch.
                    boolean isLock = !type.contentEquals("open") && !type.contentEquals("pulse");
                    boolean slider = activationEntity.getItem().isSlider();
                    // DEF hides the progress bar and shows an enabled switch for a slider item,
                    // otherwise an enabled button. LOCK shows the same control disabled and leaves
                    // the progress bar as the freshly inflated row has it. LOAD shows only the
                    // progress bar.
                    switch (activationEntity.getState()) {
                        case DEF:
                            progressBar.setVisibility(View.GONE);
                            switchView.setVisibility(View.GONE);
                            buttonView.setVisibility(View.GONE);
                            if (slider) {
                                switchView.setVisibility(View.VISIBLE);
                                switchView.setEnabled(true);
                                switchView.setChecked(isLock);
                            } else {
                                buttonView.setVisibility(View.VISIBLE);
                                buttonView.setEnabled(true);
                            }
                            break;
                        case LOCK:
                            switchView.setVisibility(View.GONE);
                            buttonView.setVisibility(View.GONE);
                            if (slider) {
                                switchView.setVisibility(View.VISIBLE);
                                switchView.setChecked(isLock);
                                switchView.setEnabled(false);
                            } else {
                                buttonView.setVisibility(View.VISIBLE);
                                buttonView.setEnabled(false);
                            }
                            break;
                        case LOAD:
                            progressBar.setVisibility(View.VISIBLE);
                            switchView.setVisibility(View.GONE);
                            buttonView.setVisibility(View.GONE);
                            break;
                    }
                    // Revert the toggle; the new state is left to the listener
                    switchView.setOnCheckedChangeListener((buttonView1, isChecked) -> {
                        switchView.setChecked(!switchView.isChecked());
                        activationListener.onActivationClick(activationEntity);
                    });
                    // Listeners are attached after the state above is applied, so the setChecked
                    // calls there never reach the activation listener; a button tap reports the
                    // same entity as a switch change.
                    buttonView.setOnClickListener(it -> activationListener.onActivationClick(activationEntity));
                    container.addView(view);
                }
            }
        }

        /**
         * Runs before setFirstBind(false). On the first bind the layout jumps to its state without
         * animation and the arrow is not rotated. On later binds it animates, turning the arrow
         * from 180 to 0 degrees on expand and from 0 to 180 on collapse.
         */
        private void applyExpandOrCollapse(DetectorGroupEntity group) {
            if (group.isExpanded()) {
                if (!group.isFirstBind()) {
                    expandableLayout.expand();
                    arrowView.startAnimation(createArrowRotation(180f, 0f));
                } else {
                    expandableLayout.expand(false);
                }
            } else {
                if (!group.isFirstBind()) {
                    expandableLayout.collapse();
                    arrowView.startAnimation(createArrowRotation(0f, 180f));
                } else {
                    expandableLayout.collapse(false);
                }
            }
        }
    }

    public class DetectorViewHolder extends ViewHolder{

        public TextView titleView;
        public ViewGroup parentView;
        public ImageView arrowView;
        public ExpandableLayout expandableLayout;
        public LinearLayout container;

        public DetectorViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_detector_item_title);
            parentView = itemView.findViewById(R.id.parent_detector_item);
            arrowView = itemView.findViewById(R.id.iv_detector_open_arrow);
            container = itemView.findViewById(R.id.ll_detectors_item_container);
            expandableLayout = itemView.findViewById(R.id.expandable_layout);

            if (parentView != null)
                parentView.setOnClickListener(this::onHeaderClick);
        }

        private void onHeaderClick(View view) {
            DetectorGroupEntity entity = groups.get(getLayoutPosition());
            entity.setExpanded(!entity.isExpanded());
            DetectorsAdapter.this.notifyItemChanged(getLayoutPosition());
        }

        @Override
        public void bind(DetectorGroupEntity item, OnActivationListener activationListener) {
            // The format string receives the section number first, then the section name.
            titleView.setText(context.getString(R.string.detector_title_format, item.getSectionNumber(), item.getSectionName()));
            container.removeAllViews();
            for (DetectorUIModelMarker entity : item.getDetectors()) {
                // Every detector in a regular group is cast here, and each one gets its own inner
                // row.
                DetectorEntity detectorEntity = (DetectorEntity) entity;
                View view = LayoutInflater.from(context).inflate(R.layout.detector_inner_item, null);
                TextView roomNameView = view.findViewById(R.id.tv_detector_inner_item_room_name);
                TextView roomTempView = view.findViewById(R.id.tv_detector_inner_item_room_temp);
                TextView sensorType = view.findViewById(R.id.tv_detector_inner_item_sensor_type);

                String type = detectorEntity.getSensorType();
                // Null and empty sensor types both show as empty text.
                if (TextUtils.isEmpty(type)) {
                    sensorType.setText("");
                } else {
                    sensorType.setText(type);
                }

                roomNameView.setText(detectorEntity.getRoomName());

                // The temperature line is shown only when a value exists; otherwise it is emptied
                // and removed from layout.
                if (detectorEntity.getTempValue() != null) {
                    roomTempView.setVisibility(View.VISIBLE);
                    roomTempView.setText(context.getString(R.string.detector_temp_format, detectorEntity.getTempValue()));
                } else {
                    roomTempView.setText("");
                    roomTempView.setVisibility(View.GONE);
                }

                container.addView(view);
            }
            applyExpandOrCollapse(item);
            item.setFirstBind(false);
        }

        /**
         * Same rules as in the activation holder: snap on the first bind, then animate the layout
         * and arrow on later binds.
         */
        private void applyExpandOrCollapse(DetectorGroupEntity group) {
            if (group.isExpanded()) {
                if (!group.isFirstBind()) {
                    expandableLayout.expand();
                    arrowView.startAnimation(createArrowRotation(180f, 0f));
                } else {
                    expandableLayout.expand(false);
                }
            } else {
                if (!group.isFirstBind()) {
                    expandableLayout.collapse();
                    arrowView.startAnimation(createArrowRotation(0f, 180f));
                } else {
                    expandableLayout.collapse(false);
                }
            }
        }
    }

}
