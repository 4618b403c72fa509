/*
 * Callback for a click on a list item's view, with any extra arguments the caller supplies.
 */
package com.velvonex.sdk.iapi;

import android.view.View;

public interface RecyclerViewItemUIClickListener {

    void recyclerViewUIOnClick(View view, Object... objects);

}
