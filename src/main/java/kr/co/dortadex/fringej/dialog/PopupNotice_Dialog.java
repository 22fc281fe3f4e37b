/*
 * Shows one notice image chosen at random from a list of URLs, with a close button and a link
 * button that, when link_url is not empty, opens it through ACTION_VIEW. The listener is notified
 * on every dismiss, including the automatic one after a failed image load.
 */
package kr.co.dortadex.fringej.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Random;

import kr.co.dortadex.fringej.R;
import kr.co.dortadex.fringej.util.RecycleUtils;

public class PopupNotice_Dialog extends Dialog {
	private PopupNoticeDismissListener listener;
	private ImageView ivImage;
	
	public PopupNotice_Dialog(Context context, ArrayList<String> img_url_list, final String link_url, PopupNoticeDismissListener dismissListener) {
		super(context);
		listener = dismissListener;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setContentView(R.layout.popupnotice_view);
		ivImage = (ImageView)findViewById(R.id.noticeimage);
		
		// 여러 공지 이미지 중 하나를 무작위로 표시
		Random rand = new Random();
		// nextInt throws IllegalArgumentException for zero, so img_url_list must hold at least one
		// URL.
		int position = rand.nextInt(img_url_list.size());
		
		// Caches the notice image in memory and on disk, so showing it again can skip the
		// download.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		ImageLoader.getInstance().displayImage(img_url_list.get(position), ivImage, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted() {
				
			}
			
			@Override
			public void onLoadingFailed(FailReason failReason) {
				// A failed load closes the popup instead of showing an empty frame.
				dismiss();
			}
			
			@Override
			public void onLoadingComplete(Bitmap loadedImage) {
				
			}
			
			@Override
			public void onLoadingCancelled() {
				
			}
		});
		
		ImageView close = (ImageView)findViewById(R.id.btn_detail_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ImageView link = (ImageView)findViewById(R.id.btn_link);
		// With an empty link the button gets no listener and does nothing when tapped.
		if(!TextUtils.isEmpty(link_url)){
			link.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
					getContext().startActivity(intent);
				}
			});
		}
		
		setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		if(ivImage != null){
			ImageLoader.getInstance().cancelDisplayTask(ivImage);
			RecycleUtils.recursiveRecycle(ivImage);
		}
		listener.dismiss();
		
		System.gc();
	}
	
	public interface PopupNoticeDismissListener{
		public void dismiss();
	}
}
