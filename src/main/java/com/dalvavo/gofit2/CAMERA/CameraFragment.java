/*
 * A click on the take-picture button either launches the camera capture intent at once or, without
 * the camera permission, asks for it first; onRequestPermissionsResult then launches the capture
 * or shows a toast. The capture result comes back to onActivityResult, which puts the returned
 * bitmap into imgPhoto, the view field set up in onCreateView.
 */
package com.dalvavo.gofit2.CAMERA;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvavo.gofit2.R;

/**
 * Home's camera tab: takes a picture through the platform camera once the camera permission is
 * granted and shows the returned thumbnail.
 */
public class CameraFragment extends Fragment implements View.OnClickListener {
    /**
     * Matched in onActivityResult so that only the capture's own result updates the picture.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    ImageView imgPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        imgPhoto = (ImageView) view.findViewById(R.id.img_photo);
        view.findViewById(R.id.btn_take_picture).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (new MarshMallowPermission(getActivity()).checkPermissionForCamera()) {
            takePicture();
        } else {
            // Asked through the fragment so that the answer comes back to onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    private void takePicture() {
        // No output file is given, so the camera app returns just a small bitmap in the "data"
        // extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePicture();
            } else {
                Toast.makeText(getActivity(), getString(R.string.camera_permission_cancel_msg), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture or a result without extras leaves the shown picture as it was.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            imgPhoto.setImageBitmap((Bitmap) data.getExtras().get("data"));
        }
    }
}
