/*
 * Shows the kept photo, if there is one, each time the view is built, and the button launches an
 * ACTION_IMAGE_CAPTURE intent only when some activity can handle it. onActivityResult stores the
 * returned bitmap and shows it. photo lives on the fragment instance, while photoView is replaced
 * on each onCreateView.
 */
package ru.priridex.cesarcar_home.view.fragment.trafficaccident;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.priridex.cesarcar_home.R;

/**
 * Takes one photo for the accident form with the device camera and shows it. The photo stays with
 * this fragment, which the step two row keeps, so it is shown again when the row is reopened.
 */
public class CameraTrafficAccidentFragment extends Fragment {

    /**
     * Ties the result to this launch; onActivityResult ignores any other request code.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1;

    public Bitmap photo;
    public ImageView photoView;

    public static CameraTrafficAccidentFragment newInstance() {
        CameraTrafficAccidentFragment fragment = new CameraTrafficAccidentFragment();
        // An empty bundle, so getArguments() is never null for fragments made here.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public CameraTrafficAccidentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.camera_traffic_accident_fragment, container, false);
        photoView = (ImageView) rootView.findViewById(R.id.ivPhoto);
        if (photo != null) {
            photoView.setImageBitmap(photo);
        }
        rootView.findViewById(R.id.btnTakePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With no camera app the tap does nothing and no message is shown.
                if (takePicture.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(takePicture, REQUEST_IMAGE_CAPTURE);
                }
            }
        });
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ((ImageView) toolbar.findViewById(R.id.updateIcon)).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera returns a thumbnail in the "data" extra.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && data != null
                && data.getExtras() != null) {
            // Replaces any earlier photo.
            photo = (Bitmap) data.getExtras().get("data");
            // photoView is null if the result arrives before any view was built; the kept photo is
            // then shown by onCreateView.
            if (photoView != null) {
                photoView.setImageBitmap(photo);
            }
        }
    }
}
