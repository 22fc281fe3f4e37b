/*
 * Shows a one-to-one conversation with the user whose id and mid arrive in the launching intent.
 * On start it loads the first page of history through ContentManager in a background task, builds
 * the adapter and jumps to the end. Scrolling to the first row while the list has not moved
 * fetches the next page. Sending URL-encodes the input, calls the server through HttpConnect and
 * adds the text as a sent row on "RESP_003". Incoming messages come through onBroad, from a
 * MessageSenderImpl that a background thread re-creates and stores on the application every five
 * seconds until onDestroy clears isMessageConn. The flags mLockListView and mLockSend, which the
 * tasks set and clear, keep loads and sends from overlapping, while mPageCount and listmoreOk
 * track paging.
 */
package kr.co.dortadex.fringej;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.dortadex.fringej.adapter.FringeJMessageAdapter;
import kr.co.dortadex.fringej.adapter.row.Talk_MyRow;
import kr.co.dortadex.fringej.model.ChattingData;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.Utils;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.TextView;

public class MyFringe_MessageActivity extends Activity implements View.OnClickListener, MessageSenderImpl.MessageGetter , Talk_MyRow.ErrorMessageListener {
	private static final String TAG = "FringeJ_MessageActivity";
	/**
	 * Static, so it is shared by all instances; it is reset to 1 in onCreate and to 0 in onDestroy
	 * once an adapter exists.
	 */
	public static int count_totalmessage = 1;

	private ContentManager cm;
	
	private ListView mLvChatting;										// 채팅 ListView
	private ArrayList<ChattingData> mChattingDataList;					// 채팅 데이터 리스트
	private FringeJMessageAdapter mChatBaseAdapter;					// 채팅 아답터
	private EditText mEtInput;											// 메시지 입력창
	private UserInfo mUserInfo;
	private MessageSenderImpl mMessageSender;

	/**
	 * True while a page load task runs; onScroll starts no further load while it is set.
	 */
	private boolean mLockListView;
	/**
	 * True from the start of a send until its server reply is handled; onClick ignores send taps
	 * meanwhile.
	 */
	private boolean mLockSend;
	/**
	 * Latest scroll state, read by the touch listener on ACTION_UP.
	 */
	private int mScrollState;
	/**
	 * Index just past the last visible row (first visible plus visible count), compared with the
	 * adapter count when the input is tapped.
	 */
	private int mOnScreenCount;

	private String mUserid;
	private String mUsermid;
	private String mUserProfileImage;
	
	/**
	 * Top of the list's on-screen rectangle, recorded after each load and zeroed when a load
	 * starts; onScroll loads more only while the current top still equals it.
	 */
	private int oldRect;
    /**
     * Page number sent to the server; it advances only after a non-empty page.
     */
    private int mPageCount = 1;
    /**
     * Cleared when the first page holds fewer than 15 rows, when a later page is empty, or when
     * the first load fails; once cleared no more pages are requested.
     */
    private boolean listmoreOk = true;
    /**
     * True while a finger is down or the list is scrolling; the keyboard is hidden only when it is
     * false.
     */
    private boolean isListTouchState;
    /**
     * Loop condition of the sender thread started in onCreate; onDestroy sets it to false.
     */
    private boolean isMessageConn = true;
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        	Utils.Log("onScrollListener");
        	// Recorded before the empty check so the input tap logic sees a current value even
        	// with no rows.
        	mOnScreenCount = firstVisibleItem + visibleItemCount;
        	if(mChattingDataList == null || mChattingDataList.size() == 0) {
        		return;
        	}
        	
        	Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            final int top = rect.top;
            // 맨 위에 도달했고 리스트 위치가 그대로이면 이전 메시지를 더 불러옴
            if( firstVisibleItem == 0 && !mLockListView && listmoreOk) {
            	// Example: after a load oldRect is 120; when row 0 is visible and the list's top
            	// is still 120, page mPageCount is fetched.
            	if(oldRect == top) {
            		// Own mid first, then the partner's mid, matching the order
            		// getFringeJMessageFromServer receives them.
            		new MessageMoreAsyncTask().execute(mUserInfo.mid, mUsermid);
            		return;
            	}
            }
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	mScrollState = scrollState;
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.fringej_message);
		
		count_totalmessage = 1;
		cm = ContentManager.getInstance(MyFringe_MessageActivity.this);
		
		// 자신의 id
		mUserInfo = UserSession.restore(this);
		
		// Action Bar Setting
		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		// Custom bar keeps only the back arrow and the title; the other icons and dividers are
		// hidden.
		View customActionBar = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_default, null);
		customActionBar.findViewById(R.id.iv_menubar).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.iv_writing).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line1).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.line2).setVisibility(View.GONE);
		ImageView iv_back = (ImageView) customActionBar.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		customActionBar.findViewById(R.id.iv_pushhistory).setVisibility(View.GONE);
		customActionBar.findViewById(R.id.notificationBadgeTv).setVisibility(View.GONE);
		ab.setCustomView(customActionBar);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowCustomEnabled(true);

		// 대화 상대 userid, usermid 받아오기
		mUserid = getIntent().getStringExtra("userid");
		if(!TextUtils.isEmpty(mUserid)) {
			TextView mActionBar_TvTitle = (TextView) customActionBar.findViewById(R.id.tv_title);
			// Only the part before the first "@" is kept, e.g. "kim@host" becomes "kim"; the
			// trimmed value is also used for the empty-view greeting and the adapter.
			if(mUserid.contains("@")) {
				String[] rec = mUserid.split("@");
				mUserid = rec[0];
				mActionBar_TvTitle.setText(mUserid);
			} else {	
				mActionBar_TvTitle.setText(mUserid);
			}
		}
		
		mUsermid = getIntent().getStringExtra("usermid");
		
		mUserProfileImage = getIntent().getStringExtra("userprofileimage");
		
		final TextView btn_send = (TextView) findViewById(R.id.tv_upload_comment);
		// The send button starts without a listener; the TextWatcher attaches this activity only
		// while the field holds non-whitespace text.
		btn_send.setOnClickListener(null);
		
		mLvChatting = (ListView) findViewById(R.id.messagelist);		
		mLvChatting.setOnTouchListener(new View.OnTouchListener() {
		    private int X_TOP_LEFT = 157;
		    private int Y_TOP_LEFT = 388;
		    private int X_BOTTOM_RIGHT = 473;
		    private int Y_BOTTOM_RIGHT = 570;
		    
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false at the end so the ListView still gets the event and scrolls
				// normally.
				final int action = event.getAction();
	            switch (action) {
	               case MotionEvent.ACTION_DOWN: {
	            	   isListTouchState = true;
	            	   break;
	               } 
	               case MotionEvent.ACTION_UP: {
	            	   // Lifting a finger mid-scroll or mid-fling keeps the touch state, while
	            	   // lifting it when idle clears it, so a plain tap hides the keyboard and a
	            	   // scroll does not.
	            	   if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	            		   isListTouchState = true;
	            	   } else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
	            		   isListTouchState = false;
	            	   }
	            	   break;
	               }
	               case MotionEvent.ACTION_MOVE: {
	            	   isListTouchState = true;
	            	   break;
	               }
	            }
	            
	            // mEtInput is assigned further down in onCreate; touch events arrive only after
	            // onCreate returns.
	            if(mEtInput.isFocused() && !isListTouchState) {
	            	mEtInput.clearFocus();
	            	InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }	            
				return false;
			}
		});
		
		mLvChatting.setOnScrollListener(onScrollListener);

		// 입력된 메세지 Edit Text
		mEtInput = (EditText) findViewById(R.id.et_input_comment);
		mEtInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChatBaseAdapter != null) {
				
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(inputMethodManager.isAcceptingText()) {
						// Scrolls to the end only when the user is within three rows of it, e.g.
						// 20 rows and mOnScreenCount 17 gives 17 <= 17.
						if (mChatBaseAdapter.getCount() - 3 <= mOnScreenCount) {
							Utils.Log("Software Keyboard was shown");
							scrollMyListViewToBottom();
						}
					}
				}
			}
		});
		
		mEtInput.addTextChangedListener(new TextWatcher() {
			
			private boolean checkEmpty(EditText etText) {
			    // Returns true when the field holds at least one non-whitespace character.
			    return etText.getText().toString().trim().length() > 0;
			}
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the innermost check decides in practice: "   " passes the length test but
				// trims to nothing, so the listener is removed.
				if(s.length()>= 1) {
					if(!s.toString().matches("")) {
						if(checkEmpty(mEtInput)) {
							btn_send.setOnClickListener(MyFringe_MessageActivity.this);
						} else {
							btn_send.setOnClickListener(null);
						}
					} else {
						btn_send.setOnClickListener(null);
					}
				} else {
					btn_send.setOnClickListener(null);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// Every five seconds a new MessageSenderImpl is built with this activity as its
		// MessageGetter and handed to the application; the loop ends after onDestroy clears
		// isMessageConn.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(isMessageConn) {
					mMessageSender = new MessageSenderImpl(MyFringe_MessageActivity.this);
					((FringeJApplication) getApplicationContext()).setmSender(mMessageSender);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		
		
		final Handler mHandler = new Handler();
		// Posting defers the first load until onCreate has returned and the rest of setup is done.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				new MessageAsyncTask().execute(mUserInfo.mid, mUsermid);
			}
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void scrollMyListViewToTop(final int position) {
		// Posting lets the selection apply after any pending layout of the list.
		mLvChatting.post(new Runnable() {

			@Override
			public void run() {
				/*
				 * for posting a command to the end of the message queue that
				 * listView is attached to.
				 */
				mLvChatting.setSelection(position);
			}
		});
	}

	private void scrollMyListViewToBottom() {
		// The 200 ms delay gives the list time to lay out a newly added row before selecting it.
		mLvChatting.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				mLvChatting.setSelection(mChatBaseAdapter.getCount());
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter exists only after a successful first load, so the counter is reset only
		// then.
		if (mChatBaseAdapter != null) {
			mChatBaseAdapter.recycle();
			count_totalmessage = 0;
		}
		
		isMessageConn = false;
		((FringeJApplication) getApplicationContext()).setmSender(null);	
	}

	/*************************************************************************
	 * onClick Event
	 *************************************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;

		case R.id.tv_upload_comment:
			// Drops the tap while a previous send is still waiting for its reply.
			if (!mLockSend)
				sendChattingMessage();
			break;
		}
	}

	private void sendChattingMessage() {
		final String message = mEtInput.getText().toString();
		String encodingMesage = null;
		try {
			// Encoding makes spaces and non-ASCII text valid in the query string, e.g. a space
			// becomes "+".
			encodingMesage = URLEncoder.encode(message, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// MID is the own mid, MID2 the partner's and CONTENTS the encoded text.
		final String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Message.jsp?COMMAND=SEND_MSG&MID=%s&MID2=%s&CONTENTS=%s",
				mUserInfo.mid, mUsermid, encodingMesage);
		Utils.Log("FRINGEJ_MESSAGE_UPLOAD = " + url);
		
		// The raw text goes along so the list row shows it unencoded.
		new MessageRequestAsyncTask().execute(url, message);
		
	}

	@Override
	public boolean onBroad(String mid, String message, ArrayList<Integer> powered) {
		// Returns true only when the message came from the current partner and was added; other
		// senders are left unhandled here.
		if(mUsermid.equals(mid)) {
			addReceiverMessage(mid, message, powered);
			return true;
		}					
		return false;
	}
	
	/*************************************************************************
	 * addChattingData
	 *************************************************************************/

	/*** 수신된 메시지 ***/
	private void addReceiverMessage(final String mid, final String message, final ArrayList<Integer> powered) {
		// Received messages use chat type 0; sent ones use 1.
		addChattingData(message, mid, powered, 0, false);
	}

	private void addChattingData(final String message, final String usermid, final int usertype, final boolean isError) {
		addChattingData(message, usermid, null, usertype, isError);
	}
	
	/*** 생성된 메시지 ***/
	private void addChattingData(final String message, final String usermid, final ArrayList<Integer> powered, final int usertype, final boolean isError) {
		// The timestamp is local device time at the moment the row is created, not a server time.
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		final String time = sdf.format(new Date(currentTime));
		
		final ChattingData chatting = new ChattingData();
		chatting.setMid(usermid);
		chatting.setComment(message);
		chatting.setChatType(usertype);
		chatting.setPowered(powered);
		chatting.setTime(time);
		chatting.setDataSendError(isError);
		
		// runOnUiThread lets this be called from any thread; if the first load has not yet built
		// the adapter, the row is dropped.
		runOnUiThread( new Runnable() {
			public void run() {			
				if (mChatBaseAdapter != null) {
					mChatBaseAdapter.addListRow(chatting);
					mChatBaseAdapter.notifyDataSetChanged();
					mLvChatting.invalidate();
					scrollMyListViewToBottom();
						
				}	
			}
		});		
	}

	@Override
	public void isErrorSelect(int select, int position, ChattingData data) {		
		// Both choices only log the list size and position.
		switch (select) {
		case 1:
			Utils.Log("listsize = " + mChatBaseAdapter.getCount());
			Utils.Log("position = " + position);
			break;

		case 2:
			Utils.Log("listsize = " + mChatBaseAdapter.getCount());
			Utils.Log("position = " + position);
			break;
		}
	}
	
	/*** 쓰레드 처리 ***/
	
	private class MessageAsyncTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			mLockListView = true;
			setSupportProgressBarIndeterminateVisibility(true);
			oldRect = 0;
		}

		
		@Override
		protected Void doInBackground(String... params) {
				// The result is stored straight into the field the adapter is later built from.
				mChattingDataList = cm.getFringeJMessageFromServer(params[0], params[1], mPageCount);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled() && !isFinishing()) {
				setSupportProgressBarIndeterminateVisibility(false);
				
				if (mChattingDataList != null) {
					// An empty history shows a greeting header instead of rows and leaves the page
					// count unchanged.
					if(mChattingDataList.size() == 0) {	//서버로 부터 받아온 아이템이 없는 경우
						View emptyView = View.inflate(MyFringe_MessageActivity.this, R.layout.fringej_message_emptyview, null);
						TextView tv_userid = (TextView) emptyView.findViewById(R.id.tv_userid);
						String s = String.valueOf(!TextUtils.isEmpty(mUserid) ? mUserid : "");
						String textUserId = new StringBuilder(s).append("님과 대화를 시작합니다.").toString();
						tv_userid.setText(textUserId);
						mLvChatting.addHeaderView(emptyView);
						
					} else {
						mPageCount ++;
					}
					    
					// A short first page means no older messages remain, e.g. 9 rows stops further
					// paging.
					if(mChattingDataList.size() < 15) {	//로딩된 아이템 개수가 perpage 보다 작으면 더 불러오지 않음
						listmoreOk = false;
					}
					
					// The adapter is created only here, so sends and received messages before this
					// point are not shown.
					mChatBaseAdapter = new FringeJMessageAdapter(	// 채팅 ListView에 Adapter
							MyFringe_MessageActivity.this, mChattingDataList, mUserProfileImage, mUserid, mUsermid);
					
					mLvChatting.setAdapter(mChatBaseAdapter);
					
				    // Recording the top arms onScroll to fetch older pages when row 0 is reached.
				    Rect rect = new Rect();
			        mLvChatting.getGlobalVisibleRect(rect);
				    oldRect = rect.top;
					mLvChatting.setSelection(mChatBaseAdapter.getCount());
										
				} else {
					// Failure shows a network message when offline and a server message otherwise,
					// and stops paging.
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),	getString(R.string.text_NetworkFailed),	Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
					}	
					listmoreOk = false;
					
				}
			}
			
			// Unlocks even when cancelled or finishing so no load stays blocked.
			mLockListView = false;
		}
	}
	
	/**
	 * Fetches the next page when onScroll detects the top of the list.
	 */
	private class MessageMoreAsyncTask extends AsyncTask<String, Void, Void> {
	    private ArrayList<ChattingData> tempList;
		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
			mLockListView = true;
			oldRect = 0;
		}
		@Override
		protected Void doInBackground(String... params) {
			tempList = cm.getFringeJMessageFromServer(params[0], params[1], mPageCount);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (!isCancelled() && !isFinishing()) {
				setSupportProgressBarIndeterminateVisibility(false);
				
				if (tempList != null) {		
					// Unlike the first load, any non-empty page advances paging, even with fewer
					// than 15 rows; only an empty page stops it.
					if(tempList.size() != 0) {
						mPageCount ++;
					} else {
						listmoreOk = false;
					}
					
					mChatBaseAdapter.addAll(tempList);
					mChatBaseAdapter.notifyDataSetChanged();
					// Selects the row whose index equals the number just loaded, e.g. row 15 after
					// a 15-row page.
					mLvChatting.setSelection(tempList.size());
					mLvChatting.postInvalidate();
					
					 // Re-records the top so the next scroll to row 0 can trigger another page.
					 Rect rect = new Rect();
				     mLvChatting.getGlobalVisibleRect(rect);
				     oldRect = rect.top;		

					
				} else {	
					if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
						Toast.makeText(getApplicationContext(),	getString(R.string.text_NetworkFailed),	Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getBaseContext(), getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();
					}	
					
				}
			}
			
			mLockListView = false;
		}
	}
	
	/**
	 * Sends one message and adds it to the list according to the server's reply.
	 */
	private class MessageRequestAsyncTask extends AsyncTask<String, Void, String> {
		private String message;
		@Override
		protected void onPreExecute() {
			mLockSend = true;
			// The field is cleared at once; the text survives in params[1], and clearing makes the
			// TextWatcher remove the send listener.
			mEtInput.setText("");
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected String doInBackground(String... params) {
			message = params[1];
			// Returns the server's response text, which onPostExecute compares with "RESP_003".
			return HttpConnect.checkServer(params[0]);
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(final String result) {
			if (isCancelled() || isFinishing())
				return;
			setSupportProgressBarIndeterminateVisibility(false);
			
			// "RESP_003" is treated as success and the text is added as a sent row (type 1).
			if (result.equals("RESP_003")) {
				addChattingData(message, mUsermid, 1, false);
								
			} else {
				if (!NetworkCheck.IsNetworkAvailable(getApplicationContext())) {
					// When offline the text is added as a sent row flagged as an error, and this
					// activity becomes the adapter's error listener so the adapter can call
					// isErrorSelect; when online but rejected, only a toast appears and the text
					// is not kept.
					addChattingData(message, mUsermid, 1, true);
					mChatBaseAdapter.setErrorMessageListener(MyFringe_MessageActivity.this);
					Toast.makeText(getBaseContext(), getString(R.string.text_NetworkFailed), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), getString(R.string.text_Write_ServerFailed_RESP_004), Toast.LENGTH_SHORT).show();	
				}	
			}
			
			// Re-enables sending whatever the reply was.
			mLockSend = false;
		}
	}
	

	@Override
	public void onBackPressed() {
		// RESULT_OK tells the caller the screen closed normally; the transition then slides the
		// screen out to the right.
		setResult(RESULT_OK);
		super.onBackPressed();
        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
}
