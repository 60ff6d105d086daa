/*
 * Stand-in for Facebook's share dialog. Facebook is a service that is not rebuilt here: this
 * dialog takes the content the app would post and writes what it would share to the log.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    /**
     * Only writes the shared action and title to the log, where Facebook's ShareDialog opens a
     * share screen.
     */
    public void show(ShareContent content) {
        String text = content.getClass().getSimpleName();
        if (content instanceof ShareOpenGraphContent) {
            ShareOpenGraphContent story = (ShareOpenGraphContent) content;
            ShareOpenGraphAction action = story.getAction();
            ShareOpenGraphObject object = action.getObject(story.getPreviewPropertyName());
            text = action.getActionType() + " " + object.getString("og:title");
        }
        Log.i("ShareDialog", "share " + text);
    }
}
