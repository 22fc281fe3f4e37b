/*
 * Holds the behaviour shared by the detail pagers over a list of posts. Each item is either an
 * AllCard wrapper that carries its own category, id and author, or a model of the one category
 * given to the constructor. Listeners here read the pager position from the tapped view's tag,
 * look up that page's CommunityViewHolder through mTempList and call the server. Writes go through
 * request, which retries failed replies and reports success through a Runnable. Comments and
 * scrappers are read by AsyncTasks that parse XML and drop their result if the page was rebuilt in
 * the meantime.
 */
package kr.co.dortadex.fringej.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import kr.co.dortadex.fringej.ContentManager;
import kr.co.dortadex.fringej.LoginActivity;
import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.dialog.ImageDialog;
import kr.co.dortadex.fringej.holder.CommunityViewHolder;
import kr.co.dortadex.fringej.model.AllCard;
import kr.co.dortadex.fringej.model.Comment;
import kr.co.dortadex.fringej.model.CommunityDataForm;
import kr.co.dortadex.fringej.model.Scrap;
import kr.co.dortadex.fringej.model.Street;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.sax.CommentXMLHandler;
import kr.co.dortadex.fringej.sax.ScrapListXMLHandler;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.UtilSize;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the detail pagers: one page per item of mResources. The subclasses build the pages and
 * tag their views with the page position; this class keeps the built pages in mTempList and gives
 * them the shared parts: the author's profile link, post delete, scrap toggle, the comment list
 * with paging, writing/editing/deleting comments and the "J PEOPLE" scrapper list.
 * Items are AllCard (cate per item) or the models of one category (cate passed in).
 */
public abstract class BigImagePageAdapter extends PagerAdapter {

	/**
	 * Number of comments the server sends per page. It is used only to work out the page count,
	 * e.g. 23 comments give (23 + 9) / 10 = 3 pages.
	 */
	private static final int COMMENT_PAGE_SIZE = 10;
	/**
	 * Filled by String.format with the category, the post id as a string and the 1-based page
	 * number.
	 */
	private static final String COMMENT_LIST_URL = "http://" + Utils.SERVER_HOST + ":25110/Comment.jsp?COMMAND=GET_COMMENT_LIST&CATE=%s&CID=%s&PAGE=%d";
	private static final String SCRAP_LIST_URL = "http://" + Utils.SERVER_HOST + ":25110/Member.jsp?COMMAND=GET_SCRAP_LIST&CATE=%s&CID=%s";
	/** The "#id1,id2#" block CustomCommentEditText.updateFromHashMap appends to a comment. */
	private static final String MENTION_TAIL = "\\s*#[^#]*#\\s*$";

	protected Context mContext;
	protected ArrayList mResources;
	/**
	 * Built page views keyed by pager position; each view's tag holds its CommunityViewHolder.
	 * Entries leave in destroyItem or recycle.
	 */
	protected Map<Integer, View> mTempList = new HashMap<Integer, View>();
	/**
	 * mServerConnCount counts failed replies in a row inside request and is shared by every
	 * request of this adapter. mOrientation starts from the context's configuration and later
	 * follows setOrientation.
	 */
	protected int mDisplayWidth, mDisplayHeight, mOrientation, mServerConnCount;
	/**
	 * Null when the four-argument constructor is used; AllCard items carry their own category and
	 * never read it.
	 */
	protected String mCate;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options;
	protected ImageDialog imd;
	protected ContentManager cm;
	protected Toast mToast;

	/**
	 * Page loaded when a CommentAsyncTask is made with more false. It starts at 1 and changes only
	 * through its setter.
	 */
	private int mCurrentPageforComment = 1;

	public BigImagePageAdapter(Context context, ArrayList items, int displayWidth, int displayHeight) {
		this(null, context, items, displayWidth, displayHeight);
	}

	public BigImagePageAdapter(String cate, Context context, ArrayList items, int displayWidth, int displayHeight) {
		mCate = cate;
		mContext = context;
		mResources = items;
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
		mOrientation = context.getResources().getConfiguration().orientation;
		cm = ContentManager.getInstance(context);
		mImageLoader = ImageLoader.getInstance();
		// Transparent stub and empty-uri images, so a page shows nothing instead of a placeholder
		// while its picture loads. RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager shows nothing.
		return mResources == null ? 0 : mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A null object has no view to take out of the container.
		if (object == null) {
			return;
		}
		container.removeView((View) object);
		// Removes the map entry only while it still points to this view, so a different view
		// already stored for the same position stays in the map.
		if (mTempList.get(position) == object) {
			mTempList.remove(position);
		}
	}

	/**
	 * Closes the image dialog and the toast and forgets every built page, so no holder is found
	 * afterwards and pending tasks drop their results.
	 */
	public void recycle() {
		if (imd != null && imd.isShowing()) {
			imd.dismiss();
		}
		imd = null;
		if (mToast != null) {
			mToast.cancel();
		}
		mTempList.clear();
	}

	public void setDisplaySize(int displayWidth, int displayHeight) {
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
	}

	public ImageDialog getImd() {
		return imd;
	}

	public void setmCurrentPageforComment(int page) {
		mCurrentPageforComment = page;
	}

	/** Stores the new scrap state in the item at position. */
	public abstract void scrapped(int position, boolean scrapped);

	/** Called after the post was deleted on the server. */
	abstract void removepost();

	/* ------------------------------ item helpers ------------------------------ */

	private Object objOf(int position) {
		// AllCard wraps the real model in obj; a plain model is returned as it is.
		Object item = mResources.get(position);
		return item instanceof AllCard ? ((AllCard) item).obj : item;
	}

	private String cateOf(int position) {
		Object item = mResources.get(position);
		return item instanceof AllCard ? ((AllCard) item).cate : mCate;
	}

	/** The CID the server knows the post by, -1 when there is none. */
	private int cidOf(int position) {
		// Any other item type gives -1, and every server action in this class stops early on -1.
		Object item = mResources.get(position);
		if (item instanceof AllCard) {
			return ((AllCard) item).idx;
		}
		return item instanceof CommunityDataForm ? ((CommunityDataForm) item).idx : -1;
	}

	/** The author's member number. */
	private String midOf(int position) {
		Object item = mResources.get(position);
		if (item instanceof AllCard) {
			return ((AllCard) item).mid;
		}
		return item instanceof CommunityDataForm ? ((CommunityDataForm) item).mid : null;
	}

	/**
	 * The page's root view carries the holder as its tag. Null means the page was never built or
	 * has already been destroyed.
	 */
	private CommunityViewHolder holderOf(int position) {
		View page = mTempList.get(position);
		return page == null ? null : (CommunityViewHolder) page.getTag();
	}

	/**
	 * Returns the user only when a member number is known. Otherwise it opens the login screen and
	 * returns null, and each caller simply stops.
	 */
	private UserInfo loggedInUser() {
		UserInfo userInfo = cm.getmUserInfo();
		if (userInfo != null && !TextUtils.isEmpty(userInfo.mid)) {
			return userInfo;
		}
		Utils.getStartActivity((Activity) mContext, LoginActivity.class, false);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return null;
	}

	private boolean isMine(UserInfo userInfo, String mid) {
		// The author, or any user whose type is "ADM", may edit and delete.
		return userInfo.mid.equals(mid) || "ADM".equals(userInfo.usertype);
	}

	private void showToast(int resId) {
		// One Toast is reused, so quick repeated messages replace its text instead of stacking new
		// toasts.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(resId);
		}
		mToast.show();
	}

	/** Sends url; RESP_003 runs success, a failure is retried 3 times and then offered again. */
	private void request(final String url, final Runnable success) {
		Utils.Log("REQUEST URL = " + url);
		new RequestAsyncTask((Activity) mContext, new RequestAsyncTask.PostexcuteListener() {
			@Override
			public void onpreexecute() {
			}

			@Override
			public String doinbackground(String param) {
				return HttpConnect.checkServer(param);
			}

			@Override
			public void postexcute(String result) {
				Utils.Log("REQUEST RESP = " + result);
				String message = Utils.ServerResponseToastMessage(mContext, result);
				// Only RESP_003 counts as success. Failures at counts 0, 1 and 2 resend at once
				// and raise the count, so the fourth failure in a row opens the dialog and resets
				// the count to 0; a success also resets it.
				if (message.equals("RESP_003")) {
					mServerConnCount = 0;
					success.run();
				} else if (mServerConnCount == 3) {
					mServerConnCount = 0;
					// With no network the server's message is replaced by the network-failure
					// text.
					if (!NetworkCheck.IsNetworkAvailable(mContext)) {
						message = mContext.getString(R.string.text_NetworkFailed);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setPositiveButton(R.string.text_re_request, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starts a new cycle of up to four attempts, because the count was
							// reset above.
							request(url, success);
						}
					});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setMessage(message);
					builder.show();
				} else {
					mServerConnCount++;
					request(url, success);
				}
			}
		}).execute(url);
	}

	/** Downloads url and parses it with handler; false when there is no usable reply. */
	private static boolean load(String url, DefaultHandler handler) {
		// A blocking download; in this class it is called only from the tasks' doInBackground.
		String body = HttpConnect.checkServer(url);
		// An empty reply and a parse error both give false, so the task shows nothing and leaves
		// the page as it was.
		if (TextUtils.isEmpty(body)) {
			return false;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(new InputSource(new StringReader(body)), handler);
			return true;
		} catch (Exception e) {
			Utils.Log("parse failed: " + url + " " + e);
			return false;
		}
	}

	/* --------------------------------- scrap --------------------------------- */

	/** Toggles the scrap of the post at position (INS_SCRAP / DROP_SCRAP). */
	public void scrapupdate(final int position) {
		// The login check comes first, so a visitor is sent to the login screen even for a post
		// without an id.
		final UserInfo userInfo = loggedInUser();
		final int cid = cidOf(position);
		if (userInfo == null || cid == -1) {
			return;
		}
		// Users cannot scrap their own posts. midOf is null for types other than AllCard and
		// CommunityDataForm, so those items pass this check.
		if (userInfo.mid.equals(midOf(position))) {
			showToast(R.string.text_not_scrap_mymid);
			return;
		}
		final Object item = mResources.get(position);
		final Object obj = objOf(position);
		// The current flag comes from the AllCard wrapper when there is one; otherwise the wrapped
		// CommunityDataForm holds it.
		final boolean wasScrapped = item instanceof AllCard ? ((AllCard) item).scrapped : ((CommunityDataForm) obj).scrapped;
		// A scrapped post sends the drop URL and an unscrapped one the insert URL; both take
		// category, member number and post id.
		String url = String.format(wasScrapped ? Utils.UNSCRAP_UPDATE_URL : Utils.SCRAP_UPDATE_URL, cateOf(position), userInfo.mid, String.valueOf(cid));
		request(url, new Runnable() {
			@Override
			public void run() {
				boolean now = !wasScrapped;
				int count;
				if (obj instanceof Street) {
					// The compound assignment updates the model and yields the new value:
					// scrap_count 5 on a post not yet scrapped becomes 6, and 6 is shown.
					count = ((Street) obj).scrap_count += now ? 1 : -1;
				} else {
					count = ((CommunityDataForm) obj).scrap_count += now ? 1 : -1;
				}
				// The subclass stores the new state before any view work, so the data is right
				// even when the page is gone.
				scrapped(position, now);
				CommunityViewHolder holder = holderOf(position);
				// The page was destroyed while the request ran; only the model was updated.
				if (holder == null) {
					return;
				}
				holder.mIv_Scrapped.setImageResource(now ? R.drawable.detail_scrapped_p : R.drawable.detail_scrapped_n);
				if (holder.mTv_scrapper_count != null) {
					holder.mTv_scrapper_count.setText(String.valueOf(count));
				}
				holder.mIv_ScrapToast.setImageResource(now ? R.drawable.scrapped_big_p : R.drawable.scrapped_big_n);
				Utils.setToastAnimation(holder.mIv_ScrapToast, 400);
			}
		});
	}

	/* --------------------------------- listeners --------------------------------- */

	/** The author's picture opens the author's profile. */
	protected View.OnClickListener mUserProfileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The author's picture is tagged with the pager position, and the author is looked up
			// from that item.
			Utils.userProfileClick((Activity) mContext, midOf((Integer) v.getTag()));
		}
	};

	/** A picture in a comment or scrapper row (tagged with the member number) opens that profile. */
	private View.OnClickListener mRowProfileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the member number set in bindMemberRow.
			Utils.userProfileClick((Activity) mContext, (String) v.getTag());
		}
	};

	/** Asks, deletes the post on the server and hands over to removepost(). */
	protected View.OnClickListener mPostDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			final String format = deleteUrlOf(cateOf(position));
			// Categories without a delete URL, and posts without an id, make the tap do nothing.
			if (format == null || cidOf(position) == -1) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("삭제하시겠습니까?");
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The post id is read again when the user confirms.
					request(String.format(format, String.valueOf(cidOf(position))), new Runnable() {
						@Override
						public void run() {
							// The item is taken out of the list only after the server confirms;
							// removepost then lets the subclass react.
							mResources.remove(position);
							notifyDataSetChanged();
							removepost();
						}
					});
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
	};

	private static String deleteUrlOf(String cate) {
		if (Utils.CATE_SNAPWALL.equals(cate)) {
			return Utils.SNAPWALL_FREETALK_POST_DELETE_URL;
		} else if (Utils.CATE_FASHIONTALK.equals(cate)) {
			return Utils.SNAPWALL_FASHIONTALK_POST_DELETE_URL;
		} else if (Utils.CATE_AVSB.equals(cate)) {
			return Utils.AVSB_POST_DELETE_URL;
		} else if (Utils.CATE_MYCOORDI.equals(cate)) {
			return Utils.MYCOORDI_POST_DELETE_URL;
		} else if (Utils.CATE_MARKET.equals(cate)) {
			return Utils.MARKET_POST_DELETE_URL;
		} else if (Utils.CATE_COORDITIP.equals(cate)) {
			return Utils.COORDITIP_POST_DELETE_URL;
		}
		return null;
	}

	/** Sends the text of the page's comment box, with its mentions, as a new comment. */
	protected View.OnClickListener mBtnUploadCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int position = (Integer) v.getTag();
			final CommunityViewHolder holder = holderOf(position);
			if (holder == null || cidOf(position) == -1) {
				return;
			}
			String text = holder.mEt_input_comment.getText().toString();
			// Blank text is not sent and no login is asked for.
			if (text.trim().length() == 0) {
				return;
			}
			UserInfo userInfo = loggedInUser();
			if (userInfo == null) {
				return;
			}
			String comment;
			try {
				// The mention block from the comment box is added to the typed text before the
				// whole is URL-encoded for the query string.
				comment = URLEncoder.encode(text + holder.mEt_input_comment.updateFromHashMap(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return;
			}
			String url = String.format(Utils.COMMENT_UPLOAD_URL, cateOf(position), String.valueOf(cidOf(position)), userInfo.mid, comment);
			request(url, new Runnable() {
				@Override
				public void run() {
					holder.mEt_input_comment.setText("");
					holder.mEt_input_comment.selectPushListClear();
					holder.mEt_input_comment.clearFocus();
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(holder.mEt_input_comment.getWindowToken(), 0);
					// After a new comment the list goes back to its first page; the task made with
					// more true keeps that 1.
					holder.mCommentViewCount = 1;
					new CommentAsyncTask(position, true).execute();
				}
			});
		}
	};

	/** Keeps the pager from taking the touch, and sends a visitor to the login screen first. */
	protected View.OnTouchListener mEt_input_comment_onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stops the pager and other parents from taking the touch, so the comment box can
			// scroll and select text.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			UserInfo userInfo = cm.getmUserInfo();
			if (userInfo == null || TextUtils.isEmpty(userInfo.mid)) {
				// Only the finger lift opens the login screen, so one tap opens it once. Returning
				// true for every event keeps the box from getting focus.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					loggedInUser();
				}
				return true;
			}
			// For a logged-in user, returning false lets the edit text handle the touch as usual.
			return false;
		}
	};

	/** The "COMMENT" tab: shows the comment list again and reloads its page. */
	protected View.OnClickListener mViewComment_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			CommunityViewHolder holder = holderOf(position);
			if (holder != null) {
				selectTab(holder, true);
				// With more true the page the holder was on is reloaded, not the first one.
				new CommentAsyncTask(position, true).execute();
			}
		}
	};

	/** The "J PEOPLE" tab: lists the members who scrapped the post. */
	protected View.OnClickListener mViewScrapper_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			CommunityViewHolder holder = holderOf(position);
			if (holder != null) {
				selectTab(holder, false);
				new ScrapAsyncTask(position).execute();
			}
		}
	};

	/**
	 * Switches colours, underlines and lists between the two tabs. The empty text and the arrows
	 * are hidden here and shown again by the task that loads the chosen tab.
	 */
	private void selectTab(CommunityViewHolder h, boolean comment) {
		int white = mContext.getResources().getColor(android.R.color.white);
		int black = mContext.getResources().getColor(android.R.color.black);
		int dark = mContext.getResources().getColor(R.color.abs__background_holo_dark);
		h.mViewComment.setSelected(comment);
		h.mTv_comment.setTextColor(comment ? white : black);
		h.mIv_comment_underline.setVisibility(comment ? View.VISIBLE : View.GONE);
		h.mTv_comment_count.setTextColor(comment ? white : dark);
		h.mViewScrapper.setSelected(!comment);
		h.mTv_scrapper.setTextColor(comment ? black : white);
		h.mIv_scrapper_underline.setVisibility(comment ? View.GONE : View.VISIBLE);
		h.mTv_scrapper_count.setTextColor(comment ? dark : white);
		h.mList_comment.setVisibility(comment ? View.VISIBLE : View.GONE);
		h.mLinear_scrap.setVisibility(comment ? View.GONE : View.VISIBLE);
		h.mTv_CommentEmpty.setVisibility(View.GONE);
		h.mPrev_comment.setVisibility(View.GONE);
		h.mNext_comment.setVisibility(View.GONE);
	}

	/* ------------------------------ member rows ------------------------------ */

	/**
	 * Fills one member row (layout fringej_messagelist_base): picture with the powered border,
	 * nickname, level and powered icons. The picture opens the member's profile.
	 */
	private void bindMemberRow(View row, String pic, ArrayList<Integer> powered, String level, String nick, String userid, String mid) {
		ImageView ivProfile = (ImageView) row.findViewById(R.id.iv_profile);
		// The picture is sized from the display size with the comment-row ratio.
		ivProfile.setLayoutParams(UtilSize.getProfileSize(mContext, ivProfile, mDisplayWidth, mDisplayHeight, UtilSize.RATIO_BIGIMAGE_COMMENT));
		ivProfile.setTag(mid);
		ivProfile.setOnClickListener(mRowProfileClickListener);
		DisplayImageOptions profileOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.menu_profile_sm_2)
				.showImageForEmptyUri(R.drawable.menu_profile_sm_2)
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new RoundedBitmapDisplayer(mContext, Utils.userProfilePoweredColor(powered), UtilSize.BORDER_DIPS_PROFILE))
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		// While the picture loads, the text parts are filled. A missing or non-numeric level sets
		// resource 0, which leaves the level icon empty.
		mImageLoader.displayImage(pic, ivProfile, profileOptions);
		((TextView) row.findViewById(R.id.user_id)).setText(Utils.getNickName(nick, userid));
		((ImageView) row.findViewById(R.id.user_level)).setImageResource(
				!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level) ? Utils.getLevel(Integer.parseInt(level)) : 0);
		((ImageView) row.findViewById(R.id.user_powered)).setImageResource(Utils.getPowered_Profile(powered));
	}

	/** A list inside the page's scroll view is as tall as all its rows. */
	private void fitListHeight(ListView list) {
		// Each row is measured with unlimited height, at the list's width once it is laid out, or
		// at most the display width before that.
		int height = 0;
		int count = list.getAdapter().getCount();
		int widthSpec = list.getWidth() > 0 ? View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(mDisplayWidth, View.MeasureSpec.AT_MOST);
		for (int i = 0; i < count; i++) {
			View row = list.getAdapter().getView(i, null, list);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// Rows plus the dividers between them: 3 rows of 60 px with a 1 px divider give 180 + 2 =
		// 182.
		params.height = height + list.getDividerHeight() * Math.max(0, count - 1);
		list.setLayoutParams(params);
	}

	/* -------------------------------- comments -------------------------------- */

	/**
	 * Loads one page of the comments of the post at position into its page. With more false the
	 * page is mCurrentPageforComment (the callers set 1), with more true the page the page's holder
	 * is on (moved by the prev/next arrows, kept in mCommentViewCount).
	 */
	public class CommentAsyncTask extends AsyncTask<Void, Void, CommentXMLHandler> {
		private final int position;
		private final CommunityViewHolder holder;
		private final String cate;
		private final int cid;
		private int page;

		public CommentAsyncTask(int position, boolean more) {
			this.position = position;
			holder = holderOf(position);
			cate = cateOf(position);
			cid = cidOf(position);
			if (holder != null) {
				// With more false the page is mCurrentPageforComment. With more true a holder
				// count below 1 becomes 1 and any other value is kept, e.g. count 3 and more true
				// loads page 3.
				if (!more || holder.mCommentViewCount < 1) {
					holder.mCommentViewCount = more ? 1 : mCurrentPageforComment;
				}
				// The page is fixed here, on the calling thread, so later arrow taps that change
				// the holder do not change this task.
				page = holder.mCommentViewCount;
			}
		}

		@Override
		protected CommentXMLHandler doInBackground(Void... params) {
			// A missing page, list or post id gives null, and onPostExecute then does nothing.
			if (holder == null || holder.mList_comment == null || cid == -1) {
				return null;
			}
			CommentXMLHandler handler = new CommentXMLHandler();
			return load(String.format(COMMENT_LIST_URL, cate, String.valueOf(cid), page), handler) ? handler : null;
		}

		@Override
		protected void onPostExecute(CommentXMLHandler handler) {
			// If the page was destroyed or rebuilt while loading, holderOf no longer gives the
			// same holder and the result is dropped.
			if (handler == null || holderOf(position) != holder) {
				return;
			}
			ArrayList<Comment> comments = handler.getmCommentList();
			// An empty page after page 1 means its comments are gone, e.g. the only comment on
			// page 3 was deleted. The holder then moves to page 2 and loads again.
			if (comments.isEmpty() && page > 1) {
				// the last comment of this page is gone: show the page before
				holder.mCommentViewCount = page - 1;
				new CommentAsyncTask(position, true).execute();
				return;
			}
			// The total rides on each comment row; an empty first page means 0.
			int total = comments.isEmpty() ? 0 : comments.get(0).totallistcount;
			holder.mTv_comment_count.setText(String.valueOf(total));
			// The model keeps the new count, so pages built later show it.
			Object obj = objOf(position);
			if (obj instanceof CommunityDataForm) {
				((CommunityDataForm) obj).commentcount = total;
			}

			// One adapter per holder, bound to this pager position; later loads only replace its
			// rows.
			if (holder.mCommentAapter == null) {
				holder.mCommentAapter = new CommentAdapter(position);
				holder.mList_comment.setAdapter(holder.mCommentAapter);
				holder.mList_comment.setOnItemLongClickListener(holder.mCommentAapter);
			}
			holder.mCommentAapter.setComments(comments);
			fitListHeight(holder.mList_comment);

			// With the J PEOPLE tab open the rows and count are updated, but the tab's visibility
			// is left alone.
			if (!holder.mViewComment.isSelected()) {
				return;
			}
			holder.mList_comment.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
			holder.mTv_CommentEmpty.setText(R.string.text_firstcomment);
			holder.mTv_CommentEmpty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
			// Ceiling division: 23 comments give 3 pages, so page 3 shows the previous arrow and
			// no next arrow.
			int pages = (total + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE;
			holder.mPrev_comment.setVisibility(page > 1 ? View.VISIBLE : View.GONE);
			holder.mNext_comment.setVisibility(page < pages ? View.VISIBLE : View.GONE);
			// The arrows use this task's page, so each tap moves one page from the page shown now.
			holder.mPrev_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.mCommentViewCount = page - 1;
					new CommentAsyncTask(position, true).execute();
				}
			});
			holder.mNext_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.mCommentViewCount = page + 1;
					new CommentAsyncTask(position, true).execute();
				}
			});
		}
	}

	/**
	 * The comment rows of one page (layout fringej_messagelist_base). A nickname tap adds that
	 * member to the comment box as a mention; a long press on one's own comment (any comment for
	 * an admin) offers to edit or delete it.
	 */
	public class CommentAdapter extends BaseAdapter implements AdapterView.OnItemLongClickListener {
		private final int mPosition;
		private ArrayList<Comment> mComments = new ArrayList<Comment>();

		/**
		 * mPosition is the pager position of the post, not a row index.
		 */
		CommentAdapter(int position) {
			mPosition = position;
		}

		/**
		 * The adapter keeps the handler's list itself; no copy is made.
		 */
		void setComments(ArrayList<Comment> comments) {
			mComments = comments;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Comment getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The server's comment index serves as the row id.
			return mComments.get(position).idx;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			// Recycled rows are rebound in full below, so nothing is left over from an earlier
			// comment.
			if (row == null) {
				row = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.fringej_messagelist_base, parent, false);
			}
			final Comment comment = mComments.get(position);
			bindMemberRow(row, comment.user_pic, comment.powered, comment.user_level, comment.user_nick, comment.user_id, comment.user_mid);
			((TextView) row.findViewById(R.id.user_date)).setText(
					!TextUtils.isEmpty(comment.user_date) ? Utils.getPeriodTimeGenerator(mContext, comment.user_date) : "");
			((TextView) row.findViewById(R.id.user_message)).setText(shownText(comment));
			row.findViewById(R.id.user_id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommunityViewHolder holder = holderOf(mPosition);
					if (holder != null && !TextUtils.isEmpty(comment.user_id)) {
						holder.mEt_input_comment.addTextView("@" + Utils.getNickName(comment.user_nick, comment.user_id), comment);
					}
				}
			});
			return row;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Comment comment = mComments.get(position);
			UserInfo userInfo = cm.getmUserInfo();
			// Returning false leaves the long press unused when the comment is neither the user's
			// own nor the user an admin.
			if (userInfo == null || TextUtils.isEmpty(userInfo.mid) || !isMine(userInfo, comment.user_mid)) {
				return false;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(new CharSequence[] { "수정", "삭제" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 is the first item (edit); any other index deletes.
					if (which == 0) {
						editComment(comment);
					} else {
						deleteComment(comment);
					}
				}
			});
			builder.show();
			return true;
		}

		private void editComment(final Comment comment) {
			final String shown = shownText(comment);
			// shownText removes exactly this tail, so it is always a prefix. For "nice #12,34#"
			// the box gets "nice" and " #12,34#" is added back on save, keeping the mentions.
			final String mentions = comment.user_description == null ? "" : comment.user_description.substring(shown.length());
			final EditText input = new EditText(mContext);
			input.setText(shown);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(input);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = input.getText().toString();
					if (text.trim().length() == 0) {
						return;
					}
					try {
						// Only the comment index and the encoded text are sent; category and post
						// id are not needed.
						String url = String.format(Utils.COMMENT_UPDATE_URL, String.valueOf(comment.idx), URLEncoder.encode(text + mentions, "UTF-8"));
						request(url, reload);
					} catch (UnsupportedEncodingException e) {
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}

		private void deleteComment(final Comment comment) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("댓글을 삭제하시겠습니까?");
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					request(String.format(Utils.COMMENT_DELETE_URL, String.valueOf(comment.idx)), reload);
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}

		/**
		 * Reloads the page the holder is on. If a delete emptied that page, onPostExecute steps
		 * back one page.
		 */
		private final Runnable reload = new Runnable() {
			@Override
			public void run() {
				new CommentAsyncTask(mPosition, true).execute();
			}
		};
	}

	/** A comment's text without the mention block at its end. */
	private static String shownText(Comment comment) {
		// Removes a trailing "#...#" block and the spaces around it, e.g. "hi #5# " becomes "hi";
		// text without a block is kept as it is.
		return comment.user_description == null ? "" : comment.user_description.replaceFirst(MENTION_TAIL, "");
	}

	/* -------------------------------- scrappers -------------------------------- */

	private class ScrapAsyncTask extends AsyncTask<Void, Void, ScrapListXMLHandler> {
		private final int position;
		private final CommunityViewHolder holder;
		private final String cate;
		private final int cid;

		/**
		 * Category and id are read when the task is made, while the item is surely at this
		 * position.
		 */
		ScrapAsyncTask(int position) {
			this.position = position;
			holder = holderOf(position);
			cate = cateOf(position);
			cid = cidOf(position);
		}

		@Override
		protected ScrapListXMLHandler doInBackground(Void... params) {
			// Same guards as the comment task: no page, no scrapper container or no post id give
			// null.
			if (holder == null || holder.mLinear_scrap == null || cid == -1) {
				return null;
			}
			ScrapListXMLHandler handler = new ScrapListXMLHandler();
			return load(String.format(SCRAP_LIST_URL, cate, String.valueOf(cid)), handler) ? handler : null;
		}

		@Override
		protected void onPostExecute(ScrapListXMLHandler handler) {
			// Also dropped when the user went back to the comment tab before the list arrived.
			if (handler == null || holderOf(position) != holder || !holder.mViewScrapper.isSelected()) {
				return;
			}
			ArrayList<Scrap> scraps = handler.getmScrapList();
			// The count comes from the server's list count, not from the number of rows parsed.
			holder.mTv_scrapper_count.setText(String.valueOf(handler.getmScrapListCount()));
			// Old rows go first, so reopening the tab does not add the same members twice.
			holder.mLinear_scrap.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (Scrap scrap : scraps) {
				View row = inflater.inflate(R.layout.fringej_messagelist_base, holder.mLinear_scrap, false);
				bindMemberRow(row, scrap.user_pic, scrap.powered, scrap.level, scrap.usernickname, scrap.userid, scrap.mid);
				// Scrapper rows reuse the comment row layout without the date and the message.
				row.findViewById(R.id.user_date).setVisibility(View.GONE);
				row.findViewById(R.id.user_message).setVisibility(View.GONE);
				holder.mLinear_scrap.addView(row);
			}
			// The shared empty-text view gets the scrapper message here; selectTab hides it, and
			// the comment task sets its own text again.
			holder.mTv_CommentEmpty.setText("아직 이 글을 스크랩한 사람이 없습니다.");
			holder.mTv_CommentEmpty.setVisibility(scraps.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
