// Stand-in for Matisse 0.5 (com.zhihu.matisse): not served here. Called members only.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists the device's media of the chosen MIME types; the chosen items' paths go back as the result. */
public class MatisseActivity extends Activity {

    static final String EXTRA_MIMES = "mimes";
    static final String EXTRA_COUNTABLE = "countable";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_ORIENTATION = "orientation";
    static final String EXTRA_SCALE = "scale";

    private final List<String> paths = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private final ArrayList<String> chosen = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        setRequestedOrientation(in.getIntExtra(EXTRA_ORIENTATION, -1));
        final boolean countable = in.getBooleanExtra(EXTRA_COUNTABLE, false);
        final int max = in.getIntExtra(EXTRA_MAX, 1);
        final int thumb = (int) (64 * getResources().getDisplayMetrics().density);
        final int resize = (int) (thumb * in.getFloatExtra(EXTRA_SCALE, 0.5f));
        query(in.getStringArrayExtra(EXTRA_MIMES));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(this);
        final Button done = new Button(this);
        done.setText("确定");
        done.setEnabled(false);
        // Rows are a plain list of thumbnail and name, not Matisse's grid, and there is no album
        // switcher, preview or capture.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(MatisseActivity.this);
                    row.addView(new ImageView(MatisseActivity.this), thumb, thumb);
                    row.addView(new TextView(MatisseActivity.this));
                }
                ImageView image = (ImageView) row.getChildAt(0);
                if (SelectionCreator.sEngine != null) {
                    SelectionCreator.sEngine.loadThumbnail(MatisseActivity.this, resize, null, image, uris.get(position));
                }
                int order = chosen.indexOf(paths.get(position));
                String mark = order < 0 ? "" : countable ? (order + 1) + " " : "\u2713 ";
                ((TextView) row.getChildAt(1)).setText(mark + names.get(position));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // A tap past max is dropped without notice, where Matisse tells the user that the
                // limit is reached.
                if (!chosen.remove(path) && chosen.size() < max) chosen.add(path);
                done.setEnabled(!chosen.isEmpty());
                adapter.notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_PATHS, chosen));
                finish();
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(done);
        setContentView(root);
    }

    /** Newest first; the MIME types go in as query arguments. */
    @SuppressWarnings("deprecation")
    private void query(String[] mimes) {
        if (mimes == null || mimes.length == 0) return;
        String marks = TextUtils.join(",", Collections.nCopies(mimes.length, "?"));
        Uri base = MediaStore.Files.getContentUri("external");
        String[] cols = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor c = getContentResolver().query(base, cols, MediaStore.MediaColumns.MIME_TYPE + " IN (" + marks + ")",
                mimes, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                uris.add(Uri.withAppendedPath(base, String.valueOf(c.getLong(0))));
                paths.add(c.getString(1));
                names.add(c.getString(2));
            }
        }
    }
}
