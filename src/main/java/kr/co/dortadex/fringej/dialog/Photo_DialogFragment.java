/*
 * A no-title dialog with camera, gallery, delete and back choices for choosing a photo. The camera
 * choice sends an image-capture intent that writes to a file at the path given in the arguments,
 * and the gallery choice sends a pick intent over external images. Both start from the host
 * activity with PICK_FROM_CAMERA or PICK_FROM_ALBUM, so the result goes to the activity's
 * onActivityResult, not to this fragment. newInstance fills title, filepath and the delete flag
 * through setArguments before onCreateView reads them. The public static paths and File objects
 * name fixed temporary files on external storage.
 */
package kr.co.dortadex.fringej.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import kr.co.dortadex.fringej.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.TextView;

@SuppressLint("ValidFragment")
public class Photo_DialogFragment extends DialogFragment implements View.OnClickListener{
	@SuppressWarnings("unused")
	private static final String TAG = "Photo_DialogFragment";
	/**
	 * Request codes given to startActivityForResult, so the host can tell a camera result from a
	 * gallery result.
	 */
	public static final int PICK_FROM_CAMERA = 0;
	public static final int PICK_FROM_ALBUM = 1;
	public static final int CROP_FROM_CAMERA = 2;
	/**
	 * Each path is built once, when the class loads, from the external storage root of that
	 * moment.
	 */
	public static final String OUT_PROFILE_FILEPATH = Environment.getExternalStorageDirectory() + "/fringej_profile_tmp.jpg";
	public static final String OUT_POSTING_BASIC_FILEPATH = Environment.getExternalStorageDirectory() + "/fringej_posting_normal_tmp.jpg";
	public static final String OUT_POSTING_GIF_FILEPATH = Environment.getExternalStorageDirectory() + "/fringej_posting_normal_tmp.gif";
	public static final String OUT_POSTING_A_FILEPATH = Environment.getExternalStorageDirectory() + "/fringej_posting_a_tmp.jpg";
	public static final String OUT_POSTING_B_FILEPATH = Environment.getExternalStorageDirectory() + "/fringej_posting_b_tmp.jpg";
	public static final String OUT_POSTING_C_FILEPATH = Environment.getExternalStorageDirectory() + "/fringej_posting_c_tmp.jpg";
	public static final String OUT_POSTING_D_FILEPATH = Environment.getExternalStorageDirectory() + "/fringej_posting_d_tmp.jpg";
	public static File profile_file = new File(OUT_PROFILE_FILEPATH);
	public static File posting_file_normal = new File(OUT_POSTING_BASIC_FILEPATH);
	public static File posting_file_gif = new File(OUT_POSTING_GIF_FILEPATH);
	public static File posting_file_a = new File(OUT_POSTING_A_FILEPATH);
	public static File posting_file_b = new File(OUT_POSTING_B_FILEPATH);
	public static File posting_file_c = new File(OUT_POSTING_C_FILEPATH);
	public static File posting_file_d = new File(OUT_POSTING_D_FILEPATH);
	public static int MAX_FILESIZE = 1500000;

	private TextView tv_title;
	private LinearLayout linear_top;
	private DeleteListener deletelistener;

	private String title;
	public String filepath;
	/**
	 * Stays false unless the arguments contain the flag.
	 */
	private boolean isDeleteVisivility;

	@SuppressLint("ValidFragment")
	public Photo_DialogFragment() {
	}

	/**
	 * Copies the values into fields as soon as arguments are set; args must not be null, or
	 * getString throws a NullPointerException.
	 */
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		this.title = args.getString("title");
		this.filepath = args.getString("filepath");
		isDeleteVisivility = args.getBoolean("isdeletevisivility", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the style here, before the dialog is created, so it has no title bar and uses the
		// alert theme.
		setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.Holo_Theme_Dialog_Alert);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.write_select, container, false);
		linear_top = (LinearLayout) view.findViewById(R.id.linear_top);
		tv_title = (TextView) view.findViewById(R.id.tv_title);

		view.findViewById(R.id.iv_camera).setOnClickListener(this);
		view.findViewById(R.id.iv_gallery).setOnClickListener(this);
		view.findViewById(R.id.iv_back).setOnClickListener(this);
		// The delete button is hidden with GONE unless the flag was set, so it also takes no space
		// in the layout.
		ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
		iv_delete
				.setVisibility(isDeleteVisivility ? View.VISIBLE : View.GONE);
		iv_delete.setOnClickListener(this);

		// Swaps pressed and normal backgrounds on down and up; returning false lets the click
		// listener still fire.
		iv_delete.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.write_selete_delete_color_p));
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.write_selete_delete_color_n));
					break;
				}
				return false;
			}
		});

		// Touches outside do not cancel, so the user must pick one of the buttons.
		getDialog().setCanceledOnTouchOutside(false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no title the top bar is transparent and the title text is left as the layout sets
		// it; otherwise the bar gets a dark background and shows the title.
		if (TextUtils.isEmpty(this.title)) {
			linear_top.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		} else {
			linear_top
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.black_transparency_background_color));
			tv_title.setText(this.title);
		}
	}

	public static Photo_DialogFragment newInstance(String filepath,
			String title, boolean isDeleteVisivility) {
		Photo_DialogFragment f = new Photo_DialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("filepath", filepath);
		bundle.putString("title", title);
		bundle.putBoolean("isdeletevisivility", isDeleteVisivility);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onClick(View v) {

		// Each choice dismisses the dialog; the camera and gallery intents are sent first, while
		// getSupportActivity still refers to the host.
		switch (v.getId()) {
		case R.id.iv_back:
			dismiss();
			break;
		case R.id.iv_camera:
			doTakePhotoAction(this.filepath);
			dismiss();
			break;
		case R.id.iv_gallery:
			doTakeAlbumAction();
			dismiss();
			break;
		case R.id.iv_delete:
			// The delete callback is optional; the dialog closes whether or not a listener was
			// set.
			if (deletelistener != null)
				deletelistener.deleteDismiss();
			dismiss();
			break;
		}

	}

	public interface DeleteListener {
		public void deleteDismiss();
	}

	public void setDeleteListener(DeleteListener l) {
		deletelistener = l;
	}

	public void doTakePhotoAction(String filepath) // 카메라 촬영 후 이미지 가져오기
	{
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// When storage is not mounted, getTempUri returns null and the extra is null, so the
		// capture target depends on the camera app.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri(filepath));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		getSupportActivity().startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	public void doTakeAlbumAction() // 앨범에서 이미지 가져오기
	{
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		// Picks from images on external storage; the chosen item's Uri comes back in the host's
		// result data.
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getSupportActivity().startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	/**
	 * 임시 파일을 생성하고 Uri 객체를 리턴한다.
	 * 
	 * @return 임시 파일을 가리키는 Uri 를 리턴한다.
	 **/
	public Uri getTempUri(String filepath) {
		// Returns null when storage is not mounted; each non-null result is a file Uri to the
		// given path.
		return getTempFile(filepath) != null ? Uri.fromFile(getTempFile(filepath)) : null;
	}

	/**
	 * 기기의 SD 카드가 사용 가능한지 여부를 리턴한다.
	 * 
	 * @return 사용 가능할 경우 true, SD 카드가 없거나 사용할 수 없는 경우 false
	 **/
	public boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;

		return false;
	}

	/**
	 * 임시 파일을 생성한다.
	 * 
	 * @return 임시 파일 객체
	 **/
	public File getTempFile(String filepath) {
		File f = null;
		if (isSDCARDMounted()) {
			f = new File(filepath);

			try {
				// createNewFile returns false when the file already exists, which is ignored, so
				// an old file at the same path is reused.
				f.createNewFile(); // 디바이스 위치, 파일명을 통해서 파일을 생성
			} catch (IOException e) {
				// An I/O error only shows a toast; the File object is still returned.
				Toast.makeText(getSupportActivity(), "file i/o error",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			f = null;
		}

		return f;
	}

}
