/*
 * Shows a single-choice dialog of the storage volume paths passed in, marking the one equal to the
 * stored storage directory. Choosing an item closes the dialog and hands both the stored path and
 * the chosen path to the listener, which has to be set before show.
 */
package com.kk.dict.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.kk.dict.dictsw.R;
import com.kk.dict.dictsw.provider.SettingsProvider;
import com.kk.dict.util.StoragePathManager;

import java.util.List;

/**
 * 选择功能包的存储位置：列出各存储卷，标出当前所在的卷，选中后通知监听者并关闭
 */
public class StoragePickerDialog {

    public interface OnPathSelectedListener {
        void onPackagePathChanged(String oldPath, String newPath);
    }

    private Context mContext;
    private List<StoragePathManager.StorageInfo> mStorageList;
    private OnPathSelectedListener mListener;

    public StoragePickerDialog(Context context, List<StoragePathManager.StorageInfo> storageList) {
        mContext = context;
        mStorageList = storageList;
    }

    public void setOnPathSelectedListener(OnPathSelectedListener listener) {
        mListener = listener;
    }

    public void show() {
        final String currentPath = SettingsProvider.getStorageDir(mContext);
        final String[] paths = new String[mStorageList.size()];
        // Stays -1 when the stored directory matches no volume, which leaves every item unchecked.
        int checkedItem = -1;
        for (int i = 0; i < paths.length; i++) {
            paths[i] = mStorageList.get(i).path;
            // Uses an exact string match; if paths repeat, the last match is the one checked.
            if (paths[i].equals(currentPath)) {
                checkedItem = i;
            }
        }

        new AlertDialog.Builder(mContext)
                .setTitle(R.string.storage_picker_title)
                .setSingleChoiceItems(paths, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Called even when the chosen path equals the current one, so the listener
                        // has to compare the two itself.
                        mListener.onPackagePathChanged(currentPath, paths[which]);
                    }
                })
                .show();
    }
}
