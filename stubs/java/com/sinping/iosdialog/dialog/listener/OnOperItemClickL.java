// Stand-in for the FlycoDialog-style ActionSheetDialog (com.sinping.iosdialog), not served here: the members this app calls.
package com.sinping.iosdialog.dialog.listener;

import android.widget.AdapterView;
import android.view.View;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
