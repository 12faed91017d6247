/*
 * Shows the files in an external-storage folder as a grid of names and modification dates, and
 * lets the user preview, highlight, check, share and delete them. FileAdapter owns the FileItem
 * list, the highlighted item and the set of checked items. The click and check-change listeners
 * hold the activity and route user actions back to the adapter and to updateButtons. The checked
 * set is the shared state: check listeners fill it, updateButtons enables share and delete from
 * its size, and deleteChecked and shareFiles consume it. onCreate must build the adapter and load
 * the button icons before the first updateButtons call, and the banner ad follows the activity's
 * pause, resume and destroy.
 */
package com.zalbenor.smartbrush;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalbenor.smartbrush.dialog.ImagePreviewDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class FileListActivity extends AppCompatActivity {

    FileAdapter adapter = null;
    protected Button shareButton = null;
    protected Button selectAllButton = null;
    protected Button deleteButton = null;

    /**
     * The "On" icons are shown while at least one item is checked and the "Off" icons while none
     * are; updateButtons swaps them.
     */
    private Drawable shareIconOn = null;
    private Drawable deleteIconOn = null;
    private Drawable shareIconOff = null;
    private Drawable deleteIconOff = null;

    private AdView adView = null;

    /**
     * Shared by every adapter to format each file's last-modified time in getView as
     * year-month-day and 24-hour time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Order used by loadDirectory for the grid, and therefore also for next and previous
     * navigation.
     */
    private static Comparator<File> sortComparator = new FileModifiedComparator();

    private GridView gridView = null;
    ImagePreviewDialog previewDialog;

    /**
     * The listener is registered before loadAd so that load callbacks reach it.
     */
    private void setupAd() {
        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.setAdListener(new FileListAdListener(this));

        adView.loadAd(adRequest);
    }

    /**
     * Scales density-independent units by densityDpi over the 160 dpi baseline; for example 20 dp
     * on a 480 dpi screen gives 20 * 480 / 160 = 60 px, truncated toward zero.
     */
    protected int dpToPixels(double dips) {
        return (int) (dips * getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the superclass teardown; the null check covers a destroy that
        // happens before setupAd ran.
        if(adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Asks the system media index to refresh after a file changes or disappears. On KitKat and
     * later it scans the storage root and then the file path itself, with an empty completion
     * callback; older versions broadcast a media-mounted intent for the whole external storage
     * instead.
     */
    public static void scanMedia(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, null);
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    @Override
    public void onPause() {
        if(adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if(adView != null) {
            adView.resume();
        }

        super.onResume();
    }

    /**
     * Tap handler bound to one FileItem; it opens the preview first and then moves the highlight,
     * which refreshes the grid through setSelectedItem.
     */
    public static class FileItemClickListener implements View.OnClickListener {
        private FileAdapter.FileItem item = null;
        private FileListActivity activity = null;

        public FileItemClickListener(FileListActivity activity, FileAdapter.FileItem item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            activity.showPreview(item);
            activity.adapter.setSelectedItem(item);
        }
    }

    /**
     * Decodes the whole file into a bitmap on the calling thread. decodeFile returns null for
     * files it cannot read as images, and a short error toast then replaces the dialog. isFirst
     * and isLast tell the dialog whether the image sits at either end of the list.
     */
    protected void showPreview(FileAdapter.FileItem fileItem) {
        Bitmap bitmap = BitmapFactory.decodeFile(fileItem.file.getAbsolutePath());

        if(bitmap != null) {
            previewDialog.setImage(bitmap, adapter.isFirst(fileItem), adapter.isLast(fileItem));
            previewDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.error_load_preview), Toast.LENGTH_SHORT).show();
        }
    }

    public static class FileAdapter extends BaseAdapter {
        /**
         * Per-file row state with no equals or hashCode, so the checked set matches items by
         * identity. Each loadDirectory builds fresh items with checked and highlighted false.
         */
        public static class FileItem {
            File file = null;
            boolean checked = false;
            boolean highlighted = false;
        }

        private String directory = null;
        private GridView gridView = null;
        private FileListActivity activity = null;

        private FileItem[] items = new FileItem[0];
        /**
         * Item shown in yellow; setSelectedItem, selectNext and selectPrevious keep at most one
         * item highlighted at a time.
         */
        private FileItem selectedItem = null;

        /**
         * When true, getView shows a checkbox on every row.
         */
        private boolean selectionMode = false;
        Set<FileItem> checkedItems = new HashSet<>();

        /**
         * context and activity are assigned before loadDirectory because loadDirectory binds rows
         * through getView, which uses both; the context must be a FileListActivity since it is
         * cast to one.
         */
        public FileAdapter(Context context, String startDirectory, GridView gridView) {
            this.context = context;
            this.directory = startDirectory;
            this.gridView = gridView;
            this.activity = (FileListActivity)context;
            loadDirectory(startDirectory);
        }

        /**
         * Deletes every checked file from disk, removes it from the checked set and rescans media
         * for its path. The directory is then reloaded, which replaces all items, and the buttons
         * and grid are refreshed so share and delete turn off once the set is empty.
         */
        public void deleteChecked() {
            for(FileItem fileItem : items) {
                if(fileItem.checked) {
                    fileItem.file.delete();
                    checkedItems.remove(fileItem);

                    scanMedia(context, fileItem.file);
                }
            }

            loadDirectory(directory);

            activity.updateButtons();
            notifyDataSetChanged();
        }

        private Context context;

        /**
         * Replaces items with one unchecked entry per child of the directory, sorted by the shared
         * comparator; a missing or unreadable directory yields an empty grid. It then sets the
         * GridView's height from the measured rows.
         */
        public void loadDirectory(String directory) {
            this.directory = directory;
            File file = new File(directory);
            File[] children = file.listFiles();
            if (children == null) {
                // directory missing or unreadable
                children = new File[0];
            }
            Arrays.sort(children, sortComparator);

            items = new FileItem[children.length];

            for(int i=0;i<children.length;i++) {
                items[i] = new FileItem();
                items[i].file = children[i];
            }

            // Each row is bound through getView with no view to reuse and measured unconstrained,
            // and the heights are summed; those views are not kept.
            int totalHeight = 0;

            for(int i=0; i<getCount();i++) {
                View view = getView(i, null, gridView);
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();

            }

            // update the height
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // Adds one pixel per item after the first: three rows of 100 px give 300 + 2 = 302 px.
            params.height = totalHeight + (getCount() - 1);
            gridView.setLayoutParams(params);
        }

        /**
         * Sets every item's checked flag to the argument and rebuilds the checked set to match,
         * leaving it empty when clearing. Selection mode is switched on in both cases, so
         * checkboxes show after either call.
         */
        public void selectAll(boolean selected) {
            checkedItems.clear();

            if(selected) {
                for (FileItem fileItem : items) {
                    fileItem.checked = selected;
                    checkedItems.add(fileItem);
                }
            } else {
                for (FileItem fileItem : items) {
                    fileItem.checked = selected;
                }
            }

            selectionMode = true;
            notifyDataSetChanged();
        }

        /**
         * Compared by reference, so only an item from the current items array matches; an empty
         * list makes both isFirst and isLast false.
         */
        public boolean isFirst(FileItem item) {
            return items.length > 0 && item == items[0];
        }

        public Set<FileItem> getCheckedItems() {
            return checkedItems;
        }

        public void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
        }

        public boolean isLast(FileItem item) {
            return items.length > 0 && item == items[items.length - 1];
        }

        /**
         * Moves the yellow highlight to item, or clears it when item is null. The grid is
         * refreshed only when the highlight actually changes.
         */
        public void setSelectedItem(FileItem item) {
            if(selectedItem != item) {
                if(selectedItem != null) {
                    selectedItem.highlighted = false;
                }

                selectedItem = item;

                if(selectedItem != null) {
                    selectedItem.highlighted = true;
                }

                notifyDataSetChanged();
            }
        }

        public boolean isSelectionMode() {
            return selectionMode;
        }

        /**
         * Moves the highlight one step forward and returns the new item, or null when nothing is
         * highlighted or the highlighted item is last. With three items and index 1 highlighted,
         * index 2 becomes highlighted; with index 2 highlighted, nothing changes. Unlike
         * setSelectedItem, it does not call notifyDataSetChanged.
         */
        public FileItem selectNext(){
            FileItem result = null;

            for(int i=0; i<items.length; i++) {
                if(items[i] == selectedItem) {
                    if(i < items.length - 1) {
                        selectedItem.highlighted = false;
                        selectedItem = items[i+1];
                        selectedItem.highlighted = true;
                        result = selectedItem;
                    }

                    break;
                }
            }

            return result;
        }

        /**
         * Mirror of selectNext: moves one step back, and returns null at the first item or when
         * nothing is highlighted.
         */
        public FileItem selectPrevious() {
            FileItem result = null;

            for(int i=0; i<items.length; i++) {
                if(items[i] == selectedItem) {
                    if(i > 0) {
                        selectedItem.highlighted = false;
                        selectedItem = items[i-1];
                        selectedItem.highlighted = true;
                        result = selectedItem;
                    }

                    break;
                }
            }

            return result;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            if(items == null)
                return null;

            if(position < 0)
                return null;

            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever loadDirectory reorders or
            // replaces items.
            return position;
        }

        /**
         * Binds one row, reusing convertView and its ViewHolder when one is passed in.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater inflater = null;

            if(convertView == null) {
                inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.image_row, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
                holder.nameView = (TextView)convertView.findViewById(R.id.nameView);
                holder.dateView = (TextView)convertView.findViewById(R.id.dateView);
                holder.item = items[position];

                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                holder.checkBox.setOnCheckedChangeListener(null);

                convertView.setTag(holder);
                holder.checkBox.setTag(holder.item);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            holder.nameView.setText(items[position].file.getName());

            if(items[position].file.isDirectory()) {
                holder.dateView.setText(context.getString(R.string.explorer_directory_indicator));
            } else {
                Date modDate = new Date(items[position].file.lastModified());
                holder.dateView.setText(dateFormat.format(modDate));
            }

            holder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            // The old listener is detached before setChecked, so binding a recycled row does not
            // report a change for the item it showed before and alter that item's flag or the
            // checked set.
            holder.checkBox.setOnCheckedChangeListener(null);

            // The highlighted row gets yellow text and every other row white.
            if(items[position].highlighted) {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.yellow));

            } else {
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
                holder.dateView.setTextColor(context.getResources().getColor(R.color.white));
            }

            holder.checkBox.setChecked(items[position].checked);

            // A new listener on each bind ties the checkbox to this position's item and to the
            // adapter's shared checked set.
            holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(activity, checkedItems, items[position]));

            convertView.setOnClickListener(new FileItemClickListener(activity, items[position]));


            return convertView;
        }

        static class ViewHolder {
            CheckBox checkBox;
            FileItem item;
            TextView nameView;
            TextView dateView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_file_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new FinishClickListener(this));

        // The files are read from a smart_brush folder at the root of external storage.
        String imageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smart_brush";
        File imageDir = new File(imageDirPath);

        gridView = (GridView)findViewById(R.id.imageListView);
        adapter = new FileAdapter(this, imageDir.getAbsolutePath(), gridView);
        gridView.setAdapter(adapter);

        gridView.setOnItemSelectedListener(new GridItemSelectedListener(this));
        gridView.setOnItemClickListener(new GridItemClickListener(this));
        gridView.setOnItemLongClickListener(new GridItemLongClickListener(this));
        shareButton = (Button)findViewById(R.id.shareButton);
        selectAllButton = (Button)findViewById(R.id.selectAllButton);
        deleteButton = (Button)findViewById(R.id.deleteButton);

        // Each icon gets a 20 dp square box pushed down by half its height; at 480 dpi that is
        // left 0, top 30, right 60, bottom 90 px. setCompoundDrawables uses these bounds as set
        // rather than the intrinsic size.
        shareIconOn = getResources().getDrawable(R.drawable.baseline_share_white_36dp);
        shareIconOn.setBounds(0, dpToPixels(20) / 2, dpToPixels(20), 3 * dpToPixels(20) / 2);
        shareIconOff = getResources().getDrawable(R.drawable.baseline_share_white_36dp_off);
        shareIconOff.setBounds(0, dpToPixels(20) / 2, dpToPixels(20), 3 * dpToPixels(20) / 2);
        shareButton.setCompoundDrawables(null, shareIconOn, null, null);

        Drawable selectAllIcon = getResources().getDrawable(R.drawable.select_all_white);
        selectAllIcon.setBounds(0, dpToPixels(20) / 2, dpToPixels(20), 3 * dpToPixels(20) / 2);
        selectAllButton.setCompoundDrawables(null, selectAllIcon, null, null);

        deleteIconOn = getResources().getDrawable(R.drawable.baseline_delete_forever_white_36dp);
        deleteIconOn.setBounds(0, dpToPixels(20) / 2, dpToPixels(20), 3 * dpToPixels(20) / 2);
        deleteIconOff = getResources().getDrawable(R.drawable.baseline_delete_forever_white_36dp_off);
        deleteIconOff.setBounds(0, dpToPixels(20) / 2, dpToPixels(20), 3 * dpToPixels(20) / 2);
        deleteButton.setCompoundDrawables(null, deleteIconOn, null, null);

        shareButton.setOnClickListener(new ShareClickListener(this));
        selectAllButton.setOnClickListener(new SelectAllClickListener(this));
        deleteButton.setOnClickListener(new DeleteClickListener(this));

        previewDialog = new ImagePreviewDialog(this);
        previewDialog.setSwipeListener(new PreviewCallbackListener(this));

        // Runs after the adapter and all four on and off icons exist, since it reads both; with
        // nothing checked yet, share and delete start disabled.
        updateButtons();

        // setup the ad
        setupAd();
    }

    /**
     * Sends one image through the system chooser. From Nougat on, the file is wrapped as a
     * FileProvider content URI under the app's provider authority, and read permission is granted
     * to the receiver, because file URIs exposed to other apps are rejected there. Older versions
     * pass a plain file URI.
     */
    public void shareFile(File file) {
        Intent shareIntent = new Intent();
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.zalbenor.smartbrush.provider", file);
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    /**
     * Works like shareFile for several items, using ACTION_SEND_MULTIPLE with a list of URIs in
     * the order the set yields them; an empty set sends an empty list.
     */
    public void shareFiles(Set<FileAdapter.FileItem> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        Intent shareIntent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (FileAdapter.FileItem item : files) {
                Uri uri = FileProvider.getUriForFile(this, "com.zalbenor.smartbrush.provider", item.file);
                uris.add(uri);
            }

            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            for (FileAdapter.FileItem item : files) {
                uris.add(Uri.fromFile(item.file));
            }
        }

        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        shareIntent.setType("image/*");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
    }

    /**
     * Mirrors the checked set: share and delete are disabled with the dimmed icons while it is
     * empty, and enabled with the normal icons otherwise.
     */
    public void updateButtons() {
        if(adapter.getCheckedItems().size() == 0) {
            shareButton.setCompoundDrawables(null, shareIconOff, null, null);
            deleteButton.setCompoundDrawables(null, deleteIconOff, null, null);
            shareButton.setEnabled(false);
            deleteButton.setEnabled(false);

        } else {
            shareButton.setCompoundDrawables(null, shareIconOn, null, null);
            deleteButton.setCompoundDrawables(null, deleteIconOn, null, null);
            shareButton.setEnabled(true);
            deleteButton.setEnabled(true);

        }
    }

    /**
     * Keeps one item's checked flag and the adapter's checked set in step with its checkbox, then
     * refreshes the buttons.
     */
    public static class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private FileAdapter.FileItem item = null;
        private FileListActivity activity = null;
        private Set<FileAdapter.FileItem> checkedItems = null;

        public CheckChangeListener(FileListActivity activity, Set<FileAdapter.FileItem> checkedItems, FileAdapter.FileItem item) {
            this.activity = activity;
            this.checkedItems = checkedItems;
            this.item = item;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            item.checked = isChecked;

            if(isChecked) {
                checkedItems.add(item);
            } else {
                checkedItems.remove(item);
            }

            activity.updateButtons();
        }
    }
}
