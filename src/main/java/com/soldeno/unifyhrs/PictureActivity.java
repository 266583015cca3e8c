/*
 * Decodes the Base64 camera picture held on MyApplication into a bitmap and shows it.
 */
package com.soldeno.unifyhrs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.ImageView;

public class PictureActivity extends AppCompatActivity {

    private ImageView ivPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);

        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);

        byte[] myBytes = Base64.decode(((MyApplication)getApplication()).cameraPic, Base64.NO_WRAP);
        // decodeByteArray returns null for bytes that are not an image, which leaves the view
        // blank.
        Bitmap myBitmap = BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length);

        ivPhoto.setImageBitmap(myBitmap);
    }
}
