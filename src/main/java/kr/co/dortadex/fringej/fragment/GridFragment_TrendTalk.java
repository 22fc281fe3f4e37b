/*
 * Shows a pull-to-refresh grid of trend talk items loaded from the server through the shared
 * ContentManager. Page "1" loads once after the activity is created and again on each pull; the
 * next page loads each time the last item becomes visible. Both loaders read ContentManager's
 * shared list into bindAdapter, which builds the adapter once and afterwards only notifies it. A
 * single tap opens the detail activity for a result, and its returned position scrolls the grid.
 * Scrap toggling sends a request and retries on failure; onDestroy nulls mPullRefreshGridView,
 * which is how late tasks know the view is gone.
 */
package kr.co.dortadex.fringej.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.ImageDetailActivity_TrendTalk;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter_TrendTalk;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.TrendTalk;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.tapgesture.TapGestureListener;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.TextView;

public class GridFragment_TrendTalk extends Fragment {

    private static final String TAG = "ThumbnailGridFragment";

    public static final int DATA_INIT = 0;
    public static final int DATA_REFRESH = 1;
    public static final int DATA_MORE = 2;

    /**
     * Duration handed to Utils.setToastAnimation when the scrap icon changes after a successful
     * toggle.
     */
    private final static int FADE_ANIM_TIME = 800;

    private static final int REQUESTCODE_WRITING = 2000;
    /**
     * Request code for the detail activity; onActivityResult handles only this code, and only with
     * RESULT_OK.
     */
    private static final int REQUESTCODE_POSITION = 1000;

    /**
     * Read in onActivityCreated and again in onConfigurationChanged, then handed to the adapter so
     * it can size thumbnails to the screen.
     */
    private DisplayMetrics outMetrics;
    private int mDisplayWidth, mDisplayHeight;

    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridView;
    private ThumbnailGridAdapter_TrendTalk mGridAdapter;

    /**
     * Arguments kept from setArguments and forwarded unchanged to the detail activity under the
     * "bundle" extra.
     */
    private Bundle mBundleData;
    /**
     * Count of consecutive failed scrap requests, shared by every scrapupdate call; set back to 0
     * on success, when the give-up dialog appears and when the user asks to retry.
     */
    private int mServerConnCount;
    private Toast mToast;

    /**
     * Category code placed in the CATE parameter of both scrap URLs.
     */
    private static final String CATE = "004";

    /**
     * Obtained in onActivityCreated before the first load is posted; it holds the shared item
     * list, the page counter and the refresh flag that the tasks use.
     */
    private ContentManager cm;
    public String mUrlForm;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recycled adapter is dropped so that, after the view is recreated, the next bindAdapter
        // builds a new one against the new grid.
        if (mGridAdapter != null) {
            mGridAdapter.recycle();
            mGridAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the grid is the signal both tasks check in onPostExecute to skip view updates
        // after the fragment is gone.
        mPullRefreshGridView = null;
        mGridView = null;
        outMetrics = null;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
        mUrlForm = null;
        cm = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rotation changes width and height, so the size is read again and the adapter redrawn
        // with it.
        outMetrics = Utils.getDisplayMetrics(getSupportActivity());
        mDisplayWidth = outMetrics.widthPixels;
        mDisplayHeight = outMetrics.heightPixels;
        if (mGridAdapter != null) {
            mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.Log("onCreateView");

        View v = inflater.inflate(R.layout.fragment_thumbnail_grid, container, false);
        v.findViewById(R.id.include1).setVisibility(View.GONE);

        v.findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mGridView == null) {
                    return;
                }

                // mGridView is read when the runnable runs, 100 ms after the click, not at click
                // time.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mGridView.setSelection(0);
                    }
                }, 100);
            }
        });

        mPullRefreshGridView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
        mPullRefreshGridView.setShowIndicator(false);
        mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);
        mGridView = mPullRefreshGridView.getRefreshableView();

        // Set a listener to be invoked when the list should be refreshed.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull reloads page "1" without the progress dialog; that task's onPostExecute
                // ends the pull indicator with onRefreshComplete.
                new TrendTalkCardAsyncTask(false).execute();
            }
        });

        // Load the next page when the last item becomes visible
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A new task starts on every last-item event, each with its own progress dialog;
                // the page it asks for comes from cm.mCurrentPageforTrendTalk, which nothing in
                // this class changes.
                new TrendTalkCardMoreAsyncTask().execute();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Utils.Log("onActivityCreated");

        // Action bar items are adjusted only when the host is MainActivity; other hosts keep their
        // bar as is.
        if (getSupportActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getSupportActivity();
            TextView tv_title = activity.getActionBar_TvTitle();

            ImageView iv_writing = activity.getActionBar_IvWriting();
            iv_writing.setVisibility(View.GONE);

            activity.getActionBar_IvLine2().setVisibility(View.GONE);
            activity.getActionBar_Iv_pushhistory().setVisibility(View.GONE);
            activity.getActionBar_mNotificationBadgeTv().setVisibility(View.GONE);
            tv_title.setText(R.string.text_Trend_Talk);
        }

        outMetrics = Utils.getDisplayMetrics(getSupportActivity());
        mDisplayWidth = outMetrics.widthPixels;
        mDisplayHeight = outMetrics.heightPixels;

        cm = ContentManager.getInstance(getSupportActivity());

        // Posting defers the first load to a later pass of the main looper, after
        // onActivityCreated has returned and cm has been set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new TrendTalkCardAsyncTask(true).execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Utils.Log("onSaveInstanceState");
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        mBundleData = bundle;
    }

    /**
     * Loads page "1"; the flag chooses whether a cancelable progress dialog is shown, true for the
     * first load and false for pull-to-refresh.
     */
    private class TrendTalkCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {

        private WebProgressDialog wd;
        private boolean isProgressVisibiltiy;

        public TrendTalkCardAsyncTask(boolean isProgressVisibiltiy) {
            this.isProgressVisibiltiy = isProgressVisibiltiy;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (isProgressVisibiltiy) {
                wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
                // Cancelling the dialog cancels the task, so AsyncTask calls onCancelled instead
                // of onPostExecute and the dialog is dismissed there.
                wd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        TrendTalkCardAsyncTask.this.cancel(true);
                    }
                });
            }
        }

        @Override
        protected ContentManager.ParserResult doInBackground(Void... params) {
            // Runs off the main thread; it returns only a parse status, while the items themselves
            // are read back later from cm.getmSharedTrendTalkList().
            return cm.getTrendTalkFromServer(getSupportActivity(), "1");
        }

        @Override
        protected void onPostExecute(ContentManager.ParserResult result) {
            super.onPostExecute(result);

            // The fragment was destroyed while the task ran, so there is no view left to update.
            if (mPullRefreshGridView == null) {
                // wd exists only when the dialog was shown, so every dismiss is guarded by the
                // same flag.
                if (isProgressVisibiltiy)
                    wd.dismiss();
                return;
            }

            String messageString = ContentManager.ServerResponseMessage(getSupportActivity(), result);

            // Only the message "success" binds data; any other message leads to the retry dialog.
            if (!TextUtils.isEmpty(messageString) && "success".equals(messageString)) {
                bindAdapter(cm.getmSharedTrendTalkList());
            } else {
                int msgResId = 0;
                // "server_failed" and "network_failed" map to their own strings.
                if ("server_failed".equals(messageString)) {
                    msgResId = R.string.text_ServerFailed;
                } else if ("network_failed".equals(messageString)) {
                    msgResId = R.string.text_NetworkFailed;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
                // The retry button starts a fresh task with the same dialog flag as this one,
                // through the listener field below.
                builder.setPositiveButton(R.string.text_re_request, onClickListener);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setMessage(msgResId);
                builder.show();
            }

            // Ends the pull indicator whether the load succeeded or failed.
            if (mPullRefreshGridView.isRefreshing()) {
                mPullRefreshGridView.onRefreshComplete();
            }

            // Cleared after every first-page load, success or failure; the more-task never touches
            // it.
            cm.isRefreshCategory = false;

            if (isProgressVisibiltiy)
                wd.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (isProgressVisibiltiy)
                wd.dismiss();
        }

        /**
         * Field initializer, so each task instance builds its own listener, which reads that
         * instance's isProgressVisibiltiy.
         */
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new TrendTalkCardAsyncTask(isProgressVisibiltiy).execute();
            }
        };

    }

    /**
     * Loads the page named by ContentManager's counter and always shows a cancelable progress
     * dialog.
     */
    private class TrendTalkCardMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {

        private WebProgressDialog wd;

        public TrendTalkCardMoreAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
            wd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    TrendTalkCardMoreAsyncTask.this.cancel(true);

                    // Cancelling skips onPostExecute, so a running pull indicator is ended here
                    // instead.
                    if (mPullRefreshGridView.isRefreshing()) {
                        mPullRefreshGridView.onRefreshComplete();
                    }

                }
            });
        }

        @Override
        protected ContentManager.ParserResult doInBackground(Void... params) {
            return cm.getTrendTalkFromServer(getSupportActivity(), String.valueOf(cm.mCurrentPageforTrendTalk));
        }

        @Override
        protected void onPostExecute(ContentManager.ParserResult result) {
            super.onPostExecute(result);

            // The fragment was destroyed while the task ran, so there is no view left to update.
            if (mPullRefreshGridView == null) {
                wd.dismiss();
                return;
            }

            String messageString = ContentManager.ServerResponseMessage(getSupportActivity(), result);

            if (!TextUtils.isEmpty(messageString) && "success".equals(messageString)) {
                // Binds the same shared list as the first-page task, so the grid shows whatever
                // ContentManager holds after this request.
                bindAdapter(cm.getmSharedTrendTalkList());
            } else {
                int msgResId = 0;
                // Same message mapping as the first-page task, checked in the other order.
                if ("network_failed".equals(messageString)) {
                    msgResId = R.string.text_NetworkFailed;
                } else if ("server_failed".equals(messageString)) {
                    msgResId = R.string.text_ServerFailed;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
                builder.setPositiveButton(R.string.text_re_request, onClickListener);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setMessage(msgResId);
                builder.show();
            }

            if (mPullRefreshGridView.isRefreshing()) {
                mPullRefreshGridView.onRefreshComplete();
            }

            wd.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            wd.dismiss();
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry repeats the request with a new task, which reads the page counter again.
                new TrendTalkCardMoreAsyncTask().execute();
            }
        };

    }

    /**
     * Records a JCARD statistics event on each successful load, refreshes and next pages included.
     * The first call builds the adapter from imageList; later calls ignore imageList and only
     * notify, so new data shows only if it is in the list the adapter was built with.
     */
    private void bindAdapter(List<TrendTalk> imageList) {
        CounterStatistics.serverUpdateCounterStatistics(getSupportActivity(), CounterStatistics.Status.JCARD);
        if (mGridAdapter == null) {
            mGridAdapter = new ThumbnailGridAdapter_TrendTalk(getSupportActivity(), imageList, mDisplayWidth, mDisplayHeight);
            mGridAdapter.setOnTapListener(new TapGestureListener.OnTapListener() {
                @Override
                public void onSingleTap(View animationView, int position, View iv_scrap_jmarker) {
                    Intent i = new Intent(getSupportActivity(), ImageDetailActivity_TrendTalk.class);
                    // The tapped position goes to the detail activity as "extra_image"; on
                    // RESULT_OK it answers with "position".
                    i.putExtra("extra_image", position);
                    i.putExtra("bundle", mBundleData);
                    // Started from the fragment so the result arrives in this fragment's
                    // onActivityResult.
                    startActivityForResult(i, REQUESTCODE_POSITION);

                    getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

                @Override
                public void onDoubleTap(View animationView, int position, View iv_scrap_jmarker) {
                }
            });
            mGridView.setAdapter(mGridAdapter);
        } else {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the scrap state of an item on the server, retrying on failure.
     * 
     * @param id
     *            : position of the item in the adapter
     * @param animationView
     *            : scrap image view to update
     */
    private void scrapupdate(final int id, final View animationView) {
        UserInfo info = UserSession.restore(getSupportActivity());
        final TrendTalk item = mGridAdapter.getItem(id);
        // Items with idx -1 are skipped and no request is sent for them.
        if (item.idx == -1) {
            return;
        }

        String mid = info.mid;
        String cid = String.valueOf(item.idx);

        String param;

        // An item that is already scrapped gets DROP_SCRAP, any other gets INS_SCRAP. Example:
        // unscrapped item idx 57 sends INS_SCRAP with CID=57; on "RESP_003" it becomes scrapped
        // and shows scrapped_p.
        if (item.scrapped) {
            param = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s", CATE, mid, cid);
            Utils.Log("UNSCRAP_UPDATE_URL = " + param);
        } else {
            param = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s", CATE, mid, cid);
            Utils.Log("SCRAP_UPDATE_URL = " + param);
        }

        RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(), new RequestAsyncTask.PostexcuteListener() {
            @Override
            public void postexcute(String result) {
                Utils.Log("LIKE UPDATE RESP=" + result);

                String responseMessage = Utils.ServerResponseToastMessage(getSupportActivity(), result);
                // "RESP_003" is the only response taken as success; the flag flips only then,
                // never before the server confirms.
                if (responseMessage.equals("RESP_003")) {
                    mServerConnCount = 0;
                    item.scrapped = !item.scrapped;

                    final int drawable;
                    if (item.scrapped) {
                        drawable = R.drawable.scrapped_p;
                    } else {
                        drawable = R.drawable.scrapped_n;
                    }

                    // The new state is written back into ContentManager's shared list at the same
                    // position, so later binds and the detail screen see it.
                    cm.setmSharedTrendTalk(id, item);

                    if (animationView instanceof ImageView) {
                        ImageView ivImage = (ImageView) animationView;
                        ivImage.setImageResource(drawable);
                        Utils.setToastAnimation(ivImage, FADE_ANIM_TIME);
                    }
                } else {
                    Utils.Log("mServerConnCount = " + mServerConnCount);

                    // Trace: the first failure finds the count at 0, raises it to 1 and retries;
                    // later failures raise it to 2 and 3; the failure after that finds 3 and shows
                    // the dialog. That is four requests in all before the user is asked.
                    if (mServerConnCount == 3) {
                        mServerConnCount = 0;
                        String messageString = responseMessage;

                        // With no network, the server's message is replaced by the network-failed
                        // text.
                        if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {
                            messageString = getSupportActivity().getString(R.string.text_NetworkFailed);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
                        builder.setPositiveButton(R.string.text_re_request, OkListener);
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.setMessage(messageString);
                        builder.show();
                    } else {
                        ++mServerConnCount;
                        scrapupdate(id, animationView);
                    }
                }
            }

            @Override
            public void onpreexecute() {
            }

            @Override
            public String doinbackground(String result) {
                // The URL built above comes in as the argument, and the request runs on the task's
                // background thread.
                return HttpConnect.checkServer(result);
            }

            // Retry resets the count, so the user's retry gets a full new round of four requests.
            private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mServerConnCount = 0;
                    scrapupdate(id, animationView);
                }
            };

        });
        task.execute(param);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.Log("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUESTCODE_POSITION:
                if (mGridAdapter != null) {
                    mGridAdapter.notifyDataSetChanged();

                    if (data != null) {
                        // getInt returns 0 when "position" is missing, so the grid then goes to
                        // the first item.
                        final int position = data.getExtras().getInt("position");
                        Utils.Log("pos=" + position);
                        // The scroll is deferred 100 ms, after the notify above; mGridView is read
                        // when the runnable runs.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                mGridView.setSelection(position);
                            }
                        }, 100);
                    }
                }
                break;
            }

        }
    }

    /**
     * Same jump to the first item as the topmove button's listener, but callable from outside this
     * fragment.
     */
    public void onTopMove(View v) {
        if (mGridView == null) {
            return;
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                mGridView.setSelection(0);
            }
        }, 100);
    }

}
