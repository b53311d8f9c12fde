/*
 * Background thread that deletes one path through DictUtil.deleteFile and announces the start and
 * the result by broadcast. A static synchronized list records paths under deletion: the
 * constructor adds the path and run removes it after the finish broadcast. isDeleting is therefore
 * true from construction, even before start(), until the work ends.
 */
package com.kk.dict.download;

import android.content.Context;
import android.content.Intent;

import com.kk.dict.util.DictUtil;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DeleteThread extends Thread {

    /**
     * Shared by all instances and synchronized because constructors and run bodies touch it from
     * different threads; two threads for one path add it twice, and each remove drops one copy.
     */
    private static List<String> deletingPaths = Collections
            .synchronizedList(new LinkedList<String>());

    private Context context;
    private int deleteType;
    private String path;

    public DeleteThread(Context context, String path, int deleteType) {
        this.context = context;
        this.path = path;
        this.deleteType = deleteType;
        // Registered by the caller's thread, so a second call for the same path sees it at once.
        deletingPaths.add(path);
    }

    @Override
    public void run() {
        super.run();

        // The start broadcast goes out before any file is touched, so receivers can react before
        // the deletion begins.
        sendDeleteStart();

        boolean deleteSuccess = DictUtil.deleteFile(new File(path));
        sendDeleteFinished(deleteSuccess);

        // Removed only after the finish broadcast, so a receiver checking isDeleting during that
        // broadcast still sees true.
        deletingPaths.remove(path);
    }

    public static boolean isDeleting(String path) {
        return deletingPaths.contains(path);
    }

    private void sendDeleteStart() {
        Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_delete_start");
        // Both broadcasts carry the delete type under param_delete_type so receivers can tell
        // which deletion they concern.
        intent.putExtra("param_delete_type", deleteType);
        context.sendBroadcast(intent);
    }

    private void sendDeleteFinished(boolean result) {
        Intent intent = new Intent("com.kk.dict.dictsw.action.broadcast_delete_finished");
        intent.putExtra("param_delete_type", deleteType);
        intent.putExtra("param_delete_result", result);
        context.sendBroadcast(intent);
    }
}
