/*
 * Holds references to the views of one community post screen so they are looked up once and
 * reused. These cover the comment list and input, paging and refresh buttons, the author row, the
 * scrap and comment tabs with their counts, progress indicators and the image scroll view. It has
 * no behaviour: the screen that builds it fills the public fields, and later code reads and writes
 * them directly.
 */
package kr.co.dortadex.fringej.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import kr.co.dortadex.fringej.adapter.BigImagePageAdapter;
import kr.co.dortadex.fringej.widget.BigImagePageScrollView;
import kr.co.dortadex.fringej.widget.CustomCommentEditText;

import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

/**
 * 바인딩을 매번 해주지 않도록 하기 위해
 * 자주 쓰는 View를 가지고 있다가 연결시켜준다.
 *
 */
public class CommunityViewHolder {
	/**
	 * The holder only stores this comment adapter and never creates or binds it.
	 */
	public BigImagePageAdapter.CommentAdapter mCommentAapter;
    public RelativeLayout bottomcommentLayout;
	public CustomCommentEditText mEt_input_comment;
	public ListView mList_comment;
    public ProgressBar mProg;
	public TextView mBtn_upload_comment;
	public ImageView mRefresh_comment;
	public ImageView mPrev_comment;
	public ImageView mNext_comment;
	public LinearLayout mNext_detail_line; 
	
	public ImageView mIv_UserLevel;
	public ImageView mIv_UserUpdate;
	public TextView mTv_UserId;
	public TextView mTv_UserDate;
	public TextView mTv_UserDescription;
	public ImageView mIv_gificon;
	public ImageView mIv_scrapper_underline;
	public ImageView mIv_comment_underline;
	
	public LinearLayout mLinearProg;
	
	/**
	 * A plain counter kept beside the views; nothing here updates it, so it holds whatever the
	 * owning screen last assigned.
	 */
	public int mCommentViewCount;
	public TextView mTv_CommentEmpty;
	public LinearLayout mLinear_scrap;
	
	public View profileView;
	public BigImagePageScrollView scrollView;
	
	public ImageView mIv_UserPowered, mIv_UserDelete;
	public View mViewScrapper, mViewComment;
	public ImageView mIv_Scrapped;
	public ImageView mIv_ScrapToast;
	
	public TextView mTv_scrapper_count;
	public TextView mTv_scrapper;
	public TextView mTv_comment_count;
	public TextView mTv_comment;
	
	// 작성자 프로필 사진
	public ImageView mIv_Profile;
}
