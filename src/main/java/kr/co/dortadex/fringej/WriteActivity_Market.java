/*
 * Builds a flea-market post: the user fills in item name, amount, contact and description,
 * attaches up to four photos in slots A to D, and uploads it all to the server. Each photo starts
 * in Photo_DialogFragment; onActivityResult then decodes the camera or album image, rewrites it as
 * a JPEG at that slot's fixed path, sends it to CropImageActivity, and on the crop result records
 * the path in SaveStatePreference and shows a scaled preview. The field filepath_string names the
 * slot whose result is pending, so the dialog callbacks, result handling and state saving all
 * branch on it. The upload button shows only while slot A holds an image and the description is
 * non-empty; tapping it checks the remaining fields, copies them into fields and runs
 * DataUpLoadTask, which retries on unrecognised responses. Leaving the screen cancels a running
 * upload and deletes the temp files and saved crop state on a background thread.
 */
package kr.co.dortadex.fringej;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.android.Util;
import com.dortadex.cropimage.CropImageActivity;
import com.dortadex.cropimage.savestate.SaveState;
import com.dortadex.cropimage.savestate.SaveStatePreference;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.dortadex.fringej.dialog.Photo_DialogFragment;
import kr.co.dortadex.fringej.model.UserInfo;
import kr.co.dortadex.fringej.model.UserSession;
import kr.co.dortadex.fringej.setting.MarketPostUpload;
import kr.co.dortadex.fringej.util.DeCodeUtils;
import kr.co.dortadex.fringej.util.HttpConnect;
import kr.co.dortadex.fringej.util.NetworkCheck;
import kr.co.dortadex.fringej.util.RequestAsyncTask;
import kr.co.dortadex.fringej.util.ScalingUtilities;
import kr.co.dortadex.fringej.util.Utils;
import kr.co.dortadex.fringej.widget.CustomToast;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;

public class WriteActivity_Market extends Activity {
    /**
     * Form inputs; their text is read only when the upload button is tapped, except
     * et_description, whose watcher updates isDescriptionLength on every change.
     */
    private EditText et_description, et_item_name, et_item_amount, et_item_contact;
    /**
     * Values copied from the form and the user session in the upload click handler;
     * DataUpLoadTask.onPreExecute reads them, so they must be set before any task is executed.
     * filepath_string is the fixed path of the photo slot that was last opened and decides which
     * slot every later callback updates.
     */
    private String title, amount, contact, description, email, mid, filepath_string;
    /**
     * isAImage is true only after slot A's crop result is shown, and false again after slot A is
     * deleted or its pick is cancelled; isDescriptionLength tracks whether the description has at
     * least one character. Together they gate the upload button.
     */
    private boolean isAImage, isDescriptionLength;

    /**
     * Previews and placeholder labels for the four photo slots; a label is hidden while its slot
     * holds a picture and shown again when the slot is cleared.
     */
    private ImageView a_image, b_image, c_image, d_image;
    private TextView a_tv_text, b_tv_text, c_tv_text, d_tv_text;
    /**
     * Screen metrics used by getDisplaySizeScale to stretch narrow crops to the screen width; set
     * in onCreate and nulled in onDestroy.
     */
    private DisplayMetrics outMetrics;
    private Toast mToast;
    private Context mContext;
    private ImageView mActionBar_IvUpload;
    /**
     * The upload currently in flight, replaced on each retry so onBackPressed can cancel the
     * latest one.
     */
    private DataUpLoadTask upload;
    private UserInfo mUserInfo;
    /**
     * Number of automatic retries already made for the current upload; reset to 0 whenever the
     * user starts a fresh upload.
     */
    private int mServerConnCount;

    protected ContentManager cm;

    public static final String TAG = "WriteMarketActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before super.onCreate and setContentView; the
        // indeterminate progress spinner it enables is turned on and off by DataUpLoadTask.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);		//.setSupportProgressBarIndeterminateVisibility(false); 등과 같이 사용해야 proress바가 생김.

        super.onCreate(savedInstanceState);
        // Passing -1 clears every window flag bit at once.
        getWindow().clearFlags(-1);
        setContentView(R.layout.write_market);

        // The spinner stays hidden until an upload starts.
        setSupportProgressBarIndeterminateVisibility(false);

        mContext = WriteActivity_Market.this;

        // On a fresh start, photo files left from an earlier session are deleted so no stale image
        // is uploaded; on recreation they are kept because the restored state points at them.
        if (savedInstanceState == null)
            removeTempFile();

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
        View customActionBar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_writing, null);
        ImageView mActionBar_IvMenuBar = (ImageView) customActionBar.findViewById(R.id.iv_menubar);
        mActionBar_IvUpload = (ImageView) customActionBar.findViewById(R.id.iv_upload);

        TextView mActionBar_TvTitle = (TextView) customActionBar.findViewById(R.id.tv_title);

        // Validates in the order description, main image, title, amount, contact; the first
        // missing item's message is shown as a toast and nothing is sent. The button is visible
        // only when the first two already hold, so in practice those checks guard direct calls.
        mActionBar_IvUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = null;

                title = et_item_name.getText().toString();
                amount = et_item_amount.getText().toString();
                contact = et_item_contact.getText().toString();

                if (!isDescriptionLength) {
                    message = getString(R.string.text_write_must_description);
                } else if (!isAImage) {
                    message = getString(R.string.text_write_must_mainImage);
                } else {
                    boolean mIsEmpty = TextUtils.isEmpty(title);
                    if (title.length() == 0 | mIsEmpty) {
                        message = getString(R.string.text_write_market_Title);
                    } else {
                        mIsEmpty = TextUtils.isEmpty(amount);
                        if (amount.length() == 0 | mIsEmpty) {
                            message = getString(R.string.text_write_market_Amount);
                        } else {
                            mIsEmpty = TextUtils.isEmpty(contact);
                            if (contact.length() == 0 | mIsEmpty) {
                                message = getString(R.string.text_write_market_Contact);
                            } else {
                                // Hiding the button before the task starts stops a second tap from
                                // launching a parallel upload; CancelClickListener shows it again
                                // after a final failure.
                                setGoneButton();

                                // Whichever field still has focus loses it and its soft keyboard
                                // is closed so the progress spinner and result dialogs are not
                                // hidden behind the keyboard.
                                if (et_description.isFocused()) {
                                    et_description.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) et_description.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(et_description.getWindowToken(), 0);
                                }
                                if (et_item_amount.isFocused()) {
                                    et_item_amount.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) et_item_amount.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(et_item_amount.getWindowToken(), 0);
                                }
                                if (et_item_contact.isFocused()) {
                                    et_item_contact.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) et_item_contact.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(et_item_contact.getWindowToken(), 0);
                                }
                                if (et_item_name.isFocused()) {
                                    et_item_name.clearFocus();
                                    InputMethodManager imm = (InputMethodManager) et_item_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(et_item_name.getWindowToken(), 0);
                                }

                                // 계정정보 읽어옴
                                mUserInfo = UserSession.restore(WriteActivity_Market.this);
                                // The email and member id are taken from the saved session at tap
                                // time, not from cm, and travel with the post.
                                email = mUserInfo.email;
                                mid = mUserInfo.mid;

                                // The description is read last, right before the task is created,
                                // so the copied text matches what the user sees.
                                description = et_description.getText().toString();

                                // Starting from 0 gives each tap its full allowance of automatic
                                // retries.
                                mServerConnCount = 0;
                                upload = new DataUpLoadTask();
                                upload.execute();
                            }
                        }
                    }
                }

                if (message != null)
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
        // The menu icon in the custom bar acts like the back key, so it also cancels uploads and
        // removes temp files.
        mActionBar_IvMenuBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mActionBar_TvTitle.setText(R.string.text_Flea_market);

        // The custom view replaces the default home icon and title, which are switched off below.
        ab.setCustomView(customActionBar);
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowCustomEnabled(true);

        // Captured once here; getDisplaySizeScale depends on it.
        outMetrics = Utils.getDisplayMetrics(this);

        a_image = (ImageView) findViewById(R.id.a_image);
        b_image = (ImageView) findViewById(R.id.b_image);
        c_image = (ImageView) findViewById(R.id.c_image);
        d_image = (ImageView) findViewById(R.id.d_image);

        a_tv_text = (TextView) findViewById(R.id.a_tv_text);
        b_tv_text = (TextView) findViewById(R.id.b_tv_text);
        c_tv_text = (TextView) findViewById(R.id.c_tv_text);
        d_tv_text = (TextView) findViewById(R.id.d_tv_text);

        et_description = (EditText) findViewById(R.id.et_description);
        et_description.addTextChangedListener(mDescriptionWatcher);
        et_item_name = (EditText) findViewById(R.id.et_name);
        et_item_amount = (EditText) findViewById(R.id.et_amount);
        et_item_contact = (EditText) findViewById(R.id.et_contact);

        // The button starts hidden because no main image or description exists yet.
        setGoneButton();

        // Ask the server whether this user may post another market item
        cm = ContentManager.getInstance(mContext);
        // The member id comes from ContentManager's cached user and is substituted into the MID
        // query parameter.
        UserInfo userInfo = cm.getmUserInfo();
        String cid = String.valueOf(userInfo.mid);
        String url = String.format("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=INS_MARKET_ITEM_VALID&MID=%s", cid);
        // On a "RESP_003" answer the main-image dialog for slot A opens at once; on "RESP_011" a
        // max-posts dialog is shown and confirming it leaves the screen. Any other answer gets no
        // extra handling here beyond what ServerResponseToastMessage does.
        RequestAsyncTask task = new RequestAsyncTask((Activity) mContext, new RequestAsyncTask.PostexcuteListener() {
            @Override
            public void postexcute(String result) {
                Utils.Log("http://" + Utils.SERVER_HOST + ":25110/Style.jsp?COMMAND=UPD_MARKET_SOLDOUT&IDX=%s=" + result);

                String message = Utils.ServerResponseToastMessage(getApplicationContext(), result);

                if ("RESP_003".equals(message)) {
                    showDialog(Photo_DialogFragment.OUT_POSTING_A_FILEPATH, getString(R.string.text_write_market_Image1));
                } else if ("RESP_011".equals(message)) {
                    Utils.getShowAlertDialogMessage(mContext, getString(R.string.text_write_market_maxerror_title), getString(R.string.text_write_market_maxerror), false, new Utils.AlertDialogMessageResultListener() {

                        @Override
                        public void result() {
                            onBackPressed();

                        }
                    });
                }
            }

            @Override
            public void onpreexecute() {

            }

            @Override
            public String doinbackground(String result) {
                // Returns whatever HttpConnect.checkServer gives for the request URL; that string
                // is what postexcute receives.
                result = HttpConnect.checkServer(result);

                return result;
            }
        });

        task.execute(url);

        // Runs after the fields are looked up above, since it sets their hints.
        setSpannableSize();
    }

    /**
     * Builds each hint from its string resource with characters from index 4 to the end drawn at
     * an absolute size of 19 pixels; the first four keep the field's text size. For a
     * ten-character hint, characters 4 to 9 get the smaller size. Each hint string must be at
     * least four characters long, or setSpan rejects a start beyond the end.
     */
    private void setSpannableSize() {
        String item_name = getString(R.string.text_write_market_item_name);
        String item_amount = getString(R.string.text_write_market_item_amount);
        String item_contact = getString(R.string.text_write_market_item_contact);
        String item_description = getString(R.string.text_write_market_item_description);

        SpannableStringBuilder sps_name = new SpannableStringBuilder(item_name);
        SpannableStringBuilder sps_amount = new SpannableStringBuilder(item_amount);
        SpannableStringBuilder sps_contact = new SpannableStringBuilder(item_contact);
        SpannableStringBuilder sps_desc = new SpannableStringBuilder(item_description);

        sps_name.setSpan(new AbsoluteSizeSpan(19), 4, item_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sps_amount.setSpan(new AbsoluteSizeSpan(19), 4, item_amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sps_contact.setSpan(new AbsoluteSizeSpan(19), 4, item_contact.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sps_desc.setSpan(new AbsoluteSizeSpan(19), 4, item_description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        et_item_name.setHint(sps_name);
        et_item_amount.setHint(sps_amount);
        et_item_contact.setHint(sps_contact);
        et_description.setHint(sps_desc);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; every item is reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    private void setVisibleButton() {
        mActionBar_IvUpload.setVisibility(View.VISIBLE);
    }

    private void setGoneButton() {
        mActionBar_IvUpload.setVisibility(View.GONE);
    }

    /**
     * The upload button may appear only when slot A has a picture and the description is
     * non-empty; title, amount and contact are checked at tap time instead.
     */
    public boolean isVisibleButton() {
        return isAImage && isDescriptionLength;
    }

    /**
     * Records which slot is being edited, then opens the photo dialog for it. The delete callback
     * clears exactly that slot: it removes the preview, shows the placeholder and deletes the
     * file, and for slot A also drops isAImage so the upload button hides.
     */
    private void showDialog(String filepath, String value) {
        filepath_string = filepath;
        Photo_DialogFragment photoDialogFragment = Photo_DialogFragment.newInstance(filepath, value, true);
        photoDialogFragment.setDeleteListener(new Photo_DialogFragment.DeleteListener() {

            @Override
            public void deleteDismiss() {
                // Matching is by equality with the fixed slot paths, so filepath_string must hold
                // one of those four constants.
                if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
                    isAImage = false;
                    a_tv_text.setVisibility(View.VISIBLE);
                    a_image.setImageDrawable(null);
                    File file = new File(Photo_DialogFragment.OUT_POSTING_A_FILEPATH);
                    if (file.exists()) {
                        file.delete();
                        Utils.Log("file.delete()");
                    }

                    setGoneButton();
                } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
                    b_tv_text.setVisibility(View.VISIBLE);
                    b_image.setImageDrawable(null);
                    File file = new File(Photo_DialogFragment.OUT_POSTING_B_FILEPATH);
                    if (file.exists()) {
                        file.delete();
                        Utils.Log("file.delete()");
                    }
                    // Removing B, C or D does not change either gate flag, so the button keeps
                    // whatever state the flags give.
                    if (isVisibleButton())
                        setVisibleButton();
                    else
                        setGoneButton();
                } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
                    c_tv_text.setVisibility(View.VISIBLE);
                    c_image.setImageDrawable(null);
                    File file = new File(Photo_DialogFragment.OUT_POSTING_C_FILEPATH);
                    if (file.exists()) {
                        file.delete();
                        Utils.Log("file.delete()");
                    }
                    if (isVisibleButton())
                        setVisibleButton();
                    else
                        setGoneButton();
                } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
                    d_tv_text.setVisibility(View.VISIBLE);
                    d_image.setImageDrawable(null);
                    File file = new File(Photo_DialogFragment.OUT_POSTING_D_FILEPATH);
                    if (file.exists()) {
                        file.delete();
                        Utils.Log("file.delete()");
                    }
                    if (isVisibleButton())
                        setVisibleButton();
                    else
                        setGoneButton();
                }
            }
        });
        Dialog dialog = photoDialogFragment.getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        // Showing the fragment is the last step, after the delete listener is attached.
        photoDialogFragment.show(getSupportFragmentManager());
    }

    /**
     * Slot A is the main image the upload requires; B, C and D share one prompt title.
     */
    public void clickphotoA(View v) {
        showDialog(Photo_DialogFragment.OUT_POSTING_A_FILEPATH, getString(R.string.text_write_market_Image1));
    }

    public void clickphotoB(View v) {
        showDialog(Photo_DialogFragment.OUT_POSTING_B_FILEPATH, getString(R.string.text_write_market_Image2));
    }

    public void clickphotoC(View v) {
        showDialog(Photo_DialogFragment.OUT_POSTING_C_FILEPATH, getString(R.string.text_write_market_Image2));
    }

    public void clickphotoD(View v) {
        showDialog(Photo_DialogFragment.OUT_POSTING_D_FILEPATH, getString(R.string.text_write_market_Image2));
    }

    /**
     * Toggles the selected state of the tapped share icon and swaps between its normal and pressed
     * drawables; views that are not ImageViews or have other ids are ignored.
     */
    public void clickSNS(View v) {
        if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;

            switch (iv.getId()) {
                case R.id.iconfacebook:
                    if (iv.isSelected()) {
                        iv.setSelected(false);
                        iv.setImageResource(R.drawable.writing_f_n);
                    } else {
                        iv.setSelected(true);
                        iv.setImageResource(R.drawable.writing_f_p);
                    }
                    break;
                case R.id.icontwitter:
                    if (iv.isSelected()) {
                        iv.setSelected(false);
                        iv.setImageResource(R.drawable.writing_t_n);
                    } else {
                        iv.setSelected(true);
                        iv.setImageResource(R.drawable.writing_t_p);
                    }
                    break;
                case R.id.iconpinterest:
                    if (iv.isSelected()) {
                        iv.setSelected(false);
                        iv.setImageResource(R.drawable.writing_p_n);
                    } else {
                        iv.setSelected(true);
                        iv.setImageResource(R.drawable.writing_p_p);
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, from the picker or from the crop screen, clears the pending slot the
        // same way the delete callback does, deleting its file so a half-finished picture is never
        // uploaded.
        if (resultCode != RESULT_OK) {
            if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
                isAImage = false;
                a_tv_text.setVisibility(View.VISIBLE);
                a_image.setImageDrawable(null);
                File file = new File(Photo_DialogFragment.OUT_POSTING_A_FILEPATH);
                if (file.exists()) {
                    file.delete();
                    Utils.Log("file.delete()");
                }
                setGoneButton();
            } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
                b_tv_text.setVisibility(View.VISIBLE);
                b_image.setImageDrawable(null);
                File file = new File(Photo_DialogFragment.OUT_POSTING_B_FILEPATH);
                if (file.exists()) {
                    file.delete();
                    Utils.Log("file.delete()");
                }
                if (isVisibleButton())
                    setVisibleButton();
                else
                    setGoneButton();
            } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
                c_tv_text.setVisibility(View.VISIBLE);
                c_image.setImageDrawable(null);
                File file = new File(Photo_DialogFragment.OUT_POSTING_C_FILEPATH);
                if (file.exists()) {
                    file.delete();
                    Utils.Log("file.delete()");
                }
                if (isVisibleButton())
                    setVisibleButton();
                else
                    setGoneButton();
            } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
                d_tv_text.setVisibility(View.VISIBLE);
                d_image.setImageDrawable(null);
                File file = new File(Photo_DialogFragment.OUT_POSTING_D_FILEPATH);
                if (file.exists()) {
                    file.delete();
                    Utils.Log("file.delete()");
                }
                if (isVisibleButton())
                    setVisibleButton();
                else
                    setGoneButton();
            }
        } else {
            // An OK result passes through two stages: a camera or album pick is normalised and
            // sent to the crop screen, and the crop result is then shown in the slot.
            switch (requestCode) {
                case Photo_DialogFragment.PICK_FROM_CAMERA:
                case Photo_DialogFragment.PICK_FROM_ALBUM: {
                    int width = getResources().getDimensionPixelSize(R.dimen.destination_width);
                    int height = (int) (width * 1.5);
                    Bitmap photo = null;

                    // 1: image returned as a content Uri
                    if (requestCode == Photo_DialogFragment.PICK_FROM_ALBUM) {
                        // The album returns a content Uri in the result intent, while the camera
                        // has already written its picture to filepath_string.
                        Uri mImageCaptureUri = data.getData();

                        try {
                            // Decode failures are swallowed here; photo then stays null and the
                            // null check below ends the flow without cropping.
                            photo = DeCodeUtils.decodeUri(this, mImageCaptureUri); //디코딩.
                        } catch (OutOfMemoryError e) {
                            Log.e("test", "OutOfMemoryError");
                        } catch (Exception e) {

                        }
                    }
                    // 0: image written to filepath_string
                    if (requestCode == Photo_DialogFragment.PICK_FROM_CAMERA) {
                        try {
                            photo = DeCodeUtils.decodeFile(new File(filepath_string));
                            // Camera pictures carry their rotation only in EXIF, so the pixels are
                            // turned upright before rewriting; otherwise the crop screen would
                            // show them sideways.
                            int exifOrientation = getOrientation(new File(filepath_string).getPath()); //회전처리
                            photo = rotate(photo, exifOrientation);

                        } catch (OutOfMemoryError e) {
                            Log.e("test", "OutOfMemoryError");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The decoded picture is written back over the slot's fixed path as a JPEG at
                    // quality 100, so the crop screen always reads a plain, upright file there.
                    if (photo != null) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(filepath_string);
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                        } catch (Exception e) {
                            Log.e(TAG, requestCode + " : " + e.toString());
                            // A failed write stops here; the finally block still closes the
                            // stream, and the crop screen is not opened.
                            break;
                        } finally {
                            ScalingUtilities.closeSilently(fos);
                        }
                    } else {
                        Log.e(TAG, "Bitmap is null");
                        break;
                    }

                    // The "file" extra tells the crop screen which slot file to work on; the
                    // minimum size sent is 225 by 150 pixels.
                    Intent intent = new Intent(this, CropImageActivity.class);
                    if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
                        intent.putExtra("file", "posting_a");
                    } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
                        intent.putExtra("file", "posting_b");
                    } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
                        intent.putExtra("file", "posting_c");
                    } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
                        intent.putExtra("file", "posting_d");
                    }
                    intent.putExtra("profile_minwidth", 225);
                    intent.putExtra("profile_minheight", 150);

                    // The crop screen's answer comes back to this method under CROP_FROM_CAMERA.
                    startActivityForResult(intent, Photo_DialogFragment.CROP_FROM_CAMERA);
                    break;
                }

                // 2: result of the crop screen
                case Photo_DialogFragment.CROP_FROM_CAMERA: {
                    // Each slot stores its cropped path in SaveStatePreference, decodes the file,
                    // stretches it to the screen width and shows it. Only slot A decodes with
                    // inScaled off and sets isAImage, which is what lets the upload button appear.
                    if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
                        SaveState temp = SaveStatePreference.restore(getApplicationContext());
                        temp.aImagePath = filepath_string;
                        SaveStatePreference.save(temp, getApplicationContext());

                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inScaled = false;
                        Bitmap croppedBitmap = BitmapFactory.decodeFile(temp.aImagePath, op);
                        croppedBitmap = getDisplaySizeScale(croppedBitmap);

                        a_image.setImageBitmap(croppedBitmap);
                        isAImage = true;

                        if (a_tv_text.getVisibility() == View.VISIBLE)
                            a_tv_text.setVisibility(View.GONE);
                    } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
                        Utils.Log("filepath_string=" + filepath_string);
                        SaveState temp = SaveStatePreference.restore(getApplicationContext());
                        temp.bImagePath = filepath_string;
                        SaveStatePreference.save(temp, getApplicationContext());

                        Bitmap croppedBitmap = BitmapFactory.decodeFile(temp.bImagePath);
                        croppedBitmap = getDisplaySizeScale(croppedBitmap);

                        b_image.setImageBitmap(croppedBitmap);

                        if (b_tv_text.getVisibility() == View.VISIBLE)
                            b_tv_text.setVisibility(View.GONE);
                    } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
                        SaveState temp = SaveStatePreference.restore(getApplicationContext());
                        temp.cImagePath = filepath_string;
                        SaveStatePreference.save(temp, getApplicationContext());

                        Bitmap croppedBitmap = BitmapFactory.decodeFile(temp.cImagePath);
                        croppedBitmap = getDisplaySizeScale(croppedBitmap);

                        c_image.setImageBitmap(croppedBitmap);
                        if (c_tv_text.getVisibility() == View.VISIBLE)
                            c_tv_text.setVisibility(View.GONE);
                    } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
                        SaveState temp = SaveStatePreference.restore(getApplicationContext());
                        temp.dImagePath = filepath_string;
                        SaveStatePreference.save(temp, getApplicationContext());

                        Bitmap croppedBitmap = BitmapFactory.decodeFile(temp.dImagePath);
                        croppedBitmap = getDisplaySizeScale(croppedBitmap);

                        d_image.setImageBitmap(croppedBitmap);
                        if (d_tv_text.getVisibility() == View.VISIBLE)
                            d_tv_text.setVisibility(View.GONE);
                    }
                    // Re-evaluated after any slot changes, since slot A may have just become
                    // available.
                    if (isVisibleButton())
                        setVisibleButton();
                    else
                        setGoneButton();
                    break;
                }
            }
        }
    }

    /**
     * Stretches a bitmap narrower than the screen up to the screen width, keeping its aspect
     * ratio; wider or equal bitmaps come back unchanged. With a 720-pixel screen, a 360×240 crop
     * becomes 720×480. If the scaled height would reach 2048, the height is capped at 2048 and the
     * width follows the original ratio: a 300×1000 crop would scale to 720×2400, so it becomes
     * 614×2048 instead.
     */
    public Bitmap getDisplaySizeScale(Bitmap croppedBitmap) {
        if (croppedBitmap.getWidth() < outMetrics.widthPixels) {
            float scale = (float) ((float) outMetrics.widthPixels / (float) croppedBitmap.getWidth());
            if (scale > 0.0f) {
                int mHeight = (int) (croppedBitmap.getHeight() * scale);
                int mWidth = outMetrics.widthPixels;
                if(mHeight >= 2048){
                    mHeight = 2048;
                    // The Math.max keeps the width at least one pixel for very tall, thin bitmaps,
                    // since a zero width cannot be created.
                    mWidth = Math.max(1, (int) (croppedBitmap.getWidth() * 2048f / croppedBitmap.getHeight()));
                }
                croppedBitmap = Bitmap.createScaledBitmap(croppedBitmap, mWidth, mHeight, true);
            }
        }

        return croppedBitmap;
    }

	/*
	 * 원하는 각도로 bitmap을 리턴해 준다. 음수를 넣는 경우는 시계반대방향이다. 
	 */
    public Bitmap rotate(Bitmap src, int degree) {
        if (degree != 0 && src != null) {
            // Matrix 객체 생성
            Matrix m = new Matrix();
            // 회전 각도 셋팅
            m.setRotate(degree, (float) src.getWidth() / 2, (float) src.getHeight() / 2);

            try {
                Bitmap converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
                // createBitmap can hand back the same object; only a new one lets the source be
                // recycled, so callers must use the returned bitmap and never the one they passed
                // in.
                if (src != converted) {
                    src.recycle();
                    src = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환한다.
                ex.printStackTrace();
            }
        }
        return src;
    }

    /**
     * Reads the MediaStore orientation column for a content Uri, returning -1 unless the query
     * yields exactly one row.
     */
    private int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if (cursor.getCount() != 1) {
            return -1;
        }

        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * Reads the EXIF orientation tag of a file and converts it to degrees; a missing tag counts as
     * normal, and any read error also yields 0, so the picture is then left unrotated.
     */
    private int getOrientation(String imagePath) {
        int result = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);
            result = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            result = exifOrientationToDegrees(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Maps the EXIF rotation codes 6, 3 and 8 to 90, 180 and 270 degrees; every other code,
     * including the mirrored ones, gives 0.
     */
    public int exifOrientationToDegrees(int exifOrientation) {
        if (exifOrientation == 6) {
            return 90;
        } else if (exifOrientation == 3) {
            return 180;
        } else if (exifOrientation == 8) {
            return 270;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.Log("onDestroy");
        outMetrics = null;
    }

    @Override
    public void onBackPressed() {
        // The transition override and the cleanup below run after the activity has been told to
        // finish.
        super.onBackPressed();

        Utils.Log("onBackPressed");
        // Only a task that is still running is cancelled; a finished one is left as it is.
        if (upload != null) {
            if (upload.getStatus() == AsyncTask.Status.RUNNING) {
                upload.cancel(true);
                upload = null;
            }
        }

        overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
        // Clearing the pending slot keeps a late callback from matching any slot.
        filepath_string = null;

        // File deletion and clearing the saved crop state run off the main thread so leaving the
        // screen is not held up by disk work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                removeTempFile();
                SaveStatePreference.clear(getApplicationContext());
            }
        }).start();
    }

    /**
     * Deletes the four fixed slot files if present; absent files are skipped, so calling it
     * repeatedly is harmless.
     */
    private void removeTempFile() {
        if (Photo_DialogFragment.posting_file_a.exists())
            Photo_DialogFragment.posting_file_a.delete();
        if (Photo_DialogFragment.posting_file_b.exists())
            Photo_DialogFragment.posting_file_b.delete();
        if (Photo_DialogFragment.posting_file_c.exists())
            Photo_DialogFragment.posting_file_c.delete();
        if (Photo_DialogFragment.posting_file_d.exists())
            Photo_DialogFragment.posting_file_d.delete();
    }

    /**
     * Any character counts, so a description of a single space already satisfies the gate;
     * deleting all text hides the button again.
     */
    TextWatcher mDescriptionWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0)
                isDescriptionLength = true;
            else
                isDescriptionLength = false;

            if (isVisibleButton())
                setVisibleButton();
            else
                setGoneButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending slot path is saved; the previews themselves are rebuilt from the files.
        outState.putString("filePath", filepath_string);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        filepath_string = savedInstanceState.getString("filePath");
        Utils.Log("onRestoreInstanceState filepath_string=" + filepath_string);

        // When a slot was pending, its file is decoded again and shown in the matching preview; an
        // empty or missing path restores nothing.
        if (!TextUtils.isEmpty(filepath_string)) {
            File file = new File(filepath_string);
            Bitmap bitmap = DeCodeUtils.decodeFile(file);

            if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_A_FILEPATH)) {
                a_image.setImageBitmap(bitmap);
            } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_B_FILEPATH)) {
                b_image.setImageBitmap(bitmap);
            } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_C_FILEPATH)) {
                c_image.setImageBitmap(bitmap);
            } else if (filepath_string.equals(Photo_DialogFragment.OUT_POSTING_D_FILEPATH)) {
                d_image.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * Replaces the preview of the first slot, in A to D order, that has a saved crop path,
     * decoding the file again and recycling the old bitmap only after the new one is set. If
     * decoding runs out of memory, the old image stays. The cast assumes the current drawable is a
     * BitmapDrawable.
     */
    private void reloadImage() {
        SaveState temp = SaveStatePreference.restore(getApplicationContext());
        if (!TextUtils.isEmpty(temp.aImagePath)) {
            Bitmap beforeBitmap = null;
            Drawable mSourceDrawable = a_image.getDrawable();
            if (mSourceDrawable != null) {
                beforeBitmap = ((BitmapDrawable) a_image.getDrawable()).getBitmap();
            }
            Bitmap croppedBitmap = null;
            try {
                croppedBitmap = BitmapFactory.decodeFile(temp.aImagePath);
            } catch (OutOfMemoryError e) {
                return;
            }
            a_image.setImageBitmap(croppedBitmap);
            if (beforeBitmap != null) {
                beforeBitmap.recycle();
                beforeBitmap = null;
            }
        } else if (!TextUtils.isEmpty(temp.bImagePath)) {
            Bitmap beforeBitmap = null;
            Drawable mSourceDrawable = b_image.getDrawable();
            if (mSourceDrawable != null) {
                beforeBitmap = ((BitmapDrawable) b_image.getDrawable()).getBitmap();
            }
            Bitmap croppedBitmap = null;
            try {
                croppedBitmap = BitmapFactory.decodeFile(temp.bImagePath);
            } catch (OutOfMemoryError e) {
                return;
            }
            b_image.setImageBitmap(croppedBitmap);
            if (beforeBitmap != null) {
                beforeBitmap.recycle();
                beforeBitmap = null;
            }
        } else if (!TextUtils.isEmpty(temp.cImagePath)) {
            Bitmap beforeBitmap = null;
            Drawable mSourceDrawable = b_image.getDrawable();
            if (mSourceDrawable != null) {
                beforeBitmap = ((BitmapDrawable) c_image.getDrawable()).getBitmap();
            }
            Bitmap croppedBitmap = null;
            try {
                croppedBitmap = BitmapFactory.decodeFile(temp.cImagePath);
            } catch (OutOfMemoryError e) {
                return;
            }
            c_image.setImageBitmap(croppedBitmap);
            if (beforeBitmap != null) {
                beforeBitmap.recycle();
                beforeBitmap = null;
            }
        } else if (!TextUtils.isEmpty(temp.dImagePath)) {
            Bitmap beforeBitmap = null;
            Drawable mSourceDrawable = d_image.getDrawable();
            if (mSourceDrawable != null) {
                beforeBitmap = ((BitmapDrawable) d_image.getDrawable()).getBitmap();
            }
            Bitmap croppedBitmap = null;
            try {
                croppedBitmap = BitmapFactory.decodeFile(temp.dImagePath);
            } catch (OutOfMemoryError e) {
                return;
            }
            d_image.setImageBitmap(croppedBitmap);
            if (beforeBitmap != null) {
                beforeBitmap.recycle();
                beforeBitmap = null;
            }
        }
    }

    /**
     * Sends the post on a background thread and maps the server's answer to what the user sees:
     * success, max-posts limit, or a per-slot file-size alert. Any other answer is retried.
     */
    private class DataUpLoadTask extends AsyncTask<Void, Void, String> {
        private MarketPostUpload imgUpLoad;

        /**
         * The re-request button resets the retry count and starts a new task, because an AsyncTask
         * instance can run only once.
         */
        private DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mServerConnCount = 0;
                upload = new DataUpLoadTask();
                upload.execute();

            }
        };
        private DialogInterface.OnClickListener OkListener2 = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mServerConnCount = 0;
                upload = new DataUpLoadTask();
                upload.execute();
            }
        };
        /**
         * After the user gives up, the upload button is shown again so the post can be resent by
         * hand.
         */
        private DialogInterface.OnClickListener CancelClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setVisibleButton();
            }
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setSupportProgressBarIndeterminateVisibility(true);

            // Built from the fields filled in by the click handler together with the four fixed
            // slot paths, so every retry reads the same values.
            imgUpLoad = new MarketPostUpload(email, mid, title, amount, contact, description, Photo_DialogFragment.OUT_POSTING_A_FILEPATH, Photo_DialogFragment.OUT_POSTING_B_FILEPATH, Photo_DialogFragment.OUT_POSTING_C_FILEPATH, Photo_DialogFragment.OUT_POSTING_D_FILEPATH);
            Utils.Log(imgUpLoad.toString());
        }

        @Override
        protected String doInBackground(Void... params) {
            // The upload itself runs here, off the main thread.
            String result = imgUpLoad.newSendData();

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setSupportProgressBarIndeterminateVisibility(false);
            Utils.Log("Market 글쓰기 서버요청에 대한 결과값=" + result);


            String message = Utils.ServerResponseToastMessage(getApplicationContext(), result);

            // On success, the temp photo files are deleted while the success toast is on screen
            // and the activity finishes 2.5 seconds later.
            if (message.equals("RESP_003")) {
                success_message();

                removeTempFile(); ///temp 파일 삭제

            } else if (message.equals("RESP_011")) {
                Utils.getShowAlertDialogMessage(mContext, getString(R.string.text_write_market_maxerror_title), getString(R.string.text_write_market_maxerror), false, new Utils.AlertDialogMessageResultListener() {

                    @Override
                    public void result() {

                    }
                });
            } else if (message.equals("CLIENT_RESP_001_AFILESIZE")) {
                Util.showAlert(WriteActivity_Market.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_AFILESIZE));
            } else if (message.equals("CLIENT_RESP_001_BFILESIZE")) {
                Util.showAlert(WriteActivity_Market.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_BFILESIZE));
            } else if (message.equals("CLIENT_RESP_001_CFILESIZE")) {
                Util.showAlert(WriteActivity_Market.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_CFILESIZE));
            } else if (message.equals("CLIENT_RESP_001_DFILESIZE")) {
                Util.showAlert(WriteActivity_Market.this, "", getString(R.string.text_Write_ClientFailed_RESP_001_DFILESIZE));
            } else {
                Utils.Log("mServerConnCount = " + mServerConnCount);
                // Unrecognised answers are retried automatically while the count is below 3. From
                // a count of 0, failures raise it to 1, 2 and 3, so the fourth failed attempt
                // shows the dialog. When the network is down, the dialog's message is replaced
                // with the network-failure text.
                if (mServerConnCount == 3) {
                    boolean isNetworkFlag = NetworkCheck.IsNetworkAvailable(getApplicationContext());
                    if (!isNetworkFlag) {
                        message = getString(R.string.text_NetworkFailed);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(WriteActivity_Market.this);
                    builder.setPositiveButton(R.string.text_re_request, OkListener);
                    builder.setNegativeButton(android.R.string.cancel, CancelClickListener);
                    builder.setMessage(message);
                    builder.show();
                } else {
                    mServerConnCount++;

                    // Each retry is a new task assigned to upload, so onBackPressed cancels the
                    // attempt that is actually running.
                    upload = new DataUpLoadTask();
                    upload.execute();
                }
            }
        }

        private void success_message() {
            CustomToast.makeText_Image(getApplicationContext(), R.drawable.writing_popup_complete).show();

            // The 2500 ms delay leaves the success image visible before the activity returns
            // RESULT_OK and closes.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                    overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);

                }
            }, 2500);
        }
    }
}
