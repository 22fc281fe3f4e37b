/*
 * Shows a pull-to-refresh grid of street-fashion thumbnails, loads them from the server through
 * the shared ContentManager, and lets the user open an item's detail screen or toggle a scrap on
 * it. onCreateView builds the grid and wires refresh and load-more listeners, and
 * onActivityCreated then sets the display size and cm before posting the first load, so cm exists
 * before any task reaches doInBackground. StreetCardAsyncTask fetches page "1",
 * StreetCardMoreAsyncTask fetches cm.mCurrentPageforStreet, and both end in bindAdapter, which
 * builds the adapter over cm's shared street list once and only refreshes it afterwards. A double
 * tap runs scrapupdate, which sends an HTTP scrap or unscrap request and retries on failure using
 * mServerConnCount, and onDestroyView cancels the tracked tasks and drops the adapter.
 */
package kr.co.dortadex.fringej.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import kr.co.dortadex.fringej.ImageDetailActivity_Street;
import kr.co.dortadex.fringej.MainActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.adapter.ThumbnailGridAdapter;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.Street;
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

public class GridFragment_Street extends Fragment {
    private final static String TAG = "GridFragment_Street";

    public final static int DATA_INIT = 0;
    public final static int DATA_REFRESH = 1;
    public final static int DATA_MORE = 2;

    private ThumbnailGridAdapter mGridAdapter;
    private GridView mGridView;

    private PullToRefreshGridView mPullRefreshGridView;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Sent as the CATE query parameter of both scrap URLs built in scrapupdate.
     */
    private final static String CATE = "001";
    private Bundle mBundleData;

    private Toast mToast;
    /**
     * Counts consecutive automatic retries of a failed scrap request; it is reset to 0 on success,
     * on reaching 3, and when the user taps re-request.
     */
    private int mServerConnCount;
    private DisplayMetrics outMetrics;
    private ContentManager cm;
    private static final int FADE_ANIM_TIME = 800;
    private ImageView best_dresser;
    /**
     * Request code for the detail activity; onActivityResult reacts only to this code with
     * RESULT_OK.
     */
    private static final int REQUESTCODE_POSITION = 1000;
    /**
     * Each task stores itself here in onPreExecute, so these hold only the most recently started
     * task of each kind, which is what onDestroyView cancels.
     */
    private StreetCardAsyncTask mStreetTask;
    private StreetCardMoreAsyncTask mStreetMoreTask;
    public String mUrlForm;

    /**
     * Loads the first page; the flag decides whether a cancelable progress dialog is shown, and is
     * false for pull-to-refresh because the pull header already shows progress.
     */
    private class StreetCardAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
        private boolean isProgressVisibiltiy;
        private WebProgressDialog wd;

        public StreetCardAsyncTask(boolean isProgressVisibiltiy) {
            this.isProgressVisibiltiy = isProgressVisibiltiy;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set here rather than in the constructor so that retries started from the alert
            // dialog are tracked too.
            mStreetTask = this;
            if (isProgressVisibiltiy) {
                // Cancelling the dialog calls cancel(true), after which AsyncTask delivers
                // onCancelled instead of onPostExecute, so the dialog is dismissed there.
                wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
                wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected ContentManager.ParserResult doInBackground(Void... params) {
            // Always asks for page "1", so a refresh starts over from the first page.
            return cm.getStreetFromServer(getSupportActivity(), "1");
        }

        @Override
        protected void onPostExecute(ContentManager.ParserResult result) {
            super.onPostExecute(result);
            // Only the key "success" binds data; "network_failed" and "server_failed" choose the
            // alert text, and the alert offers a re-request.
            String message = ContentManager.ServerResponseMessage(getSupportActivity(),
                    result);
            if (!TextUtils.isEmpty(message)
                    && "success".equals(message)) {
                // Binds cm's shared list rather than the parsed result itself, since the adapter
                // is built over that shared list.
                bindAdapter(cm.getmSharedStreetList());
            } else {
                int text_resource = 0;
                if ("network_failed".equals(message)) text_resource = R.string.text_NetworkFailed;
                else if ("server_failed".equals(message)) text_resource = R.string.text_ServerFailed;
                AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
                // The retry builds a new task with the same progress flag, because an AsyncTask
                // instance can be executed only once.
                builder.setPositiveButton(R.string.text_re_request, onClickListener);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setMessage(text_resource);
                builder.show();
            }
            // Finishes the pull-to-refresh indicator whether the load succeeded or failed, so the
            // header does not stay in its refreshing state.
            if (mPullRefreshGridView.isRefreshing()) {
                mPullRefreshGridView.onRefreshComplete();
            }
            // wd is created only when the flag is true, so the same flag guards the dismiss.
            if (isProgressVisibiltiy) wd.dismiss();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Same guard as in onPostExecute, since the dialog exists only when progress was
            // requested.
            if (isProgressVisibiltiy) wd.dismiss();
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new StreetCardAsyncTask(isProgressVisibiltiy).execute();
            }
        };
    }

    /**
     * Loads the next page when the last grid item becomes visible and always shows a cancelable
     * progress dialog.
     */
    private class StreetCardMoreAsyncTask extends AsyncTask<Void, Void, ContentManager.ParserResult> {
        private WebProgressDialog wd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mStreetMoreTask = this;
            wd = WebProgressDialog.show(getSupportActivity(), "", "", true, true, null);
            wd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling skips onPostExecute, so the refresh indicator is completed here
                    // instead.
                    cancel(true);
                    if (mPullRefreshGridView.isRefreshing()) {
                        mPullRefreshGridView.onRefreshComplete();
                    }
                }
            });
        }

        @Override
        protected ContentManager.ParserResult doInBackground(Void... params) {
            // The page number is read from cm at run time; this class never advances
            // cm.mCurrentPageforStreet itself.
            return cm.getStreetFromServer(getSupportActivity(), String.valueOf(cm.mCurrentPageforStreet));
        }

        @Override
        protected void onPostExecute(ContentManager.ParserResult result) {
            super.onPostExecute(result);
            String message = ContentManager.ServerResponseMessage(getSupportActivity(),
                    result);
            if (!TextUtils.isEmpty(message)
                    && "success".equals(message)) {
                bindAdapter(cm.getmSharedStreetList());
            } else {
                int text_resource = 0;
                if ("server_failed".equals(message)) text_resource = R.string.text_ServerFailed;
                else if ("network_failed".equals(message)) text_resource = R.string.text_NetworkFailed;
                AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
                builder.setPositiveButton(R.string.text_re_request, onClickListener);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setMessage(text_resource);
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
                // A fresh instance is needed for the retry because an AsyncTask runs only once.
                new StreetCardMoreAsyncTask().execute();
            }
        };
    }

    /**
     * Cancels the tracked tasks so their callbacks stop once the view is gone, and nulls the
     * adapter so the next bindAdapter builds a new one and attaches it to the recreated grid.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mStreetTask != null) mStreetTask.cancel(true);
        if (mStreetMoreTask != null) mStreetMoreTask.cancel(true);
        if (mGridAdapter != null) {
            mGridAdapter.recycle();
            mGridAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGridView = null;

        outMetrics = null;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
        mUrlForm = null;
        cm = null;
    }

    /**
     * Recomputes the display size after rotation and pushes it to the adapter, then notifies it so
     * the cells are laid out again with the new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        outMetrics = Utils.getDisplayMetrics(getSupportActivity());
        mDisplayWidth = outMetrics.widthPixels;
        mDisplayHeight = outMetrics.heightPixels;
        if (mGridAdapter != null) {
            mGridAdapter.setDisplaySize(mDisplayWidth, mDisplayHeight);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.Log("onCreateView");
        View view = inflater.inflate(R.layout.fragment_thumbnail_grid_street, container, false);
        // The scroll to the top is posted with a 100 ms delay rather than run at once.
        view.findViewById(R.id.topmove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGridView != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGridView.setSelection(0);
                        }
                    }, 100);
                }
            }
        });
        best_dresser = (ImageView)view.findViewById(R.id.best_dresser);
        best_dresser.setImageResource(R.drawable.st_fashion_best_dresser_go);
        mPullRefreshGridView = (PullToRefreshGridView) view
                .findViewById(R.id.pull_refresh_grid);

        // Hides the pull indicator and turns off the overscroll-triggered refresh.
        mPullRefreshGridView.setShowIndicator(false);
        mPullRefreshGridView.setPullToRefreshOverScrollEnabled(false);

        mGridView = mPullRefreshGridView.getRefreshableView();

        // A pull runs a first-page load without the progress dialog.
        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                new StreetCardAsyncTask(false).execute();
            }
        });

        // Each time the last item becomes visible a new load-more task is started.
        mPullRefreshGridView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                new StreetCardMoreAsyncTask().execute();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.Log("onActivityCreated");
        // The action bar is changed only when the host is MainActivity: the writing, line,
        // push-history and badge views are hidden and the street-fashion title is set.
        if (getSupportActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getSupportActivity();
            TextView tv_title = activity.getActionBar_TvTitle();

            ImageView iv_writing = activity.getActionBar_IvWriting();
            iv_writing.setVisibility(View.GONE);
            ImageView iv_line2 = activity.getActionBar_IvLine2();
            iv_line2.setVisibility(View.GONE);
            ImageView iv_pushedhistory = activity.getActionBar_Iv_pushhistory();
            iv_pushedhistory.setVisibility(View.GONE);
            TextView mNotificationBadgeTv = activity.getActionBar_mNotificationBadgeTv();
            mNotificationBadgeTv.setVisibility(View.GONE);

            tv_title.setText(R.string.text_Street_Fashion);
        }

        // Display size is read before any load is posted, so the adapter created in bindAdapter
        // receives real dimensions.
        outMetrics = Utils.getDisplayMetrics(getSupportActivity());
        mDisplayWidth = outMetrics.widthPixels;
        mDisplayHeight = outMetrics.heightPixels;

        // Both tasks use cm in doInBackground, so the first load is started only after this
        // assignment.
        cm = ContentManager.getInstance(getSupportActivity());

        best_dresser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                // Pops the entire back stack one entry at a time, executing pending transactions
                // after each pop, before the best-dresser fragment replaces the content.
                while (fm.popBackStackImmediate()) {
                    fm.executePendingTransactions();
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.best_push_left_in, R.anim.best_push_left_out);
                ft.replace(R.id.content, new GridFragment_StreetBest());
                ft.commit();
                fm.executePendingTransactions();
            }
        });
        // Posting defers the first load, with its progress dialog, until the current main-thread
        // message, including onActivityCreated, has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new StreetCardAsyncTask(true).execute();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Utils.Log("onSaveInstanceState");
    }

    /**
     * The arguments are also kept in mBundleData so they can be forwarded to the detail activity
     * as the "bundle" extra.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        mBundleData = args;
    }

    /**
     * Reports a JCARD counter statistic on every successful load, creates the adapter only on the
     * first call, and on later calls only calls notifyDataSetChanged.
     */
    private void bindAdapter(List<Street> data) {
        CounterStatistics.serverUpdateCounterStatistics(getSupportActivity(), CounterStatistics.Status.JCARD);
        if (mGridAdapter == null) {
            mGridAdapter = new ThumbnailGridAdapter<Street>(getSupportActivity(), cm.getmSharedStreetList(), mDisplayWidth, mDisplayHeight);
            mGridAdapter.setImageCrop(false);
            mGridAdapter.setOnTapListener(new TapGestureListener.OnTapListener() {
                @Override
                public void onSingleTap(View animationView, int position, View iv_scrap_jmarker) {
                    Intent i = new Intent(getSupportActivity(), ImageDetailActivity_Street.class);
                    // The adapter position is sent as "extra_image"; the detail screen answers
                    // with "si_idx", which onActivityResult uses to scroll back.
                    i.putExtra("extra_image", position);
                    i.putExtra("bundle", mBundleData);
                    startActivityForResult(i, REQUESTCODE_POSITION);
                    getSupportActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }

                @Override
                public void onDoubleTap(View animationView, int position, View iv_scrap_jmarker) {
                    // A double tap toggles the scrap state of the tapped item.
                    scrapupdate(position, animationView, iv_scrap_jmarker);
                }
            });
            mGridView.setAdapter(mGridAdapter);
        } else {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles the scrap of the item at adapter position id; the local state changes only after the
     * server answers with RESP_003, and failed requests call this method again.
     */
    private void scrapupdate(final int id, final View animationView, final View iv_scrap_jmarker) {
        final UserInfo userInfo = UserSession.restore(getSupportActivity());
        final Street data = (Street) mGridAdapter.getItem(id);
        // Items whose street_idx is -1 are ignored without any feedback.
        if (data.street_idx != -1) {
            // A user cannot scrap their own post; the Toast is reused so repeated taps update one
            // toast instead of making new ones.
            if (data.mid.equals(userInfo.mid)) {
                if (mToast == null) {
                    mToast = Toast.makeText(getSupportActivity(), R.string.text_not_scrap_mymid, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(R.string.text_not_scrap_mymid);
                }
                mToast.show();
            } else {
                String mid = userInfo.mid;
                String cid = String.valueOf(data.street_idx);
                String url;
                // The current scrapped flag chooses DROP_SCRAP or INS_SCRAP, so a scrapped item is
                // unscrapped and an unscrapped item is scrapped.
                if (data.scrapped) {
                    url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=DROP_SCRAP&CATE=%s&MID=%s&CID=%s", CATE, mid, cid);
                    Utils.Log("UNSCRAP_UPDATE_URL = " + url);
                } else {
                    url = String.format("http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=INS_SCRAP&CATE=%s&MID=%s&CID=%s", CATE, mid, cid);
                    Utils.Log("SCRAP_UPDATE_URL = " + url);
                }

                RequestAsyncTask task = new RequestAsyncTask(getSupportActivity(), new RequestAsyncTask.PostexcuteListener() {
                    @Override
                    public void postexcute(String result) {
                        Utils.Log("LIKE UPDATE RESP=" + result);
                        String message = Utils.ServerResponseToastMessage(getSupportActivity(), result);
                        // RESP_003 is the only answer treated as success.
                        if (message.equals("RESP_003")) {
                            mServerConnCount = 0;
                            // The flag flip, the count change and the write back to cm happen
                            // together under the item's lock.
                            synchronized (data) {
                                data.scrapped = !data.scrapped;

                                int resourceId;
                                if (data.scrapped) {
                                    // The scrap count is adjusted locally by one instead of being
                                    // fetched again, and the marker view fades in or out over 500
                                    // ms.
                                    data.scrap_count += 1;
                                    resourceId = R.drawable.scrapped_p;
                                    Utils.setVisibleAnimation(iv_scrap_jmarker, 500);
                                } else {
                                    data.scrap_count -= 1;
                                    resourceId = R.drawable.scrapped_n;
                                    Utils.setGoneAnimation(iv_scrap_jmarker, 500);
                                }
                                // Writes the changed item back into cm's shared list at the same
                                // position id.
                                cm.setmSharedStreet(id, data);
                                if (animationView instanceof ImageView) {
                                    final ImageView ivImage = (ImageView) animationView;
                                    ivImage.setImageResource(resourceId);
                                    Utils.setToastAnimation(ivImage, FADE_ANIM_TIME);
                                }
                            }
                        } else {
                            String text_resource = message;
                            Utils.Log("mServerConnCount = " + mServerConnCount);
                            // after three automatic retries, ask the user whether to try again
                            if (mServerConnCount == 3) {
                                mServerConnCount = 0;
                                // When no network is available, the server message is replaced by
                                // the network-failure text.
                                if (!NetworkCheck.IsNetworkAvailable(getSupportActivity())) {
                                    text_resource = getSupportActivity().getString(R.string.text_NetworkFailed);
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getSupportActivity());
                                builder.setPositiveButton(R.string.text_re_request, OkListener);
                                builder.setNegativeButton(android.R.string.cancel, null);
                                builder.setMessage(text_resource);
                                builder.show();
                            } else {
                                // Trace: the first failure moves the count from 0 to 1 and
                                // retries, and the second and third move it to 2 and 3; the fourth
                                // failure finds 3, resets it and shows the dialog.
                                mServerConnCount++;
                                scrapupdate(id, animationView, iv_scrap_jmarker);
                            }
                        }
                    }

                    private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A user-requested retry resets the counter, which allows another
                            // three automatic retries.
                            mServerConnCount = 0;
                            scrapupdate(id, animationView, iv_scrap_jmarker);
                        }
                    };

                    @Override
                    public void onpreexecute() {
                    }

                    @Override
                    public String doinbackground(String params) {
                        // Runs the HTTP request for the url passed to task.execute and returns the
                        // server response for postexcute.
                        return HttpConnect.checkServer(params);
                    }
                });
                task.execute(url);
            }
        }
    }

    /**
     * After the detail screen closes with RESULT_OK, the grid is refreshed, and 100 ms later the
     * item whose street_idx equals the returned si_idx is selected; for example, si_idx 57 found
     * at list index 12 selects row 12, and if it is not found nothing scrolls.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.Log("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUESTCODE_POSITION:
                    if (mGridAdapter != null) {
                        mGridAdapter.notifyDataSetChanged();
                        // Reads getExtras() without a null check, so a RESULT_OK result for this
                        // request code must carry the extras.
                        final int si_idx = data.getExtras().getInt("si_idx");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < cm.getmSharedStreetList().size(); i++) {
                                    int s_idx = cm.getmSharedStreetList().get(i).street_idx;
                                    if (s_idx == si_idx) {
                                        mGridView.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }, 100);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does the same delayed scroll to the first item as the topmove button's listener.
     */
    public void onTopMove(View v) {
        if (mGridView != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGridView.setSelection(0);
                }
            }, 100);
        }
    }

}
