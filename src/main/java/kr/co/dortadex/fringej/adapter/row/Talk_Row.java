/*
 * Contract for a chat row: its view type index and bound view.
 */
package kr.co.dortadex.fringej.adapter.row;

import android.view.View;

public interface Talk_Row {
    
    int getViewType();
    View getView(View convertView, int position);

}
