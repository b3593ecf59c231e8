/*
 * Backs a file-manager list in which each row shows an item's name, optional info text and an
 * icon. The icon is either a per-type bitmap from the static dIcons table or, for pictures and
 * package archives when the settings allow, a thumbnail decoded on a background ImageLoader
 * thread. getView queues missing thumbnails through LoadImage, and the loader decodes them, stores
 * them in mThumbnails keyed by file name and posts UpdDisplayer runnables back to the UI thread.
 * Selection state lives on the items themselves, and iSelectCount mirrors how many are selected,
 * so each method that toggles selection adjusts the count too. Changing the listed path clears the
 * thumbnail cache and any pending loads.
 */
package net.fentarex.gnav.gui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentarex.gnav.R;
import net.fentarex.gnav.Settings;
import net.fentarex.gnav.tool.Tool;
import net.fentarex.gnav.view.ExListItem;
import net.fentarex.gnav.view.ZView;

public class ExListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Indexed by item type (the ZView file type constants), with slot 4 holding the overlay drawn
     * over encrypted items; getView reads it by type without a bounds check, so types must stay
     * below 15.
     */
    public static Bitmap dIcons[]  = new Bitmap[15];

    private Context                        mContext      = null;
    private List<ExListItem>               mItems        = new ArrayList<ExListItem>();
    /**
     * Number of selected items, kept in step by hand with the items' own flags; getSelectItems
     * sizes its result array from it.
     */
    private int                            iSelectCount  = 0;
    /**
     * When false, taps on a row's icon do not toggle selection (see onClick).
     */
    private boolean                        bIconSelect   = true;
    /**
     * Decoded thumbnails keyed by bare file name rather than full path, which is why a path change
     * must clear it; synchronized because the loader thread writes it while getView reads it on
     * the UI thread.
     */
    private Map<Object, Bitmap>            mThumbnails   = Collections.synchronizedMap(new HashMap<Object, Bitmap>());
    /**
     * File names already queued for loading, in request order; getView checks it to avoid queuing
     * a file twice, and checkThumbnails evicts cache entries in this same order.
     */
    private List<String>                   mLoadThumbnails = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Null when neither thumbnail setting is on, in which case LoadImage queues nothing and every
     * row keeps its type icon.
     */
    ImageLoader imgLoaderThread = null;

    private LayoutInflater                 mInflater;
    private String                         sPath = "";

    public ExListAdapter(Context context) {

        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The thread is only created here, and LoadImage starts it on first use; its priority sits
        // one below normal so decoding yields to the UI thread.
        if (Settings.bFMShowThumbnails || Settings.bFMShowApkIcon) {
            imgLoaderThread = new ImageLoader();
            imgLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        }
    }
    
    /**
     * Re-syncs the loader with the current settings: it creates an unstarted thread when either
     * option has been turned on, or interrupts and drops the thread when both are off, which ends
     * its run loop at the wait or at the interrupted check.
     */
    public void changeImageLoadStatus() {
        if ((Settings.bFMShowThumbnails || Settings.bFMShowApkIcon) && imgLoaderThread == null) {
            imgLoaderThread = new ImageLoader();
            imgLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        } else if ((!Settings.bFMShowThumbnails && !Settings.bFMShowApkIcon) && imgLoaderThread != null) {
            imgLoaderThread.interrupt();
            imgLoaderThread = null;
        }
    }

    /**
     * Builds every type icon scaled to an iFMItemSize square; because getView reads dIcons by
     * type, this must run before the list is first drawn and again after the item size setting
     * changes, or the icons keep their old size.
     */
    public static void loadIconByName(Context c) {
        Resources res = c.getResources();
        int i = Settings.iFMItemSize;

        dIcons[ZView.FILE_TYPE_UNKNOWN] = Tool.GetImageEx(res, R.drawable.fs_unknown, i, i);
        dIcons[ZView.FILE_TYPE_UP_FOLDER] = Tool.GetImageEx(res, R.drawable.fs_up, i, i);
        dIcons[ZView.FILE_TYPE_FOLDER] = Tool.GetImageEx(res, R.drawable.fs_folder, i, i);
        dIcons[4] = Tool.GetImageEx(res, R.drawable.fs_encrypt, i, i);
        dIcons[ZView.FILE_TYPE_MSWORD] = Tool.GetImageEx(res, R.drawable.fs_word, i, i);
        dIcons[ZView.FILE_TYPE_APK] = Tool.GetImageEx(res, R.drawable.fs_apk, i, i);
        dIcons[ZView.FILE_TYPE_ARCHIVE] = Tool.GetImageEx(res, R.drawable.fs_archive, i, i);
        dIcons[ZView.FILE_TYPE_AUDIO] = Tool.GetImageEx(res, R.drawable.fs_audio, i, i);
        dIcons[ZView.FILE_TYPE_MSEXCEL] = Tool.GetImageEx(res, R.drawable.fs_excel, i, i);
        dIcons[ZView.FILE_TYPE_PICTURE] = Tool.GetImageEx(res, R.drawable.fs_picture, i, i);
        dIcons[ZView.FILE_TYPE_MSPOWERPOINT] = Tool.GetImageEx(res, R.drawable.fs_powerpoint, i, i);
        dIcons[ZView.FILE_TYPE_TEXT] = Tool.GetImageEx(res, R.drawable.fs_text, i, i);
        dIcons[ZView.FILE_TYPE_WEB] = Tool.GetImageEx(res, R.drawable.fs_web, i, i);
        dIcons[ZView.FILE_TYPE_ACROBAT] = Tool.GetImageEx(res, R.drawable.fs_acrobat, i, i);
    }

    public void setSelectMode(boolean select) {
        bIconSelect = select;
    }

    public void addItem(ExListItem item) {
        mItems.add(item);
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through this adapter; the caller
     * supplies the selection count instead of having it recounted.
     */
    public void setListItemsWithPath(List<ExListItem> it, int select, String path) {
        // Thumbnails are keyed only by file name, so entries from the old folder would otherwise
        // appear for same-named files in the new one.
        if (sPath.compareTo(path) != 0) {
            releaseThumbnails();
        }
        sPath = path;
        mItems = it;
        iSelectCount = select;
    }

    /**
     * Same as the other overload, but it recounts the selected items: a list of five with two
     * already marked leaves iSelectCount at 2.
     */
    public void setListItemsWithPath(List<ExListItem> it, String path) {
        if (sPath.compareTo(path) != 0) {
            releaseThumbnails();
        }
        sPath = path;
        mItems = it;
        iSelectCount = 0;
        for (ExListItem l : mItems) {
            if (l.isSelect()) {
                iSelectCount++;
            }
        }
    }

    public int getCount() {
        return mItems.size();
    }

    public ExListItem getItem(int position) {
        return mItems.get(position);
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Out-of-range positions report false instead of throwing.
     */
    public boolean isSelectable(int position) {
        boolean ret = false;

        try {
            ret = mItems.get(position).isSelectable();
        } catch (IndexOutOfBoundsException aioobe) {
        }

        return ret;
    }

    public List<ExListItem> getListItem() {
        return mItems;
    }

    public int getSelectCount() {
        return iSelectCount;
    }

    public void selectClear() {

        for (ExListItem obj : mItems) {
            if (obj.isSelect()) {
                obj.setSelect(false);
            }
        }
        iSelectCount = 0;
        this.notifyDataSetChanged();
    }

    /**
     * Only selectable items are marked and counted, so 10 items of which 1 is not selectable give
     * a count of 9.
     */
    public void selectAll() {

        iSelectCount = 0;
        for (ExListItem obj : mItems) {
            if (obj.isSelectable()) {
                obj.setSelect(true);
                iSelectCount++;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Flips each selectable item and counts those that end up selected; non-selectable items are
     * neither flipped nor counted.
     */
    public void selectInvert() {
        iSelectCount = 0;
        for (ExListItem obj : mItems) {
            if (obj.isSelectable()) {
                obj.setSelect(!obj.isSelect());
                if (obj.isSelect()) {
                    iSelectCount++;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Every selected name is prefixed with div, so names a and b with div "," give ",a,b"; with
     * nothing selected the result is an empty string.
     */
    public String getSelectListItems(String div) {
        String sSelectFileList = "";

        for (ExListItem obj : mItems) {
            if (obj.isSelect()) {
                sSelectFileList += div + obj.getText();
            }
        }
        return sSelectFileList;
    }

    /**
     * Collects the selected positions in list order; the array length comes from iSelectCount, so
     * it relies on that counter matching the items' flags.
     */
    public int[] getSelectItems() {
        int[] ret = new int[iSelectCount];
        int k = 0;

        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).isSelect()) {
                ret[k] = i;
                k++;
            }
        }

        return ret;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The count is adjusted from the state before the toggle: a selected item decrements it and an
     * unselected one increments it. Out-of-range positions are ignored.
     */
    public void changeSelect(int position) {
        try {
            ExListItem obj = mItems.get(position);

            if (obj != null && obj.isSelectable()) {
                if (obj.isSelect()) {
                    iSelectCount--;
                } else {
                    iSelectCount++;
                }

                obj.setSelect(!obj.isSelect());
                this.notifyDataSetChanged();
            }
        } catch (IndexOutOfBoundsException aioobe) {
        }
    }

    /**
     * Click handler for row icons. getView sets each icon's tag to the item now shown in that row,
     * so a recycled row toggles its present item rather than the one it was created for.
     */
    public void onClick(View v) {
        if (v != null && bIconSelect) {
            ExListItem obj = (ExListItem) ((ImageView) v).getTag();

            if (obj != null && obj.isSelectable()) {
                if (obj.isSelect()) {
                    iSelectCount--;
                } else {
                    iSelectCount++;
                }

                obj.setSelect(!obj.isSelect());
                this.notifyDataSetChanged();
            }
        }
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ExListItem item = null;
        View viewRow = null;
        Bitmap bmp = null;

        item = getItem(position);

        if (convertView == null) { // if it's not recycled, initialize some
                                   // attributes
            viewRow = mInflater.inflate(R.layout.item_fm, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) viewRow.findViewById(R.id.label);
            viewHolder.text.setTextSize(Settings.iFMItemFontSize);
            viewHolder.text.setMinHeight(Settings.iFMItemSize);

            viewHolder.info = (TextView) viewRow.findViewById(R.id.info);
            viewHolder.info.setTextSize(Settings.iFMItemFontSize * 0.6f);

            viewHolder.icon = (ImageView) viewRow.findViewById(R.id.icon);
            viewHolder.icon.setPadding(5, 0, 5, 0);

            ViewGroup.LayoutParams p = viewHolder.icon.getLayoutParams();
            p.width = Settings.iFMItemSize;
            viewHolder.icon.setLayoutParams(p);

            viewHolder.icon.setOnClickListener(this);
            // The icon's tag follows the row's current item (the recycled branch below resets it);
            // the loader compares it with a decoded file's name to drop results for rows that now
            // show another file.
            viewHolder.icon.setTag(item);

            viewRow.setTag(viewHolder);

        } else {
            ((ViewHolder) convertView.getTag()).icon.setTag(item);
            viewRow = convertView;
        }

        ViewHolder holder = (ViewHolder) viewRow.getTag();

        holder.text.setText(item.getText());
        bmp = null;

        // Thumbnails are looked up only for pictures with bFMShowThumbnails or package archives
        // with bFMShowApkIcon, and only once a path is set, because the loader builds the full
        // path from sPath.
        if (((item.getType() == ZView.FILE_TYPE_PICTURE && Settings.bFMShowThumbnails) || (item.getType() == ZView.FILE_TYPE_APK && Settings.bFMShowApkIcon))
                && sPath.length() > 0) {
            try {
                bmp = mThumbnails.get(item.getText());
                // A name still in mLoadThumbnails without a cached bitmap is pending, so it is not
                // queued again. The loader removes failed names from that list, and
                // checkThumbnails removes evicted ones, so a later getView queues those anew.
                if (bmp == null && !mLoadThumbnails.contains(item.getText())) {
                    LoadImage(item.getText(), holder.icon);
                }
            } catch (Exception e) {
                bmp = null;
            }
        }

        // Falls back to the type icon while a thumbnail is pending or when none applies.
        if (bmp == null) {
            bmp = dIcons[item.getType()];
        }

        // Draws the overlay from slot 4 onto a fresh ARGB bitmap the size of the base icon,
        // leaving both shared bitmaps unchanged.
        if (item.isEncrypted()) {
            Bitmap myImage = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(myImage);
            cv.drawBitmap(bmp, 0, 0, null);
            cv.drawBitmap(dIcons[4], 0, 0, null);
            holder.icon.setImageBitmap(myImage);
        } else {
            holder.icon.setImageBitmap(bmp);
        }

        if (item.isSelect()) {
            holder.text.setTextColor(0xff0099cc);
        } else {
            holder.text.setTextColor(0xffffffff);
        }

        if (Settings.bFMShowInfo) {
            holder.info.setText(item.getInfo());
        }

        return viewRow;
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        protected TextView  text;
        protected TextView  info;
        protected ImageView icon;
    }

    /**
     * Once 50 thumbnails are cached, evicts the 30 earliest-requested names from both collections;
     * if the request list runs out first, get(0) throws and both are cleared instead. Example: 50
     * cached and 60 requested, with the first 30 requests all cached, leaves 20 cached and the 30
     * newest requests.
     */
    public void checkThumbnails() {
        if (mThumbnails.size() >= 50) {
            int iCount = 0;
            while (++iCount <= 30) {
                try {
                    mThumbnails.remove(mLoadThumbnails.get(0));
                    mLoadThumbnails.remove(0);
                } catch (Exception e) {
                    mThumbnails.clear();
                    mLoadThumbnails.clear();
                    break;
                }
            }
        }
    }

    /**
     * Drops queued loads before clearing the cache, so the loader has nothing from the old folder
     * left to start; a decode already running still finishes and stores its result.
     */
    public void releaseThumbnails() {
        if (imgLoaderThread != null) {
            imgLoaderThread.clearTask();
        }
        mThumbnails.clear();
        mLoadThumbnails.clear();
    }

    /**
     * Starts the loader on first use, then records the name before queuing so getView won't queue
     * it twice; the task carries the full path built from sPath.
     */
    private void LoadImage(String file, ImageView iv) {
        if (imgLoaderThread != null) {
            if (imgLoaderThread.getState() == Thread.State.NEW) {
                imgLoaderThread.start();
            }
            mLoadThumbnails.add(file);
            imgLoaderThread.addTask(new ImageToLoad(sPath + "/" + file, iv));
        }
    }

    /**
     * Runs on the UI thread: with a bitmap it sets only that row's icon, and with null it redraws
     * the whole list, which the loader requests once its queue empties.
     */
    class UpdDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;

        public UpdDisplayer(Bitmap b, ImageView i) {
            bitmap = b;
            imageView = i;
        }

        public void run() {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                ExListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    private class ImageToLoad {
        public String    path;
        public ImageView imageView;

        public ImageToLoad(String f, ImageView i) {
            path = f;
            imageView = i;
        }
    }

    /**
     * Worker thread that serves ImageToLoad tasks one at a time, newest first, so rows shown most
     * recently load before rows scrolled past. Between tasks it waits on mTask, and addTask and
     * clearTask wake it.
     */
    class ImageLoader extends Thread {
        private List<ImageToLoad> mTask = new ArrayList<ImageToLoad>();

        @Override
        public void run() {
            try {
                while (true) {
                    ImageToLoad img = null;
                    synchronized (mTask) {
                        if (mTask.size() == 0) {
                            mTask.wait();
                        }
                        // The second size check covers a wakeup from clearTask, which notifies
                        // with an empty list.
                        if (mTask.size() != 0) {
                            img = mTask.remove(mTask.size() - 1);
                        }
                    }
                    if (img != null) {
                        // The cache key is the file name after the last slash, matching the item
                        // text that getView looks up.
                        String name  = img.path.substring(img.path.lastIndexOf('/') + 1);
                        Bitmap image = null;

                        // Package archives are told apart by the .apk suffix; everything else goes
                        // to the image decoder.
                        if (img.path.endsWith(".apk")) {
                            image = createIcon(img.path);
                        } else {
                            image = createThumbnail(img.path);
                        }

                        if (image != null) {
                            mThumbnails.put(name, image);
                            ExListItem il = (ExListItem) img.imageView.getTag();
                            
                            // The row may have been recycled for another file during decoding, so
                            // only a row still showing this file gets the bitmap directly.
                            if (il.getText().equals(name)) {
                                UpdDisplayer bd = new UpdDisplayer(image, img.imageView);
                                Activity a = (Activity) img.imageView.getContext();
                                a.runOnUiThread(bd);
                            }

                            // After the last queued task, a null update refreshes the whole list
                            // so that rows which skipped the direct update pick up their cached
                            // thumbnails.
                            if (mTask.size() == 0) {
                                UpdDisplayer bd = new UpdDisplayer(null, img.imageView);
                                Activity a = (Activity) img.imageView.getContext();
                                a.runOnUiThread(bd);
                            }

                            checkThumbnails();
                        } else {
                            // A failed decode is forgotten so that a later getView can queue the
                            // file again.
                            mLoadThumbnails.remove(name);
                        }
                        checkThumbnails();
                    }

                    // Interruption is also seen here after each task; an interrupt during the wait
                    // throws instead, and the outer catch ends the thread the same way.
                    if (Thread.interrupted()) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }

        public void addTask(ImageToLoad file) {
            synchronized (mTask) {
                mTask.add(file);
                mTask.notifyAll();
            }
        }

        public void clearTask() {
            synchronized (mTask) {
                mTask.clear();
                mTask.notifyAll();
            }
        }
        
        /**
         * Reads the archive's package info; pointing the source directories at the file lets
         * loadIcon read the icon from the archive itself. Any failure, including an icon that is
         * not a BitmapDrawable, yields null.
         */
        private Bitmap createIcon(String file) {
            try {
                PackageInfo packageInfo = mContext.getPackageManager().
                        getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);

                if(packageInfo != null) {
                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                    if (Build.VERSION.SDK_INT >= 8) {
                        appInfo.sourceDir = file;
                        appInfo.publicSourceDir = file;
                    }

                    Drawable icon = appInfo.loadIcon(mContext.getPackageManager());
                    
                    return ((BitmapDrawable)icon).getBitmap();
                }
            } catch (Exception e) { 
            }
            
            return null;
        }

        /**
         * Reads only the image size first, then decodes with a sample size equal to the longer
         * side divided by iFMItemSize: 1600x1200 with item size 64 gives 25, while an image
         * smaller than the item size gives 0 and is decoded at full size.
         */
        private Bitmap createThumbnail(String file) throws IOException {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, bounds);

            Bitmap bitmap = null;
            // BitmapFactory reports -1 dimensions when the file cannot be decoded, which leaves
            // the result null.
            if ((bounds.outWidth != -1) && (bounds.outHeight != -1)) {
                int max = bounds.outHeight > bounds.outWidth ? bounds.outHeight // height
                        : bounds.outWidth; // width

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = max / Settings.iFMItemSize;
                bitmap = BitmapFactory.decodeFile(file, opts);
            }

            return bitmap;
        }
    }
}
