/*
 * Shows the signed-in user's message conversations in a list nested inside a parent scroll view.
 * The list is fetched from the server on an AsyncTask when the activity is created, and fetched
 * again whenever the conversation activity it opens returns. A MessageSenderImpl wrapping this
 * fragment is registered with the application and cleared in onDestroy. The onBroad callback
 * updates the matching row's comment on the UI thread. A touch listener decides, for each drag,
 * whether the list or the parent scroll view handles it, using the first visible position that the
 * scroll listener records.
 */
package kr.co.dortadex.fringej.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.FringeJApplication;
import kr.co.dortadex.fringej.MessageSenderImpl;
import kr.co.dortadex.fringej.MyFringe_MessageActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.FringeJMessageListAdapter;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;

public class ListFragment_MessageList extends CustomScrollViewFragment implements MessageSenderImpl.MessageGetter {

    private DisplayMetrics mDisplayMetrics = null;
    private ListView lv_messagelist = null;
    private UserInfo mUserInfo = null;
    private FringeJMessageListAdapter adapter = null;

    private FringeJApplication.MessageSender mMessageSender = null;

    private ArrayList<ChattingData> mChattingList = null;
    private ContentManager cm = null;

    /**
     * With a threshold of zero, any non-zero vertical movement counts as a swipe.
     */
    private final int MIN_DISTANCE = 0;
    /**
     * Stays -1 until the first onScroll callback; onTopToBottomSwipe only releases the gesture
     * when this is 0.
     */
    private int mFirstPos = -1;
    /**
     * Top pixel of the first visible row, refreshed on every touch while the bottom-scroll flag is
     * set; a negative value means that row is partly scrolled off.
     */
    private int mFirstTop;

    /**
     * Request code for the conversation activity; any result carrying it triggers a refetch,
     * whatever the result code.
     */
    public static final int EXTRA_MESSAGE_REFRESH = 4000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fringej_messagelist_view, container, false);
        lv_messagelist = (ListView) view.findViewById(R.id.messagelist);
        return view;
    }

    /**
     * Refreshes the metrics after rotation so that the next bindAdapter sizes rows with the new
     * width and height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be set before bindAdapter reads widthPixels and heightPixels in the fetch task's
        // onPostExecute.
        mDisplayMetrics = Utils.getDisplayMetrics(getSupportActivity());
        // The restored user's mid is the key sent for both the first fetch and every refresh.
        mUserInfo = UserSession.restore(getSupportActivity());
        cm = ContentManager.getInstance(getSupportActivity());

        lv_messagelist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the first visible row for the top-of-list check in onTopToBottomSwipe.
                mFirstPos = firstVisibleItem;
            }
        });

        lv_messagelist.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY, upX, upY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the flag is false, the parent scroll view may intercept the gesture, so
                // the whole page scrolls instead of the list.
                if (!MyFringe_MyProfileFragment.isBottomScrollFlag) {
                    getParentScrollView().requestDisallowInterceptTouchEvent(false);
                } else {
                    // Child 0 is the first visible row; with no children, mFirstTop stays 0.
                    View v1 = lv_messagelist.getChildAt(0);
                    mFirstTop = 0;
                    if (v1 != null) {
                        mFirstTop = v1.getTop();
                    }

                    Utils.Log("mFirstPos = " + mFirstPos + " , mFirstTop = " + mFirstTop);

                    // On a down event the list claims the gesture, until a move hands it back.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        getParentScrollView().requestDisallowInterceptTouchEvent(true);

                        Utils.Log("ACTION_DOWN!");
                        downX = event.getX();
                        downY = event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                        Utils.Log("ACTION_MOVE!");
                        upX = event.getX();
                        upY = event.getY();

                        // A positive value means the finger moved up and a negative value means it
                        // moved down; for example, down at 300 and move to 340 gives -40, which
                        // calls onTopToBottomSwipe.
                        float deltaY = downY - upY;

                        if ((Math.abs(deltaY)) > MIN_DISTANCE) {
                            if (deltaY < 0) {
                                onTopToBottomSwipe();
                            }

                            if (deltaY > 0) {
                                onBottomToTopSwipe();
                            }
                        }
                    }
                }

                // Returning false lets the ListView still handle the event and scroll itself.
                return false;
            }
        });

        // Registered before the fetch starts; onDestroy clears it.
        mMessageSender = new MessageSenderImpl(this);
        ((FringeJApplication) getSupportActivity().getApplicationContext()).setmSender(mMessageSender);

        new MessageListAsyncTask().execute(mUserInfo.mid);
    }

    /**
     * Initial load; doInBackground assigns mChattingList directly from the worker thread.
     */
    private class MessageListAsyncTask extends AsyncTask<String, Void, Void> {

        private WebProgressDialog wd = null;

        @Override
        protected void onPreExecute() {

            // The dialog is cancelable; cancelling it cancels the task, so the fetched list is
            // never bound.
            wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);

            wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
        }

        @Override
        protected Void doInBackground(String... params) {

            /** 서버에서 나의 메시지 리스트 가져오기! 나의 아이디를 보내서 ~  */
            mChattingList = cm.getFringeJMessageFromServer(params[0], null);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismissed before the early returns so the dialog is never left on screen.
            wd.dismiss();

            if (isCancelled() || getSupportActivity().isFinishing())
                return;

            // A null result means the fetch failed, and the toast text depends on whether the
            // network is available; an empty list is still bound.
            if (mChattingList != null) {
                bindAdapter(mChattingList);
            } else {
                if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {//네트웍 상태 체크
                    Toast.makeText(getSupportActivity(), getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getSupportActivity(), getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
            }
        }

    }

    // Top to Bottom listener
    public void onTopToBottomSwipe() {
        // The drag goes to the parent only when the list is at its very top; for example, with
        // mFirstPos 0 and mFirstTop -12 the list keeps the drag and scrolls back to its first row.
        if (mFirstPos == 0 && mFirstTop >= 0) {
            getParentScrollView().requestDisallowInterceptTouchEvent(false);
        } else {
            getParentScrollView().requestDisallowInterceptTouchEvent(true);
        }

    }

    // Bottom to Top listener
    public void onBottomToTopSwipe() {
        // Upward drags always stay with the list.
        getParentScrollView().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Builds a fresh adapter on every call, including refreshes, and first calls
     * CounterStatistics.serverUpdateCounter. The click listener reads mChattingList rather than
     * the argument; both callers pass that same list.
     */
    public void bindAdapter(ArrayList<ChattingData> sharedCTList) {
        CounterStatistics.serverUpdateCounter(getSupportActivity());
        adapter = new FringeJMessageListAdapter(getSupportActivity(), sharedCTList, mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        lv_messagelist.setAdapter(adapter);

        lv_messagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int _position,
                                    long id) {

                // Guards against clicks before the list has loaded or after it has emptied.
                if (mChattingList == null || mChattingList.size() == 0) return;

                // The click position is used directly as the index into mChattingList.
                ChattingData data = mChattingList.get(_position);
                String userid = Utils.getNickName(data.getUsernick(), data.getUserid());
                String usermid = data.getMid();
                String userprofileimage = data.getImageUrl();

                Intent intent = new Intent();
                intent.setClass(getSupportActivity(), MyFringe_MessageActivity.class);
                intent.putExtra("userid", userid);
                intent.putExtra("usermid", usermid);
                intent.putExtra("userprofileimage", userprofileimage);

                // The result comes back to onActivityResult, which refetches the list.
                startActivityForResult(intent, EXTRA_MESSAGE_REFRESH);
                getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the adapter makes onBroad and onConfigurationChanged skip notifying a view that
        // no longer exists.
        if (adapter != null) {
            adapter.recycle();
            adapter = null;
        }
    }

    @Override
    public void onDestroy() {
        // After the base call, clears the sender registered in onActivityCreated from the
        // application.
        super.onDestroy();
        ((FringeJApplication) getSupportActivity().getApplicationContext()).setmSender(null);
    }

    @Override
    public boolean onBroad(final String mid, final String realMsg, ArrayList<Integer> _pList) {

        // Returns false on every path; updates are dropped while the list is null or empty.
        if (mChattingList == null || mChattingList.size() == 0) return false;

        // This can run off the main thread, so the list update and refresh are posted to the UI
        // thread.
        getSupportActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mChattingList == null) return;
                for (int i = 0; i < mChattingList.size(); i++) {
                    ChattingData data = mChattingList.get(i);
                    // Only the first row whose mid matches gets the new comment, because the loop
                    // breaks there.
                    if (data.getMid().equals(mid)) {
                        data.setComment(realMsg);
                        mChattingList.set(i, data);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            lv_messagelist.invalidate();
                        }
                        break;
                    }
                }
            }
        });

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EXTRA_MESSAGE_REFRESH: {
                // The refresh runs whatever result code the conversation activity returned.
                new MessageListRefreshAsyncTask().execute(mUserInfo.mid);
            }
            break;
        }
    }

    /**
     * Fetches into tempList and then copies it into the existing mChattingList instance, so
     * onBroad and the click listener keep reading the same object.
     */
    private class MessageListRefreshAsyncTask extends AsyncTask<String, Void, Void> {

        private WebProgressDialog wd = null;
        private ArrayList<ChattingData> tempList = null;

        @Override
        protected void onPreExecute() {

            wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);

            wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

            // The shared list keeps its rows during the fetch and is replaced only once new data
            // arrives.
        }

        @Override
        protected Void doInBackground(String... params) {

            tempList = cm.getFringeJMessageFromServer(params[0], null);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            wd.dismiss();

            if (isCancelled() || getSupportActivity().isFinishing())
                return;

            if (tempList != null ) {
                // The first successful refresh adopts the fetched list when no earlier load
                // succeeded; later refreshes replace the contents in place.
                if(mChattingList == null) mChattingList = tempList;
                else {
                    mChattingList.clear();
                    mChattingList.addAll(tempList);
                }
                bindAdapter(mChattingList);
            } else {
                if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {//네트웍 상태 체크
                    Toast.makeText(getSupportActivity(), getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
                } else Toast.makeText(getSupportActivity(), getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
            }
        }

    }

}
