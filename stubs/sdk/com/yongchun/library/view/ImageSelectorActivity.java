// Stands in for the image selector library (com.yongchun.library), outside UI code no registry
// serves. A plain stand-in: a small working replacement that lists the pictures folder and
// returns the one tapped. It must be declared in the app's manifest.
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image files under the device's pictures folder by name. A tap finishes with
 * RESULT_OK and REQUEST_OUTPUT holding that file's absolute path; back finishes with
 * RESULT_CANCELED.
 */
public class ImageSelectorActivity extends Activity {

    public static final int REQUEST_IMAGE = 66;
    public static final String REQUEST_OUTPUT = "outputList";

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp"};

    /**
     * Paths of the listed files, in list order.
     */
    private final List<String> mPaths = new ArrayList<>();

    /**
     * Starts the selector for result with REQUEST_IMAGE. One image is picked per call, and mode,
     * camera, preview and crop are accepted but ignored.
     */
    public static void start(Activity activity, int maxSelectNum, int mode, boolean enableCamera,
                             boolean enablePreview, boolean enableCrop) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        collectImages(root, mPaths);
        Collections.sort(mPaths);

        if (mPaths.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("No images in " + root.getAbsolutePath());
            setContentView(empty);
            return;
        }

        // Names are shown relative to the pictures folder, so subfolders stay recognisable.
        List<String> names = new ArrayList<>();
        String prefix = root.getAbsolutePath() + File.separator;
        for (String path : mPaths) {
            names.add(path.startsWith(prefix) ? path.substring(prefix.length()) : path);
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> output = new ArrayList<>();
                output.add(mPaths.get(position));
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(REQUEST_OUTPUT, output));
                finish();
            }
        });
        setContentView(listView);
    }

    /**
     * Adds the absolute paths of the image files in dir and its subfolders. A missing or
     * unreadable folder adds nothing.
     */
    private static void collectImages(File dir, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collectImages(file, out);
            } else if (isImage(file.getName())) {
                out.add(file.getAbsolutePath());
            }
        }
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
