/*
 * Builds one chat row of type TALK_MY_ROW around a single ChattingData. It fills a cached holder
 * with the message text and a relative time string. When the data reports a send error, it also
 * shows an error bar with refresh and delete buttons. Those buttons report REFRESH or DELETE, with
 * the row position and the wrapped data, to the ErrorMessageListener if one is set.
 */
package kr.co.dortadex.fringej.adapter.row;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.util.Utils;

public class Talk_MyRow implements Talk_Row{

    /**
     * Codes passed as sendtype to isErrorSelect.
     */
    public static final int REFRESH = 1;
    public static final int DELETE = 2;

    public interface ErrorMessageListener {

        public void isErrorSelect(int sendtype, int position, ChattingData mdata);
    }

    private ErrorMessageListener mErrorMessageListener;
    private Context mContext;

    public void setErrorMessageListener(ErrorMessageListener errorMessageListener) {
        mErrorMessageListener = errorMessageListener;
    }

    private final LayoutInflater inflater;
    private final ChattingData data;

    public Talk_MyRow(Context context, LayoutInflater inflater, ChattingData data) {
        this.data = data;
        this.inflater = inflater;
        this.mContext = context;
    }

    @Override
    public int getViewType() {
        return Talk_RowType.TALK_MY_ROW.ordinal();
    }

    /**
     * The tag of convertView is cast to this row's ViewHolder, so the adapter must only pass in
     * views created for the same view type.
     */
    @Override
    public View getView(View convertView, int position) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            // With a null parent, the layout_* attributes on the layout root are not applied.
            view = (ViewGroup) inflater.inflate(R.layout.fringej_message_my_base, null);

            holder = new ViewHolder();
            holder.myTalk = (TextView) view.findViewById(R.id.tv_my_talk);
            holder.rlError = (RelativeLayout) view.findViewById(R.id.rl_my_networkerror);
            holder.myRefresh = (Button) view.findViewById(R.id.btn_my_networkerror_refresh);
            holder.myDelete = (Button) view.findViewById(R.id.btn_my_networkerror_delete);
            holder.myReadTime = (TextView) view.findViewById(R.id.tv_my_read_time);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches so a reused view does not keep the previous message's
        // error bar. Listeners stay attached while the bar is hidden.
        if (data.isDataSendError()) {
            holder.rlError.setVisibility(View.VISIBLE);

            // The click listeners read the position back from these tags.
            holder.myDelete.setTag(position);
            holder.myRefresh.setTag(position);

            holder.myDelete.setOnClickListener(DeleteClickListener);
            holder.myRefresh.setOnClickListener(RefreshClickListener);
        } else {
            holder.rlError.setVisibility(View.GONE);
        }

        // getText turns null or empty into "", so no earlier text survives on a reused view.
        holder.myTalk.setText(getText(data.getComment()));

        String strDate = Utils.getPeriodTimeGenerator(mContext, data.getTime());
        holder.myReadTime.setText(getText(strDate));

        return view;
    }

    private String getText(String talk) {
        return TextUtils.isEmpty(talk) ? "" : talk;
    }

    /**
     * Belongs to this row object, so it always reports this row's data. If no listener is set, the
     * click does nothing.
     */
    View.OnClickListener DeleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mErrorMessageListener != null) {
                int position = (Integer) v.getTag();
                mErrorMessageListener.isErrorSelect(DELETE, position, data);
            }
        }
    };

    View.OnClickListener RefreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mErrorMessageListener != null) {
                int position = (Integer) v.getTag();
                mErrorMessageListener.isErrorSelect(REFRESH, position, data);
            }
        }
    };

    private static class ViewHolder {

        public TextView myTalk;
        public TextView myReadTime;
        public RelativeLayout rlError;
        public Button myRefresh;
        public Button myDelete;
    }
}
