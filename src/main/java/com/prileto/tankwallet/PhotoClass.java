/*
 * The request code chosen in onCreate picks the branch in onActivityResult, which turns the result
 * into a Bitmap, saves it and sends the file's absolute path to Unity. Every outcome ends by
 * finishing the activity, so it shows no screen of its own.
 */
package com.prileto.tankwallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera ("mType" 0) or picks one from the gallery (any other type), saves
 * it as a PNG where Unity's persistentDataPath points and tells Unity its path.
 */
public class PhotoClass extends Activity {
    /**
     * These are request codes; onActivityResult treats any code other than CAMERA as a gallery
     * result.
     */
    private static final int CAMERA = 0;
    private static final int GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "mType" extra defaults to CAMERA, so only an explicit non-zero type opens the
        // gallery.
        if (getIntent().getIntExtra("mType", CAMERA) == CAMERA)
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
        else
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick skips the save and sends nothing, but still reaches finish
        // below.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap;
                if (requestCode == CAMERA) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                } else {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                // The fixed name means each new picture overwrites the previous file.
                File file = new File(getExternalFilesDir(null), "photo.png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                UnityPlayer.UnitySendMessage("Main Camera", "PluginCallBack", file.getAbsolutePath());
            } catch (IOException e) {
                // An I/O failure is only logged, so Unity gets no message in that case.
                Log.d("Unity", "PhotoClass: save failed, reason: " + e.getMessage());
            }
        }
        finish();
    }
}
