/*
 * Shows the signed-in user's message threads in a list inside a profile tab and keeps them
 * current. addView wires the views and registers a sender built from this object on the
 * application. It then starts MessageListAsyncTask, which loads threads for the stored user id
 * into mChattingList and passes that same list to bindAdapter. refreshTask empties and reloads the
 * list in place, and onBroad updates one thread's comment when called. The touch listener and the
 * two swipe methods share mFirstPos and mFirstTop to decide whether the list or the enclosing
 * scroll view gets vertical drags; onDestroy releases the adapter and clears the registered
 * sender.
 */
package kr.co.dortadex.fringej.gingertab;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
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
import kr.co.dortadex.fringej.fragment.MyFringe_MyProfileFragment;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.app.Activity;

public class MessageList extends GingerTab implements MessageSenderImpl.MessageGetter {

  /**
   * Request code used when a conversation is opened with startActivityForResult.
   */
  public static final int EXTRA_MESSAGE_REFRESH = 4000;
  private ContentManager cm;
  private DisplayMetrics mDisplayMetrics;
  private FringeJMessageListAdapter adapter;
  private org.holoeverywhere.app.Activity mActivity;
  private UserInfo mUserInfo;
  private ListView lv_messagelist;
  /**
   * Shared by both load tasks, the item click handler and onBroad; it stays null if the first load
   * fails, and then refreshTask cannot fill it either.
   */
  private ArrayList<ChattingData> mChattingList;
  /**
   * Wraps this tab as a MessageGetter and is stored on the application; onDestroy clears that
   * stored reference.
   */
  private FringeJApplication.MessageSender mMessageSender;

  public MessageList(Activity activity) {
    this.mActivity = activity;
  }

  @Override
  public void addView(View view) {
    mDisplayMetrics = Utils.getDisplayMetrics(mActivity);
    mUserInfo = UserSession.restore(mActivity);
    cm = ContentManager.getInstance(mActivity);
    lv_messagelist = (ListView) view.findViewById(R.id.messagelist);
    lv_messagelist.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {}

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // Remembered for onTopToBottomSwipe; it is -1 until the list reports its first scroll.
        mFirstPos = firstVisibleItem;
      }
    });

    // Once the profile is scrolled to the bottom, the list takes over touch scrolling
    // from the parent scroll view until it is back at its top.
    lv_messagelist.setOnTouchListener(new View.OnTouchListener() {
      private float downX, upX;
      private float downY, upY;

      @Override
      public boolean onTouch(View view, MotionEvent event) {

        if (MyFringe_MyProfileFragment.isBottomScrollFlag) {
          View v = lv_messagelist.getChildAt(0);
          // Top offset of the first visible row, or 0 when the list has no rows, so an empty list
          // counts as being at its top.
          mFirstTop = (v == null) ? 0 : v.getTop();
          Utils.Log("mFirstPos = " + mFirstPos + " , mFirstTop = " + mFirstTop);
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On touch down the list claims the gesture, so the parent scroll view stops
            // intercepting it.
            getParentScrollView().requestDisallowInterceptTouchEvent(true);
            Utils.Log("ACTION_DOWN!");
            downX = event.getX();
            downY = event.getY();
          } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Utils.Log("ACTION_MOVE!");
            upX = event.getX();
            upY = event.getY();

            // Positive when the finger moves up; for example, down at y=100 and moved to y=130
            // gives -30, a top-to-bottom swipe.
            float deltaY = downY - upY;
            if (Math.abs(deltaY) > MIN_DISTANCE) {
              if (deltaY < 0) {
                onTopToBottomSwipe();
              }
              if (deltaY > 0) {
                onBottomToTopSwipe();
              }
            }
          }
        } else {
          // While the profile is not scrolled to the bottom, the parent keeps intercepting drags.
          getParentScrollView().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event to the ListView, so its own scrolling and item clicks
        // still work.
        return false;
      }
    });

    mMessageSender = new MessageSenderImpl(this);
    ((FringeJApplication) mActivity.getApplicationContext()).setmSender(mMessageSender);

    // mUserInfo.mid is the user id sent with the server request.
    new MessageListAsyncTask().execute(mUserInfo.mid);
  }

  private final int MIN_DISTANCE = 0;
  private int mFirstTop, mFirstPos = -1;

  /**
   * Gives the drag back to the parent only when the first row is item 0 and its top is not above
   * the list edge; with mFirstPos 0 and mFirstTop -12 the list keeps the drag and scrolls up
   * instead.
   */
  public void onTopToBottomSwipe() {
    if (0 == mFirstPos && mFirstTop >= 0) {
      getParentScrollView().requestDisallowInterceptTouchEvent(false);
    } else {
      getParentScrollView().requestDisallowInterceptTouchEvent(true);
    }
  }

  /**
   * An upward drag always stays with the list.
   */
  public void onBottomToTopSwipe() {
    getParentScrollView().requestDisallowInterceptTouchEvent(true);
  }

  /**
   * Initial load behind a cancellable progress dialog; cancelling the dialog cancels the task.
   */
  private class MessageListAsyncTask extends AsyncTask<String, Void, Void> {

    private WebProgressDialog wd;

    @Override
    protected void onPreExecute() {
      wd = WebProgressDialog.show(mActivity, "", "", true, true, null);
      wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          cancel(true);
        }
      });
    }

    @Override
    protected Void doInBackground(String... params) {
      // Runs off the UI thread and writes the shared field directly; null means the fetch failed.
      mChattingList = cm.getFringeJMessageFromServer(params[0], null);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      wd.dismiss();

      // A null list shows a network error toast when offline and a server error toast otherwise.
      if (!isCancelled() && !mActivity.isFinishing()) {
        if (mChattingList != null) {
          bindAdapter(mChattingList);
        } else {
          if (!NetworkCheck.IsNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.text_NetworkFailed),
                Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(mActivity,
                mActivity.getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT)
                .show();
          }
        }
      }
    }
  }

  /**
   * Reload without a dialog that keeps mChattingList as the same object and only swaps its
   * contents.
   */
  private class MessageListRefreshAsyncTask extends AsyncTask<String, Void, Void> {

    private ArrayList<ChattingData> tempList;

    @Override
    protected void onPreExecute() {
      if (mChattingList != null) {
        // Empties the list in place and tells the adapter before the fetch, so the old rows
        // disappear while loading.
        mChattingList.removeAll(mChattingList);
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    protected Void doInBackground(String... params) {
      tempList = cm.getFringeJMessageFromServer(params[0], null);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      if (!isCancelled() && !mActivity.isFinishing()) {
        if (mChattingList != null && tempList != null) {
          // New rows go into the emptied list and a fresh adapter is bound; if either list is
          // null, the same error toasts as the first load appear.
          mChattingList.addAll(tempList);
          bindAdapter(mChattingList);
        } else {
          if (!NetworkCheck.IsNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, mActivity.getString(R.string.text_NetworkFailed),
                Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(mActivity,
                mActivity.getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT)
                .show();
          }
        }
      }
    }
  }

  /**
   * Each call counts a server update and replaces the adapter and click listener; the click
   * handler reads mChattingList rather than the list argument, and both callers pass that field.
   */
  public void bindAdapter(ArrayList<ChattingData> list) {

    CounterStatistics.serverUpdateCounter(mActivity);

    adapter = new FringeJMessageListAdapter(mActivity, list, mDisplayMetrics.widthPixels,
        mDisplayMetrics.heightPixels);

    lv_messagelist.setAdapter(adapter);
    lv_messagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps that land while a refresh has emptied the list.
        if (mChattingList == null || mChattingList.size() == 0) {
          return;
        }

        ChattingData data = mChattingList.get(position);
        // The display name comes from Utils.getNickName with the nickname and id; this name, the
        // thread's mid and its image URL are passed to the conversation screen.
        String userid = Utils.getNickName(data.getUsernick(), data.getUserid());
        String usermid = data.getMid();
        String userprofileimage = data.getImageUrl();

        Intent intent = new Intent();
        intent.setClass(mActivity, MyFringe_MessageActivity.class);
        intent.putExtra("userid", userid);
        intent.putExtra("usermid", usermid);
        intent.putExtra("userprofileimage", userprofileimage);

        mActivity.startActivityForResult(intent, EXTRA_MESSAGE_REFRESH);
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
      }
    });
  }

  public void refreshTask() {
    new MessageListRefreshAsyncTask().execute(mUserInfo.mid);
  }

  /**
   * Recycles and drops the adapter, then clears the sender stored on the application so it no
   * longer refers to this tab.
   */
  public void onDestroy() {
    if (adapter != null) {
      adapter.recycle();
      adapter = null;
    }
    ((FringeJApplication) mActivity.getApplicationContext()).setmSender(null);
  }

  /**
   * Always returns false; when threads exist, it posts work to the UI thread that sets realMsg as
   * the comment of the first thread whose mid matches and then redraws. poweredList is not read.
   */
  @Override
  public boolean onBroad(final String mid, final String realMsg, ArrayList<Integer> poweredList) {

    if (mChattingList == null || mChattingList.size() == 0) {
      return false;
    }

    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Checked again on the UI thread because onDestroy may have dropped the adapter before
        // this runs.
        if (mChattingList == null || adapter == null) {
          return;
        }
        for (int i = 0; i < mChattingList.size(); i++) {
          ChattingData data = mChattingList.get(i);

          if (data.getMid().equals(mid)) {
            data.setComment(realMsg);
            mChattingList.set(i, data);
            adapter.notifyDataSetChanged();
            lv_messagelist.invalidate();
            break;
          }
        }
      }
    });

    return false;
  }
}
