/*
 * Shows three card summaries on a profile tab (uploaded, scrapped and wanted), each with a
 * thumbnail and a count, plus a total in the tab header. addView binds the views, sizes each tile
 * to 1.5 times its width after layout and installs the same touch hand-off used by the message
 * list. It then starts CardAsyncTask, which fetches card data for the inherited usermid and fills
 * the views. Taps on the upload and scrap tiles open the card thumbnail screen for that category,
 * while the want tile only shows a notice. refreshTask reruns the same task, and the three
 * MyFringeCard fields round-trip through the instance state Bundle.
 */
package kr.co.dortadex.fringej.gingertab;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.MyFringe_ThumbnailActivity_Card;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.fragment.MyFringe_MyProfileFragment;
import kr.co.dortadex.fringej.model.CounterStatistics;
import kr.co.dortadex.fringej.model.MyFringeCard;
import kr.co.dortadex.fringej.sax.MyFringeCardXMLHandler;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.WebProgressDialog;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class MyFringeCards extends GingerTab {

  /**
   * Bundle keys for the three saved cards.
   */
  private static final String SAVE_SCRAP = "save_scrap";
  private static final String SAVE_UPLOAD = "save_upload";
  private static final String SAVE_WANT = "save_want";

  private static final String TAG = "GridFragment_MyFringeCards";

  /**
   * Request code used when the thumbnail screen is opened.
   */
  private static final int EXTRA_CARD_REFRESH = 1000;
  private ContentManager cm;
  private ImageView iv_image_scrap;
  private ImageView iv_image_upload;
  private ImageView iv_image_want;
  private View scrap_bg;
  private View upload_bg;
  private View want_bg;
  private TextView tv_count_scrap;
  private TextView tv_count_upload;
  private TextView tv_count_want;
  private TextView tv_scrap_j_count;
  private MyFringeCard mScrap;
  private MyFringeCard mUpload;
  private MyFringeCard mWant;
  private ImageLoader mImageLoader;
  /**
   * One Toast reused by the want tile.
   */
  private Toast mToast;
  private org.holoeverywhere.app.Activity mActivity;
  @SuppressWarnings("unused")
  private View view;

  public MyFringeCards(Activity activity) {
    mActivity = activity;
  }

  @Override
  public void addView(View view) {

    this.scrap_bg = view.findViewById(R.id.scrap_bg);
    this.upload_bg = view.findViewById(R.id.upload_bg);
    this.want_bg = view.findViewById(R.id.want_bg);

    this.iv_image_scrap = (ImageView) view.findViewById(R.id.iv_image_scrap);
    this.iv_image_upload = (ImageView) view.findViewById(R.id.iv_image_upload);
    this.iv_image_want = (ImageView) view.findViewById(R.id.iv_image_want);

    this.tv_count_scrap = (TextView) view.findViewById(R.id.tv_count_scrap);
    this.tv_count_upload = (TextView) view.findViewById(R.id.tv_count_upload);
    this.tv_count_want = (TextView) view.findViewById(R.id.tv_count_want);

    this.tv_scrap_j_count = (TextView) view.findViewById(R.id.tv_scrap_j_count);

    cm = ContentManager.getInstance(mActivity);
    mImageLoader = ImageLoader.getInstance();

    // onImageClickListener is a field initializer, so it is already set when addView runs even
    // though it is declared further down.
    scrap_bg.setOnClickListener(onImageClickListener);
    upload_bg.setOnClickListener(onImageClickListener);
    want_bg.setOnClickListener(onImageClickListener);

    // Posted so it runs after layout, when getWidth is known; a tile 200 pixels wide becomes 300
    // pixels tall.
    scrap_bg.post(new Runnable() {

      @Override
      public void run() {
        int height = (int) (scrap_bg.getWidth() * 1.5);
        scrap_bg.getLayoutParams().height = height;
        scrap_bg.requestLayout();
      }
    });

    upload_bg.post(new Runnable() {

      @Override
      public void run() {
        int height = (int) (upload_bg.getWidth() * 1.5);
        upload_bg.getLayoutParams().height = height;
        upload_bg.requestLayout();
      }
    });

    want_bg.post(new Runnable() {

      @Override
      public void run() {
        int height = (int) (want_bg.getWidth() * 1.5);
        want_bg.getLayoutParams().height = height;
        want_bg.requestLayout();
      }
    });

    // Same touch hand-off as the message list; this tab does not scroll, so mFirstPos stays 0
    // and a downward drag returns the touch to the parent.
    view.setOnTouchListener(new View.OnTouchListener() {
      private float downX, upX;
      private float downY, upY;

      @Override
      public boolean onTouch(View view, MotionEvent event) {

        // The view here is the whole tab rather than a list, so there is no first-child offset to
        // read.
        if (MyFringe_MyProfileFragment.isBottomScrollFlag) {

          Utils.Log("mFirstPos = " + mFirstPos + " , mFirstTop = " + mFirstTop);
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParentScrollView().requestDisallowInterceptTouchEvent(true);
            Utils.Log("ACTION_DOWN!");
            downX = event.getX();
            downY = event.getY();
          } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Utils.Log("ACTION_MOVE!");
            upX = event.getX();
            upY = event.getY();

            // A finger moving down gives a negative value.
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
          getParentScrollView().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false lets the view's own touch handling run as well.
        return false;
      }
    });

    // Runs once per addView call; refreshTask starts another instance.
    new CardAsyncTask().execute();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // The cards from the last load are stored as they are, or as null if no load has finished.
    outState.putParcelable(SAVE_SCRAP, mScrap);
    outState.putParcelable(SAVE_UPLOAD, mUpload);
    outState.putParcelable(SAVE_WANT, mWant);
  }

  /**
   * Only the fields are restored; the counts and images on screen are set by CardAsyncTask.
   */
  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    this.mScrap = savedInstanceState.getParcelable(SAVE_SCRAP);
    this.mUpload = savedInstanceState.getParcelable(SAVE_UPLOAD);
    this.mWant = savedInstanceState.getParcelable(SAVE_WANT);
  }

  @Override
  public void onDestroy() {
    // Cancels any image loads still pending for the three thumbnails.
    mImageLoader.cancelDisplayTask(iv_image_scrap);
    mImageLoader.cancelDisplayTask(iv_image_upload);
    mImageLoader.cancelDisplayTask(iv_image_want);
  }

  /**
   * Loads the card summary behind a cancellable progress dialog; the result lives in handler,
   * which stays null on failure.
   */
  private class CardAsyncTask extends AsyncTask<Void, Void, Void> {

    private WebProgressDialog wd;
    MyFringeCardXMLHandler handler;
    ArrayList<MyFringeCard> tempList;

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
    protected Void doInBackground(Void... params) {
      // usermid is not declared in this class and comes from GingerTab.
      handler = cm.getMyFringeCardFromServer(usermid);
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      wd.dismiss();

      // A null handler means the fetch failed; the toast then reports a network failure when
      // offline and a server failure otherwise.
      if (handler != null) {
        CounterStatistics.serverUpdateCounter(mActivity);
        tempList = handler.getmMyFringeCardList();
        // The upload J count is shown even when the card list is too short to fill the tiles.
        tv_scrap_j_count.setText(String.valueOf(handler.getmMyFringeUploadJCount()));
        // At least three entries are needed, read by position: 0 upload, 1 scrap, 2 want; with
        // fewer, the tiles and the total keep their previous values.
        if (tempList != null && tempList.size() > 2) {
          // One options object serves all three loads: transparent while loading and for empty
          // URIs, and cached in memory and on disk.
          DisplayImageOptions options = new DisplayImageOptions.Builder()
              .showStubImage(android.R.color.transparent)
              .showImageForEmptyUri(android.R.color.transparent).cacheInMemory().cacheOnDisc()
              .bitmapConfig(Bitmap.Config.ARGB_8888).build();
          mUpload = tempList.get(0);
          if (mUpload != null) {
            tv_count_upload.setText(String.valueOf(mUpload.card_upload_count));
            mImageLoader.displayImage(mUpload.thumb, iv_image_upload, options);
          }

          mScrap = tempList.get(1);
          if (mScrap != null) {
            tv_count_scrap.setText(String.valueOf(mScrap.card_scrap_count));
            mImageLoader.displayImage(mScrap.thumb, iv_image_scrap, options);
          }

          mWant = tempList.get(2);
          if (mWant != null) {
            tv_count_want.setText(String.valueOf(mWant.card_wanna_count));
            mImageLoader.displayImage(mWant.thumb, iv_image_want, options);
          }

          // A missing card adds 0; upload 3, scrap 5 and a null want give a total of 8.
          int totalcount = (mUpload != null ? mUpload.card_upload_count : 0)
              + (mScrap != null ? mScrap.card_scrap_count : 0)
              + (mWant != null ? mWant.card_wanna_count : 0);
          getTabtextcount1().setText(String.valueOf(totalcount));
        }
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

  /**
   * Zero, so any vertical movement triggers a swipe method.
   */
  private final int MIN_DISTANCE = 0;
  private int mFirstTop, mFirstPos = 0;

  /**
   * Same rule as in MessageList: the drag goes back to the parent only when the content is at its
   * top.
   */
  public void onTopToBottomSwipe() {
    if (0 == mFirstPos && mFirstTop >= 0) {
      getParentScrollView().requestDisallowInterceptTouchEvent(false);
    } else {
      getParentScrollView().requestDisallowInterceptTouchEvent(true);
    }
  }

  public void onBottomToTopSwipe() {
    getParentScrollView().requestDisallowInterceptTouchEvent(true);
  }

  /**
   * Category 1 opens uploaded cards and category 2 scrapped cards on the thumbnail screen, both
   * for usermid with a left push animation; the want tile only shows a coming-soon toast.
   */
  View.OnClickListener onImageClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {

      switch (v.getId()) {
        case R.id.upload_bg: {
          int cardcateid = 1;
          Intent intent = new Intent();
          intent.setClass(mActivity, MyFringe_ThumbnailActivity_Card.class);
          intent.putExtra("usermid", usermid);
          intent.putExtra("cardcateid", cardcateid);
          mActivity.startActivityForResult(intent, EXTRA_CARD_REFRESH);
          mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }
        case R.id.scrap_bg: {
          int cardcateid = 2;
          Intent intent = new Intent();
          intent.setClass(mActivity, MyFringe_ThumbnailActivity_Card.class);
          intent.putExtra("usermid", usermid);
          intent.putExtra("cardcateid", cardcateid);
          mActivity.startActivityForResult(intent, EXTRA_CARD_REFRESH);
          mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }
        case R.id.want_bg: {
          // The toast is created once, and later taps reset its text and show that same Toast
          // object again.
          if (mToast == null) {
            mToast = Toast.makeText(mActivity, R.string.text_CommingSoon, Toast.LENGTH_SHORT);
          } else {
            mToast.setText(R.string.text_CommingSoon);
          }
          mToast.show();
          break;
        }
      }
    }
  };

  /**
   * Reruns the full load, including the progress dialog, and rewrites the counts, thumbnails and
   * total.
   */
  public void refreshTask() {
    new CardAsyncTask().execute();
  }
}
