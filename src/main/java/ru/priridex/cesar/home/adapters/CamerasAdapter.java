/*
 * RecyclerView adapter for a camera grid whose list, after setCameras, ends with one empty
 * placeholder item drawn as an add-camera cell. The last position gets view type 1 and every other
 * position type 0, and both onCreateViewHolder and onBindViewHolder choose the holder from that
 * type. Camera rows show a Picasso-loaded screenshot when the camera's state is 1 and it is
 * online, and an off frame with a label otherwise. Clicks are forwarded to the
 * IEditCameraListCallback given at construction.
 */
package ru.priridex.cesar.home.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.priridex.cesar.home.R;
import ru.priridex.cesar.home.model.response.video.CameraItemResponse;

public class CamerasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final List<CameraItemResponse> cameras = new ArrayList<>();

    public IEditCameraListCallback callback;

    public CamerasAdapter(IEditCameraListCallback cb) {
        callback = cb;
    }

    /**
     * Updates the first camera whose id matches and redraws only that row; the loop stops at the
     * first match, and no match changes nothing.
     */
    public void updateCameraState(String cameraId, int state) {
        if (!cameras.isEmpty()) {
            for (int i = 0; i < cameras.size(); i++) {
                CameraItemResponse camera = cameras.get(i);
                if (camera.getCameraId().equals(cameraId)) {
                    camera.setState(state);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setCameras(List<CameraItemResponse> newCameras) {
        cameras.clear();
        cameras.addAll(newCameras);
        // trailing placeholder item for the "add camera" cell
        cameras.add(new CameraItemResponse());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cameras.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With three cameras the list holds four items, so position 3 is the placeholder and gets
        // type 1 while positions 0 to 2 get type 0.
        if (position == cameras.size() - 1) {
            return 1;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder builds the holder class from this same type
        // mapping.
        switch (getItemViewType(position)) {
            case 0:
                ((CamerasAdapter.CameraViewHolder) holder).bind(cameras.get(position), callback);
                break;
            case 1:
                ((CamerasAdapter.AddCameraViewHolder) holder).bindCallback(callback);
                break;
        }
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.videos_item, parent, false);
            return new CameraViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_camera, parent, false);
            return new AddCameraViewHolder(v);
        }
    }

    public class CameraViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView screenshotView;
        public View editView;
        public View nameContainer;
        public ImageView placeholderView;
        public View screenshotFrame;
        public ViewGroup offFrame;
        public TextView offStateLabel;

        private CameraViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            screenshotView = itemView.findViewById(R.id.screenshot);
            editView = itemView.findViewById(R.id.edit);
            nameContainer = itemView.findViewById(R.id.name_container);
            placeholderView = itemView.findViewById(R.id.iv_placeholder);
            screenshotFrame = itemView.findViewById(R.id.screenshot_frame);
            offFrame = itemView.findViewById(R.id.frame_off);
            offStateLabel = itemView.findViewById(R.id.off_state_label);
        }

        public void bind(CameraItemResponse mCamera, IEditCameraListCallback cb) {
            Context context = itemView.getContext();

            nameView.setText(mCamera.getDisplayName());
            // A screenshot is shown only when both conditions hold; any other state or an offline
            // camera falls through to the off frame.
            if (mCamera.getState() == 1 && mCamera.getOnline()) {
                offFrame.setVisibility(View.GONE);

                if (mCamera.hasScreenshot()) {
                    // The target swaps between the placeholder and the screenshot view depending
                    // on how the load ends.
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                            screenshotView.setImageBitmap(bitmap);
                            placeholderView.setVisibility(View.GONE);
                            screenshotView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            placeholderView.setVisibility(View.VISIBLE);
                            screenshotView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            placeholderView.setVisibility(View.VISIBLE);
                            screenshotView.setVisibility(View.GONE);
                        }
                    };

                    // keep a strong reference to the target so it isn't garbage collected
                    screenshotView.setTag(target);

                    // Both caches are bypassed, so each bind fetches a fresh screenshot instead of
                    // an earlier image.
                    Picasso.with(context)
                            .load(mCamera.getScreenshot())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .into(target);
                } else {
                    // A recycled holder may still have a pending load from an earlier camera;
                    // cancelling it stops that image from replacing the placeholder.
                    Object previousTarget = screenshotView.getTag();
                    if (previousTarget instanceof Target) {
                        Picasso.with(context).cancelRequest((Target) previousTarget);
                    }
                    placeholderView.setVisibility(View.VISIBLE);
                    screenshotView.setVisibility(View.GONE);
                }
            } else {
                offFrame.setVisibility(View.VISIBLE);

                // Offline gives the unavailable label, and state 0 then overrides it with the
                // offline-profile label; an online camera with a state other than 0 or 1 keeps the
                // empty label.
                String label = "";
                if (!mCamera.getOnline()) {
                    label = context.getString(R.string.camera_unavailable_label);
                }

                if (mCamera.getState() == 0) {
                    label = context.getString(R.string.camera_offline_profile_label);
                }

                offStateLabel.setText(label);
            }

            // The edit view is passed as well, for use as the anchor of the edit action.
            nameContainer.setOnClickListener(v -> {
                if (cb != null) {
                    cb.onCameraEditClick(editView, mCamera);
                }
            });

            screenshotFrame.setOnClickListener(v -> {
                if (cb != null) {
                    // The same condition as above is checked again at click time, so tapping a
                    // camera that is off or offline does nothing.
                    if (mCamera.getState() == 1 && mCamera.getOnline())
                        cb.onCameraClick(mCamera);
                }
            });
        }
    }

    public class AddCameraViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup addCameraView;

        public AddCameraViewHolder(View itemView) {
            super(itemView);

            addCameraView = itemView.findViewById(R.id.add_camera);
        }

        public void bindCallback(IEditCameraListCallback cb) {
            addCameraView.setOnClickListener(v -> {
                if (cb != null) {
                    cb.onAddCameraClick();
                }
            });
        }
    }

    /**
     * Receives taps on a camera screenshot, on a camera name, and on the add-camera cell.
     */
    public interface IEditCameraListCallback {
        void onCameraClick(CameraItemResponse camera);

        void onCameraEditClick(View rowView, CameraItemResponse rowData);

        void onAddCameraClick();
    }
}
