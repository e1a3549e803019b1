/*
 * A one-button info dialog: the constructor puts the MultiChoiceDialog parent in single-button
 * mode, and Builder collects content and title, then creates, titles and shows the dialog in a
 * single build() call.
 */
package com.dratavia.uikit.dialog;

import android.content.Context;

/**
 * Title and content with a single confirm button.
 */
public class InfoDialog extends MultiChoiceDialog {

    public InfoDialog(Context context, String content) {
        super(context, content);
        setSingle(true);
    }

    public static class Builder {
        private final Context mContext;
        private String content;
        private String title;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Creates and shows the dialog.
         */
        public InfoDialog build() {
            // build() already shows the dialog, so callers must not call show() again; a title
            // that was never set is passed on as null.
            InfoDialog dialog = new InfoDialog(mContext, content);
            dialog.setTitle(title);
            dialog.show();
            return dialog;
        }
    }
}
