// Stand-in for ImagePicker's ImageGridActivity (com.lzy.imagepicker.ui): picks images with Android's own
// picker (or camera) and returns them, copied to local files, as ImageItems.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent intent;
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            // The system picker does not enforce the select limit, so extra picks are dropped in
            // the loop over the clip items, not refused while picking as in the library.
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, ImagePicker.getInstance().getSelectLimit() > 1);
        }
        try {
            startActivityForResult(intent, 1);
        } catch (android.content.ActivityNotFoundException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                // With no EXTRA_OUTPUT on the capture intent, the camera returns only a small
                // thumbnail Bitmap in this extra, so the saved JPEG is low-resolution, unlike the
                // library, which has the camera write the full photo to a file.
                Object photo = data.getExtras() == null ? null : data.getExtras().get("data");
                if (photo instanceof Bitmap) {
                    File file = newFile("jpg");
                    try (OutputStream out = new FileOutputStream(file)) {
                        ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 95, out);
                    }
                    add(items, file);
                }
                ClipData clip = data.getClipData();
                int limit = ImagePicker.getInstance().getSelectLimit();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount() && items.size() < limit; i++) {
                        add(items, copy(clip.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    add(items, copy(data.getData()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!items.isEmpty()) {
            setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }

    private File copy(Uri uri) throws IOException {
        String type = getContentResolver().getType(uri);
        String ext = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        File file = newFile(TextUtils.isEmpty(ext) ? "jpg" : ext);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file;
    }

    private File newFile(String ext) {
        File dir = new File(getCacheDir(), "picked");
        dir.mkdirs();
        return new File(dir, System.nanoTime() + "." + ext);
    }

    private static void add(ArrayList<ImageItem> items, File file) {
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        items.add(item);
    }
}
