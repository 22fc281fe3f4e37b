/*
 * Turns chat messages into row objects that each build their own view, and feeds them to a list
 * through BaseAdapter. The constructor, addAll and addListRow all pick the row class by chat type.
 * Type 0 becomes a Talk_YourRow carrying the profile image, user id and mid, type 1 becomes a
 * Talk_MyRow, and any other type is dropped. addAll puts a batch in front of the existing rows,
 * while addListRow appends one. Views returned by getView are tracked weakly so that recycle or
 * recycleHalf can pass them to RecycleUtils.
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.dortadex.fringej.adapter.row.Talk_MyRow;
import kr.co.dortadex.fringej.adapter.row.Talk_Row;
import kr.co.dortadex.fringej.adapter.row.Talk_RowType;
import kr.co.dortadex.fringej.adapter.row.Talk_YourRow;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.util.RecycleUtils;

public class FringeJMessageAdapter extends BaseAdapter{
	public static final int CHAT_ROOM_TYPE_YOU 	= 0;	// 상대방 메세지
	public static final int CHAT_ROOM_TYPE_ME	= 1;	// 내 메세지
	private Context mContext;
	private List<Talk_Row> rows;
	private String userProfileImage;
	private String userId;
	private String userMid;
	/**
	 * Weak references let tracked views still be collected. One entry is added on every getView
	 * call, including rebinding a convertView, so the same view can appear more than once.
	 */
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

	private Talk_MyRow.ErrorMessageListener mErrorMessageListener;

	public FringeJMessageAdapter(Context context, List<ChattingData> listChattingData,String profileImage,String userId,String userMid) {
		mContext = context;
		this.userProfileImage = profileImage;
		this.userId = userId;
		this.userMid = userMid;
		rows = new ArrayList<Talk_Row>();

		for (ChattingData data : listChattingData) {
			switch (data.getChatType()) {
			case CHAT_ROOM_TYPE_YOU:
				Talk_YourRow yourrow = new Talk_YourRow(context, LayoutInflater.from(context),data,this.userProfileImage,userId,userMid);
				rows.add(yourrow);
				break;
			case CHAT_ROOM_TYPE_ME:
				Talk_MyRow myrow = new Talk_MyRow(context, LayoutInflater.from(context), data);
				rows.add(myrow);
				break;
			default:
				break;
			}
		}
	}
	

	public void addAll(List<ChattingData> listChattingData)
	{
		List<Talk_Row> imsiList = new ArrayList<Talk_Row>();
		for (ChattingData data : listChattingData) {
			switch (data.getChatType()) {
			case CHAT_ROOM_TYPE_YOU:
				imsiList.add(new Talk_YourRow(mContext, LayoutInflater.from(mContext),data,this.userProfileImage,userId,userMid));
				break;
			case CHAT_ROOM_TYPE_ME:
				Talk_MyRow myrow = new Talk_MyRow(mContext, LayoutInflater.from(mContext), data);
				imsiList.add(myrow);
				break;
			default:
				break;
			}
		}
		// Inserting at index 0 keeps the batch in its own order and above the current rows. For
		// example, rows [c,d] plus a batch [a,b] give [a,b,c,d].
		rows.addAll(0, imsiList);
	}
	@Override
	public int getViewTypeCount() {
		// The ListView requires every row's getViewType to fall in 0 to count-1, so each
		// Talk_RowType constant must map to one of these slots.
		return Talk_RowType.values().length;
	}
	public void addListRow( ChattingData data )
	{
		// There is no default branch, so a message of an unknown type is silently not added.
		switch (data.getChatType()) {
		case FringeJMessageAdapter.CHAT_ROOM_TYPE_YOU:
			Talk_YourRow yourrow = new Talk_YourRow(mContext, LayoutInflater.from(mContext),data,this.userProfileImage,userId,userMid);
			rows.add(yourrow);
			break;
		case FringeJMessageAdapter.CHAT_ROOM_TYPE_ME:
			Talk_MyRow myrow = new Talk_MyRow(mContext, LayoutInflater.from(mContext), data);
			// Only rows added here receive the error listener, and they get whatever listener is
			// set at this moment. Calling setErrorMessageListener later does not reach rows that
			// already exist.
			myrow.setErrorMessageListener(mErrorMessageListener);
			rows.add(myrow);
			break;
		}
	}

	public void setErrorMessageListener(Talk_MyRow.ErrorMessageListener listener) {
		mErrorMessageListener = listener;
	}


	@Override
	public int getItemViewType(int position)
	{
		return rows.get(position).getViewType();
	}
	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself rather than the row or its message.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Talk_Row row = rows.get(position);
		// The row decides whether to reuse convertView or build a new view.
		View view = row.getView(convertView, position);
		mRecycleList.add(new WeakReference<View>(view));
		return view;
	}

	public void recycle() {
		RecycleUtils.recursiveRecycle(mRecycleList);
		// After this call the tracking list is null, so recycle must be the last call on the
		// adapter. A later getView or recycleHalf would throw NullPointerException.
		mRecycleList = null;
	}

	public void recycleHalf() {
		// Integer division leaves the newer half in place. With 5 entries, the 2 oldest are
		// recycled and removed. Removal happens only after recursiveRecycle has finished with the
		// subList view, because structurally changing the backing list invalidates that view.
		int halfSize = mRecycleList.size() / 2;
		List<WeakReference<View>> recycleHalfList = mRecycleList.subList(0, halfSize);
		RecycleUtils.recursiveRecycle(recycleHalfList);
		for(int idx = 0; idx < halfSize; idx++) {
			mRecycleList.remove(0);
		}
	}
}
